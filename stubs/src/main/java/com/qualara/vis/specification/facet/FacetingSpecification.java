/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): the faceting of a graph: the cross of
   column and row nests, then the layer variables. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;

/** Which variables split the table into columns, rows and layers. */
public class FacetingSpecification extends AbstractSpecification {
    public LayerSpecification[] getLayers() {
        return children(LayerSpecification.class);
    }
}
