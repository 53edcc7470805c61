/*
 * Opens the editor's search-and-replace dialog, passing true, over whichever window currently
 * hosts the table.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.uitools.util.IUISearchAndReplaceProxy;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * ReplaceInTableAction.
 * 
 */
public class ReplaceInTableAction extends PTBaseAction {

    /**
     * @param editorInfo Editor Info.
     */
    public ReplaceInTableAction(PTInfo editorInfo) {
        super("Replace", editorInfo);
    }

    /**
     * actionPerformed
     * @param evt ActionEvent
     */
    public void actionPerformed(ActionEvent evt) {
        IUISearchAndReplaceProxy searchProxy = mEditorInfo.getSearchProxy();
        if (searchProxy != null) {
            JFrame frame;
            // During in-place editing the owner is the image component's top-level ancestor, cast
            // to JFrame; otherwise it is the editor frame. With no search proxy the action does
            // nothing.
            if (mEditorInfo.isInplaceEditing()) {
                frame = (JFrame) mEditorInfo.getInplaceImageComponent().getTopLevelAncestor();
            } else {
                frame = mEditorInfo.getEditorFrame();
            }
            searchProxy.showFindDialog(frame, true);
        }
    }
}
