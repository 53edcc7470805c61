package com.qualara.pivottable.dialogs.components;

import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.component.EditorHitProcessor;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.export.table_export.BaseImageRenderer;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;

import javax.swing.JPanel;

public class PreviewCanvas extends JPanel 
{
    private VisualizationSpecification mPreviewVisSpec;
    
    /**
     * The visualization made from the preview spec, used for drawing.
     */
    private Visualization mVisualization;
    
    /**
     * A collection of EditorHitInfo objects pulled from the visualization
     */
    private Collection<EditorHitInfo> mHitInfos;
    
    /**
     * If true, then the preview spec needs to be updated
     */
    private boolean mIsXmlDirty = true;
    
    /**
     * If true, then mHitInfos is out of date
     */
    private boolean mNeedRefreshHitInfos = true;
    
    /**
     * If true, then we will recalculate the scale
     */
    private boolean mNeedRefreshScale = true;
    
    /**
     * Scales for the preview graphic and for determining the selected
     * specification; these defaults apply until the scale is first calculated.
     */
    private double mScaleX = 0.84;
    private double mScaleY = 0.80;
    
    private FontRenderContext mFrc = new FontRenderContext(null, true, false);
    
    /**
     * Draws the preview visualization scaled to the preferred size.
     * 
     * @param g -- the Graphics object to render to
     */
    @Override
    protected void paintComponent(Graphics g)
    {   
        super.paintComponent(g);
        
        if (this.mPreviewVisSpec == null)
            return;
        
        Graphics2D g2 = (Graphics2D )g;
        
        try
        {
            Dimension size = getPreferredSize();
            
            if (size == null)
                size = new Dimension(280, 250);
            
            if (this.mIsXmlDirty) {
                
                IntervalSpecification[] intervals = (IntervalSpecification[])mPreviewVisSpec
                .findDescendantsOfType(IntervalSpecification.class);
                 
                intervals[0].getStyle("").setColor(null);
                mPreviewVisSpec.fireSpecificationChangedEvent(
                        new SpecificationChangeEvent(this, "redraw chart"));
                
                this.mIsXmlDirty = false;
            }
            

            if (this.mNeedRefreshScale) {
                
                // Fit the visualization into the preferred size, less a margin
                synchronized (this.mVisualization) {
                    int visWidth = this.mVisualization.getOutputWidth(this.mFrc);
                    int visHeight = this.mVisualization.getOutputHeight(this.mFrc);
                    
                    int boxWidth = size.width - 10;
                    int boxHeight = size.height - 10;
                    
                    this.mScaleX = (double) boxWidth / visWidth;
                    this.mScaleY = (double) boxHeight / visHeight;
                }
                 
                
                this.mNeedRefreshScale = false;
            }
            
            // Clear the background before drawing
            g2.setColor(Color.white);
            g2.setBackground (getBackground());
            g2.clearRect(0, 0, size.width, size.height);
            this.mVisualization.setRenderingHints(BaseImageRenderer.getRendingHints());
            g2.scale(this.mScaleX, this.mScaleY);
            Graphics2DProcessor processor = new Graphics2DProcessor(g2) {
                @Override
                public FontRenderContext getFontRenderContext()
                {
                    return mFrc;
                }
            };
            this.mVisualization.runProcessor(processor);
        }
        catch (Exception e)
        {
            PvtLogger.printStackTrace(e);
        }
    }
    
    /**
     * Sets the preview specification and creates the visualization from it.
     * 
     * @param spec -- the specification to use for this preview frame
     */
    public void setPreviewSpecification(VisualizationSpecification spec)
    {
        mPreviewVisSpec = spec;

        // The visualization is created once here and reused for every paint
        mVisualization = VisualizationFactory.getInstance()
        .makeVisualization(mPreviewVisSpec);
    }
    
    /**
     * @return -- the local preview specification
     */
    public VisualizationSpecification getPreviewSpecification()
    {
        return mPreviewVisSpec;
    }
    
    public void setXmlDirty(boolean isXmlDirty)
    {
        mIsXmlDirty = isXmlDirty;
    }
    
    public boolean isXmlDirty()
    {
        return mIsXmlDirty;
    }
    
    public void turnOnNeedRefreshScale()
    {
        mNeedRefreshScale = true;
    }
    
    public boolean needRefreshScale()
    {
        return mNeedRefreshScale;
    }
    
    public void xmlRefresh()
    {
        mNeedRefreshHitInfos = true;
        mIsXmlDirty = true;
        repaint();
    }
    
    /**
     * Reads the preview specification from the given reader; the
     * visualization is not recreated.
     * 
     * @param fileReader -- the XML file contents 
     */
    public void setPreviewSpecification(FileReader fileReader)
    {
        try {
            mPreviewVisSpec = new VisualizationSpecification(fileReader);
        } catch (IOException e) {
            PvtLogger.printStackTrace(e);
        } catch (VisualizationException e) {
            PvtLogger.printStackTrace(e);
        }
    }
    
    
    public void setPreviewSpecification(String previewXML)
    {
        try {
            mPreviewVisSpec = new VisualizationSpecification(new StringReader(previewXML));
        } catch (IOException e) {
            PvtLogger.printStackTrace(e);
        } catch (VisualizationException e) {
            PvtLogger.printStackTrace(e);
        }
    }    
    
    
    /**
     * Returns the HitInfos, refreshing them if necessary.
     * 
     * @return -- the collection of items that are displayed in the current visualization
     */
    public Collection<EditorHitInfo> getHitInfos()
    {
        if (this.mNeedRefreshHitInfos)
        {
            EditorHitProcessor processor = new EditorHitProcessor(true,true)
            {
                @Override
                public FontRenderContext getFontRenderContext()
                {
                    return mFrc;
                }
            };
            try
            {
                mVisualization.runProcessor(processor);
            }
            catch (VisualizationException e)
            {
                PvtLogger.printStackTrace(e);
            }
    
            mHitInfos = processor.getItems();
            this.mNeedRefreshHitInfos = false;
        }
        return mHitInfos;
    }
    
    /**
     * Given an input point, pull out the specification associated with
     * the specific item contained within the preview area. 
     * 
     * @param point -- the location used to test for some or no selection
     * @return -- the specification associated with the point given as an argument 
     */
    public Specification getClickedSpec(Point point)
    {
        Point clicked = convertToUnscaledPoint(point);
        Collection<EditorHitInfo> selections = getHitInfos();
        return EditorUtil.getSpecAtPoint(selections, clicked);
    }
    
    /**
     * Given a point as an argument, undo the preview canvas
     * scaling factors used when displaying the current preview
     * 
     * @return -- the unscaled point
     */
    public Point convertToUnscaledPoint(Point point)
    {
        int x = (int) (point.x / this.mScaleX);
        int y = (int) (point.y / this.mScaleY);
        return new Point(x, y);
    }
    
}
