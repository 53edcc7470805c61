/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): line end style (stroke-linecap). */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.AbstractSpecification;

public enum StrokeCapType {
    BUTT, ROUND, SQUARE;

    /** The constant for an XML value such as "round", or null. */
    public static StrokeCapType get(String xml) {
        return xml == null ? null : AbstractSpecification.enumFromXml(StrokeCapType.class, xml);
    }
}
