/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export.rtf): writes tables as an
   RTF document: a font table and colour table built from the texts, then for each table its titles as paragraphs, the
   grid as an RTF table (column widths, row and column spans, single-line cell borders, numbers right-aligned, header
   text bold) and its footers as paragraphs. */
package com.qualara.shared.export.table_export.rtf;

import com.qualara.shared.export.table_export.common.SpssExportTable;
import com.qualara.shared.export.table_export.common.SpssExportTable.GridCell;
import com.qualara.shared.export.table_export.common.SpssExportTextItemInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * RTF writing of exported tables.
 */
public class SpssRtfExportUtil {

    /** Twips per pixel (sizes of the engine and of fonts are pixels, 96 a inch; 1440 twips a inch). */
    private static final int TWIPS = 15;

    /**
     * @param items the SpssExportTables to write, in order
     * @param texts every text of the tables (gives the fonts and colours of the document)
     * @return the RTF document
     */
    public static String exportAllStr(LinkedList items, LinkedList<SpssExportTextItemInfo> texts) {
        List<String> fonts = new ArrayList<String>();
        List<Color> colors = new ArrayList<Color>();
        fonts.add("SansSerif");
        colors.add(Color.black);
        for (SpssExportTextItemInfo text : texts) {
            if (text != null) {
                if (!fonts.contains(text.getFont().getFamily())) {
                    fonts.add(text.getFont().getFamily());
                }
                if (!colors.contains(opaque(text.getColor()))) {
                    colors.add(opaque(text.getColor()));
                }
            }
        }
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\ansicpg1252\\deff0\n{\\fonttbl");
        for (int i = 0; i < fonts.size(); i++) {
            rtf.append("{\\f").append(i).append("\\fnil ").append(SpssRtfUtil.getRtfDecoratedStr(fonts.get(i))).append(";}");
        }
        rtf.append("}\n{\\colortbl;");
        for (Color c : colors) {
            rtf.append("\\red").append(c.getRed()).append("\\green").append(c.getGreen()).append("\\blue").append(c.getBlue()).append(';');
        }
        rtf.append("}\n");
        for (Object item : items) {
            if (item instanceof SpssExportTable) {
                writeTable(rtf, (SpssExportTable) item, fonts, colors);
            }
        }
        return rtf.append("}\n").toString();
    }

    private static Color opaque(Color c) {
        return c == null ? Color.black : new Color(c.getRGB() & 0xffffff);
    }

    private static void writeTable(StringBuilder rtf, SpssExportTable table, List<String> fonts, List<Color> colors) {
        paragraph(rtf, table.getTableTitle(), fonts, colors, "\\qc\\b ");
        paragraph(rtf, table.getTableSubTitle(), fonts, colors, "\\qc ");
        paragraph(rtf, table.getTableSubSubTitle(), fonts, colors, "\\ql ");
        float[] widths = table.getColumnsWidths();
        int[] edges = new int[widths.length + 1];
        for (int c = 0; c < widths.length; c++) {
            edges[c + 1] = edges[c] + Math.max(1, Math.round(widths[c] * TWIPS));
        }
        GridCell[][] grid = table.getTableGrid();
        for (int r = 0; r < table.getRows(); r++) {
            StringBuilder defs = new StringBuilder("\\trowd\\trgaph60\\trleft0");
            StringBuilder cells = new StringBuilder();
            for (int c = 0; c < table.getColumns(); ) {
                GridCell cell = grid[r][c];
                GridCell origin = cell.getOrigin() == null ? cell : cell.getOrigin();
                int span = 1;
                while (c + span < table.getColumns() && grid[r][c + span].getOrigin() == origin) {
                    span++;
                }
                boolean continued = cell.getOrigin() != null && (r > 0 && (grid[r - 1][c] == origin || grid[r - 1][c].getOrigin() == origin));
                if (continued) {
                    defs.append("\\clvmrg");
                } else if (origin.getRowSpan() > 1) {
                    defs.append("\\clvmgf");
                }
                defs.append("\\clbrdrt\\brdrs\\brdrw10\\clbrdrl\\brdrs\\brdrw10\\clbrdrb\\brdrs\\brdrw10\\clbrdrr\\brdrs\\brdrw10");
                defs.append("\\cellx").append(edges[c + span]);
                cells.append("\\pard\\intbl").append(align(origin)).append(origin.isHeader() ? "\\b " : " ");
                if (!continued) {
                    for (SpssExportTextItemInfo text : origin.getColumnTextInfoList()) {
                        run(cells, text, fonts, colors);
                    }
                }
                cells.append(origin.isHeader() ? "\\b0" : "").append("\\cell\n");
                c += span;
            }
            rtf.append(defs).append('\n').append(cells).append("\\row\n");
        }
        rtf.append("\\pard\n");
        paragraph(rtf, table.getTableFooter(), fonts, colors, "\\ql ");
        paragraph(rtf, table.getTableSubFooter(), fonts, colors, "\\ql ");
        paragraph(rtf, table.getTableSubSubFooter(), fonts, colors, "\\ql ");
        rtf.append("\\par\n");
    }

    private static String align(GridCell cell) {
        switch (cell.getAlignment()) {
        case 0: return "\\ql";
        case 1: return "\\qc";
        case 2: return "\\qr";
        default:
            try {
                Double.parseDouble(cell.getText().trim().replace(",", ""));
                return "\\qr";
            } catch (NumberFormatException e) {
                return "\\ql";
            }
        }
    }

    private static void paragraph(StringBuilder rtf, SpssExportTextItemInfo text, List<String> fonts, List<Color> colors,
            String format) {
        if (text != null && !text.getText().isEmpty()) {
            rtf.append("\\pard").append(format);
            run(rtf, text, fonts, colors);
            rtf.append(format.contains("\\b ") ? "\\b0" : "").append("\\par\n");
        }
    }

    /** One run of text in its font, size, style and colour. */
    private static void run(StringBuilder rtf, SpssExportTextItemInfo text, List<String> fonts, List<Color> colors) {
        Font font = text.getFont();
        int f = Math.max(0, fonts.indexOf(font.getFamily()));
        int cf = Math.max(0, colors.indexOf(opaque(text.getColor()))) + 1;
        rtf.append("{\\f").append(f).append("\\fs").append(Math.round(font.getSize2D() * 1.5f)).append("\\cf").append(cf);
        if (font.isBold()) {
            rtf.append("\\b");
        }
        if (font.isItalic()) {
            rtf.append("\\i");
        }
        Object script = font.getAttributes().get(TextAttribute.SUPERSCRIPT);
        if (script instanceof Integer && (Integer) script != 0) {
            rtf.append((Integer) script > 0 ? "\\super" : "\\sub");
        }
        if (TextAttribute.UNDERLINE_ON.equals(font.getAttributes().get(TextAttribute.UNDERLINE))) {
            rtf.append("\\ul");
        }
        rtf.append(' ').append(SpssRtfUtil.getRtfText(text.getText())).append('}');
    }
}
