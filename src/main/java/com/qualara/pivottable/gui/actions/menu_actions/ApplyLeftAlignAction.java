/*
 * Menu action that sets left text alignment on the current selection by passing
 * TextAlignmentType.LEFT and the editor state to CellPropUtil.setCellTextAlignment; it does no
 * selection check, undo or redraw of its own.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.event.ActionEvent;

/**
 * This class handles setting left alignment property to dimension and data cells
 */
@SuppressWarnings("serial")
public class ApplyLeftAlignAction extends PTBaseAction {

	public ApplyLeftAlignAction(PTInfo editorInfo) {
    	super("LeftAlign", editorInfo);
	}

    public void actionPerformed(ActionEvent evt) {
    	CellPropUtil.setCellTextAlignment(TextAlignmentType.LEFT, mEditorInfo);
    }
}
