/*
 * Applies an in-place text edit by recording it with the undo manager as a footnote edit, and does
 * nothing while the selection is empty.
 */
package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;

public class CaptionEditHandler implements InPlaceEditHandler {

	public static CaptionEditHandler TEXT_HANDLER = new CaptionEditHandler();

	public void update(String newText, PTInfo pti, IPvtSelectItem item) throws Exception {
		if (pti.getSelectionMgr().size() == 0)
			return;
		pti.getUndoManager().addFootnoteUndo(item, newText);
	}
}
