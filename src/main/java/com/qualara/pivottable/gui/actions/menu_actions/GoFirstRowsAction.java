/*
 * Menu action that moves the filtered data view to page 0 and asks the editor to navigate there.
 * It is disabled when there is no filter info or when the view is already on page 0.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.vizimager.DataFilterInfo;

import java.awt.event.ActionEvent;

/**
 * This class is the action for the view first rows menu item
 */
public class GoFirstRowsAction extends PTBaseAction {
    public GoFirstRowsAction(PTInfo editorInfo) {
        super("GoFirstRow", editorInfo);
    }

    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame tableEditor) {
        boolean enable = false;

        DataFilterInfo dfInfo = mEditorInfo.getDataFilterInfo();
        if (dfInfo != null) {
            enable = dfInfo.getActivePageId() != 0;
        }

        return enable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DataFilterInfo dfInfo = mEditorInfo.getDataFilterInfo();
        if (dfInfo != null) {
            // The page id is set before navigatePage so that navigation uses the new page.
            dfInfo.setActivePageId(0);
            mEditorInfo.navigatePage();
        }
    }
}
