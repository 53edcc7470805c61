/*
 * Menu action registered as MoveLayerToRows; it always reports itself disabled, and its handler
 * does no work.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

public class MoveLayersToRowsAction extends PTBaseAction {

    public MoveLayersToRowsAction(PTInfo info) {
        super("MoveLayerToRows", info);
    }

    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame ted) {
        // PivotingTrays dialog 目前不做
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // PivotingTrays dialog 目前不做
    }
}
