/*
 * Undoes the last edit through the editor's undo manager. The enable check refreshes the menu
 * label and enables the item only when an undo manager exists and can undo. Performing the action
 * undoes the edit, resets the general preview, checks the restored specification and redraws the
 * table.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.table_properties.GeneralPreview;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;

import java.awt.event.ActionEvent;

import javax.swing.Action;

@SuppressWarnings("serial")
public class UndoAction extends PTBaseAction{
    public UndoAction(PTInfo editorInfo){
        super("Undo", editorInfo);
    }

    /**
     *  Returns the enable status of the action.
     *
     *  @return     true if enabled; false if disabled
     */

    public boolean getMenuItemEnableStatus(TableEditorFrame editorFrame) {
        if (mEditorInfo.getUndoManager() != null) {
            // Resets the item's name to the resource string for this action's id whenever an undo
            // manager is present.
            putValue(Action.NAME, PTResUtil.getString(mActionId));
        }
        return mEditorInfo.getUndoManager() != null && mEditorInfo.getUndoManager().canUndo();
    }

    /**
     *  Causes action to be performed.
     *
     *  @param event    Triggered Event
     */
    public void actionPerformed(ActionEvent event) {

        mEditorInfo.getUndoManager().undo();
        
        GeneralPreview.reset();
        // Checks the specification restored by the undo before the table is redrawn from it.
        mEditorInfo.getVisualizationSpecification().checkReferentialIntegrity();
        mEditorInfo.redrawTable();
    }
}
