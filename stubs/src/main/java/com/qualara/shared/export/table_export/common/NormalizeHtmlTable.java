/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export.common): normalises the
   HTML of a table (as the engine's HTML table processor writes it, or any simple HTML table) to one canonical form:
   <table>, an optional <caption>, one <tr> per line, <td colspan="n" rowspan="m"> cells (th counts as td, omitted end
   tags are closed, other tags but <br> are dropped), and works out the size of the grid the spans make. */
package com.qualara.shared.export.table_export.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Normalisation of HTML table markup.
 */
public class NormalizeHtmlTable {

    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>");
    private static final Pattern SPAN = Pattern.compile("(colspan|rowspan)\\s*=\\s*[\"']?(\\d+)", Pattern.CASE_INSENSITIVE);

    private int mRows;
    private int mColumns;

    /**
     * @param html HTML holding a table
     * @return the first table in canonical form (an empty table when there is none)
     */
    public String normalizeTable(String html) {
        StringBuilder out = new StringBuilder("<table>\n");
        List<int[]> open = new ArrayList<int[]>();   // spans still covering rows below: {column, columns, rows left}
        StringBuilder text = null;                   // text of the open cell or caption
        String textEnd = null;
        boolean inRow = false;
        int depth = 0;
        int row = -1;
        int column = 0;
        mRows = 0;
        mColumns = 0;
        Matcher m = TAG.matcher(html);
        int pos = 0;
        while (m.find()) {
            if (text != null) {
                text.append(html, pos, m.start());
            }
            pos = m.end();
            String name = m.group(2).toLowerCase(Locale.ROOT);
            boolean end = !m.group(1).isEmpty();
            if (name.equals("table")) {
                depth += end ? -1 : 1;
                if (end && depth == 0) {
                    break;
                }
                continue;
            }
            if (depth != 1) {
                if (text != null && name.equals("br")) {
                    text.append("<br>");
                }
                continue;
            }
            boolean cellStart = !end && (name.equals("td") || name.equals("th"));
            boolean rowStart = !end && name.equals("tr");
            if (text != null && (cellStart || rowStart || (end && (name.equals("td") || name.equals("th") || name.equals("tr")
                    || name.equals("caption"))))) {
                out.append(text.toString().trim()).append(textEnd);
                text = null;
            }
            if ((rowStart || (cellStart && !inRow)) || (end && name.equals("tr"))) {
                if (inRow) {
                    out.append("</tr>\n");
                    inRow = false;
                }
                if (end) {
                    continue;
                }
                row++;
                column = 0;
                out.append("<tr>");
                inRow = true;
                for (int[] span : open) {
                    span[2]--;
                }
                open.removeIf(span -> span[2] <= 0);
                mRows = Math.max(mRows, row + 1);
            }
            if (cellStart) {
                int colspan = 1;
                int rowspan = 1;
                Matcher a = SPAN.matcher(m.group(3));
                while (a.find()) {
                    int v = Math.max(1, Integer.parseInt(a.group(2)));
                    if (a.group(1).equalsIgnoreCase("colspan")) {
                        colspan = v;
                    } else {
                        rowspan = v;
                    }
                }
                column = free(open, column);
                if (rowspan > 1) {
                    open.add(new int[] {column, colspan, rowspan});
                }
                column += colspan;
                mColumns = Math.max(mColumns, column);
                mRows = Math.max(mRows, row + rowspan);
                out.append("<td colspan=\"").append(colspan).append("\" rowspan=\"").append(rowspan).append("\">");
                text = new StringBuilder();
                textEnd = "</td>";
            } else if (!end && name.equals("caption")) {
                out.append("<caption>");
                text = new StringBuilder();
                textEnd = "</caption>\n";
            } else if (text != null && name.equals("br")) {
                text.append("<br>");
            }
        }
        if (text != null) {
            out.append(text.toString().trim()).append(textEnd);
        }
        if (inRow) {
            out.append("</tr>\n");
        }
        return out.append("</table>\n").toString();
    }

    /** @return the first column at or after the given one that no span from a row above covers */
    static int free(List<int[]> open, int column) {
        boolean moved = true;
        while (moved) {
            moved = false;
            for (int[] span : open) {
                if (column >= span[0] && column < span[0] + span[1]) {
                    column = span[0] + span[1];
                    moved = true;
                }
            }
        }
        return column;
    }

    /** @return the number of grid rows of the last normalised table */
    public int getRows() {
        return mRows;
    }

    /** @return the number of grid columns of the last normalised table */
    public int getColumns() {
        return mColumns;
    }
}
