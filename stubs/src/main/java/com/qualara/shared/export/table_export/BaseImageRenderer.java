/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export): the rendering hints
   used to draw tables (anti-aliased shapes and text, fractional metrics, quality rendering). */
package com.qualara.shared.export.table_export;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Rendering settings for drawing tables.
 */
public class BaseImageRenderer {

    /**
     * @return a new set of the rendering hints tables are drawn with
     */
    public static RenderingHints getRendingHints() {
        RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        hints.put(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        return hints;
    }

    /**
     * Puts the table rendering hints on a graphics context.
     * @param g the graphics to draw a table with
     */
    public static void setRenderingHints(Graphics2D g) {
        g.addRenderingHints(getRendingHints());
    }
}
