/*
 * Builds the Edit menu from actions looked up by name in the action manager, grouped by separators
 * into undo/redo, clipboard, text editing, clearing and selection, grouping, find/replace and
 * graph creation. Select and Create Graph are nested submenus. The title and mnemonic come from
 * the resource key "Edit".
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;

import javax.swing.JMenu;

public class EditMenu extends JMenu {
  public EditMenu(PTInfo pvtInfo) {
    super(PTResUtil.getString("Edit"));
    setMnemonic(PTResUtil.getAccessKey("Edit"));
    
    add(pvtInfo.getActionManager().getAction("Undo"));
    add(pvtInfo.getActionManager().getAction("Redo"));
    addSeparator();
    add(pvtInfo.getActionManager().getAction("Cut"));
    add(pvtInfo.getActionManager().getAction("Copy"));
    add(pvtInfo.getActionManager().getAction("Paste"));
    addSeparator();
    
    add(pvtInfo.getActionManager().getAction("EditText"));
    addSeparator();
    add(pvtInfo.getActionManager().getAction("Clear"));
    
    // The selection actions sit in a nested submenu; only the top-level menu gets the editor
    // frame's menu listener below.
    JMenu selectSubMenu = new JMenu(PTResUtil.getString("Select"));
    add(selectSubMenu);      
    selectSubMenu.add(pvtInfo.getActionManager().getAction("SelectTable"));
    selectSubMenu.add(pvtInfo.getActionManager().getAction("SelectTableBody"));
    selectSubMenu.add(pvtInfo.getActionManager().getAction("SelectDataCells"));
    selectSubMenu.add(pvtInfo.getActionManager().getAction("SelectLabelCells"));
    addSeparator();      
    
    add(pvtInfo.getActionManager().getAction("UnGroup"));
    add(pvtInfo.getActionManager().getAction("Group"));
    add(pvtInfo.getActionManager().getAction("DragCopy"));
    addSeparator();
    
    add(pvtInfo.getActionManager().getAction("Find"));
    add(pvtInfo.getActionManager().getAction("FindNext"));
    add(pvtInfo.getActionManager().getAction("Replace"));
    addSeparator();
    
    // Create Graph submenu
    JMenu graphSubMenu = new JMenu(PTResUtil.getString("CreateGraph"));
    add(graphSubMenu);

    graphSubMenu.add(pvtInfo.getActionManager().getAction("CreateBar"));
    graphSubMenu.add(pvtInfo.getActionManager().getAction("CreateDot"));
    graphSubMenu.add(pvtInfo.getActionManager().getAction("CreateLine"));
    graphSubMenu.add(pvtInfo.getActionManager().getAction("CreateArea"));
    graphSubMenu.add(pvtInfo.getActionManager().getAction("CreatePie"));
    
    // Registers the editor frame as a MenuListener, so it is notified when this menu is selected,
    // deselected or canceled.
    addMenuListener(pvtInfo.getEditorFrame());
  }
}
