/*
 * Menu action registered as NavigateRows. It is enabled only when data-filter info exists and
 * display filtering is on, and its handler does no work.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.vizimager.DataFilterInfo;

import java.awt.event.ActionEvent;

public class NavigateRowsAction extends PTBaseAction {

    public NavigateRowsAction(PTInfo info) {
        super("NavigateRows", info);
    }

    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame ted) {
        // PageScrolling dialog 目前不做
        boolean bNavigateRows = false;
        DataFilterInfo DataFilterInfo = mEditorInfo.getDataFilterInfo();
        if (DataFilterInfo != null)
            if (DataFilterInfo.isDisplayFiltering()) {
                // The non-short-circuit | evaluates every operand. With active page 0 of 3, the
                // third test (1 < 3) gives true; with active page 0 of 1, every test is false, so
                // the item is disabled.
                bNavigateRows =
                        (DataFilterInfo.getActivePageId() != 0 | DataFilterInfo.getActivePageId() - 1 >= 0 |
                         DataFilterInfo.getActivePageId() + 1 < DataFilterInfo.getTotalPageCount() |
                         (DataFilterInfo.getTotalPageCount() > 0 &&
                          DataFilterInfo.getActivePageId() != DataFilterInfo.getTotalPageCount() - 1));
                }
                 return bNavigateRows;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // PageScrolling dialog 目前不做
    }
}
