/*
 * Holds the shared state of one pivot table editing session: the visualization and its
 * specification, the in-place and out-of-place canvases, the editor frame, toolbars, selection,
 * preferences, table look properties and the external paged data. Calls that need the current
 * canvas go through getImageComponent, which picks one of the two canvases by the in-place flag.
 * setXmlDirty(true) marks the chart changed and the hit info dirty, and dirty hit info makes the
 * graph and data cell rectangles get recomputed from the top graphic. A redraw fires a change
 * event under a lock on the visualization, rebuilds the active canvas and then lowers the dirty
 * flag again. Pagination copies row and layer variables from the specification into a
 * DataFilterInfo and reapplies filtering to each VizDataSource.
 */
package com.qualara.pivottable;

import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.component.EditorHitProcessor;
import com.qualara.pivottable.dialogs.pivoting_trays.PivotingTrayDlg;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.documents.DataProcessor;
import com.qualara.pivottable.documents.PTUndoManager;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.ActionMgr;
import com.qualara.pivottable.gui.editing.InPlaceEditor;
import com.qualara.pivottable.gui.menus.ContextMenuMgr;
import com.qualara.pivottable.gui.toolbars.FloatingToolBarDlg;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.export.ExportCopyParams;
import com.qualara.shared.export.table_look.SysDefaultTableProperties;
import com.qualara.shared.export.table_look.TableProperties;
import com.qualara.shared.export.table_look.VizXMLTableCellStyle;
import com.qualara.uitools.util.IUISearchAndReplaceProxy;
import com.qualara.uitools.util.OutOfMemoryErrorHandler;
import com.qualara.uitools.util.XmlStringUtil;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.SpecificationChangeSeverity;
import com.qualara.vis.specification.UndoManager;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vizimager.DataFilterInfo;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * The constructor creates the in-place canvas, action manager, selection manager and data
 * processor itself. The out-of-place canvas, editor frame, table editor, dialogs and undo manager
 * stay null until their setters are called.
 */
public class PTInfo {
    /**
     * Static, so every editor instance shares it. setBaseUserPrefsPath loads it from the
     * "pivot_trays_visible" preference, and savePivotingTrayState overwrites it.
     */
    private static boolean sPivotingTrayOn = true;
    private Visualization mVis = null; // Holds the Visualization information
    private VisualizationSpecification mVisSpec; // VisualizationSpecification

    private PTUndoManager mUndoManager;

    private PTCanvas mCanvas;
    private PTCanvas mInplaceCanvas;
    private TableEditorFrame mEditorFrame;
    private String mBasePrefPath = "/com/qualara"; //$NON-NLS-1$
    /**
     * Chooses which canvas getImageComponent returns and which one setImageComponent replaces.
     */
    private boolean mInplaceEdit;

    private FloatingToolBarDlg mOutPlaceToolBarDlg;
    private FloatingToolBarDlg mInPlaceToolBarDlg;
    private TableEditor mEditor;
    private ActionMgr mActionMgr;
    private final SelectionMgr mSelectionMgr;
    private Preferences mUIUserPrefs;
    private InPlaceEditor mTextEditor;

    private boolean mIsFirstGetHitInfo = true;
    /**
     * While true, isXmlDirty reports dirty even if nothing changed, so the first draw is treated
     * as a change. The first setXmlDirty call clears it, and reset sets it again.
     */
    private boolean mIsFirstChartDraw = true;
    private Map<String, String> mHelpIdTextMap; //cache Map for the text of help id.

    private TableProperties mDisplayedTableProperties;
    private static TableProperties sDefaultTableProperties;
    private String mDisplayedTableLookFilePath;
    private IUISearchAndReplaceProxy mSearchProxy = null; //used for Pivot Table editor search

    private VizDataProcessor mDataHandler = null; //Hold the external data

    private DataProcessor mDataProcessor = null;
    //record all variable used as facetLevel variable, this map will like this
    //VariableSpecification for "GENERAL" as the key, and the facetLevelSpecification is
    // <FacetLevel path2origin is null level=1
    // <FacetLevel path2origin is null level=2
    private HashMap<Specification, FacetLevelSpecification> mVarFacetLevelMap = new HashMap<Specification, FacetLevelSpecification>();

    private int mVisWidth;
    private int mVisHeight;

    private ContextMenuMgr mContextMenuMgr;
    private ExportCopyParams mExportCopyParams;
    // set to true to lock spv and sav
    private boolean mIsSpvLocked;
    private volatile boolean mXmlDirty;
    /**
     * Sticky: setXmlDirty only ORs into it, so it stays true after setXmlDirty(false) until reset
     * clears it.
     */
    private volatile boolean mIsChartChanged = false;
    private volatile boolean mHitInfoDirty; //set to true whenever the xml becomes dirty
    private PivotingTrayDlg mPivotingDlg;
    private boolean mFreezeHeaders;
    private FontRenderContext mFontRenderContext;
    private boolean mExternalDataModified;
    /**
     * Cached by calculateGraphDataCellSize and returned by getGraphRect and getDataCellRect. They
     * are recomputed while null or while the hit info is dirty.
     */
    private Rectangle mTableGraphRect;
    private Rectangle mTableDataCellRect;
    private boolean mShowGridline;

    /**
     * mFreezeHeaders starts true and no setter for it is shown. mCanvas stays null until
     * setImageComponent is called while not in in-place mode.
     */
    public PTInfo(boolean isSpvLocked) {

        mIsSpvLocked = isSpvLocked;
        mInplaceCanvas = new PTCanvas(this);

        mActionMgr = new ActionMgr(this);
        mSelectionMgr = new SelectionMgr();
        mDataProcessor = new DataProcessor();
        mFreezeHeaders = true;
    }

    public VisualizationSpecification getVisualizationSpecification() {
        return mVisSpec;
    }

    /**
     * Rebuilds the facet level map for the new specification, so anything that changed the facet
     * levels must call this to keep getVarFacetLevelMap current.
     */
    public void setVisualizationSpecification(VisualizationSpecification visSpec) {
        mVisSpec = visSpec;
        // The map can be null here after setVisualization_no_undo(null), so it is recreated rather
        // than cleared.
        if (mVarFacetLevelMap == null) {
            mVarFacetLevelMap = new HashMap<Specification, FacetLevelSpecification>();
        } else {
            mVarFacetLevelMap.clear();
        }

        //update the Map whenever visSpec is updated!
        synchronized (getVisualization()) {
            ArrayList<Specification> allVars = DataManager.getFacetReferenceVariables(this);
            FacetLevelSpecification[] levels =
                    (FacetLevelSpecification[]) mVisSpec.findDescendantsOfType(
                            FacetLevelSpecification.class);
            Integer level;
            FacetLevelSpecification aLevel;
            Specification aVar;
            //for each FacetLevel, using it's level number to find the corresponding var in allVars
            for (FacetLevelSpecification level1 : levels) {
                aLevel = level1;
                level = aLevel.getLevel();
                // Level numbers are 1-based indexes into allVars. With three variables, level 2
                // maps to allVars.get(1), and level 0, level 4 or a missing level is skipped.
                if (level == null || level.intValue() <= 0 || level.intValue() > allVars.size()) {
                    continue;
                }
                aVar = allVars.get(level.intValue() - 1);
                // A null entry in the variable list leaves that level unmapped instead of storing
                // a null key.
                if (aVar != null) {
                    mVarFacetLevelMap.put(aVar, aLevel);
                }
            }
        }
    }

    /**
     * Stays true before the first setXmlDirty call, so a freshly set or reset table always counts
     * as dirty once.
     */
    public boolean isXmlDirty() {
        return mXmlDirty || mIsFirstChartDraw;
    }

    /**
     * Only a true argument marks the hit info dirty. A false argument clears neither that flag nor
     * the chart-changed flag, but either value ends the first-draw state.
     */
    public void setXmlDirty(boolean dirty) {
        mXmlDirty = dirty;
        mIsChartChanged = mIsChartChanged || mXmlDirty;
        if (mXmlDirty) {
            mHitInfoDirty = true;
        }
        mIsFirstChartDraw = false;
    }

    /**
     * Returns the flags to their first-draw state. It does not touch the hit info dirty flag or
     * the cached rectangles.
     */
    public void reset() {
        mIsFirstGetHitInfo = true;
        mIsFirstChartDraw = true;
        mXmlDirty = false;
        mIsChartChanged = false;
    }

    public boolean dataIsModified() {
        return mExternalDataModified;
    }

    public void setDataModified(boolean modified) {
        mExternalDataModified = modified;
    }

    /**
     * Installs a new UndoManager on the visualization's specification before storing it. If the
     * visualization or its specification is null, only mVis is cleared: mVisSpec keeps its old
     * value and the facet map is not rebuilt.
     */
    public void setVisualization(Visualization vis) {

        if (vis != null && vis.getSpecification() != null) {
            synchronized (vis) {
                mVisSpec = vis.getSpecification();
                UndoManager undoMgr = new UndoManager();
                mVisSpec.setUndoManager(undoMgr);
                mVis = vis;
            }
        } else {
            mVis = null;
        }
    }

    /**
     * Keeps whatever undo manager the specification already has. A null argument also clears the
     * specification and drops the facet level map.
     */
    public void setVisualization_no_undo(Visualization vis) {
        mVis = vis;
        if (vis != null) {
            mVisSpec = vis.getSpecification();
        } else {
            mVisSpec = null;
            mVarFacetLevelMap = null;
        }
    }

    public Visualization getVisualization() {
        return mVis;
    }

    public PTUndoManager getUndoManager() {
        return mUndoManager;
    }

    public void setUndoManager(PTUndoManager undoMgr) {
        mUndoManager = undoMgr;
    }

    /**
     * Returns the canvas for the current mode. In out-of-place mode this is null until
     * setImageComponent has supplied one.
     */
    public PTCanvas getImageComponent() {
        if (mInplaceEdit) {
            return mInplaceCanvas;
        }

        return mCanvas;
    }

    /**
     * Replaces only the canvas that belongs to the current mode, so the in-place flag must be set
     * before this call.
     */
    public void setImageComponent(PTCanvas canvas) {
        if (mInplaceEdit) {
            mInplaceCanvas = canvas;
        } else {
            mCanvas = canvas;
        }
    }

    /**
     * Clears the layer selection on both canvases whatever the current mode, so neither keeps a
     * stale selection for that layer.
     */
    public void removeLayerSelection(String layerName) {
        if (mInplaceCanvas != null) {
            mInplaceCanvas.removeLayerSelection(layerName);
        }
        if (mCanvas != null) {
            mCanvas.removeLayerSelection(layerName);
        }
    }

    public PTCanvas getInplaceImageComponent() {
        return mInplaceCanvas;
    }

    public TableEditorFrame getEditorFrame() {
        return mEditorFrame;
    }

    public void setEditorFrame(TableEditorFrame frame) {
        mEditorFrame = frame;
    }

    /**
     * If no user preferences node was set, falls back to the "tableditor/user" node under the base
     * path. The window settings are always read from its "editorwin" child, and mEditorFrame must
     * already be set.
     */
    public void applyPreferences() {

        Preferences prefs = mUIUserPrefs;
        if (prefs == null) {
            prefs = Preferences.userRoot().node(mBasePrefPath + "/tableditor/user"); //$NON-NLS-1$
        }
        prefs = prefs.node("editorwin"); // make this standard //$NON-NLS-1$
        mEditorFrame.applyPreferences(prefs);
    }

    /**
     * Writes the window settings and records whether the pivoting tray dialog is currently
     * showing. The visibility goes both into the shared static flag and into the
     * "pivot_trays_visible" key that setBaseUserPrefsPath reads back.
     */
    public void savePreferences() {
        Preferences prefs = mUIUserPrefs;
        if (prefs == null) {
            prefs = Preferences.userRoot().node(mBasePrefPath + "/tableditor/user"); //$NON-NLS-1$
        }
        prefs = prefs.node("editorwin"); // make this standard //$NON-NLS-1$
        mEditorFrame.savePreferences(prefs);

        boolean visible = false;
        if (mPivotingDlg != null && mPivotingDlg.isVisible()) {
            visible = true;
        }
        savePivotingTrayState(visible);
        prefs.putBoolean("pivot_trays_visible", visible); //$NON-NLS-1$
    }

    public boolean isInplaceEditing() {
        return mInplaceEdit;
    }

    public void setInplaceEditing(boolean inplaceEdit) {
        mInplaceEdit = inplaceEdit;
    }

    public void setOutPlaceToolBarDlg(FloatingToolBarDlg dlg) {
        mOutPlaceToolBarDlg = dlg;
    }

    /**
     * Each call adds the editor frame's toolbar to the dialog again, so the dialog receives the
     * toolbar at fetch time. This needs mEditorFrame to be set whenever the dialog exists.
     */
    public FloatingToolBarDlg getOutPlaceToolBarDlg() {
        if (mOutPlaceToolBarDlg != null) {
            mOutPlaceToolBarDlg.add(mEditorFrame.getToolBar());
        }

        return mOutPlaceToolBarDlg;
    }

    public void setInPlaceToolBarDlg(FloatingToolBarDlg dlg) {
        mInPlaceToolBarDlg = dlg;
    }

    /**
     * Same as the out-of-place getter: each call places the editor frame's toolbar into the
     * in-place dialog.
     */
    public FloatingToolBarDlg getInPlaceToolBarDlg() {
        if (mInPlaceToolBarDlg != null) {
            mInPlaceToolBarDlg.add(mEditorFrame.getToolBar());
        }

        return mInPlaceToolBarDlg;
    }

    public void setTableEditor(TableEditor editor) {
        mEditor = editor;
    }

    public TableEditor getTableEditor() {
        return mEditor;
    }

    public ActionMgr getActionManager() {
        return mActionMgr;
    }

    public void setmActionManager(ActionMgr mActionMgr) {
        this.mActionMgr = mActionMgr;
    }

    public SelectionMgr getSelectionMgr() {
        return mSelectionMgr;
    }

    /**
     * Besides setting the preferences node, this loads the shared pivoting tray flag from its
     * "editorwin" child, defaulting to true when the key is absent.
     */
    public void setBaseUserPrefsPath(String path) {
        mUIUserPrefs = Preferences.userRoot().node(path);
        if (mUIUserPrefs != null) {
            Preferences preferences = mUIUserPrefs.node("editorwin");
            sPivotingTrayOn = preferences.getBoolean("pivot_trays_visible", true);
        }
    }

    public void setUIUserPrefs(Preferences prefs) {
        mUIUserPrefs = prefs;
    }

    public Preferences getUIUserPrefs() {
        return mUIUserPrefs;
    }

    public void setTextEditor(InPlaceEditor editor) {
        mTextEditor = editor;
    }

    public InPlaceEditor getTextEditor() {
        return mTextEditor;
    }

    /**
     * Collects hit-test items for the given view rectangle by running an EditorHitProcessor over
     * the visualization. The anonymous subclass supplies this object's font render context field
     * as it stands, without creating one.
     */
    public Collection<EditorHitInfo> getHitInfos(Rectangle viewRect) {

        EditorHitProcessor processor = new EditorHitProcessor(true, true) {
            public FontRenderContext getFontRenderContext() {
                return PTInfo.this.mFontRenderContext;
            }
        };

        processor.setViewRect(viewRect);

            try {
                Visualization vis = getVisualization();
                // The processor runs while holding the visualization's lock, so it does not
                // interleave with redraws or specification rebuilds that take the same lock.
                synchronized (vis) {
                    vis.runProcessor(processor);
                }
            } catch (Throwable t) {
                // Failures do not propagate. A nested VisualizationException is logged, an
                // out-of-memory error shows a message, any other throwable is dropped, and the
                // items gathered so far are still returned.
                if (t instanceof VisualizationException &&
                        t.getCause() instanceof VisualizationException) {
                    PvtLogger.printStackTrace((VisualizationException) t);
                } else if (t instanceof OutOfMemoryError ||
                        t.getCause() instanceof OutOfMemoryError) {
                    OutOfMemoryErrorHandler.showErrorMessage();
                }
            }

        return processor.getItems();
    }

    public boolean isChartChanged() {
        return mIsChartChanged;
    }

    /**
     * fill necessary Rows/Layers info to DataFilterInfo
     */
    public void doDataPagination() {
        DataFilterInfo info = getDataFilterInfo();
        if (info == null) {
            return;
        }

        fillDataFilterInfo(getVisualizationSpecification(), info);
        int startRow = info.getPageStartRow();
        Map sources = getVisualization().getUserSources();
        Iterator it = sources.keySet()
                .iterator();
        String key;
        while (it.hasNext()) {
            key = (String) it.next();
            Source source = (Source) sources.get(key);
            // Only VizDataSource sources are filtered. Each one is added to the visualization
            // again after filtering so it takes the filtered data.
            if (source instanceof VizDataSource) {
                VizDataSource dataSource = (VizDataSource) source;
                dataSource.doDataFiltering(info);
                getVisualization().addUserSource(source);
            }
        }

        // keep the page that contains the previous start row
        if (startRow > 0) {
            // A start row of 0 means paging started at the top, so the active page chosen by the
            // filtering is kept.
            getDataFilterInfo().updateActivePageIdByRow(startRow);
        }
    }

    /**
     * Row variables come only from the second operand of the first cross specification, and only
     * when that operand is a nest. For example, cross(columns, nest(a, b)) where a and b are
     * source variables gives rows [a, b]. Any other shape gives an empty row array.
     */
    public void fillDataFilterInfo(VisualizationSpecification vsSpec, DataFilterInfo info) {
        //get the Rows first
        ArrayList<String> rows = new ArrayList<String>();
        CrossSpecification[] crossSpecs =
                (CrossSpecification[]) vsSpec.findDescendantsOfType(CrossSpecification.class);
        if (crossSpecs.length > 0) {
            Specification[] dimsSpec = crossSpecs[0].getOperands();
            if (dimsSpec != null && dimsSpec.length >= 2) {
                if (dimsSpec[1] instanceof NestSpecification) {
                    VariableReferenceSpecification[] varRefSpecs =
                            (VariableReferenceSpecification[]) dimsSpec[1].findDescendantsOfType(
                                    VariableReferenceSpecification.class);
                    Specification ref;
                    for (VariableReferenceSpecification varRefSpec : varRefSpecs) {
                        ref = varRefSpec.getReference();
                        if (ref instanceof SourceVariableSpecification) {
                            rows.add(ref.getId());
                        }
                    }
                }
            }
        }

        info.setRowVariables(rows.toArray(new String[rows.size()]));

        //get the layers
        info.setLayerVariables(null);
        ArrayList<String> layers = new ArrayList<String>();
        LayerSpecification[] layerSpecs =
                (LayerSpecification[]) vsSpec.findDescendantsOfType(LayerSpecification.class);
        if (layerSpecs.length > 0) {
            LayerSpecification oneLayerSpec;
            VariableSpecification var;
            for (LayerSpecification layerSpec : layerSpecs) {
                oneLayerSpec = layerSpec;
                var = oneLayerSpec.getVariable();
                // Only source variables that depend on nothing become layer variables.
                if (var instanceof SourceVariableSpecification &&
                        var.getDependsOn() == null) {
                    layers.add(var.getId());
                }
            }
            info.setLayerVariables(layers);
        }
    }

    /**
     * Selections are refreshed after the redraw so they match the rebuilt table.
     */
    public void redrawTable() {
        redrawTable(null);
        getImageComponent().refreshSelections();
    }

    /**
     * The dirty flag is raised before the change event and rebuild, which also marks the hit info
     * dirty and the chart changed. It is lowered afterwards even if the rebuild threw. Exceptions
     * are only logged, and the layout change still fires.
     */
    public void redrawTable(SpecificationChangeSeverity severity) {
        setXmlDirty(true);
        try {
            synchronized (getVisualization()) {
                getVisualizationSpecification()
                        .fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "redraw chart"));
            }

            getImageComponent().rebuildTable(); // This might throw a Visualization exception!!!

            // Sync toolbar controls
            if (mEditorFrame != null) {
                mEditorFrame.updateToolbar();
            }
        } catch (Exception ve) {
            PvtLogger.printStackTrace(ve);
        }
        setXmlDirty(false);
        getTableEditor().fireLayoutChange();
    }

    public Map<String, String> getHelpIdMap() {
        return mHelpIdTextMap;
    }

    public void setHelpIdMap(Map<String, String> map) {
        mHelpIdTextMap = map;
    }

    //when adjusting the cell sizes, keep the headers.    default true
    public boolean freezeHeaders() {
        return mFreezeHeaders;
    }

    /**
     * The first call creates a separate TableProperties filled from the shared defaults through
     * cloneValues, rather than handing out the shared default instance. Later calls return the
     * same object until a setter replaces it.
     */
    public TableProperties getDisplayedTableProperties() {
        if (mDisplayedTableProperties == null) {
            mDisplayedTableProperties = new TableProperties();
            mDisplayedTableProperties.cloneValues(getDefaultTableProperties());
        }

        return mDisplayedTableProperties;
    }

    public void setDisplayedTableProperties(TableProperties prop) {
        mDisplayedTableProperties = prop;
    }

    public void setDisplayedTableLookFilePath(String filePath) {
        mDisplayedTableLookFilePath = filePath;
    }

    public String getDisplayedTableLookFilePath() {
        return mDisplayedTableLookFilePath;
    }

    /**
     * Loaded once from the system defaults and cached in a static field that every instance
     * shares.
     */
    public static TableProperties getDefaultTableProperties() {
        if (sDefaultTableProperties == null) {
            sDefaultTableProperties = SysDefaultTableProperties.getSysDefaultTableProp();
        }
        return sDefaultTableProperties;
    }

    public IUISearchAndReplaceProxy getSearchProxy() {
        return mSearchProxy;
    }

    public void setSearchProxy(IUISearchAndReplaceProxy proxy) {
        mSearchProxy = proxy;
    }

    /**
     * Saves the layer controls of the current canvas and
     * initializes the layer controls of the other one.
     */
    public void resetLayerComboSelection() {
        PTCanvas fromImgComp = getImageComponent();
        PTCanvas toImgComp;
        if (fromImgComp == mInplaceCanvas) {
            toImgComp = mCanvas;
        } else {
            toImgComp = mInplaceCanvas;
        }
        fromImgComp.saveLayerControls();
        toImgComp.initLayerControls();
    }

    public void setExternalDataSource(VizDataProcessor externalData) {
        mDataHandler = externalData;
    }

    public VizDataProcessor getExternalDataSource() {
        return mDataHandler;
    }

    public DataProcessor getDataProcessor() {
        return mDataProcessor;
    }

    public HashMap<Specification, FacetLevelSpecification> getVarFacetLevelMap() {
        return mVarFacetLevelMap;
    }

    public void setVisWidth(int visWidth) {
        mVisWidth = visWidth;
    }

    public void setVisHeight(int visHeight) {
        mVisHeight = visHeight;
    }

    public int getVisWidth() {
        return mVisWidth;
    }

    public int getVisHeight() {
        return mVisHeight;
    }

    /**
     * The argument is a key into the displayed general properties. A value without a unit is taken
     * as points: "72" becomes "72pt", while "1in" is passed as is. A missing or empty value
     * returns null.
     */
    public Length getMinMaxWidthForDisplayed(String minormax) {
        Length number = null;
        TableProperties properties = getDisplayedTableProperties();
        String valwithunit =
                (String) properties.getGeneralProperties().get(minormax);
        if (valwithunit != null && valwithunit.length() > 0) {
            if (XmlStringUtil.hasUnit(valwithunit)) {
                number = new Length(valwithunit);
            } else {
                number = new Length(valwithunit + "pt");
            }
        }

        return number;
    }

    /**
     * Any footnote mapping whose defines reference is null forces numeric footnotes. Otherwise the
     * displayed table look decides, and missing properties count as alphabetic.
     */
    public boolean isAlphabeticFootnoteForDisplayed() {
        FootnoteMappingSpecification[] specs =
                (FootnoteMappingSpecification[]) mVisSpec.findDescendantsOfType(
                        FootnoteMappingSpecification.class);
        if (specs != null) {
            for (FootnoteMappingSpecification s : specs) {
                if (s.getDefinesReference() == null) {
                    return false;
                }
            }
        }

        TableProperties properties = getDisplayedTableProperties();
        return properties == null ||
                properties.isAlphabeticFootnote();
    }

    /**
     * Missing properties count as superscript. Otherwise the displayed table look decides.
     */
    public boolean isSuperscriptFootnoteForDisplayed() {
        TableProperties properties = getDisplayedTableProperties();
        return properties == null ||
                properties.isSuperscriptFootnote();
    }

    /**
     * Looks the key up in the displayed properties' cell format map and returns null when no style
     * is stored under it.
     */
    public VizXMLTableCellStyle getTableCellFormatStyle(String styleValue) {
        TableProperties displayedProp = getDisplayedTableProperties();
        VizXMLTableCellStyle cellStyle;
        cellStyle = (VizXMLTableCellStyle) displayedProp.getCellFormatProperties().get(
                styleValue);
        return cellStyle;
    }

    /**
     * Created lazily on first use and reused afterwards.
     */
    public ContextMenuMgr getContextMenuMgr() {
        if (mContextMenuMgr == null) {
            mContextMenuMgr = new ContextMenuMgr(this);
        }

        return mContextMenuMgr;
    }

    public ExportCopyParams getExportCopyParams() {
        return mExportCopyParams;
    }

    public void setExportCopyParams(ExportCopyParams params) {
        mExportCopyParams = params;
    }

    public void setIsSpvLocked(boolean isLocked) {
        mIsSpvLocked = isLocked;
    }

    public boolean isSpvLocked() {
        return mIsSpvLocked;
    }

    public void setTraysDlg(PivotingTrayDlg dlg) {
        mPivotingDlg = dlg;
    }

    public PivotingTrayDlg getTraysDlg() {
        return mPivotingDlg;
    }

    public static boolean isPivotingTrayOn() {
        return sPivotingTrayOn;
    }

    public static void savePivotingTrayState(boolean on) {
        sPivotingTrayOn = on;
    }

    /**
     * Recomputes only the row variables and jumps back to page 0. Unlike doDataPagination it
     * neither refills the layer variables nor restores the previous start row.
     */
    public void refreshDataFiltering() {
        VizDataProcessor dp = getExternalDataSource();
        if (dp != null) {
            DataFilterInfo info = dp.getDataFilterInfo();
            info.setRowVariables(EditorUtil.getRowVariables(
                    getVisualizationSpecification()));
            info.setActivePageId(0);
            dp.doDataFiltering();
        }
    }

    /**
     * Returns null when no external data processor is set. doDataPagination uses that as its
     * signal to skip paging.
     */
    public DataFilterInfo getDataFilterInfo() {
        DataFilterInfo dfi = null;
        VizDataProcessor dp = getExternalDataSource();
        if (dp != null) {
            dfi = dp.getDataFilterInfo();
        }
        return dfi;
    }

    /**
     * Cancelling any open text edit first keeps a pending edit from being applied to a table whose
     * rows are about to change.
     */
    public void navigatePage() {
        // Cancel the active text editor
        if (getTextEditor() != null)
            getTextEditor().cancelEdit();

        Visualization vis = getVisualization();
        Map sources = vis.getUserSources();
        Iterator it = sources.keySet()
                .iterator();
        String key;
        while (it.hasNext()) {
            key = (String) it.next();
            // Each user source is added to the visualization again so the page now selected in the
            // data sources is picked up.
            vis.addUserSource((Source) sources.get(key));
        }

        // The layer and navigation panels are removed and the layer panel is drawn again as
        // needed. The layer height is recomputed before the redraw, and a failure there is only
        // printed so the redraw still happens.
        getImageComponent().removeLayerPanel();
        getImageComponent().removeNavigatePanel();
        getImageComponent().drawLayerAsNeeded();
        try {
            EditorUtil.setLayerHeightConsideringControlWidth(getVisualization(), this);
        } catch (VisualizationException e) {
            e.printStackTrace();
        }
        getImageComponent().refreshFilterPanel();
        redrawTable();
    }

    /**
     * Created lazily with no transform, anti-aliasing on and fractional metrics off, then reused
     * for later measurements.
     */
    public FontRenderContext getFontRenderContext() {
        if (mFontRenderContext == null) {
            mFontRenderContext = new FontRenderContext(null, true, false);
        }

        return mFontRenderContext;
    }

    public void setDataCellRect(Rectangle rect) {
        mTableDataCellRect = rect;
    }

    /**
     * Recomputed while the cache is empty or the hit info is dirty. It can still return null when
     * the rendered table has no graph, or lacks either column or row header axes.
     */
    public Rectangle getDataCellRect() {
        if (mTableDataCellRect == null ||
                mHitInfoDirty) {
            calculateGraphDataCellSize();
        }
        return mTableDataCellRect;
    }

    public void setGraphRect(Rectangle rect) {
        mTableGraphRect = rect;
    }

    public Rectangle getGraphRect() {
        if (mTableGraphRect == null ||
                mHitInfoDirty) {
            calculateGraphDataCellSize();
        }
        return mTableGraphRect;
    }

    //the table graph does not include the layer control
    private void calculateGraphDataCellSize() {
        Graphic tableGraph = null;
        try {
            Graphic topGraphic = ((VisualizationImplementation) mVis).getTopGraphic();
            Iterator iter = topGraphic.getChildIterator();
            Graphic child;
            while (iter.hasNext()) {
                child = (Graphic) iter.next();
                //the first child of type "graph" is the table graph
                if (child != null && child.getIdentifier() != null
                        && "graph".equals(child.getIdentifier().getIdType())) {
                    tableGraph = child; //the table graph
                    break;
                }
            }
            if (tableGraph == null) {
                return;
            }

            /*set mTableGraphRect */
            Rectangle2D graphBounds = tableGraph.getBounds();
            // The double bounds are truncated to int, so the width is widened by 1 and the height
            // by 2 to keep the edge pixels inside.
            mTableGraphRect = new Rectangle((int) graphBounds.getX(), (int) graphBounds.getY(),
                    (int) graphBounds.getWidth() + 1, (int) graphBounds.getHeight() + 2);//int cast down, width should plus 1

            //find out the top-most axis in the columnHeaders and rowHeaders:
            ArrayList<Rectangle2D> cHeaders = new ArrayList<Rectangle2D>();
            ArrayList<Rectangle2D> rHeaders = new ArrayList<Rectangle2D>();

            Iterator<Graphic> it = tableGraph.getChildIterator();
            Iterator<Graphic> labels;
            Graphic trGraph;
            Graphic label;
            // Only the first child of the table graph is scanned for axis labels. Each axis label
            // is sorted into column or row headers by its identifier.
            trGraph = it.next();//only the first child is used
            labels = trGraph.getChildIterator();
            while (labels.hasNext()) {
                label = labels.next();
                if (label != null && label.getIdentifier() != null
                        && "axis".equals(label.getIdentifier().getIdType())) {
                    if (EditorUtil.isColumnHeader(label.getIdentifier())) {
                        cHeaders.add(label.getBounds());
                    } else {
                        rHeaders.add(label.getBounds());
                    }
                }
            }

            // Needs both header kinds. The left edge is the smallest column header x and the top
            // edge is the smallest row header y, and both reach the graph's far corner. For
            // example, a graph rectangle of (10, 20, 301, 202) has maxX 311 and maxY 222. With the
            // leftmost column header at x 110 and the topmost row header at y 60, the data cell
            // rectangle is (110, 60, 201, 162).
            if (cHeaders.size() > 0 && rHeaders.size() > 0) {
                Collections.sort(cHeaders, new XYComparator(true));		// x is smaller first
                int left = (int) cHeaders.get(0).getBounds()
                        .getX();

                Collections.sort(rHeaders, new XYComparator(false));	//y is smaller first
                int top = (int) rHeaders.get(0).getBounds()
                        .getY();

                mTableDataCellRect = new Rectangle(left, top,
                        (int) mTableGraphRect.getMaxX() - left, (int) mTableGraphRect.getMaxY() - top);
            }
        } catch (VisualizationException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Sort by Rectangle height or width.
     */
    public static class RectComparator implements Comparator {
        private boolean mSortWidth = false;

        /**
         * @param sortWidth if true, sorts by width else, sorts by height
         */
        public RectComparator(boolean sortWidth) {
            mSortWidth = sortWidth;
        }

        public int compare(Object o1, Object o2) {
            Rectangle2D item1 = (Rectangle2D) o1;
            Rectangle2D item2 = (Rectangle2D) o2;
            if (mSortWidth) {
                if (item1.getWidth() > item2.getWidth()) {
                    return -1;
                } else if (item1.getWidth() < item2.getWidth()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                if (item1.getHeight() > item2.getHeight()) {
                    return -1;
                } else if (item1.getHeight() < item2.getHeight()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Sort by Rectangle X or Y position.
     */
    public static class XYComparator implements Comparator {
        private boolean mBeCompareX = false;

        /**
         * @param isCompareX if true, sorts by X else, sorts by Y
         */
        public XYComparator(boolean isCompareX) {
            mBeCompareX = isCompareX;
        }

        public int compare(Object o1, Object o2) {
            Rectangle2D item1 = (Rectangle2D) o1;
            Rectangle2D item2 = (Rectangle2D) o2;
            if (mBeCompareX) {
                if (item1.getX() < item2.getX()) {
                    return -1;
                } else if (item1.getX() > item2.getX()) {
                    return 1;
                } else {
                    return 0;
                }
            } else {
                if (item1.getY() < item2.getY()) {
                    return -1;
                } else if (item1.getY() > item2.getY()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    public boolean isShowGridline() {
        return mShowGridline;
    }

    public void setShowGridline(boolean showGridline) {
        mShowGridline = showGridline;
    }

    /**
     * Disposes the frame and the dialogs it owns, clears the selection manager and drops
     * references to the visualization, canvases and helpers. The static pivoting tray flag and the
     * default table properties stay in place.
     */
    public void dispose() {
        mVis = null; // Holds the Visualization information
        mVisSpec = null; // VisualizationSpecification

        mUndoManager = null;

        mCanvas = null;
        mInplaceCanvas = null;

        if (mEditorFrame != null) {
            mEditorFrame.dispose();
        }
        mEditorFrame = null;

        if (mOutPlaceToolBarDlg != null) {
            mOutPlaceToolBarDlg.dispose();
        }

        if (mInPlaceToolBarDlg != null) {
            mInPlaceToolBarDlg.dispose();
        }

        mEditor = null;
        mActionMgr = null;
        if (mSelectionMgr != null) {
            mSelectionMgr.clear();
        }

        mTextEditor = null;
        mContextMenuMgr = null;

        if (mPivotingDlg != null) {
            mPivotingDlg.dispose();
        }
        mPivotingDlg = null;
    }
}
