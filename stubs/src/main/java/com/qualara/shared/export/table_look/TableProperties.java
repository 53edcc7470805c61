/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): one table look, the
   settings of the Table Properties dialog kept per table: general settings, a cell style per table area, the borders and
   the footnote numbering. Can be re-applied to a table spec (after pivoting, or when a look is chosen). */
package com.qualara.shared.export.table_look;

import com.qualara.vis.specification.VisualizationSpecification;

import java.util.Hashtable;
import java.util.Map;

/**
 * A table look.
 */
public class TableProperties {

    /** General keys. */
    public static final String MIN_ROW_WIDTH = "minimumRowWidth";
    public static final String MAX_ROW_WIDTH = "maximumRowWidth";
    public static final String MIN_COLUMN_WIDTH = "minimumColumnWidth";
    public static final String MAX_COLUMN_WIDTH = "maximumColumnWidth";
    public static final String HIDE_EMPTY_ROWS = "hideEmptyRows";
    public static final String ROW_DIMENSION_LABELS = "rowDimensionLabels";
    public static final String CORNER_LABEL_LOCATION = "cornerLabelLocationVertical";
    /** Footnote keys. */
    public static final String NUMBER_FORMAT = "numberFormat";
    public static final String MARKER_POSITION = "markerPosition";

    private final Hashtable<String, String> mGeneral = new Hashtable<String, String>();
    private final Hashtable<String, VizXMLTableCellStyle> mCellFormats = new Hashtable<String, VizXMLTableCellStyle>();
    private final Hashtable<String, String> mBorders = new Hashtable<String, String>();
    private final Hashtable<String, String> mFootnotes = new Hashtable<String, String>();

    public TableProperties() {
    }

    /**
     * Replaces all settings of this look with copies of the other's.
     * @param other the look to copy
     */
    public void cloneValues(TableProperties other) {
        mGeneral.clear();
        mGeneral.putAll(other.mGeneral);
        mBorders.clear();
        mBorders.putAll(other.mBorders);
        mFootnotes.clear();
        mFootnotes.putAll(other.mFootnotes);
        mCellFormats.clear();
        for (Map.Entry<String, VizXMLTableCellStyle> e : other.mCellFormats.entrySet()) {
            mCellFormats.put(e.getKey(), e.getValue().clone());
        }
    }

    public Hashtable<String, String> getGeneralProperties() {
        return mGeneral;
    }

    public Hashtable<String, VizXMLTableCellStyle> getCellFormatProperties() {
        return mCellFormats;
    }

    public Hashtable<String, String> getBorderProperties() {
        return mBorders;
    }

    public Hashtable<String, String> getFootnoteProperties() {
        return mFootnotes;
    }

    /** @return true unless the look numbers footnotes 1, 2, 3 */
    public boolean isAlphabeticFootnote() {
        return !"numeric".equals(mFootnotes.get(NUMBER_FORMAT));
    }

    /** @return true unless the look puts footnote markers in subscript */
    public boolean isSuperscriptFootnote() {
        return !"subscript".equals(mFootnotes.get(MARKER_POSITION));
    }

    /** @return vertical location of the corner label: positive, negative or center */
    public String getLabelLocVertForCorner() {
        String v = mGeneral.get(CORNER_LABEL_LOCATION);
        return v == null ? "negative" : v;
    }

    /**
     * Applies the whole look to a table spec: general settings, the cell formats of every area, the borders and the
     * footnote numbering.
     * @param vis the table spec
     */
    public void applyTableLook(VisualizationSpecification vis) {
        if (vis == null || BaseTableProperties.getGraph(vis) == null) {
            return;
        }
        new GeneralProperties(vis, mGeneral).applyLook();
        CellFormatsProperties cf = new CellFormatsProperties(vis, mCellFormats);
        for (int area = 0; area < CellFormatsProperties.AREA_KEYS.length; area++) {
            cf.applyLook(area);
        }
        new BordersProperties(vis, mBorders).applyLook();
        FootnotesProperties.updateFootnotes(vis, isSuperscriptFootnote(), isAlphabeticFootnote());
    }

    /**
     * Applies the parts of this look that depend on the table's layout to the spec again: the place of the row
     * dimension labels, the corner and header cell formats, and the borders (header lines and data gridlines move with
     * the variables).
     * @param vis the table spec
     */
    public void reapplyTableLookAfterPivoting(VisualizationSpecification vis) {
        if (vis == null || BaseTableProperties.getGraph(vis) == null) {
            return;
        }
        new GeneralProperties(vis, mGeneral).applyLook();
        CellFormatsProperties cf = new CellFormatsProperties(vis, mCellFormats);
        cf.applyLook(CellFormatsProperties.CORNER_LABELS);
        cf.applyLook(CellFormatsProperties.ROW_LABELS);
        cf.applyLook(CellFormatsProperties.COLUMN_LABELS);
        new BordersProperties(vis, mBorders).applyLook();
    }
}
