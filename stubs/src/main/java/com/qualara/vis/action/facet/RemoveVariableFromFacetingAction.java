/* Replacement for the visualization engine's facet actions (com.qualara.vis.action.facet): takes a variable out of the
 * faceting (its references and layers) and renumbers the facet levels. */
package com.qualara.vis.action.facet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

import java.util.Map;

public class RemoveVariableFromFacetingAction {
    private final String variableId;

    public RemoveVariableFromFacetingAction(Object variableId) {
        this.variableId = String.valueOf(variableId);
    }

    public void modifyGraph(GraphSpecification graph, VisualizationSpecification vis) throws VisualizationException {
        FacetingSpecification faceting = graph.getFacetingChild();
        if (faceting == null) {
            return;
        }
        Map<?, ?> levels = ApplyFacetLevelsAction.makeFacetLevelMap(graph);
        for (VariableReferenceSpecification r : faceting.findDescendantsOfType(VariableReferenceSpecification.class)) {
            if (r.getReference() != null && variableId.equals(r.getReference().getId())) {
                r.getParent().remove(r);
            }
        }
        for (LayerSpecification l : faceting.getLayers()) {
            if (l.getVariable() != null && variableId.equals(l.getVariable().getId())) {
                faceting.remove(l);
            }
        }
        new ApplyFacetLevelsAction(levels).modify(vis);
    }
}
