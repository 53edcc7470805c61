/* Replacement for the visualization library's specification model (com.qualara.vis.specification): a redraw hint. */
package com.qualara.vis.specification;

/** How much of the output a change touches; a hint a renderer may use or ignore. */
public class SpecificationChangeSeverity {
    private final int caseIndex;

    private SpecificationChangeSeverity(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    /** A change of the values of one data case (row) that moves no facet. */
    public static SpecificationChangeSeverity singleNonFacetRowChange(int caseIndex) {
        return new SpecificationChangeSeverity(caseIndex);
    }

    /** The data case changed. */
    public int getCase() {
        return caseIndex;
    }
}
