/*
 * Applies a font size to every selected table item. actionPerformed turns the combo-box text into
 * a point-based Length and passes it to setFontSize, which records one undo step, routes each
 * selected item by kind to the matching CellPropUtil setter and redraws once at the end. With an
 * empty selection it returns before recording undo or redrawing.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.core_tools.utils.FontUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComboBox;

/**
 * Sets the font size of the table area.
 */
@SuppressWarnings("serial")
public class ApplyFontSizeAction extends PTBaseAction {

	public ApplyFontSizeAction(PTInfo editorInfo) {
        super("FontSize", editorInfo);
    }

    public void actionPerformed(ActionEvent evt) {
    	Object obj = evt.getSource();
    	if(obj instanceof JComboBox){
    		JComboBox cb = (JComboBox)obj;
    		// The cast expects the combo box to hold strings; text that Float.valueOf cannot parse
    		// throws NumberFormatException before any cell changes.
    		String sFontSize = (String)cb.getSelectedItem();
    		if(sFontSize != null && sFontSize.length()>0){
    			// The entry is treated as a logical size: FontUtil maps it to a physical size,
    			// which is rounded to a whole number, written as pixels, then re-expressed in
    			// points. For example, a physical size of 12.4 rounds to 12 and becomes the Length
    			// "12px" before the conversion to PT.
    			int size = Math.round(FontUtil.logicalToPhysicalSize(Float.valueOf(sFontSize).floatValue()));
    			Length length = new Length(size + "px"); //$NON-NLS-1$
    			setFontSize(new Length((float)length.getValueInUnits(UnitType.PT, Float.NaN),UnitType.PT), mEditorInfo, false);
    		}
    	}
    }

    public static void setFontSize(Length length, PTInfo editorInfo, boolean fromScript) {
		VisualizationSpecification 	vizSpec 	= editorInfo.getVisualizationSpecification();
		SelectionMgr				selectionMgr= null;

		selectionMgr= editorInfo.getSelectionMgr();
        if(selectionMgr.size()==0) return;
        
        // Fetched once; later dimension titles in the same loop work from the re-read array, not
        // this first copy.
        ArrayList paths 			= EditorUtil.getLabelWhereArray(editorInfo);
		editorInfo.getUndoManager().addSpecUndo();

		// Update the selected cells
		for (Iterator iterator = selectionMgr.iterator(); iterator.hasNext();) {
			IPvtSelectItem item = (IPvtSelectItem)iterator.next();

			SetCellPropertiesSpecification cellPropSpec = null;
			AbstractSpecification spec;
			if(EditorUtil.isDataCell(item)){
				// fromScript only selects which lookup finds an existing data-cell spec; either
				// way a missing spec is created from the parent cell that findParentCellWithFormat
				// returns.
				if (fromScript)
					cellPropSpec = selectionMgr.getSetCellPropertySpecForScript(item, editorInfo);
				else
					cellPropSpec = selectionMgr.getSetCellPropertySpec(item, editorInfo);
				if(cellPropSpec == null){
					//no existing set cell property spec, create new one.
					cellPropSpec = EditorUtil.createSetCellPropertiesSpec(item, editorInfo, 
																			EditorUtil.findParentCellWithFormat(item, editorInfo));
				}
				CellPropUtil.setDataCellFontSize(cellPropSpec, length, editorInfo);

			}else if(EditorUtil.isCornerCell(item)){
				// Corner cells, footnotes and titles with no spec under the item's name are
				// skipped.
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setCornerCellFontSize(spec, length);

			}else if(EditorUtil.isDimensionTitle(item)){
				CellPropUtil.setDimensionCellFontSize(item, length, 
						paths, editorInfo);
				//labels could have changed from applying cell property specs
				paths = EditorUtil.getLabelWhereArray(editorInfo);
			}else if (EditorUtil.isFootnote(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameFontSize(spec, length);
			}else if (EditorUtil.isTableTitle(editorInfo, item)){
				spec = (AbstractSpecification)vizSpec.getSpecification(item.getName());
				if(spec != null)
					CellPropUtil.setLabelFrameFontSize(spec, length);
			}
		}
		editorInfo.redrawTable();
	}
}
