/* Replacement for the visualization library's specification model (com.qualara.vis.specification): what a label is for. */
package com.qualara.vis.specification;

/** Purpose of a label, written in lower camel case (subSubTitle). */
public enum LabelPurposeType {
    LAYER, FOOTNOTE, TITLE, SUB_TITLE, SUB_SUB_TITLE
}
