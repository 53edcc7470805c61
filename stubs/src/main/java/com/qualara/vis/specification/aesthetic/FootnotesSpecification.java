/* Replacement for the visualization library's specification model (com.qualara.vis.specification.aesthetic): footnote markers chosen by the
   value of a variable (footnoteMapping children). */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/** Maps values of a variable to footnote references. */
public class FootnotesSpecification extends AbstractSpecification {
    public VariableSpecification getVariable() {
        return (VariableSpecification) ref("variable");
    }

    public void setVariable(VariableSpecification variable) {
        setRef("variable", variable);
    }

    public FootnoteMappingSpecification[] getAestheticMappings() {
        return children(FootnoteMappingSpecification.class);
    }

    public void addAestheticMapping(FootnoteMappingSpecification mapping) {
        addChild(mapping);
    }
}
