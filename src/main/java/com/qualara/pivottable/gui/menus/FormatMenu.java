/*
 * Builds the Format menu from named actions in three separator-delimited groups: property and
 * footnote dialogs, autofit and renumbering, then label rotation and page-break controls. The
 * editor frame is registered as its menu listener.
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

public class FormatMenu extends JMenu {
  public FormatMenu(PTInfo pvtInfo) {
    super(PTResUtil.getString("Format"));
    setMnemonic(PTResUtil.getAccessKey("Format"));
    
    add(pvtInfo.getActionManager().getAction("CellProperties"));
    add(pvtInfo.getActionManager().getAction("TableProperties"));
    add(pvtInfo.getActionManager().getAction("TableLooks"));
    add(pvtInfo.getActionManager().getAction("EditFootnotes"));   
    add(pvtInfo.getActionManager().getAction("SetDataCellWidths"));      
    addSeparator();

    add(pvtInfo.getActionManager().getAction("Autofit"));
    add(pvtInfo.getActionManager().getAction("RenumberFootnotes"));      
    addSeparator();

    // The two rotation actions are wrapped in check box items so they show an on/off mark, unlike
    // the plain items around them.
    add(new JCheckBoxMenuItem(pvtInfo.getActionManager().getAction("RotateInnerColumnLabels")));
    add(new JCheckBoxMenuItem(pvtInfo.getActionManager().getAction("RotateOuterRowLabels")));      
    add(pvtInfo.getActionManager().getAction("KeepTogether"));
    add(pvtInfo.getActionManager().getAction("BreakHere"));
    
    add(pvtInfo.getActionManager().getAction("RemoveKeepTogether"));
    add(pvtInfo.getActionManager().getAction("RemoveBreakHere"));    
 
    addMenuListener(pvtInfo.getEditorFrame());
  }
}
