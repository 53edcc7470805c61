/* Replacement for the data imager's paging state (com.qualara.vizimager.DataFilterInfo): "display table by rows".
 * Holds the rows per page (row break), the orphan tolerance, whether paging is on, the active page, and the page
 * bounds computed from the number of table rows that VizDataSource.doDataFiltering counts. */
package com.qualara.vizimager;

import java.util.ArrayList;

/**
 * Paging of the table rows. A table row is one combination of the row variables' values; rows are numbered from 1
 * in the messages (getPageStartRow/getPageEndRow). Pages hold getRowBreakNumber() rows; when the rows left after a
 * page are no more than the orphan tolerance they are kept on that page.
 */
public class DataFilterInfo {
    private int mRowBreakNumber = 100;
    private int mOrphanTolerance = 5;
    private boolean mDisplayFiltering;
    private int mActivePageId;
    private int mTotalRows;
    private int[] mPageStarts = new int[0];
    private String[] mRowVariables = new String[0];
    private ArrayList<String> mLayerVariables;

    public boolean isDisplayFiltering() {
        return mDisplayFiltering;
    }

    public void setDisplayFiltering(boolean on) {
        mDisplayFiltering = on;
    }

    public int getRowBreakNumber() {
        return mRowBreakNumber;
    }

    public void setRowBreakNumber(int rows) {
        mRowBreakNumber = Math.max(1, rows);
        paginate();
    }

    public int getOrphanTolerance() {
        return mOrphanTolerance;
    }

    public void setOrphanTolerance(int rows) {
        mOrphanTolerance = Math.max(0, rows);
        paginate();
    }

    /** Ids of the variables on the row dimension, inner first (as the row nest lists them). */
    public void setRowVariables(String[] ids) {
        mRowVariables = ids == null ? new String[0] : ids.clone();
    }

    String[] getRowVariables() {
        return mRowVariables;
    }

    /** Ids of the layer variables. Kept with the settings only: rows are counted across all layers (the row-range
     *  message says that rows of other layers are included), so they do not split rows. */
    public void setLayerVariables(ArrayList<String> ids) {
        mLayerVariables = ids == null ? null : new ArrayList<String>(ids);
    }

    /** Number of table rows counted by the last filtering (before any: the cases read). */
    public int getTotalRows() {
        return mTotalRows;
    }

    void setTotalRows(int rows) {
        mTotalRows = rows;
        paginate();
    }

    /** Number of pages while paging is on, else 0 (the whole table is shown). */
    public int getTotalPageCount() {
        return mDisplayFiltering ? mPageStarts.length : 0;
    }

    public int getActivePageId() {
        return mDisplayFiltering ? mActivePageId : 0;
    }

    public void setActivePageId(int id) {
        mActivePageId = Math.max(0, Math.min(id, mPageStarts.length - 1));
    }

    /** First row (1-based) shown, 0 when there are no rows. */
    public int getPageStartRow() {
        return mTotalRows == 0 ? 0 : firstRow() + 1;
    }

    /** Last row (1-based, inclusive) shown. */
    public int getPageEndRow() {
        return endRow();
    }

    /** Makes the page that holds the given row (1-based) the active one. */
    public void updateActivePageIdByRow(int row) {
        int page = 0;
        for (int i = 0; i < mPageStarts.length; i++) {
            if (mPageStarts[i] < row) {
                page = i;
            }
        }
        mActivePageId = page;
    }

    /** Whether only a part of the rows is shown. */
    boolean isPaging() {
        return mDisplayFiltering && mPageStarts.length > 0;
    }

    /** 0-based index of the first row shown. */
    int firstRow() {
        return isPaging() ? mPageStarts[getActivePageId()] : 0;
    }

    /** 0-based index after the last row shown. */
    int endRow() {
        int page = getActivePageId();
        return isPaging() && page + 1 < mPageStarts.length ? mPageStarts[page + 1] : mTotalRows;
    }

    /** Re-computes the page bounds; the active page becomes the one holding the row that was shown first. */
    private void paginate() {
        int anchor = mPageStarts.length > 0 ? mPageStarts[Math.min(mActivePageId, mPageStarts.length - 1)] : 0;
        ArrayList<Integer> starts = new ArrayList<Integer>();
        int start = 0;
        while (start < mTotalRows) {
            starts.add(start);
            int end = start + mRowBreakNumber;
            start = mTotalRows - end <= mOrphanTolerance ? mTotalRows : end;
        }
        mPageStarts = new int[starts.size()];
        for (int i = 0; i < mPageStarts.length; i++) {
            mPageStarts[i] = starts.get(i);
        }
        updateActivePageIdByRow(anchor + 1);
    }
}
