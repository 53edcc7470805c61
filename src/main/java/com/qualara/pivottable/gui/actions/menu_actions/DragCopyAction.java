/*
 * Placeholder menu action registered as "DragCopy"; constructing it only sets the command name and
 * editor info.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

public class DragCopyAction  extends PTBaseAction
{
    public DragCopyAction(PTInfo edInfo)
    {
        super("DragCopy", edInfo);
    }
    
    // does nothing
    public void actionPerformed(ActionEvent e)
    {
    }

}
