package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class FindInTableAction extends PTBaseAction
{
    public FindInTableAction(PTInfo edInfo)
    {
        super("Find", edInfo);
    }
    

    /**
     * Shows the find dialog over the frame where editing takes place.
     */
    public void actionPerformed(ActionEvent e)
    {
        JFrame parentFrame = null;
        // During in-place editing the dialog is parented to the window holding the image
        // component, otherwise to the editor frame.
        if (mEditorInfo.isInplaceEditing()) // determine parent frame for find dialog
            parentFrame = (JFrame)mEditorInfo.getInplaceImageComponent().getTopLevelAncestor();
        else
            parentFrame = mEditorInfo.getEditorFrame();
        mEditorInfo.getSearchProxy().showFindDialog(parentFrame, false);            
        
    }

}
