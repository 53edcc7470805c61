/* Replacement for the visualization library's specification model (com.qualara.vis.specification.element): the schema element; the project only tests for its type. */
package com.qualara.vis.specification.element;

public class SchemaSpecification extends ElementSpecification {
}
