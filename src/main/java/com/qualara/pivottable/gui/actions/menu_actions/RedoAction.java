/*
 * Menu action that redoes the last undone step through the editor's undo manager and then redraws
 * the table.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class RedoAction extends PTBaseAction {

    public RedoAction(PTInfo info) {
        super("Redo", info);
    }

    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame ted) {
        // The label is refreshed from the resource keyed by the action id whenever an undo manager
        // exists; without one, the item is disabled.
        if (mEditorInfo.getUndoManager() != null)
            putValue(Action.NAME, PTResUtil.getString(mActionId));
        return mEditorInfo.getUndoManager() != null && mEditorInfo.getUndoManager().canRedo();
    }

    @Override
    public void actionPerformed(ActionEvent cmd) {
        mEditorInfo.getUndoManager().redo();
        mEditorInfo.redrawTable();
    }
}
