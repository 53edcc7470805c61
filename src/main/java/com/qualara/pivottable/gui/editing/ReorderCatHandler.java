package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.menu_actions.ReorderInsertBeforeAction;
import com.qualara.pivottable.gui.actions.menu_actions.ReorderSwapAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.uitools.controls.drag_drop.DragPane;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.axis.MajorTicksSpecification;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Handler for reordering categories. These factors are used for drag, cursor, 
 * and context menu actions for categories.
 *   
 */
public class ReorderCatHandler {

	// Cached cursors. Static so they are created only once.
	private static Cursor sHorzDragCursor;
	private static Cursor sVertDragCursor;
	
	// Instance data
	private PTInfo mPvtInfo;
	private JPopupMenu mReorderContextMenu;
	private Point mStartPoint;
	private String mTickAtStartPoint;
	private ReorderInsertBeforeAction mInsertBeforeAction;
	private ReorderSwapAction mSwapAction;
	
	/**
	 * Constructor.
	 * 
	 * @param pvtInfo The PTInfo.
	 */
	public ReorderCatHandler(PTInfo pvtInfo) {
		mPvtInfo = pvtInfo;
		// Create the context menu to be used at end of drag
		mReorderContextMenu = new JPopupMenu();
		// Create the "Insert before" action
		mInsertBeforeAction = new ReorderInsertBeforeAction(pvtInfo);
		// Add the menu item to the context menu
		JMenuItem mi = new JMenuItem(mInsertBeforeAction);
		mReorderContextMenu.add(mi);
		// Create the "Swap" action
		mSwapAction = new ReorderSwapAction(pvtInfo);
		// Add the menu item to the context menu
		mi = new JMenuItem(mSwapAction);
		mReorderContextMenu.add(mi);
	}
	
	/**
	 * Called while dragging; returns true if no further processing should occur.
	 * @param comp The component whose cursor is set.
	 * @param startPoint The point where the mouse dragging started.
	 * @param currentPoint The current point of the dragging.
	 * @return true if the drag was handled here.
	 */
	public boolean onDragging(JComponent comp, Point startPoint, Point currentPoint) {
		boolean result = false;

		SelectionMgr selMgr = mPvtInfo.getSelectionMgr();
		
		if (!selMgr.isSelectedDimensionHeader(startPoint, false))
			return result;
		
		// Get the ticks of the start point
		String[] startPointTicks = selMgr.getSelectedTicks();
		// Lazy-load tick at start point
		setTickAtStartPoint(startPoint);
		
		// For drag and drop, we require one tick selected which is the selected tick at start point.
		if (startPointTicks.length != 1 || mTickAtStartPoint == null ||
				!startPointTicks[0].equals(mTickAtStartPoint)) {
			return result;
		}
	
		Rectangle rect = new Rectangle(Math.min(currentPoint.x, startPoint.x), Math
				.min(currentPoint.y, startPoint.y), Math
				.abs(currentPoint.x - startPoint.x), Math
				.abs(currentPoint.y - startPoint.y));
	
		Collection hitInfos = mPvtInfo.getHitInfos(rect);
		if (EditorUtil.getSpecAtPoint(hitInfos, currentPoint) instanceof MajorTicksSpecification) {
			Cursor cursor;
			if (selMgr.isSelectedItemOnRowHeader())
				cursor = getVertDragCursor();
			else
				cursor = getHorzDragCursor();
			comp.setCursor(cursor);
			result = true;
		} else {
			comp.setCursor(DragPane.getNoDropCursor());
			result = true;
		}
		return result;
	}
	
	/** 
	 * Called when the mouse is released in a drag operation.
	 * @param moveComponent The component whose cursor is reset.
	 * @param popupParent The parent of the context menu.
	 * @param startPoint The point where the context menu is shown.
	 * @param endPoint The point where the mouse was released.
	 */
	public void endDragging(JComponent moveComponent, Component popupParent, Point startPoint, Point endPoint) {
		// Clean up custom cursors.
		moveComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

		String endPointTick = getTickAtPoint(endPoint);
		
		// Set up context menu fields for the ones not set already in constructor
		mInsertBeforeAction.setCurrentTick(mTickAtStartPoint);
		mInsertBeforeAction.setTargetTick(endPointTick);
		mSwapAction.setCurrentTick(mTickAtStartPoint);
		mSwapAction.setTargetTick(endPointTick);
		mReorderContextMenu.show(popupParent, startPoint.x, startPoint.y);
	}
	
	/**
	 * Returns the horizontal drag cursor for reordering category items.
	 * 
	 * @return the horizontal drag item cursor.
	 */
	public static Cursor getHorzDragCursor() {
		if (sHorzDragCursor == null) {
			ImageIcon cursorIcon = new ImageIcon(
				PTResUtil.getImageURL("ReorderHorzDrag"));
			sHorzDragCursor = Toolkit.getDefaultToolkit().createCustomCursor(
					cursorIcon.getImage(), new Point(0, 0), "");
		}
		return sHorzDragCursor;
	}
	
	/**
	 * Returns the vertical drag cursor for reordering category items.
	 * 
	 * @return the vertical drag item cursor.
	 */
	public static Cursor getVertDragCursor() {
		if (sVertDragCursor == null) {
			ImageIcon cursorIcon = new ImageIcon(
				PTResUtil.getImageURL("ReorderVertDrag"));
			sVertDragCursor = Toolkit.getDefaultToolkit().createCustomCursor(
					cursorIcon.getImage(), new Point(0, 0), "");
		}
		return sVertDragCursor;
	}
	
	/**
	 * Lazy-loads the tick at the point specified.
	 * @param startPoint The start point to set and compute tick for.
	 */
	private void setTickAtStartPoint(Point startPoint) {
		if (!startPoint.equals(mStartPoint)) {
			mTickAtStartPoint = getTickAtPoint(startPoint);
			mStartPoint = startPoint;
		}
	}
	
	/**
	 * Gets the first tick at the specified point, or null if none found.
	 * @param point point to check for tick.
	 * @return the first tick at the specified point, or null if none found.
	 */
	private String getTickAtPoint(Point point) {
		String tick = null;
		// Get info for the point
		IPvtSelectItem item = ItemPicker.pick(point, mPvtInfo);
		// Get any ticks at the point
		String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
		if (ticks != null && ticks.length > 0) {
			tick = ticks[0];
		}
		return tick;
	}
}
