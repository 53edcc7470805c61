/* Replacement for the visualization library's specification model (com.qualara.vis.specification.label): vertical position of a text run. */
package com.qualara.vis.specification.label;

public enum TextPositionType {
    NORMAL, SUBSCRIPT, SUPERSCRIPT
}
