/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): the cross of two nests: operand 0 is the
   column nest, operand 1 the row nest. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;

/** Cross of the column nest (operand 0) and the row nest (operand 1). */
public class CrossSpecification extends AbstractSpecification {
    public Specification[] getOperands() {
        return getChildren();
    }
}
