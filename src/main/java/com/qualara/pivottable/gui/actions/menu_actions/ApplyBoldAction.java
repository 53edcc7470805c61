/*
 * Changes the bold state of the selected table items, either flipping it per item (toggleFontBold)
 * or forcing it to a given value (setBold). Both methods sort each selected item into data cell,
 * corner cell, dimension title, footnote or table title, and pass the change to the matching
 * CellPropUtil call; items in none of those groups are left alone. Each records one undo step
 * before its loop and neither redraws, so actionPerformed redraws after toggling and callers of
 * setBold must redraw themselves.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class handles setting bold property to dimension and data cells
 */
@SuppressWarnings("serial")
public class ApplyBoldAction extends PTBaseAction {

	public ApplyBoldAction(PTInfo editorInfo) {
    	super("FontBold", editorInfo);
	}

    /**
     * Menu entry point: flips bold for the current selection, then repaints, because
     * toggleFontBold does not.
     */
    public void actionPerformed(ActionEvent evt) {
    	toggleFontBold(mEditorInfo);
    	mEditorInfo.redrawTable();
    }

	/**
	 * Toggles bolding of the selected cells.
	 */
	public static void toggleFontBold(PTInfo 		editorInfo) {
		VisualizationSpecification 	vizSpec 	= editorInfo.getVisualizationSpecification();
		SelectionMgr				selectionMgr= editorInfo.getSelectionMgr();
		
        // With nothing selected, return before the undo call so no undo step is recorded for a
        // no-op.
        if(selectionMgr.size()==0) return;
        
        // Label paths are read once here and passed to dimension-title updates; they are re-read
        // only after such an update.
        ArrayList 	paths 	  	= EditorUtil.getLabelWhereArray(editorInfo);
		// Called once, before any item changes, rather than once per item.
		editorInfo.getUndoManager().addSpecUndo();

       	// Update the selected cells
		for (Iterator iterator = selectionMgr.iterator(); iterator.hasNext();) {
			IPvtSelectItem item = (IPvtSelectItem)iterator.next();

			SetCellPropertiesSpecification cellPropSpec;
			AbstractSpecification spec;
			// The branches are tested in this order and the first match wins, so an item that
			// passes more than one test is handled only by the earliest.
			if(EditorUtil.isDataCell(item)){
				// Reuse the cell-properties spec already attached to this data cell; if there is
				// none, a new one is built from the parent cell that findParentCellWithFormat
				// returns.
				cellPropSpec = selectionMgr.getSetCellPropertySpec(item, editorInfo);
				if(cellPropSpec == null){
					//create new set cell property spec
					cellPropSpec = EditorUtil.createSetCellPropertiesSpec(item, editorInfo,
							EditorUtil.findParentCellWithFormat(item, editorInfo));
				}
				CellPropUtil.toggleDataCellFontBold(cellPropSpec, editorInfo);
			
			}else if(EditorUtil.isCornerCell(item)){
				// Corner cells, footnotes and table titles are looked up in the visualization spec
				// by item name; when the lookup returns null the item is skipped without error.
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.toggleCornerCellFontBold(spec);
				
			}else if (EditorUtil.isDimensionTitle(item)){
				CellPropUtil.toggleDimensionCellFontBold(item, 
						paths, editorInfo);	
				//labels could have changed from applying cell property specs
				paths = EditorUtil.getLabelWhereArray(editorInfo);
			}else if (EditorUtil.isFootnote(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.toggleLabelFrameFontBold(spec);
			}else if (EditorUtil.isTableTitle(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.toggleLabelFrameFontBold(spec);
			}
		}
	}

    /**
     * Sets bold for selected cells.
     * @param editorInfo
     * @param bold True if font is bold
     */
    public static void setBold(PTInfo 		editorInfo, boolean bold) {
		// Same flow as toggleFontBold but writes the given value, so running it twice gives the
		// same result; data-cell specs come from the script variant of the lookup, and no redraw
		// happens here.
		VisualizationSpecification 	vizSpec 	= editorInfo.getVisualizationSpecification();
        SelectionMgr				selectionMgr= editorInfo.getSelectionMgr();
        
        if(selectionMgr.size()==0) return;

        ArrayList 	pathObj 	  	= EditorUtil.getLabelWhereArray(editorInfo);
		editorInfo.getUndoManager().addSpecUndo();

       	// Update the selected cells
		for (Iterator iterator = selectionMgr.iterator(); iterator.hasNext();) {
			IPvtSelectItem item = (IPvtSelectItem)iterator.next();

			SetCellPropertiesSpecification cellPropSpec;
			AbstractSpecification spec;
			if(EditorUtil.isDataCell(item)){
				cellPropSpec = selectionMgr.getSetCellPropertySpecForScript(item, editorInfo);
				if(cellPropSpec == null){
					//create new set cell property spec
					cellPropSpec = EditorUtil.createSetCellPropertiesSpec(item, editorInfo,
							EditorUtil.findParentCellWithFormat(item, editorInfo));
				}
				CellPropUtil.setDataCellFontBold(cellPropSpec, editorInfo, bold);
			
			}else if(EditorUtil.isCornerCell(item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setCornerCellFontBold(spec, bold);
				
			}else if (EditorUtil.isDimensionTitle(item)){
				CellPropUtil.setDimensionCellFontBold(item, 
						pathObj, editorInfo, bold);
				//labels could have changed from applying cell property specs
				pathObj = EditorUtil.getLabelWhereArray(editorInfo);

			}else if (EditorUtil.isFootnote(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameFontBold(spec, bold);
			}else if (EditorUtil.isTableTitle(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameFontBold(spec, bold);

			}
			
		}
    }
}
