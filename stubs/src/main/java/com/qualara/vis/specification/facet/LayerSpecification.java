/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): a layer variable and the category shown. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/** A layer: its variable, the category shown (value) and whether it is visible. */
public class LayerSpecification extends AbstractSpecification {
    public LayerSpecification() {
    }

    public LayerSpecification(VariableSpecification variable, String value) {
        setVariable(variable);
        setValue(value);
    }

    public VariableSpecification getVariable() {
        return (VariableSpecification) ref("variable");
    }

    public void setVariable(VariableSpecification variable) {
        setRef("variable", variable);
    }

    public String getValue() {
        return attr("value");
    }

    public void setValue(String value) {
        setAttr("value", value);
    }

    public Boolean getVisible() {
        return boolAttr("visible");
    }

    public void setVisible(Boolean visible) {
        setAttr("visible", visible);
    }
}
