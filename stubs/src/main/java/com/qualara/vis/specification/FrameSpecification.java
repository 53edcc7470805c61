/* Replacement for the visualization library's specification model (com.qualara.vis.specification): a rectangular part of the
   output placed by its location children and drawn with a frame style. */
package com.qualara.vis.specification;

import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.FrameStyle;

/** A frame: locations first among the children, and a style reference. */
public abstract class FrameSpecification extends AbstractVisualSpecification {
    /** The first location child for that part, or null. */
    public LocationSpecification getLocation(LocationPartType part) {
        for (LocationSpecification l : getLocations()) {
            if (l.getPart() == part) {
                return l;
            }
        }
        return null;
    }

    public LocationSpecification[] getLocations() {
        return children(LocationSpecification.class);
    }

    /** Adds a location after the existing ones. */
    public void addLocation(LocationSpecification location) {
        insertChild(getLocations().length, location);
    }

    public void setStyle(FrameStyle style) {
        setRef("style", (Specification) style);
    }
}
