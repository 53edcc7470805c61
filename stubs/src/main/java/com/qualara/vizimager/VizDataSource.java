/* Replacement for the data imager's data source (com.qualara.vizimager.VizDataSource): a columnar table of cases
 * read from the data file (VizDataProcessor), given to the engine as a com.qualara.vis.Source. Each column holds a
 * number per case, or a text where the case holds a string. While rows are shown by pages (DataFilterInfo), the
 * engine's iterator() yields only the cases of the active page; all index-based members use raw case numbers. */
package com.qualara.vizimager;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;

import java.math.BigDecimal;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VizDataSource implements Source {
    /** One column: the number of each case (NaN when missing or a text) and the text of each case (null unless a text). */
    static final class Column {
        final boolean numeric;
        double[] numbers;
        String[] texts;
        final Map<String, String> labels = new LinkedHashMap<String, String>();

        Column(boolean numeric, int size) {
            this.numeric = numeric;
            numbers = new double[size];
            Arrays.fill(numbers, Double.NaN);
            texts = new String[size];
        }
    }

    private String mID;
    private int mSize;
    private final LinkedHashMap<String, Column> mColumns = new LinkedHashMap<String, Column>();
    private DataFilterInfo mFilter;
    private int[] mRowOfCase;
    private boolean mFullTable;

    VizDataSource(String id, int size) {
        mID = id;
        mSize = size;
    }

    public void setID(String id) {
        mID = id;
    }

    @Override
    public String getName() {
        return mID;
    }

    @Override
    public String[] getColumnNames() {
        return mColumns.keySet().toArray(new String[0]);
    }

    Column getColumn(String name) {
        return mColumns.get(name);
    }

    /** Returns the column, adding an empty one when it is absent. */
    Column column(String name, boolean numeric) {
        Column c = mColumns.get(name);
        if (c == null) {
            c = new Column(numeric, mSize);
            mColumns.put(name, c);
        }
        return c;
    }

    public int size() {
        return mSize;
    }

    /** Grows (new cases are missing everywhere) or shrinks the number of cases. */
    public void setSize(int size) {
        for (Column c : mColumns.values()) {
            int old = c.numbers.length;
            c.numbers = Arrays.copyOf(c.numbers, size);
            if (size > old) {
                Arrays.fill(c.numbers, old, size, Double.NaN);
            }
            c.texts = Arrays.copyOf(c.texts, size);
        }
        mSize = size;
        mRowOfCase = null;
    }

    public boolean hasSourceName(String name) {
        return mColumns.containsKey(name);
    }

    /** The numbers of a column (the live array, one per case), or null when there is no such column. */
    public double[] getDoubleColumn(String name) {
        Column c = mColumns.get(name);
        return c == null ? null : c.numbers;
    }

    public double getDoubleValue(String name, int index) {
        Column c = mColumns.get(name);
        return c == null || index < 0 || index >= mSize ? Double.NaN : c.numbers[index];
    }

    /** The text a case holds in a column, or null when it holds a number (or nothing). */
    public String getStringValueOffset(String name, int index) {
        Column c = mColumns.get(name);
        return c == null || index < 0 || index >= mSize ? null : c.texts[index];
    }

    public void setStringValue(String name, int index, String value) {
        Column c = column(name, false);
        if (index >= 0 && index < mSize) {
            c.texts[index] = value;
            c.numbers[index] = Double.NaN;
            mRowOfCase = null;
        }
    }

    public void setDoubleValue(String name, int index, double value) {
        Column c = column(name, true);
        if (index >= 0 && index < mSize) {
            c.numbers[index] = value;
            c.texts[index] = null;
            mRowOfCase = null;
        }
    }

    /** Sets every case of the column to the number. */
    public void setDoubleValuesForColumn(String name, double value) {
        Column c = column(name, true);
        Arrays.fill(c.numbers, value);
        Arrays.fill(c.texts, null);
        mRowOfCase = null;
    }

    /** Adds (or replaces) a numeric column with the buffer's numbers, one per case. */
    public void setColumn(String name, DoubleBuffer data) {
        Column c = new Column(true, mSize);
        DoubleBuffer src = data.duplicate();
        src.get(c.numbers, 0, Math.min(mSize, src.remaining()));
        mColumns.put(name, c);
        mRowOfCase = null;
    }

    /** Sets the text of the label column for every case whose variable has the value (a relabelled category). */
    public void changeAllStringValues(String variable, Double value, String labelVariable, String text) {
        Column c = mColumns.get(variable);
        if (c == null || value == null) {
            return;
        }
        for (int i = 0; i < mSize; i++) {
            if (numberOf(c, i) == value.doubleValue()) {
                setStringValue(labelVariable, i, text);
            }
        }
    }

    /** The value labels of a column (value -> label) as the data file declares them; empty when none. */
    public Map<String, String> getValueLabelMap(String name) {
        Column c = mColumns.get(name);
        return c == null ? new LinkedHashMap<String, String>() : c.labels;
    }

    /** Drops all cases and columns (VizDataWriter.releaseAllData). */
    void releaseData() {
        mColumns.clear();
        mSize = 0;
        mRowOfCase = null;
    }

    /** Removes the cases with the given (raw) numbers. */
    public void removeRows(ArrayList<Integer> rows) {
        boolean[] drop = new boolean[mSize];
        for (Integer r : rows) {
            if (r != null && r >= 0 && r < mSize) {
                drop[r] = true;
            }
        }
        int kept = 0;
        for (int i = 0; i < mSize; i++) {
            if (!drop[i]) {
                for (Column c : mColumns.values()) {
                    c.numbers[kept] = c.numbers[i];
                    c.texts[kept] = c.texts[i];
                }
                kept++;
            }
        }
        setSize(kept);
    }

    /** Raw case number of the index-th case shown (the same number while the whole table is shown). */
    public int getRawRowIndex(int index) {
        int[] shown = casesShown(mFullTable ? null : mFilter);
        return index >= 0 && index < shown.length ? shown[index] : index;
    }

    /** The cases the engine shows: those of the active page while rows are shown by pages, else all. */
    @Override
    public Iterator<Row> iterator() {
        return rows(casesShown(mFullTable ? null : mFilter));
    }

    /** The cases of the filter's active page, or all cases when the filter is null. */
    public Iterator<Row> iterator(DataFilterInfo filter) throws VisualizationException {
        return rows(casesShown(filter));
    }

    /** Counts the table rows (combinations of the filter's row variables) and pages the cases by them. */
    public void doDataFiltering(DataFilterInfo filter) {
        mFilter = filter;
        mRowOfCase = countRows(filter);
    }

    /** Shows all cases of the visualization's data sources (paging suspended), and re-reads them. */
    public static void switchToFullTable(Visualization vis) {
        setFullTable(vis, true);
    }

    /** Shows the active page again after switchToFullTable. */
    public static void switchToRowsTable(Visualization vis) {
        setFullTable(vis, false);
    }

    private static void setFullTable(Visualization vis, boolean full) {
        for (Source s : new ArrayList<Source>(vis.getUserSources().values())) {
            if (s instanceof VizDataSource) {
                ((VizDataSource) s).mFullTable = full;
                vis.addUserSource(s);
            }
        }
    }

    private int[] casesShown(DataFilterInfo filter) {
        if (filter == null || !filter.isPaging()) {
            int[] all = new int[mSize];
            for (int i = 0; i < mSize; i++) {
                all[i] = i;
            }
            return all;
        }
        int[] rowOf = filter == mFilter ? mRowOfCase : null;
        if (rowOf == null) {
            rowOf = countRows(filter);
            if (filter == mFilter) {
                mRowOfCase = rowOf;
            }
        }
        int from = filter.firstRow();
        int to = filter.endRow();
        int[] shown = new int[rowOf.length];
        int n = 0;
        for (int i = 0; i < rowOf.length; i++) {
            if (rowOf[i] >= from && rowOf[i] < to) {
                shown[n++] = i;
            }
        }
        return Arrays.copyOf(shown, n);
    }

    /**
     * Numbers the table rows: cases with the same values of the row variables share a row; rows are ordered by the
     * outer variable first, each variable's values in the order they first occur (as the table lists categories).
     * The filter's row count (and so its pages) is set from the result.
     */
    private int[] countRows(DataFilterInfo filter) {
        String[] vars = filter.getRowVariables();
        List<Column> cols = new ArrayList<Column>();
        for (int v = vars.length - 1; v >= 0; v--) {
            if (mColumns.containsKey(vars[v])) {
                cols.add(mColumns.get(vars[v]));
            }
        }
        final int[][] keys = new int[mSize][cols.size()];
        for (int k = 0; k < cols.size(); k++) {
            Map<String, Integer> rank = new HashMap<String, Integer>();
            for (int i = 0; i < mSize; i++) {
                String t = textOf(cols.get(k), i);
                Integer r = rank.get(t);
                if (r == null) {
                    r = rank.size();
                    rank.put(t, r);
                }
                keys[i][k] = r;
            }
        }
        Integer[] order = new Integer[mSize];
        for (int i = 0; i < mSize; i++) {
            order[i] = i;
        }
        Arrays.sort(order, (a, b) -> Arrays.compare(keys[a], keys[b]));
        int[] rowOf = new int[mSize];
        int row = -1;
        for (int i = 0; i < mSize; i++) {
            if (i == 0 || !Arrays.equals(keys[order[i]], keys[order[i - 1]])) {
                row++;
            }
            rowOf[order[i]] = row;
        }
        filter.setTotalRows(row + 1);
        return rowOf;
    }

    private Iterator<Row> rows(int[] cases) {
        List<Row> list = new ArrayList<Row>(cases.length);
        for (int i : cases) {
            list.add(new CaseRow(i));
        }
        return list.iterator();
    }

    /** The text of a cell: its string, or its number written plainly ("2023", "12.5"); null when missing. */
    static String textOf(Column c, int i) {
        if (c.texts[i] != null) {
            return c.texts[i];
        }
        double v = c.numbers[i];
        if (Double.isNaN(v) || v == -Double.MAX_VALUE) {
            return null;
        }
        if (Double.isInfinite(v)) {
            return Double.toString(v);
        }
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    /** The number of a cell: its number, or its text read as a number (NaN when it is not one). */
    private static double numberOf(Column c, int i) {
        if (c.texts[i] == null) {
            return c.numbers[i];
        }
        try {
            return Double.parseDouble(c.texts[i].trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** One case, as the engine reads it. */
    private final class CaseRow implements Row {
        private final int mIndex;

        CaseRow(int index) {
            mIndex = index;
        }

        @Override
        public String getString(String column) {
            Column c = mColumns.get(column);
            return c == null || mIndex >= mSize ? null : textOf(c, mIndex);
        }

        @Override
        public int getIndex() {
            return mIndex;
        }
    }
}
