/*
 * Menu toggle for paged row display. The check mark mirrors the data filter info's
 * display-filtering flag. The action flips that flag, adds or removes the navigation panel to
 * match, and redraws the table. If the editor has no data filter info, the item shows unchecked
 * and the action does nothing.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.vizimager.DataFilterInfo;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class DisplayTableByRowsAction extends PTBaseAction
{
    public DisplayTableByRowsAction(PTInfo edInfo)
    {
        super("DisplayTableRows", edInfo);
    }
    
    
    public boolean getMenuItemCheckStatus(TableEditorFrame edFrame)
    {
        boolean isChecked = false;
        
        DataFilterInfo dataFilterInfo = mEditorInfo.getDataFilterInfo();
        if (dataFilterInfo != null)
            isChecked = dataFilterInfo.isDisplayFiltering();
        
        return(isChecked);
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        DataFilterInfo dataFilterInfo = mEditorInfo.getDataFilterInfo();
        if (dataFilterInfo != null)
        {
            // The navigation space is added when filtering is switched on and removed when it is
            // switched off, so the panel follows the flag.
            dataFilterInfo.setDisplayFiltering(!dataFilterInfo.isDisplayFiltering());
            if (dataFilterInfo.isDisplayFiltering())
                mEditorInfo.getTableEditor().insertNavigationSpace();
            else
                mEditorInfo.getTableEditor().removeNavigatePanel();
            mEditorInfo.getEditorFrame().tableRedraw();
            
            // display a warning if the table has fewer than the display rows count 
            if (dataFilterInfo.isDisplayFiltering() 
                    && dataFilterInfo.getTotalRows() <= dataFilterInfo.getRowBreakNumber())
            {
                JOptionPane.showMessageDialog(null, 
                                              PTResUtil.getString("fewer_rows_warning"), //$NON-NLS-1$
                                              PTResUtil.getString("WarningMessageTitle"), //$NON-NLS-1$
                                              JOptionPane.WARNING_MESSAGE);
            }
        }
    }
}
