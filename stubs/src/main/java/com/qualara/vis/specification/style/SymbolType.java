/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): point symbol shape (symbol). */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.AbstractSpecification;

public enum SymbolType {
    CIRCLE, SQUARE, TRIANGLE, DIAMOND;

    /** The constant for an XML value such as "circle", or null. */
    public static SymbolType get(String xml) {
        return xml == null ? null : AbstractSpecification.enumFromXml(SymbolType.class, xml);
    }
}
