package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.TableToChartProcessor;

import java.awt.event.ActionEvent;

/**
 * <code>CreateDotAction</code> contains the action performed when a user wants to create a <b>Dot</b> chart from the
 * current table.
 */
public class CreateDotAction extends PTBaseAction
    {

    /**
     * Constructor
     * @param pInfo PTInfo
     */
    public CreateDotAction(PTInfo pInfo)
        {
        super("CreateDot", pInfo); // NON-NLS
        }

    /**
     * Menu item is enabled when editor info is present.
     * @return true if menu item should be enabled
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame frame)
        {
        return mEditorInfo != null;
        }

    /**
     * Creates an <b>Dot</b> chart from the current table.
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
        {
        TableToChartProcessor tcp = TableToChartProcessor.getTableToChartProcessor();
        tcp.execute(mEditorInfo, "CreateDot");
        }
    }
