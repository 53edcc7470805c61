/* Replacement for the visualization library's specification model (com.qualara.vis.specification.layout): one location of a frame
   (attributes part, method, value, target, sameAs, max). */
package com.qualara.vis.specification.layout;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;

/** Places one part (edge or size) of its frame. */
public class LocationSpecification extends AbstractSpecification {
    public LocationSpecification() {
    }

    public LocationSpecification(LocationPartType part) {
        setAttr("part", part);
    }

    public LocationPartType getPart() {
        return enumAttr("part", LocationPartType.class);
    }

    public LocationMethodType getMethod() {
        return enumAttr("method", LocationMethodType.class);
    }

    /** The fixed value, or null when there is none. */
    public Length getFixedValue() {
        return lengthAttr("value");
    }

    /** Places the part at a fixed value. */
    public void setFixedValue(Length value) {
        clearMethod();
        setAttr("method", LocationMethodType.FIXED);
        setAttr("value", value);
    }

    /** The frame this part is attached to, or null. */
    public FrameSpecification getAttachedTo() {
        Specification t = getMethod() == LocationMethodType.ATTACH ? ref("target") : null;
        return t instanceof FrameSpecification ? (FrameSpecification) t : null;
    }

    /** Attaches the part to a frame; null removes the attachment. */
    public void setAttachedTo(FrameSpecification frame) {
        clearMethod();
        if (frame != null) {
            setAttr("method", LocationMethodType.ATTACH);
            setRef("target", frame);
        }
    }

    public void setSizeToContent() {
        clearMethod();
        setAttr("method", LocationMethodType.SIZE_TO_CONTENT);
    }

    /** Makes the part the same as that of another spec. */
    public void setSameAs(Specification spec) {
        clearMethod();
        setAttr("method", LocationMethodType.SAME_AS);
        setRef("sameAs", spec);
    }

    public Length getMax() {
        return lengthAttr("max");
    }

    public void setMax(Length max) {
        setAttr("max", max);
    }

    private void clearMethod() {
        setAttr("method", null);
        setAttr("value", null);
        setRef("target", null);
        setRef("sameAs", null);
    }
}
