/* Replacement for the visualization library's specification model (com.qualara.vis.specification.legend): what a legend is for; the project only tests for its type. */
package com.qualara.vis.specification.legend;

import com.qualara.vis.specification.AbstractSpecification;

public class LegendTargetSpecification extends AbstractSpecification {
}
