/* Replacement for the visualization library's specification model (com.qualara.vis.specification.data): a variable computed from another
   (value "constant(x)" or "map(varId)", with valueMapEntry children for map). */
package com.qualara.vis.specification.data;

/** A derived variable: an expression over the variable it depends on. */
public class DerivedVariableSpecification extends VariableSpecification {
    public DerivedVariableSpecification() {
    }

    /** The expression, e.g. "constant(x)" or "map(varId)". */
    public String getValue() {
        return attr("value");
    }

    public void setValue(String value) {
        setAttr("value", value);
    }

    public ValueMapEntrySpecification[] getValueMapChildren() {
        return children(ValueMapEntrySpecification.class);
    }

    public void addValueMap(ValueMapEntrySpecification entry) {
        addChild(entry);
    }
}
