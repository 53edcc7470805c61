/* Replacement for the visualization library's specification model (com.qualara.vis.specification.axis): the minor ticks of an axis; the project only tests for its type. */
package com.qualara.vis.specification.axis;

import com.qualara.vis.specification.AbstractSpecification;

public class MinorTicksSpecification extends AbstractSpecification {
}
