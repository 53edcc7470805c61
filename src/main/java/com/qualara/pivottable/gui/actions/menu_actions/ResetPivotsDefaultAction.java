package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

/**
 * ResetPivotsDefaultAction.
 *
 */
public class ResetPivotsDefaultAction extends PTBaseAction {

    /**
     * @param editorInfo Editor Info.
     */
    public ResetPivotsDefaultAction(PTInfo editorInfo) {
        super("ResetDefault", editorInfo);
    }

    /** 
     * update the menu items
     * @param tableEditorFrame TableEditorFrame
     * @return always false; the item is disabled
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame tableEditorFrame) {
        boolean enabled = false;
        return enabled;
    }

    /** 
     * Not implemented for Pivots.
     * @param evt ActionEvent
     */
    public void actionPerformed(ActionEvent evt) {
    }
}
