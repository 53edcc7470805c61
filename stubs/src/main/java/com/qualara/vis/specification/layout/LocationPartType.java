/* Replacement for the visualization library's specification model (com.qualara.vis.specification.layout): the edge or size a location places. */
package com.qualara.vis.specification.layout;

public enum LocationPartType {
    LEFT, TOP, RIGHT, BOTTOM, HEIGHT, WIDTH
}
