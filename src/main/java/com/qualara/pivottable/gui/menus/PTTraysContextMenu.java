/*
 * Builds the context menu for the pivoting tray areas. The super constructor adds nothing for tray
 * kinds, so this constructor builds the whole menu: common select, graph and table properties
 * entries, followed by entries specific to the kind.
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.menus.ContextMenuMgr.ContextFor;
import com.qualara.pivottable.resources.PTResUtil;

import javax.swing.JMenu;

public class PTTraysContextMenu extends PTContextMenu {

  public PTTraysContextMenu(PTInfo pvtInfo, ContextFor cf) {
    super(pvtInfo, cf);

    addMenuItem(this, "WhatIsThis");
    
    addSeparator();
    addMenuItem(this, "ContextSelectTable");    
    addSeparator();
    
    JMenu graphSubMenu = new JMenu(PTResUtil.getString("CreateGraph"));
    add(graphSubMenu);

    addMenuItem(graphSubMenu, "CreateBar");
    addMenuItem(graphSubMenu, "CreateDot");
    addMenuItem(graphSubMenu, "CreateLine");
    addMenuItem(graphSubMenu, "CreateArea");
    addMenuItem(graphSubMenu, "CreatePie");
    
    addSeparator();
    addMenuItem(this, "TableProperties");
    
    // The off-tray kind gets the tray and toolbar toggles; the on-tray kind gets cell and look
    // properties plus the hide entries; any other kind adds nothing here.
    if(cf == ContextFor.TraysOffItem) {
      addSeparator();
      addCheckBoxMenuItem(this, "PivotingTrays");
      addCheckBoxMenuItem(this, "Toolbar");
    } else if (cf == ContextFor.TraysOnItem) {
      addMenuItem(this, "CellProperties");
      addMenuItem(this, "TableLooks");
      
      addSeparator();      
      addMenuItem(this, "HideDimension");
      addMenuItem(this, "HideAllCategoryLabels");
    }
    
    
  }
}
