/* Replacement for the visualization library's specification model (com.qualara.vis.specification.legend): a legend frame. */
package com.qualara.vis.specification.legend;

import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/** A legend frame, with a style for its tick texts. */
public class LegendSpecification extends FrameSpecification {
    public StyleSpecification getTickTextStyle() {
        return (StyleSpecification) ref("tickTextStyle");
    }

    public void setTickTextStyle(StyleSpecification style) {
        setRef("tickTextStyle", style);
    }
}
