/*
 * Opens the table look dialog for the current editor, with a localized title and the default
 * resource bundle, parented to the frame that holds the component that fired the event.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.TableLookDialog;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class TableLooksAction extends PTBaseAction{
    public TableLooksAction(PTInfo editorInfo) {
        super("TableLooks", editorInfo);
    }

    /**
     *  Causes action to be performed. The Table Look Dialog will be
     *  opened.
     *
     *  @param event    Triggered Event
     */
    public void actionPerformed(ActionEvent event) {
        // The event source must be a Component, or this cast throws ClassCastException.
        JFrame parentFrame = getFrame((Component)event.getSource());
        String title = PTResUtil.getString("TableLookDlgTitle");
        TableLookDialog dialog = new TableLookDialog(parentFrame, title, PTResUtil.getDefaultResourceBundle(), null, mEditorInfo);
        dialog.setVisible(true);
    }
    
}
