/* Replacement for the visualization library's specification model (com.qualara.vis.specification): base of the specs that
   draw something (frames, the visualization, labels, axes), with their style references. */
package com.qualara.vis.specification;

import com.qualara.vis.specification.style.StyleSpecification;

/** A spec with a style and a main style. */
public abstract class AbstractVisualSpecification extends AbstractSpecification {
    public StyleSpecification getStyle() {
        return getStyle("");
    }

    /** The style of a sub-part: "" (or null) is the spec's own style, any other key names the reference attribute. */
    public StyleSpecification getStyle(String key) {
        return (StyleSpecification) ref(key == null || key.isEmpty() ? "style" : key);
    }

    public StyleSpecification getMainStyle() {
        return (StyleSpecification) ref("mainStyle");
    }

    public void setMainStyle(StyleSpecification style) {
        setRef("mainStyle", style);
    }
}
