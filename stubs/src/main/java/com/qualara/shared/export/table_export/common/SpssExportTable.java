/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export.common): a table ready
   for export: a grid of cells (each with its text pieces and row/column span), column widths, and the title and footer
   texts around it. */
package com.qualara.shared.export.table_export.common;

import java.awt.Font;
import java.util.LinkedList;

/**
 * An exportable table grid with titles and footers.
 */
public class SpssExportTable {

    private final GridCell[][] mGrid;
    private float[] mColumnWidths;
    private SpssExportTextItemInfo mCaption = new SpssExportTextItemInfo();
    private SpssExportTextItemInfo mTitle;
    private SpssExportTextItemInfo mSubTitle;
    private SpssExportTextItemInfo mSubSubTitle;
    private SpssExportTextItemInfo mFooter;
    private SpssExportTextItemInfo mSubFooter;
    private SpssExportTextItemInfo mSubSubFooter;

    /**
     * An empty table of the given size.
     */
    public SpssExportTable(int rows, int columns) {
        mGrid = new GridCell[rows][columns];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                mGrid[r][c] = new GridCell(r, c);
            }
        }
    }

    public int getRows() {
        return mGrid.length;
    }

    public int getColumns() {
        return mGrid.length == 0 ? 0 : mGrid[0].length;
    }

    /** @return the cells by row and column; a cell covered by another's span points to that cell */
    public GridCell[][] getTableGrid() {
        return mGrid;
    }

    /**
     * Places text in the cell at row, column spanning the given rows and columns (clipped to the grid).
     */
    public GridCell setCell(int row, int column, int rowSpan, int columnSpan, SpssExportTextItemInfo text) {
        GridCell cell = mGrid[row][column];
        cell.mRowSpan = Math.max(1, Math.min(rowSpan, getRows() - row));
        cell.mColumnSpan = Math.max(1, Math.min(columnSpan, getColumns() - column));
        if (text != null) {
            cell.mTexts.add(text);
        }
        for (int r = row; r < row + cell.mRowSpan; r++) {
            for (int c = column; c < column + cell.mColumnSpan; c++) {
                if (r != row || c != column) {
                    mGrid[r][c].mOrigin = cell;
                }
            }
        }
        return cell;
    }

    /** @return the column widths in pixels, 96 a inch (set, or estimated from the texts when none are set) */
    public float[] getColumnsWidths() {
        return mColumnWidths != null && mColumnWidths.length == getColumns() ? mColumnWidths : getColumnWidthFromHTML();
    }

    public void setColumnsWidths(float[] widths) {
        mColumnWidths = widths;
    }

    /**
     * @return column widths in pixels estimated from the longest line of the one-column cells of each column
     */
    public float[] getColumnWidthFromHTML() {
        float[] widths = new float[getColumns()];
        for (int c = 0; c < widths.length; c++) {
            widths[c] = 24f;
            for (GridCell[] row : mGrid) {
                GridCell cell = row[c];
                if (cell.mOrigin != null || cell.mColumnSpan > 1) {
                    continue;
                }
                for (SpssExportTextItemInfo text : cell.mTexts) {
                    Font font = text.getFont();
                    for (String line : text.getText().split("\n")) {
                        widths[c] = Math.max(widths[c], line.length() * font.getSize2D() * 0.6f + 12f);
                    }
                }
            }
        }
        return widths;
    }

    /**
     * @param columns indexes of the columns to keep, ascending
     * @return a table of those columns (spans are cut at the missing columns), with the same texts around it
     */
    public SpssExportTable columns(int[] columns) {
        SpssExportTable part = new SpssExportTable(getRows(), columns.length);
        float[] widths = getColumnsWidths();
        part.mColumnWidths = new float[columns.length];
        for (int j = 0; j < columns.length; j++) {
            part.mColumnWidths[j] = widths[columns[j]];
        }
        for (int r = 0; r < getRows(); r++) {
            for (int j = 0; j < columns.length; j++) {
                GridCell origin = mGrid[r][columns[j]].mOrigin == null ? mGrid[r][columns[j]] : mGrid[r][columns[j]].mOrigin;
                if (part.mGrid[r][j].mOrigin != null) {
                    continue;
                }
                int span = 1;
                while (j + span < columns.length && columns[j + span] < origin.mColumn + origin.mColumnSpan) {
                    span++;
                }
                GridCell copy = part.setCell(r, j, origin.mRow + origin.mRowSpan - r, span, null);
                copy.mTexts.addAll(origin.mTexts);
                copy.mHeader = origin.mHeader;
                copy.mAlignment = origin.mAlignment;
            }
        }
        part.mCaption = mCaption;
        part.mTitle = mTitle;
        part.mSubTitle = mSubTitle;
        part.mSubSubTitle = mSubSubTitle;
        part.mFooter = mFooter;
        part.mSubFooter = mSubFooter;
        part.mSubSubFooter = mSubSubFooter;
        return part;
    }

    public SpssExportTextItemInfo getCaptionTextInfo() {
        return mCaption;
    }

    public SpssExportTextItemInfo getTableTitle() {
        return mTitle;
    }

    public void setTableTitle(SpssExportTextItemInfo info) {
        mTitle = info;
    }

    public SpssExportTextItemInfo getTableSubTitle() {
        return mSubTitle;
    }

    public void setTableSubTitle(SpssExportTextItemInfo info) {
        mSubTitle = info;
    }

    public SpssExportTextItemInfo getTableSubSubTitle() {
        return mSubSubTitle;
    }

    public void setTableSubSubTitle(SpssExportTextItemInfo info) {
        mSubSubTitle = info;
    }

    public SpssExportTextItemInfo getTableFooter() {
        return mFooter;
    }

    public void setTableFooter(SpssExportTextItemInfo info) {
        mFooter = info;
    }

    public SpssExportTextItemInfo getTableSubFooter() {
        return mSubFooter;
    }

    public void setTableSubFooter(SpssExportTextItemInfo info) {
        mSubFooter = info;
    }

    public SpssExportTextItemInfo getTableSubSubFooter() {
        return mSubSubFooter;
    }

    public void setTableSubSubFooter(SpssExportTextItemInfo info) {
        mSubSubFooter = info;
    }

    /**
     * One cell of the grid.
     */
    public static class GridCell {
        private final LinkedList<SpssExportTextItemInfo> mTexts = new LinkedList<SpssExportTextItemInfo>();
        private final int mRow;
        private final int mColumn;
        private int mRowSpan = 1;
        private int mColumnSpan = 1;
        /** The cell whose span covers this one, or null. */
        private GridCell mOrigin;
        private boolean mHeader;
        /** -1 automatic (numbers right, text left), 0 left, 1 centre, 2 right. */
        private int mAlignment = -1;

        GridCell(int row, int column) {
            mRow = row;
            mColumn = column;
        }

        /** @return the text pieces of the cell (empty for covered cells) */
        public LinkedList<SpssExportTextItemInfo> getColumnTextInfoList() {
            return mTexts;
        }

        /** @return the cell's text pieces joined */
        public String getText() {
            StringBuilder sb = new StringBuilder();
            for (SpssExportTextItemInfo t : mTexts) {
                sb.append(t.getText());
            }
            return sb.toString();
        }

        public int getRowSpan() {
            return mRowSpan;
        }

        public int getColumnSpan() {
            return mColumnSpan;
        }

        /** @return the cell whose span covers this one, or null for a cell that starts here */
        public GridCell getOrigin() {
            return mOrigin;
        }

        public boolean isHeader() {
            return mHeader;
        }

        public void setHeader(boolean header) {
            mHeader = header;
        }

        public int getAlignment() {
            return mAlignment;
        }

        public void setAlignment(int alignment) {
            mAlignment = alignment;
        }
    }
}
