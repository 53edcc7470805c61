/* Replacement for the visualization library's specification model (com.qualara.vis.specification.format): <affix>, extra text
   put before (suffix="false") or after a formatted value, e.g. a footnote marker with definesReference and
   position="superscript". */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.label.TextPositionType;

public class AffixSpecification extends AbstractSpecification {

    public AffixSpecification() {
    }

    public AffixSpecification(String value, boolean suffix, TextPositionType position) {
        setValue(value);
        setSuffix(suffix);
        setPosition(position);
    }

    public String getValue() { return attr("value"); }
    public void setValue(String value) { setAttr("value", value); }
    /** True when the affix goes after the value (the default). */
    public boolean isSuffix() { return !Boolean.FALSE.equals(boolAttr("suffix")); }
    public void setSuffix(boolean suffix) { setAttr("suffix", suffix); }
    public TextPositionType getPosition() { return enumAttr("position", TextPositionType.class); }
    public void setPosition(TextPositionType position) { setAttr("position", position); }
    public String getDefinesReference() { return attr("definesReference"); }
    public void setDefinesReference(String ref) { setAttr("definesReference", ref); }
}
