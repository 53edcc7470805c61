/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): how table cells are fitted (attribute fitCells). */
package com.qualara.vis.specification.facet;

public enum AutoFitType {
    BOTH
}
