/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): <setFormat>, a
   <format> child applied to the target's matching cells; reset="true" means it replaces the inherited format. */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.format.FormatSpecification;

public class SetFormatSpecification extends CellPropertySpecification {

    public FormatSpecification getFormatChild() {
        return child(FormatSpecification.class);
    }

    public void setFormatChild(FormatSpecification format) {
        setChild(FormatSpecification.class, format);
    }

    public void setReset(Boolean reset) {
        setAttr("reset", reset);
    }

    /** The footnote reference this set defines (older form: the format's suffix is the marker). */
    public String getDefinesReference() {
        return attr("definesReference");
    }
}
