/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): layout of the facets: corner (tableLayout),
   cell property sets and facet levels. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;

/** The facet layout: a tableLayout, then setCellProperties, then facetLevel children. */
public class FacetLayoutSpecification extends AbstractSpecification {
    public FacetLayoutSpecification() {
    }

    public TableLayoutSpecification getCornerChild() {
        return child(TableLayoutSpecification.class);
    }

    public void setCornerChild(TableLayoutSpecification corner) {
        if (getCornerChild() == null && corner != null) {
            insertChild(0, corner);
        } else {
            setChild(TableLayoutSpecification.class, corner);
        }
    }

    public FacetLevelSpecification[] getFacetLevels() {
        return children(FacetLevelSpecification.class);
    }

    public void addFacetLevel(FacetLevelSpecification level) {
        addChild(level);
    }

    public SetCellPropertiesSpecification[] getSetCellProperties() {
        return children(SetCellPropertiesSpecification.class);
    }

    /** Adds a cell property set after the existing ones (before the facet levels). */
    public void addSetCellProperties(SetCellPropertiesSpecification set) {
        SetCellPropertiesSpecification[] sets = getSetCellProperties();
        int i;
        if (sets.length > 0) {
            i = indexOf(sets[sets.length - 1]) + 1;
        } else {
            FacetLevelSpecification[] levels = getFacetLevels();
            i = levels.length > 0 ? indexOf(levels[0]) : getChildren().length;
        }
        insertChild(i, set);
    }
}
