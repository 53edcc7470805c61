/* Replacement for the qualara UI toolkit's drag source base (com.qualara.uitools.controls.drag_drop): the mouse
   listener side of a drag; it hands its DragPane the drag and its data. */
package com.qualara.uitools.controls.drag_drop;

import javax.swing.event.MouseInputAdapter;

/**
 * Base of the drag sources: a mouse listener with a {@link DragPane} and the data being dragged.
 */
public abstract class DragDropAdapter extends MouseInputAdapter
{
    /** The pane that draws the drag and knows the drop targets. */
    protected DragPane mDragPane;
    /** The data being dragged (null when no drag runs). */
    protected Object mTransferData;

    protected DragDropAdapter(DragPane dragPane)
    {
        mDragPane = dragPane;
    }

    /** @return the data being dragged */
    public Object getTransferData()
    {
        return mTransferData;
    }
}
