package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

/**
 * Implements the "Edit | Copy" menu item.
 */
public class CopyAction extends PTBaseAction
    {

    /**
     * Constructor
     */
    public CopyAction(PTInfo pInfo)
        {
        super("Copy", pInfo);
        }

    /**
     * Called when the action is invoked.
     */
    public void actionPerformed(ActionEvent e)
        {
        mEditorInfo.getEditorFrame().doCopy();
        }
    }
