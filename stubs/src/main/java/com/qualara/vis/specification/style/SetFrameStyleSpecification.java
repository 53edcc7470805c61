/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): <setFrameStyle>, the
   frame style (background, borders; reference attribute "style") given to the target's matching cells. */
package com.qualara.vis.specification.style;

public class SetFrameStyleSpecification extends CellPropertySpecification {

    public StyleSpecification getStyle() {
        return (StyleSpecification) ref("style");
    }

    public void setStyle(StyleSpecification style) {
        setRef("style", style);
    }
}
