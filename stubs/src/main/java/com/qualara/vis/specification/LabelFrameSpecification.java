/* Replacement for the visualization library's specification model (com.qualara.vis.specification): a frame holding one label
   (title, layer label, caption or footnote). */
package com.qualara.vis.specification;

import com.qualara.vis.specification.label.LabelSpecification;

/** A frame showing a label. */
public class LabelFrameSpecification extends FrameSpecification {
    public LabelFrameSpecification() {
    }

    /** A frame with a label holding the one text. */
    public LabelFrameSpecification(String titleText) {
        setLabelChild(new LabelSpecification(titleText));
    }

    public LabelSpecification getLabelChild() {
        return child(LabelSpecification.class);
    }

    public void setLabelChild(LabelSpecification label) {
        setChild(LabelSpecification.class, label);
    }
}
