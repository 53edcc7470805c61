package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class ToolBarAction extends PTBaseAction{
    public ToolBarAction(PTInfo editorInfo){
        super("Toolbar", editorInfo);
    }

    /**
     *  Returns the check status of the action.
     *
     *  @return     true if checked; false if not checked
     */
    public boolean getMenuItemCheckStatus(TableEditorFrame editorFrame) {
        return mEditorInfo.getEditorFrame().getToolBar().isVisible();
    }

    /**
     *  Causes action to be performed. The toolbar will be toggled
     *  between being showed and hidden.
     *
     *  @param event    Triggered Event
     */
    public void actionPerformed(ActionEvent event) {
        mEditorInfo.getEditorFrame().toggleToolBarViewState();
    }
}
