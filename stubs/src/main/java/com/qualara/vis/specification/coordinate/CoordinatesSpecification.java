/* Replacement for the visualization library's specification model (com.qualara.vis.specification.coordinate): the coordinate system of a graph; the project only tests for its type. */
package com.qualara.vis.specification.coordinate;

import com.qualara.vis.specification.AbstractSpecification;

public class CoordinatesSpecification extends AbstractSpecification {
}
