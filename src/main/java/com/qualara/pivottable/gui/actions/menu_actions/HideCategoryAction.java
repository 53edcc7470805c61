/*
 * Menu action that hides the currently selected category of the pivot table. It is offered only
 * while category and data cells are selected, and on use it saves an undo step, hides the
 * category, clears the selection and repaints the canvas.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.EditorUtil;

import java.awt.event.ActionEvent;

/**
 * Hide the selected category.
 *
 */
@SuppressWarnings("serial")
public class HideCategoryAction extends PTBaseAction {


	public HideCategoryAction(PTInfo editorInfo) {
		super("ContextHideCategory", editorInfo);
	}


	public boolean getMenuItemEnableStatus(TableEditorFrame frame) {

		boolean enabled = false;

		if (this.mEditorInfo.getSelectionMgr().hasCategoryAndDataCellsSelected()) {
			enabled = true;
		}

		return enabled;
	}


	/**
	 * Hides the selected category, clears the selection and refreshes the canvas.
	 */
	public void actionPerformed(ActionEvent ev) {

		// Saved before the specification changes, so undo restores the layout as it was before the
		// hide.
		this.mEditorInfo.getUndoManager().addSpecUndo();
		EditorUtil.hideCategory(this.mEditorInfo.getVisualizationSpecification(), this.mEditorInfo.getSelectionMgr());
		// Cleared only after hideCategory, which reads the selection to find the category.
		this.mEditorInfo.getSelectionMgr().clear();
		PTCanvas.refreshCanvas(mEditorInfo);

	}

}
