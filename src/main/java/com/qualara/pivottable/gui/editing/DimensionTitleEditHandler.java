/*
 * Applies an in-place dimension title edit. It reads the tick identifiers stored under TICKS_KEY
 * in the item's info and records one undo edit per tick, each with the same text and reference
 * variables.
 */
package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.Specification;

import java.util.ArrayList;

public class DimensionTitleEditHandler implements InPlaceEditHandler {

	public static DimensionTitleEditHandler TEXT_HANDLER = new DimensionTitleEditHandler();

	public void update(String newText, PTInfo pti, IPvtSelectItem item) {
		ArrayList<Specification> refVars = DataManager.getFacetReferenceVariables(pti);
		// The value under TICKS_KEY must be a String array, or the cast throws.
		String[] idxTicks = (String[]) item.getItemInfo().get(ItemInfo.TICKS_KEY);
		// A missing or empty tick array records nothing, while two ticks record two separate undo
		// edits.
		if (idxTicks == null || idxTicks.length <= 0)
			return;
		for (String idxTick : idxTicks) {
			update(newText, pti, item, refVars, idxTick);
		}
	}

	public void update(String newText, PTInfo pti, IPvtSelectItem item, ArrayList<Specification> var, String dim) {
		pti.getUndoManager().addDimentionTitleUndoEdit(item, newText, var, dim);
	}
}
