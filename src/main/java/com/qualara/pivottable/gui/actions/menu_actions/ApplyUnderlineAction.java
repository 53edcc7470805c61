/*
 * Toggles, or sets to a given value, the font underline on every selected pivot-table item. Both
 * entry points follow the same sequence: return if nothing is selected, record an undo snapshot of
 * the specification, then send each selected item by kind (data cell, corner cell, dimension
 * title, or table title, footnote or caption) to the matching CellPropUtil call, and finally
 * redraw the table once. Invoking the action uses the toggle path; setUnderline takes the wanted
 * state as an argument.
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
 * Implements the "Edit | Cell Properties | Toggle Font Underline" menu item.
 */
public class ApplyUnderlineAction extends PTBaseAction
    {
    /**
     * Constructor
     */
    public ApplyUnderlineAction(PTInfo pInfo)
        {
        super("FontUnderline", pInfo);
        }

    /**
     * Called when the action is invoked.
     */
    public void actionPerformed(ActionEvent e) 
        { 
        // The toggle is static and takes the editor state as an argument; here the inherited
        // mEditorInfo is passed.
        toggleFontUnderline(mEditorInfo);
        }
    
    /**
     * Toggles text underline for the specified editor
     */
    public static void toggleFontUnderline(PTInfo pInfo)
        {
        
        VisualizationSpecification vizSpec = pInfo.getVisualizationSpecification();
        AbstractSpecification spec = null;
        SelectionMgr selectionMgr = pInfo.getSelectionMgr();
        IPvtSelectItem selectedItem = null;
        // An empty selection returns before the undo snapshot is taken, so no undo step is
        // recorded for it.
        if (selectionMgr.size() == 0)
	        { 
	        return;
	        }      
        
        // The label-where list is read once before the loop and read again after each dimension
        // title is handled, so the next dimension title in the selection sees the updated list.
        ArrayList labelWhereArray = EditorUtil.getLabelWhereArray(pInfo);
        
        // add this state to undo stack
        pInfo.getUndoManager().addSpecUndo();

        // now if we have more than one selected item apply property to each one
        for (Iterator iter = selectionMgr.iterator(); iter.hasNext();) 
            {
            selectedItem = (IPvtSelectItem)iter.next();
            // Branches are tested in order, so an item recognised as a data cell is never handled
            // by any later branch.
            if (EditorUtil.isDataCell(selectedItem))
                {
                // use SetCellProperty spec for defined text elements if present
                SetCellPropertiesSpecification cellSpec = selectionMgr.getSetCellPropertySpec(selectedItem, pInfo);
                // When the selection manager has no set-cell-properties spec for this data cell,
                // one is created, with the result of findParentCellWithFormat passed in, before
                // the toggle is applied.
                if (cellSpec == null)
                    {
                    cellSpec = EditorUtil.createSetCellPropertiesSpec(selectedItem, pInfo,
                                                                      EditorUtil.findParentCellWithFormat(selectedItem, pInfo));
                    }

                CellPropUtil.toggleDataCellFontUnderline(cellSpec, pInfo);
                }
            else if (EditorUtil.isCornerCell(selectedItem))
                {
                spec = (AbstractSpecification)vizSpec.getSpecification(selectedItem.getName());
                // Corner cells and label frames are looked up in the visualization spec by the
                // item's name; an item with no matching spec is skipped without error.
                if(spec!=null)
                    {
                    CellPropUtil.toggleCornerCellFontUnderline(spec);
                    }
                }
            else if (EditorUtil.isDimensionTitle(selectedItem))
                {
                CellPropUtil.toggleDimensionCellFontUnderline(selectedItem, labelWhereArray, pInfo);
                labelWhereArray = EditorUtil.getLabelWhereArray(pInfo);  // update list
                }
            else if (EditorUtil.isTableTitle(pInfo, selectedItem) || EditorUtil.isFootnote(pInfo, selectedItem) ||
                     EditorUtil.isCaption(pInfo, selectedItem))
                {
                spec = (AbstractSpecification)vizSpec.getSpecification(selectedItem.getName());
                if (spec != null) 
                    {
                    CellPropUtil.toggleLabelFrameFontUnderline(spec);
                    }
                
                }
        	}
	    // A single redraw after the loop covers all the selected items.
	    pInfo.redrawTable();
        }

    /**
     * Adds or removes underline for the selected items.
     */
    public static void setUnderline(PTInfo pInfo, boolean underline)
        {
        VisualizationSpecification vizSpec = pInfo.getVisualizationSpecification();
        AbstractSpecification spec = null;
        SelectionMgr selectionMgr = pInfo.getSelectionMgr();
        IPvtSelectItem selectedItem = null;
        if (selectionMgr.size() == 0)
	        {
	        return;
	        }
        
        ArrayList labelWhereArray = EditorUtil.getLabelWhereArray(pInfo);
        // add this state to undo stack
        pInfo.getUndoManager().addSpecUndo();

        // now if we have more than one selected item apply property to each one
        for (Iterator iter = selectionMgr.iterator(); iter.hasNext();) 
            {
            selectedItem = (IPvtSelectItem)iter.next();
            if (EditorUtil.isDataCell(selectedItem))
                {
                // use SetCellProperty spec for defined text elements if present.
                SetCellPropertiesSpecification cellSpec = selectionMgr.getSetCellPropertySpecForScript(selectedItem, pInfo);
                if (cellSpec == null)
                    {
                    cellSpec = EditorUtil.createSetCellPropertiesSpec(selectedItem, pInfo,
                                                                      EditorUtil.findParentCellWithFormat(selectedItem, pInfo));
                    }

                // The requested underline value is passed to each branch instead of being derived
                // from the item's current state.
                CellPropUtil.setDataCellFontUnderline(cellSpec, pInfo, underline);
                }
            else if (EditorUtil.isCornerCell(selectedItem))
                {
                spec = (AbstractSpecification)vizSpec.getSpecification(selectedItem.getName());
                if (spec != null) 
                    {
                    CellPropUtil.setCornerCellFontUnderline(spec, underline);
                    }
                }
            else if (EditorUtil.isDimensionTitle(selectedItem))
                {
                CellPropUtil.setDimensionCellFontUnderline(selectedItem, labelWhereArray, pInfo, underline);
                labelWhereArray = EditorUtil.getLabelWhereArray(pInfo);  // update list
                }
            else if (EditorUtil.isTableTitle(pInfo, selectedItem) || EditorUtil.isFootnote(pInfo, selectedItem) ||
                     EditorUtil.isCaption(pInfo, selectedItem))
                {
                spec = (AbstractSpecification)vizSpec.getSpecification(selectedItem.getName());
                if (spec != null) 
                    {
                    CellPropUtil.setLabelFrameFontUnderline(spec, underline);
                    }
                }
        	}
	    // Items that match none of the four kinds are left unchanged, but the table is still
	    // redrawn.
	    pInfo.redrawTable();
        }
    }
