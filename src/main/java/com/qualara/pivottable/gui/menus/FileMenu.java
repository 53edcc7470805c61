/*
 * Builds the File menu, which always holds Close and puts SaveXml before it only when the system
 * property saveXml equals "true".
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;

import javax.swing.JMenu;

/**
 * This class is used to construct the File Menu.
 */
public class FileMenu extends JMenu {
  public FileMenu(PTInfo pvtInfo) {   
    super(PTResUtil.getString("File"));
    setMnemonic(PTResUtil.getAccessKey("File"));
    
    String value = System.getProperty("saveXml");
	// The comparison is exact, so an unset property or a value such as "TRUE" hides the entry.
	if(value != null && value.equals("true")){    
      add(pvtInfo.getActionManager().getAction("SaveXml"));
    }    
    add(pvtInfo.getActionManager().getAction("Close"));
    addMenuListener(pvtInfo.getEditorFrame());
  }
}
