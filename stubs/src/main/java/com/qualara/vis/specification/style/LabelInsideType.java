/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): whether a label is drawn inside its element. */
package com.qualara.vis.specification.style;

public enum LabelInsideType { TRUE, FALSE }
