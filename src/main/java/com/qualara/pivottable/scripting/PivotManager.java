/*
 * Exposes a pivot table editor's row, column and layer layout to scripts. Every query builds a
 * fresh FacetDimensionAssignment from the faceting child of the first graph specification, so
 * counts and Dimension objects match the specification at the moment of the call. Layer moves go
 * through Dimension objects, and transposing runs a registered editor action; later queries then
 * see the new layout. The bookmark methods throw UnsupportedOperationException.
 */
package com.qualara.pivottable.scripting;

import com.qualara.pivottable.TableEditor;
import com.qualara.pivottable.gui.actions.ActionMgr;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;

import java.awt.event.ActionEvent;

public class PivotManager {
    private final TableEditor tableEditor;

    public PivotManager(TableEditor te) {
        tableEditor = te;
    }

    /**
     * Always takes layer 0 and appends it after the current last column, re-reading both counts on
     * each pass; for example, 2 layers and 3 columns send the first layer to column index 3 and
     * the next one to index 4. The loop ends once the layer count reads zero.
     */
    public void MoveLayersToColumns() {
        while (getNumLayerDimensions() > 0) {
            getLayerDimension(0).MoveToColumn(getNumColumnDimensions());
        }
    }

    /**
     * Same loop as for columns, except each layer is appended after the last row.
     */
    public void MoveLayersToRows() {
        while (getNumLayerDimensions() > 0) {
            getLayerDimension(0).MoveToRow(getNumRowDimensions());
        }
    }

    public void TransposeRowsWithColumns() {
        ActionMgr actionMgr = tableEditor.getPivotTableInfo().getActionManager();
        PTBaseAction action = actionMgr.getAction("TransposeRowColumn");
        // A new Object serves as the event source, and the action's own id is the command.
        ActionEvent event = new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, action.getActionId());
        // The enable status is queried before the action runs, but its result is ignored.
        action.getMenuItemEnableStatus(null);
        action.actionPerformed(event);
        tableEditor.fireSpecificationChange();
    }

    public void GotoBookmark(String pszMark) {
        throw new UnsupportedOperationException("BookMarks are not supported at present");
    }

    /**
     * Returns null when no variables sit at that index, whether the index is out of range or the
     * slot is empty.
     */
    public Dimension getColumnDimension(int iIndex) {
        FacetDimensionAssignment a = getAssignment();
        VariableSpecification[] vars = a.getVariables(FacetType.COLUMN, iIndex);
        if (vars == null || vars.length == 0)
            return null;

        return new Dimension(tableEditor, vars, FacetType.COLUMN, iIndex);
    }

    public Dimension getLayerDimension(int iIndex) {
        FacetDimensionAssignment a = getAssignment();
        VariableSpecification[] vars = a.getVariables(FacetType.LAYER, iIndex);
        if (vars == null || vars.length == 0)
            return null;

        return new Dimension(tableEditor, vars, FacetType.LAYER, iIndex);
    }

    public Dimension getRowDimension(int iIndex) {
        FacetDimensionAssignment a = getAssignment();
        VariableSpecification[] vars = a.getVariables(FacetType.ROW, iIndex);
        if (vars == null || vars.length == 0)
            return null;

        return new Dimension(tableEditor, vars, FacetType.ROW, iIndex);
    }

    public int getNumColumnDimensions() {
        FacetDimensionAssignment a = getAssignment();
        return a.getDimensionCount(FacetType.COLUMN);
    }

    /**
     * Not cached, so a layout changed by a move or transpose is picked up on the next call.
     */
    private FacetDimensionAssignment getAssignment() {
        GraphSpecification graphSpec = EditorUtil.getFirstGraphSpec(tableEditor.getPivotTableInfo().getVisualizationSpecification());
        FacetingSpecification facetingSpec = graphSpec.getFacetingChild();
        FacetDimensionAssignment dimensionAssignment = new FacetDimensionAssignment(facetingSpec);
        return dimensionAssignment;
    }

    public int getNumLayerDimensions() {
        FacetDimensionAssignment a = getAssignment();
        return a.getDimensionCount(FacetType.LAYER);
    }

    public int getNumRowDimensions() {
        FacetDimensionAssignment a = getAssignment();
        return a.getDimensionCount(FacetType.ROW);
    }

    public int getNumBookMarks() {
        throw new UnsupportedOperationException("BookMarks are not supported at present");
    }

    public String getbookmark(short siIndex) {
        throw new UnsupportedOperationException("BookMarks are not supported at present");
    }
}
