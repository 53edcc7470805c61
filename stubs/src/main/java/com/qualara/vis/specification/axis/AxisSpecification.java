/* Replacement for the visualization library's specification model (com.qualara.vis.specification.axis): the axis of a facet level: its title
   label and tick labels (majorTicks). opposite=true for the column levels. */
package com.qualara.vis.specification.axis;

import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/** Axis of a facet level. */
public class AxisSpecification extends AbstractVisualSpecification {
    public AxisSpecification() {
    }

    public AxisSpecification(boolean opposite) {
        setAttr("opposite", opposite);
    }

    public Boolean getOpposite() {
        return boolAttr("opposite");
    }

    public void setOpposite(Boolean opposite) {
        setAttr("opposite", opposite);
    }

    /** The dimension title. */
    public LabelSpecification getLabel() {
        return child(LabelSpecification.class);
    }

    public void setLabel(LabelSpecification label) {
        setChild(LabelSpecification.class, label);
    }

    public MajorTicksSpecification getMajorTickChild() {
        return child(MajorTicksSpecification.class);
    }

    public void setMajorTickChild(MajorTicksSpecification ticks) {
        setChild(MajorTicksSpecification.class, ticks);
    }

    public MinorTicksSpecification getMinorTickChild() {
        return child(MinorTicksSpecification.class);
    }

    public void setStyle(StyleSpecification style) {
        setRef("style", style);
    }
}
