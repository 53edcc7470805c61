/*
 * Menu action that hands the current editor info and the "CreateRibbon" command name to the shared
 * TableToChartProcessor. Its menu item is reported as disabled whatever the editor state, so the
 * work only runs when actionPerformed is called directly.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.TableToChartProcessor;

import java.awt.event.ActionEvent;

public class CreateRibbonAction extends PTBaseAction
{
    public CreateRibbonAction(PTInfo edInfo)
    {
        super("CreateRibbon", edInfo);
    }
    
    
    public boolean getMenuItemEnableStatus(TableEditorFrame edFrame)
    {
    	// this menu command is always disabled
        return(false);
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        TableToChartProcessor tableToChartProcessor = TableToChartProcessor.getTableToChartProcessor();
        tableToChartProcessor.execute(mEditorInfo, "CreateRibbon");                
    }
}
