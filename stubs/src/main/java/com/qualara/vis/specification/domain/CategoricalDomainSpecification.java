/* Replacement for the visualization library's specification model (com.qualara.vis.specification.domain): the categories of variables, with an optional sort. */
package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

/** A categorical domain: variable references, fixed categories and a sort. */
public class CategoricalDomainSpecification extends AbstractSpecification {
    public CategoricalDomainSpecification() {
    }

    public void addVariableReference(VariableSpecification variable) {
        VariableReferenceSpecification r = new VariableReferenceSpecification();
        r.setReference(variable);
        addChild(r);
    }

    public VariableReferenceSpecification[] getVariableReferences() {
        return children(VariableReferenceSpecification.class);
    }

    public SortSpecification getSortChild() {
        return child(SortSpecification.class);
    }

    public void setSortChild(SortSpecification sort) {
        setChild(SortSpecification.class, sort);
    }
}
