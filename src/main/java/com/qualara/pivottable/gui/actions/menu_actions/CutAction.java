/*
 * Menu action whose only work is to forward a cut request to the editor frame held by the shared
 * editor info.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

public class CutAction extends PTBaseAction
{
    public CutAction(PTInfo edInfo)
    {
        super("Cut", edInfo);
    }
    
    public void actionPerformed(ActionEvent e)
    {
        mEditorInfo.getEditorFrame().doCut();        
    }
}
