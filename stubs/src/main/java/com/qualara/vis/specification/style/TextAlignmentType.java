/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): horizontal text alignment (textAlignment). */
package com.qualara.vis.specification.style;

public enum TextAlignmentType { LEFT, RIGHT, CENTER, MIXED, DECIMAL }
