/* Plain stand-in for the visualization engine (com.qualara.vis.processors.html): writes the table body (corner,
 * headers, data cells) as one plain HTML <table>; title and footnotes are only in getTableItems(). */
package com.qualara.vis.processors.html;

import com.qualara.vis.processors.table.TableExportProcessor;
import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.processors.table.TableItemType;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.Writer;
import java.text.AttributedCharacterIterator;

public class HTMLTableProcessor extends TableExportProcessor {
    private final Writer out;

    public HTMLTableProcessor(Writer out) {
        this.out = out;
    }

    @Override
    public void finish() {
        int rows = getRowHeights().length;
        TableItem[][] starts = new TableItem[rows][getColumnWidths().length];
        boolean[] bodyRow = new boolean[rows];
        for (TableItem item : getItemList()) {
            TableItemType t = item.getType();
            if (t != TableItemType.CORNER_LABEL && t != TableItemType.COLUMN_HEADER
                    && t != TableItemType.ROW_HEADER && t != TableItemType.DATA) {
                continue;
            }
            Rectangle g = item.getGridCellsSpanned();
            starts[g.y][g.x] = item;
            for (int r = g.y; r < g.y + g.height && r < rows; r++) {
                bodyRow[r] = true;
            }
        }
        StringBuilder sb = new StringBuilder("<table>\n");
        for (int r = 0; r < rows; r++) {
            if (!bodyRow[r]) {
                continue;
            }
            sb.append("<tr>");
            for (TableItem item : starts[r]) {
                if (item == null) {
                    continue;
                }
                Rectangle g = item.getGridCellsSpanned();
                sb.append("<td");
                if (g.width > 1) {
                    sb.append(" colspan=\"").append(g.width).append('"');
                }
                if (g.height > 1) {
                    sb.append(" rowspan=\"").append(g.height).append('"');
                }
                sb.append('>').append(escape(item.getContents())).append("</td>");
            }
            sb.append("</tr>\n");
        }
        sb.append("</table>\n");
        try {
            out.write(sb.toString());
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the HTML table", e);
        }
    }

    private static String escape(AttributedCharacterIterator aci) {
        StringBuilder sb = new StringBuilder();
        for (char c = aci.first(); c != AttributedCharacterIterator.DONE; c = aci.next()) {
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\n': sb.append("<br>"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
