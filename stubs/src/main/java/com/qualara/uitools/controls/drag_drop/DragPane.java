/* Replacement for the qualara UI toolkit's drag pane (com.qualara.uitools.controls.drag_drop): a glass pane that
   draws the dragged image under the mouse and holds the registered drop targets. */
package com.qualara.uitools.controls.drag_drop;

import java.awt.AlphaComposite;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.dnd.DragSource;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Glass pane of a window with drag and drop between its components. While a drag runs it shows the drag image with
 * its hot spot at the drag point; the drop goes to the first registered drop target under the mouse.
 */
public class DragPane extends JComponent
{
    private final List<IDropListener> mDropListeners = new ArrayList<>();
    private BufferedImage mImage;
    private boolean mTranslucent;
    private Point mDragPoint = new Point();
    private Point mHotSpot = new Point();

    public DragPane()
    {
        setOpaque(false);
        setVisible(false);
    }

    /** @return the cursor shown where an item cannot be dropped */
    public static Cursor getNoDropCursor()
    {
        Cursor c = null;
        try
        {
            c = DragSource.DefaultMoveNoDrop;
        }
        catch (RuntimeException | Error e)
        {
            // no desktop cursors (e.g. headless)
        }
        return c != null ? c : Cursor.getDefaultCursor();
    }

    /** Registers a drop target. */
    public void addDropListener(IDropListener listener)
    {
        mDropListeners.add(listener);
    }

    /**
     * @param image the image drawn under the mouse while dragging (null for none)
     * @param translucent true to draw it partly transparent
     */
    public void setDragImage(BufferedImage image, boolean translucent)
    {
        mImage = image;
        mTranslucent = translucent;
        repaint();
    }

    /** @param pt the mouse position, in this pane's coordinates */
    public void setDragPoint(Point pt)
    {
        mDragPoint = new Point(pt);
        repaint();
    }

    /** @param hotSpot the point of the image placed at the drag point */
    public void setImageHotSpot(Point hotSpot)
    {
        mHotSpot = new Point(hotSpot);
        repaint();
    }

    /**
     * Asks the drop targets about a drag position.
     *
     * @param screenPt the mouse position in screen coordinates
     * @param adapter the adapter running the drag
     * @return the cursor of the target under the point, or the no-drop cursor
     */
    Cursor dragOver(Point screenPt, DragDropAdapter adapter)
    {
        for (IDropListener l : mDropListeners)
        {
            Cursor c = l.dragItemOver(new Point(screenPt), adapter);
            if (c != null)
            {
                return c;
            }
        }
        return getNoDropCursor();
    }

    /**
     * Drops on the first target that contains the drop point and accepts the adapter's items.
     *
     * @return true if a target took the drop
     */
    boolean drop(DropEvent evt)
    {
        for (IDropListener l : mDropListeners)
        {
            if (l.contains(evt.getDropLocation()) && l.canDrop(evt.getDragSourceAdapter()))
            {
                l.itemDropped(evt);
                return true;
            }
        }
        return false;
    }

    /** Ends the drag display: removes the image and hides the pane. */
    void endDrag()
    {
        mImage = null;
        setCursor(null);
        setVisible(false);
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        if (mImage == null)
        {
            return;
        }
        Graphics2D g2 = (Graphics2D)g.create();
        if (mTranslucent)
        {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
        }
        g2.drawImage(mImage, mDragPoint.x - mHotSpot.x, mDragPoint.y - mHotSpot.y, null);
        g2.dispose();
    }
}
