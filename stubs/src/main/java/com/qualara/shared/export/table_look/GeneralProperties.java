/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): the General tab of
   the table look: row dimension labels in the corner or nested, hiding empty rows, and the minimum / maximum widths of
   the row label columns (major-tick size of the row levels) and of the data columns (the graph's cell width). Read from
   the table spec, falling back to the look; applied to the spec and recorded in the look. */
package com.qualara.shared.export.table_look;

import com.qualara.shared.export.table_look.undo.TablePropertiesEdit;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.undo.CompoundEdit;

/**
 * General table-look properties.
 */
public class GeneralProperties extends BaseTableProperties {

    private boolean mInCorner;
    private boolean mHideEmpty;
    private Length mMinRowLabelWidth;
    private Length mMaxRowLabelWidth;
    private Length mMinColumnLabelWidth;
    private Length mMaxColumnLabelWidth;

    /**
     * @param visSpec the table spec
     * @param general the look's general settings
     */
    public GeneralProperties(VisualizationSpecification visSpec, Hashtable general) {
        super(visSpec, general);
    }

    /** Reads the current settings from the table spec, and from the look where the spec has none. */
    public void initLoad() {
        mInCorner = loadDimensionLabel(mVisSpec);
        GraphSpecification graph = getGraph(mVisSpec);
        String hide = SpecAccess.get(corner(graph, false), TableProperties.HIDE_EMPTY_ROWS);
        mHideEmpty = Boolean.parseBoolean(hide != null ? hide : (String) mTableLook.get(TableProperties.HIDE_EMPTY_ROWS));

        mMinRowLabelWidth = lookLength(mTableLook.get(TableProperties.MIN_ROW_WIDTH));
        mMaxRowLabelWidth = lookLength(mTableLook.get(TableProperties.MAX_ROW_WIDTH));
        for (FacetLevelSpecification level : categoryLevels(graph, true)) {
            MajorTicksSpecification ticks = getFirstMajorTicksSpec(level);
            StyleSpecification style = SpecAccess.style(ticks, "style");
            if (style != null && style.getSize() instanceof BoundedLength) {
                BoundedLength size = (BoundedLength) style.getSize();
                mMinRowLabelWidth = size.getMin() != null ? size.getMin() : mMinRowLabelWidth;
                mMaxRowLabelWidth = size.getMax() != null ? size.getMax() : mMaxRowLabelWidth;
                break;
            }
        }
        mMinColumnLabelWidth = lookLength(mTableLook.get(TableProperties.MIN_COLUMN_WIDTH));
        mMaxColumnLabelWidth = lookLength(mTableLook.get(TableProperties.MAX_COLUMN_WIDTH));
        StyleSpecification cells = graph == null ? null : graph.getCellStyle();
        if (cells != null && cells.getWidth() instanceof BoundedLength) {
            BoundedLength width = (BoundedLength) cells.getWidth();
            mMinColumnLabelWidth = width.getMin() != null ? width.getMin() : mMinColumnLabelWidth;
            mMaxColumnLabelWidth = width.getMax() != null ? width.getMax() : mMaxColumnLabelWidth;
        }
    }

    /**
     * Hook: reads where the row dimension labels are.
     * @return true when they are in the corner
     */
    public boolean loadDimensionLabel(VisualizationSpecification vis) {
        return isTitleInCorner(getGraph(vis));
    }

    public boolean isInCorner() {
        return mInCorner;
    }

    public boolean isHideEmpty() {
        return mHideEmpty;
    }

    public Length getMinRowLabelWidth() {
        return mMinRowLabelWidth;
    }

    public Length getMaxRowLabelWidth() {
        return mMaxRowLabelWidth;
    }

    public Length getMinColumnLabelWidth() {
        return mMinColumnLabelWidth;
    }

    public Length getMaxColumnLabelWidth() {
        return mMaxColumnLabelWidth;
    }

    /** Hides (or shows) the rows that have no data: attribute hideEmptyRows of the corner table layout. */
    public void applyHideEmpty(VisualizationSpecification vis, boolean hide, boolean deferRedraw) {
        mHideEmpty = hide;
        TableLayoutSpecification corner = corner(getGraph(vis), true);
        if (corner != null) {
            SpecAccess.set(corner, TableProperties.HIDE_EMPTY_ROWS, hide ? "true" : null);
        }
    }

    /** Puts the row dimension labels in the corner (or nested) and remembers it. */
    public void applyRowDimensionLabel(VisualizationSpecification vis, boolean inCorner, boolean deferRedraw) {
        mInCorner = inCorner;
        applyRowDimensionLabel(vis, inCorner);
    }

    /** Bounds the widths of the row label columns: the size of the row levels' major ticks. */
    public void applyRowLabelColumnWidth(VisualizationSpecification vis, Length min, Length max, String measureStr,
            String measureUnit, boolean deferRedraw) {
        mMinRowLabelWidth = min;
        mMaxRowLabelWidth = max;
        for (FacetLevelSpecification level : categoryLevels(getGraph(vis), true)) {
            MajorTicksSpecification ticks = getFirstMajorTicksSpec(level);
            if (ticks != null) {
                SpecAccess.ownStyle(ticks, "style").setSize(bounded(min, max));
            }
        }
    }

    /** Bounds the widths of the data columns: the width of the graph's cells. */
    public void applyColumnLabelColumnWidth(VisualizationSpecification vis, Length min, Length max, String measureStr,
            String measureUnit, boolean deferRedraw) {
        mMinColumnLabelWidth = min;
        mMaxColumnLabelWidth = max;
        GraphSpecification graph = getGraph(vis);
        if (graph != null) {
            SpecAccess.ownStyle(graph, "cellStyle").setWidth(bounded(min, max));
        }
    }

    /** Records the current settings in the look, undoably. */
    public void updateTableLookHashtable(CompoundEdit edit, String name) {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put(TableProperties.ROW_DIMENSION_LABELS, mInCorner ? "corner" : "nested");
        values.put(TableProperties.HIDE_EMPTY_ROWS, Boolean.toString(mHideEmpty));
        values.put(TableProperties.MIN_ROW_WIDTH, mMinRowLabelWidth == null ? null : mMinRowLabelWidth.toString());
        values.put(TableProperties.MAX_ROW_WIDTH, mMaxRowLabelWidth == null ? null : mMaxRowLabelWidth.toString());
        values.put(TableProperties.MIN_COLUMN_WIDTH, mMinColumnLabelWidth == null ? null : mMinColumnLabelWidth.toString());
        values.put(TableProperties.MAX_COLUMN_WIDTH, mMaxColumnLabelWidth == null ? null : mMaxColumnLabelWidth.toString());
        new TablePropertiesEdit(edit, mTableLook, values, name);
    }

    /** Applies the look's general settings to the table spec. */
    void applyLook() {
        applyRowDimensionLabel(mVisSpec, "corner".equals(mTableLook.get(TableProperties.ROW_DIMENSION_LABELS)));
        applyHideEmpty(mVisSpec, Boolean.parseBoolean((String) mTableLook.get(TableProperties.HIDE_EMPTY_ROWS)), true);
    }
}
