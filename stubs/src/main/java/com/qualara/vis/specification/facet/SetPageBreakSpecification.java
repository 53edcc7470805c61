/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): a page break set on cells. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.style.CellPropertySpecification;

/** A page break (attribute type) at the target cells. */
public class SetPageBreakSpecification extends CellPropertySpecification {
    public SetPageBreakSpecification() {
    }

    public SetPageBreakSpecification(PageBreakType type) {
        setPageBreakType(type);
    }

    public PageBreakType getPageBreakType() {
        return enumAttr("type", PageBreakType.class);
    }

    public void setPageBreakType(PageBreakType type) {
        setAttr("type", type);
    }
}
