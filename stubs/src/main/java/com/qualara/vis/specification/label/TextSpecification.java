/* Replacement for the visualization library's specification model (com.qualara.vis.specification.label): a text run; the text is the element
   content (whitespace kept). usesReference / definesReference tie footnote markers to footnotes. */
package com.qualara.vis.specification.label;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

/** A text run of a label. */
public class TextSpecification extends AbstractSpecification {
    public TextSpecification() {
    }

    public TextSpecification(String text) {
        setText(text);
    }

    /** The text, "" when empty. */
    @Override
    public String getText() {
        String t = super.getText();
        return t == null ? "" : t;
    }

    public String getUsesReference() {
        return attr("usesReference");
    }

    public void setUsesReference(String reference) {
        setAttr("usesReference", reference);
    }

    public String getDefinesReference() {
        return attr("definesReference");
    }

    public void setDefinesReference(String reference) {
        setAttr("definesReference", reference);
    }

    public TextPositionType getPosition() {
        return enumAttr("position", TextPositionType.class);
    }

    public void setPosition(TextPositionType position) {
        setAttr("position", position);
    }

    public StyleSpecification getStyle() {
        return (StyleSpecification) ref("style");
    }

    public void setStyle(TextStyle style) {
        setRef("style", (Specification) style);
    }
}
