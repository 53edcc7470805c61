/* Plain stand-in for the visualization engine (com.qualara.vis.implementation): the data-cell grid of the current
 * layout (rows x columns), with each cell's facet values, value and label, and the facet levels' titles and labels. */
package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.processors.table.TableItemType;
import com.qualara.vis.util.AString;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

public class FacetStructure {
    private final VisualizationImplementation vis;

    public FacetStructure(Visualization vis) {
        this.vis = (VisualizationImplementation) vis;
    }

    private TableModel model() {
        try {
            return vis.model(null);
        } catch (VisualizationException e) {
            throw new VisualizationRuntimeException(e.getMessage(), e);
        }
    }

    public int rowCount() {
        return model().rowCombos.size();
    }

    public int columnCount() {
        return model().colCombos.size();
    }

    /** The FACET_KEY of data cell (row, column): index = facet level - 1; null outside the grid. */
    public String[] getFaceting(int row, int column) {
        TableModel.Part p = data(row, column);
        return p == null ? null : p.facet.clone();
    }

    /** The formatted cell text (with footnote markers). */
    public AString getDataLabel(int row, int column) {
        TableModel.Part p = data(row, column);
        return p == null ? null : new AString(p.text);
    }

    /** The unformatted value of the cell's first case, or null. */
    public Object getDataValue(int row, int column) {
        TableModel.Part p = data(row, column);
        return p == null ? null : p.raw;
    }

    public String getFacetAxisTitle(Object level) throws BadParameterException {
        return TableModel.plain(title(level));
    }

    public AttributedCharacterIterator getFacetAxisTitleAci(Object level) throws BadParameterException {
        return title(level).getIterator();
    }

    /** The category label of a facet level at data cell (row, column). */
    public String getFacetAxisLabel(int row, int column, int level) {
        return TableModel.plain(label(row, column, level));
    }

    public AttributedCharacterIterator getFacetAxisLabelAci(int row, int column, int level) {
        return label(row, column, level).getIterator();
    }

    private TableModel.Part data(int row, int column) {
        return model().dataParts.get(row + "," + column);
    }

    private AttributedString title(Object level) throws BadParameterException {
        TableModel m = model();
        int n;
        try {
            n = Integer.parseInt(String.valueOf(level));
        } catch (NumberFormatException e) {
            throw new BadParameterException("no facet level " + level);
        }
        TableModel.Level l = m.level(n);
        if (l == null) {
            throw new BadParameterException("no facet level " + level);
        }
        TableModel.Part p = m.titleParts.get(n);
        if (p != null) {
            return p.text;
        }
        return new AttributedString(l.var.getLabel() != null ? l.var.getLabel() : l.var.getId());
    }

    private AttributedString label(int row, int column, int level) {
        TableModel m = model();
        TableModel.Part cell = data(row, column);
        TableModel.Level l = m.level(level);
        if (cell == null || l == null) {
            return new AttributedString("");
        }
        String value = cell.facet[level - 1];
        for (TableModel.Part p : m.parts) {
            if ((p.type == TableItemType.ROW_HEADER || p.type == TableItemType.COLUMN_HEADER)
                    && p.emits.get(0).id == l.axis && l.axis != null
                    && value.equals(((String[]) p.attrs.get(ItemInfo.TICKS_KEY))[0])
                    && sameOuter((String[]) p.attrs.get(ItemInfo.FACET_KEY), cell.facet, level)) {
                return p.text;
            }
        }
        return new AttributedString(m.label(l.var, value));
    }

    private static boolean sameOuter(String[] outer, String[] facet, int level) {
        for (int i = 0; outer != null && i < outer.length; i++) {
            if (outer[i] != null && !outer[i].equals(facet[level + i])) {
                return false;
            }
        }
        return true;
    }
}
