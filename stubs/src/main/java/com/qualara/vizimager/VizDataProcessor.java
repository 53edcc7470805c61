/* Replacement for the data imager (com.qualara.vizimager.VizDataProcessor): holds the external data sources of a
 * table, reads them from the data file and writes them back, and pages their rows (DataFilterInfo).
 *
 * Data file format (plain UTF-8 text, one record a line; what writeDataSources writes, readDataSources reads):
 *   # comment                          lines starting with '#' and empty lines are skipped
 *   @source tableData                  starts a data source; a <userSource id="tableData"/> in the spec uses it
 *   @names city;region;value           column names = the ids of the spec's sourceVariables that read them
 *   @types string;string;number        per column: number (numeric) or string; default string
 *   @labels value;1=Low;2=High         optional value labels of a column (value=label pairs)
 *   Aberdeen;North;12.5                one case a line, fields in @names order; an empty field is missing
 * Fields are separated by ';'. A backslash takes the next character literally ("\;" is a ';', "\\" a backslash),
 * except "\n" and "\r" (line breaks); a case line that starts with '@' or '#' is written with a leading backslash.
 * In a number column a field that is not a number is kept as text. More sources may follow, each with its @source. */
package com.qualara.vizimager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VizDataProcessor {
    private final List<VizDataSource> mSources = new ArrayList<VizDataSource>();
    private final DataFilterInfo mFilterInfo = new DataFilterInfo();

    /** Reads the data sources in the buffer's remaining bytes and adds them; returns how many were read. */
    public int readDataSources(ByteBuffer data) {
        ByteBuffer in = data.duplicate();
        byte[] bytes = new byte[in.remaining()];
        in.get(bytes);
        String id = null;
        String[] names = new String[0];
        String[] types = new String[0];
        List<String[]> labels = new ArrayList<String[]>();
        List<String[]> cases = new ArrayList<String[]>();
        int count = 0;
        for (String line : new String(bytes, StandardCharsets.UTF_8).split("\r?\n")) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("@")) {
                int sp = line.indexOf(' ');
                String key = sp < 0 ? line.substring(1) : line.substring(1, sp);
                String rest = sp < 0 ? "" : line.substring(sp + 1);
                String[] value = split(rest, ';', true);
                if (key.equals("source")) {
                    if (id != null) {
                        addSource(id, names, types, labels, cases);
                        count++;
                    }
                    id = value.length > 0 ? value[0] : "";
                    names = new String[0];
                    types = new String[0];
                    labels = new ArrayList<String[]>();
                    cases = new ArrayList<String[]>();
                } else if (key.equals("names")) {
                    names = value;
                } else if (key.equals("types")) {
                    types = value;
                } else if (key.equals("labels")) {
                    labels.add(split(rest, ';', false));
                }
            } else {
                if (id == null) {
                    id = "data";
                }
                cases.add(split(line, ';', true));
            }
        }
        if (id != null) {
            addSource(id, names, types, labels, cases);
            count++;
        }
        return count;
    }

    /** Writes all data sources in the data file format. */
    public ByteBuffer writeDataSources() {
        return getDataWriter().writeStreamData(mSources);
    }

    public Collection<VizDataSource> getSources() {
        return mSources;
    }

    /** Adds an empty data source with the given number of cases. */
    public VizDataSource createDataSource(int size) {
        VizDataSource s = new VizDataSource("data" + mSources.size(), size);
        mSources.add(s);
        return s;
    }

    public VizDataWriter getDataWriter() {
        return new VizDataWriter();
    }

    public DataFilterInfo getDataFilterInfo() {
        return mFilterInfo;
    }

    /** Re-counts the rows of every source by the current DataFilterInfo (row variables, page size). */
    public void doDataFiltering() {
        for (VizDataSource s : mSources) {
            s.doDataFiltering(mFilterInfo);
        }
    }

    private void addSource(String id, String[] names, String[] types, List<String[]> labels, List<String[]> cases) {
        VizDataSource s = new VizDataSource(id, cases.size());
        for (int c = 0; c < names.length; c++) {
            boolean numeric = c < types.length && types[c].trim().equals("number");
            VizDataSource.Column col = s.column(names[c], numeric);
            for (int i = 0; i < cases.size(); i++) {
                String f = c < cases.get(i).length ? cases.get(i)[c] : "";
                if (f.isEmpty()) {
                    continue;
                }
                if (numeric) {
                    try {
                        col.numbers[i] = Double.parseDouble(f.trim());
                        continue;
                    } catch (NumberFormatException e) {
                        // not a number: kept as text below
                    }
                }
                col.texts[i] = f;
            }
        }
        for (String[] l : labels) {
            VizDataSource.Column col = s.getColumn(split(l[0], '\n', true)[0]);
            for (int k = 1; col != null && k < l.length; k++) {
                String[] pair = split(l[k], '=', true);
                col.labels.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        mSources.add(s);
        // until a filtering counts the table rows, each case read is one: paging can be switched on at once
        mFilterInfo.setTotalRows(Math.max(mFilterInfo.getTotalRows(), cases.size()));
    }

    /** Splits on the (unescaped) separator; undoes the writer's escapes in the parts, or keeps them. */
    private static String[] split(String s, char sep, boolean unescape) {
        List<String> parts = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '\\' && i + 1 < s.length()) {
                char next = s.charAt(++i);
                if (unescape) {
                    cur.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
                } else {
                    cur.append(ch).append(next);
                }
            } else if (ch == sep) {
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(ch);
            }
        }
        parts.add(cur.toString());
        return parts.toArray(new String[0]);
    }
}
