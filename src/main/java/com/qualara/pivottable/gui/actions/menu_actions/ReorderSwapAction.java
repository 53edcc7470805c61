/*
 * Exchanges the places of the current and target ticks in the selected variable's category order
 * and saves the result as the category domain. As with insert-before, the ticks are read, an undo
 * snapshot is taken before the domain changes, and the canvas is refreshed afterwards.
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
 * </code> extends AbstractReorderAction to reorder variables by swapping.
 *
 */
public class ReorderSwapAction extends AbstractReorderAction {

    /**
     * Constructor.
     * @param editorInfo Editor Info.
     */
    public ReorderSwapAction(PTInfo editorInfo) {
        super("Swap", editorInfo);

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
        EditorUtil.createOrModifyCatDomain(mEditorInfo, getNewListForSwap(allCats));
        PTCanvas.refreshCanvas(mEditorInfo);
    }

    /**
     * Both indices are found before either set call, so each tick lands in the other's old slot:
     * for A,B,C,D with current A and target C the result is C,B,A,D. Other ticks keep their
     * places, and both ticks must be present or set receives -1 and throws.
     */
    private String[] getNewListForSwap(String[] allCats) {
        ArrayList catList = new ArrayList();
        catList.addAll(Arrays.asList(allCats));
        int  currentIndex = catList.indexOf(mCurrentTick);
        int  targetIndex  = catList.indexOf(mTargetTick);
        catList.set(currentIndex, mTargetTick);
        catList.set(targetIndex, mCurrentTick);

        return (String[]) catList.toArray(new String[catList.size()]);
    }
}
