/*
 * Builds a popup menu whose items depend on the kind of table area clicked. Each action is fetched
 * by name from the action manager and has its enabled state and text set from the editor frame at
 * build time. refreshMenuStatus reevaluates these states later, and remove drops an item by its
 * localized text. For None and the two tray kinds the constructor leaves the menu empty.
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.gui.menus.ContextMenuMgr.ContextFor;
import com.qualara.pivottable.resources.PTResUtil;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

public class PTContextMenu extends JPopupMenu {
  protected PTInfo mPvtInfo;  
  public PTContextMenu(PTInfo pvtInfo, ContextFor cf)  {     
    mPvtInfo = pvtInfo;
    // Returning here leaves an empty popup; PTTraysContextMenu calls this constructor with a tray
    // kind and then fills the menu itself.
    if (cf == ContextFor.None || cf == ContextFor.TraysOnItem || cf == ContextFor.TraysOffItem) return;
    if (cf == ContextFor.Label || cf == ContextFor.Corner) {
      addMenuItem(this, "WhatIsThis");    
      addSeparator();
    }
    
    addMenuItem(this, "Cut");   
    addMenuItem(this, "Copy");   
    addMenuItem(this, "Paste");    
    addMenuItem(this, "Clear");   
    addSeparator();      
    
    // Data, title, footnote and caption areas get a single select-table item; labels get a Select
    // submenu plus hide and group items; corners get only HideDimension.
    if (cf == ContextFor.Data || cf == ContextFor.Title || cf == ContextFor.Footnote || 
        cf == ContextFor.Caption) {
      addMenuItem(this, "ContextSelectTable");
    } else if (cf == ContextFor.Label) {            
      JMenu selectSubMenu = new JMenu(PTResUtil.getString("Select"));
      add(selectSubMenu);      
      addMenuItem(selectSubMenu, "SelectTable");
      addMenuItem(selectSubMenu, "SelectDataCells");
      addMenuItem(selectSubMenu, "SelectLabelCells");

      addMenuItem(this, "HideDimension");          
      addMenuItem(this, "ContextHideCategory");     
      addSeparator();      
      addMenuItem(this, "UnGroup");    
      addMenuItem(this, "Group");
    } else if (cf == ContextFor.Corner)  {
      addMenuItem(this, "HideDimension");
    }
    addSeparator();    
            
    // Create Graph submenu
    JMenu graphSubMenu = new JMenu(PTResUtil.getString("CreateGraph"));
    add(graphSubMenu);

    addMenuItem(graphSubMenu, "CreateBar");
    addMenuItem(graphSubMenu, "CreateDot");
    addMenuItem(graphSubMenu, "CreateLine");
    addMenuItem(graphSubMenu, "CreateArea");
    addMenuItem(graphSubMenu, "CreatePie");
    addSeparator();
    
    addMenuItem(this, "TableProperties");
    addMenuItem(this, "CellProperties");
    addMenuItem(this, "TableLooks");
    // Hide is offered only for title, caption and footnote areas.
    if (cf == ContextFor.Title || cf == ContextFor.Caption || cf == ContextFor.Footnote) {
      addMenuItem(this, "Hide");
    }
    // A footnote area gets renumber and edit entries; every other kind gets insert, delete and
    // hide footnote entries instead.
    if (cf == ContextFor.Footnote) {      
      addMenuItem(this, "RenumberFootnotes");
      addMenuItem(this, "EditFootnotes");
    } else {
      addMenuItem(this, "ContextInsertFootnote");
      addMenuItem(this, "ContextDeleteFootnotes");
      addMenuItem(this, "ContextHideFootnotes");
    }
    addSeparator();
    addCheckBoxMenuItem(this, "PivotingTrays");
    addCheckBoxMenuItem(this, "Toolbar");
  }  
  
  /**
   * Sets the action's enabled state and text from the editor frame before adding it, so the item
   * matches the frame's state when the menu is built. Because the state is set on the action
   * itself, other components bound to that action follow it. A parent that is neither a JPopupMenu
   * nor a JMenu gets nothing added.
   */
  protected void addMenuItem(JComponent parent, String actionName) {  
    PTBaseAction action = mPvtInfo.getActionManager().getAction(actionName);
    if (parent instanceof JPopupMenu) {
      action.setEnabled(action.getMenuItemEnableStatus(mPvtInfo.getEditorFrame()));
      action.updateMenuItemText();
      ((JPopupMenu)parent).add(action);
    } else if (parent instanceof JMenu) {
      action.setEnabled(action.getMenuItemEnableStatus(mPvtInfo.getEditorFrame()));
      action.updateMenuItemText();
      ((JMenu)parent).add(action);      
    }
  }
  
  /**
   * Unlike addMenuItem, the check mark and enabled state are set on the new check box item rather
   * than on the action.
   */
  protected void addCheckBoxMenuItem(JComponent parent, String actionName) {
    PTBaseAction action = mPvtInfo.getActionManager().getAction(actionName);
    JCheckBoxMenuItem checkBox = new JCheckBoxMenuItem(action);   
    
    checkBox.setState(action.getMenuItemCheckStatus(mPvtInfo.getEditorFrame()));
    checkBox.setEnabled(action.getMenuItemEnableStatus(mPvtInfo.getEditorFrame()));
    
    if (parent instanceof JPopupMenu) {
      ((JPopupMenu)parent).add(checkBox);
    } else if (parent instanceof JMenu) {
      ((JMenu)parent).add(checkBox);      
    } 
  }
  
  /**
   * Remove the menuItem from this menu in which has the action command given
   * @param actionCommand
   * @return always false
   */
  public boolean remove(String actionCommand) {    
    boolean removed = false;
    // The key is turned into its localized text, which is matched against each item's action
    // command; for a Swing menu item without an explicit action command, that is its label text.
    actionCommand = PTResUtil.getString(actionCommand);
    if(actionCommand==null)return removed;
    for (MenuElement elem : getSubElements()) {
      // JMenu is tested before JMenuItem because JMenu is itself a JMenuItem. Only the first match
      // among the direct children is removed.
      if (elem instanceof JMenu) {
	JMenu menu = (JMenu)elem;
	if (actionCommand.equals(menu.getActionCommand())) {
      remove(menu);
      break;
    }
      } else if (elem instanceof JMenuItem) {
	JMenuItem jmi = (JMenuItem)elem;
	if (actionCommand.equals(jmi.getActionCommand())) {
	  remove(jmi);
	  break;
	}
      }else if(elem instanceof JCheckBoxMenuItem){
        JCheckBoxMenuItem jcbmi = (JCheckBoxMenuItem)elem;
        if(actionCommand.equals(jcbmi.getActionCommand())){
          remove(jcbmi);
          break;
        }
     }
    }
    return removed;
  }
  
  /**
   * Refresh this menu items
   */
  public void refreshMenuStatus() {
    TableEditorFrame tef = mPvtInfo.getEditorFrame();
    Action act = null;
    // Only direct children are visited; submenus are handed to
    // TableEditorFrame.updateMenuEnableStatus.
    for (MenuElement elem : getSubElements()) {
      if (elem instanceof JMenu) {
        TableEditorFrame.updateMenuEnableStatus((JMenu)elem, tef);
      } else if (elem instanceof JCheckBoxMenuItem) {
        JCheckBoxMenuItem cb = (JCheckBoxMenuItem)elem;
        act = cb.getAction();
        if (act instanceof PTBaseAction) {
          PTBaseAction pbAct = (PTBaseAction) act;
          cb.setSelected(pbAct.getMenuItemCheckStatus(tef));
  	      pbAct.setEnabled(pbAct.getMenuItemEnableStatus(tef));
  	      pbAct.updateMenuItemText();
        }
      } else if (elem instanceof JMenuItem) {
	    act = ((JMenuItem)elem).getAction();
	    if (act instanceof PTBaseAction) {
          PTBaseAction pbAct = (PTBaseAction) act;
          pbAct.setEnabled(pbAct.getMenuItemEnableStatus(tef));
	      pbAct.updateMenuItemText();
	    }
      }
    }
  }

}
