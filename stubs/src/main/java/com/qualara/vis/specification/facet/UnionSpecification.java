/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): a union of intersections of cell
   selections. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;

/** Selects the cells matched by any of its intersects. */
public class UnionSpecification extends AbstractSpecification {
    public UnionSpecification() {
    }

    public IntersectSpecification[] getIntersectSpecifications() {
        return children(IntersectSpecification.class);
    }

    public void addIntersect(IntersectSpecification intersect) {
        addChild(intersect);
    }
}
