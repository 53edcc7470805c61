/*
 * Menu action that sets mixed text alignment on the current selection by passing
 * TextAlignmentType.MIXED and the editor state to CellPropUtil.setCellTextAlignment; it does no
 * selection check, undo or redraw of its own.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.event.ActionEvent;

/**
 * This class handles setting mixed alignment property to dimension and data cells
 */
@SuppressWarnings("serial")
public class ApplyMixedAlignAction extends PTBaseAction {

	public ApplyMixedAlignAction(PTInfo editorInfo) {
        super("MixedAlign", editorInfo);
	}

    public void actionPerformed(ActionEvent evt) {
    	CellPropUtil.setCellTextAlignment(TextAlignmentType.MIXED, mEditorInfo);
    }
}
