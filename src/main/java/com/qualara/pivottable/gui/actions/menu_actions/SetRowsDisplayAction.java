package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.DisplayTableByRowDialog;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.vizimager.DataFilterInfo;

import java.awt.event.ActionEvent;

/**
 * SetRowsDisplayAction is a subclass of PTBaseAction that
 * shows the dialog that controls the display of pivot tables by row.
 */
public class SetRowsDisplayAction extends PTBaseAction {
    /**
     * Creates a SetRowsDisplayAction for the given editor window
     *
     * @param editorInfo the info for the relevant pivot table.
     */
    public SetRowsDisplayAction(PTInfo editorInfo) {
        super("SetRowsDisplay", editorInfo);
    }

    /**
     * Called when this action is invoked.
     */
    public void actionPerformed(ActionEvent event) {
	    DataFilterInfo rowDisplayInfo = mEditorInfo.getDataFilterInfo();

        DisplayTableByRowDialog dialog = new DisplayTableByRowDialog(mEditorInfo.getEditorFrame(),
                                             PTResUtil.getDefaultResourceBundle(), null);

        if(rowDisplayInfo != null){
	        dialog.setRowsDisplay(rowDisplayInfo.getRowBreakNumber());
	        dialog.setOrphanTolerance(rowDisplayInfo.getOrphanTolerance());
        }
        
        if (dialog.showDialog()) {
	        if(rowDisplayInfo != null){
		        rowDisplayInfo.setRowBreakNumber(dialog.getRowsDisplay());
		        rowDisplayInfo.setOrphanTolerance(dialog.getOrphanTolerance());
	        }
	        
	        if(rowDisplayInfo != null && rowDisplayInfo.isDisplayFiltering()){
	        	// redraw visualization
	        	mEditorInfo.getEditorFrame().tableRedraw();
	        }
        }
    }
}
