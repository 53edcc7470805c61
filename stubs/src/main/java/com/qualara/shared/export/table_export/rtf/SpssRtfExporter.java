/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export.rtf): exports pivot
   tables as an RTF document into a stream. Wide tables are wrapped (the default): the columns are split into panels that
   fit the page width, each repeating the row-label columns; or extended (one table however wide). A table whose row-label
   columns alone are wider than the page cannot be wrapped; it is written extended, with a warning naming the table. */
package com.qualara.shared.export.table_export.rtf;

import com.qualara.shared.export.ExportCopyParams;
import com.qualara.shared.export.IExportOptions;
import com.qualara.shared.export.IExportOutputResultItem;
import com.qualara.shared.export.table_export.common.SpssExportTable;
import com.qualara.shared.export.table_export.common.SpssExportTextItemInfo;
import com.qualara.shared.export.table_export.common.SpssExportableTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * RTF export of tables.
 */
public class SpssRtfExporter {

    private final ByteArrayOutputStream mStream;
    /** Usable page width in pixels. */
    private final float mPageWidth;
    private IExportOptions.WideTablesOptions mWideTableOption;
    private final List<SpssExportableTable> mItems = new ArrayList<SpssExportableTable>();
    private final Vector<IExportOutputResultItem> mWarnings = new Vector<IExportOutputResultItem>();

    /**
     * @param stream where the document is written on closeStream()
     * @param params export parameters (wide-table handling, page width); null for the defaults
     */
    public SpssRtfExporter(ByteArrayOutputStream stream, ExportCopyParams params) {
        ExportCopyParams p = params == null ? new ExportCopyParams() : params;
        mStream = stream;
        mPageWidth = p.getPageWidth() * 96f / 72f;
        mWideTableOption = p.getWideTableOption();
    }

    public IExportOptions.WideTablesOptions getWideTableOption() {
        return mWideTableOption;
    }

    public void setWideTableOption(IExportOptions.WideTablesOptions option) {
        mWideTableOption = option;
    }

    public void addItem(SpssExportableTable table) {
        mItems.add(table);
    }

    /** @return the warnings of the last closeStream() */
    public Vector<IExportOutputResultItem> getExportWarnings() {
        return mWarnings;
    }

    /**
     * Writes the document of all added tables into the stream.
     * @return true when it was written
     */
    public boolean closeStream() {
        mWarnings.clear();
        LinkedList<SpssExportTable> tables = new LinkedList<SpssExportTable>();
        LinkedList<SpssExportTextItemInfo> texts = new LinkedList<SpssExportTextItemInfo>();
        for (SpssExportableTable item : mItems) {
            SpssExportTable table = item.getExportTable();
            collectTexts(table, texts);
            if (mWideTableOption == IExportOptions.WideTablesOptions.WT_Wrap) {
                tables.addAll(wrap(table));
            } else {
                tables.add(table);
            }
        }
        try {
            mStream.write(SpssRtfExportUtil.exportAllStr(tables, texts).getBytes(StandardCharsets.US_ASCII));
            mStream.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void collectTexts(SpssExportTable table, List<SpssExportTextItemInfo> texts) {
        SpssExportTextItemInfo[] around = {table.getTableTitle(), table.getTableSubTitle(), table.getTableSubSubTitle(),
            table.getTableFooter(), table.getTableSubFooter(), table.getTableSubSubFooter()};
        for (SpssExportTextItemInfo text : around) {
            if (text != null) {
                texts.add(text);
            }
        }
        for (SpssExportTable.GridCell[] row : table.getTableGrid()) {
            for (SpssExportTable.GridCell cell : row) {
                texts.addAll(cell.getColumnTextInfoList());
            }
        }
    }

    /** Splits a table wider than the page into column panels that repeat the row-label columns. */
    private List<SpssExportTable> wrap(final SpssExportTable table) {
        List<SpssExportTable> panels = new ArrayList<SpssExportTable>();
        float[] widths = table.getColumnsWidths();
        float total = 0f;
        for (float w : widths) {
            total += w;
        }
        int labelColumns = 0;
        while (labelColumns < table.getColumns() && isLabelColumn(table, labelColumns)) {
            labelColumns++;
        }
        float labelWidth = 0f;
        for (int c = 0; c < labelColumns; c++) {
            labelWidth += widths[c];
        }
        if (total <= mPageWidth || labelColumns == table.getColumns()) {
            panels.add(table);
            return panels;
        }
        if (labelWidth >= mPageWidth) {
            final String label = table.getTableTitle() == null ? "" : table.getTableTitle().getText();
            mWarnings.add(new IExportOutputResultItem() {
                public String getLabel() {
                    return label;
                }
            });
            panels.add(table);
            return panels;
        }
        int c = labelColumns;
        while (c < table.getColumns()) {
            List<Integer> columns = new ArrayList<Integer>();
            for (int i = 0; i < labelColumns; i++) {
                columns.add(i);
            }
            float width = labelWidth;
            do {
                columns.add(c);
                width += widths[c];
                c++;
            } while (c < table.getColumns() && width + widths[c] <= mPageWidth);
            int[] indexes = new int[columns.size()];
            for (int i = 0; i < indexes.length; i++) {
                indexes[i] = columns.get(i);
            }
            panels.add(table.columns(indexes));
        }
        return panels;
    }

    /** @return whether the column holds only header cells (row labels and the corner) */
    private static boolean isLabelColumn(SpssExportTable table, int column) {
        for (SpssExportTable.GridCell[] row : table.getTableGrid()) {
            SpssExportTable.GridCell cell = row[column].getOrigin() == null ? row[column] : row[column].getOrigin();
            if (!cell.isHeader() && !cell.getColumnTextInfoList().isEmpty()) {
                return false;
            }
        }
        return table.getRows() > 0;
    }
}
