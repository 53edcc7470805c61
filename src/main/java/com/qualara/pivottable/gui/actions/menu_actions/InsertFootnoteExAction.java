package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;

/**
 * The InsertFootnoteExAction class enables adding footnotes to the selected cells
 * from the context menu.
 */

public class InsertFootnoteExAction extends InsertFootnoteAction {

	public InsertFootnoteExAction(PTInfo editorInfo) 
	{
		super("ContextInsertFootnote", editorInfo );
	}
}
