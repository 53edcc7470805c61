/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): a nest of variable references, inner first. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;

/** Nested variables of one table dimension; operands are variable references, inner first. */
public class NestSpecification extends AbstractSpecification {
    public Specification[] getOperands() {
        return getChildren();
    }
}
