/* Replacement for the visualization library's specification model (com.qualara.vis.specification.label): generated description texts of a target
   (the layer label describes the faceting), mixed with literal text children. */
package com.qualara.vis.specification.label;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;

/** Descriptions and texts, in order, describing the target. */
public class DescriptionGroupSpecification extends AbstractSpecification {
    public Specification getTarget() {
        return ref("target");
    }

    public void setTarget(Specification target) {
        setRef("target", target);
    }

    public String getSeparator() {
        return attr("separator");
    }

    public DescriptionSpecification[] getDescriptionSpecification() {
        return children(DescriptionSpecification.class);
    }

    public void addDescription(DescriptionSpecification description) {
        addChild(description);
    }

    public TextSpecification[] getTextSpecification() {
        return children(TextSpecification.class);
    }

    public void addText(TextSpecification text) {
        addChild(text);
    }
}
