/* Replacement for the visualization library's specification model (com.qualara.vis.specification.layout): how a frame edge or size is placed. */
package com.qualara.vis.specification.layout;

/** Placement method of a location: fixed value, attached to another frame, sized to content, or the same as another spec. */
public enum LocationMethodType {
    FIXED, ATTACH, SIZE_TO_CONTENT, SAME_AS
}
