/*
 * Applies an in-place data cell edit. The entry method gathers the facet reference variables,
 * turns an empty string into null, and passes both to the overload that records the change with
 * the undo manager.
 */
package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.vis.specification.Specification;

import java.util.ArrayList;

public class DataCellEditHandler implements InPlaceEditHandler {

	public static DataCellEditHandler TEXT_HANDLER = new DataCellEditHandler();

	public void update(String newText, PTInfo pti, IPvtSelectItem checkDimItem) {
		// Both methods return without effect while the selection is empty.
		if (pti.getSelectionMgr().size() == 0)
			return;
		ArrayList<Specification> refVars = DataManager.getFacetReferenceVariables(pti);
		//Empty edited contents are passed on as null.
		newText = (newText!= null && newText.length() ==0) ? null : newText;	
		update(newText, pti, checkDimItem, refVars);
		
	}

	/**
	 * Callers with precomputed reference variables can call this directly, but then empty text is
	 * not converted to null.
	 */
	public void update(String newText, PTInfo pti, IPvtSelectItem checkDimItem, ArrayList<Specification> refVars) {
		if (pti.getSelectionMgr().size() == 0)
			return;
		pti.getUndoManager().addDataCellUndo(checkDimItem, newText, refVars );
	}

}
