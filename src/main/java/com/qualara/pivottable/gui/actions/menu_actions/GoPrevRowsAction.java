/*
 * Menu action that steps the filtered data view back one page and navigates there. It is enabled
 * only when the active page id is at least 1.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.vizimager.DataFilterInfo;

import java.awt.event.ActionEvent;

/**
 * This class is the action for the view previous rows menu item
 */

public class GoPrevRowsAction extends PTBaseAction {

  public GoPrevRowsAction(PTInfo editorInfo) {
    super("GoPrevRows", editorInfo);
  }

  @Override
  public boolean getMenuItemEnableStatus(TableEditorFrame tableEditor) {
    boolean enable = false;

    DataFilterInfo dfInfo = mEditorInfo.getDataFilterInfo();
    if (dfInfo != null) {
      enable = dfInfo.getActivePageId() - 1 >= 0;
    }

    return enable;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    DataFilterInfo dfInfo = mEditorInfo.getDataFilterInfo();
    if (dfInfo != null) {
      // This repeats the enable check so the page id never drops below 0; page 3 becomes 2, while
      // page 0 is left alone.
      if (dfInfo.getActivePageId() - 1 >= 0) {
        dfInfo.setActivePageId(dfInfo.getActivePageId() - 1);
        mEditorInfo.navigatePage();
      }
    }
  }
}
