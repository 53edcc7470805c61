/* Replacement for the visualization engine's facet actions (com.qualara.vis.action.facet): reads which variables are
 * columns, rows and layers. Facet indices are 1-based: the facet levels in document order (the column nest's
 * references, then the row nest's; each nest lists its references inner first), then the layers.
 * A dimension is a variable reference plus the references next to it whose variables depend on it (groupings);
 * dimension 0 is the innermost. */
package com.qualara.vis.action.facet;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

import java.util.ArrayList;
import java.util.List;

public class FacetDimensionAssignment {
    private final List<VariableReferenceSpecification> columnRefs;
    private final List<VariableReferenceSpecification> rowRefs;
    private final LayerSpecification[] layers;

    public FacetDimensionAssignment(FacetingSpecification faceting) {
        columnRefs = references(nest(faceting, 0));
        rowRefs = references(nest(faceting, 1));
        layers = faceting == null ? new LayerSpecification[0] : faceting.getLayers();
    }

    public int getFacetCount() {
        return columnRefs.size() + rowRefs.size() + layers.length;
    }

    /** @param index 1-based facet index */
    public FacetType facetIndexToFacetType(int index) {
        if (index <= columnRefs.size()) {
            return FacetType.COLUMN;
        }
        return index <= columnRefs.size() + rowRefs.size() ? FacetType.ROW : FacetType.LAYER;
    }

    /** @param index 1-based facet index */
    public VariableSpecification facetIndexToVariable(int index) {
        int i = index - 1;
        if (i < 0 || i >= getFacetCount()) {
            return null;
        }
        if (i < columnRefs.size()) {
            return columnRefs.get(i).getReference();
        }
        i -= columnRefs.size();
        if (i < rowRefs.size()) {
            return rowRefs.get(i).getReference();
        }
        return layers[i - rowRefs.size()].getVariable();
    }

    public FacetType variableToFacetType(VariableSpecification variable) {
        for (int i = 1; i <= getFacetCount(); i++) {
            VariableSpecification v = facetIndexToVariable(i);
            if (v == variable || (v != null && variable != null && v.getId().equals(variable.getId()))) {
                return facetIndexToFacetType(i);
            }
        }
        return null;
    }

    public int getDimensionCount(FacetType type) {
        return type == FacetType.LAYER ? layers.length : dimensions(type).size();
    }

    /** The variables of a dimension (the main one first), or an empty array. */
    public VariableSpecification[] getVariables(FacetType type, int dimension) {
        List<VariableSpecification> vars = new ArrayList<>();
        if (type == FacetType.LAYER) {
            if (dimension >= 0 && dimension < layers.length && layers[dimension].getVariable() != null) {
                vars.add(layers[dimension].getVariable());
            }
        } else {
            List<List<VariableReferenceSpecification>> dims = dimensions(type);
            if (dimension >= 0 && dimension < dims.size()) {
                for (VariableReferenceSpecification r : dims.get(dimension)) {
                    vars.add(r.getReference());
                }
            }
        }
        return vars.toArray(new VariableSpecification[0]);
    }

    List<List<VariableReferenceSpecification>> dimensions(FacetType type) {
        return group(type == FacetType.COLUMN ? columnRefs : rowRefs);
    }

    LayerSpecification[] getLayers() {
        return layers;
    }

    /** Operand n of the faceting's cross (0 = columns, 1 = rows) when it is a nest, else null. */
    static NestSpecification nest(FacetingSpecification faceting, int operand) {
        CrossSpecification cross = cross(faceting);
        if (cross == null) {
            return null;
        }
        Specification[] ops = cross.getChildren();
        return operand < ops.length && ops[operand] instanceof NestSpecification ? (NestSpecification) ops[operand] : null;
    }

    static CrossSpecification cross(FacetingSpecification faceting) {
        if (faceting == null) {
            return null;
        }
        CrossSpecification[] c = faceting.findDescendantsOfType(CrossSpecification.class);
        return c.length > 0 ? c[0] : null;
    }

    static List<VariableReferenceSpecification> references(NestSpecification nest) {
        List<VariableReferenceSpecification> refs = new ArrayList<>();
        if (nest != null) {
            for (Specification s : nest.getChildren()) {
                if (s instanceof VariableReferenceSpecification) {
                    refs.add((VariableReferenceSpecification) s);
                }
            }
        }
        return refs;
    }

    /** Groups references (inner first) into dimensions: a reference joins the previous one when its variable depends on it. */
    static List<List<VariableReferenceSpecification>> group(List<VariableReferenceSpecification> refs) {
        List<List<VariableReferenceSpecification>> dims = new ArrayList<>();
        List<VariableReferenceSpecification> current = null;
        for (VariableReferenceSpecification r : refs) {
            if (current != null && dependsOnAny(r.getReference(), current)) {
                current.add(r);
            } else {
                current = new ArrayList<>();
                current.add(r);
                dims.add(current);
            }
        }
        return dims;
    }

    private static boolean dependsOnAny(VariableSpecification v, List<VariableReferenceSpecification> dim) {
        for (VariableSpecification d = v == null ? null : v.getDependsOn(); d != null; d = d.getDependsOn()) {
            for (VariableReferenceSpecification r : dim) {
                if (r.getReference() == d) {
                    return true;
                }
            }
        }
        return false;
    }
}
