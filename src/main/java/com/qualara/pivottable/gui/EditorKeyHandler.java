/*
 * Turns arrow and Escape key presses in the pivot-table editor into selection changes. keyPressed
 * sends arrow keys to move, which keeps only the first selected item and picks a strategy by item
 * kind. Data cells, dimension titles and corner cells go through cellMove, which builds a probe
 * point just beyond the current cell area and lets the selection processor select whatever lies
 * there. Footnote label frames go through footnoteMove, which steps through the ordered footnote
 * list and reselects through updateItemSelection. With Shift held, the earlier selection is added
 * back after the move.
 */
package com.qualara.pivottable.gui;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.selection.SelectionProcessor;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 *  Inspects the key and performs action based on the result.
 *  For example move an item to a new selection if the arrow
 *  keys are pressed.
 *
 */
public class EditorKeyHandler extends KeyAdapter
{

    /**
     * Shared editor context that supplies the selection manager, image component, editor frame,
     * hit infos, data cell area and visualization specification.
     */
    private PTInfo mPvtInfo;
    
    /**
     * Pixel offset for probe points: one axis is placed DELTA beyond the edge of the current area
     * and the other DELTA inside it, so the point lands inside the neighbouring cell rather than
     * on a border; e.g. area x 100..180, y 40..60 with Right gives (185, 45).
     */
    private int DELTA = 5;
    
    public EditorKeyHandler(PTInfo pvtInfo)
    {
        mPvtInfo = pvtInfo;
    }

    /**
     * Arrow keys and Escape are consumed once handled; every other key passes through untouched.
     */
    public void keyPressed(KeyEvent event)
    {
        int keyCode = event.getKeyCode();

        switch (keyCode)
        {
	        case KeyEvent.VK_UP:
	        case KeyEvent.VK_DOWN:
	        case KeyEvent.VK_LEFT:
	        case KeyEvent.VK_RIGHT:
                move(event);
                event.consume();
	            break;
	        
	        // Escape empties the selection and then repaints the selection display.
	        case KeyEvent.VK_ESCAPE:
	            mPvtInfo.getSelectionMgr().clear();
	            mPvtInfo.getImageComponent().refreshSelections(true);
	            event.consume();
        }

    }

    private void move(KeyEvent event)
    {
        SelectionMgr selectionMgr = mPvtInfo.getSelectionMgr();
        // Does nothing when there is no selection.
        if(selectionMgr.size() > 0)
        {
            try {
               Rectangle newSelection = null;
               // Only the first selected item drives the move; the rest of the selection is
               // dropped below.
               IPvtSelectItem item = selectionMgr.get(0); // Use the first selected item
                           
               if (item == null) {
                   return;
               }
               
               ArrayList<IPvtSelectItem> oldSelections = null;
        	   // With Shift held, the whole selection is copied before it is cleared so it can be
        	   // re-added after the move, leaving the newly reached item first in the list.
        	   if (event.isShiftDown())
        	   {
        	      oldSelections = new ArrayList<IPvtSelectItem>(selectionMgr);
        	   }
        	   // The selection is reduced to the anchor item because cellMove reads the
        	   // processor's result from index 0 and may put this item back.
        	   selectionMgr.clear();
        	   selectionMgr.add(item);
               
               ItemInfo itemInfo = item.getItemInfo();

               if (EditorUtil.isDataCell(item))
               {
                  // Only data cells pass true, which lets the probe point wrap across the data
                  // area at its left and right edges.
                  newSelection = cellMove(item, event, true);
               }
               else if (EditorUtil.isDimensionTitle(item))
               {
                  newSelection = cellMove(item, event, false);
               }
               else if (EditorUtil.isCornerCell(item))
               {
                   newSelection = cellMove(item, event, false);
               }
               else if ("labelFrame".equals(itemInfo.getIdentifier().getIdType()))
               {
            	  //skip table title in table editor mode
            	  if (mPvtInfo.getVisualizationSpecification().getSpecification(item.getName()).getParent() instanceof VisualizationSpecification)
            	  {
            		  // Label frames whose specification parent is the visualization specification
            		  // itself are refused with a beep; returning here leaves only this item
            		  // selected, even with Shift held.
            		  Toolkit.getDefaultToolkit().beep();
            		  return;
            	  }
            	  // Any other label frame is navigated as a footnote.
            	  newSelection = footnoteMove(item, event);
               }
               
               if (event.isShiftDown())
        	   { 
                   selectionMgr.addAll(oldSelections);
        	   }
               
               // footnoteMove returns the original bounds for any arrow key when there are several
               // footnotes, so a refresh happens even when the end of the list was reached and
               // nothing changed.
               if (newSelection != null)
               {
                   mPvtInfo.getImageComponent().refreshSelections();
                   if (mPvtInfo.getEditorFrame() != null) mPvtInfo.getEditorFrame().updateToolbar();
                   // Announces the newly selected cell through the screen-reader support.
                   EditorUtil.screenReadACell(mPvtInfo);
               }
               
            } catch (Exception e) {
                // Any failure is logged and the key press otherwise has no further effect.
                PvtLogger.printStackTrace(e);
            }
        }
    }
    
    /**
     * Finds the (possibly merged) area covering item, probes just outside it in the key's
     * direction and selects what is found there. The hit is kept only when its identifier type
     * matches the old item's, or the pair is graph and interval, or the hit is a coordinates item;
     * otherwise item is selected again. Returns the new item's bounds, or null when no area, probe
     * point or acceptable hit exists.
     */
    private Rectangle cellMove(IPvtSelectItem item, KeyEvent event, boolean dataCell)
    {
        Rectangle newSelection = null;
        Rectangle oldSelectedBounds = item.getBounds().getBounds();
        Point startPoint = null;
        
        int keyCode = event.getKeyCode();
        Rectangle2D itemBounds = item.getBounds();
        
        // The corners are inset by one pixel so cells that merely touch the item's border are not
        // counted in the area.
        Rectangle multiSelectRect = EditorUtil.getMultiSelectedArea(mPvtInfo.getHitInfos(itemBounds.getBounds()), new Point((int)itemBounds.getMinX() + 1, (int)itemBounds.getMinY() + 1), new Point((int)itemBounds.getMaxX() -1, (int)itemBounds.getMaxY() - 1));
        if (multiSelectRect == null)
        {
        	return newSelection;
        }
        
        switch (keyCode)
        {
	        case KeyEvent.VK_UP:
	                // Up probes DELTA above the top edge and DELTA right of the left edge; e.g.
	                // area x 100..180, y 40..60 gives (105, 35).
	                startPoint = new Point((int)multiSelectRect.getMinX() + DELTA, (int)multiSelectRect.getMinY() - DELTA);
	                break;
	        case KeyEvent.VK_DOWN:
	                startPoint = new Point((int)multiSelectRect.getMinX() + DELTA, (int)multiSelectRect.getMaxY() + DELTA);
	                break;
	        case KeyEvent.VK_LEFT:
	                startPoint = new Point((int)multiSelectRect.getMinX() - DELTA, (int)multiSelectRect.getMinY() + DELTA);
	                break;
	        case KeyEvent.VK_RIGHT:
	                startPoint = new Point((int)multiSelectRect.getMaxX() + DELTA, (int)multiSelectRect.getMinY() + DELTA);
	                break;
	        default:
	            // Any other key cannot reach here from keyPressed, but it returns null.
	            return newSelection;
        }  
        
        if (dataCell)
        {
           // For data cells a probe outside the data area is moved to the next row or dropped.
           startPoint = getNextCellClickPoint(multiSelectRect, startPoint, keyCode);
        }
        
        // A null probe means the move would leave the data area, so nothing is selected.
        if (startPoint == null)
        {
            return newSelection;
        }
        // Start and end points two pixels apart describe a tiny area; e.g. start (185, 45) gives
        // end (187, 47).
        KeySelectHelper.setStartPoint(startPoint);
        Point endPoint = new Point(startPoint);
        endPoint.translate(2, 2);
        KeySelectHelper.setEndPoint(endPoint);
        SelectionMgr selectionMgr = mPvtInfo.getSelectionMgr();
        // After processing, index 0 of the selection is read as the item found at the probe point.
        selectionMgr.getSelectionProcessor().process(mPvtInfo, new Point(startPoint.x, startPoint.y), false);

        // Set only when item is put back; the repaint, toolbar update and scroll below are then
        // skipped, and null is returned, so move does not refresh either.
        boolean selection_updated = false;
        if (selectionMgr.size() > 0)
        {   
            IPvtSelectItem newSelectItem = selectionMgr.get(0);
            if (newSelectItem != null)
            {  
               //check to see if the old selected item and the new selected item belong to same identifier type, if not, don't allow selection.
               if  ((newSelectItem.getItemInfo() != null
            		   && (item.getItemInfo().getIdentifier().getIdType().equals(newSelectItem.getItemInfo().getIdentifier().getIdType())
            		   || ("graph".equals(item.getItemInfo().getIdentifier().getIdType()) && "interval".equals(newSelectItem.getItemInfo().getIdentifier().getIdType()))
            		   || ("graph".equals(newSelectItem.getItemInfo().getIdentifier().getIdType()) && "interval".equals(item.getItemInfo().getIdentifier().getIdType()))))
               		   || "coordinates".equals(newSelectItem.getItemInfo().getIdentifier().getIdType()))//we do not want to prohibit selcting parent coordinate component
               {
                  // Accepted: its bounds tell move to refresh and announce the new cell.
                  newSelection = newSelectItem.getBounds().getBounds();
               }
               else
               {
            	  //not selecting anything, selecting the same cell
            	  selectionMgr.clear();
	              // Rejected hit of a different kind: the old item is selected again.
	              selectionMgr.add(item);
	              selection_updated = true;
               }
            }
            else {
	            //not selecting anything, selecting the same cell
	            selectionMgr.clear();
	            // The processor left a null first item, so the old item is selected again.
	            selectionMgr.add(item);
	            selection_updated = true;
            }
        }
        
        if (!selection_updated) {
            //align the key selection start with the center of the previously selected cell
            KeySelectHelper.setStartPoint(new Point((int)oldSelectedBounds.getCenterX(), (int)oldSelectedBounds.getCenterY()));
            // The repeat-selection check runs on the newly selected first item.
            SelectionProcessor.checkRepeatSelection(mPvtInfo, selectionMgr, selectionMgr.get(0), false);
            
            // Repaint components for this canvas.
            mPvtInfo.getImageComponent().refreshSelections( false );
            mPvtInfo.getEditorFrame().updateToolbar();
            
            // Scrolling is queued on the event thread so it runs after the current key event has
            // been handled.
            SwingUtilities.invokeLater(new Runnable(){
	              public void run()
	              {
	                  mPvtInfo.getEditorFrame().scrollRectToVisible(oldSelectedBounds);
	              }
           });
        }
        
        return newSelection;
    }
    
    /**
     * Up and Left step to the previous footnote, Down and Right to the next, in the order given by
     * the ordered label frame list. It returns the original item's bounds (not the new footnote's)
     * for any arrow key, and null after a beep when there is exactly one footnote. With no
     * footnotes, or when the item is not among them, the bounds are returned and nothing changes.
     */
    private Rectangle footnoteMove(IPvtSelectItem item, KeyEvent event)
    {
        Rectangle bounds = item.getBounds().getBounds();
        boolean moveUp = false;

        int keyCode = event.getKeyCode();

        switch (keyCode)
        {
	        case KeyEvent.VK_UP:
	        case KeyEvent.VK_LEFT:
	                moveUp = true;
	                break;
	        case KeyEvent.VK_DOWN:
	        case KeyEvent.VK_RIGHT:
	                moveUp = false;
	                break;
	        default:
	            return null;
        }  
        
        final String selectedFrameId = item.getName();
        int currentFootnoteIndex = -1;
        // This ordering defines the navigation order between footnotes.
        List<FrameSpecification> allFrameSpecs = BaseTableProperties.getOrderedLabelFrameSpecs(EditorUtil.findContainer(mPvtInfo.getVisualizationSpecification()));
        
        List<LabelFrameSpecification> allLabelFrameSpecs = new ArrayList<LabelFrameSpecification>();
        
        for (FrameSpecification tempSpec:allFrameSpecs)
        {
           if (tempSpec instanceof LabelFrameSpecification)
           {
        	   allLabelFrameSpecs.add((LabelFrameSpecification)tempSpec);
           }
        }
        
        List<LabelFrameSpecification> footnotesList = new ArrayList<LabelFrameSpecification>();
        for (LabelFrameSpecification label : allLabelFrameSpecs)
        {
    	   if (EditorUtil.isFootnoteFrame(label))
    	   {
    		   footnotesList.add(label);
    	   }
        }
        
        // A lone footnote has nowhere to go, so the move is refused with a beep.
        if (footnotesList.size() == 1)
        {
        	Toolkit.getDefaultToolkit().beep();
        	return null;
        }
        
        // Linear search by frame id; the first footnote with a matching id wins.
        for (int i = 0; i < footnotesList.size(); i++)
        {
            String frameID = footnotesList.get(i).getId();
            if (selectedFrameId.equals(frameID))
            {
	        	currentFootnoteIndex = i;
	        	break;
            }
        }
        
        if (currentFootnoteIndex != -1)
        {
            if (moveUp)
            {
                // At the first footnote Up does nothing; there is no wrap-around at either end.
                if (currentFootnoteIndex > 0)
                {
                	currentFootnoteIndex--;
                	final String currentFrameId = footnotesList.get(currentFootnoteIndex).getId();
                	updateItemSelection(currentFrameId);
                }
            }
            else {
                if (currentFootnoteIndex < (footnotesList.size() - 1))
                {
                   currentFootnoteIndex++;
	               final String currentFrameId = footnotesList.get(currentFootnoteIndex).getId();
	               updateItemSelection(currentFrameId);
                }
            }        
        }
        return bounds;
    }
    
    /**
     * Returns the probe unchanged when it lies inside the data cell area. Outside it, Left wraps
     * to the right edge of the data area one row up, and Right wraps to the left edge one row
     * down; Up and Down, or a missing data area, give null. For example, with a data area x
     * 50..300 and an old area x 50..100, y 40..60, a Left probe (45, 45) becomes (295, 35).
     */
    private Point getNextCellClickPoint(Rectangle2D oldSelectedBounds, Point point, int keyCode)
    {
    	Point nextPoint = null;
    	
    	//bounds of the data cell area
    	Rectangle datacellBounds = mPvtInfo.getDataCellRect();
    	
    	if (datacellBounds != null && datacellBounds.contains(point))
    	{
    		nextPoint = point;    		
    	}
    	else
    	{
    		if (datacellBounds != null)
    		{
				switch (keyCode)
				{
				     case KeyEvent.VK_LEFT:
				     {
				    	//move to right side of the neighbouring data cell
					    Point p = new Point((int)datacellBounds.getMaxX() - DELTA, (int)oldSelectedBounds.getMinY() - DELTA);
					    nextPoint = p;
				        break;
				     }
			         case KeyEvent.VK_RIGHT:
				     {
					    //move to left side of the neighbouring data cell
					    Point p = new Point((int)datacellBounds.getMinX() + DELTA, (int)oldSelectedBounds.getMaxY() + DELTA);
					    nextPoint = p;
					   break;
				    }
				}
    		}
    	}
    	
    	return nextPoint;
    }
    
    /**
     * Resolves the frame id to its item infos and replaces the selection with a wrapper built from
     * the first info, its parent id and the bounds of its first shape. If the id resolves to
     * nothing, or a VisualizationException occurs, the selection is left unchanged.
     */
    private void updateItemSelection(String frameID)
    {
    	ItemInfo iinfo = ItemInfo.makeItemInfo(frameID, new HashMap<>());
    	try {
			ItemInfo[] iinfos = SelectionMgr.getInfo(iinfo, mPvtInfo, true);
			
			if (iinfos.length > 0)
			{
	            Identifier idParent = iinfos[0].getIdentifier().getParentIdentifier();
	            String parentId = null;
	            if (idParent != null)
	            {
	                parentId = idParent.getId();
	            }
	            
	            // Relies on the first info carrying a non-empty Shape array under SHAPE_KEY.
	            Shape shape = ((Shape[])iinfos[0].get(ItemInfo.SHAPE_KEY))[0];
	            
	            IPvtSelectItem selectItem = new ItemWrapper(frameID, parentId, null, iinfos[0], shape.getBounds());
				selectItem.setItemInfos(iinfos);
				
				mPvtInfo.getSelectionMgr().clear();
				mPvtInfo.getSelectionMgr().add(selectItem);
			}
			
		} catch (VisualizationException e) {
			e.printStackTrace();
		}
    }
}
