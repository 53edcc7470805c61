/* Replacement for the qualara UI toolkit's component drag adapter (com.qualara.uitools.controls.drag_drop): drag and
   drop inside one window, drawn on its DragPane. A press arms the drag, moving past the drag threshold starts it
   (startDrag), the DragPane follows the mouse, and the release drops on the IDropListener under the mouse. */
package com.qualara.uitools.controls.drag_drop;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * Drag source for a component. Subclasses provide the data ({@link #getTransferData}), the image
 * ({@link #getDragImage}) and may refine {@link #startDrag}.
 */
public class ComponentDragAdapter extends DragDropAdapter
{
    /** The press that armed the drag (null when not armed). */
    protected MouseEvent mDndArmedEvent;
    /** The armed press of the running drag (null when none runs). */
    private MouseEvent mDragStart;
    private Cursor mSourceCursor;

    /**
     * @param dragPane the glass pane drawing the drag and holding the drop targets
     * @param cursorText name of a drag cursor of the toolkit (unused: the drop targets give the cursors)
     */
    public ComponentDragAdapter(DragPane dragPane, String cursorText)
    {
        super(dragPane);
    }

    /** Arms the drag on a left-button press. */
    @Override
    public void mousePressed(MouseEvent e)
    {
        mDndArmedEvent = SwingUtilities.isLeftMouseButton(e) ? e : null;
        mTransferData = null;
    }

    /** Starts the drag once the mouse moved past the drag threshold, then follows the mouse. */
    @Override
    public void mouseDragged(MouseEvent e)
    {
        if (mDndArmedEvent == null)
        {
            return;
        }
        if (mDragStart != mDndArmedEvent)
        {
            Point p0 = mDndArmedEvent.getPoint();
            int threshold = DragSource.getDragThreshold();
            if (Math.abs(e.getX() - p0.x) <= threshold && Math.abs(e.getY() - p0.y) <= threshold)
            {
                return;
            }
            mDragStart = mDndArmedEvent;
            mSourceCursor = e.getComponent().isCursorSet() ? e.getComponent().getCursor() : null;
            startDrag(e);
        }
        Point screen = e.getLocationOnScreen();
        Point pane = new Point(screen);
        SwingUtilities.convertPointFromScreen(pane, mDragPane);
        mDragPane.setDragPoint(pane);
        Cursor c = mDragPane.dragOver(screen, this);
        e.getComponent().setCursor(c);
        mDragPane.setCursor(c);
        e.consume();
    }

    /** Drops the dragged data on the target under the mouse and ends the drag. */
    @Override
    public void mouseReleased(MouseEvent e)
    {
        try
        {
            if (mDragStart != null && getTransferData() != null)
            {
                mDragPane.drop(new DropEvent(e.getComponent(), e.getLocationOnScreen(), this, getTransferData()));
            }
        }
        finally
        {
            if (mDragStart != null)
            {
                e.getComponent().setCursor(mSourceCursor);
                mDragPane.endDrag();
            }
            mDragStart = null;
            mDndArmedEvent = null;
            mTransferData = null;
        }
    }

    /**
     * The drag starts: the dragged data is the component itself, and the drag pane shows its image, held at the
     * point where the mouse took it.
     *
     * @param e the mouse event that started the drag
     */
    protected void startDrag(MouseEvent e)
    {
        Component comp = e.getComponent();
        mTransferData = comp;
        BufferedImage img = getDragImage(comp);
        if (img != null)
        {
            Point pt = SwingUtilities.convertPoint(comp, e.getPoint(), mDragPane);
            mDragPane.setDragImage(img, true);
            mDragPane.setImageHotSpot(e.getPoint());
            mDragPane.setDragPoint(pt);
            mDragPane.setVisible(true);
        }
    }

    /**
     * @param comp the drag source component
     * @return an image of the component as it is painted
     */
    protected BufferedImage getDragImage(Component comp)
    {
        if (comp.getWidth() <= 0 || comp.getHeight() <= 0)
        {
            return null;
        }
        BufferedImage img = new BufferedImage(comp.getWidth(), comp.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        comp.paint(g);
        g.dispose();
        return img;
    }
}
