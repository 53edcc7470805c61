package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.Identifier;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 * Hide currently selected items.  This method applies to the following:
 * <ul>
 * <li>Titles</li>
 * <li>Subtitles</li>
 * <li>Footnotes</li>
 * <li>Categories</li>
 * </ul>
 *
 */
@SuppressWarnings("serial")
public class HideAction extends PTBaseAction {

	/**
	 * Creates an instance of this action.
	 *
	 * @param editorInfo the <code>PTInfo</code> reference, used in
	 * action handling
	 */
	public HideAction(PTInfo editorInfo) {
		super("Hide", editorInfo);
	}


	/**
	 * Determine whether an item is selectable for hiding.  This includes:
	 * <ul>
	 * <li>Titles</li>
	 * <li>Subtitles</li>
	 * <li>Footnotes</li>
	 * <li>Categories</li>
	 * </ul>
	 *
	 * @return true if one of these items is selected
     *
	 */
	public boolean getMenuItemEnableStatus(TableEditorFrame frame) {

		boolean isEnabled = false;

		final SelectionMgr selectionMgr = this.mEditorInfo.getSelectionMgr();

		if (!selectionMgr.isEmpty()) {

			if ( selectionMgr.hasLabelFrameSelected(LabelPurposeType.TITLE) ||
				 selectionMgr.hasLabelFrameSelected(LabelPurposeType.SUB_TITLE) ||
				 selectionMgr.hasLabelFrameSelected(LabelPurposeType.FOOTNOTE) ||
				 selectionMgr.hasCategoryAndDataCellsSelected())
			{
				isEnabled = true;
			}

		}

		return isEnabled;
	}


	/**
	 * Hide currently selected label frames and categories.
	 *
	 * @param ev the triggering action event
	 *
	 */
	public void actionPerformed(final ActionEvent ev) {

		final SelectionMgr selectionMgr = this.mEditorInfo.getSelectionMgr();
		final VisualizationSpecification visSpec = this.mEditorInfo.getVisualizationSpecification();
		boolean update = false;

		final ArrayList<Identifier> selectedLabelFrames =
			selectionMgr.getSelectedIdentifiersOf(LabelFrameSpecification.class);
		final Identifier selectedCategory =
			selectionMgr.getFirstSelectedIdentifierOf(IntervalSpecification.class);

		// Register an undo step only when something is going to be hidden
		if (selectedLabelFrames.size() > 0 || selectedCategory != null) {
			mEditorInfo.getUndoManager().addSpecUndo();
		}

		if (selectedLabelFrames.size() > 0) {

			for (final Identifier id : selectedLabelFrames) {
				final LabelFrameSpecification labelFrame = (LabelFrameSpecification) id;
				EditorUtil.showOrHideLabelFrame(visSpec, labelFrame,
					labelFrame.getLabelChild().getLabelPurpose(), false);
			}

			update = true;

		}
		if (selectedCategory != null) {
			EditorUtil.hideCategory(visSpec, selectionMgr);
			update = true;
		}

		if (update) {
			this.mEditorInfo.getSelectionMgr().clear();
			PTCanvas.refreshCanvas(mEditorInfo);
		}

	}

}
