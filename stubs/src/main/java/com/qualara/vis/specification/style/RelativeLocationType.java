/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): where text sits in its cell (labelLocationHorizontal / labelLocationVertical). */
package com.qualara.vis.specification.style;

public enum RelativeLocationType { POSITIVE, NEGATIVE, CENTER }
