/* Replacement for the qualara UI toolkit's drop target interface (com.qualara.uitools.controls.drag_drop): a drop
   target registered on a DragPane. Points are in screen coordinates. */
package com.qualara.uitools.controls.drag_drop;

import java.awt.Cursor;
import java.awt.Point;

/**
 * A drop target of the toolkit's drag and drop.
 */
public interface IDropListener
{
    /** @return true if this target accepts items from the adapter */
    boolean canDrop(DragDropAdapter dragDropAdapter);

    /** @return true if the screen point lies on this target */
    boolean contains(Point screenPt);

    /** @return the cursor to show while an item is dragged over the screen point, or null if not over this target */
    Cursor dragItemOver(Point screenPt, DragDropAdapter dragDropAdapter);

    /** An item was dropped on this target. */
    void itemDropped(DropEvent evt);
}
