/* Replacement for the visualization engine's facet actions (com.qualara.vis.action.facet): where a dimension is shown. */
package com.qualara.vis.action.facet;

public enum FacetType {
    COLUMN, ROW, LAYER
}
