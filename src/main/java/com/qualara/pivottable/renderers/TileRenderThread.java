package com.qualara.pivottable.renderers;

import com.qualara.pivottable.gui.ComponentRole;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.shared.export.table_export.BaseImageRenderer;
import com.qualara.uitools.util.TraceSettings;
import com.qualara.vis.Visualization;
import com.qualara.vis.processors.Graphics2DProcessor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.awt.image.RGBImageFilter;
import java.util.Iterator;
import java.util.Stack;

/**
 * Thread class to render tiles to be shown on screen
 */
class TileRenderThread extends Thread {

    /**
     * Guards mStack only; the thread's own monitor is kept for wait/notify, so queue edits never
     * have to hold the monitor the render loop waits on.
     */
    private final Object mStackLock = new Object();

    /** A stack to hold tile rendering requests */
    private Stack<TileRenderTask> mStack = new Stack<TileRenderTask>();

    /** Is this the first rendering iteration? */
    private boolean mFirstPass = true;

    /** Was the thread stopped? */
    private boolean mStopped = false;

    /**
     * Creates a tile rendering thread.
     */
    public TileRenderThread() {
        super("PivotTileRenderThread");
        // The thread runs as soon as it is built, so tasks can be queued right away.
        start();
    }

    /**
     * Adds a tile rendering task to the queue for canvas <code>canvas</code> and at position
     * <code>position</code> (which is in the tile matrix, not in display coordinates). The
     * rectangle <code>pivotPosition</code> holds the coordinates in the visualization
     * of the rectangle to be rendered.
     */
    public void addRenderTask(PTCanvas canvas, Point position,
                              Rectangle pivotPosition, ComponentRole role) {

        assert isAlive();

        // The assert only fires with assertions enabled; this check keeps a finished thread from
        // gathering tasks that would never run.
        if (isAlive()) {

            TileRenderTask task = new TileRenderTask(canvas, position,
                                                     pivotPosition, role);

            // A task equal to one already queued (same canvas, equal rectangle) is dropped and the
            // queued one keeps its place in the stack.
            if (!hasTask(task))
                enqueue(task);
        }
    }

    /**
     * Marks the thread as stopped. The thread will be stopped after current
     * command is finished! Notice that this is done synchronized. Notice also
     * that once stopped the thread shouldnt be used anymore!
     */
    public void stopThread() {

        synchronized (this) {
            mStopped = true;
            notify();
        }
    }

    /*
     * Method implementing thread runtime life. It is awaken for every new task
     * queued, and it processes the queue until it is empty.
     */
    public void run() {

        TileRenderTask task;

        try {

            while (!mStopped) {

                // Lock thread monitor, so we must wait for notify()
                synchronized (this) {
                    try {
                        // Waits only when nothing is queued; a task or stop that arrived earlier
                        // is handled without blocking.
                        if (mStack.isEmpty() && !mStopped) {
                            wait();
                        }
                    }
                    catch (InterruptedException ex) {
                        // Nothing to do
                    }
                }

                // From here on enqueue wakes the thread with notify() instead of interrupt().
                mFirstPass = false;

                // Work with tasks, until rendering is completed!
                while ((!mStack.isEmpty()) && (!mStopped)) {

                    // Peeked, not popped: the task stays queued while it renders, so hasTask()
                    // still rejects a repeat request for the same tile.
                    task = peek();
                    try {
                        task.run();
                    } catch (Exception ex) {
                        // One failing tile is logged and the loop goes on with the rest.
                        ex.printStackTrace();
                    } finally {

                        // Remove the offending job, no matter what.
                        synchronized (mStackLock) {
                            // Removal is by equals(); if removeItem() already took the task out,
                            // this does nothing.
                            mStack.remove(task);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        TraceSettings.trace1("Exiting tile rendering thread", 15);
    }

    /**
     * Puts task on top of the tile rendering queue and wakes up the thread
     */
    private void enqueue(TileRenderTask task) {

        // Remove the element from anywhere in the stack and put at
        // top.
        synchronized (mStackLock) {
            // Removing first keeps at most one equal task in the stack. The stack is last in,
            // first out, so the newest request renders first.
            mStack.remove(task);
            mStack.push(task);
        }

        synchronized (this) {
            // When started, this thread is interrupted...
            if (mFirstPass) {
                // The interrupt makes wait() throw InterruptedException, which run() swallows
                // before going on to drain the stack.
                interrupt();
            }

            // When called from another thread, this thread is awaken...
            else {
                notify();
            }
        }
    }


    /**
     * Retrieves the next task without removing it
     */
    private TileRenderTask peek() {
        synchronized (mStackLock) {
            return mStack.peek();
        }
    }

    /**
     * Removes the first queued task for the given canvas
     */
    void removeItem(PTCanvas canvas) {
        synchronized (mStackLock) {
            Iterator<TileRenderTask> iter = mStack.iterator();
            while (iter.hasNext()) {
                TileRenderTask current = iter.next();
                // Canvases match by identity. The iterator starts at the bottom, so the oldest
                // task for the canvas goes; the break right after remove() keeps the iterator from
                // being used on the changed stack.
                if (current.getCanvas() == canvas) {
                    mStack.remove(current);
                    break;
                }
            }
        }
    }

    /**
     * Checks if the specified input item is already there in the stack.
     */
    private boolean hasTask(TileRenderTask task) {
        synchronized (mStackLock) {
            // indexOf() uses TileRenderTask.equals(), so position and role play no part.
            return mStack.indexOf(task) > -1;
        }
    }

    /**
     * This <code>RGBImageFilter</code> substitutes pixels that are equal to the color specified
     * for transparency.
     */
    class TransparentFilter extends RGBImageFilter {
        protected int rgbMask;

        /**
         * Constructs a transparent filter that makes light gray pixels transparent.
         */
        public TransparentFilter() {
            // A pixel matches when its red, green and blue values are each at least 0xc0, white
            // included.
            this(0xc0c0c0);
        }

        /**
         * Constructs a transparent filter that makes specified pixels value transparent.
         */
        public TransparentFilter(int rgbMask) {
            this.rgbMask = rgbMask;
            // The result depends only on the colour, so index colour map entries can be filtered
            // directly.
            canFilterIndexColorModel = true;
        }

        /**
         * Returns a new rgb pixel value. Pixels matching the mask become fully
         * transparent white, all others are kept.
         * @param x the x location of the rgb pixel
         * @param y the y location of the rgb pixel
         * @param rgb the old rgb pixel value
         * @return the new rgb pixel value
         */
        public int filterRGB(int x, int y, int rgb) {
            // The test checks that all mask bits are set, not exact equality: with mask 0xc0c0c0,
            // pixel 0xd0c8ff gives 0xc0c0c0 and turns transparent. The alpha byte is ignored.
            return (rgb & rgbMask) == rgbMask ? 0x00FFFFFF : rgb;
        }
    }


    /**
     * This class encapsulates information for renderer a tile on screen.
     */
    class TileRenderTask implements Runnable {

        /** renderer to be uPDATED */
        private PTCanvas mCanvas;

        /** Position to render in the pivot table */
        private Rectangle mTile;

        /** Position of the tile in the tileset's matrix */
        private Point mPosition;

        /** To which role this tile belongs? */
        private ComponentRole mRole;


        /**
         * Create a tile rendering task for canvas <code>newCanvas</code> at position (in the
         * tileset)<code>position</code> to render pivot coordinates<code>
         * pos</code>.
         */
        public TileRenderTask(PTCanvas newCanvas, Point position, Rectangle pos,
                              ComponentRole role) {
            mCanvas = newCanvas;
            mPosition = position;
            mTile = pos;
            mRole = role;
        }

        /**
         * Executes the tile rendering request.
         */
        public void run() {
            createTile();
        }

        /**
         * Gives access to the renderer this task is for.
         */
        public PTCanvas getCanvas() {
            return mCanvas;
        }


        /**
         * Tests this task for equality with another task.
         */
        public boolean equals(Object o) {

            if (o == this)  {
                return true;
            }

            // Two tasks are equals if they are for the same tile and Renderer
            // K.I.S.S.
            if (o instanceof TileRenderTask) {
                TileRenderTask newTask = (TileRenderTask)o;

                // Position and role are left out, so requests for the same canvas and rectangle
                // count as one task.
                return ((mCanvas == newTask.mCanvas) &&
                        (mTile.equals(newTask.mTile)));
            }

            return false;
        }

        /**
         * Renders the visualization area of this tile into an offscreen image and
         * hands the image to the canvas via <code>tileComplete()</code>.
         */
        private void createTile() {

            // Sanity checks
            if (mCanvas == null) {
                return;
            }

            // Retrieves graphics configuration to create a compatible
            // image to render a tile.

            GraphicsConfiguration gc = mCanvas.getGraphicsConfiguration();
            if (gc == null) {
                // With no graphics configuration no image is made and tileComplete() is not called
                // for this tile.
                return;
            }

            // We must protect the visualization from being used or changed
            // by other thread in while we are rendering a tile

            Graphics2D mGraphics = null;

            try {
                // Retrieves visualization and other objects to build the graphics
                Visualization vis = mCanvas.getEditInfo().getVisualization();

                if (vis == null) {
                    TraceSettings.trace1(
                            "Error: No Visualization in tile rendering thread!", 15);
                    return;
                }

                // Creates a graphics2D to render an offscreen image
                BufferedImage offScreenImage = gc.createCompatibleImage(mTile.width, mTile.height);
                // The image is tile sized; after the translate below, a tile at (200,100) maps
                // visualization point (200,100) to pixel (0,0).
                mGraphics = offScreenImage.createGraphics();

                // Fill background to allow transparency
                mGraphics.setColor(Color.white);
                mGraphics.fillRect(0, 0, mTile.width, mTile.height);

                // Adjust offsets
                mGraphics.translate(-mTile.x, -mTile.y);

                BaseImageRenderer.setRenderingHints(mGraphics);

                // Create a processor for the 2D graphics
                Graphics2DProcessor g2dProcessor = new Graphics2DProcessor(mGraphics) {

                    public FontRenderContext getFontRenderContext() {
                        // Text is measured with the canvas's font render context rather than the
                        // offscreen image's.
                        return TileRenderTask.this.mCanvas.getEditInfo().getFontRenderContext();
                    }
                };

                // Sets the tile coordinates. Only the context within the
                // visualization that is visible will be really rendered
                g2dProcessor.setViewRect(mTile);

                // Runs the processors into the graphics2d object, repainting
                // only the selected area to optimize tile rendering
                synchronized (vis) {
                    // Other code touching the visualization must lock this same object for the
                    // exclusion to hold.
                    vis.runProcessor(g2dProcessor);
                }

                // Finally, inform the canvas that this tile is complete.
                mCanvas.tileComplete(offScreenImage, mPosition, mRole);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                if (mGraphics != null) {
                    mGraphics.dispose();
                }
            }
        }

    } //class TileRenderTask
}
