/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): where a page break goes. */
package com.qualara.vis.specification.facet;

/** Written below, right, keepTogetherLeft, keepTogetherTop. */
public enum PageBreakType {
    BELOW, RIGHT, KEEP_TOGETHER_LEFT, KEEP_TOGETHER_TOP
}
