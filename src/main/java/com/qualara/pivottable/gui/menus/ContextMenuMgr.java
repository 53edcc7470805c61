/*
 * Maps a mouse position on the pivot table to a context kind and supplies a popup menu built in
 * advance for each kind. getContextFor hit-tests the point against the selection manager's items
 * and classifies the first hit with EditorUtil. Its result is meant for getContextMenu, which is a
 * plain map lookup.
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.ItemInfo;

import java.awt.Point;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

/**
 * This class manages context menus and their creation.
 * 
 */
public class ContextMenuMgr {
	private PTInfo mPvtInfo;
	/**
	 * Filled once in the constructor with one menu per kind except None; the two tray kinds get
	 * PTTraysContextMenu, all others the general PTContextMenu.
	 */
	private Map<ContextFor, PTContextMenu> mContextMap = new HashMap<ContextFor, PTContextMenu>();
	
	public ContextMenuMgr(PTInfo pvtInfo) {
		mPvtInfo = pvtInfo;
		mContextMap.put(ContextFor.Corner, new PTContextMenu(mPvtInfo, ContextFor.Corner));
		mContextMap.put(ContextFor.Label, new PTContextMenu(mPvtInfo, ContextFor.Label));
		mContextMap.put(ContextFor.Data, new PTContextMenu(mPvtInfo, ContextFor.Data));
		mContextMap.put(ContextFor.Title, new PTContextMenu(mPvtInfo, ContextFor.Title));
		mContextMap.put(ContextFor.Footnote, new PTContextMenu(mPvtInfo, ContextFor.Footnote));
		mContextMap.put(ContextFor.Caption, new PTContextMenu(mPvtInfo, ContextFor.Caption));
		mContextMap.put(ContextFor.TraysOnItem, new PTTraysContextMenu(mPvtInfo, ContextFor.TraysOnItem));
		mContextMap.put(ContextFor.TraysOffItem, new PTTraysContextMenu(mPvtInfo, ContextFor.TraysOffItem));
	}
	
	/**
	 * Returns the correct context menu for the given cf
	 * @param cf indicating the type of context
	 * @return PTContextMenu
	 */
	public PTContextMenu getContextMenu(ContextFor cf) {
		// None has no entry in the map; it and any other unmapped kind give null.
		if (cf == ContextFor.None) return null;
		return mContextMap.get(cf);
	}
	
	/**
	 * 
	 * @param loc the mouse location
	 * @return the predicted {@link ContextFor} value, if error then returns {@link ContextFor#None}
	 */
	public ContextFor getContextFor(Point loc) {
		ContextFor cf = ContextFor.None;
		SelectionMgr sm = mPvtInfo.getSelectionMgr();
		IPvtSelectItem foundItem = null;
	    // First pass: an item that has a selection shape is tested against that shape alone,
	    // otherwise against the SHAPE_KEY shapes of its main ItemInfo. The scan stops at the first
	    // hit, so where shapes overlap the item met first in the selection manager's iteration
	    // wins.
	    search:
	    for (IPvtSelectItem sci : sm){
	    	if (sci.getSelectionShape() == null) {
			    ItemInfo ii = sci.getItemInfo();
			    Shape[] shapes = (Shape[]) ii.get(ItemInfo.SHAPE_KEY);
			    if (shapes != null) {
			      for (Shape s : shapes) {
					if (s.contains(loc.x, loc.y)) {
					  foundItem = sci;
					  break search;
					}
				  }
			    }
	    	} else if(sci.getSelectionShape().contains(loc.x, loc.y)) {
	    		foundItem = sci;
	    		break;
	    	}
	    }
		 
		// Runs only when the first pass missed, testing the shapes of every ItemInfo of each item.
		if (foundItem == null) {
			fallback:
			for (IPvtSelectItem sci : sm){
				ItemInfo[] itemInfos = sci.getItemInfos();
				for(ItemInfo ii : itemInfos) {
					Shape[] shapes = (Shape[]) ii.get(ItemInfo.SHAPE_KEY);
					if (shapes != null) {
						for(Shape s : shapes) {
							if(s.contains(loc.x, loc.y)) {
								foundItem = sci;
								break fallback;
							}
						}
					}
				}
			}
		}
		
		// The first matching check decides; a hit that matches none of them, or no hit at all,
		// leaves None, and tray kinds are never returned from here.
		if (foundItem != null) {
			if (EditorUtil.isCornerCell(foundItem)) {
				cf = ContextFor.Corner;
			} else if(EditorUtil.isDimensionTitle(foundItem)) {
				cf = ContextFor.Label;
			} else if(EditorUtil.isDataCell(foundItem)) {
				cf = ContextFor.Data;
			} else if(EditorUtil.isTableTitle(mPvtInfo, foundItem)) {
				cf = ContextFor.Title;
			} else if(EditorUtil.isFootnote(mPvtInfo, foundItem)) {
				cf = ContextFor.Footnote;
			} else if(EditorUtil.isCaption(mPvtInfo, foundItem)) {
				cf = ContextFor.Caption;
			}
		}
		return cf;
	}
	
	/*
	 * ContextFor - this enumeration encapsulates the type of context that might be created
 	 */
	public enum ContextFor {
		Corner, Label, Data, Title, Footnote, Caption, None, TraysOnItem, TraysOffItem
	}
}
