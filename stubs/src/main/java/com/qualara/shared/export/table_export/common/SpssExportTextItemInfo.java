/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export.common): one piece of
   exported text (a cell's text, a title, a footnote) with its font and colour. */
package com.qualara.shared.export.table_export.common;

import java.awt.Color;
import java.awt.Font;

/**
 * Text with font (size in pixels, 96 a inch) and colour.
 */
public class SpssExportTextItemInfo {

    private String mText = "";
    private Font mFont = new Font("SansSerif", Font.PLAIN, 12);
    private Color mColor = Color.black;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
    }

    public Font getFont() {
        return mFont;
    }

    public void setFont(Font font) {
        if (font != null) {
            mFont = font;
        }
    }

    public Color getColor() {
        return mColor;
    }

    public void setColor(Color color) {
        mColor = color == null ? Color.black : color;
    }
}
