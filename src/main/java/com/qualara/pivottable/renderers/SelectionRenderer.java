/*
 * Paints selection feedback for drawing elements by taking the shapes stored under
 * ItemInfo.SHAPE_KEY for each item and drawing them with a wide black round stroke, or filling
 * them. Error-bar paths are rebuilt by getModifiedShape before painting. Other helpers draw eight
 * square grab handles around an element's bounds when its specification type calls for them, test
 * whether a path is closed, and detect outer frames. All methods are static and share the
 * class-level color, handle size, line width and gap.
 */
package com.qualara.pivottable.renderers;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.KeySelectHelper;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Renders highlighting of drawing elements based on ItemInfo information.
 */
public class SelectionRenderer {
	
	/** Color of the selection lines */
	private static Color mSelectionColor = Color.black;
	
	/** Size of handlers (square width) */
	private static int SIZE = 9;
	
	private static float mLineWidth = 1.1f;
	private static int mGap = 0;

	/**
	 * Handles several elements.
	 */
	public static void drawHighlight(Graphics2D g, ArrayList<ItemInfo> items, PTInfo ptInfo, boolean selectionMode) {
	    // The size is read once and the iterator is advanced exactly that many times, so the list
	    // must not change while it is being painted.
	    int count = items.size();
	    Iterator<ItemInfo> it = items.iterator();
		for (int i = 0; i < count; i++) {
			ItemInfo itemInfo = it.next();
			float selectionLineWidth = getStrokeWidth(itemInfo, ptInfo) ;
            Shape[] shapeArray = (Shape[])itemInfo.get(ItemInfo.SHAPE_KEY);		
			if(shapeArray != null && shapeArray.length > 0){
			    for(int j = 0; j < shapeArray.length; j++){			   
			    	g.setColor(mSelectionColor);
			    	// With the defaults the width is 2 * (1.1 + 0) + 2.0 = 4.2, so the stroke
			    	// reaches about 2.1 units beyond each side of the shape's outline.
			    	g.setStroke(new BasicStroke(2 * (mLineWidth + mGap) + selectionLineWidth, BasicStroke.CAP_ROUND,  BasicStroke.JOIN_ROUND));
			    	// The outline is drawn only in selection mode, and only when no key-selection
			    	// start point is set, the start point lies inside this shape, or the list
			    	// holds one item with one shape. In every other case, including whenever
			    	// selectionMode is false, the shape is filled instead.
			    	if(selectionMode && (KeySelectHelper.getStartPoint() == null || shapeArray[j].contains(KeySelectHelper.getStartPoint()) || (count == 1 && shapeArray.length == 1))){
			    		    g.draw(getModifiedShape(shapeArray[j], itemInfo.getId()));
			    	}
			    	else{			    		
			    		g.fill(getModifiedShape(shapeArray[j], itemInfo.getId()));
			    	}
			    }		    
			}		
		}		
	}
	
	
	/**
	 * Check, if we need to draw grab handlers for this element
	 * 
	 * @param id     	id of the element's specification
	 * @param ptInfo 	table information holding the visualization specification
	 */
	private static boolean needsHandles(String id, PTInfo ptInfo) {
		boolean needHandles = false;
		if(id !=null && id.length() > 0){
			// A null or unrecognised specification fails all four instanceof tests, so no handles
			// are drawn for it.
			AbstractSpecification spec = (AbstractSpecification)ptInfo.getVisualizationSpecification().getSpecification(id);
			//draw handlers for frames of objects and legends 
			if (spec instanceof LabelFrameSpecification || spec instanceof GraphSpecification || spec instanceof LegendSpecification || spec instanceof ContainerFrameSpecification) {
				needHandles = true;
			}
		}
		return needHandles;
	}

	/**
	 * Draw grab handler of given element
	 */
	private static void drawHandlerSquare(Graphics2D g, double x, double y) {
		// SIZE / 2 is integer division (9 / 2 = 4), so a handle at x = 100 covers 96 to 105.
		g.fill(new Rectangle2D.Double(x - (SIZE/2), y - (SIZE/2), SIZE, SIZE));
	}


	/**
	 * Draw grab handlers of given element
	 */
	private static void drawHandles(Graphics2D g, Shape rect, ItemInfo info, PTInfo ptInfo, boolean isPrintThumbnail) {
		if (!needsHandles(info.getId(), ptInfo)) {
			return;
		}

	        g.setColor(mSelectionColor);

		Rectangle2D rect2D = rect.getBounds2D();
		
		// The bounds are enlarged by the same amount the selection stroke adds, so the handles sit
		// on the painted outline rather than on the raw shape. Print thumbnails use the raw
		// bounds.
		float addWidth = mLineWidth + mGap;
		if (isPrintThumbnail) {
			addWidth = 0;
		}
		
		// For example, bounds at (10, 20) of size 100 x 50 become (8.9, 18.9) of size 102.2 x
		// 52.2.
		rect2D.setRect(rect2D.getX() - addWidth, rect2D.getY() - addWidth, rect2D.getWidth() + addWidth*2, rect2D.getHeight() + addWidth*2);
		
		//Upper left
		drawHandlerSquare(g, rect2D.getX(), rect2D.getY());
			
		//Upper right
		drawHandlerSquare(g, rect2D.getX() + rect2D.getWidth(), rect2D.getY());
				
		//Lower left
		drawHandlerSquare(g, rect2D.getX(), rect2D.getY() + rect2D.getHeight());
				
		//Lower right
		drawHandlerSquare(g, rect2D.getX() + rect2D.getWidth(), rect2D.getY() + rect2D.getHeight());
				
		//Upper center
		drawHandlerSquare(g, rect2D.getX() + rect2D.getWidth() / 2, rect2D.getY());
					
		//MiddleRight
		drawHandlerSquare(g, rect2D.getX() + rect2D.getWidth(), rect2D.getY() + rect2D.getHeight() / 2);
				
		//MiddleLeft
		drawHandlerSquare(g, rect2D.getX(), rect2D.getY() + rect2D.getHeight() / 2);
				
		//Lower Center
		drawHandlerSquare(g, rect2D.getX() + rect2D.getWidth() / 2, rect2D.getY() + rect2D.getHeight());
		
	}

	private static boolean checkClosedShape(Shape shape) {
	    // A shape that is not a GeneralPath is reported as closed without being inspected. An
	    // empty GeneralPath is reported as open.
	    boolean closed = true;
	    GeneralPath path;
	    if(shape instanceof GeneralPath) {
	        closed = false;
	        path = (GeneralPath)shape;
            double[] coords = new double[6];
            double[] frstCoords = null;
            PathIterator iter = path.getPathIterator(null);
            while(!iter.isDone()) {
                int type = iter.currentSegment(coords);
                if(PathIterator.SEG_CLOSE == type) {
                    closed = true;
                    break;
                }
                else {
                    if(frstCoords == null) {
                        // The clone is required because currentSegment overwrites the shared
                        // coords array on every step, which would otherwise erase the first point.
                        frstCoords = (double[]) coords.clone();
                    }
                    iter.next();
                }
            }
            // Without an explicit close segment, the path counts as closed when the first two
            // values of the last segment read equal those of the first segment. For example,
            // moveTo(0,0), lineTo(5,0), lineTo(0,0) is closed.
            if(frstCoords != null) {
                if(coords[0] == frstCoords[0] && coords[1] == frstCoords[1])
                    closed = true;
            }
        }
	    return closed;
	}

        /**
         * Check whether the element is a container frame or the whole visualization.
         */
        private static boolean isOuterFrame(ItemInfo info, PTInfo ptInfo) {
            String id = info.getId();
            boolean frame = false;
            if(id !=null && id.length() > 0){
        	// Only container frames and the whole visualization count as outer frames. A null id
        	// or an empty id gives false.
        	AbstractSpecification spec = (AbstractSpecification)ptInfo.getVisualizationSpecification().getSpecification(id);
                if(spec instanceof ContainerFrameSpecification || spec instanceof VisualizationSpecification) frame = true;
            }
            return frame;
        }

        /**
         * For error bars, rebuild the path with each line segment doubled;
         * other shapes are returned unchanged.
         */
        private static Shape getModifiedShape(Shape rect, String id) {
            Shape modifShape = rect;
            // The path is rebuilt only when the id contains "errorbar" and the shape is a
            // GeneralPath. Otherwise the same Shape instance is returned.
            if(id == null || id.indexOf("errorbar")== -1 || !(rect instanceof GeneralPath)) return modifShape;
            GeneralPath path =  new GeneralPath();
            PathIterator iter = ((GeneralPath)rect).getPathIterator(null);
            double[] coords = new double[6];
            while(!iter.isDone()) {
                int type = iter.currentSegment(coords);
                if(PathIterator.SEG_MOVETO == type) {
                    path.moveTo((float) coords[0], (float) coords[1]);
                }
                else if(PathIterator.SEG_LINETO == type) {
                    path.lineTo((float) coords[0], (float) coords[1]);
                    // The repeated lineTo adds a zero-length segment at the same point. All
                    // coordinates are narrowed to float while the path is copied.
                    path.lineTo((float) coords[0], (float) coords[1]);
                }
                else if(PathIterator.SEG_CUBICTO == type) {
                    path.curveTo((float) coords[0], (float) coords[1], (float) coords[2], (float) coords[3], (float) coords[4], (float) coords[5]);
                }
                else if(PathIterator.SEG_QUADTO == type) {
                    path.quadTo((float) coords[0], (float) coords[1], (float) coords[2], (float) coords[3]);
                }
                else if(PathIterator.SEG_CLOSE == type) {
                    path.closePath();
                }
                iter.next();
            }
            modifShape = path;
            return modifShape;
        }
        /**
         * Width of the selection line for the given element.
         */
        private static float getStrokeWidth(ItemInfo info, PTInfo ptInfo) {
            // Both arguments are ignored, so every element gets the same 2.0 added to the stroke
            // width in drawHighlight.
            return 2.0f;
        }
	
}
