/* Replacement for the visualization library's specification model (com.qualara.vis.specification.axis): the gridlines of an axis. */
package com.qualara.vis.specification.axis;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

public class GridlineSpecification extends AbstractSpecification {
    public StyleSpecification getStyle() {
        return (StyleSpecification) ref("style");
    }

    public void setStyle(StyleSpecification style) {
        setRef("style", style);
    }
}
