/* Replacement for the visualization engine's facet actions (com.qualara.vis.action.facet): puts a variable (e.g. a new
 * grouping variable) into the nest that holds an anchor variable, right outside it (or inside), and renumbers the
 * facet levels. */
package com.qualara.vis.action.facet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

import java.util.Map;

public class AddNestVariableAction {
    private final String anchorId;
    private final boolean outside;
    private String variableId;

    /**
     * @param anchorId id of the variable next to which the new one goes
     * @param outside true to place it outside (as the outer level of) the anchor, false inside
     */
    public AddNestVariableAction(Object anchorId, boolean outside) {
        this.anchorId = String.valueOf(anchorId);
        this.outside = outside;
    }

    public void setVariableID(Object variableId) {
        this.variableId = String.valueOf(variableId);
    }

    public void modify(VisualizationSpecification vis) throws VisualizationException {
        Specification var = vis.getSpecification(variableId);
        if (!(var instanceof VariableSpecification)) {
            throw new VisualizationException("no variable " + variableId);
        }
        GraphSpecification graph = ApplyFacetLevelsAction.firstGraph(vis);
        FacetingSpecification faceting = graph.getFacetingChild();
        VariableReferenceSpecification anchor = null;
        for (VariableReferenceSpecification r : faceting == null ? new VariableReferenceSpecification[0]
                : faceting.findDescendantsOfType(VariableReferenceSpecification.class)) {
            if (r.getReference() != null && anchorId.equals(r.getReference().getId())) {
                anchor = r;
                break;
            }
        }
        if (anchor == null) {
            throw new VisualizationException("variable " + anchorId + " is not in a nest");
        }
        Map<?, ?> levels = ApplyFacetLevelsAction.makeFacetLevelMap(graph);
        VariableReferenceSpecification ref = new VariableReferenceSpecification();
        ref.setReference((VariableSpecification) var);
        Specification nest = anchor.getParent();
        int pos = MoveFacetDimensionAction.indexOf(nest, anchor) + (outside ? 1 : 0);
        ((com.qualara.vis.specification.AbstractSpecification) nest).insertChild(pos, ref);
        new ApplyFacetLevelsAction(levels).modify(vis);
    }
}
