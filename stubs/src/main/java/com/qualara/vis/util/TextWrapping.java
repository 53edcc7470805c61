/* Plain stand-in for the visualization engine (com.qualara.vis.util): word wrapping of a text to a pixel width. */
package com.qualara.vis.util;

import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

public class TextWrapping {
    private final String[] result;

    /** Wraps text on word boundaries into lines no wider than width pixels, at most maxLines lines. */
    public TextWrapping(String text, TextContext context, int width, int maxLines) {
        List<String> lines = new ArrayList<>();
        String src = text == null ? "" : text;
        String[] paragraphs = context.isIgnoreNewLines() ? new String[] {src.replace('\n', ' ')} : src.split("\n", -1);
        for (String para : paragraphs) {
            if (lines.size() >= maxLines) {
                break;
            }
            if (para.isEmpty()) {
                lines.add("");
                continue;
            }
            AttributedString as = new AttributedString(para);
            as.addAttribute(TextAttribute.FONT, context.getFont());
            LineBreakMeasurer lbm = new LineBreakMeasurer(as.getIterator(),
                    BreakIterator.getLineInstance(context.getLocale()), context.getFontRenderContext());
            while (lbm.getPosition() < para.length() && lines.size() < maxLines) {
                int start = lbm.getPosition();
                lbm.nextLayout(Math.max(1, width));
                lines.add(para.substring(start, lbm.getPosition()));
            }
        }
        result = lines.toArray(new String[0]);
    }

    public String[] getResult() {
        return result;
    }
}
