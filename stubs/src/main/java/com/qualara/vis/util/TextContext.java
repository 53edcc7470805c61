/* Plain stand-in for the visualization engine (com.qualara.vis.util): font, locale and render context for text measuring. */
package com.qualara.vis.util;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.util.Locale;

public class TextContext {
    private final Font font;
    private final Locale locale;
    private final FontRenderContext frc;
    private boolean ignoreNewLines = true;

    public TextContext(Font font, Locale locale, FontRenderContext frc) {
        this.font = font;
        this.locale = locale;
        this.frc = frc;
    }

    public void setIgnoreNewLines(boolean ignoreNewLines) {
        this.ignoreNewLines = ignoreNewLines;
    }

    public boolean isIgnoreNewLines() {
        return ignoreNewLines;
    }

    public Font getFont() {
        return font;
    }

    public Locale getLocale() {
        return locale;
    }

    public FontRenderContext getFontRenderContext() {
        return frc;
    }
}
