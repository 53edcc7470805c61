/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export.common): a pivot table
   to export (RTF, Excel). Runs the engine's table export over the visualization and turns its items into an
   SpssExportTable: the corner, header and data cells form the grid (only the selected cells when a selection is set,
   packed together), titles, layer label and footnotes become the texts around it. */
package com.qualara.shared.export.table_export.common;

import com.qualara.vis.Visualization;
import com.qualara.vis.processors.table.TableExportProcessor;
import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.processors.table.TableItemType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * A table of a visualization, prepared for export.
 */
public class SpssExportableTable {

    private static final EnumSet<TableItemType> BODY = EnumSet.of(TableItemType.CORNER_LABEL, TableItemType.COLUMN_HEADER,
            TableItemType.ROW_HEADER, TableItemType.DATA);

    private final Visualization mVisualization;
    private ArrayList<ArrayList<Rectangle2D>> mSelectedCells;

    public SpssExportableTable(Visualization visualization) {
        mVisualization = visualization;
    }

    /**
     * Restricts the export to cells (bounds in table coordinates, row by row).
     */
    public void setSelectedCells(ArrayList<ArrayList<Rectangle2D>> selectedCells) {
        mSelectedCells = selectedCells;
    }

    /** @return false: a copy exports the layer shown (the engine draws one layer at a time) */
    public boolean isExportAllLayers() {
        return false;
    }

    /**
     * @return the table as a grid with its texts
     */
    public SpssExportTable getExportTable() {
        TableExportProcessor processor = new TableExportProcessor();
        try {
            mVisualization.runProcessor(processor);
        } catch (Exception e) {
            return new SpssExportTable(0, 0);
        }
        List<TableItem> body = new ArrayList<TableItem>();
        TreeSet<Integer> rows = new TreeSet<Integer>();
        TreeSet<Integer> columns = new TreeSet<Integer>();
        SpssExportTextItemInfo[] around = new SpssExportTextItemInfo[6];
        for (Iterator<TableItem> it = processor.getTableItems(); it.hasNext();) {
            TableItem item = it.next();
            TableItemType type = item.getType();
            if (BODY.contains(type)) {
                if (mSelectedCells == null || isSelected(item.getBounds())) {
                    body.add(item);
                    Rectangle g = item.getGridCellsSpanned();
                    for (int r = g.y; r < g.y + Math.max(1, g.height); r++) {
                        rows.add(r);
                    }
                    for (int c = g.x; c < g.x + Math.max(1, g.width); c++) {
                        columns.add(c);
                    }
                }
            } else if (mSelectedCells == null && item.getContents() != null) {
                int slot = type == TableItemType.TITLE ? 0 : type == TableItemType.SUB_TITLE ? 1
                        : type == TableItemType.SUB_SUB_TITLE || type == TableItemType.LAYER_LABEL ? 2
                        : type == TableItemType.FOOTNOTE ? 3 : type == TableItemType.SUB_FOOTNOTE ? 4
                        : type == TableItemType.SUB_SUB_FOOTNOTE ? 5 : -1;
                if (slot >= 0) {
                    SpssExportTextItemInfo text = textOf(item);
                    if (around[slot] == null) {
                        around[slot] = text;
                    } else {
                        around[slot].setText(around[slot].getText() + "\n" + text.getText());
                    }
                }
            }
        }
        List<Integer> rowList = new ArrayList<Integer>(rows);
        List<Integer> columnList = new ArrayList<Integer>(columns);
        SpssExportTable table = new SpssExportTable(rowList.size(), columnList.size());
        for (TableItem item : body) {
            Rectangle g = item.getGridCellsSpanned();
            int r = rowList.indexOf(g.y);
            int c = columnList.indexOf(g.x);
            int rowSpan = rows.subSet(g.y, g.y + Math.max(1, g.height)).size();
            int columnSpan = columns.subSet(g.x, g.x + Math.max(1, g.width)).size();
            SpssExportTable.GridCell cell = table.setCell(r, c, rowSpan, columnSpan, null);
            cell.getColumnTextInfoList().addAll(runsOf(item));
            cell.setHeader(item.getType() != TableItemType.DATA);
            int align = item.getHorizontalAlignment();
            cell.setAlignment(align >= 0 && align <= 2 ? align : -1);
        }
        float[] widths = processor.getColumnWidths();
        float[] used = new float[columnList.size()];
        for (int i = 0; i < used.length; i++) {
            used[i] = widths != null && columnList.get(i) < widths.length ? widths[columnList.get(i)] : 0f;
        }
        table.setColumnsWidths(used.length > 0 && used[0] > 0 ? used : null);
        table.setTableTitle(around[0]);
        table.setTableSubTitle(around[1]);
        table.setTableSubSubTitle(around[2]);
        table.setTableFooter(around[3]);
        table.setTableSubFooter(around[4]);
        table.setTableSubSubFooter(around[5]);
        return table;
    }

    private boolean isSelected(Rectangle2D bounds) {
        if (bounds == null) {
            return false;
        }
        for (ArrayList<Rectangle2D> row : mSelectedCells) {
            for (Rectangle2D selected : row) {
                if (selected.contains(bounds.getCenterX(), bounds.getCenterY())
                        || bounds.contains(selected.getCenterX(), selected.getCenterY())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** @return the item's text with the font of its first character and its text colour */
    static SpssExportTextItemInfo textOf(TableItem item) {
        List<SpssExportTextItemInfo> runs = runsOf(item);
        SpssExportTextItemInfo info = runs.isEmpty() ? new SpssExportTextItemInfo() : runs.get(0);
        StringBuilder sb = new StringBuilder();
        for (SpssExportTextItemInfo run : runs) {
            sb.append(run.getText());
        }
        info.setText(sb.toString());
        return info;
    }

    /** @return the item's text split into runs of one font and colour (footnote markers keep their superscript font) */
    static List<SpssExportTextItemInfo> runsOf(TableItem item) {
        List<SpssExportTextItemInfo> runs = new ArrayList<SpssExportTextItemInfo>();
        AttributedCharacterIterator aci = item.getContents();
        if (aci == null) {
            return runs;
        }
        for (char ch = aci.first(); ch != AttributedCharacterIterator.DONE; ch = aci.current()) {
            int limit = aci.getRunLimit();
            Map<AttributedCharacterIterator.Attribute, Object> attributes = aci.getAttributes();
            StringBuilder sb = new StringBuilder();
            for (; aci.getIndex() < limit; ch = aci.next()) {
                sb.append(ch);
            }
            SpssExportTextItemInfo info = new SpssExportTextItemInfo();
            info.setText(sb.toString());
            Object font = attributes.get(TextAttribute.FONT);
            if (font instanceof Font) {
                info.setFont((Font) font);
            } else if (attributes.containsKey(TextAttribute.FAMILY) || attributes.containsKey(TextAttribute.SIZE)) {
                info.setFont(Font.getFont(attributes));
            }
            if (TextAttribute.UNDERLINE_ON.equals(attributes.get(TextAttribute.UNDERLINE))) {
                info.setFont(info.getFont().deriveFont(Collections.singletonMap(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON)));
            }
            Object color = attributes.get(TextAttribute.FOREGROUND);
            info.setColor(color instanceof Color ? (Color) color : item.getTextColor());
            runs.add(info);
        }
        return runs;
    }
}
