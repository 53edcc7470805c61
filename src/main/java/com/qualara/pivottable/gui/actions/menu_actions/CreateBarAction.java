package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.TableToChartProcessor;

import java.awt.event.ActionEvent;

/**
 * <code>CreateBarAction</code> contains the action performed when a user wants to create a <b>Bar</b> chart from the
 * current table.
 */
public class CreateBarAction extends PTBaseAction
    {

    /**
     * Constructor
     * @param pInfo PTInfo
     */
    public CreateBarAction(PTInfo pInfo)
        {
        super("CreateBar", pInfo); // NON-NLS
        }

    /**
     * @return true if menu item should be enabled
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame frame)
        {
        return mEditorInfo != null;
        }

    /**
     * Creates an <b>Bar</b> chart from the current table.
     * @param evt ActionEvent
     */
    public void actionPerformed(ActionEvent evt)
        {
        TableToChartProcessor tcp = TableToChartProcessor.getTableToChartProcessor();
        tcp.execute(mEditorInfo, "CreateBar");
        }
    }
