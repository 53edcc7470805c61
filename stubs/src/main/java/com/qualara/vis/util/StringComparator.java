/* Plain stand-in for the visualization engine (com.qualara.vis.util): category-value ordering (numbers by value,
 * other strings case-insensitively). */
package com.qualara.vis.util;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {
    public static final StringComparator ASCENDING = new StringComparator(false);
    public static final StringComparator DESCENDING = new StringComparator(true);

    private final boolean descending;

    private StringComparator(boolean descending) {
        this.descending = descending;
    }

    public int compare(String a, String b) {
        int r = compareAscending(a, b);
        return descending ? -r : r;
    }

    private static int compareAscending(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        Double da = toNumber(a);
        Double db = toNumber(b);
        if (da != null && db != null) {
            int r = Double.compare(da, db);
            if (r != 0) {
                return r;
            }
        }
        int r = a.compareToIgnoreCase(b);
        return r != 0 ? r : a.compareTo(b);
    }

    private static Double toNumber(String s) {
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
