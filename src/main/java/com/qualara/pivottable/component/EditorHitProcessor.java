package com.qualara.pivottable.component;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.text.AttributedCharacterIterator;
import java.util.Collection;
import java.util.LinkedList;

/**
 * A graphics processor that draws nothing. Each draw call tells us which item has just been drawn,
 * and an EditorHitInfo is recorded for it.
 */
public class EditorHitProcessor extends GraphicsProcessor {
    private final boolean includeFaceting;
    private Collection<EditorHitInfo> items = new LinkedList<EditorHitInfo>();
    private Paint paint = Color.black;
    private Font font = null;
    // The last shape which has been filled - could be a straight rectangle or weird rotated shape or anything
    // in between
    private Shape lastFilled;

    private boolean isFilled;

    public EditorHitProcessor(boolean needsInvisibles, boolean includeFaceting) {
        super(null, true);
        // allows all invisible items to be emitted as well
        this.needsInvisibles = needsInvisibles;
        this.includeFaceting = includeFaceting;
    }

    public Color getColor() {
        return NamedColor.getMainColor(paint);
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Collection<EditorHitInfo> getItems() {
        return items;
    }

    // Only the paint is kept; strokes are ignored
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setStroke(BasicStroke stroke) { }

    public void draw(Shape shape) {
        if (shape != lastFilled) {
            isFilled = false; // line with no fill
            log(info);
        }

    }

    public void drawInternal(DrawableText text) {
        log(info);
    }

    public void drawString(String text, float x, float y) {
        log(info);
    }

    public void fill(Shape shape) {
        log(info);
        lastFilled = shape;
        isFilled = true;
    }

    public boolean needsInfo() {
        return true;
    }

    public boolean handlesShadows() {
        return false;
    }

    // Rotation is ignored
    public void rotate(double radians, float originX, float originY) {}

    private void log(ItemInfo info) {
        if (info == null) return;

        String part = (String) info.get(ItemInfo.PART_KEY);
        Shape[] shapes = (Shape[])info.get(ItemInfo.SHAPE_KEY);
        // If there are no shapes, there is nothing to do anyway
        if (shapes == null || shapes.length == 0) return;

        AttributedCharacterIterator text = (AttributedCharacterIterator) info.get(ItemInfo.CONTENT_KEY_STYLED);
        int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
        Identifier id = info.getIdentifier();
        if (!(id instanceof Specification))
            return;

        // Intervals drop their "side" and "main" parts
        if (id.getIdType().equals("interval")) {
            if ("side".equals(part)) part = null;
            if ("main".equals(part)) part = null;
        }

        Specification spec = (Specification) id;

        // Tick parts of an axis are remapped to the axis' tick child specifications
        if (spec instanceof AxisSpecification) {
            if ("majorTicks".equals(part)) {
                spec = ((AxisSpecification) spec).getMajorTickChild();
            } else if ("minorTicks".equals(part)) {
                spec = ((AxisSpecification) spec).getMinorTickChild();
            }
        }

        // Take the bounding rectangle of the first shape and add the hit to the collection
        if (shapes.length > 0) {
            Rectangle bounds = shapes[0].getBounds();
            items.add(new EditorHitInfo(spec, part, text, cases, bounds.x, bounds.y, bounds.width, bounds.height));
        } else {
            items.add(new EditorHitInfo(spec, part, text, cases, 0, 0, 0, 0));
        }
    }
}
