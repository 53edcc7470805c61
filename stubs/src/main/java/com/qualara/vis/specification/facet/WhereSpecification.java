/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): a condition on one
   variable: its category is among include and not among exclude (';' lists). The legacy form facetLevel="n" names the
   variable of facet level n. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

/** Condition on the category of a variable. */
public class WhereSpecification extends AbstractSpecification {
    public WhereSpecification() {
    }

    public WhereSpecification(VariableSpecification variable, String[] include) {
        setVariable(variable);
        setIncludeCategories(include);
    }

    /** The variable, from the variable reference or (legacy) the facetLevel number. */
    public VariableSpecification getVariableSpecification() {
        VariableSpecification v = (VariableSpecification) ref("variable");
        Integer level = intAttr("facetLevel");
        if (v == null && level != null && getTop() != null) {
            for (FacetingSpecification f : getTop().findDescendantsOfType(FacetingSpecification.class)) {
                VariableReferenceSpecification[] refs = f.findDescendantsOfType(VariableReferenceSpecification.class);
                if (level >= 1 && level <= refs.length) {
                    return refs[level - 1].getReference();
                }
            }
        }
        return v;
    }

    public void setVariable(VariableSpecification variable) {
        setAttr("facetLevel", null);
        setRef("variable", variable);
    }

    /** The included categories (empty when none). */
    public String[] getIncludeCategories() {
        String[] v = arrayAttr("include");
        return v == null ? new String[0] : v;
    }

    public void setIncludeCategories(String[] include) {
        setAttr("include", include);
    }

    /** The excluded categories (empty when none). */
    public String[] getExcludeCategories() {
        String[] v = arrayAttr("exclude");
        return v == null ? new String[0] : v;
    }
}
