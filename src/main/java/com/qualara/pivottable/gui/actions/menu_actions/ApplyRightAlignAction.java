/*
 * Right-aligns cell text when the menu item is invoked, by handing the RIGHT alignment constant
 * and the editor state inherited from the base class to the shared cell-property helper.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.event.ActionEvent;

/**
 * Implements "Edit | Cell properties | Align Right" menu item
 */
public class ApplyRightAlignAction extends PTBaseAction
    {
    /** constructor */
    public ApplyRightAlignAction(PTInfo pInfo)
        {
        super("RightAlign", pInfo);
        }

    public void actionPerformed(ActionEvent e)
        {
        CellPropUtil.setCellTextAlignment(TextAlignmentType.RIGHT, mEditorInfo);
        }
    
    }
