/*
 * Routes mouse events on the editor's image component to the column-resize, multi-cell drag and
 * category-reorder helpers, and to the selection processor. Every point is first shifted by the
 * canvas offset. mousePressed chooses the gesture from Shift, the current cursor and the button,
 * and records the start point. mouseDragged continues a resize, reorder or multi-cell drag, and
 * mouseReleased finishes it or shows the context menu. mouseMoved sets the resize cursor that the
 * other handlers test, and boolean flags carry state from press through drag to release and click.
 */
package com.qualara.pivottable.gui;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.gui.actions.menu_actions.WhatIsThisAction;
import com.qualara.pivottable.gui.editing.MouseResizeHandler;
import com.qualara.pivottable.gui.editing.ReorderCatHandler;
import com.qualara.pivottable.gui.menus.ContextMenuMgr;
import com.qualara.pivottable.gui.menus.PTContextMenu;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.MultiCellsDragHelper;
import com.qualara.vis.ItemInfo;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Handles mouse events for image component in editor mode.  For all mouse events,
 * just pass information along to the appropriate handling component.
 */
public class EditorMouseHandler implements MouseListener, MouseMotionListener  
{
    private PTInfo  mPvtInfo;
    /**
     * Canvas-coordinate press point; a press with Shift held leaves it unchanged, and a drag sets
     * it when it is still null.
     */
    private Point   mStartPoint;
    
    private MouseResizeHandler mResizeHandler;
    private MultiCellsDragHelper    mCellDragHelper;
    private ReorderCatHandler  mReorderHandler;

    /**
     * Set on press or release when the platform reports a popup trigger, and cleared on the
     * release that shows the menu.
     */
    private boolean mIsPopupTriggered = false;
    /**
     * Set by any drag; mouseClicked ignores the click that ends a drag.
     */
    private boolean mIsMouseMoving = false;
    /**
     * Set when a drag is fed to the multi-cell helper, so that release completes the selection.
     */
    private boolean mIsMultiCellsDragging = false;
    /**
     * True when the press hit an already selected dimension header, which makes a drag attempt a
     * reorder first.
     */
    private boolean mClickedOnSelectedHeader = false;
    /**
     * Supplies the offset that converts component points to canvas points.
     */
    private ICanvasInfo mCanvasInfo;

    public EditorMouseHandler(PTInfo editInfo, ICanvasInfo canvasInfo)
    {
        this.mPvtInfo = editInfo;
        mCanvasInfo = canvasInfo;
        mResizeHandler = new MouseResizeHandler( mPvtInfo );
        mCellDragHelper = new MultiCellsDragHelper( mPvtInfo );
        mReorderHandler = new ReorderCatHandler( mPvtInfo );
    }
    
    
    @Override
    public void mouseClicked(MouseEvent e)
    {
        // Only a primary-button click that was not part of a drag goes to the selection processor.
        if ( e.getButton() == MouseEvent.BUTTON1 && ! mIsMouseMoving )
            mPvtInfo.getSelectionMgr().getSelectionProcessor().process(mPvtInfo, getAdjustedPoint( e ), e);
    }

    @Override
    public void mousePressed(MouseEvent event)
    {
        WhatIsThisAction.hideTooltip();
        // Ok, we're not moving AND we have not yet received a mouseReleased event
        mIsMouseMoving = false;
        mIsMultiCellsDragging = false;
        mClickedOnSelectedHeader = false;

        // Without shift: start a column resize on a column border, select on a secondary
        // button press, otherwise start a (multi-cell) selection.
        if ( !event.isShiftDown() )
        {
            mStartPoint = getAdjustedPoint( event );
            Object source = event.getSource();
            if ( !(source instanceof JComponent))
                return;
            // Cursor identity is compared with the predefined resize cursor that mouseMoved
            // installs on a column border.
            if ( ((JComponent)source).getCursor() == Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR ) )
            {
                KeySelectHelper.setStartPoint( mStartPoint );
                KeySelectHelper.setEndPoint(mStartPoint);
                mResizeHandler.startResize( mStartPoint );
            }
            else if ( event.getButton() == MouseEvent.BUTTON2 || event.getButton() == MouseEvent.BUTTON3 )
            {
                KeySelectHelper.setStartPoint( mStartPoint );
                KeySelectHelper.setEndPoint(mStartPoint);

                // keep the current selection when the click is inside it
                if ( !isClickOnPrevSelection(getAdjustedPoint(event)) )
                    mPvtInfo.getSelectionMgr().getSelectionProcessor().process(mPvtInfo, getAdjustedPoint( event ), event);
            }
            else { // selecting rows/cols
                //if the release one from selection area, don't do anything (or the selection will disappear);
                //otherwise, do the drag-n-drop to remove row/col(s)
                mClickedOnSelectedHeader = mPvtInfo.getSelectionMgr().isSelectedDimensionHeader(mStartPoint, false);

                KeySelectHelper.setStartPoint( mStartPoint );
                KeySelectHelper.setEndPoint(mStartPoint);

                // let's do selection here, or check what has been selected for multi-cells dragging
                mCellDragHelper.startSelection( getAdjustedPoint( event ) );
            }      
         }
        
        // The popup trigger is checked even when Shift is held.
        if ( event.isPopupTrigger() ) {
            mIsPopupTriggered = true;
        }
    }

    /**
     * Converts a component point to canvas coordinates; e.g. point (10, 20) with offset (100, 0)
     * gives (110, 20).
     */
    private Point getAdjustedPoint( MouseEvent event )
    {
        Point adjustedPoint = event.getPoint();
        Point offset = mCanvasInfo.getCanvasOffset();
        adjustedPoint.translate( offset.x, offset.y );
        return adjustedPoint;
    }

    @Override
    public void mouseReleased(MouseEvent event)
    {
        // Platforms report the popup trigger on press or on release, so both handlers set the
        // flag.
        if ( event.isPopupTrigger() )
        {
            mIsPopupTriggered = true;
        }
        
        Object source = event.getSource();
        JComponent source2 = (JComponent)source;

        Point endPoint = getAdjustedPoint( event );
        // The menu opens only when something is selected, and the menu's context is chosen from
        // the canvas point.
        if ( mIsPopupTriggered )
        {
            mIsPopupTriggered = false;
            
            // Try to creat and show the context menu
            if ( mPvtInfo.getSelectionMgr().size() > 0 )
            {
                ContextMenuMgr contextMgr = mPvtInfo.getContextMenuMgr();
                PTContextMenu contextMenu = contextMgr.getContextMenu( contextMgr.getContextFor( endPoint ) );
                
                if ( contextMenu != null )
                {
                    // The unadjusted component point is used because the menu is positioned
                    // relative to the component.
                    Point p = event.getPoint();
                    
                    // For toggle menu items state has to be updated
                    // before showing the popup.
                    contextMenu.refreshMenuStatus();
    
                    // Note: this controls the popup menu position relative to the calling component
                    contextMenu.show( event.getComponent(), p.x, p.y );
                }
            }
        }
        else if ( mIsMultiCellsDragging )
        {
            // A release within 36 pixels of the press on both axes ends without finishing the
            // drag; e.g. press (100, 100) and release (130, 120) return here, and the flag stays
            // set until the next press.
            if ( Math.abs( mStartPoint.x - endPoint.x ) < 36 // assume each dimension header width is more than 36
                    && Math.abs( mStartPoint.y - endPoint.y ) < 36 )
                return;
            mIsMultiCellsDragging = false;
            mCellDragHelper.onCellsSelecting( endPoint );
            mCellDragHelper.stopSelection();

        }
        else if ( source instanceof JComponent )
        {
            // Without a popup or multi-cell drag, the cursor tells which gesture to finish.
            Cursor cursor = source2.getCursor();
            //handle resize
            if ( cursor == Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR ) )
            {
                mResizeHandler.endResize( endPoint );
            }
            //handle reorder
            else if ( cursor == ReorderCatHandler.getHorzDragCursor() || 
                      cursor == ReorderCatHandler.getVertDragCursor() )
            {
                mReorderHandler.endDragging(source2, event.getComponent(), event.getPoint(), endPoint);
            }

            //select label cells with ctrl+alt
            if ( event.isControlDown() && event.isAltDown())
            {
                // Releasing with Ctrl and Alt held runs the SelectLabelCells action later on the
                // event thread, only when it is enabled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run ()
                    {
                        PTBaseAction action = mPvtInfo.getActionManager().getAction( "SelectLabelCells" );
                        if ( action.getMenuItemEnableStatus( mPvtInfo.getEditorFrame() ) )
                            action.actionPerformed(null);
                    }
                });
            }
        }

    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
    }

    /**
     * Drags with Ctrl or Shift held are ignored entirely.
     */
    @Override
    public void mouseDragged(MouseEvent event)
    {
        //don't handle dragging events when modifiers are down..
        if ( event.isControlDown() || event.isShiftDown() )
            return;
        
        Object source = event.getSource();
        if (!(source instanceof JComponent))
            return;
        JComponent imgComponent = (JComponent)source;

        Point currentPoint = getAdjustedPoint( event );
        // A drag without a recorded press starts from its own first point.
        if ( mStartPoint == null )
            mStartPoint = currentPoint;
        
        //handle resize
        if ( imgComponent.getCursor() == Cursor.getPredefinedCursor( Cursor.E_RESIZE_CURSOR ) )
        {
            mResizeHandler.onResizing( currentPoint );           
        }
        //handle reorder
        else if ( ( !mClickedOnSelectedHeader ) || //if NOT clicked on selected area, do multicells selection(dragging)
                  !mReorderHandler.onDragging(imgComponent, mStartPoint, currentPoint)) //when clicked on selected area, drag&drop to handle reorder 
        {
            mIsMultiCellsDragging = true;
            mCellDragHelper.onCellsDragging( currentPoint );
        }
        // Marks the gesture as a drag, even for a resize, so the following click is ignored.
        mIsMouseMoving = true;
    }

    @Override
    public void mouseMoved(MouseEvent event)
    {
        JComponent source = (JComponent) event.getSource();
        Point adjustedPoint = getAdjustedPoint( event );
        // Shows the resize cursor over a column border; press, drag and release read this cursor
        // to recognise a resize.
        if ( mResizeHandler.onColumnBorder( adjustedPoint ) )
        {
            source.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        }
        else {
            source.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * Tests the click against each selected item: its selection shape when it has one, otherwise
     * every shape in its item info's SHAPE_KEY array. Returns true on the first shape that
     * contains the point.
     */
    private boolean isClickOnPrevSelection(Point clickPoint)
    {
        boolean bResult = false;
        
        for (IPvtSelectItem item : mPvtInfo.getSelectionMgr())
        {
            if ( item.getSelectionShape() == null )
            {
                Shape[] shapes = (Shape[]) item.getItemInfo().get(ItemInfo.SHAPE_KEY);
                if (shapes != null)
                {
                    for (Shape shape : shapes)
                    {
                        if (shape.contains(clickPoint.x, clickPoint.y))
                        {
                            return true;
                        }
                    }
                }
            }
            else if ( item.getSelectionShape().contains(clickPoint.x, clickPoint.y))
            {
                bResult = true;
                break;
            }
        }
        
        return bResult;
    }
}
