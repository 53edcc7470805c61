package com.qualara.pivottable.renderers;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.ComponentRole;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.uitools.util.TraceSettings;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * This class knows how to construct the table graphics from rendered tiles.
 */
public class TileCompositer {
	
	/**
	 * THREAD_LOCK guards mRenderThread; TILE_LOCK guards mTiles and the tile size fields.
	 */
	private final Object THREAD_LOCK = new THREADLOCK();
	private final Object TILE_LOCK = new TILELOCK();

	private PTCanvas mCanvas;
	
	private RenderTile[][] mTiles = null;
	
	private static final int MAX_TILE_WIDTH = 600;
	private static final int MAX_TILE_HEIGHT = 400;
	
	private Rectangle mTableSize = null;
	private int mTileWidth = 0;
	private int mTileHeight = 0;
	
	private TileRenderThread mRenderThread = null;

	private ArrayList<Rectangle> mSelectionRects;

    private ComponentRole mRole;

    private JComponent mRenderSurface;

    private Rectangle mRenderRect;

    private static TexturePaint sBkndPaint = null;

    static {
        // TexturePaint scales this 32x32 image into the anchor rectangle, so the pattern repeats
        // at the icon's own size over a control-coloured ground.
        BufferedImage aImage = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D aGraf = aImage.createGraphics(); 
        aGraf.setColor(SystemColor.control);
        aGraf.fillRect(0, 0, 32, 32);
        ImageIcon aIcon = new ImageIcon(PTResUtil.getImageResource("bknd_pat.png"));
        aGraf.drawImage(aIcon.getImage(), null, null);
        Rectangle aRect = new Rectangle(0, 0, aIcon.getIconWidth(), aIcon.getIconHeight());
        sBkndPaint = new TexturePaint(aImage, aRect);
    }

	/**
	 * Get the PTCanvas we're working with.
	 * @return PTCanvas, the canvas we're working with
	 */
	public PTCanvas getCanvas() {
		return mCanvas;
	}

	/**
	 * Constructor
	 * @param pc PTCanvas of the table whose tiles are to be composited
	 */
	public TileCompositer(PTCanvas pc, JComponent jc, ComponentRole role) {
		super();
		mCanvas = pc;
		mRole = role;
		mRenderSurface = jc;
		mRenderRect = null;
	}

	/**
	 * Get the ComponentRole of the component this object's owner renders.
	 */
	public ComponentRole getRole() {
	    return mRole;
	}
	/**
	 * Clear out the stored tiles of rendered graphics.
	 * Do this when you change the layout or look of the table.
	 */
	public void clear() {
		clearSelections(false);
		synchronized (TILE_LOCK) {
			mTableSize = null;
			mTiles = null;
		}
	}
	
	/**
	 * Clear out the stored record of selected table cells.
	 * @param repaint should I repaint as well?
	 */
	public void clearSelections(boolean repaint) {
		if (mSelectionRects != null) {
			mSelectionRects.clear();
			if (repaint) {
				Rectangle rect = null;
				if (mTableSize == null) {
					rect = new Rectangle();
				} else {
                    rect = new Rectangle(mTableSize);
				}
				if (mRenderRect != null) {
				    rect.width = mRenderRect.width;
				    rect.height = mRenderRect.height;
				}
				// Grow by one pixel on each side so the edges of the old XOR fill are repainted
				// too.
				rect.grow(1, 1);
                mRenderSurface.paintImmediately(rect);
			}
		}
	}
	
	/**
	 * Set rectangles of the selection display.
	 * @param rects rectangles of the current selection
	 */
	public void setSelections(ArrayList<Rectangle> rects) {
		// With no render rect set, the given list is kept as is, and a later clearSelections
		// empties the caller's list.
		mSelectionRects = rects;
		updateSelectionRects();
		mRenderSurface.repaint();
	}

	/**
	 * Refresh the selection rectangles from the selection manager.
	 * @param total whether to set one selection for all selected cells
	 */
	public void refreshSelections(boolean total) {
		SelectionMgr selMgr = mCanvas.getEditInfo().getSelectionMgr();
		ArrayList<ItemInfo> lst = selMgr.getItemInfosForHighlightShapesDirect();
		if (total) {
			mSelectionRects = selMgr.getTotalSelectedlRect(lst);
		} else {
			mSelectionRects = selMgr.getMultipleSelectedRects(lst);
		}
		updateSelectionRects();
		mRenderSurface.repaint();
	}

	/**
	 * @return Returns the renderRect.
	 */
	public Rectangle getRenderRect() {
		return mRenderRect;
	}

	/**
	 * @param renderRect The renderRect to set.
	 */
	public void setRenderRect(Rectangle renderRect) {
		mRenderRect = renderRect;
	}

    /**
     * location holds tile indices (column, row), not pixels.
     */
    public void tileComplete(final Image tile, Point location) {
        synchronized(TILE_LOCK) {
        	/*
        	 * The tiles may have been cleared or re-created meanwhile,
        	 * so check that the location still fits.
        	 */
        	if (!(tile instanceof BufferedImage) || mTiles == null || mTiles.length <= location.x || mTiles[0].length <= location.y) {
        		return;
        	}
            TraceSettings.tracePerformance("TileCompositer.tileComplete() [" + location.x + ", " + location.y + "]");
            mTiles[location.x][location.y] = new RenderTile((BufferedImage) tile);
            // Pixel area of the tile; for tile (2,1) with 600x400 tiles this is
            // (1200,400,600,400), grown to (1199,399,602,402).
            final Rectangle repaintRegion = new Rectangle(location.x * mTileWidth, location.y * mTileHeight, mTileWidth, mTileHeight);
            repaintRegion.grow(1, 1);
            // Only schedules the repaint, so TILE_LOCK is not held while painting.
            repaintOnAWTThread(repaintRegion);
        }
    }

    public void stopThread() {
	    synchronized(THREAD_LOCK) {
	        if (mRenderThread != null && mRenderThread.isAlive()) {
	            mRenderThread.stopThread();
	        }
	        mRenderThread = null;
	    }
	    // Dropping the tiles after the thread stops makes the next paint request all tiles again.
	    clear();
	}

    /**
	 * Paint this table, previously rendered into tiles, on the specified Graphics2D context.
	 * @param out Graphics2D context on which to paint
	 */
	public void render(Graphics2D out) {
        final Rectangle clipRegion = out.getClipBounds();
        if (clipRegion == null) {
            // no clip region, nothing to paint
            return;
        }
        // Cloned because renderTiles moves it to the origin and getTableSize may return
        // mRenderRect itself.
        final Rectangle tableSize = (Rectangle) getTableSize().clone();
        // White is also the fill for tiles not yet rendered, which renderTile draws with the
        // current colour.
        out.setColor(Color.white);
        if (mCanvas.getEditInfo().isInplaceEditing()) {
            out.fillRect(clipRegion.x, clipRegion.y, clipRegion.width, clipRegion.height);
        }
        else {
            // Shadows lie just outside the table area, so the tiles drawn next do not cover them.
            drawShadows(out, tableSize.width, tableSize.height);
        }
        renderTiles(out, tableSize, clipRegion);
        if (mSelectionRects != null && mSelectionRects.size() > 0 && mSelectionRects.get(0) != null) {
            paintSelections(out);
        }
        
        if(mRole == ComponentRole.all || mRole == ComponentRole.dataCells) {
       	 mCanvas.drawLayerAsNeeded();
        }
        
	}
	
	public void renderBackgroundAreas(Graphics2D out, Rectangle tableSize, Rectangle clipRegion) {
        Paint oldPaint = out.getPaint(); 
        out.setPaint(sBkndPaint);
       
        // Draw background pattern on right side of the table if needed
        Rectangle drawRegion = new Rectangle(tableSize.width, 0, (int)clipRegion.getMaxX() - tableSize.width, (int)clipRegion.getMaxY());
		if (!drawRegion.isEmpty()) {
            out.fillRect(drawRegion.x, drawRegion.y, drawRegion.width, drawRegion.height);
		}
        // Draw background pattern on bottom side of the table if needed
		drawRegion = new Rectangle(0, tableSize.height, (int)clipRegion.getMaxX(), (int)clipRegion.getMaxY() - tableSize.height);
        if (!drawRegion.isEmpty()) {
            out.fillRect(drawRegion.x, drawRegion.y, drawRegion.width, drawRegion.height);
        }
        
        out.setPaint(oldPaint);
	}

    /**
	 * Render selected tiles of the table.
	 * @param out Graphics2D context on which to paint
	 * @param tableSize size of the table as a whole
	 * @param clipRegion region that is to be cut out and shown
	 */
	private void renderTiles(Graphics2D out, Rectangle tableSize, Rectangle clipRegion) {
        tableSize.setLocation(0, 0);
		final Rectangle tileRegion = clipRegion.intersection(tableSize);

		int x, y;
		// Tile indices covering the clip; with 600-pixel tiles, x from 0 to 1250 spans columns 0
		// to 2.
		final int leastcolumn = (int) Math.floor(tileRegion.getMinX() / mTileWidth);
		final int greatestcolumn = (int) Math.floor(tileRegion.getMaxX() / mTileWidth);
		final int leastrow = (int) Math.floor(tileRegion.getMinY() / mTileHeight);
		final int greatestrow = (int) Math.floor(tileRegion.getMaxY() / mTileHeight);

		if (mTiles == null) {
			return;
		}
		// A clip edge lying on the table edge maps one index past the last tile, so clamp to the
		// array.
		final int numcolumns = Math.min(greatestcolumn, mTiles.length - 1);
		final int numrows = Math.min(greatestrow, mTiles[0].length - 1);
		
        Image img = null;
		// Tiles are visited from the last row and column backwards, so missing tiles are queued in
		// that order.
		for (y = numrows; y >= leastrow; --y) {
			for (x = numcolumns; x >= leastcolumn; --x) {
			    img = ((mTiles[x][y] != null) ? mTiles[x][y].getImage(): null);
				renderTile(out, img, x, y);
			}
		}
	}

	/**
	 * Paint the selections.
	 * @param out Graphics2D context on which to paint
	 */
	private void paintSelections(Graphics2D out) {
        if (mSelectionRects == null || mSelectionRects.size() == 0 || mSelectionRects.get(0) == null){
            return;
        }
		out.setColor(Color.white);
		// XOR mode swaps white and black pixels, inverting the selected area; the mode stays set
		// on out afterwards.
		out.setXORMode(Color.black);
		Rectangle compRect = mRenderSurface.getBounds();
		// Selection rectangles are in surface coordinates, so compare them with the bounds moved
		// to the origin.
		compRect.setLocation(0, 0);
        Rectangle selRectIx = null;
		for (Rectangle rect : mSelectionRects) {
		    selRectIx = rect.intersection(compRect);
			/*
			 * size of a selected area can be larger than the current rendered
			 * table; clip it to the render rectangle
			 */
	        if (mRenderRect != null) {
	        	selRectIx.width = Math.min(selRectIx.width, mRenderRect.width);
	        	selRectIx.height = Math.min(selRectIx.height, mRenderRect.height);
	        }
			out.fill(selRectIx);
		}
	}
	
	/**
	 * Selection rectangles are in full image space;
	 * this calculates which part of each rectangle intersects with the current render rectangle;
	 * it then populates an internal ArrayList with the rectangle intersection,
	 * converted to fit within the render rectangle frame.
	 */
	private void updateSelectionRects() {
	    if (mRenderRect == null || mSelectionRects == null) return;
	    final ArrayList<Rectangle> selSubRect = new ArrayList<Rectangle>();
	    Rectangle selrectCopy;
	    for (Rectangle selrect: mSelectionRects) {
	        selrectCopy = new Rectangle(selrect);
	        selrectCopy = selrectCopy.intersection(mRenderRect);
	        // Shift into the render-rect frame: selection (700,50,100,20) with render rect
	        // (600,0,400,300) becomes (100,50,100,20).
	        selrectCopy.x -= mRenderRect.x;
	        selrectCopy.y -= mRenderRect.y;
	        // A rectangle with no overlap comes out of intersection with a negative size and is
	        // dropped by isEmpty.
	        if (!selrectCopy.isEmpty() && selrectCopy.getMaxX() > 0.0 && selrectCopy.getMaxY() > 0.0) {
	            selSubRect.add(selrectCopy);
	        }
	    }
	    // Replaces the list instead of changing it, so the caller's list is left as it was.
	    mSelectionRects = selSubRect;
	}

	/**
	 * Render a single tile of the table.
	 * @param out Graphics2D context on which we're rendering
	 * @param image the actual image to render
	 * @param x column
	 * @param y row
	 */
	private void renderTile(Graphics2D out, Image image, int x, int y) {
		if (image == null) {
		    TraceSettings.tracePerformance("TileCompositer.renderTile( ADD TASK ) [" + x + ", " + y + "]");
			addRenderTask(x, y);
			// The placeholder is filled while the tile is queued; it is drawn once tileComplete
			// stores the result.
			out.fillRect(x * mTileWidth, y * mTileHeight, mTileWidth, mTileHeight);
		}
		else {
			out.drawImage(image, x * mTileWidth, y * mTileHeight, null);
		}
	}

	/**
	 * Add a pending tile rendering job to the render thread.
	 * @param x column
	 * @param y row
	 */
	private void addRenderTask(int x, int y) {
		synchronized (THREAD_LOCK) {
			final TileRenderThread thread = getRenderThread();
			// Tasks are queued only while the thread is alive; otherwise the tile stays a
			// placeholder and is requested again on the next paint.
			if (thread.isAlive()) {
				final Rectangle region = new Rectangle(x * mTileWidth, y * mTileHeight, mTileWidth, mTileHeight);
				if (mRenderRect != null) {
				    // The region is given in full-table coordinates, while the Point stays a tile
				    // index.
				    region.setLocation(region.x + mRenderRect.x, region.y + mRenderRect.y);
				}
				thread.addRenderTask(mCanvas, new Point(x, y), region, mRole);
			}
		}
	}

	/**
	 * Draw simple shadows along the right and bottom edges of the table.
	 * @param out Graphics2D context on which to draw shadows
	 * @param tableWidth width of the table
	 * @param tableHeight height of the table
	 */
	protected void drawShadows(Graphics2D out, int tableWidth, int tableHeight) {
        Paint oldPaint = out.getPaint(); 
        out.setPaint(SystemColor.controlDkShadow);
        // Three-pixel bands on the right and bottom, each reaching three pixels past the corner.
        out.fillRect(tableWidth, 0, 3, tableHeight + 3);
        out.fillRect(0, tableHeight, tableWidth + 3, 3);
        out.setPaint(oldPaint);
	}

	/**
	 * Get the current size of the table.
	 * @return Rectangle of the rendered table (the render rectangle if one is set)
	 */
	private Rectangle getTableSize() {
		// Recomputed lazily after clear() has reset mTableSize.
		if (mTableSize == null) {
			actualize();
		}
        return (mRenderRect != null) ? mRenderRect : mTableSize;
	}
	
	/**
	 * Make our stored data, perhaps as a result of table layout changes, up to date.
	 */
	private void actualize() {
		Rectangle rect = null;
		final Visualization vis = mCanvas.getEditInfo().getVisualization();
		if (vis == null) {
		    TraceSettings.trace1("Error: No Visualization in TileCompositer!", 15);
		    mTableSize = new Rectangle();
			return;
		}
		
        try {
            // Both sizes are read while holding the visualization's monitor.
            synchronized (vis) {
				final FontRenderContext frc = mCanvas.getEditInfo().getFontRenderContext(); 
				int iWi = vis.getOutputWidth(frc);
				int iHe = vis.getOutputHeight(frc); 
                // Output 1299x799 gives a 1300x800 table, so 3x2 tiles of 434x400.
                mTableSize = new Rectangle(iWi + 1, iHe + 1);
                // The render rect is cloned before moving it to the origin; mTableSize already
                // sits at the origin, so translate leaves it unchanged.
                rect = (mRenderRect != null) ? (Rectangle) mRenderRect.clone() : mTableSize;
                rect.translate(-rect.x, -rect.y);
            }
            int tilesAcross, tilesDown;
            synchronized (TILE_LOCK) {
                tilesAcross = (int) Math.ceil(rect.width / ((float) MAX_TILE_WIDTH));
                tilesDown = (int) Math.ceil(rect.height / ((float) MAX_TILE_HEIGHT));
                mTileWidth = (int) Math.ceil(rect.width / ((float) tilesAcross));
                mTileHeight = (int) Math.ceil(rect.height / ((float) tilesDown));
                mTiles = new RenderTile[tilesAcross][tilesDown];
            }
            final PTInfo aEditInfo = mCanvas.getEditInfo();
            // The surface is sized to the rendered area, which is the render rect when one is set.
            mRenderSurface.setPreferredSize(new Dimension(rect.width, rect.height));
            mRenderSurface.setSize(rect.width, rect.height);
           
            // Only these roles publish the table size and fire a layout change.
            if(mRole == ComponentRole.all || mRole == ComponentRole.dataCells) {
           	 aEditInfo.setVisWidth(mTableSize.width);
           	 aEditInfo.setVisHeight(mTableSize.height);
           	 aEditInfo.getTableEditor().fireLayoutChange();
            }
            
        } catch (VisualizationException e) {
            e.printStackTrace();
            // On failure the table size is empty and mTiles keeps its previous value, possibly
            // null.
            mTableSize = new Rectangle();
        }
	}

    private void repaintOnAWTThread(final Rectangle dirty) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                mRenderSurface.repaint(dirty);
                // Wakes any thread waiting on this compositer's monitor once the repaint has been
                // requested.
                synchronized(TileCompositer.this) {
                    TileCompositer.this.notifyAll();
                }
            }
        });
    }

	/**
	 * Get a rendering thread to queue up render requests on.
	 */
	private TileRenderThread getRenderThread() {
	    // Created lazily; callers hold THREAD_LOCK.
	    if (mRenderThread == null) {
	        mRenderThread = new TileRenderThread();
	    }
		return mRenderThread;
	}

   	private final static class THREADLOCK {
   	}

   	private final static class TILELOCK {
   	}
}
