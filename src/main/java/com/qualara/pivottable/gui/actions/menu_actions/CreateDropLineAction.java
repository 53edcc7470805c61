package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.TableToChartProcessor;

import java.awt.event.ActionEvent;

/**
 * <code>CreateDropLineAction</code> contains the action performed when a user wants to create a <b>Drop Line</b> chart from the
 * current table.
 */
public class CreateDropLineAction extends PTBaseAction
    {

    /**
     * Constructor
     * @param pInfo PTInfo
     */
    public CreateDropLineAction(PTInfo pInfo)
        {
        super("CreateDropLine", pInfo); // NON-NLS
        }

    /**
     * Menu item is always disabled.
     * @return true if menu item should be enabled
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame frame)
        {
        return false;
        }

    /**
     * Creates an <b>Drop Line</b> chart from the current table.
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
        {
        TableToChartProcessor tcp = TableToChartProcessor.getTableToChartProcessor();
        tcp.execute(mEditorInfo, "CreateDropLine");
        }
    }
