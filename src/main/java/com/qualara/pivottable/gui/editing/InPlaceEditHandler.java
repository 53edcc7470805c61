package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;

/** An interface for editing cell content. */
public interface InPlaceEditHandler
	{
	/**  Update the cell and add undo to the undoManager. */
	void update( String newText, PTInfo pti, IPvtSelectItem item )  throws Exception;
	}
