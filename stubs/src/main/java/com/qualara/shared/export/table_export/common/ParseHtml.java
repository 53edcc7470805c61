/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export.common): reads a table
   normalised by NormalizeHtmlTable into an SpssExportTable grid: each <td> becomes a cell with its row and column span,
   HTML entities and <br> are decoded, and RTF escapes put in by SpssRtfUtil.getRtfDecoratedStr are undone so that the
   cells hold plain text. */
package com.qualara.shared.export.table_export.common;

import com.qualara.shared.export.table_export.rtf.SpssRtfUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsing of normalised HTML tables.
 */
public class ParseHtml {

    private static final Pattern ROW = Pattern.compile("<tr>(.*?)</tr>", Pattern.DOTALL);
    private static final Pattern CELL = Pattern.compile("<td colspan=\"(\\d+)\" rowspan=\"(\\d+)\">(.*?)</td>", Pattern.DOTALL);
    private static final Pattern CAPTION = Pattern.compile("<caption>(.*?)</caption>", Pattern.DOTALL);
    private static final Pattern ENTITY = Pattern.compile("&(#x?[0-9a-fA-F]+|[a-zA-Z]+);");

    /**
     * @param normalizedHtml the output of normalizer.normalizeTable
     * @param normalizer the normaliser that produced it (gives the grid size)
     * @return the table
     */
    public static SpssExportTable parseTable(String normalizedHtml, NormalizeHtmlTable normalizer) {
        SpssExportTable table = new SpssExportTable(normalizer.getRows(), normalizer.getColumns());
        Matcher caption = CAPTION.matcher(normalizedHtml);
        if (caption.find()) {
            table.getCaptionTextInfo().setText(toText(caption.group(1)));
        }
        List<int[]> open = new ArrayList<int[]>();
        Matcher rows = ROW.matcher(normalizedHtml);
        for (int row = 0; rows.find(); row++) {
            for (int[] span : open) {
                span[2]--;
            }
            open.removeIf(span -> span[2] <= 0);
            Matcher cells = CELL.matcher(rows.group(1));
            int column = 0;
            while (cells.find()) {
                int colspan = Integer.parseInt(cells.group(1));
                int rowspan = Integer.parseInt(cells.group(2));
                column = NormalizeHtmlTable.free(open, column);
                if (rowspan > 1) {
                    open.add(new int[] {column, colspan, rowspan});
                }
                SpssExportTextItemInfo text = new SpssExportTextItemInfo();
                text.setText(toText(cells.group(3)));
                if (row < table.getRows() && column < table.getColumns()) {
                    table.setCell(row, column, rowspan, colspan, text);
                }
                column += colspan;
            }
        }
        return table;
    }

    /** HTML cell content to plain text. */
    static String toText(String html) {
        String s = html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "");
        StringBuffer sb = new StringBuffer();
        Matcher m = ENTITY.matcher(s);
        while (m.find()) {
            String e = m.group(1);
            String r;
            if (e.startsWith("#x") || e.startsWith("#X")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            } else if (e.startsWith("#")) {
                r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
            } else {
                switch (e) {
                case "lt": r = "<"; break;
                case "gt": r = ">"; break;
                case "amp": r = "&"; break;
                case "quot": r = "\""; break;
                case "apos": r = "'"; break;
                case "nbsp": r = "\u00a0"; break;
                default: r = m.group(); break;
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(r));
        }
        m.appendTail(sb);
        return SpssRtfUtil.getPlainStr(sb.toString());
    }
}
