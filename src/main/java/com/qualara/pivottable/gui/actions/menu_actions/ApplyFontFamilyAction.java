/*
 * Applies a font family chosen in a combo box to every selected table item. actionPerformed takes
 * the chosen name and calls setFontFamily, which records one undo step, routes each selected item
 * by kind to the matching CellPropUtil setter, and redraws the table once at the end. The
 * fromScript flag only changes how an existing data-cell properties spec is looked up.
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

import javax.swing.JComboBox;

/**
 * Sets the font family/face of the table area.
 */
@SuppressWarnings("serial")
public class ApplyFontFamilyAction extends PTBaseAction {

	public ApplyFontFamilyAction(PTInfo editorInfo) {
        super("FontFamily", editorInfo);
    }

    public void actionPerformed(ActionEvent evt) {
    	// Events from any source other than a JComboBox are ignored, as is a null or empty
    	// selected entry.
    	Object obj = evt.getSource();
    	if(obj instanceof JComboBox){
    		JComboBox cb = (JComboBox)obj;
        	String sFontFamily = (String)cb.getSelectedItem();
        	if(sFontFamily != null && sFontFamily.length()>0){
        		setFontFamily(sFontFamily, mEditorInfo, false);
        	}
    	}
    }

    /**
     * Returns early, with no undo step and no redraw, when nothing is selected; otherwise the
     * single redraw after the loop covers all items at once.
     */
    public static void setFontFamily(String sFontFamily, PTInfo editorInfo, boolean fromScript) {
		VisualizationSpecification 	vizSpec 	= editorInfo.getVisualizationSpecification();
		SelectionMgr				selectionMgr= null;

		selectionMgr= editorInfo.getSelectionMgr();
        if(selectionMgr.size()==0) return;
        
        // Label paths are shared across iterations and refreshed only after a dimension title
        // changes, so later titles in the same loop see the updated labels.
        ArrayList paths = EditorUtil.getLabelWhereArray(editorInfo);
		editorInfo.getUndoManager().addSpecUndo();

		// Update the selected cells
		for (Iterator iterator = selectionMgr.iterator(); iterator.hasNext();) {
			IPvtSelectItem item = (IPvtSelectItem)iterator.next();

			SetCellPropertiesSpecification cellPropSpec = null;
			AbstractSpecification spec;
			if(EditorUtil.isDataCell(item)){
				// Script callers use the script-specific lookup; if either lookup finds no spec, a
				// new one is created from the parent cell found by findParentCellWithFormat.
				if (fromScript)
						cellPropSpec = selectionMgr.getSetCellPropertySpecForScript(item, editorInfo);
				else
						cellPropSpec = selectionMgr.getSetCellPropertySpec(item, editorInfo);
				if(cellPropSpec == null){
					//no existing set cell property spec, create new one. 
					cellPropSpec = EditorUtil.createSetCellPropertiesSpec(item, editorInfo, 
							EditorUtil.findParentCellWithFormat(item, editorInfo));
				}
				CellPropUtil.setDataCellFontFamily(cellPropSpec, sFontFamily, editorInfo);
				
			}else if(EditorUtil.isCornerCell(item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setCornerCellFontFamily(spec, sFontFamily);
			
			}else if (EditorUtil.isDimensionTitle(item)){
				CellPropUtil.setDimensionCellFontFamily(item, sFontFamily, 
						paths, editorInfo);
				//labels could have changed from applying cell property specs
				paths = EditorUtil.getLabelWhereArray(editorInfo);
			}else if (EditorUtil.isFootnote(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameFontFamily(spec, sFontFamily);
			}else if (EditorUtil.isTableTitle(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameFontFamily(spec, sFontFamily);
			}
		}
		editorInfo.redrawTable();
	}

}
