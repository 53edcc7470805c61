/*
 * Builds the Insert menu with actions for adding a title, caption and footnote, and registers the
 * editor frame as its menu listener.
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;

import javax.swing.JMenu;

public class InsertMenu extends JMenu {
  public InsertMenu(PTInfo pvtInfo) {    
    super(PTResUtil.getString("Insert"));
    setMnemonic(PTResUtil.getAccessKey("Insert"));
    add(pvtInfo.getActionManager().getAction("Title"));  
    add(pvtInfo.getActionManager().getAction("Caption"));
    add(pvtInfo.getActionManager().getAction("Footnote"));
    addMenuListener(pvtInfo.getEditorFrame());
  }
}
