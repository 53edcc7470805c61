/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): <setStyle>, the text
   style (reference attribute "style") given to the target's matching cells. */
package com.qualara.vis.specification.style;

public class SetStyleSpecification extends CellPropertySpecification {

    public StyleSpecification getStyle() {
        return (StyleSpecification) ref("style");
    }

    public void setStyle(StyleSpecification style) {
        setRef("style", style);
    }
}
