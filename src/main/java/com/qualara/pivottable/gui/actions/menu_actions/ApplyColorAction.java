/*
 * Menu action that sets the text color of selected pivot table cells. actionPerformed reacts only
 * to drop-menu apply events: it takes their color, passes it to setTextColor and then redraws the
 * table. setTextColor adds one undo entry and then walks the selection, choosing a color setter by
 * item kind: data cell, corner cell, dimension title, footnote or table title.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.uitools.drop_menu_button.DropApplyEvent;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class handles set text color to dimension and data cells
 */
@SuppressWarnings("serial")
public class ApplyColorAction extends PTBaseAction {

	public ApplyColorAction(PTInfo editorInfo) {
		super("CellTextColor", editorInfo);
	}

    public void actionPerformed(ActionEvent evt) {
       // Any other event type falls through with no change and no redraw.
       if ((Object)evt instanceof DropApplyEvent){
          DropApplyEvent dummy = (DropApplyEvent)(Object)evt;

          setTextColor(dummy.getColor(), mEditorInfo, false);
      	mEditorInfo.redrawTable();
       }
    }

    /**
     * Sets text colors of the selected cells.
     * @param color color select from color drop menu
     * @param editorInfo
     * @param fromScript True to look up the cell property spec for script use
     */
    public static void setTextColor(Color color, PTInfo editorInfo, boolean fromScript) {
		VisualizationSpecification 	vizSpec 	= editorInfo.getVisualizationSpecification();
      	SelectionMgr				selectionMgr= editorInfo.getSelectionMgr();
		
        // An empty selection returns here, before the undo entry is added, so nothing is recorded.
        if(selectionMgr.size()==0) return;
        
        ArrayList 	paths 	  	= EditorUtil.getLabelWhereArray(editorInfo);
		// The undo entry is added once per call, before the loop changes any spec.
		editorInfo.getUndoManager().addSpecUndo();

       	// Update the selected cells
		for (Iterator iterator = selectionMgr.iterator(); iterator.hasNext();) {
			IPvtSelectItem item = (IPvtSelectItem)iterator.next();

			SetCellPropertiesSpecification cellPropSpec = null;
			AbstractSpecification spec;
			// Items that match none of the five kinds are skipped.
			if(EditorUtil.isDataCell(item)){
				// Script callers use a separate lookup for the existing cell property spec.
				if (fromScript)
					cellPropSpec = selectionMgr.getSetCellPropertySpecForScript(item, editorInfo);
				else
					cellPropSpec = selectionMgr.getSetCellPropertySpec(item, editorInfo);
				// If no spec exists, a new one is created from the item and the parent cell found
				// by findParentCellWithFormat.
				if(cellPropSpec == null){
					//no existing set cell property spec, create new one.
					cellPropSpec = EditorUtil.createSetCellPropertiesSpec(item, editorInfo, 
															EditorUtil.findParentCellWithFormat(item, editorInfo));
				}
				CellPropUtil.setDataCellTextColor(cellPropSpec, color, editorInfo);
				
			}else if(EditorUtil.isCornerCell(item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				// A corner cell whose name has no spec is left unchanged.
				if(spec != null)
					CellPropUtil.setCornerCellTextColor(spec, color);
				
			}else if (EditorUtil.isDimensionTitle(item)){
				// Dimension titles are colored using the label paths. The paths are then re-read
				// because applying the color can change labels, and later items need the current
				// paths.
				CellPropUtil.setDimensionCellTextColor(item, color, 
						paths, editorInfo);
				//labels could have changed from applying cell property specs
				paths = EditorUtil.getLabelWhereArray(editorInfo);
			}else if (EditorUtil.isFootnote(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameTextColor(spec, color);
			}else if (EditorUtil.isTableTitle(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameTextColor(spec, color);
			}
		}
	}
}
