/* Replacement for the visualization library's specification model (com.qualara.vis.specification): base of the specs that
   draw something (frames and the visualization), with a main style reference. */
package com.qualara.vis.specification;

import com.qualara.vis.specification.style.StyleSpecification;

/** A spec with a main style. */
public abstract class AbstractVisualSpecification extends AbstractSpecification {
    public StyleSpecification getMainStyle() {
        return (StyleSpecification) ref("mainStyle");
    }

    public void setMainStyle(StyleSpecification style) {
        setRef("mainStyle", style);
    }
}
