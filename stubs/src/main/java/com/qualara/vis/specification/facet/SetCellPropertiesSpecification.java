/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): the cell properties (styles, formats,
   frame styles, meta data, page breaks) applied to the cells its union selects. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;

/** Cell properties first, then the union that selects the cells. */
public class SetCellPropertiesSpecification extends AbstractSpecification {
    public SetCellPropertiesSpecification() {
    }

    public SetCellPropertiesSpecification(UnionSpecification union) {
        setUnionChild(union);
    }

    public CellPropertySpecification[] getCellProperties() {
        return children(CellPropertySpecification.class);
    }

    /** Adds a cell property before the union. */
    public void addCellProperty(CellPropertySpecification property) {
        UnionSpecification u = getUnionChild();
        insertChild(u == null ? getChildren().length : indexOf(u), property);
    }

    public UnionSpecification getUnionChild() {
        return child(UnionSpecification.class);
    }

    public void setUnionChild(UnionSpecification union) {
        setChild(UnionSpecification.class, union);
    }
}
