/* Replacement for the visualization library's specification model (com.qualara.vis.specification): length units. */
package com.qualara.vis.specification;

/** Units of a Length; written as px, pt, in, cm and %. */
public enum UnitType {
    PX("px", 1f), PT("pt", 96f / 72f), IN("in", 96f), CM("cm", 96f / 2.54f), PERCENT("%", Float.NaN);

    private final String xml;
    private final float pixels;

    UnitType(String xml, float pixels) {
        this.xml = xml;
        this.pixels = pixels;
    }

    public String toXml() {
        return xml;
    }

    /** Pixels in one unit (96 px = 72 pt = 1 in); NaN for percent. */
    float pixelsPerUnit() {
        return pixels;
    }

    public static UnitType fromXml(String s) {
        for (UnitType u : values()) {
            if (u.xml.equalsIgnoreCase(s)) {
                return u;
            }
        }
        return null;
    }
}
