/* Replacement for the visualization library's specification model (com.qualara.vis.specification.aesthetic): the labels of an element: which
   variable the data cells show, their format, format and footnote aesthetics. */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/** Labeling of the data cells with a variable's values. */
public class LabelingSpecification extends AbstractSpecification {
    public VariableSpecification getVariable() {
        return (VariableSpecification) ref("variable");
    }

    public void setVariable(VariableSpecification variable) {
        setRef("variable", variable);
    }

    public FormatSpecification getFormatChild() {
        return child(FormatSpecification.class);
    }

    public void setFormatChild(FormatSpecification format) {
        setChild(FormatSpecification.class, format);
    }

    public FormatAestheticSpecification getFormatAestheticChild() {
        return child(FormatAestheticSpecification.class);
    }

    public FootnotesSpecification getFootnotesChild() {
        return child(FootnotesSpecification.class);
    }

    /** Text style of the cell labels. */
    public StyleSpecification getStyle() {
        return (StyleSpecification) ref("style");
    }

    public void setStyle(StyleSpecification style) {
        setRef("style", style);
    }
}
