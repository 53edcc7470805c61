/*
 * Builds the Help menu holding a single help topics action, titled and given a mnemonic from the
 * "Help" resource key.
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;

import javax.swing.JMenu;

public class HelpMenu extends JMenu {
  
  public HelpMenu(PTInfo pvtInfo) {
    this(pvtInfo, false);
  }
  
  public HelpMenu(PTInfo pvtInfo, boolean windowed) {
    super(PTResUtil.getString("Help"));
    setMnemonic(PTResUtil.getAccessKey("Help"));
    
    add(pvtInfo.getActionManager().getAction("help_pt_Topics"));
  }
}
