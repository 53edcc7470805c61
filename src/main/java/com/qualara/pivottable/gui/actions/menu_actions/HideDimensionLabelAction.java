package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.Identifier;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;

/**
 * Show or hide the dimension label(s) of the selected axis, dimension label or table.
 *
 */
@SuppressWarnings("serial")
public class HideDimensionLabelAction extends PTBaseAction {
	
	/**
	 * Shown when the labels are currently hidden, so the item offers to show them.
	 */
	private static final String sShowText = PTResUtil.getString("HideDimension");
	private static final String sHideText = PTResUtil.getString("HideDimension_HIDE");
	
	/**
	 * Set by updateMenuItemText and read by actionPerformed. The menu text must be refreshed
	 * before the action runs, otherwise the last computed direction is applied. It starts as
	 * false, which hides.
	 */
	private boolean mWantShow = false;


	/**
	 * Creates an instance of this action.
	 *
	 * @param editorInfo the <code>PTInfo</code> reference, used in
	 * action handling
	 */
	public HideDimensionLabelAction(PTInfo editorInfo) {
		super("HideDimension", editorInfo);
	}


	/**
	 * Determine whether a dimension header is selected.
	 *
	 * @return true if the selection is not empty and a dimension header is selected
     *
	 */
	public boolean getMenuItemEnableStatus(TableEditorFrame frame) {

		boolean enabled = false;

		final SelectionMgr selectionMgr = this.mEditorInfo.getSelectionMgr();

		if (!selectionMgr.isEmpty() && selectionMgr.isDimensionHeaderSelected(true)) {
			enabled = true;
		}

		return enabled;
	}
	
	public String updateMenuItemText()
	{
		// Visible labels make the item offer hiding, and hidden or undeterminable ones make it
		// offer showing.
		mWantShow = !getVisibleStatus();
		final String s = mWantShow ? sShowText : sHideText;
		this.putValue(Action.NAME, s);
		this.putValue(Action.SHORT_DESCRIPTION, s);
		return s;
	}


	/**
	 *
	 * Show or hide the dimension label(s) of the selected axis, dimension label or table.
	 *
	 * @param ev the triggering action event
	 *
	 */
	public void actionPerformed(ActionEvent ev) {

		final SelectionMgr selectionMgr = this.mEditorInfo.getSelectionMgr();

		// Selection precedence: an axis first, then the parent of a selected label, then a table.
		// getVisibleStatus follows the same order so the menu text and the action agree.
		Identifier selectedAxisId = selectionMgr.getFirstSelectedIdentifierOf(AxisSpecification.class);
		if (selectedAxisId == null) {
			selectedAxisId = selectionMgr.getFirstSelectedIdentifierOf(LabelSpecification.class);
			if (selectedAxisId != null) {
				selectedAxisId = selectedAxisId.getParentIdentifier();
			}
		}
		// When no Axis or LabelSpecification tick labels are found, check if the table is selected.
		if (selectedAxisId == null) {
			selectedAxisId = selectionMgr.getFirstSelectedIdentifierOf(TableLayoutSpecification.class);
		}
		
		if (selectedAxisId != null) {

			// Get the visualization
			final GraphSpecification visualization = (GraphSpecification)((AbstractSpecification)selectedAxisId).findAncestorOfType(GraphSpecification.class);
			
			// Steps up one more level if the identifier is still a label.
			if (selectedAxisId instanceof LabelSpecification) {
				selectedAxisId = selectedAxisId.getParentIdentifier();
			}
			
			// The undo point is recorded before any label changes, so a single undo reverts every
			// facet level changed below.
			if (selectedAxisId instanceof AxisSpecification || selectedAxisId instanceof TableLayoutSpecification) {
				mEditorInfo.getUndoManager().addSpecUndo();
			}

			// Show or hide the dimension label(s) for the facet level.
			if (selectedAxisId instanceof AxisSpecification) {
				final FacetLevelSpecification facetLevel = (FacetLevelSpecification)((AxisSpecification)selectedAxisId).findAncestorOfType(FacetLevelSpecification.class);
				final FacetLevelSpecification dimensionLabelFacetLevel = EditorUtil.findFacetLevelForDimensionLabelOf(visualization, facetLevel);
				// No label is changed when the axis has no dimension label level, although the
				// undo point has already been recorded and the canvas is still refreshed.
				if (dimensionLabelFacetLevel != null) {
					EditorUtil.showOrHideDimensionLabels(mEditorInfo, visualization, dimensionLabelFacetLevel, mWantShow);
				}
			}
			// Build a list of all facet levels for the specified table.
			// Iterate through the list of facet levels, show or hide the dimension label(s) for each facet level.
			else if (selectedAxisId instanceof TableLayoutSpecification) {
				final ArrayList<FacetLevelSpecification> dimensionFacetLevels =
					(ArrayList<FacetLevelSpecification>) (ArrayList) BaseTableProperties.findDimensionAllFacetLevels(visualization, true, false, false, true);
				// Every dimension level gets the same direction, so one visible level makes the
				// whole table toggle to hidden.
				for (FacetLevelSpecification facetLevel : dimensionFacetLevels) {
					EditorUtil.showOrHideDimensionLabels(mEditorInfo, visualization, facetLevel, mWantShow);
				}
			}
			// Runs for any resolved selection, even when nothing was changed.
			PTCanvas.refreshCanvas(mEditorInfo);

		}

	}

	/**
	 * Returns the current visibility of the dimension label at the hierarchical axis being edited.
	 * Used to determine the next toggle value for the menu.  If the current state of the visibility for the dimension label
	 * at the hierarchical axis being edited can not be determined, the return value is false.
	 * @return true if the associated dimension label is visible
	 */
	
	private boolean getVisibleStatus() 
	{		
		// False when nothing relevant is selected, which makes the menu offer "show".
		boolean result = false;
		
		final SelectionMgr selectionMgr = this.mEditorInfo.getSelectionMgr();
		Identifier selectedAxisId = selectionMgr.getFirstSelectedIdentifierOf(AxisSpecification.class);
		
		if (selectedAxisId == null) {
			selectedAxisId = selectionMgr.getFirstSelectedIdentifierOf(LabelSpecification.class);
			if (selectedAxisId != null) {
				selectedAxisId = selectedAxisId.getParentIdentifier();
			}
			if (selectedAxisId == null) {
				selectedAxisId = selectionMgr.getFirstSelectedIdentifierOf(TableLayoutSpecification.class);
			}			
		}
		
		if (selectedAxisId != null) {
			result = isAssociatedDimensionLabelVisible(selectedAxisId);	
		}
		
		return result;
	}
	
	/**
	 * Iterates over the dimension label or table items and checks visibility of each to determine if at least one of the dimension
	 * label items are visible.
	 * @param aSelectedAxisId
	 * @return true if at least one associated dimension label is visible
	 */
	
	private boolean isAssociatedDimensionLabelVisible(Identifier aSelectedAxisId)
	{
		boolean result = false;
		
		// Get the visualization
		final GraphSpecification visualization = (GraphSpecification)((AbstractSpecification)aSelectedAxisId).findAncestorOfType(GraphSpecification.class);
		
		if (aSelectedAxisId instanceof AxisSpecification) {
			final FacetLevelSpecification facetLevel = (FacetLevelSpecification)((AxisSpecification)aSelectedAxisId).findAncestorOfType(FacetLevelSpecification.class);
			final FacetLevelSpecification dimensionLabelFacetLevel = EditorUtil.findFacetLevelForDimensionLabelOf(visualization, facetLevel);

			// For an axis, only the dimension label level that belongs to its facet level is
			// checked.
			if (isVisibleFacetLabel(dimensionLabelFacetLevel)) {
				result = true;
			}			
		}
		else if (aSelectedAxisId instanceof TableLayoutSpecification) {
			final Iterator iterator =
				BaseTableProperties.findDimensionAllFacetLevels(visualization, true, false, false, true).iterator();
			while (iterator.hasNext()) {
				// Stops at the first visible level, since one is enough to report the table's
				// labels as visible.
				if (isVisibleFacetLabel((FacetLevelSpecification) iterator.next())) {
					result = true;
					break;
				}
			}			
		}
		return result;
	}
	
	// get the visible setting performed in the style spec of the label spec
	
	private boolean isVisibleFacetLabel(FacetLevelSpecification facetLevelSpecification)
	{
		boolean result = false;
		
		final LabelSpecification labelSpec = BaseTableProperties.getLabelSpec(facetLevelSpecification);
		if (labelSpec != null) {
		        StyleSpecification styleSpec = (StyleSpecification) labelSpec.getStyle("");

			// if Visible key is not in the spec then default is to show it
			Boolean isVisible = (styleSpec == null) ? null : styleSpec.getVisible();
			// A style without a visible setting counts as shown. A facet level without a label
			// spec counts as not visible.
			if (isVisible == null || isVisible.booleanValue() == true) {
				result = true;
			}			
		}
		return result;
	}



}
