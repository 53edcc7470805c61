/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): the system default
   table look that a table starts with. */
package com.qualara.shared.export.table_look;

import com.qualara.vis.specification.style.BorderStyleType;

import java.util.Hashtable;

/**
 * The system default table look.
 */
public class SysDefaultTableProperties {

    /** Border objects drawn in the default look (see BordersProperties for the numbering): the inner frame's top and
     *  bottom, the left and top edge of the data area, and the lines above and between the column labels. */
    private static final int[] SOLID_BORDERS = {3, 4, 9, 10, 15, 16};

    /**
     * @return a new look with the system defaults
     */
    public static TableProperties getSysDefaultTableProp() {
        TableProperties look = new TableProperties();

        Hashtable<String, String> general = look.getGeneralProperties();
        general.put(TableProperties.MIN_ROW_WIDTH, "36pt");
        general.put(TableProperties.MAX_ROW_WIDTH, "120pt");
        general.put(TableProperties.MIN_COLUMN_WIDTH, "36pt");
        general.put(TableProperties.MAX_COLUMN_WIDTH, "72pt");
        general.put(TableProperties.HIDE_EMPTY_ROWS, "false");
        general.put(TableProperties.ROW_DIMENSION_LABELS, "nested");
        general.put(TableProperties.CORNER_LABEL_LOCATION, "negative");

        Hashtable<String, VizXMLTableCellStyle> cells = look.getCellFormatProperties();
        float[] labelMargins = {0f, 0f, 6f, 6f};
        float[] noteMargins = {0f, 0f, 0f, 0f};
        cells.put("title", new VizXMLTableCellStyle("SansSerif", 11f, true, "center", "center", labelMargins));
        cells.put("layers", new VizXMLTableCellStyle("SansSerif", 9f, false, "left", "center", labelMargins));
        cells.put("cornerLabels", new VizXMLTableCellStyle("SansSerif", 9f, false, "left", "negative", labelMargins));
        cells.put("rowLabels", new VizXMLTableCellStyle("SansSerif", 9f, false, "left", "positive", labelMargins));
        cells.put("columnLabels", new VizXMLTableCellStyle("SansSerif", 9f, false, "center", "negative", labelMargins));
        cells.put("data", new VizXMLTableCellStyle("SansSerif", 9f, false, "right", "positive", labelMargins));
        cells.put("caption", new VizXMLTableCellStyle("SansSerif", 9f, false, "left", "positive", noteMargins));
        cells.put("footnotes", new VizXMLTableCellStyle("SansSerif", 8f, false, "left", "positive", noteMargins));

        Hashtable<String, String> borders = look.getBorderProperties();
        for (int i = 0; i < BordersProperties.OBJECT_COUNT; i++) {
            borders.put(BordersProperties.objectKey(i), BordersProperties.encode(BorderStyleType.NONE, java.awt.Color.black));
        }
        for (int i : SOLID_BORDERS) {
            borders.put(BordersProperties.objectKey(i), BordersProperties.encode(BorderStyleType.SOLID, java.awt.Color.black));
        }

        look.getFootnoteProperties().put(TableProperties.NUMBER_FORMAT, "alphabetic");
        look.getFootnoteProperties().put(TableProperties.MARKER_POSITION, "superscript");
        return look;
    }
}
