package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.Identifier;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.ActionEvent;

/**
 * Hide all category labels of the selected axis.
 *
 */
@SuppressWarnings("serial")
public class HideAllCategoryLabelsAction extends PTBaseAction {

	/**
	 * Creates an instance of this action.
	 *
	 * @param editorInfo the <code>PTInfo</code> reference, used in
	 * action handling
	 */
	public HideAllCategoryLabelsAction(PTInfo editorInfo) {
		super("HideAllCategoryLabels", editorInfo);
	}

	/**
	 * Determine whether an axis with visible major ticks is selected.
	 *
	 * @return true if the selected axis has major ticks that are not hidden
     *
	 */
	public boolean getMenuItemEnableStatus(TableEditorFrame frame) {

		boolean enabled = false;

		final Identifier firstId = mEditorInfo.getSelectionMgr().getFirstSelectedIdentifierOf(AxisSpecification.class);
		if (firstId != null && firstId instanceof AxisSpecification) {

			final MajorTicksSpecification majorTicks = (MajorTicksSpecification)EditorUtil.findFirstDescendantOfType((AxisSpecification)firstId, MajorTicksSpecification.class);

			if (majorTicks != null) {
				final StyleSpecification style = (StyleSpecification) majorTicks.getStyle("");

				if (style == null || style.getVisible() == null || style.getVisible() == Boolean.TRUE) {
					enabled = true;
				}
				else {
					enabled = false;
				}

			}

		}

		return enabled;
	}


	/**
	 * Hide all category labels of the selected axis.
	 *
	 * @param ev the triggering action event
	 *
	 */
	public void actionPerformed(final ActionEvent ev) {

		final Identifier firstId = mEditorInfo.getSelectionMgr().getFirstSelectedIdentifierOf(AxisSpecification.class);
		if (firstId != null && firstId instanceof AxisSpecification) {

			mEditorInfo.getUndoManager().addSpecUndo();
			EditorUtil.setMajorTicksVisibility((AxisSpecification)firstId, false);
			PTCanvas.refreshCanvas(mEditorInfo);

		}

	}

}
