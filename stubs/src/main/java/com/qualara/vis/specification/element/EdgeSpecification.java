/* Replacement for the visualization library's specification model (com.qualara.vis.specification.element): the edge element; the project only tests for its type. */
package com.qualara.vis.specification.element;

public class EdgeSpecification extends ElementSpecification {
}
