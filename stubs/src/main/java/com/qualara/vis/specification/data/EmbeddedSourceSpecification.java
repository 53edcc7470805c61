/* Replacement for the visualization library's specification model (com.qualara.vis.specification.data): a data source held in
   the spec. Its <names>, <types> and <row> children are raw elements with ';'-separated text, not specs; the rows are kept
   column-major (getData()[col] is the String[] of that column's values, one per row). */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Data embedded in the spec. */
public class EmbeddedSourceSpecification extends DataSpecification {
    private String[] names;
    private String[] types;
    private String[][] columns = new String[0][];
    /** Rows read but not yet turned into columns. */
    private List<String[]> pendingRows;

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        this.names = names;
    }

    public void setTypes(String[] types) {
        this.types = types;
    }

    /** The data, column-major: element c is the String[] of column c (live; callers may change values in place). */
    public Object[] getData() {
        flushRows();
        return columns;
    }

    /** Replaces the data by the given columns. */
    public void setData(String[][] columns) {
        pendingRows = null;
        this.columns = columns == null ? new String[0][] : columns;
    }

    /** Number of data rows. */
    public int getRowCount() {
        flushRows();
        return columns.length == 0 ? 0 : columns[0].length;
    }

    private void flushRows() {
        if (pendingRows == null) {
            return;
        }
        List<String[]> rows = pendingRows;
        pendingRows = null;
        int n = names != null ? names.length : 0;
        for (String[] r : rows) {
            n = Math.max(n, r.length);
        }
        String[][] cols = new String[n][rows.size()];
        for (int r = 0; r < rows.size(); r++) {
            String[] row = rows.get(r);
            for (int c = 0; c < n; c++) {
                cols[c][r] = c < row.length ? row[c] : "";
            }
        }
        columns = cols;
    }

    @Override
    protected boolean readRawChild(String element, String content) {
        String[] parts = content == null ? new String[0] : content.split(";", -1);
        switch (element) {
            case "names":
                names = parts;
                return true;
            case "types":
                types = parts;
                return true;
            case "row":
                if (pendingRows == null) {
                    pendingRows = new ArrayList<>();
                    String[][] cols = columns;
                    for (int r = 0; cols.length > 0 && r < cols[0].length; r++) {
                        String[] row = new String[cols.length];
                        for (int c = 0; c < cols.length; c++) {
                            row[c] = cols[c][r];
                        }
                        pendingRows.add(row);
                    }
                }
                pendingRows.add(parts);
                return true;
            default:
                return false;
        }
    }

    @Override
    protected boolean hasRawChildren() {
        return names != null || types != null || getRowCount() > 0;
    }

    @Override
    protected void writeRawChildren(XmlOut out, int indent) throws IOException {
        if (names != null) {
            out.textElement(indent, "names", String.join(";", names));
        }
        if (types != null) {
            out.textElement(indent, "types", String.join(";", types));
        }
        int rows = getRowCount();
        String[] row = new String[columns.length];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns.length; c++) {
                String v = r < columns[c].length ? columns[c][r] : null;
                row[c] = v == null ? "" : v;
            }
            out.textElement(indent, "row", String.join(";", row));
        }
    }

    @Override
    protected boolean sameRaw(AbstractSpecification other) {
        EmbeddedSourceSpecification o = (EmbeddedSourceSpecification) other;
        return Arrays.equals(names, o.names) && Arrays.equals(types, o.types)
                && Arrays.deepEquals(getData(), o.getData());
    }

    @Override
    protected void copyRaw(AbstractSpecification original) {
        EmbeddedSourceSpecification o = (EmbeddedSourceSpecification) original;
        names = o.names == null ? null : o.names.clone();
        types = o.types == null ? null : o.types.clone();
        String[][] cols = (String[][]) o.getData();
        columns = new String[cols.length][];
        for (int c = 0; c < cols.length; c++) {
            columns[c] = cols[c].clone();
        }
        pendingRows = null;
    }
}
