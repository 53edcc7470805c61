/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): a reference (attribute ref) to a variable. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/** Refers to a variable (facet levels, domains). */
public class VariableReferenceSpecification extends AbstractSpecification {
    public VariableReferenceSpecification() {
    }

    public VariableReferenceSpecification(VariableSpecification variable) {
        setReference(variable);
    }

    public VariableSpecification getReference() {
        return (VariableSpecification) ref("ref");
    }

    public void setReference(VariableSpecification variable) {
        setRef("ref", variable);
    }
}
