/* Replacement for the visualization library's specification model (com.qualara.vis.specification): a length with optional
   minimum and maximum, written "value,min,max" (";" accepted as separator, empty parts mean none). */
package com.qualara.vis.specification;

/** A length with optional bounds. Any part may be null; a null value reads as 0px. */
public class BoundedLength extends Length {
    public static final BoundedLength PERCENT_100 = new BoundedLength(new Length(100f, UnitType.PERCENT), null, null);

    private final Length base;
    private final Length min;
    private final Length max;

    public BoundedLength(Length value, Length min, Length max) {
        super(value == null ? 0f : value.getValue(), value == null ? UnitType.PX : value.getUnit());
        this.base = value;
        this.min = min;
        this.max = max;
    }

    /** Parses "100%,44pt,72pt", "100%;;" or a plain length. */
    public static BoundedLength parse(String text) {
        String[] p = text.split("[,;]", -1);
        return new BoundedLength(part(p, 0), part(p, 1), part(p, 2));
    }

    private static Length part(String[] p, int i) {
        return i < p.length && !p[i].trim().isEmpty() ? new Length(p[i]) : null;
    }

    public Length getMin() {
        return min;
    }

    public Length getMax() {
        return max;
    }

    /** The value part alone, or null. */
    public Length getLength() {
        return base;
    }

    @Override
    public String toString() {
        String v = base == null ? "" : base.toString();
        if (min == null && max == null) {
            return v;
        }
        return v + "," + (min == null ? "" : min) + "," + (max == null ? "" : max);
    }
}
