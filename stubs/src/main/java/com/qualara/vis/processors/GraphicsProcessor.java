/* Plain stand-in for the visualization engine (com.qualara.vis.processors): receives the drawing calls of the table,
 * one item at a time (the engine sets `info` before the calls of each item when needsInfo() is true). */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public abstract class GraphicsProcessor {
    /** The item being drawn (set by the engine). */
    protected ItemInfo info;
    /** True to receive items whose style makes them invisible, too. */
    protected boolean needsInvisibles;
    protected final Graphics2D graphics;
    private Rectangle viewRect;

    /**
     * @param graphics the target, or null for processors that only record the calls
     * @param needsInfo true when the processor wants the item of each call
     */
    protected GraphicsProcessor(Graphics2D graphics, boolean needsInfo) {
        this.graphics = graphics;
    }

    /** Only items that intersect the rectangle are processed; null = all. */
    public void setViewRect(Rectangle viewRect) {
        this.viewRect = viewRect;
    }

    public Rectangle2D getViewRect() {
        return viewRect;
    }

    public boolean isProcessingInvisibles() {
        return needsInvisibles;
    }

    /** Called by the engine before the drawing calls of an item. */
    public void setInfo(ItemInfo info) {
        this.info = info;
    }

    public FontRenderContext getFontRenderContext() {
        return graphics != null ? graphics.getFontRenderContext() : new FontRenderContext(null, true, true);
    }

    public void setPaint(Paint paint) {
        if (graphics != null) {
            graphics.setPaint(paint);
        }
    }

    public void setStroke(BasicStroke stroke) {
        if (graphics != null) {
            graphics.setStroke(stroke);
        }
    }

    public void setFont(Font font) {
        if (graphics != null) {
            graphics.setFont(font);
        }
    }

    public Font getFont() {
        return graphics != null ? graphics.getFont() : null;
    }

    public Color getColor() {
        return graphics != null ? graphics.getColor() : Color.black;
    }

    public void fill(Shape shape) {
        if (graphics != null) {
            graphics.fill(shape);
        }
    }

    public void draw(Shape shape) {
        if (graphics != null) {
            graphics.draw(shape);
        }
    }

    public void drawString(String text, float x, float y) {
        if (graphics != null) {
            graphics.drawString(text, x, y);
        }
    }

    public void drawInternal(DrawableText text) {
        if (graphics != null && text.getText().getEndIndex() > text.getText().getBeginIndex()) {
            new TextLayout(text.getText(), getFontRenderContext()).draw(graphics, text.getX(), text.getY());
        }
    }

    public void rotate(double radians, float originX, float originY) {
        if (graphics != null) {
            graphics.transform(AffineTransform.getRotateInstance(radians, originX, originY));
        }
    }

    public boolean needsInfo() {
        return false;
    }

    public boolean handlesShadows() {
        return false;
    }
}
