/* Replacement for the visualization library's specification model (com.qualara.vis.specification.axis): the major ticks of an axis, i.e. the
   category labels of a facet level: label angle, tick length, text style (style), mark and tick-frame styles, gridlines. */
package com.qualara.vis.specification.axis;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.style.StyleSpecification;

/** Category labels of a facet level. */
public class MajorTicksSpecification extends AbstractSpecification {
    public MajorTicksSpecification() {
    }

    public Double getLabelAngle() {
        return doubleAttr("labelAngle");
    }

    public void setLabelAngle(Double angle) {
        setAttr("labelAngle", angle);
    }

    public Length getLength() {
        return lengthAttr("length");
    }

    public void setLength(Length length) {
        setAttr("length", length);
    }

    public GridlineSpecification getGridLinesChild() {
        return child(GridlineSpecification.class);
    }

    public void setGridLinesChild(GridlineSpecification gridlines) {
        setChild(GridlineSpecification.class, gridlines);
    }

    /** Text style of the tick labels. */
    public StyleSpecification getStyle() {
        return (StyleSpecification) ref("style");
    }

    public void setStyle(StyleSpecification style) {
        setRef("style", style);
    }

    /** The style of a sub-part ("" is the tick label style, otherwise the reference attribute of that name). */
    public StyleSpecification getStyle(String key) {
        return (StyleSpecification) ref(key == null || key.isEmpty() ? "style" : key);
    }

    public void setStyle(String key, StyleSpecification style) {
        setRef(key == null || key.isEmpty() ? "style" : key, style);
    }

    public StyleSpecification getMarkStyle() {
        return (StyleSpecification) ref("markStyle");
    }

    public void setMarkStyle(StyleSpecification style) {
        setRef("markStyle", style);
    }

    /** Style of the frames around the tick labels. */
    public StyleSpecification getTickFrameStyle() {
        return (StyleSpecification) ref("tickFrameStyle");
    }

    public void setTickFrameStyle(StyleSpecification style) {
        setRef("tickFrameStyle", style);
    }
}
