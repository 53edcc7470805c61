package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

/**
 * Implements "File | Close" menu action
 */
public class CloseAction extends PTBaseAction
    {

    /**
     * Constructor
     */
    public CloseAction(PTInfo pInfo)
        {
        super("Close", pInfo);
        }

    /**
     * Called when action is invoked (i.e. menu item is clicked).
     */
    public void actionPerformed(ActionEvent e)
        {
        mEditorInfo.getEditorFrame().closeEditor();
        }
    }
