/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): border line kinds of a cell side, written in lower camel case. */
package com.qualara.vis.specification.style;

public enum BorderStyleType { NONE, SOLID, DASHED, THICK, THIN, DOUBLE }
