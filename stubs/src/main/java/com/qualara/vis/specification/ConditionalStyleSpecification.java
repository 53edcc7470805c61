/* Replacement for the visualization library's specification model (com.qualara.vis.specification): a style applied under a
   condition; the project only tests for its type. */
package com.qualara.vis.specification;

public class ConditionalStyleSpecification extends AbstractSpecification {
}
