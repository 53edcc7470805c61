package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

/**
 * This class is the action for the font menu item
 */
public class FontAction extends PTBaseAction {
    public FontAction(PTInfo editorInfo) {
        super("Font", editorInfo);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }
}
