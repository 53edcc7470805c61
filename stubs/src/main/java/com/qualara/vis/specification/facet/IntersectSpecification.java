/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): an intersection of where conditions. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;

/** Selects the cells matched by all its where conditions. */
public class IntersectSpecification extends AbstractSpecification {
    public IntersectSpecification() {
    }

    public WhereSpecification[] getWhereSpecifications() {
        return children(WhereSpecification.class);
    }

    public void addWhere(WhereSpecification where) {
        addChild(where);
    }
}
