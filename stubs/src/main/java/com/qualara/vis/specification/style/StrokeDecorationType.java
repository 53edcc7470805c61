/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): line end decoration (stroke-decoration). */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.AbstractSpecification;

public enum StrokeDecorationType {
    NONE, ARROW;

    /** The constant for an XML value such as "arrow", or null. */
    public static StrokeDecorationType get(String xml) {
        return xml == null ? null : AbstractSpecification.enumFromXml(StrokeDecorationType.class, xml);
    }
}
