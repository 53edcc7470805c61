/* Replacement for the visualization library's specification model (com.qualara.vis.specification.data): base of the variables (columns of a
   source, or values derived from another variable). */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

/** A variable: label, categorical flag, display format, domain and references to other variables. */
public abstract class VariableSpecification extends AbstractSpecification {
    public String getLabel() {
        return attr("label");
    }

    public void setLabel(String label) {
        setAttr("label", label);
    }

    public Boolean getCategorical() {
        return boolAttr("categorical");
    }

    public void setCategorical(Boolean categorical) {
        setAttr("categorical", categorical);
    }

    /** The variable this one derives from, or null for a source variable. */
    public VariableSpecification getDependsOn() {
        return (VariableSpecification) ref("dependsOn");
    }

    public void setDependsOn(VariableSpecification v) {
        setRef("dependsOn", v);
    }

    /** The variable whose values label this one's categories, or null. */
    public VariableSpecification getLabelVariable() {
        return (VariableSpecification) ref("labelVariable");
    }

    public CategoricalDomainSpecification getDomain() {
        return (CategoricalDomainSpecification) ref("domain");
    }

    public void setDomain(CategoricalDomainSpecification domain) {
        setRef("domain", domain);
    }

    public FormatSpecification getDisplayFormatChild() {
        return child(FormatSpecification.class);
    }

    public void setDisplayFormatChild(FormatSpecification format) {
        setChild(FormatSpecification.class, format);
    }

    public ExtensionSpecification[] getExtensionSpecifications() {
        return children(ExtensionSpecification.class);
    }

    public void addExtension(ExtensionSpecification extension) {
        addChild(extension);
    }
}
