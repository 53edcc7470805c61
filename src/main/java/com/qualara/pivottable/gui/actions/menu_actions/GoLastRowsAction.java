/*
 * Menu action that moves the filtered data view to its last page, whose index is the total page
 * count minus one, and then navigates there.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.vizimager.DataFilterInfo;

import java.awt.event.ActionEvent;

/**
 * This class is the action for the view last rows menu item
 *
 */
public class GoLastRowsAction extends PTBaseAction {

    public GoLastRowsAction(PTInfo editorInfo) {
        super("GoLastRows", editorInfo);
    }

    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame tableEditor) {
        boolean enable = false;

        DataFilterInfo dfInfo = mEditorInfo.getDataFilterInfo();
        if (dfInfo != null) {
            // Enabled only when pages exist and the active page is not the last one; with 5 pages,
            // active ids 0 to 3 enable it and 4 disables it.
            enable = (dfInfo.getTotalPageCount() > 0)
                    && (dfInfo.getActivePageId() != (dfInfo
                            .getTotalPageCount() - 1));
        }

        return enable;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DataFilterInfo dfInfo = mEditorInfo.getDataFilterInfo();
        if (dfInfo != null) {
            int lastPage = dfInfo.getTotalPageCount() - 1;
            // A total count of 0 gives lastPage -1, so nothing changes.
            if (lastPage >= 0) {
                dfInfo.setActivePageId(lastPage);
                mEditorInfo.navigatePage();
            }
        }
    }
}
