/* Replacement for the qualara UI toolkit's drop event (com.qualara.uitools.controls.drag_drop). */
package com.qualara.uitools.controls.drag_drop;

import java.awt.Component;
import java.awt.Point;
import java.util.EventObject;

/**
 * An item dropped on an {@link IDropListener}.
 */
public class DropEvent extends EventObject
{
    private final Point mDropLocation;
    private final transient DragDropAdapter mAdapter;
    private final transient Object mTransferData;

    /**
     * @param source the component the item was dragged from
     * @param dropLocation the drop point in screen coordinates
     * @param adapter the adapter that ran the drag
     * @param transferData the dragged data
     */
    public DropEvent(Component source, Point dropLocation, DragDropAdapter adapter, Object transferData)
    {
        super(source);
        mDropLocation = new Point(dropLocation);
        mAdapter = adapter;
        mTransferData = transferData;
    }

    /** @return the component the item was dragged from */
    @Override
    public Component getSource()
    {
        return (Component)source;
    }

    /** @return a copy of the drop point, in screen coordinates */
    public Point getDropLocation()
    {
        return new Point(mDropLocation);
    }

    /** @return the adapter that ran the drag */
    public DragDropAdapter getDragSourceAdapter()
    {
        return mAdapter;
    }

    /** @return the dragged data */
    public Object getTransferData()
    {
        return mTransferData;
    }
}
