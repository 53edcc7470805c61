/*
 * Builds the Pivot menu with the reorder submenu, transpose, a pivoting trays toggle and a
 * go-to-layer action.
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public class PivotMenu extends JMenu {
  
  public PivotMenu(PTInfo pvtInfo) {
    super(PTResUtil.getString("Pivot"));
    setMnemonic(PTResUtil.getAccessKey("Pivot"));
    
    add(new ReorderMenu(pvtInfo));
    add(pvtInfo.getActionManager().getAction("TransposeRowColumn"));
    
    // The tray toggle starts checked and also notifies the editor frame as an ActionListener, in
    // addition to the frame's menu listener on the whole menu.
    JCheckBoxMenuItem cb = new JCheckBoxMenuItem(pvtInfo.getActionManager().getAction("PivotingTrays"));                                                                                 
    cb.setState(true); 
    cb.addActionListener(pvtInfo.getEditorFrame());
    add(cb);
    add(pvtInfo.getActionManager().getAction("GotoLayer"));
    addMenuListener(pvtInfo.getEditorFrame());   
  }
}
