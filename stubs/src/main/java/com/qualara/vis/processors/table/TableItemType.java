/* Plain stand-in for the visualization engine (com.qualara.vis.processors.table): the kind of an exported table item. */
package com.qualara.vis.processors.table;

public enum TableItemType {
    TITLE, SUB_TITLE, SUB_SUB_TITLE, LAYER_LABEL, CORNER_LABEL, COLUMN_HEADER, ROW_HEADER, DATA,
    FOOTNOTE, SUB_FOOTNOTE, SUB_SUB_FOOTNOTE, LINE, TABLE
}
