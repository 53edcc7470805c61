/* Replacement for the visualization library's specification model (com.qualara.vis.specification.element): base of the graphic elements. */
package com.qualara.vis.specification.element;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/** A graphic element of a graph; z is set for 3-D elements. */
public abstract class ElementSpecification extends AbstractSpecification {
    public Integer getZ() {
        return intAttr("z");
    }

    public StyleSpecification getStyle() {
        return (StyleSpecification) ref("style");
    }

    /** The style of a sub-part; "" is the element's own style. */
    public StyleSpecification getStyle(String key) {
        return (StyleSpecification) ref(key == null || key.isEmpty() ? "style" : key);
    }

    public void setStyle(StyleSpecification style) {
        setRef("style", style);
    }
}
