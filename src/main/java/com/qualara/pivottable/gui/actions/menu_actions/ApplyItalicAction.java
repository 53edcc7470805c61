/*
 * Changes the italic state of the selected table items, either flipping it per item
 * (toggleFontItalic) or forcing it to a given value (setItalic). Each method returns at once on an
 * empty selection, otherwise records one undo step and sends each item, by kind, to the matching
 * CellPropUtil call; unmatched items are ignored. Neither method redraws: actionPerformed repaints
 * after toggling, and callers of setItalic must repaint.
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
 * This class handles setting italic property to dimension and data cells
 */
@SuppressWarnings("serial")
public class ApplyItalicAction extends PTBaseAction {

	public ApplyItalicAction(PTInfo editorInfo) {
        super("FontItalic", editorInfo);
    }

    /**
     * Toggle first, then redraw, since toggleFontItalic leaves the table unpainted.
     */
    public void actionPerformed(ActionEvent evt) {
    	toggleFontItalic(mEditorInfo);
    	mEditorInfo.redrawTable();
    }

    /**
     * Toggles italic for selected cells.
     * @param editorInfo
     */
    public static void toggleFontItalic(PTInfo 		editorInfo) {
		VisualizationSpecification 	vizSpec 	= editorInfo.getVisualizationSpecification();
		SelectionMgr				selectionMgr= editorInfo.getSelectionMgr();

        // Checked before the undo call so an empty selection adds no undo step.
        if(selectionMgr.size()==0) return;
        
        ArrayList 	paths 	  	= EditorUtil.getLabelWhereArray(editorInfo);
		// Recorded once before the loop, not per item.
		editorInfo.getUndoManager().addSpecUndo();
       	// Update the selected cells
		for (Iterator iterator = selectionMgr.iterator(); iterator.hasNext();) {
			IPvtSelectItem item = (IPvtSelectItem)iterator.next();

			SetCellPropertiesSpecification cellPropSpec;
			AbstractSpecification spec;
			// Branch order matters: the first test that matches decides how the item is handled.
			if(EditorUtil.isDataCell(item)){
				// Uses the non-script lookup, while setItalic uses
				// getSetCellPropertySpecForScript; a missing spec is created from the parent cell
				// returned by findParentCellWithFormat.
				cellPropSpec = selectionMgr.getSetCellPropertySpec(item, editorInfo);
				if(cellPropSpec == null){
					//create new set cell property spec
					cellPropSpec = EditorUtil.createSetCellPropertiesSpec(item, editorInfo,
							EditorUtil.findParentCellWithFormat(item, editorInfo));
				}
				CellPropUtil.toggleDataCellFontItalic(cellPropSpec, editorInfo);
				
			}else if(EditorUtil.isCornerCell(item)){
				// Looked up by the item's name; a null result skips the item without error.
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.toggleCornerCellFontItalic(spec);
			}else if (EditorUtil.isDimensionTitle(item)){
				// Receives the current label paths; the array is re-read afterwards so the next
				// dimension title in the selection works from the updated labels.
				CellPropUtil.toggleDimensionCellFontItalic(item, 
						paths, editorInfo);	
				//labels could have changed from applying cell property specs
				paths = EditorUtil.getLabelWhereArray(editorInfo);
			}else if (EditorUtil.isFootnote(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.toggleLabelFrameFontItalic(spec);
			}else if (EditorUtil.isTableTitle(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.toggleLabelFrameFontItalic(spec);
			}
		}
	}

    /**
     * Sets italic for selected cells.
     * @param editorInfo
     * @param italic True if font is italic
     */
    public static void setItalic(PTInfo 		editorInfo, boolean italic) {
		// Sets rather than flips, so a mixed selection ends with every handled item italic or
		// every handled item upright, according to the flag.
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
				// Always the script lookup here, whatever the caller; a null result falls through
				// to creating a new spec.
				cellPropSpec = selectionMgr.getSetCellPropertySpecForScript(item, editorInfo);
				if(cellPropSpec == null){
					//create new set cell property spec
					cellPropSpec = EditorUtil.createSetCellPropertiesSpec(item, editorInfo,
							EditorUtil.findParentCellWithFormat(item, editorInfo));
				}
				CellPropUtil.setDataCellFontItalic(cellPropSpec, editorInfo, italic);
			
			}else if(EditorUtil.isCornerCell(item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setCornerCellFontItalic(spec, italic);
				
			}else if (EditorUtil.isDimensionTitle(item)){
				CellPropUtil.setDimensionCellFontItalic(item, 
						pathObj, editorInfo, italic);
				//labels could have changed from applying cell property specs
				pathObj = EditorUtil.getLabelWhereArray(editorInfo);

			}else if (EditorUtil.isFootnote(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameFontItalic(spec, italic);
				
			}else if (EditorUtil.isTableTitle(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameFontItalic(spec, italic);
			}
		}
    }
}
