/* Plain stand-in for the visualization engine (com.qualara.vis.processors.table): one cell (or line) of the exported
 * table grid, with its text, grid position and looks. */
package com.qualara.vis.processors.table;

import com.qualara.vis.specification.Specification;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Date;

public class TableItem {
    private final TableItemType type;
    private final Rectangle grid;
    private final Rectangle2D bounds;
    private final AttributedString contents;
    private final Specification specification;
    private final String[] facet;
    private final String rawValue;
    private final int horizontalAlignment;
    private final int verticalAlignment;
    private final Color background;
    private final Color text;
    private final Color[] borders;

    /**
     * @param grid (column, row, column span, row span) in grid cells
     * @param contents the styled text, null for lines
     * @param rawValue the unformatted value (data cells), or null
     * @param horizontalAlignment -2 general, 0 left, 1 centre, 2 right
     * @param verticalAlignment 0 bottom, 1 centre, 2 top
     * @param borders left, top, right, bottom colours of a LINE item (BiffClipboardHandler's order; null: no line), or null
     */
    public TableItem(TableItemType type, Rectangle grid, Rectangle2D bounds, AttributedString contents,
                     Specification specification, String[] facet, String rawValue, int horizontalAlignment,
                     int verticalAlignment, Color background, Color text, Color[] borders) {
        this.type = type;
        this.grid = grid;
        this.bounds = bounds;
        this.contents = contents;
        this.specification = specification;
        this.facet = facet;
        this.rawValue = rawValue;
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.background = background;
        this.text = text;
        this.borders = borders;
    }

    public TableItemType getType() {
        return type;
    }

    public Rectangle getGridCellsSpanned() {
        return new Rectangle(grid);
    }

    public Rectangle2D getBounds() {
        return bounds;
    }

    public AttributedCharacterIterator getContents() {
        return contents == null ? null : contents.getIterator();
    }

    public Specification getSpecification() {
        return specification;
    }

    public String[] getFacet() {
        return facet;
    }

    public boolean isNumeric() {
        return parse(rawValue) != null;
    }

    public double getContentsAsNumber() {
        Double d = parse(rawValue);
        if (d == null) {
            throw new NumberFormatException("not a number: " + rawValue);
        }
        return d;
    }

    public boolean isDate() {
        return false;
    }

    public Date getContentsAsDate() {
        return null;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public Color getBackGroundColor() {
        return background;
    }

    public Color getTextColor() {
        return text;
    }

    public Color[] getBorderColors() {
        return borders;
    }

    private static Double parse(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
