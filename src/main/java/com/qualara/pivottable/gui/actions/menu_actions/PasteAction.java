/*
 * Paste menu action that hands both the enabled check and the paste itself to the editor frame.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

public class PasteAction extends PTBaseAction {

    public PasteAction(PTInfo info) {
        super("Paste", info);
    }

    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame ted) {
        return mEditorInfo.getEditorFrame().canPaste();
    }


    public void actionPerformed(ActionEvent cmd) {
        mEditorInfo.getEditorFrame().doPaste();
    }
}
