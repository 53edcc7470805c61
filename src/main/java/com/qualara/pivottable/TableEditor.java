package com.qualara.pivottable;

import com.qualara.pivottable.dialogs.cell_properties.CellPropDlg;
import com.qualara.pivottable.dialogs.pivoting_trays.PivotingTrayDlg;
import com.qualara.pivottable.dialogs.table_properties.GeneralPreview;
import com.qualara.pivottable.documents.PTUndoManager;
import com.qualara.pivottable.gui.KeySelectHelper;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.menu_actions.GridlinesAction;
import com.qualara.pivottable.gui.actions.menu_actions.WhatIsThisAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.PivotTable;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.ITableToChartListener;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.uitools.util.OutOfMemoryErrorHandler;
import com.qualara.uitools.util.TraceSettings;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vizimager.DataFilterInfo;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;

import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Editor frame.
 * It links to one visualization.
 */
public class TableEditor
{
    public static int NAVIGATION_PANEL_HEIGHT = 27; 
    
    private static String showGridlineName = "showGridline";

    private TableEditorFrame mEditorFrame;
    
    private VisualizationFactory mVisFactory = VisualizationFactory.getInstance();

    private PTInfo mInfo = null;

    private ArrayList<ActionListener> mActionListener = new ArrayList<>();
    
    private ArrayList<PTECloseListener> mCloseListeners = new ArrayList<>();
    
    private ArrayList<PTEUpdateListener> mViewerUpdateListeners = new ArrayList<>();

    private ITableToChartListener mITableToChartListener = null;

    /**
     * The language used to load the help glossary.
     * Default language is "en"
     */
    private String mLang = "en";
    
    /** holds the TableLayoutListeners */
    private Vector<TableLayoutListener> mTableLayoutListeners = new Vector<>();
    
    private static Map<String, String> mHelpMap = null;
    
    private static String mHelpMapLang = "";
    
    private final PivotTable mPivotTable;
    
    private String mNavigateLabelFrameId;
    
    private int mNavMsgLength;
    
    /** whether the search window was visible when the editor was closed. */
    private boolean mWasSearchWindowVisible = false;
    
    /**
     * Constructor of TableEditor.
     */
    public TableEditor()
    {
        this("");
    }

    /**
     * Constructor of TableEditor.
     * 
     * @param isStandAlone  text appended to the frame title
     */
    public TableEditor(String isStandAlone)
    {
        this(isStandAlone, true, null, false);
    }

    /**
     * Constructor of TableEditor.
     * 
     * @param isStandAlone  text appended to the frame title
     */
    public TableEditor(String isStandAlone, String lang, boolean spvLocked)
    {
        this(isStandAlone, true, lang, spvLocked);
    }

    /**
     * Constructor of TableEditor.
     * 
     * @param isStandAlone  text appended to the frame title
     * @param initHelp - initialize the Help.
     * @param lang
     */
    public TableEditor(String isStandAlone, boolean initHelp, String lang, boolean spvLocked)
    {       
        PvtLogger.fine("TableEditor", "init()", "Initialization");
        
        setLanguage(lang);
        
        // create the infoObject
        mInfo = new PTInfo(spvLocked);
        
        // create the visualization editor frame
        // which is the Editor "window"; it needs the infoObject reference
        mEditorFrame = new TableEditorFrame(PTResUtil.getString("TableEditorFrameTitle") + " " + isStandAlone, mInfo);
        
        // set the imagecomponent reference in infoObject
        mInfo.setImageComponent(mEditorFrame.getCanvas());
        
        mInfo.setUndoManager(new PTUndoManager(mInfo));

        mInfo.setTableEditor(this);
        
        // initialize help document; it has to be set after the editor is initialized.
        if(initHelp) {
            setHelpIdDocument();
        }
        mPivotTable = new PivotTable(mInfo);
    }
    
    /**
     * @return the mEditorFrame
     */
    public TableEditorFrame getFrame()
    {
        return mEditorFrame;
    }

    /**
     * Render and setup table editor using the specified
     * Visualization.
     * 
     * @param x the screen x location to position the editor
     * @param y the screen y location to position the editor
     * @param height the height of the table editor
     * @param width the width of the table editor
     * @param stream the <code>InputStream</code> of the 
     * visualization spec XML
     */
    public void renderXMLAtLocation(int x, int y, int height, int width, InputStream stream) throws Exception
    {
        PvtLogger.fine(TableEditor.class.getSimpleName(), "renderXMLAtLocation()", 
                "x=" + x + ";y=" + y + ";height=" + height + ";width=" + width);
        
        try
        {
            TraceSettings.tracePerformance("TableEditor.renderXMLAtLocation( START )");
            
            setClassLoaderContext();

            //take XML stream to generate Visualization Specification
            VisualizationSpecification vizSpec = new VisualizationSpecification(stream);

            Visualization visualization = mVisFactory.makeVisualization(vizSpec);

            setOuterFrameSize(width, height, false);

            mInfo.setVisualization(visualization);
            mInfo.setVisualizationSpecification(vizSpec);

            EditorUtil.setLayerHeightConsideringControlWidth(visualization, mInfo);
            mInfo.getImageComponent().makeTableComponents();
            
            selectFirstObject();

            mInfo.reset();

            insertNavigationSpace();
            mInfo.getImageComponent().adjustWidthForLayerCtrl(true);
            mInfo.getEditorFrame().updateToolbar();

            showWindows();
        }
        catch (OutOfMemoryError ex)
        {
            PvtLogger.printStackTrace(ex);
            OutOfMemoryErrorHandler.showErrorMessage();
        }
        
        TraceSettings.tracePerformance("TableEditor.renderXMLAtLocation( END )");

    }
    
    /**
     * Render and setup table editor using the specified
     * Visualization.
     * 
     * @param x the screen x location to position the editor
     * @param y the screen y location to position the editor
     * @param height the height of the table editor
     * @param width the width of the table editor
     * @param stream the <code>InputStream</code> of the 
     * visualization spec XML
     * @param externalData the serialized external data sources
     */
    public void renderXMLAtLocation(int x, int y, int height, int width, InputStream stream,
            ByteBuffer externalData) throws Exception
    {
        PvtLogger.fine(TableEditor.class.getSimpleName(), "renderXMLAtLocation()", 
                "x=" + x + ";y=" + y + ";height=" + height + ";width=" + width);
        
        try
        {
            TraceSettings.tracePerformance("TableEditor.renderXMLAtLocation( START )");
            
            setClassLoaderContext();

            //take XML stream to generate Visualization Specification
            VisualizationSpecification vizSpec = new VisualizationSpecification(stream);
            
            Visualization visualization = mVisFactory.makeVisualization(vizSpec);

            VizDataProcessor processor = new VizDataProcessor(); 
            setupExternalData(visualization, externalData, processor);
            
            setOuterFrameSize(width, height, false);

            mInfo.setVisualization(visualization);
            mInfo.setVisualizationSpecification(vizSpec);
            mInfo.setExternalDataSource(processor);

            EditorUtil.setLayerHeightConsideringControlWidth(visualization, mInfo);
            mInfo.getImageComponent().makeTableComponents();
            
            selectFirstObject();

            mInfo.reset();

            insertNavigationSpace();
            mInfo.getImageComponent().adjustWidthForLayerCtrl(true);
            mInfo.getEditorFrame().updateToolbar();

            showWindows();
        }
        catch (OutOfMemoryError ex)
        {
            PvtLogger.printStackTrace(ex);
            OutOfMemoryErrorHandler.showErrorMessage();
        }
        
        TraceSettings.tracePerformance("TableEditor.renderXMLAtLocation( END )");

    }
    
    /**
     * Render the specified Visualization to the screen at the
     * specified location.  
     * 
     * @param visualization the visualization to display
     * @param externalSource source of the external data used
     * to generate the Visualization
     * @param x the screen x location to position the editor
     * @param y the screen y location to position the editor
     * @param height the height of the table editor
     * @param width the width of the table editor
     */
    public void renderXMLToScreen(Visualization visualization, VizDataProcessor externalSource,
            int x, int y, int width, int height) throws Exception
    {
        PvtLogger.fine(TableEditor.class.getSimpleName(), "renderXMLToScreen()",
                "x=" + x + ";y=" + y + ";height=" + height + ";width=" + width);
        
        TraceSettings.tracePerformance("TableEditor.renderXMLToScreen( START )");
        
        setClassLoaderContext();
        
        try
        {
            mInfo.setVisualization(visualization);
            mInfo.setVisualizationSpecification(visualization.getSpecification());
            mInfo.setExternalDataSource(externalSource);
            
            // check if gridlines can be activated
            doGridlinesEnteringEditor();

            // position the window at x,y
            mEditorFrame.setLocation(new java.awt.Point(x,y));
            mInfo.setInplaceEditing(false);

            // set the size of the visualization canvas
            setOuterFrameSize(width, height, false);
            EditorUtil.setLayerHeightConsideringControlWidth(visualization, mInfo);
            
            // Highlight the top object
            selectFirstObject();
            
            PTCanvas canvas = mInfo.getImageComponent();
            canvas.makeTableComponents();
            
            if (!mInfo.freezeHeaders()) {
                insertNavigationSpace();
            }

            canvas.adjustWidthForLayerCtrl(true);
            mInfo.getEditorFrame().updateToolbar();
            mInfo.getEditorFrame().setPivotingTrayAtStart();
            showWindows();
            
            // bring the table editor to front
            SwingUtilities.invokeLater(new Runnable()
                {
                @Override
                public void run()
                {
                    mInfo.getEditorFrame().toFront();
                }
                });            
        }
        catch (OutOfMemoryError ex)
        {
            PvtLogger.printStackTrace(ex);
            OutOfMemoryErrorHandler.showErrorMessage();
        }
        
        TraceSettings.tracePerformance("TableEditor.renderXMLToScreen( END )");

    }

    /**
     * Render the specified Visualization in place with the
     * specified location.
     * 
     * @param visualization the <code>Visualization</code> to view
     * @param externalSource source of the external data used
     * @param x the screen x location to position the editor
     * @param y the screen y location to position the editor
     * @param height the height of the table editor
     * @param width the width of the table editor
     */
    public void renderXMLInPlace(Visualization visualization, VizDataProcessor externalSource, 
            int x, int y, int width, int height) throws Exception
    {
        TraceSettings.tracePerformance("TableEditor.renderXMLInPlace( START )");        
        
        PvtLogger.fine(TableEditor.class.getSimpleName(), "renderXMLToScreen()", 
                "x=" + x + ";y=" + y + ";height=" + height + ";width=" + width);
        
        setClassLoaderContext();

        try
        {
            mInfo.setVisualization(visualization);
            mInfo.setVisualizationSpecification(visualization.getSpecification());
            mInfo.setExternalDataSource(externalSource);
            mInfo.setInplaceEditing(true);

            // check if gridlines can be activated
            doGridlinesEnteringEditor();

            PTCanvas canvas = mInfo.getImageComponent();
            
            // set the size of the visualization canvas
            Dimension size = new Dimension(width,height);
            canvas.setPreferredSize(size);
            canvas.setSize(size);
            
            EditorUtil.setLayerHeightConsideringControlWidth(visualization, mInfo);
            
            insertNavigationSpace();
            canvas.adjustWidthForLayerCtrl(true);

            selectFirstObject();

            mInfo.reset();

            mInfo.getEditorFrame().updateToolbar();
            mInfo.getEditorFrame().setPivotingTrayAtStart();
        }
        catch (OutOfMemoryError ex)
        {
            PvtLogger.printStackTrace(ex);
            OutOfMemoryErrorHandler.showErrorMessage();
        }
        
        TraceSettings.tracePerformance("TableEditor.renderXMLInPlace( END )");

    }

    /**
     * Populate and return the deferred (compressed) XML for the
     * viewer from the editor.
     * 
     * @return the deferred XML for the viewer
     */
    public byte[] extractCompressedXML()
    {
        byte[] compressed = null;
        try
        {
            setClassLoaderContext();
            
            // write XML
            StringWriter writer = new StringWriter();

            // needs specification from infoObject
            VisualizationSpecification spec =  mInfo.getVisualizationSpecification();
            if (spec == null)
            {
                return null;
            }

            // set the updated layers to the specification
            EditorUtil.updateLayerWhenEditEnd(spec);

            removeNavigatePanel();
            
            synchronized (mInfo.getVisualization())
            {
                mInfo.getVisualizationSpecification().fireSpecificationChangedEvent(
                        new SpecificationChangeEvent(this, "redraw chart"));
                mInfo.getVisualizationSpecification().writeXml(writer);
            }

            compressed = writer.toString().getBytes("UTF-8");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStream os = new DeflaterOutputStream(baos);
            os.write(compressed);
            os.close();
            compressed = baos.toByteArray();
            
        }
        catch (Exception ex)
        {
            PvtLogger.printStackTrace(ex);
        }
        catch (OutOfMemoryError ex)
        {
            PvtLogger.printStackTrace(ex);
            OutOfMemoryErrorHandler.showErrorMessage();
        }

        if (compressed != null)
        {
            PvtLogger.fine(TableEditor.class.getSimpleName(), "extractCompressedXML()",
                    "return: " + Arrays.toString(compressed));
        }

        return compressed;
    }
    
    /** 
     * Returns a <code>ByteBuffer</code> for the extracted data sources
     * or null if there is none.
     * 
     */
    public ByteBuffer extractExternalizedData()
    {
        ByteBuffer bytes = null;
        VizDataProcessor processor = mInfo.getExternalDataSource();
        if (processor != null)
        {
            // Disable any display filtering while the data sources are written.
            boolean hasDisplayFiltering = false;
            DataFilterInfo filterInfo = processor.getDataFilterInfo();
            if (filterInfo != null)
            {
                if (filterInfo.isDisplayFiltering())
                {
                    hasDisplayFiltering = filterInfo.isDisplayFiltering();
                    filterInfo.setDisplayFiltering(false);
                }
            }
            
            bytes = processor.writeDataSources();
            
            // set back display filtering
            if (filterInfo != null)
            {
                filterInfo.setDisplayFiltering(hasDisplayFiltering);
            }
        }
        
        return bytes;
    }
    
    /**
     * Set the class loader context.
     */
    private void setClassLoaderContext()
    {
        if (Thread.currentThread().getContextClassLoader() == null)
        {
            // Fall back to the system class loader.
            Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());
        }        
    }
    
    /**
     * Sets the size of TableEditorFrame.
     * 
     * width and height given will be the size of visualization part of the
     * editor.
     * 
     * The editor frame is grown by twice its insets.
     *                                              
     * @param width
     * @param height
     * @param updateLayout if true then update the layout width and height
     *                          in the specification             
     */
    public void setOuterFrameSize(int width, int height, boolean updateLayout)
    {
        PvtLogger.fine(TableEditor.class.getSimpleName(), "setOuterFrameSize()", 
                "width=" + width + ";height=" + height);
        
        Dimension outerFrameSize = new Dimension(width, height);
        Insets insets = mEditorFrame.getInsets();
        Dimension mWindowSize = new Dimension(outerFrameSize.width
                + (insets.left + insets.right) * 2, outerFrameSize.height
                + (insets.top + insets.bottom) * 2);
        mEditorFrame.setSize(mWindowSize);
        mEditorFrame.getCanvas().setPreferredSize(outerFrameSize);
        mEditorFrame.getCanvas().setSize(outerFrameSize);
        
        // if updateLayout then we also update the
        // width and height of the spec layout
        if(updateLayout)
        {
            VisualizationSpecification theSpec = mInfo.getVisualizationSpecification();
            // first we have to find the container frame spec
            GraphSpecification[] graphspecs = (GraphSpecification[])theSpec.findDescendantsOfType(GraphSpecification.class);
            if(graphspecs.length > 0)
            {
                ContainerFrameSpecification cfSpec = (ContainerFrameSpecification)graphspecs[0].getParent();
                if(cfSpec != null)
                {
                    LocationSpecification specs[] = cfSpec.getLocations();
                    for(LocationSpecification locSpec : specs)
                    {
                        Length fixedValue;
                        LocationPartType part = locSpec.getPart();
                        if(LocationPartType.LEFT == part)
                        {
                            fixedValue = new Length(0, UnitType.PX);
                        }
                        else if(LocationPartType.TOP == part)
                        {
                            fixedValue = new Length(0, UnitType.PX);
                        }
                        else if(LocationPartType.RIGHT == part)
                        {
                            fixedValue = new Length(width, UnitType.PX);
                        }
                        else if(LocationPartType.BOTTOM == part)
                        {
                            fixedValue = new Length(height, UnitType.PX);
                        }
                        else
                        {
                            continue;
                        }
                        locSpec.setFixedValue(fixedValue);
                    }
                }
            }
        }
    }
    
    /** 
     * @return true if search window was visible before the editor is ended. 
     */
    public boolean wasSearchWindowVisible()
    {
        return mWasSearchWindowVisible;
    }
    
    /**
     * Handle the close of the visualization editor and do cleanup.
     * @param isStandAlone true to notify the close listeners
     */
    public void close(final boolean isStandAlone)
    {
        PvtLogger.fine(TableEditor.class.getSimpleName(), "close()",  "Closing window");

        setClassLoaderContext();

        try
        {
            doGridlinesLeavingEditor();

            //If the editor was in text editing mode commit any outstanding text edits.
            if(mInfo.getTextEditor() != null)
                mInfo.getTextEditor().commitEdit();

            mInfo.savePreferences();

            if (mInfo.getSearchProxy() != null)
            {
                mWasSearchWindowVisible = mInfo.getSearchProxy().isSearchWindowVisible(mEditorFrame);
            }            
            
            mEditorFrame.setVisible(false);
            mEditorFrame.dispose();
            
            if (isStandAlone)
            {
                firePTEClose();
            }

            notifyAction(new ActionEvent(this, 201, "exit"));
        }
        catch (Exception ex)
        {
            PvtLogger.printStackTrace(ex);
        }
        catch (OutOfMemoryError ex)
        {
            PvtLogger.printStackTrace(ex);
            OutOfMemoryErrorHandler.showErrorMessage();
        }

        // prevent leak
        getPivotTableInfo().setVisualization_no_undo(null);
        getPivotTableInfo().setExternalDataSource(null);
        
        // reset any selections
        KeySelectHelper.setStartPoint(null);
        KeySelectHelper.setEndPoint(null);
        CellPropDlg.reset();
        mNavigateLabelFrameId = null;
    }

    /**
     * Show main window.
     */
    public void showWindows()
    {
        mInfo.applyPreferences();

        mEditorFrame.setVisible(true);
    }


    /**
     * Add an Action listener to the Editor.
     * Mostly used to listen for when the Editor is closed.
     * @param newAction the action Listener.
     */
    public void addActionListener(ActionListener newAction)
    {
        mActionListener.add(newAction);
    }    

    
    /**
     * Fire actions to all registered ActionListeners for
     * this Editor.
     * @param evt the source event.
     */
    protected void notifyAction(ActionEvent evt)
    {
        for(ActionListener aListener: mActionListener)
            aListener.actionPerformed(evt);
    }

    /** 
     * Add an editor close listener.
     * 
     * @param listener <code>PTECloseListener</code> to add
     */
    public void addPTECloseListener(PTECloseListener listener)
    {
        mCloseListeners.add(listener);
    }
    
    /**
     * Clear all Editor close listeners.
     */
    public void removePTECloseListeners()
    {
        mCloseListeners.removeAll(mCloseListeners);
    }
    
    /**
     * Adds the viewer update listener if none is registered yet.
     * 
     * @param listener
     */
    public void addViewerUpdateListener(PTEUpdateListener listener)
    {
        // NOTE: only keep one listener
        if (mViewerUpdateListeners.size() == 0)
        {
            mViewerUpdateListeners.add(listener);
        }
    }    
    
    public void setTableToChartListener(ITableToChartListener listener)
    {
        mITableToChartListener = listener;
    } 
    
    public ITableToChartListener getTableToChartListener()
    {
        return mITableToChartListener;
    }

    /**
     * @return true if the chart was changed
     */
    public boolean needsRerendering()
    {
        return mInfo.isChartChanged();
    }
        
    /**
     * Return the info object.
     * @return the infoObject. 
     */
    public PTInfo getPivotTableInfo()
    {
        return mInfo;
    }
    
    /**
     * Sets the language; a null language is ignored.
     * 
     * @param lang
     */
    public void setLanguage(String lang)
    {
        if (lang != null)
        {
            mLang = lang;  

            if (mHelpMap != null && !mHelpMapLang.equals(lang))
            {
                // The map is no longer valid, so
                // it will be reset to the new lang.
                mHelpMap.clear();
                mHelpMap = null;
            }
        }
    }
    
    /**
     * Leaves in-place editing: hides gridlines and removes the navigation panel.
     */
    public void deactivateInPlace()
    {
        doGridlinesLeavingEditor();
        removeNavigatePanel();
        mInfo.getImageComponent().adjustWidthForLayerCtrl(false);
    }
    
    /**
     * Gets id of navigate label frame.
     * @return id of navigate label frame. Can be null.
     */
    public String getNavigateFrameId()
    {
        return mNavigateLabelFrameId;
    }
    
    /**
     * Reset the Editor to initial conditions.
     */
    public void reset()
    {
        try
        {
            // Close any open spawned tray dlg.
            PivotingTrayDlg PTD = mInfo.getTraysDlg();
            if (PTD != null)
            {
                PTD.disposeTraysDlg();
            }
            // close "What Is This" tip window.
            WhatIsThisAction.hideTooltip();
            
            // reset the layer combo box selection
            mInfo.resetLayerComboSelection();

            // reset the general preview dialog
            GeneralPreview.reset();

            // ensure the thread rendering the image had ended before leaving
            if (mInfo.getImageComponent() != null)
            {
                mInfo.getImageComponent().stopThreads();
            }

            // visualization to null, prevent from leaks
            getPivotTableInfo().setVisualization_no_undo(null);
            getPivotTableInfo().setExternalDataSource(null);
    
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * What to do before entering the Visualization Editor in regards to Gridlines.
     */
    public void doGridlinesEnteringEditor()
    {
        // check if gridlines can be activated
        ExtensionSpecification[] extensions = mInfo.getVisualizationSpecification().getExtensionSpecifications();
        if(extensions.length > 0)
        {
            String show = extensions[0].get(showGridlineName);
            if(show != null && show.equals("true"))
            {
                mInfo.setShowGridline(true);
                GridlinesAction.showOrHideGridlines(mInfo, true);
                // fire a draw event
                synchronized (mInfo.getVisualization())
                {
                     mInfo.getVisualizationSpecification().fireSpecificationChangedEvent(
                            new SpecificationChangeEvent(this, "redraw chart"));
                }
            }
        }
    }
    
    /**
     * What to do before leaving the Visualization Editor in regards to Gridlines.
     */
    public void doGridlinesLeavingEditor()
    {
        // store the gridline state when leaving
        ExtensionSpecification[] extensions = mInfo.getVisualizationSpecification().getExtensionSpecifications();
        if(extensions.length > 0)
            extensions[0].put(showGridlineName,Boolean.toString(mInfo.isShowGridline()) );

        // hide gridlines
        if(mInfo.isShowGridline())
            GridlinesAction.showOrHideGridlines(mInfo, false);
    }
    
    /**
     * Fire the close visualization Editor event.
     */
    protected synchronized void firePTEClose()
    {
        for (PTECloseListener listener : mCloseListeners)
        {
            listener.close();
        }
    }
    
    /**
     * Notifies the viewer update listeners.
     * 
     * @param renderViewer
     */
    public synchronized void firePTEUpdate(boolean renderViewer)
    {
        for (PTEUpdateListener listener : mViewerUpdateListeners)
        {
            listener.update(renderViewer);
        }        
    }
    
    /**
     * Clear all Editor close listeners.
     */
    @Deprecated
    public void removeCECloseListeners()
    {
        mCloseListeners.removeAll(mCloseListeners);
    }
    
    /**
     * Adds a TableLayoutListener to the Editor.
     * @param newLayoutListener
     */
    public void addLayoutListener(TableLayoutListener newLayoutListener)
    {
        mTableLayoutListeners.add(newLayoutListener);
    }
    
    /**
     * Clear all Layout Listeners.
     */
    @Deprecated
    public void removeLayoutListeners()
    {
        mTableLayoutListeners.clear();
    }
    
    /**
     * Fire a layout change event.
     */
    public void fireLayoutChange()
    {
        for(TableLayoutListener layListen: mTableLayoutListeners)
        {
            layListen.relayout();
        }
    }
    
    /**
     * Sets the first found TableObject as selected.
     */
    public void selectFirstObject()
    {
        if (mInfo.isSpvLocked())
        {
            return;
        }
        final Point pt = new Point(6, 6);
        KeySelectHelper.setStartPoint(pt);
        KeySelectHelper.setEndPoint(pt);

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                if (mInfo.getTextEditor() == null)
                {
                    mInfo.getSelectionMgr().getSelectionProcessor().process(mInfo, pt);
                }
            }
        });
    }
    
    /** 
     * Releases the frame and the info object.
     */
    public void dispose()
    {
        mEditorFrame = null;
        if (mInfo != null)
        {
            mInfo.dispose();
        }
        mInfo = null;
    }
    
    /**
     * Loads the help id map from the glossary.dita file.
     * The PUBLIC DTD reference is removed from the file before parsing
     * so that the parser does not resolve the DTD.
     */
    protected void setHelpIdDocument()
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;

        try
        {
            if(mHelpMap == null)
            {
                mHelpMap = new HashMap<String, String>();
                mHelpMapLang = mLang;
                
                final String defaultLang = Locale.ENGLISH.getLanguage();
                final String appHome = System.getProperty("application.home");
                final String fileName = appHome + java.io.File.separator + "lang" 
                        + java.io.File.separator + mLang + java.io.File.separator + "glossary.dita";
                // first try with specified language
                File file = new File(fileName);
                if (!file.exists())
                {
                    // Backup to check for missing language file.
                    final String fileName2 = appHome + java.io.File.separator + "lang"
                            + java.io.File.separator + defaultLang + java.io.File.separator
                            + "glossary.dita";
                    file = new File(fileName2);
                }
                assert(file.exists());

                byte[] bytez = new byte[(int) file.length()];
                InputStream input = new FileInputStream(file);
                input.read(bytez);
                input.close();

                // Decode the input as UTF-8 so that
                // foreign language characters are kept.
                String strFile = new String(bytez, "UTF-8");
                StringBuilder sBuild = new StringBuilder(strFile);
                final String PUBLIC = "PUBLIC";
                final String DTD = ".dtd\"";
                sBuild.replace(sBuild.indexOf(PUBLIC), sBuild.indexOf(DTD)+DTD.length(), "");
                InputStream stream = new ByteArrayInputStream(sBuild.toString().getBytes("UTF-8"));
                
                builder = factory.newDocumentBuilder();
                Document docMainGoss = builder.parse(stream);

                // All help entries are housed in "dita"
                NodeList ditas = docMainGoss.getElementsByTagName("dita");

                // populate a map with id and body to match
                for(int i=0; i < ditas.getLength(); i++)
                {
                    Element theDITA = (Element)ditas.item(i);
                    populateNodes(theDITA, mHelpMap);
                }
            }
            mInfo.setHelpIdMap(mHelpMap);
        }
        catch(Exception ioe)
        {
            PvtLogger.printStackTrace(ioe);
        }
    }
    
    /**
     * Internal map method.
     * @param theDITA
     * @param map
     */
    private void populateNodes(Element theDITA, Map<String, String> map)
    {
        NodeList nodeList = theDITA.getChildNodes();
        for(int i = 0; i < nodeList.getLength(); i++)
        {
            Node topics = nodeList.item(i);
            if(topics instanceof Element)
            {
                NodeList glossentries = ((Element)topics).getElementsByTagName("glossentry");
                for(int j = 0; j < glossentries.getLength(); j++)
                {
                    Element glossentry = (Element)glossentries.item(j);
                    String id = glossentry.getAttribute("id");
                    NodeList phs = glossentry.getElementsByTagName("ph");
                    // retrieve the content of the glossary text
                    if(phs.getLength() > 0)
                    {
                        Node tp = phs.item(0);
                        Node textNode = tp.getFirstChild();
                        if(textNode instanceof Text)
                        {
                            String value = ((Text)textNode).getTextContent();
                            map.put(id, value);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Inserts an in-place navigation label that helps
     * to navigate data from an external source.
     */
    public void insertNavigationSpace()
    {
        // we only add navigation panel if the data source has 
        // more than one page
        DataFilterInfo theDFI = mInfo.getDataFilterInfo();
        
        if(mNavigateLabelFrameId == null && theDFI != null && theDFI.isDisplayFiltering())
        {
            if(theDFI.getTotalPageCount() > 1)
            {
                VisualizationSpecification theSpec = mInfo.getVisualizationSpecification();

                GraphSpecification theGSpec = EditorUtil.getFirstGraphSpec(theSpec);

                LocationSpecification theLocSpec = theGSpec.getLocation(LocationPartType.TOP);

                LabelFrameSpecification newLFS = new LabelFrameSpecification();
                LocationSpecification newLS = new LocationSpecification(LocationPartType.TOP);
                newLS.setAttachedTo(theLocSpec.getAttachedTo());
                LocationSpecification ls2 = new LocationSpecification(LocationPartType.HEIGHT);
                Length heightOfLabelFrame = new Length(NAVIGATION_PANEL_HEIGHT, UnitType.PX);
                ls2.setFixedValue(heightOfLabelFrame);
                LocationSpecification ls3 = new LocationSpecification(LocationPartType.WIDTH);
                ls3.setFixedValue(new Length(mNavMsgLength, UnitType.PX));
                newLFS.addLocation(newLS);
                newLFS.addLocation(ls2);
                newLFS.addLocation(ls3);

                theLocSpec.setAttachedTo(newLFS);

                theSpec.addFrame(newLFS);
                mNavigateLabelFrameId = newLFS.getId();
                mInfo.setXmlDirty(true);
                mInfo.getVisualizationSpecification().fireSpecificationChangedEvent(
                            new SpecificationChangeEvent(this, "redraw chart"));
            }
        }
    }
    
    /**
     * Remove the inserted panel for navigating an external data source.
     */
    public void removeNavigatePanel()  
    {
        if(mNavigateLabelFrameId != null)
        {
            VisualizationSpecification theSpec = mInfo.getVisualizationSpecification();
            
            GraphSpecification theGSpec = EditorUtil.getFirstGraphSpec(theSpec);
            
            LabelFrameSpecification theLFS = (LabelFrameSpecification)theSpec.getSpecification(mNavigateLabelFrameId);
            if (theLFS == null)
            {
                return;
            }

            LocationSpecification theLocSpec = theLFS.getLocation(LocationPartType.TOP);
            
            LocationSpecification theGLocSpec = theGSpec.getLocation(LocationPartType.TOP);

            if ((theLocSpec != null) && (theGLocSpec != null))
            {
                theGLocSpec.setAttachedTo(theLocSpec.getAttachedTo());
            }

            theSpec.remove(theLFS);
            mNavigateLabelFrameId = null;
            mInfo.setXmlDirty(true);
            mInfo.getVisualizationSpecification().fireSpecificationChangedEvent(
                    new SpecificationChangeEvent(this, "redraw chart"));
        }
    }
    
    public PivotTable getPivotTable()
    {
        return mPivotTable;
    }
    
    /**
     * Fire visualization spec change.
     */
    public void fireSpecificationChange()
    {
        getPivotTableInfo().getVisualizationSpecification().fireSpecificationChangedEvent(
                new SpecificationChangeEvent(this, "change"));
        
        if (ScriptDataUtil.getUpdateScreen())
        {
            firePTEUpdate(ScriptDataUtil.getUpdateScreen());
        }
    }
    
    /**
     * Fire external data change.
     */
    public void fireExternalDatChange()
    {
        if (ScriptDataUtil.getUpdateScreen())
        {
            firePTEUpdate(ScriptDataUtil.getUpdateScreen());
        }
    }
    
    /**
     * Sets the width of the navigation label.
     * 
     * @param length
     */
    public void setNavigateMsgLength(int length)
    {
        mNavMsgLength = length;
    }
    
    /**
     * Used by script. 
     * 
     * Re-applies the data filtering to the user sources and redraws the table.
     */
    public void scriptRedrawTable()
    {
        DataFilterInfo theDFI = mInfo.getDataFilterInfo();
        if(theDFI == null)
            return;
        
        mInfo.fillDataFilterInfo(mInfo.getVisualizationSpecification(), theDFI);
        
        int srow = theDFI.getPageStartRow();
        
        Visualization visualization = mInfo.getVisualization();
        
        Map<String, Source> sources = visualization.getUserSources();
        Set<String> keys = sources.keySet();
        for (String key : keys)
        {
            Source source = sources.get(key);
            if (source instanceof VizDataSource)
            {
                VizDataSource DS = (VizDataSource)source;
                DS.doDataFiltering(theDFI);        
                visualization.addUserSource(DS);
            }
        }
        
        // reset the current paging preserve the top row
        if(srow > 0)
            mInfo.getDataFilterInfo().updateActivePageIdByRow(srow);

        // update the table
        scriptUpdateTable();
    }
       
    /**
     * Used by script
     * 
     * Redraw the visualization. 
     */
    public void scriptNavigatePage()
    {        
        Visualization visualization = mInfo.getVisualization();
        
        Map<String, Source> sources = visualization.getUserSources();
        Set<String> keys = sources.keySet();
        for (String key : keys)
        {
            Source source = sources.get(key);
            visualization.addUserSource(source);
        }
        
        // update the table
        scriptUpdateTable();
    }
    
    /** 
     * Update the display of the table. 
     */
    private void scriptUpdateTable()
    {
        try
        {
            synchronized (mInfo.getVisualization())
            {
                mInfo.getVisualizationSpecification().fireSpecificationChangedEvent(
                        new SpecificationChangeEvent(this, "redraw chart"));
            }

            mInfo.getImageComponent().rebuildTable();
            if (mEditorFrame != null)
            {
                mEditorFrame.updateToolbar();
            }
        }
        catch (Exception e)
        {
            PvtLogger.printStackTrace(e);
        }

        firePTEUpdate(true);
    }
    
    /** 
     * Reads the external data sources and adds them to the visualization.
     * 
     * @param visualization
     * @param externalData
     * @param processor
     */
    private void setupExternalData(Visualization visualization, ByteBuffer externalData, 
            VizDataProcessor processor)
    {
        // go ahead a deserialize the data sources.
        if (externalData == null)
        {
            return;
        }
        
        if (processor == null)
        {
            processor = new VizDataProcessor();
        }

        if (processor.readDataSources(externalData) > 0)
        {
            for (VizDataSource source : (Collection<VizDataSource>) (Collection) processor.getSources())
            {
                visualization.addUserSource(source);
            }
        } 
    }
}
