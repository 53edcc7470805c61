/* Replacement for the visualization library's specification model (com.qualara.vis.specification.domain): how categories are sorted. */
package com.qualara.vis.specification.domain;

/** CUSTOM: in the order of the sort's categoryOrder. */
public enum SortMethodType {
    CUSTOM
}
