package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.util.DrawUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 *  Handler for resizing areas of mouse drags. 
 *  
 */
public class MouseResizeHandler {
	private static final int TOLERANCE = 3;
	private static final int MIN_PX_TO_HIDE = 21;
	
	// Instance data
	private PTInfo mPvtInfo;
	private double mGraphTop;
	private double mGraphBottom;
	private Rectangle mLastDragRect;
	private EditorHitInfo mTargetHitInfo;
	private IPvtSelectItem mTargetItem;
	private String mLastTooltipText;
	private NumberFormat mNumberFormat;

	// The top/bottom of a potential variable column -- used to limit drawing of feedback rectangle for column drag range.
	private double mColumnMinY,mColumnMaxY;

	// This is true if element being resized is a row header.
	private boolean mIsRowHeader = false;
	
	/**
	 * Constructor.
	 * 
	 * @param info - The PTInfo object.
	 */
	public MouseResizeHandler(PTInfo info) {
		mPvtInfo = info;
		mNumberFormat = NumberFormat.getInstance();
		mNumberFormat.setMaximumFractionDigits(2);
	}

	/**
	 * Starts the resize operation.
	 * 
	 * @param mouseDownPt The point where the mouse is pressed.
	 */
	public void startResize(Point mouseDownPt) {
		mTargetHitInfo = getTargetHitInfo(mouseDownPt);
		mTargetItem = ItemPicker.pick(new Point(mTargetHitInfo.getX()+TOLERANCE, 
				mTargetHitInfo.getY()+TOLERANCE), mPvtInfo);
		setColumnTopBottomY(mouseDownPt);
		// Offset tooltip so it doesn't show under mouse
		mPvtInfo.getImageComponent().setToolTipLocation(
				new Point(mouseDownPt.x, mouseDownPt.y+4));
	}

	/**
	 * Called during a resize operation (i.e. when mouse is dragged).
	 * 
	 * @param mousePt The point where the mouse is currently located.
	 */
	public void onResizing(Point mousePt) {
		// Paint a column outline rectangle, and show approx. width in tooltip
		paintFeedback(mousePt);
		doTooltipFeedback(mousePt);
	}

	/** 
	 * Called at end of resize operation (i.e. when mouse is released). 
	 * Sets the width of the appropriate specification parameter.
	 * 
	 * @param mousePt The point where the mouse is located when released.
	 */
	public void endResize(Point mousePt) {
		mLastDragRect = null;
		// Get new width, by subtracting starting edge position from new position.
		float newWidth = mousePt.x - mTargetHitInfo.getX();
		
		// If there is no change in the size, we don't need to do anything.
		if (mTargetHitInfo.getWidth() == newWidth) {
			return;
		}
		
		if (!mIsRowHeader) {
			// Use a simple way to resize the columns.
			endResizeColumn(newWidth, mTargetItem, mPvtInfo, false);
		}
		else {
			// If this is a row header, set the size on the major ticks style.
			Specification spec = mTargetHitInfo.getSpecification();
			if (spec instanceof MajorTicksSpecification) {
				mPvtInfo.getUndoManager().addSpecUndo();
				
				StyleSpecification mtStyle = (StyleSpecification)
						((MajorTicksSpecification)spec).getStyle();
				if (mtStyle == null) {
					mtStyle = new StyleSpecification();
					((MajorTicksSpecification)spec).setStyle("", mtStyle);
				}
				// If width is > 21, then we attempt to set the width
				if (newWidth > MIN_PX_TO_HIDE) {
					mtStyle.setSize(new Length(newWidth, UnitType.PX));
				}
				else {
					// Hide the whole column
					mtStyle.setVisible(false);
				}
			}
		}
		
		// Clean up by removing tooltip and redrawing.
		mPvtInfo.getImageComponent().setToolTipText(null);
		PTCanvas.refreshCanvas(mPvtInfo);
	}

	/**
	 * Sets the column width corresponding to the resized column.
	 * 
	 * @param newWidth The new column width in pixels.
	 * @param targetItem The item of the resized column.
	 * @param pvtInfo The PTInfo object.
	 * @param noUndo true if no undo should be added here.
	 */
	public static void endResizeColumn(float newWidth, IPvtSelectItem targetItem, PTInfo pvtInfo,
			boolean noUndo) {
		
		// Get the SetCellProperties to modify for this edge.
		VisualizationSpecification vp = pvtInfo.getVisualizationSpecification();
		GraphSpecification spec = (GraphSpecification)BaseTableProperties.findFirstDescendantOfType(vp, GraphSpecification.class);
		int cols = BaseTableProperties.getMinimumFacetLevel(spec, false);
		SetCellPropertiesSpecification scpSpec = ItemInfoUtils.findSetCellProperties(targetItem.getItemInfo(),
				pvtInfo, true, false);

		// Only add an undo if the caller doesn't add its own.
		if (!noUndo) {
			pvtInfo.getUndoManager().addSpecUndo();
		}

		if (scpSpec == null) {
			ArrayList vars = BaseTableProperties.getReferenceVariables(vp);
			String[] ticks = (String[])targetItem.getItemInfo().get(ItemInfo.FACET_KEY);
			UnionSpecification union = new UnionSpecification();
			IntersectSpecification intersect = new IntersectSpecification();
			union.addIntersect(intersect);
			for (int i=0; i<ticks.length; i++) {
				// Ignore variables not in column header.
				if (vars.indexOf(vars.get(i)) < cols-1 && 
						((VariableSpecification)vars.get(i)).getDependsOn() == null) {
					WhereSpecification where = new WhereSpecification();
					where.setVariable((VariableSpecification)vars.get(i));
					where.setIncludeCategories(new String[] {ticks[i]});
					intersect.addWhere(where);
				}
			}
			scpSpec = new SetCellPropertiesSpecification(union);
			SetStyleSpecification style = new SetStyleSpecification();
			style.setTarget(spec);
			style.setStyle(new StyleSpecification());
			((FacetLayoutSpecification)BaseTableProperties.findFirstDescendantOfType(spec, FacetLayoutSpecification.class))
				.addSetCellProperties(scpSpec);
			
			SetMetaDataSpecification meta = new SetMetaDataSpecification();
			meta.setMetaData("cellPropId", scpSpec.getId());
			meta.setTarget(spec);
			scpSpec.addCellProperty(meta);
			scpSpec.addCellProperty(style);
		}

		SetStyleSpecification style = BaseTableProperties.findSetStyleWithTarget(scpSpec, spec);
		// A display width isn't set in this set cell properties yet. Create one.
		if (style == null) {
			style = new SetStyleSpecification();
			style.setTarget(spec);
			style.setStyle(new StyleSpecification());
			scpSpec.addCellProperty(style);
		}

		if (newWidth > MIN_PX_TO_HIDE) {
			style.getStyle().setWidth(new Length(newWidth, UnitType.PX));
			
			// Adjust the global width if it is a "bounded length"
			StyleSpecification cellStyle = 
					(StyleSpecification)spec.getCellStyle();
			Length l = cellStyle.getWidth();
			if (l instanceof BoundedLength) {
				cellStyle.setWidth(getAdjustedLengthUponResizing((BoundedLength)l, newWidth));
			}
		}
		else
			style.getStyle().setVisible(false);
	}

	/**
	 * Returns true if the specified point is on the right edge of a column.
	 * 
	 * @param mousePt Point where the mouse was pressed. 
	 * @return true if the specified point is on the right edge of a column.
	 */
	public boolean onColumnBorder(Point mousePt) {
		// See if the specified point is on the right edge of a column.

		// Find all of the hit info's that are close to the specified point.
		Collection infoSet = mPvtInfo.getHitInfos(new Rectangle(mousePt.x - 1,
				mousePt.y - 1, 2, 2));
		Iterator iter = infoSet.iterator();
		while (iter.hasNext()) {
			EditorHitInfo info = (EditorHitInfo) iter.next();
			String subType = info.getSubType();
			Specification spec = (Specification)info.getSpecification();
			// Does this look like an interesting specification?
			if (spec != null && 
					(spec instanceof GraphSpecification || spec instanceof MajorTicksSpecification) 
					&& info.getWidth() > 0 && info.getHeight() > 0) {
				// Is it the first graph or majorTicks?
				if (subType == null) {
					mGraphTop = info.getY();
					mGraphBottom = info.getY() + info.getHeight();
				}
				// Is it a cell or row header?
				else if (subType.equals("cell") || subType.equals("tickLabel")) {
					// Is it on the right edge?
					double rightEdge = info.getX() + info.getWidth();
					boolean rightEdgePt = 
						rightEdge >= (mousePt.x - TOLERANCE) && rightEdge <= (mousePt.x + TOLERANCE);
					if (rightEdgePt) {
						// The point is on the right edge of a cell, so we are close enough.
						double thisMinY = mGraphTop;
						double thisMaxY = mGraphBottom;
						
						// Develop the list of rectangles to limit the resize range.
						ArrayList rectList = getAllRectsForColumn(infoSet, info);
						
						// Try to support scrolled and limited range during drag.
						if (rectList.size() > 0) {
							thisMinY = getMinMaxY(rectList, true);
							thisMaxY = getMinMaxY(rectList, false);
						}
						// If point is in Y range, also, then return true.
						if (mousePt.y >= thisMinY && mousePt.y <= thisMaxY){
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	
	/**
	 * Returns the EditorHitInfo for the targeted cell.
	 * 
	 * @param mousePt Mouse press point.
	 * @return the EditorHitInfo for the targeted cell.
	 */
	private EditorHitInfo getTargetHitInfo(Point mousePt) {
		EditorHitInfo info = null;
		Rectangle rect = new Rectangle(mousePt.x - 1, mousePt.y - 1, 2, mPvtInfo.getVisHeight() - mousePt.y);
		Collection infoSet = mPvtInfo.getHitInfos(rect);
		Iterator iter = infoSet.iterator();
		double rightMostCellMaxX = -90.0;
		while (iter.hasNext()) {
			EditorHitInfo tmpInfo = (EditorHitInfo) iter.next();
			// Farthest right for cell in list gets priority.
			String subType = (String)tmpInfo.getSubType();
			String type = (String)tmpInfo.getType();
			// Does this look like an interesting specification?
			if (type != null && (type.equals("graph") || type.equals("majorTicks")) 
					&& tmpInfo.getWidth() > 0 && tmpInfo.getHeight() > 0) {
				// Is it the first graph or majorTicks?
				if (subType == null) {
					mGraphTop = tmpInfo.getY();
					mGraphBottom = tmpInfo.getMaxY();
				}
				// Is it a cell or row header?
				else if (subType.equals("cell") || subType.equals("tickLabel")) {
					// Is it on the right edge?
					double maxX = tmpInfo.getMaxX();
					boolean rightEdgePt = 
						maxX >= (mousePt.x - TOLERANCE) && maxX <= (mousePt.x + TOLERANCE);
					if (rightEdgePt) {
						// The point is on the right edge of a cell, so we are close enough.
						boolean inCol = mousePt.y >= mGraphTop 
							&& mousePt.y <= mGraphBottom;
						if (inCol) {
							mIsRowHeader = subType.equals("tickLabel");
							// Pick the rightmost row header if there is more than one.
							if (!mIsRowHeader) {
								info = tmpInfo;
								break;
							}
							else {
								double x = tmpInfo.getX();
								if (x > rightMostCellMaxX){
									rightMostCellMaxX = x;
									info = tmpInfo;
								}
							}
						}
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Paints "feedback" visuals for column drag, EXCEPT tooltip which is done separately.
	 * 
	 * @param mousePt Drag point.
	 */
	private void paintFeedback(Point mousePt) {
		Graphics2D g2d = (Graphics2D)mPvtInfo.getImageComponent().getGraphics();
		g2d.setColor(Color.white);
		g2d.setXORMode(Color.black);

		double visibleHeight = mColumnMaxY - mColumnMinY;  // Absolute height -- for computation only.

		// Define marker rectangle in logical coordinates.
		Rectangle rect = new Rectangle(mousePt.x, Math.round((float)mColumnMinY), 
				0, Math.round((float)visibleHeight));
		// Erase previous rectangle.
		if (mLastDragRect != null) {
			g2d.drawRect(mLastDragRect.x, mLastDragRect.y, mLastDragRect.width,
					mLastDragRect.height);
		}
		g2d.drawRect(rect.x, rect.y, rect.width, rect.height);
		g2d.dispose();
		mLastDragRect = rect;
	}
	
	private void doTooltipFeedback(Point mousePt) {
		
		// Clean up last tooltip text 
		if (mLastTooltipText != null) {
			mPvtInfo.getImageComponent().setToolTipText(null);
		}
		
		// Compute width
		float newWidth = mousePt.x - mTargetHitInfo.getX();
		
		// Calculate the user width from the new pixel width.
		float width = DrawUtil.convertToUserValue(newWidth, 3, 
				DrawUtil.getMeasurementUnitType(EditorUtil.getMeasurementStr(mPvtInfo)));
		// Set the tooltip text
		String tip;
		if (newWidth <= MIN_PX_TO_HIDE) {
			tip = PTResUtil.getString("Hide");
		}
		else {
			tip = mNumberFormat.format(width)+" "+EditorUtil.getMeasurementUnit(mPvtInfo)+".";
		}
		mPvtInfo.getImageComponent().setToolTipText(tip);
		mLastTooltipText = tip;
	}
	
	/**
	 * Places the top and bottom Y values for the clicked table cell into internal fields.
	 * 
	 * @param mousePt Point where mouse is located at mouse down. 
	 */
	private void setColumnTopBottomY(Point mousePt) {
		// Compute the top and bottom of the potential variable column.
		// Try to find something with a rectangle that spans the whole height of the image component.
		Rectangle wholeColRect = new Rectangle(mousePt.x - 1, 0, 2, mPvtInfo.getVisHeight());
		Collection rectSet = mPvtInfo.getHitInfos(wholeColRect);
		// For determining a column hit, we just want to check the cells in the table itself.
		ArrayList rectList = getAllRectsForColumn(rectSet, mTargetHitInfo);
			
		if (rectList.size() > 0) {
			mColumnMinY = getMinMaxY(rectList, true);
			mColumnMaxY = getMinMaxY(rectList, false);
		}
	}
	
	/**
	 * Gets a list of rectangles corresponding to the MajorTicks below the specified 
	 * cell EditorHitInfo value.
	 * 
	 * @param infos Hit info set at some point in a column. Parent class intends to pass 
	 * 			the complete set of column infos.
	 * @param cellInfo Hit info for cell of interest.
	 * @return List of rectangles corresponding to the MajorTicks below the specified 
	 * 		cell EditorHitInfo value.
	 */
	private ArrayList<Rectangle> getAllRectsForColumn(Collection<EditorHitInfo> infos, 
			EditorHitInfo cellInfo) {
		
		ArrayList<Rectangle> rectList = new ArrayList<Rectangle>();
		Iterator iter = infos.iterator();
		double maxX = cellInfo.getMaxX();
		// Build up a list of the rectangles for cells in the column. Try to be general, to
		// support things in headers or "No split analyzed" text.
		while (iter.hasNext()) {
			 EditorHitInfo hitInfo = (EditorHitInfo)iter.next();
			 String subType = hitInfo.getSubType();
			 Specification spec = (Specification)hitInfo.getSpecification();
			 // The test here ensures that we can pick up normal cells, far-right column header, etc.
			 // The tableLayout allows us to get titles, etc. occurring across the top of the column.
			 if (spec != null && (subType != null || spec instanceof TableLayoutSpecification)) {
				 if (spec instanceof GraphSpecification && subType.equals("cell") || 
						 spec instanceof MajorTicksSpecification && subType.equals("tickLabel") ||
						 spec instanceof TableLayoutSpecification) {
					Rectangle r = hitInfo.getRectangle();
					if (r.getMaxX() == maxX) {
						rectList.add(r);
					}
				 }
			 }
		}
		return rectList;
	}
	
	/**
	 * Returns the min or max Y corresponding to the top and bottom of a set of 
	 * rectangles.
	 * @param rectList List of Rectangle items.
	 * @param getMin boolean indicating whether we should get the min (returns min if 
	 * 		true, or max value if false).
	 * @return the min or max Y corresponding to the top and bottom of a set of rectangle, 
	 * 		depending on value of getMin parameter.
	 */
	private double getMinMaxY(ArrayList<Rectangle> rectList, boolean getMin) {
		// Both values stay 0 if the list is empty.
		double maxY = 0.0;
		double minY = 0.0;
		if (rectList.size() > 0) {
			// Initial values, typically useful.
			maxY = rectList.get(0).getMaxY();
			minY = rectList.get(0).getY();
			// Go through list and calculate min and max Y.
			for (Rectangle r : rectList) {
				if (r.getMaxY() > maxY)
					 maxY = r.getMaxY();
				if (r.getY() < minY)
					minY = r.getY();
			}
		}
		return (getMin ? minY : maxY);
	}
	
	/**
	 * Returns rectangle for the specified hit info object, or null if no rectangle.
	 * @param hitInfo The EditorHitInfo object.
	 * @return rectangle for the specified hit info object, or null if no rectangle.
	 */
	private Rectangle getRectForHitInfo(EditorHitInfo hitInfo) {
		Rectangle r = null;
		if (hitInfo != null) {
			r = hitInfo.getRectangle();
		}
		return r;
	}

	/**
	 * Creates and returns a new BoundedLength object with a possibly adjusted range
	 * following resizing. This method handles the corner case where the resize will
	 * cause an inconsistent range scenario.
	 * @param currentLength The current bounded width.
	 * @param newWidth The new width in pixels.
	 * @return Length with a possibly adjusted range following resizing. This method 
	 * handles the corner case where the resize will cause an inconsistent range 
	 * scenario.
	 */
	private static BoundedLength getAdjustedLengthUponResizing(BoundedLength currentLength, float newWidth) {
		Length len;
		UnitType unit;
		float valInPX;
		
		Length min = currentLength.getMin();
		float minMinInPX = min.getValueInPixels(min.getValue());
		Length max = currentLength.getMax();
		float maxMaxInPX = max.getValueInPixels(max.getValue());
		float newMin = Math.min(newWidth, minMinInPX);
		float newMax = Math.max(newWidth, maxMaxInPX);
		if (!currentLength.isPercentage()) {
			unit = UnitType.PX;
			valInPX = (float)currentLength.getValueInUnits(unit, currentLength.getValue());
			len = new Length(valInPX,unit);
		}
		else {
			len = new Length(currentLength.getValue(),UnitType.PERCENT);
		}
		return new BoundedLength(len, new Length(newMin,UnitType.PX),
				new Length(newMax, UnitType.PX));
	}
}
