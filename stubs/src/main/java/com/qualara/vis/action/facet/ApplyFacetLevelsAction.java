/* Replacement for the visualization engine's facet actions (com.qualara.vis.action.facet): rebuilds the facetLevel
 * elements for the variables now in the faceting (level n = n-th variable reference), re-using the level spec each
 * variable had before (axis labels and styles travel with the variable); new variables get a fresh level. */
package com.qualara.vis.action.facet;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ApplyFacetLevelsAction {

    /** What modify changed: the facet layout. */
    public static class Result {
        private final Specification primary;

        Result(Specification primary) {
            this.primary = primary;
        }

        public Specification getPrimarySpecification() {
            return primary;
        }
    }

    private final Map<?, ?> levelMap;

    /** @param levelMap variable id to its facetLevel, as made by makeFacetLevelMap before the faceting changed */
    public ApplyFacetLevelsAction(Map levelMap) {
        this.levelMap = levelMap == null ? new HashMap<>() : levelMap;
    }

    /** Variable id to the facetLevel specification now used for it. */
    public static Map makeFacetLevelMap(GraphSpecification graph) {
        Map<String, FacetLevelSpecification> map = new HashMap<>();
        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        if (layout == null) {
            return map;
        }
        FacetDimensionAssignment a = new FacetDimensionAssignment(graph.getFacetingChild());
        int levels = a.getFacetCount() - a.getDimensionCount(FacetType.LAYER);
        for (FacetLevelSpecification fl : layout.getFacetLevels()) {
            Integer level = fl.getLevel();
            if (level != null && level >= 1 && level <= levels) {
                VariableSpecification v = a.facetIndexToVariable(level);
                if (v != null && !map.containsKey(v.getId())) {
                    map.put(v.getId(), fl);
                }
            }
        }
        return map;
    }

    public Result modify(VisualizationSpecification vis) throws VisualizationException {
        GraphSpecification graph = firstGraph(vis);
        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        if (layout == null) {
            layout = new FacetLayoutSpecification();
            graph.setFacetLayoutChild(layout);
        }
        for (FacetLevelSpecification fl : layout.getFacetLevels()) {
            layout.remove(fl);
        }
        FacetDimensionAssignment a = new FacetDimensionAssignment(graph.getFacetingChild());
        int levels = a.getFacetCount() - a.getDimensionCount(FacetType.LAYER);
        Set<Object> used = new HashSet<>();
        for (int i = 1; i <= levels; i++) {
            VariableSpecification v = a.facetIndexToVariable(i);
            Object old = v == null ? null : levelMap.get(v.getId());
            FacetLevelSpecification fl;
            if (old instanceof FacetLevelSpecification && used.add(old)) {
                fl = (FacetLevelSpecification) old;
                if (fl.getParent() != null) {
                    fl.getParent().remove(fl);
                }
            } else if (old instanceof FacetLevelSpecification) {
                fl = (FacetLevelSpecification) ((FacetLevelSpecification) old).clone();
            } else {
                fl = newLevel(v, a.facetIndexToFacetType(i) == FacetType.COLUMN);
            }
            fl.setLevel(i);
            layout.addFacetLevel(fl);
        }
        return new Result(layout);
    }

    /** A level with an axis (dimension title = the variable's label, when it has one) and major ticks. */
    static FacetLevelSpecification newLevel(VariableSpecification v, boolean column) {
        FacetLevelSpecification fl = new FacetLevelSpecification(1);
        AxisSpecification axis = new AxisSpecification(column);
        if (v != null && v.getLabel() != null && v.getLabel().length() > 0) {
            axis.setLabel(new LabelSpecification(v.getLabel()));
        }
        MajorTicksSpecification ticks = new MajorTicksSpecification();
        GridlineSpecification grid = new GridlineSpecification();
        grid.setStyle(new StyleSpecification());
        ticks.setGridLinesChild(grid);
        axis.setMajorTickChild(ticks);
        fl.addAxis(axis);
        return fl;
    }

    static GraphSpecification firstGraph(VisualizationSpecification vis) throws VisualizationException {
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        if (graphs.length == 0) {
            throw new VisualizationException("the visualization has no graph");
        }
        return graphs[0];
    }
}
