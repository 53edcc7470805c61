/* Replacement for the visualization engine's facet actions (com.qualara.vis.action.facet): pivoting. Moves a dimension
 * (see FacetDimensionAssignment) between the column nest, the row nest and the layers, then renumbers the facet levels.
 * Dimension indices count from the innermost (nests) or the first layer; without a target index the dimension goes
 * outermost / last. A side (columns or rows) left without dimensions holds an empty cross. */
package com.qualara.vis.action.facet;

import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoveFacetDimensionAction {
    private final FacetType from;
    private final int fromIndex;
    private final FacetType to;
    private final int toIndex;
    private Visualization visualization;

    public MoveFacetDimensionAction(FacetType from, int fromIndex, FacetType to) {
        this(from, fromIndex, to, -1);
    }

    public MoveFacetDimensionAction(FacetType from, int fromIndex, FacetType to, int toIndex) {
        this.from = from;
        this.fromIndex = fromIndex;
        this.to = to;
        this.toIndex = toIndex;
    }

    /** Lets a dimension moved to the layers start on its first category as the visualization shows it. */
    public void augmentPreferredLayerTargets(Visualization visualization) {
        this.visualization = visualization;
    }

    public void modify(VisualizationSpecification vis) throws VisualizationException {
        GraphSpecification graph = ApplyFacetLevelsAction.firstGraph(vis);
        FacetingSpecification faceting = graph.getFacetingChild();
        if (faceting == null) {
            throw new VisualizationException("the graph has no faceting");
        }
        Map<?, ?> levels = ApplyFacetLevelsAction.makeFacetLevelMap(graph);
        FacetDimensionAssignment a = new FacetDimensionAssignment(faceting);
        if (fromIndex < 0 || fromIndex >= a.getDimensionCount(from)) {
            throw new VisualizationException("no " + from + " dimension " + fromIndex);
        }
        List<VariableReferenceSpecification> refs = new ArrayList<>();
        VariableSpecification main;
        if (from == FacetType.LAYER) {
            LayerSpecification layer = a.getLayers()[fromIndex];
            main = layer.getVariable();
            faceting.remove(layer);
        } else {
            refs.addAll(a.dimensions(from).get(fromIndex));
            main = refs.get(0).getReference();
            for (VariableReferenceSpecification r : refs) {
                r.getParent().remove(r);
            }
        }
        int target = toIndex;
        if (from == to && target > fromIndex) {
            target--;
        }
        FacetDimensionAssignment after = new FacetDimensionAssignment(faceting);
        if (target < 0 || target > after.getDimensionCount(to)) {
            target = after.getDimensionCount(to);
        }
        if (to == FacetType.LAYER) {
            LayerSpecification layer = new LayerSpecification();
            layer.setVariable(main);
            layer.setValue(firstCategory(main));
            layer.setVisible(true);
            LayerSpecification[] layers = after.getLayers();
            int pos = target < layers.length ? indexOf(faceting, layers[target]) : faceting.getChildren().length;
            faceting.insertChild(pos, layer);
        } else {
            NestSpecification nest = ensureNest(faceting, to == FacetType.COLUMN ? 0 : 1);
            List<List<VariableReferenceSpecification>> dims = after.dimensions(to);
            int pos = target < dims.size() ? indexOf(nest, dims.get(target).get(0)) : nest.getChildren().length;
            if (refs.isEmpty()) {
                VariableReferenceSpecification r = new VariableReferenceSpecification();
                r.setReference(main);
                refs.add(r);
            }
            for (VariableReferenceSpecification r : refs) {
                nest.insertChild(pos++, r);
            }
        }
        // a side left without dimensions is an empty cross, not an empty nest: the spec's readers take every nest to hold one
        CrossSpecification cross = FacetDimensionAssignment.cross(faceting);
        for (Specification op : cross == null ? new Specification[0] : cross.getChildren()) {
            if (op instanceof NestSpecification && op.getChildren().length == 0) {
                cross.insertChild(indexOf(cross, op), new CrossSpecification());
                cross.remove(op);
            }
        }
        new ApplyFacetLevelsAction(levels).modify(vis);
    }

    private String firstCategory(VariableSpecification v) {
        if (visualization == null || v == null) {
            return null;
        }
        try {
            String[] values = visualization.getColumnAsString(v.getId());
            return values.length > 0 ? values[0] : null;
        } catch (VisualizationException e) {
            return null;
        }
    }

    static int indexOf(Specification parent, Specification child) {
        Specification[] children = parent.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] == child) {
                return i;
            }
        }
        return children.length;
    }

    /** The nest at cross operand n (0 columns, 1 rows), creating the cross and nests as needed. */
    static NestSpecification ensureNest(FacetingSpecification faceting, int operand) {
        CrossSpecification cross = FacetDimensionAssignment.cross(faceting);
        if (cross == null) {
            cross = new CrossSpecification();
            faceting.insertChild(0, cross);
        }
        while (cross.getChildren().length <= operand) {
            cross.addChild(new NestSpecification());
        }
        Specification op = cross.getChildren()[operand];
        if (op instanceof NestSpecification) {
            return (NestSpecification) op;
        }
        NestSpecification nest = new NestSpecification();
        cross.remove(op);
        if (!(op instanceof CrossSpecification)) {
            nest.addChild(op);
        }
        cross.insertChild(operand, nest);
        return nest;
    }
}
