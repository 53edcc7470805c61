/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export): exports a pivot table
   as an Excel (BIFF8, .xls) workbook into a stream, through Apache POI HSSF: titles on top, the grid (corner, labels and
   data; numbers as numeric cells; spans merged; labels bold; column widths), footnotes below. */
package com.qualara.shared.export.table_export;

import com.qualara.shared.export.DocumentExportOptions;
import com.qualara.shared.export.ExportCopyParams;
import com.qualara.shared.export.IExportOptions;
import com.qualara.shared.export.table_export.common.SpssExportTable;
import com.qualara.shared.export.table_export.common.SpssExportTextItemInfo;
import com.qualara.shared.export.table_export.common.SpssExportableTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Excel export of tables.
 */
public class ExcelExporter {

    private final ByteArrayOutputStream mStream;
    private final HSSFWorkbook mWorkbook = new HSSFWorkbook();

    /**
     * @param stream where the workbook is written on closeStream()
     * @param params export parameters (not needed for Excel; may be null)
     * @throws IOException when the workbook cannot be set up
     */
    public ExcelExporter(ByteArrayOutputStream stream, ExportCopyParams params) throws IOException {
        if (stream == null) {
            throw new IOException("no output stream");
        }
        mStream = stream;
    }

    /**
     * Adds the table as a new sheet.
     * @param table the table
     * @param options export options (which layers)
     */
    public void doDocExcelExport(SpssExportableTable table, DocumentExportOptions options) {
        SpssExportTable export = table.getExportTable();
        HSSFSheet sheet = mWorkbook.createSheet("Table " + (mWorkbook.getNumberOfSheets() + 1));
        HSSFCellStyle plain = mWorkbook.createCellStyle();
        plain.setVerticalAlignment(VerticalAlignment.TOP);
        plain.setWrapText(true);
        HSSFCellStyle header = mWorkbook.createCellStyle();
        header.cloneStyleFrom(plain);
        HSSFFont bold = mWorkbook.createFont();
        bold.setBold(true);
        header.setFont(bold);
        HSSFCellStyle number = mWorkbook.createCellStyle();
        number.cloneStyleFrom(plain);
        number.setAlignment(HorizontalAlignment.RIGHT);
        int columns = Math.max(1, export.getColumns());

        // the layer label (third title line) names the layer shown; it is left out when all layers are exported
        boolean oneLayer = options == null || options.getPivotTableOption() != IExportOptions.PivotTableOptions.PTExportAllLayers;
        int row = 0;
        for (SpssExportTextItemInfo text : new SpssExportTextItemInfo[] {export.getTableTitle(), export.getTableSubTitle(),
            oneLayer ? export.getTableSubSubTitle() : null}) {
            row = textRow(sheet, row, text, row == 0 ? header : plain, columns);
        }
        int top = row;
        SpssExportTable.GridCell[][] grid = export.getTableGrid();
        for (int r = 0; r < export.getRows(); r++) {
            HSSFRow poiRow = sheet.createRow(top + r);
            for (int c = 0; c < export.getColumns(); c++) {
                SpssExportTable.GridCell cell = grid[r][c];
                if (cell.getOrigin() != null) {
                    continue;
                }
                HSSFCell poiCell = poiRow.createCell(c);
                String text = cell.getText();
                Double value = cell.isHeader() ? null : number(text);
                if (value != null) {
                    poiCell.setCellValue(value.doubleValue());
                    poiCell.setCellStyle(number);
                } else {
                    poiCell.setCellValue(new HSSFRichTextString(text));
                    poiCell.setCellStyle(cell.isHeader() ? header : plain);
                }
                if (cell.getRowSpan() > 1 || cell.getColumnSpan() > 1) {
                    sheet.addMergedRegion(new CellRangeAddress(top + r, top + r + cell.getRowSpan() - 1, c,
                            c + cell.getColumnSpan() - 1));
                }
            }
        }
        row = top + export.getRows();
        for (SpssExportTextItemInfo text : new SpssExportTextItemInfo[] {export.getTableFooter(), export.getTableSubFooter(),
            export.getTableSubSubFooter()}) {
            row = textRow(sheet, row, text, plain, columns);
        }
        float[] widths = export.getColumnsWidths();
        for (int c = 0; c < widths.length; c++) {
            // Excel widths are in 1/256 of a character (about 7 pixels a character at the default font)
            sheet.setColumnWidth(c, Math.min(255 * 256, Math.round(widths[c] / 7f * 256)));
        }
    }

    /** Writes a text (title or footer) into its own row, merged across the table. */
    private static int textRow(HSSFSheet sheet, int row, SpssExportTextItemInfo text, HSSFCellStyle style, int columns) {
        if (text == null || text.getText().isEmpty()) {
            return row;
        }
        HSSFCell cell = sheet.createRow(row).createCell(0);
        cell.setCellValue(new HSSFRichTextString(text.getText()));
        cell.setCellStyle(style);
        if (columns > 1) {
            sheet.addMergedRegion(new CellRangeAddress(row, row, 0, columns - 1));
        }
        return row + 1;
    }

    private static Double number(String text) {
        String s = text.trim().replace(",", "");
        if (s.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Writes the workbook into the stream. */
    public void closeStream() {
        try {
            if (mWorkbook.getNumberOfSheets() > 0) {
                mWorkbook.write(mStream);
            }
            mStream.flush();
            mWorkbook.close();
        } catch (IOException e) {
            throw new IllegalStateException("cannot write the workbook", e);
        }
    }
}
