package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.uitools.util.IUISearchAndReplaceProxy;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class FindNextInTableAction extends PTBaseAction
{
    public FindNextInTableAction(PTInfo edInfo)
    {
        super("FindNext", edInfo);
    }
    

    public boolean getMenuItemEnableStatus(TableEditorFrame edFrame)
    {
        boolean isEnabled = false;
        
        JFrame parentFrame = null;
        // determine parentFrame based on where if there is a edit in progress
        if (mEditorInfo.isInplaceEditing())
            parentFrame = (JFrame)mEditorInfo.getInplaceImageComponent().getTopLevelAncestor();
        else
            parentFrame = mEditorInfo.getEditorFrame();
        
        IUISearchAndReplaceProxy searchProxy = mEditorInfo.getSearchProxy();
        if (searchProxy != null)
            isEnabled = searchProxy.hasFindItem(parentFrame);
        
        return(isEnabled);
    }

    
    /**
     * Repeats the last find over the frame where editing takes place.
     */
    public void actionPerformed(ActionEvent e)
    {
        JFrame parentFrame = null;
        // determine parentFrame based on where if there is a edit in progress
        if (mEditorInfo.isInplaceEditing())
            parentFrame = (JFrame)mEditorInfo.getInplaceImageComponent().getTopLevelAncestor();
        else
            parentFrame = mEditorInfo.getEditorFrame();
        IUISearchAndReplaceProxy searchProxy = mEditorInfo.getSearchProxy();
        if (searchProxy != null)
            searchProxy.doFindAgain(parentFrame);
    }
}
