/*
 * Accepts dimension labels dropped onto one pivoting-tray table and turns each drop into a facet
 * move on the visualization specification. During a drag, contains and dragItemOver test the
 * screen point against the table; on drop, itemDropped hands off to importData, which records the
 * move in a PivotingInfo before changing either table model, edits the models, and then defers
 * applyPivoting through the Swing event queue. applyPivoting wraps the specification change, the
 * layer-value restore and the autofit in one CompoundEdit so a single undo reverses them together.
 * The PTInfo passed to the constructor is the shared source of the specification, undo manager and
 * editor components.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.menu_actions.AutofitAction;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.controls.drag_drop.DragDropAdapter;
import com.qualara.uitools.controls.drag_drop.DragPane;
import com.qualara.uitools.controls.drag_drop.DropEvent;
import com.qualara.uitools.controls.drag_drop.IDropListener;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.facet.MoveFacetDimensionAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.undo.CompoundEdit;

public class TraysTableDropListener
	implements IDropListener, ActionListener {

	/**
	 * Key under which a layer's current value is stored in its source variable's extension, so the
	 * value can be restored after the move.
	 */
	private static String LAYERVALUE_ATTR = "layerValue";

	/**
	 * Keeps track of the <code>JTable</code> target for a drop operation.
	 */
	private JTable mDropTarget;

	/**
	 * Editor context used for the visualization specification, the undo manager, the editor frame
	 * and the image component.
	 */
	private PTInfo mEditorInfo;

        /**
	 *  @param table <code>JTable</code> to be a drop targets
	 */
	public TraysTableDropListener(JTable table, PTInfo editorInfo) {
		mDropTarget = table;
		mEditorInfo = editorInfo;
	}


	/**
	 * @return <code>true</code> if drop can be performed; otherwise <code>false</code>
	 */
	public boolean canDrop(DragDropAdapter dragDropAdapter) {
		// Accepts every drag adapter, so whether a drop proceeds is decided by the location test
		// in contains and the checks in importData.
		return true;
	}



	/**
	 * @param pt <code>Point</code> to examine
	 *
	 * @return <code>true</code> if <code>pt</code> is contained within this drop listener and
	 *         its drop target implementation; otherwise <code>false</code>
	 */
	public boolean contains(Point pt) {
		// The point is cloned because convertPointFromScreen changes its argument in place, and
		// the caller's screen point must stay unchanged.
		Point localPt = (Point)pt.clone();
		SwingUtilities.convertPointFromScreen(localPt, mDropTarget); // conversion to local coordinates

		// Testing against the visible rectangle rather than the full bounds means a point over
		// rows or columns scrolled out of view does not count as inside the table.
		return mDropTarget.getVisibleRect().contains(localPt);
	}

	/**
	 * @param pt <code>Point</code> to transform
	 * @param dragDropAdapter <code>DragDropAdapter</code> that <code>pt</code>
	 *        originated from
	 *
	 * @return <code>Cursor</code> representing the current state of validating
	 *         <code>pt</code> for its drop point.
	 */
	public Cursor dragItemOver(Point pt, DragDropAdapter dragDropAdapter) {

		Cursor cursor = null;
		Point localPt = (Point)pt.clone();
		SwingUtilities.convertPointFromScreen(localPt, mDropTarget);
		// contains is given the original screen point because it does its own conversion; a null
		// cursor is returned when the point is outside this table.
		if (this.contains(pt)) {
			if (this.canDrop(dragDropAdapter)) {
				cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			} else {
				cursor = DragPane.getNoDropCursor();
			}
		}
		return cursor;
	}

	/**
	 * Overrides <code>itemDropped</code> in <code>DropTargetListener</code>.
	 *
	 * @param evt <code>DropEvent</code>
	 */
	public void itemDropped(DropEvent evt) {
        Component source = evt.getSource();

		// Drops outside this table are ignored, so when several listeners share a drag pane only
		// the table under the drop point reacts.
		if (this.contains(evt.getDropLocation()) && this.canDrop(evt.getDragSourceAdapter())) {
			if (null != mDropTarget && source instanceof JTable) {
				Object transferData = evt.getTransferData();
				importData((JTable)source, (DimensionLabelTransfer)transferData, evt);
			}
		}
	}


	/**
	 *  Intercepts action events.  This method intentionally does nothing.
	 *
	 *  @param e <code>ActionEvent</code> object
	 */
	public synchronized void actionPerformed(ActionEvent e) {
	}


	/**
	 * Inserts the dropped item into the drop target table and schedules the pivoting.
	 */
	private void importData(JTable dragSource, DimensionLabelTransfer dimTransfer, DropEvent evt) {

		if (this.contains(evt.getDropLocation()) && this.canDrop(evt.getDragSourceAdapter()) && mDropTarget != null) {
			try {

				// The transfer yields its data for its own flavour; only a DimensionLabelTransfer
				// result is acted on.
				Object data = dimTransfer.getTransferData(DimensionLabelTransfer.FLAVOUR);
				if (data instanceof DimensionLabelTransfer) {
					DimensionLabelTransfer transfer = (DimensionLabelTransfer)data;
					IconText iconText = transfer.getIconText();

					// Items with null or empty text are skipped; such entries are also left out of
					// VertListModel.getItemCount, so they are not treated as movable dimensions.
					if (iconText==null || iconText.getText()==null ||
						iconText.getText().length()<=0) {
						return;
					}

					PivotingInfo pivotingInfo = null;
					JTable target = mDropTarget;
					Point dropLocation = evt.getDropLocation();
					// The drop location is converted to table coordinates here so rowAtPoint and
					// columnAtPoint can pick the cell under it.
					SwingUtilities.convertPointFromScreen(dropLocation, mDropTarget);
					AbstractTableModel model =
						(AbstractTableModel) target.getModel();

					if (model instanceof HorzListModel) {
						HorzListModel tableModel = (HorzListModel)model;
						int targetRow = target.columnAtPoint(dropLocation);

						// preparePivoting must run before move or insertValue, because it reads
						// the target list's item count as it was before the drop.
						pivotingInfo = preparePivoting(dimTransfer, tableModel, targetRow );
						// A drop back onto the table it came from is a reorder, done with move; a
						// drop from another tray inserts into this table and removes the item from
						// its source.
						if (mDropTarget.equals(transfer.getDragSource())) {
							tableModel.move(dimTransfer.getIconText(), targetRow);
						} else {
							tableModel.insertValue(iconText, targetRow);
							// Only the horizontal table is refreshed, because in a horizontal list
							// each item is a column and inserting one changes the table structure.
							this.refreshTable(mDropTarget, tableModel);
							removeDragItemFromSource(dimTransfer);
						}
					} else if (model instanceof VertListModel) {
						VertListModel tableModel = (VertListModel)model;
						int targetRow = target.rowAtPoint(dropLocation);
						pivotingInfo = preparePivoting(dimTransfer, tableModel, targetRow );
						if (mDropTarget.equals(transfer.getDragSource())) {
							tableModel.move(dimTransfer.getIconText(), targetRow);
						} else {
							tableModel.insertValue(iconText, targetRow);
							removeDragItemFromSource(dimTransfer);
						}
					}

					if (pivotingInfo != null) {
						// Layer selections are saved now, before the deferred pivot changes the
						// specification.
						saveCurrentLayerSelections();
						final PivotingInfo fpivotingInfo = pivotingInfo;
						// The three nested invokeLater calls push applyPivoting three turns back
						// in the event queue, so events posted during the drop, such as the drag
						// adapter's relayout and repaints of the edited tables, run before the
						// specification is changed.
						SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									SwingUtilities.invokeLater(new Runnable() {
											public void run() {
												SwingUtilities.invokeLater(new Runnable() {
													public void run() {
														applyPivoting(fpivotingInfo);
													}
												});
											}
										});
								}
							});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 *  Removes the drag item from drag source table
	 *
	 *  @param transfer <code>DimensionLabelTransfer</code> object
	 */
	private void removeDragItemFromSource(DimensionLabelTransfer transfer) {
		// Any failure here, such as a source that is not a JTable, is caught and printed, leaving
		// the target table already updated.
		try {
			JTable dragSource = (JTable)transfer.getDragSource();

			AbstractTableModel dragSourceModel =
				(AbstractTableModel)dragSource.getModel();
			IconText iconText = transfer.getIconText();
			if (dragSourceModel instanceof HorzListModel) {
				HorzListModel sourceModel = (HorzListModel)dragSourceModel;
				// The horizontal source is refreshed after removal because losing an item removes
				// a column; the vertical source only loses a row.
				sourceModel.removeValue(iconText);
				refreshTable(dragSource, sourceModel);
			} else if (dragSourceModel instanceof VertListModel) {
				VertListModel sourceModel = (VertListModel)dragSourceModel;
				sourceModel.removeValue(iconText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Updates the <code>JTable</code> to reflect a modification to
	 * <code>dataModel</code>
	 */

	private void refreshTable(JTable table, AbstractTableModel dataModel) {
		// notify that the data has changed
		dataModel.fireTableStructureChanged();

		// adjust the rendering of the cells
		TableColumnModel colModel = table.getColumnModel();
		// fireTableStructureChanged rebuilds the columns from the model, dropping earlier widths
		// and renderers, so every column gets a narrow preferred width and a new
		// LabelTableCellRenderer again.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		for (int i=0; i<table.getColumnCount(); i++){
			TableColumn col = colModel.getColumn(i);
			col.setPreferredWidth(20);
			col.setCellRenderer(new LabelTableCellRenderer(true));
		}

	}

	/**
	 * Snapshot of one move, taken at drop time and used later by applyPivoting: source and target
	 * facet types and positions, plus the specification and graph they belong to.
	 */
	class PivotingInfo {
		int mFromPos;
		int mToPos;
		FacetType mFromType;
		FacetType mToType;
		VisualizationSpecification mSpecification;
		GraphSpecification mTargetGraph;

		PivotingInfo(int fromPos, int toPos, FacetType fromType, FacetType toType,
				VisualizationSpecification specification, GraphSpecification targetGraph) {
			mFromPos = fromPos;
			mToPos = toPos;
			mFromType = fromType;
			mToType = toType;
			mSpecification = specification;
			mTargetGraph = targetGraph;
		}
	}

	private PivotingInfo preparePivoting (DimensionLabelTransfer fromList, IPivotListModel toList, int targetRow) {
		// Only the first GraphSpecification found is used as the target; with none, no pivoting is
		// scheduled and only the table models change.
		VisualizationSpecification specification = mEditorInfo.getVisualizationSpecification();
		GraphSpecification[] targetGraphs =
			(GraphSpecification[])specification.findDescendantsOfType(GraphSpecification.class);

		if (targetGraphs.length==0)
			return null;

		GraphSpecification targetGraph = targetGraphs[0];

		JTable draggingSource = (JTable)fromList.getDragSource();
		IPivotListModel fromTableModel = (IPivotListModel)draggingSource.getModel();
		// Facet types come from each table's model; convert2FacetType maps them and falls back to
		// ROW for any other value.
		PivotingVariableType.PivotingType fromType = fromTableModel.getPivotingType();
		PivotingVariableType.PivotingType toType = toList.getPivotingType();
		int to = targetRow;
		int listSize = toList.getItemCount();
		if (toType == PivotingVariableType.PivotingType.ROW ||
			toType == PivotingVariableType.PivotingType.COLUMN) {
			// Row and column trays list items in reverse facet order, so the position is counted
			// from the end. Example: a target list of 3 items and a drop on row 1 gives a facet
			// position of 3 - 1 = 2. Layer trays keep the table index unchanged.
			to = listSize - targetRow;
		}
		// The source position comes from the transfer's selected index, which
		// TraysTableDragAdapter already reversed in the same way when the drag began.
		return new PivotingInfo(fromList.getSelectedIndex(), to,
					convert2FacetType(fromType),
					convert2FacetType(toType),
					specification, targetGraph);
	}

	private FacetType convert2FacetType (PivotingVariableType.PivotingType pivotingType) {
		if (pivotingType == PivotingVariableType.PivotingType.ROW )
			return FacetType.ROW;
		if (pivotingType == PivotingVariableType.PivotingType.COLUMN)
			return FacetType.COLUMN;
		if (pivotingType == PivotingVariableType.PivotingType.LAYER)
			return FacetType.LAYER;
		return FacetType.ROW;
	}

	private void applyPivoting(PivotingInfo pivotingInfo) {
		// Current layer values are recorded before the move so matchLayerValues can put them back
		// afterwards.
		preserveLayerValues();

		// create a CompoundEdit and add it to undo manager, so later other UndoableEdits
		// generated by the operation are merged into one;  upon undo the effects
		// will appear as part of a single operation
		CompoundEdit compoundEdit = new CompoundEdit();
		// The CompoundEdit is added to the undo manager before any change, so the edits made by
		// the steps below join it until it is ended.
		mEditorInfo.getUndoManager().addEdit(compoundEdit);
		mEditorInfo.getUndoManager().addSpecUndo();

		// remove the navigation panel before pivoting so there isn't an
		// open MultiSelectComboBox during pivoting, which moves dimension
		// labels and can cause problems when updating the filter panel state
		// during undo
		mEditorInfo.getTableEditor().removeNavigatePanel();

		try {
			// A drop to the same facet type and position changes nothing; the edit is still ended
			// so the undo manager is not left with an open compound edit.
			if ( (pivotingInfo.mFromType == pivotingInfo.mToType) &&
				 (pivotingInfo.mFromPos == pivotingInfo.mToPos) ) {
				compoundEdit.end();
				return;
			}

			MoveFacetDimensionAction moveFacetAction = new MoveFacetDimensionAction(pivotingInfo.mFromType,
				pivotingInfo.mFromPos, pivotingInfo.mToType, pivotingInfo.mToPos);

			// Preferred layer targets are filled in from the live visualization before modify
			// applies the move to the stored specification.
			moveFacetAction.augmentPreferredLayerTargets(mEditorInfo.getVisualization());

			moveFacetAction.modify(pivotingInfo.mSpecification);
			updateVariableDescription();

			mEditorInfo.getEditorFrame().tableRedraw();
			mEditorInfo.setXmlDirty(true);
			// Listeners are told of the change only after the move and the description update, so
			// the redraw sees the final specification.
			mEditorInfo.getVisualizationSpecification().fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "redraw chart"));
			// Layer and filter panels are removed and redrawn because the set of layer dimensions
			// may have changed.
			adjustLayerFrame (mEditorInfo.getVisualizationSpecification());
			mEditorInfo.getImageComponent().removeLayerPanel();
			mEditorInfo.getImageComponent().removeNavigatePanel();
			mEditorInfo.getImageComponent().drawLayerAsNeeded();
			EditorUtil.setLayerHeightConsideringControlWidth(mEditorInfo.getVisualization(), mEditorInfo);
			mEditorInfo.getImageComponent().refreshFilterPanel();
		} catch (VisualizationException e) {
			PvtLogger.printStackTrace(e);
		}

		// These steps lie outside the try block, so they still run when the move throws a
		// VisualizationException.
		mEditorInfo.getDisplayedTableProperties().reapplyTableLookAfterPivoting(mEditorInfo.getVisualizationSpecification());

		// Automatically apply autofit after pivoting
		AutofitAction.autofit(mEditorInfo);

		// matchLayerValues runs after autofit so the restored layer values are the last change
		// made inside the compound edit.
		matchLayerValues();

		compoundEdit.end();
	}

	private void adjustLayerFrame (VisualizationSpecification vs) {
		// make sure the layer frame is visible and occupies the width of the image
		// component
		LabelFrameSpecification layerFrame =
			(LabelFrameSpecification)BaseTableProperties.findFirstLabelFrame(
				vs, BaseTableProperties.FramePurposeType.LAYER);
		// The layer frame is sized to its content, fixed at the left edge with 0%, its text shown,
		// and given a visible style, creating that style if it has none.
		if (layerFrame != null) {
			LocationSpecification widthLoc =
				new LocationSpecification(LocationPartType.WIDTH);
			widthLoc.setSizeToContent();
			LocationSpecification leftLoc =
				new LocationSpecification(LocationPartType.LEFT);
			leftLoc.setFixedValue(new Length("0%"));
			layerFrame.addLocation(widthLoc);
			layerFrame.addLocation(leftLoc);
			CellPropUtil.setLabelFrameTextHidden(layerFrame, false);
			FrameStyle layerStyle = layerFrame.getStyle();

			if(layerStyle == null) {
				layerStyle = new StyleSpecification();
				layerFrame.setStyle(layerStyle);
			}
			layerStyle.setVisible(true);
		}

		// remove left/right positioning of the title because it CAN overlap
		// the layer frame
		LabelFrameSpecification titleFrame =
			(LabelFrameSpecification)BaseTableProperties.findFirstLabelFrame(
				vs, BaseTableProperties.FramePurposeType.TITLE);
		if (titleFrame != null) {
			LocationSpecification titleLoc =
				titleFrame.getLocation(LocationPartType.LEFT);
			if (titleLoc != null) {
				// Both left and right title locations are removed so the title cannot be placed
				// over the layer frame.
				titleLoc.getParent().remove(titleLoc);
			}
			titleLoc = titleFrame.getLocation(LocationPartType.RIGHT);
			if (titleLoc != null) {
				titleLoc.getParent().remove(titleLoc);
			}
		}
	}


	/**
	 *  Saves the current layer selections
	 */
	private void saveCurrentLayerSelections() {
		// Delegates to the image component, which keeps the selections itself.
		mEditorInfo.getImageComponent().saveCurrentLayerSelections();
	}

	/**
	 * Updates the table description after pivoting; the variable description
	 * is removed when no facet level label is visible.
	 **/
	private void updateVariableDescription() {
		VisualizationSpecification visualizationSpecification = mEditorInfo.getVisualizationSpecification();
		FacetLevelSpecification levels[] =
			(FacetLevelSpecification[])visualizationSpecification.findDescendantsOfType(FacetLevelSpecification.class);
		DescriptionGroupSpecification dgs[] =
			(DescriptionGroupSpecification[])visualizationSpecification.findDescendantsOfType(DescriptionGroupSpecification.class);
		if (dgs.length > 0) {
			DescriptionSpecification descs[] = dgs[0].getDescriptionSpecification();
			// Acts only when the first description group has exactly two descriptions; the first
			// is the variable description that may be removed.
			if (descs.length==2) {
				TextSpecification text[] = dgs[0].getTextSpecification();
				if (text.length>0) {
					text[0].setText(": ");
				}
				boolean isVisible = false;
				for (int i=0; i<levels.length; i++) {
					LabelSpecification labels[] =
						(LabelSpecification[])levels[i].findDescendantsOfType(LabelSpecification.class);
					if (labels.length>0) {
						StyleSpecification style = labels[0].getStyle("");
						// A level counts as shown when its first label has no style or its visible
						// flag is Boolean.TRUE; one such level is enough to keep the description.
						if (style == null || style.getVisible()==Boolean.TRUE) {
							isVisible = true;
						}
					}
				}
				if (!isVisible) {
					// With no visible level label, the variable description is removed and the
					// separator text cleared, so no stray ": " is left behind.
					dgs[0].remove(descs[0]);
					if (text.length>0)
						text[0].setText("");
				}
			}
		}
	}

	private void preserveLayerValues() {
		for (LayerSpecification ls : EditorUtil.getLayerSpecs(this.mEditorInfo.getVisualizationSpecification())) {
			String layerValue = ls.getValue();
			VariableSpecification variableSpec = ls.getVariable();
			// Only layers bound to a source variable are recorded; an existing layerValue
			// extension is reused, otherwise a new one is created.
			if (variableSpec instanceof SourceVariableSpecification) {
				ExtensionSpecification extSpec = this.findTheExtensionSpec(variableSpec);
				if (extSpec == null) {
					extSpec = new ExtensionSpecification();
				}
				extSpec.put(LAYERVALUE_ATTR, layerValue);
				variableSpec.addExtension(extSpec);
			}
		}
	}

	private ExtensionSpecification findTheExtensionSpec (VariableSpecification vs) {
		ExtensionSpecification extSpec = null;
		ExtensionSpecification[] extSpecs = vs.getExtensionSpecifications();
		// Returns the first extension holding a non-null layerValue entry, or null when there is
		// none.
		for (ExtensionSpecification ext : extSpecs) {
			String attr = (String)ext.get(LAYERVALUE_ATTR);
			if (attr != null) {
				extSpec = ext;
				break;
			}
		}
		return extSpec;
	}

	private void matchLayerValues() {
		for (LayerSpecification ls : EditorUtil.getLayerSpecs(this.mEditorInfo.getVisualizationSpecification())) {
			VariableSpecification variableSpec = ls.getVariable();
			if (variableSpec instanceof SourceVariableSpecification) {
				ExtensionSpecification extSpec = this.findTheExtensionSpec(variableSpec);
				if (extSpec != null) {
					String layerValue = extSpec.get(LAYERVALUE_ATTR);
					// A layer is reset only when it already has a value and that value differs
					// from the stored one; layers with a null value are left as they are.
					if (ls.getValue()!=null && !ls.getValue().equals(layerValue)) {
						ls.setValue(layerValue);
					}
				}
			}
		}
	}

}
