/* Replacement for the visualization library's specification model (com.qualara.vis.specification.label): a label: text runs (and description
   groups), a purpose (title, layer, footnote ...), a text style and a text-frame style. */
package com.qualara.vis.specification.label;

import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

/** A label made of text runs. */
public class LabelSpecification extends AbstractVisualSpecification {
    public LabelSpecification() {
    }

    /** A label with one text run. */
    public LabelSpecification(String text) {
        addText(text);
    }

    public void addText(String text) {
        addChild(new TextSpecification(text));
    }

    public void addText(TextSpecification text) {
        addChild(text);
    }

    /** The text runs directly under the label. */
    public TextSpecification[] getTextSpecifications() {
        return children(TextSpecification.class);
    }

    public DescriptionGroupSpecification[] getDescriptionGroupSpecification() {
        return children(DescriptionGroupSpecification.class);
    }

    public LabelPurposeType getLabelPurpose() {
        return enumAttr("purpose", LabelPurposeType.class);
    }

    public void setLabelPurpose(LabelPurposeType purpose) {
        setAttr("purpose", purpose);
    }

    public void setStyle(TextStyle style) {
        setRef("style", (Specification) style);
    }

    public StyleSpecification getTextFrameStyle() {
        return (StyleSpecification) ref("textFrameStyle");
    }

    public void setTextFrameStyle(FrameStyle style) {
        setRef("textFrameStyle", (Specification) style);
    }
}
