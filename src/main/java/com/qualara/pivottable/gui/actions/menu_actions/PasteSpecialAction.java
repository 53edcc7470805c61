/*
 * Menu action registered as PasteSpecial; enablement is left to PTBaseAction, and the handler does
 * no work.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

public class PasteSpecialAction extends PTBaseAction {

    public PasteSpecialAction(PTInfo info) {
        super("PasteSpecial", info);
    }

    public void actionPerformed(ActionEvent cmd) {
        // PasteSpecial dialog 目前不做
    }

}
