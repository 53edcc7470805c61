/* Plain stand-in for the visualization engine (com.qualara.vis.processors.table): writes the table as tab-separated
 * text lines (optionally with the title and layer lines before and the footnote lines after). */
package com.qualara.vis.processors.table;

import java.awt.Rectangle;
import java.io.PrintWriter;
import java.text.AttributedCharacterIterator;

public class DelimitedTableProcessor extends TableExportProcessor {
    private final PrintWriter out;
    private boolean captionAndFootnotes;

    public DelimitedTableProcessor(PrintWriter out) {
        this.out = out;
    }

    public void setCaptionAndFootnotes(boolean captionAndFootnotes) {
        this.captionAndFootnotes = captionAndFootnotes;
    }

    @Override
    public void finish() {
        if (captionAndFootnotes) {
            writeLines(TableItemType.TITLE, TableItemType.SUB_TITLE, TableItemType.SUB_SUB_TITLE, TableItemType.LAYER_LABEL);
        }
        String[][] body = bodyCells(getItemList(), getRowHeights().length, getColumnWidths().length);
        for (String[] row : body) {
            if (row == null) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (int c = 0; c < row.length; c++) {
                if (c > 0) {
                    sb.append('\t');
                }
                sb.append(row[c] == null ? "" : row[c].replace('\t', ' ').replace('\n', ' '));
            }
            out.println(sb);
        }
        if (captionAndFootnotes) {
            writeLines(TableItemType.FOOTNOTE, TableItemType.SUB_FOOTNOTE, TableItemType.SUB_SUB_FOOTNOTE);
        }
        out.flush();
    }

    private void writeLines(TableItemType... types) {
        for (TableItem item : getItemList()) {
            for (TableItemType t : types) {
                if (item.getType() == t) {
                    out.println(text(item.getContents()));
                }
            }
        }
    }

    /** The text of the body items (corner, headers, data) at the top-left cell of their span; null rows have none. */
    static String[][] bodyCells(Iterable<TableItem> items, int rows, int cols) {
        String[][] cells = new String[rows][];
        for (TableItem item : items) {
            if (!isBody(item.getType()) || item.getContents() == null) {
                continue;
            }
            Rectangle g = item.getGridCellsSpanned();
            if (g.y < 0 || g.y >= rows || g.x < 0 || g.x >= cols) {
                continue;
            }
            if (cells[g.y] == null) {
                cells[g.y] = new String[cols];
            }
            cells[g.y][g.x] = text(item.getContents());
        }
        return cells;
    }

    static boolean isBody(TableItemType t) {
        return t == TableItemType.CORNER_LABEL || t == TableItemType.COLUMN_HEADER
                || t == TableItemType.ROW_HEADER || t == TableItemType.DATA;
    }

    static String text(AttributedCharacterIterator aci) {
        StringBuilder sb = new StringBuilder();
        if (aci != null) {
            for (char c = aci.first(); c != AttributedCharacterIterator.DONE; c = aci.next()) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
