/* Replacement for the visualization library's specification model (com.qualara.vis.specification.dimension): a dimension of a coordinate system; the project only tests for its type. */
package com.qualara.vis.specification.dimension;

import com.qualara.vis.specification.AbstractSpecification;

public class DimensionSpecification extends AbstractSpecification {
}
