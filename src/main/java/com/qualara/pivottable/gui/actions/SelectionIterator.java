/*
 * Walks the current selection and hands each selected item to an Applier callback chosen by the
 * item's kind. The kinds are data cell, corner cell, dimension title, footnote, and table title or
 * caption. For data cells it reuses a SetCellPropertiesSpecification found through the selection
 * manager, or creates one, so the applier always gets a specification. Corner, footnote and title
 * items are looked up in the visualization specification by item name. They are skipped when no
 * specification exists, and footnotes, titles and captions are also skipped when the specification
 * is not a label frame. Items matching none of the kinds are ignored.
 */
package com.qualara.pivottable.gui.actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;

import java.util.ArrayList;
import java.util.Iterator;

class SelectionIterator {
	
	private PTInfo  info;
	/**
	 * Selects which selection-manager lookup is used for an existing data-cell specification: the
	 * script variant when true, the regular one otherwise.
	 */
	private boolean isScript;
	
	public SelectionIterator(PTInfo info, boolean isScript) {
		this.info     = info;
		this.isScript = isScript;
	}
	
	/**
	 * Equivalent to the two-argument constructor with isScript false.
	 */
	public SelectionIterator(PTInfo info) {
		this.info     = info;
		this.isScript = false;
	}

	/**
	 * visit each item in the select cells
	 * @param applier  an object to visit the cells
	 */
	void  apply(Applier  applier) {
		// Built once before the loop and rebuilt after each dimension title is handled.
		ArrayList<WhereSpecification> labelWhereArray = EditorUtil.getLabelWhereArray( info );
		VisualizationSpecification  visSpec      = info.getVisualizationSpecification();
		SelectionMgr                selectionMgr = info.getSelectionMgr();

		Iterator<IPvtSelectItem> iter = selectionMgr.iterator();
		while (iter.hasNext()) {
			IPvtSelectItem item = iter.next();

			// The branches are tested in order and only the first match runs. An item that passes
			// several checks is handled once, by the earliest matching branch.
			if (EditorUtil.isDataCell(item)) {
				// For a data cell we need to turn
				// on the cell visual properties.

				SetCellPropertiesSpecification   setCellPropertiesSpec = null;

				// Get an existing SetCellPropertiesSpecification if there is
				// one
				if (this.isScript) {
					setCellPropertiesSpec = selectionMgr.getSetCellPropertySpecForScript( item, info );	
				}
				else {
					setCellPropertiesSpec = selectionMgr.getSetCellPropertySpec( item, info );    
				}

				// No existing specification was found by the chosen lookup, so one is created
				// through EditorUtil. This guarantees that applyToDataCell never receives null
				// from this loop.
				if (setCellPropertiesSpec == null) {
					setCellPropertiesSpec = EditorUtil.createSetCellPropertiesSpec(item, info);
				}

				applier.applyToDataCell(setCellPropertiesSpec);
			}
			else if (EditorUtil.isCornerCell(item)) {
				// Corner cells pass any non-null AbstractSpecification to the applier without
				// narrowing it to a label frame.
				AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(item.getName());
				if (spec != null) {
					applier.applyToCornerCell(spec);
				}
			}
			else if (EditorUtil.isDimensionTitle(item)) {
				applier.applyToDimensionCell(item, labelWhereArray);
				// The next dimension title gets a freshly built array instead of the one just
				// passed to the applier.
				labelWhereArray = EditorUtil.getLabelWhereArray( info );
			}
			else if (EditorUtil.isFootnote(info, item)) {
				AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(item.getName());
				// The instanceof test also fails for null, so a footnote whose specification is
				// missing or is not a LabelFrameSpecification is silently skipped.
				if (spec != null  &&  spec instanceof LabelFrameSpecification) {
					applier.applyToLabelFrame((LabelFrameSpecification) spec);
				}
			}
			else if (EditorUtil.isTableTitle( info, item)  ||  EditorUtil.isCaption(info, item)) {
				// Titles and captions take the same label-frame path as footnotes.
				AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(item.getName());
				if (spec != null  &&  spec instanceof LabelFrameSpecification) {
					applier.applyToLabelFrame((LabelFrameSpecification) spec);
				}
			}
		}     	
	}


}
