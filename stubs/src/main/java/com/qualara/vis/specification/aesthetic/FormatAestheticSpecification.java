/* Replacement for the visualization library's specification model (com.qualara.vis.specification.aesthetic): formats chosen by the value of a
   variable (formatMapping children). */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/** Maps values of a variable to formats. */
public class FormatAestheticSpecification extends AbstractSpecification {
    public VariableSpecification getVariable() {
        return (VariableSpecification) ref("variable");
    }

    public void setVariable(VariableSpecification variable) {
        setRef("variable", variable);
    }

    public FormatMappingSpecification[] getAestheticMappings() {
        return children(FormatMappingSpecification.class);
    }

    public void addAestheticMapping(FormatMappingSpecification mapping) {
        addChild(mapping);
    }
}
