/*
 * Moves the current tick so it sits directly before the target tick in the selected variable's
 * category order, then saves that order as the category domain. actionPerformed reads all ticks,
 * records an undo snapshot before the domain changes, builds the new order and refreshes the
 * canvas.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.data.VariableSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * <code>
 * </code> extends AbstractReorderAction to reorder variables by inserting 'before'.
 *
 */
public class ReorderInsertBeforeAction extends AbstractReorderAction {
    /**
     * Constructor.
     * @param editorInfo Editor Info.
     */
    public ReorderInsertBeforeAction(PTInfo editorInfo) {
        super("InsertBefore", editorInfo);

    }

    /**
     * Action.
     * @param evt Event.
     */
    public void actionPerformed(ActionEvent evt) {
        VariableSpecification variableSpec = mEditorInfo.getSelectionMgr().getSelectedVariableSpec(
                mEditorInfo.getVisualizationSpecification());
        String[] allCats = GroupUngroupHelper.getAllTicks(mEditorInfo, variableSpec);
        mEditorInfo.getUndoManager().addSpecUndo();
        EditorUtil.createOrModifyCatDomain(mEditorInfo, getNewListForInsertBefore(allCats));
        PTCanvas.refreshCanvas(mEditorInfo);
    }

    /**
     * Removing mCurrentTick first makes the target's index the slot just ahead of it: for A,B,C,D
     * with current D and target B, removal gives A,B,C, B is at 1, and inserting there yields
     * A,D,B,C. mTargetTick must be in the list, or indexOf returns -1 and add throws.
     */
    private String[] getNewListForInsertBefore(String[] allCats) {
        ArrayList catList = new ArrayList();
        catList.addAll(Arrays.asList(allCats));

        catList.remove(mCurrentTick);
        int targetIndex = catList.indexOf(mTargetTick);
        catList.add(targetIndex, mCurrentTick);

        return (String[]) catList.toArray(new String[catList.size()]);
    }

}
