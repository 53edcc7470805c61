/*
 * Swaps the row and column dimensions of the pivot table in one undoable step. It counts the
 * variables without a getDependsOn value in the column and row nests of the first
 * CrossSpecification. It then moves that many dimensions from index 0 of the columns to the rows,
 * followed by the same for rows to columns. Afterwards it reapplies the table look, refreshes data
 * filtering, redraws the table and refreshes the pivoting trays dialog if one is open.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.pivoting_trays.PivotingTrayDlg;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.facet.MoveFacetDimensionAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.NestSpecification;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class TransposeRowColAction extends PTBaseAction{
    public TransposeRowColAction(PTInfo editorInfo) {
        super("TransposeRowColumn", editorInfo);
    }
    
    /**
     *  Returns the enable status of the action.
     *
     *  @return     true if enabled; false if disabled
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame editorFrame) {
        // The transpose item is always enabled.
        return true;
    }
    
    /**
     *  Causes action to be performed. Moves every independent column
     *  dimension to the rows and every independent row dimension to
     *  the columns.
     *
     *  @param event    Triggered Event
     */
    public void actionPerformed(ActionEvent event) {
        VisualizationSpecification vis = mEditorInfo.getVisualizationSpecification();
        mEditorInfo.getUndoManager().addSpecUndo();  // register undo
        // Without a CrossSpecification, nothing is moved, redrawn or refreshed.
        CrossSpecification crossSpec = (CrossSpecification)EditorUtil.findFirstDescendantOfType(vis, CrossSpecification.class);
        if (crossSpec != null) {
            
            Specification[] childSpecArray = crossSpec.getChildren();
            if (childSpecArray != null && childSpecArray.length > 0) {
                int targetColToRowMove = 0;
                int targetRowToColMove = 0;
                // Children alternate by index: even indexes are column nests and odd indexes are
                // row nests. For example, [colNest, rowNest] gives i=0 for columns and i=1 for
                // rows. Both counts are fixed here, before any move changes the nests.
                for (int i = 0; i < childSpecArray.length; ++i) {
                    if (i%2 == 0) { // column nest                      
                        if (childSpecArray[i] instanceof NestSpecification) {
                            VariableSpecification[] vars = EditorUtil.referencesToVariables(((NestSpecification)childSpecArray[i]).getOperands()).toArray(new VariableSpecification[0]);
                            for (int counter = vars.length - 1; counter >=0; --counter) {
                                VariableSpecification var =  vars[counter]; 
                                // Variables that depend on another variable are not counted, so
                                // they add no move of their own.
                                if (var.getDependsOn() == null) {
                                    ++targetColToRowMove;
                                }
                            }
                        }
                    }
                    if (i%2 == 1) { // row nest
                        if (childSpecArray[i] instanceof NestSpecification) {
                            VariableSpecification[] vars = EditorUtil.referencesToVariables(((NestSpecification)childSpecArray[i]).getOperands()).toArray(new VariableSpecification[0]);
                            for (int counter = vars.length - 1; counter >=0; --counter) {
                                VariableSpecification var =  vars[counter]; 
                                if (var.getDependsOn() == null) {
                                    ++targetRowToColMove;
                                }
                            }
                        }
                    }
                }
    
                try {
                    // Each move takes the dimension at index 0. For example, a column count of 2
                    // and a row count of 1 give two column-to-row moves, then one row-to-column
                    // move.
                    for (int i = 0; i < targetColToRowMove; ++i) {
                        MoveFacetDimensionAction action = new MoveFacetDimensionAction(
                                                            FacetType.COLUMN,
                                                            0,
                                                            FacetType.ROW);
                        // The live visualization is passed to augmentPreferredLayerTargets before
                        // each modify.
                        action.augmentPreferredLayerTargets(mEditorInfo.getVisualization());
                        action.modify(vis);
                    }
    
                    for (int i = 0; i < targetRowToColMove; ++i) {
                        MoveFacetDimensionAction action = new MoveFacetDimensionAction(
                                                                FacetType.ROW,
                                                                0,
                                                                FacetType.COLUMN);
                        action.augmentPreferredLayerTargets(mEditorInfo.getVisualization());
                        action.modify(vis);
                    }
                    
                    // A VisualizationException in either loop skips the remaining moves and these
                    // two calls, and is only logged.
                    mEditorInfo.getDisplayedTableProperties().reapplyTableLookAfterPivoting(vis);
                    mEditorInfo.refreshDataFiltering();
                } catch (VisualizationException ex) {
                    PvtLogger.printStackTrace(ex);
                }
            }
            
            // Runs whenever a CrossSpecification exists, even after an exception or when it has no
            // children.
            mEditorInfo.redrawTable();
            PivotingTrayDlg traysDlg = mEditorInfo.getTraysDlg();
            if (traysDlg != null) {
                traysDlg.refreshDialog();
            }
        }
    }
}
