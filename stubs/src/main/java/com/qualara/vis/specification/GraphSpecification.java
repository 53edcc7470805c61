/* Replacement for the visualization library's specification model (com.qualara.vis.specification): the frame of the table body:
   faceting, facet layout and the interval element whose labels are the data cells. */
package com.qualara.vis.specification;

import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/** The graph (table body). */
public class GraphSpecification extends FrameSpecification {
    public FacetingSpecification getFacetingChild() {
        return child(FacetingSpecification.class);
    }

    public void setFacetingChild(FacetingSpecification faceting) {
        setChild(FacetingSpecification.class, faceting);
    }

    public FacetLayoutSpecification getFacetLayoutChild() {
        return child(FacetLayoutSpecification.class);
    }

    public void setFacetLayoutChild(FacetLayoutSpecification layout) {
        setChild(FacetLayoutSpecification.class, layout);
    }

    public ElementSpecification[] getElementSpecifications() {
        return children(ElementSpecification.class);
    }

    /** Style of the data cells. */
    public StyleSpecification getCellStyle() {
        return (StyleSpecification) ref("cellStyle");
    }

    public void setCellStyle(StyleSpecification style) {
        setRef("cellStyle", style);
    }
}
