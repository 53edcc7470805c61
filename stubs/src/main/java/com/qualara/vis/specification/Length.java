/* Replacement for the visualization library's specification model (com.qualara.vis.specification): an immutable length with
   a unit, parsed from and written to the XML form ("12pt", "100%", "0.5in", "3" = pixels). */
package com.qualara.vis.specification;

/** An immutable length: a value and a unit. */
public class Length {
    private final float value;
    private final UnitType unit;

    /** Parses "12pt", "100%", "1px", "2cm", "1in", "-0.5" (no unit means pixels). */
    public Length(String text) {
        String s = text == null ? "" : text.trim();
        int end = s.length();
        while (end > 0 && !Character.isDigit(s.charAt(end - 1)) && s.charAt(end - 1) != '.') {
            end--;
        }
        String unitText = s.substring(end).trim();
        UnitType u = unitText.isEmpty() ? UnitType.PX : UnitType.fromXml(unitText);
        if (u == null || end == 0) {
            throw new IllegalArgumentException("Not a length: " + text);
        }
        this.value = Float.parseFloat(s.substring(0, end).trim());
        this.unit = u;
    }

    public Length(float value, UnitType unit) {
        this.value = value;
        this.unit = unit == null ? UnitType.PX : unit;
    }

    public Length(double value, UnitType unit) {
        this((float) value, unit);
    }

    public float getValue() {
        return value;
    }

    public UnitType getUnit() {
        return unit;
    }

    public boolean isPercentage() {
        return unit == UnitType.PERCENT;
    }

    /** The length in pixels; a percentage is that share of base. */
    public float getValueInPixels(float base) {
        return isPercentage() ? value * base / 100f : value * unit.pixelsPerUnit();
    }

    /** The length in the given unit; percentages (either side) are relative to base, which is in pixels. */
    public float getValueInUnits(UnitType target, float base) {
        if (target == unit) {
            return value;
        }
        float px = getValueInPixels(base);
        return target == UnitType.PERCENT ? px * 100f / base : px / target.pixelsPerUnit();
    }

    /** The XML form, e.g. "12pt" or "100%". */
    @Override
    public String toString() {
        return format(value) + unit.toXml();
    }

    static String format(float v) {
        return v == Math.rint(v) && Math.abs(v) < 1e9 ? Integer.toString((int) v) : Float.toString(v);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
