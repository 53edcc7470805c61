package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class SelectTitleAction extends PTBaseAction {
    /**
     * Creates a SelectTitleAction for a table editor frame with the default
     * key in the resources file.
     * @param info the info for the relevant pivot table.
     */
    public SelectTitleAction(PTInfo info) {
        super("SelectTableBody", info);
    }

    /**
     * Invoked when the action is triggered, selects the table title.
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        selectTitle(mEditorInfo, false); 
    }

    /**
     * Selects the table title only.
     * @param info The pivot table info.
     * @param selectOnly only add the title to the selection, without redrawing
     */
    public static void selectTitle(PTInfo info, boolean selectOnly) {
    	
    	if (info.getTextEditor() != null) {
    		info.getTextEditor().commitEdit();
    	}
    	
        FrameSpecification titleLabelFrameSpec = null;
        VisualizationSpecification vis = info.getVisualizationSpecification();

        // find all label frames
        Specification[] labelFrames = vis.findDescendantsOfType(LabelFrameSpecification.class);

        LabelSpecification titleLabelSpec = null;
        boolean found = false;
       
        // find the title label
        for (Specification spec : labelFrames) {
            Specification[] labels = spec.findDescendantsOfType(LabelSpecification.class);

            for (Specification labelSpec : labels) {
                LabelSpecification label = (LabelSpecification) labelSpec;
                LabelPurposeType purpose = label.getLabelPurpose();
                
                if (purpose == LabelPurposeType.TITLE) {
                    found = true;
                    titleLabelSpec = label;
                    break;
                }
            }
            
            if (found) {// title label has been found, no need to go through label frames anymore
            	titleLabelFrameSpec = (FrameSpecification)spec;
                break;
            }
        }
        
    	// graph rect
        EditorUtil.getFirstGraphSpec(vis);
    	
        if (titleLabelSpec != null && titleLabelFrameSpec != null) {
            SelectionMgr mgr = info.getSelectionMgr();
            
            // create selection item
            String labelId = titleLabelFrameSpec.getId();
    		ItemInfo itemInfo = ItemInfo.makeItemInfo(labelId, new HashMap());
    		ItemWrapper wrapper = new ItemWrapper(labelId, null, null, itemInfo, null);
    		
    		ArrayList wrappers = new ArrayList();
    		wrappers.add(wrapper);
    		
    		// if only needs selection
    		if (selectOnly) {
    			mgr.addAll(wrappers);
    			return;
    		}
    		
    		// redraw screen
    		vis.fireSpecificationChangedEvent(new SpecificationChangeEvent(
                    new Object(), "redraw chart"));

    		ArrayList itemInfos = mgr.getItemInfosForHighlightShapes(info, wrappers);
    		ArrayList totalSelectedRect = mgr.getTotalSelectedlRect(itemInfos);
    		
    		for(Iterator ir=totalSelectedRect.iterator();ir.hasNext();) {
    			Rectangle r = (Rectangle)ir.next();
    			
                ItemInfo[] pickedItems = ItemPicker.getPickedItems(r, info);
                ArrayList<IPvtSelectItem> items = mgr.getUpdatedSelectionItems(pickedItems, info);
                mgr.addAll(items);
    		}

            info.redrawTable();
        }
    }
}
