/* Replacement for the visualization library's specification model (com.qualara.vis.specification): an immutable data value as
   written in the spec (e.g. the "from" of a format or footnote mapping). */
package com.qualara.vis.specification;

/** A data value kept as its text. */
public class DataValue {
    private final String text;

    public DataValue(String text) {
        this.text = text;
    }

    /** The value as a number, or NaN when it is not one. */
    public double toDouble() {
        if (text == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataValue && java.util.Objects.equals(text, ((DataValue) o).text);
    }

    @Override
    public int hashCode() {
        return text == null ? 0 : text.hashCode();
    }
}
