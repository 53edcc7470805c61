package com.qualara.pivottable.gui;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.renderers.TileCompositer;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Simple component that wraps a TileCompositer, which does the painting.
 */
public class CanvasComponent extends JComponent implements ICanvasInfo
{
    private TileCompositer mImageRenderer;   
    
    public CanvasComponent( PTCanvas canvas,  ComponentRole role )
    {
        super();
        mImageRenderer = new TileCompositer( canvas, this, role );
        
        PTInfo editInfo = canvas.getEditInfo();
        
        if ( !editInfo.isSpvLocked() )
        {
            // Make the component focusable for keyboard input
            this.setFocusable( true );
            
            // If editing is allowed, set up the mouse and key handlers
            EditorMouseHandler mouseHandler = new EditorMouseHandler( editInfo, this);
            // handle mouse events for this component
            this.addMouseListener( mouseHandler );
            this.addMouseMotionListener( mouseHandler );
            this.addKeyListener( new EditorKeyHandler( editInfo) );
        }
    }
    
    public TileCompositer getImageRenderer()
    {
        return mImageRenderer;
    }
    
    public ComponentRole getCanvasRole()
    {
        return mImageRenderer.getRole();
    }
    
    public Rectangle getCellRectangle() 
    {
        return mImageRenderer.getRenderRect();
    }

    public void setCellRectangle( Rectangle bounds )
    {
        mImageRenderer.setRenderRect( bounds );
    }

    public void paintComponent( Graphics g ) 
    {
        if ( mImageRenderer.getCanvas() != null && mImageRenderer.getCanvas().getEditInfo().getVisualization() != null) 
        {
            this.getImageRenderer().render( (Graphics2D)g );
        }
        else {
            super.paintComponent(g);
        }
    }

    /**
     * Makes mouse interactions relative to the actual canvas rather than the component:
     * returns the location of the render rectangle, or the origin if none is set.
     */
    @Override
    public Point getCanvasOffset()
    {
        Point offset;
        Rectangle renderRect = getCellRectangle();
        if ( renderRect == null ) {
            offset = new Point(0,0);
        } else {
            offset = renderRect.getLocation();
        }
        return offset;
    }
}
