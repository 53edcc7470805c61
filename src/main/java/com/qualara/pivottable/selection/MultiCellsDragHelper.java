package com.qualara.pivottable.selection;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.util.EditorUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Rubber-band selection of several cells: the mouse is pressed on a cell, dragged (a rectangle is drawn
 * as feedback) and released; the cells of the same kind under the rectangle are then selected.
 */
public class MultiCellsDragHelper {
    private final PTInfo mPvtInfo;
    private Point mStartPoint;
    private Rectangle mLastDragRect;
    /** The cells rectangle last selected during this drag. */
    private Rectangle mCellsRect;

    public MultiCellsDragHelper(PTInfo info) {
        mPvtInfo = info;
    }

    /** Mouse pressed: remembers where the selection starts. */
    public void startSelection(Point startPoint) {
        mStartPoint = startPoint;
        mLastDragRect = null;
        mCellsRect = null;
    }

    /**
     * Mouse dragged: selects the cells under the rectangle from the start point to the current point as it
     * grows (the release of a drag shorter than a header leaves this selection), and draws the rectangle.
     */
    public void onCellsDragging(Point currentPoint) {
        if (mStartPoint == null) {
            // Without a startSelection call, the drag starts at the first point it moves to.
            mStartPoint = currentPoint;
        }
        Rectangle cellsRect = getCellsRect(currentPoint);
        // Only a changed set of cells is selected again. A null set (no cells of the start kind
        // under the rectangle) or the same set falls through to drawing the rectangle.
        if (cellsRect != null && !cellsRect.equals(mCellsRect)) {
            select(currentPoint, cellsRect);
            // the new highlight is painted over the rectangle: it is drawn afresh on the next move
            mLastDragRect = null;
            return;
        }
        paintFeedback(makeRect(mStartPoint, currentPoint));
    }

    /** Mouse released: selects the cells under the rectangle from the start point to the end point. */
    public void onCellsSelecting(Point endPoint) {
        // The rectangle is erased before any selection repaints the cells, so the XOR erase lands
        // on what was drawn.
        paintFeedback(null);
        if (mStartPoint == null || endPoint == null) {
            return;
        }
        Rectangle cellsRect = getCellsRect(endPoint);
        // A release over no cells keeps what the drag already selected. The release only selects
        // with a null rectangle when nothing was selected during the drag.
        if (cellsRect == null && mCellsRect != null) {
            return;
        }
        select(endPoint, cellsRect);
    }

    /** The cells of the kind under the start point within the rectangle up to the point, snapped to their bounds. */
    private Rectangle getCellsRect(Point point) {
        return EditorUtil.getMultiSelectedArea(mPvtInfo.getHitInfos(makeRect(mStartPoint, point)), mStartPoint, point);
    }

    private void select(Point point, Rectangle cellsRect) {
        // Stored first, so the next drag step compares against this selection.
        mCellsRect = cellsRect;
        if (mPvtInfo.getTextEditor() != null) {
            // A pending text edit is committed before the selection moves off its cell.
            mPvtInfo.getTextEditor().commitEdit();
        }
        mPvtInfo.getSelectionMgr().getSelectionProcessor().doMultiCellsSelection(mPvtInfo, mStartPoint, point, cellsRect);
    }

    /** Ends the drag: clears the feedback and refreshes the toolbar for the new selection. */
    public void stopSelection() {
        paintFeedback(null);
        // Cleared so that a later drag without startSelection starts at its own first point.
        mStartPoint = null;
        if (mPvtInfo.getEditorFrame() != null) {
            mPvtInfo.getEditorFrame().updateToolbar();
        }
        // Only a single selected cell is read aloud.
        if (mPvtInfo.getSelectionMgr().size() == 1) {
            EditorUtil.screenReadACell(mPvtInfo);
        }
    }

    /** The rectangle between the points, at least one pixel wide and high (a straight drag still covers cells). */
    private static Rectangle makeRect(Point p1, Point p2) {
        // For example, (10,20) to (10,50) gives Rectangle(10,20,1,30) instead of a zero width.
        return new Rectangle(Math.min(p1.x, p2.x), Math.min(p1.y, p2.y), Math.max(1, Math.abs(p1.x - p2.x)),
                Math.max(1, Math.abs(p1.y - p2.y)));
    }

    /** Erases the last rectangle and draws the new one (XOR), or only erases when rect is null. */
    private void paintFeedback(Rectangle rect) {
        // Nothing is drawn and nothing is to be drawn, so the graphics are never fetched.
        if (mLastDragRect == null && rect == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) mPvtInfo.getImageComponent().getGraphics();
        if (g2d != null) {
            g2d.setColor(Color.white);
            // In XOR mode, drawing the same rectangle twice restores the pixels. That is how the
            // last rectangle is erased.
            g2d.setXORMode(Color.black);
            if (mLastDragRect != null) {
                g2d.drawRect(mLastDragRect.x, mLastDragRect.y, mLastDragRect.width, mLastDragRect.height);
            }
            if (rect != null) {
                g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
            }
            g2d.dispose();
        }
        // Remembered so the next call erases exactly this rectangle.
        mLastDragRect = rect;
    }
}
