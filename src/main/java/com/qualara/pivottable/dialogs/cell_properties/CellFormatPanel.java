/*
 * Builds a cell-format tab for a pivot table properties dialog. A category list switches a card of
 * format lists (All, Number, Date, Time, Currency), and a decimal spinner sits below it. A preview
 * panel renders the chosen format applied to the selected cell's value. initTab reads the
 * selection's current format, selects the matching entry and rebuilds the preview specification,
 * and every list or spinner change repaints the preview through updateSampleSpec. applyTab writes
 * the choice back either as a format mapping in the item's format aesthetic, rewriting data source
 * values so cells point at the mapping, or as a SetFormatSpecification inside set-cell-properties
 * specs. Static state shared by all instances holds the five custom currency formats from user
 * preferences and cached name arrays, and the All list layout (6 number, 22 date, 2 time, then
 * currency entries) ties the index arithmetic together.
 */
package com.qualara.pivottable.dialogs.cell_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.BasePropTabPanel;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.documents.DataProcessor;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.export.table_export.BaseImageRenderer;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.controls.NumberSpinner;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.uitools.res.UIToolResUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MdyOrderType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.format.ScientificType;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.undo.CompoundEdit;

/**
 * Implements four listener interfaces so the panel itself receives list selections, spinner
 * changes and item events; mParentDlg, mEditorInfo and setModifiedState are inherited rather than
 * declared here.
 */
public class CellFormatPanel extends BasePropTabPanel
        implements ActionListener, ListSelectionListener, ChangeListener, ItemListener {
    /**
     * Resource strings used to build the custom currency sample text in initCurrenyFormat;
     * sCurrencyDolor is also the fixed prefix of currency entry 0 in getCurrencyFormat.
     */
    public static String sCurrencySymbol = PTResUtil.getString("CellFormatCurrencySymbol");//$NON-NLS-1$
    public static String sCurrencyColon = PTResUtil.getString("CellFormatCurrencyColon");//$NON-NLS-1$
    public static String sCurrencyNegative = PTResUtil.getString("CellFormatCurrencyNegative");//$NON-NLS-1$
    public static String sCurrencyDolor = PTResUtil.getString("CellFormatCurrencyDolor");//$NON-NLS-1$
    public static String sCurrencyPeriod = PTResUtil.getString("period");
    /**
     * Locale symbols are captured once at class load; sDecimalChar and sGroupChar build the
     * currency separator strings and the grouping-separator test in doInit.
     */
    public static DecimalFormatSymbols sDecimalFormatSymbols = new DecimalFormatSymbols(PTResUtil.getSpssLocale());
    public static char sDecimalChar = sDecimalFormatSymbols.getDecimalSeparator();
    public static char sGroupChar = sDecimalFormatSymbols.getGroupingSeparator();
    /**
     * Format found for the current selection by initTab; while it is null the preview reuses the
     * parent dialog's spec and removeLocale strips no affixes.
     */
    private FormatSpecification formatSpec;

    /**
     * Number of user-defined currency slots, read from the preference nodes cca through cce.
     */
    public static final int NUMBER_CUSTOM_CURRENCY_FORMAT = 5;

    /**
     * Sizes of each category's list; together they fix the All list layout: indices 0-5 numbers,
     * 6-27 dates, 28-29 the two listed time formats, and 30-35 currency (the fixed entry plus five
     * custom).
     */
    public static final int NUMBER_COUNT = 6;
    public static final int DATE_COUNT = 22;
    public static final int TIME_COUNT = 6;
    public static final int CURRENCY_COUNT = 1 + NUMBER_CUSTOM_CURRENCY_FORMAT;

    /**
     * Resource name caches shared by all panels and filled lazily by the getters below; nullNames
     * resets them.
     */
    private static String sNumberNames[] = null;
    private static String sDateNames[] = null;
    private static String sTimeNames[] = null;
    private static String sCurrencyNames[] = null;
    public static String sAllNames[] = null;

    /**
     * Per-category rows for categories 0 to 3 listing the list indices whose formats hide the
     * decimal spinner; showHideDecimal reads them, and currency has no row, so it always shows
     * decimals.
     */
    private static int[][] sNoDecimal = {
            { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 24, 26, 27, 28 },
            {},
            { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18, 20, 21 },
            { 0, 2, 4 } };
    /**
     * Wrapper panel holding the drawing panel; repaint requests from the listeners go to this
     * wrapper, which repaints its child.
     */
    private JPanel mPreviewPanel;
    /**
     * Preview specification, built from XML around the cell value or borrowed from the parent
     * dialog; updateSampleSpec rewrites its formatid SetFormat in place before each render.
     */
    private VisualizationSpecification mVisSpec;

    private JList mCategoryList;
    private JList mFormatAllList;
    private JList mFormatNumberList;
    private JList mFormatDateList;
    private JList mFormatTimeList;
    private JList mFormatCurrencyList;

    private NumberSpinner mDecimalSpinner;

    private JPanel mFormatListPanel;
    private JPanel mDecimalPanel;
    private JLabel mFormatLbl = new JLabel(PTResUtil.getString("CellFormatFormat"));//$NON-NLS-1$
    /**
     * Static, so the five custom currencies are shared by every panel and by static callers such
     * as getCurrencyFormat and initCurrencyFormat.
     */
    private static CellCurrencyFormat[] mCellCurrencyFormats = new CellCurrencyFormat[NUMBER_CUSTOM_CURRENCY_FORMAT];
    /**
     * Cell value with locale symbols normalized, embedded in the preview XML and tested by
     * updateSampleSpec; static, so the value set by the most recent panel is the one seen.
     */
    static String sCellValue;
    /**
     * Symbols for the UI locale, used by removeLocale to turn the displayed value back into a
     * plain number string.
     */
    private DecimalFormatSymbols fSymbol;
    /**
     * From value chosen for a new format mapping during one apply; computed on first need and
     * reused for every item until reset clears it.
     */
    private String mNewFromVal = null;
    /**
     * Format aesthetic used during one apply; null until the first item that has one provides it,
     * then reused for the rest.
     */
    private FormatAestheticSpecification mFormatAesSpec;

    /**
     * Creates the cell format tab.
     *
     * @param parent     the properties dialog that owns this tab
     * @param editorInfo editorInfo
     */
    public CellFormatPanel(PTBasePropDialog parent, PTInfo editorInfo) {
        super(parent, editorInfo);

        // Components are created before listeners are added, since addListeners dereferences every
        // list and the spinner built here.
        buildTab();
        addListeners();
        // Replaces the shared static currency slots with blank objects whose fields are null until
        // preferences are loaded; because the array is static this affects every open panel.
        for (int i = 0; i < NUMBER_CUSTOM_CURRENCY_FORMAT; ++i)
            mCellCurrencyFormats[i] = new CellCurrencyFormat();
        // fSymbol must be set before the preview spec is built, because removeLocale reads its
        // decimal separator and minus sign.
        fSymbol = new DecimalFormatSymbols(UIToolResUtil.getSPSSLocale());

        // At construction formatSpec is still null, so the parent dialog's existing preview spec
        // is reused when it has one.
        setPreviewVisualizationSpecification();

    }

    /**
     * construct visualization specification to display format number
     *
     * @internal
     */
    private void setPreviewVisualizationSpecification() {
        PTBasePropDialog parent = mParentDlg;
        try {
            /*Get the cell value , the value display in the UI later,
            it may be format by total info specification
             */
            sCellValue = removeLocale(EditorUtil.getCellValue(mEditorInfo));

            // A fresh spec is built when initTab has found a format for the selection or the
            // parent has none yet; the cell value is placed between the two XML pattern halves and
            // the new spec is stored on the parent for reuse.
            if (parent.getVisSpec() != null && formatSpec == null) {
                mVisSpec = parent.getVisSpec();
            } else {
                StringBuilder chartXML = new StringBuilder(CellPreviewString.sChartXMLPattern1);

                chartXML.append(sCellValue);
                chartXML.append(CellPreviewString.sChartXMLPattern2);

                StringReader inXML = new StringReader(chartXML.toString());
                mVisSpec = new VisualizationSpecification(inXML);
                parent.setVisSpec(mVisSpec);
            }
        } catch (IOException e) {
            // Read or parse failures are logged and leave mVisSpec as it was, which can be null on
            // the first call.
            PvtLogger.printStackTrace(e);
        } catch (VisualizationException e) {
            PvtLogger.printStackTrace(e);
        }
    }

    /**
     * Static entry point that fills the shared currency slots from the editor's user preferences
     * without building a panel; any formats loaded earlier are replaced by new objects first.
     */
    public static void initCurrencyFormat(PTInfo editorInfo) {
        for (int i = 0; i < NUMBER_CUSTOM_CURRENCY_FORMAT; ++i)
            mCellCurrencyFormats[i] = new CellCurrencyFormat();
        loadCustomCurrencyFormat(editorInfo.getUIUserPrefs(), mCellCurrencyFormats);

    }

    /**
     * Returns true while slot 0 is still null, the state before any constructor or
     * initCurrencyFormat has filled the array, and false afterwards.
     */
    public static boolean isCurrencyFormatInit() {
        return null == mCellCurrencyFormats[0];
    }



    /**
     * Reads the five custom currency formats from the user preferences.
     *
     * @param prefs the user preferences
     * @param ccs   the formats to fill
     */
    public static void loadCustomCurrencyFormat(Preferences prefs, CellCurrencyFormat[] ccs) {
        // Returns without touching the array when preferences or the array are missing or the
        // array has fewer than five slots, so callers keep whatever values were already there.
        if (prefs == null || ccs == null || (ccs.length < NUMBER_CUSTOM_CURRENCY_FORMAT))
            return;

        // Each custom format lives in its own child node under options/currency; the nodes cca
        // through cce map in order to slots 0 through 4.
        Preferences node = prefs.node("options").node("currency");//$NON-NLS-1$ //$NON-NLS-2$

        Preferences cca = node.node("cca");//$NON-NLS-1$
        Preferences ccb = node.node("ccb");//$NON-NLS-1$
        Preferences ccc = node.node("ccc");//$NON-NLS-1$
        Preferences ccd = node.node("ccd");//$NON-NLS-1$
        Preferences cce = node.node("cce");//$NON-NLS-1$

        readCurrencyFormat(cca, ccs[0]);
        readCurrencyFormat(ccb, ccs[1]);
        readCurrencyFormat(ccc, ccs[2]);
        readCurrencyFormat(ccd, ccs[3]);
        readCurrencyFormat(cce, ccs[4]);
    }

    /**
     * Reads one custom currency format from its preferences node.
     *
     * @param pref the preferences node
     * @param cc   the format to fill
     */
    public static void readCurrencyFormat(Preferences pref, CellCurrencyFormat cc) {
        // Missing keys read as empty strings, so after this call no field is null;
        // getCurrencyFormat calls equals on separator and the list sample appends every affix.
        cc.allPrefix = pref.get("all_val_prefix", "");//$NON-NLS-1$
        cc.allSuffix = pref.get("all_val_suffix", "");//$NON-NLS-1$
        cc.negPrefix = pref.get("neg_val_prefix", "");//$NON-NLS-1$
        cc.negSuffix = pref.get("neg_val_suffix", "");//$NON-NLS-1$
        cc.separator = pref.get("decimal_separator", "");//$NON-NLS-1$
    }

    /**
     * Builds the format tab.
     */
    private void buildTab() {

        // The preview is built first and kept in mPreviewPanel because the list and spinner
        // handlers repaint it.
        mPreviewPanel = createPreviewPanel();

        JPanel formatPanel = createFormatPanel();

        this.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Set the preview and format configuration panels
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        // The preview sits in grid row 0 and stretches only horizontally, keeping its fixed
        // preferred height.
        PTBaseDialog.addUsingGBL(this, mPreviewPanel, c, 0, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(5, 5, 5, 5));
        // weighty 1 is set only before the format panel is added, so that panel in row 2 takes all
        // extra height when the dialog grows.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        PTBaseDialog.addUsingGBL(this, formatPanel, c, 0, 2, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));

    }

    /**
     * Populates the components based on the current state.
     */
    protected void initTab() {
            // Currency names are rebuilt before updateAllFormatList, which copies the currency
            // list model into the tail of the All list.
            initCurrenyFormat();
            updateAllFormatList();
            // Selecting category 0 fires valueChanged, which shows the All card and selects its
            // first entry if nothing is selected yet.
            mCategoryList.setSelectedIndex(0);

            SelectionMgr selMgr = mEditorInfo.getSelectionMgr();
            GraphSpecification graphSpec = EditorUtil.getFirstGraphSpec(mEditorInfo.getVisualizationSpecification());
            // With an empty selection nothing is read and the lists keep their defaults.
            if (selMgr.size() > 0) {
                // Only the first selected item decides what is shown, even when several items are
                // selected.
                IPvtSelectItem item = (IPvtSelectItem) selMgr.get(0);
                FormatAestheticSpecification formatAes = EditorUtil.getFormatAesSpecForItem(item);
                SetCellPropertiesSpecification setCellProp;
                SetFormatSpecification[] setFormatSpecs;
                formatSpec = null;
                // Lookup order: a format aesthetic on the item; otherwise the item's own
                // set-cell-properties, then one found through ItemInfoUtils, then the table-wide
                // one; finally the selected variable's display format when none of these yields a
                // SetFormat child.
                if (formatAes != null) {
                    formatSpec = EditorUtil.getFormatSpecForItem(item, mEditorInfo, formatAes, false);
                } else {
                    setCellProp = selMgr.getSetCellPropertySpec(item, mEditorInfo);
                    if (setCellProp == null)
                        setCellProp = ItemInfoUtils.findSetCellProperties(item.getItemInfo(), mEditorInfo, true, false);
                    if (setCellProp == null)
                        setCellProp = BaseTableProperties.findGlobalSetCellPropertiesSpec(graphSpec);
                    if (setCellProp != null) {
                        setFormatSpecs = setCellProp.findDescendantsOfType(SetFormatSpecification.class);
                        if(setFormatSpecs.length > 0) {
                            // Only the first SetFormat descendant is read; any others are ignored.
                            formatSpec = setFormatSpecs[0].getFormatChild();
                        }
                    }

                    if (formatSpec == null) {
                        VariableSpecification varSpec = selMgr.getSelectedVariableSpec(mEditorInfo.getVisualizationSpecification());
                        if (varSpec != null) {
                            formatSpec = varSpec.getDisplayFormatChild();
                        }
                    }
                }
                // doInit returns without changes when formatSpec stayed null.
                doInit(formatSpec);
                // Rebuilt after doInit because a non-null formatSpec now forces a fresh preview
                // spec whose cell value has that format's prefix and suffix stripped.
                setPreviewVisualizationSpecification();
            }

    }

    protected void applyTab(CompoundEdit edit, boolean undoAdded) {
        // Clears the cached aesthetic and the new mapping value so each apply looks them up afresh
        // instead of reusing values from the previous apply.
        reset();

        int catIndex = mCategoryList.getSelectedIndex();
        // Indices outside 0..4 mean no category is selected, so nothing is applied and no undo
        // entry is recorded.
        if (catIndex < 0 || catIndex > 4)
            return;
        JList list = getActiveList(catIndex);
        int formatIndex = list.getSelectedIndex();
        SelectionMgr selMgr = mEditorInfo.getSelectionMgr();
        // One spec undo entry is added before the loop modifies anything, and only when there are
        // selected items to modify.
        if (selMgr.size() > 0)
            mEditorInfo.getUndoManager().addSpecUndo();

        SetFormatSpecification newFormatSpec;
        SetCellPropertiesSpecification parentCellPropSpec;
        // Data cells, dimension titles and footnotes or table titles are handled separately; any
        // other item kind falls through unchanged.
        for (IPvtSelectItem item: selMgr) {
            if (EditorUtil.isDataCell(item)) {
                // The format-aesthetic route is tried first; only when it reports nothing applied
                // does the SetFormat route run for this item.
                if (!applyNewDataCellProperty(item, catIndex, formatIndex)) {
                    // The parent cell spec that carries a format supplies the starting format for
                    // a new SetFormat and is passed along when a set-cell-properties spec must be
                    // created.
                    parentCellPropSpec = EditorUtil.findParentCellWithFormat(item, mEditorInfo);
                    SetCellPropertiesSpecification setCellPropertiesSpec = selMgr.getSetCellPropertySpec(item, mEditorInfo);
                    if (setCellPropertiesSpec == null) {
                        setCellPropertiesSpec = EditorUtil.createSetCellPropertiesSpec(item, mEditorInfo, parentCellPropSpec);
                    }
                    // Ensures a SetFormat child exists before applyDataCellProperty, which changes
                    // nothing when none is found.
                    addSetFormatAsNeeded(setCellPropertiesSpec, parentCellPropSpec);
                    applyDataCellProperty(setCellPropertiesSpec, catIndex, formatIndex);
                }
            } else if(EditorUtil.isDimensionTitle(item)) {
                ArrayList labelArray = EditorUtil.getLabelWhereArray(mEditorInfo);
                // Tick facet values identify the labels the dimension title covers; each facet
                // gets its own set-cell-properties spec.
                String[] facets = (String[]) item.getItemInfo().get(ItemInfo.TICKS_KEY);
                if (facets != null && facets.length > 0) {
                    String facet;
                    for (int i = 0; i < facets.length; i++) {
                        facet = facets[i];
                        SetCellPropertiesSpecification setCellPropertiesSpec = EditorUtil.findSetCellPropertiesSpecification(item, facet,
                                labelArray, mEditorInfo);

                        // A missing spec for this facet is created on the spot so the format has
                        // somewhere to go.
                        if (setCellPropertiesSpec == null) {
                            setCellPropertiesSpec = EditorUtil.createSetCellPropertiesForLabel(item, facet, mEditorInfo, true);
                        }
                        SetFormatSpecification[] setFormatSpecs = setCellPropertiesSpec.findDescendantsOfType(SetFormatSpecification.class);
                        // Only when no SetFormat exists is one built with reset on; its target
                        // comes from an existing style child, or else a new style targeting the
                        // axis's major ticks is created first with a copy of their text style.
                        if (setFormatSpecs.length == 0) {
                            newFormatSpec = new SetFormatSpecification();
                            newFormatSpec.setReset(true);
                            SetStyleSpecification[] styles = setCellPropertiesSpec.findDescendantsOfType(SetStyleSpecification.class);
                            if (styles.length != 0) {
                                newFormatSpec.setTarget(styles[0].getTarget());
                            }else {

                                // The axis is looked up by the item's name and cast directly, so
                                // the item name must be the id of an axis in the visualization
                                // spec.
                                AxisSpecification dimensionAxis = (AxisSpecification)
                                        mEditorInfo.getVisualizationSpecification().getSpecification(item.getName());
                                SetStyleSpecification setStyleSpec = new SetStyleSpecification();
                                MajorTicksSpecification targetSpec = dimensionAxis.getMajorTickChild();
                                setStyleSpec.setTarget(targetSpec);
                                StyleSpecification styleSpec = new StyleSpecification();
                                BaseTableProperties.cloneTextStyle(styleSpec, (StyleSpecification) targetSpec.getStyle());
                                setStyleSpec.setStyle(styleSpec);
                                setCellPropertiesSpec.addCellProperty(setStyleSpec);
                                newFormatSpec.setTarget(setStyleSpec.getTarget());
                            }

                            // A blank child gives applyDataCellProperty a non-null format child to
                            // test and replace.
                            newFormatSpec.setFormatChild(new FormatSpecification());
                            setCellPropertiesSpec.addCellProperty(newFormatSpec);
                        }

                        applyDataCellProperty(setCellPropertiesSpec,catIndex, formatIndex);
                    }
                }
            } else if (EditorUtil.isFootnote(mEditorInfo, item) || EditorUtil.isTableTitle(mEditorInfo, item)) {
                // Footnotes and table titles are skipped; this tab does not change their format.
                continue;
            }
        }
    }

    private void applyDataCellProperty(SetCellPropertiesSpecification setCellPropertiesSpec, int catIndex, int formatIndex) {

        // Only the first SetFormat descendant is updated; when none exists the call changes
        // nothing.
        SetFormatSpecification[] setFormatSpecs = setCellPropertiesSpec.findDescendantsOfType(SetFormatSpecification.class);
        if (setFormatSpecs.length > 0) {
            SetFormatSpecification formatSpec = setFormatSpecs[0];
            FormatSpecification formatChildSpec = formatSpec.getFormatChild();
            // The spinner value goes to every builder; each one decides whether decimals matter
            // for its format.
            Integer decimalCount = (Integer) mDecimalSpinner.getValue();
            switch (catIndex) {
                case 0:// All Number
                    // All list layout: 0-5 are number formats, 6-27 date formats (6 maps to date
                    // 0, 27 to date 21), 28-29 the time entries, 30-35 currency (30 maps to
                    // currency 0).
                    if (formatIndex >= 0 && formatIndex < NUMBER_COUNT)// Number
                    {

                        // Number and currency formats replace the child only when it has no base
                        // format, that is, when it is not a date, time or elapsed format;
                        // otherwise a warning dialog appears and the spec stays unchanged.
                        if (formatChildSpec != null && formatChildSpec.getBaseFormat() == null) {
                            formatSpec.setFormatChild(getNumberFormat(formatSpec, formatIndex, decimalCount));
                        } else
                            showWarning(false);

                    } else if (formatIndex >= NUMBER_COUNT && formatIndex < DATE_COUNT + NUMBER_COUNT)// Date
                    {

                        formatSpec.setFormatChild(getDateFormat(formatSpec, formatIndex - NUMBER_COUNT, decimalCount));
                    } else if (formatIndex >= (DATE_COUNT + NUMBER_COUNT)
                            && formatIndex < (DATE_COUNT + NUMBER_COUNT + 2))// Time: only the last two time formats are listed
                    {

                        // Example: All index 28 becomes 28 + 4 - 28 = 4 and 29 becomes 5, so the
                        // two listed entries are the last two of the six time formats.
                        formatSpec.setFormatChild(getTimeFormat(formatSpec,
                                        formatIndex + (TIME_COUNT - 2) - (DATE_COUNT + NUMBER_COUNT),
                                        decimalCount));
                    } else if (formatIndex >= (DATE_COUNT + NUMBER_COUNT + 2) &&
                            formatIndex < (DATE_COUNT + NUMBER_COUNT + 2 + CURRENCY_COUNT)) {

                        if (formatChildSpec != null && formatChildSpec.getBaseFormat() == null) {
                            // Example: All index 31 becomes 31 - 30 = 1, the first custom currency
                            // slot; 30 gives the fixed entry 0.
                            formatSpec.setFormatChild(getCurrencyFormat(formatSpec, formatIndex - (DATE_COUNT + NUMBER_COUNT + 2), decimalCount));
                        } else
                            showWarning(false);

                    }
                    break;
                case 1:// Number
                    if (formatChildSpec != null && formatChildSpec.getBaseFormat() == null) {
                        formatSpec.setFormatChild(getNumberFormat(formatSpec, formatIndex, decimalCount));
                    } else
                        showWarning(false);
                    break;
                case 2:// Date
                    // Date and time choices are applied whatever the existing base format is,
                    // without the guard used for numbers and currency.
                    formatSpec.setFormatChild(getDateFormat(formatSpec, formatIndex, decimalCount));
                    break;
                case 3:// Time
                    formatSpec.setFormatChild(getTimeFormat(formatSpec, formatIndex, decimalCount));
                    break;
                case 4:// Currency
                    if (formatChildSpec != null && formatChildSpec.getBaseFormat() == null) {
                        formatSpec.setFormatChild(getCurrencyFormat(formatSpec, formatIndex, decimalCount));
                    } else {
                        showWarning(false);
                        break;
                    }
                    break;
            }
        }

    }

    /**
     * Returns true when the item was handled through a format aesthetic, and false when there is
     * no aesthetic or the item has no info, which tells applyTab to fall back to SetFormat specs.
     */
    private boolean applyNewDataCellProperty(IPvtSelectItem item, int catIndex, int formatIndex) {
        boolean applied = false;
        // The aesthetic is looked up from the first item that yields one and reused for later
        // items in the same apply; reset clears it.
        if (mFormatAesSpec == null) {
            mFormatAesSpec = EditorUtil.getFormatAesSpecForItem(item);
        }
        if (mFormatAesSpec != null) {
            ItemInfo itemInfo;
            if(item.getItemInfo()==null)
                return applied;
            // Items with a selection shape can cover several cells; without one, only the item's
            // own case is remapped.
            if (item.getSelectionShape() != null) {

                itemInfo = item.getItemInfo();
                if(itemInfo == null)
                    return applied;
                // No facet values means the shape spans all data, so every row of the format
                // variable is set to one new mapping value.
                if ((String[]) itemInfo.get(ItemInfo.FACET_KEY) == null) {
                    setFormatMappingForAllData(mEditorInfo, mFormatAesSpec, catIndex, formatIndex);
                } else {
                    // When display filtering splits the data into more than one page, the lookup
                    // runs against the full table so cases outside the visible page are found; the
                    // rows table is restored afterwards.
                    if (mEditorInfo.getDataFilterInfo() != null && mEditorInfo.getDataFilterInfo().isDisplayFiltering()
                            && (mEditorInfo.getDataFilterInfo().getTotalPageCount() > 1)) {
                        String[] facets = (String[]) item.getItemInfo().get(ItemInfo.FACET_KEY);
                        VizDataSource.switchToFullTable(mEditorInfo.getVisualization());
                        Set<Integer> caseSet = new TreeSet<Integer>();
                        try {
                            Map cols = new HashMap();
                            cols.put(ItemInfo.FACET_KEY, facets);
                            ItemInfo newItem = ItemInfo.makeItemInfo(item.getName(), cols);
                            ItemInfo[] itemInfos = SelectionMgr.getInfo(newItem, mEditorInfo, true);
                            for (ItemInfo info : itemInfos) {
                                if(info == null)
                                    continue;
                                // Only the first case number of each matched item is collected;
                                // the TreeSet drops duplicates and keeps them ascending.
                                int[] cases = (int[]) info.get(ItemInfo.CASES_KEY);
                                if (cases != null && cases.length > 0) {

                                    caseSet.add(cases[0]);

                                }
                            }
                        } catch (VisualizationException e) {
                            // A lookup failure is printed, and the cases collected before it are
                            // still remapped.
                            e.printStackTrace();
                        }
                        setFormatMappingForItem(itemInfo, mEditorInfo, mFormatAesSpec, catIndex, formatIndex, caseSet);
                        VizDataSource.switchToRowsTable(mEditorInfo.getVisualization());


                    } else {
                        // Unfiltered case: the cells under the selection shape are gathered
                        // directly, and each contributes its first case number.
                        ArrayList compositeCells = item.getSelectedItemsUnderShape(mEditorInfo);
                        Set<Integer> caseSet = new TreeSet<Integer>();
                        for (Object o : compositeCells) {
                            IPvtSelectItem selItem = (IPvtSelectItem) o;
                            ItemInfo selItemInfo = selItem.getItemInfo();
                            if(selItemInfo == null)
                                continue;
                            int[] cases = (int[]) selItemInfo.get(ItemInfo.CASES_KEY);
                            if (cases != null && cases.length > 0) {
                                caseSet.add(cases[0]);
                            }
                        }
                        setFormatMappingForItem(itemInfo, mEditorInfo, mFormatAesSpec, catIndex, formatIndex, caseSet);
                    }
                }
            } else {
                // Single item: the overload without a case set remaps only this item's first case.
                setFormatMappingForItem(item.getItemInfo(), mEditorInfo, mFormatAesSpec, catIndex, formatIndex);
            }
            applied = true;
        }
        return applied;
    }


    /**
     * Public helper that reads formatIndex as an All list index; for example 7 selects date format
     * 1 and 31 the first custom currency.
     */
    public static void setDataCellFormat(FormatMappingSpecification formatMappingSpec, int formatIndex, Integer decimal) {
        setNewDataCellFormat(formatMappingSpec, 0, formatIndex, decimal);
    }

    /**
     * Same index mapping as applyDataCellProperty but applied to a format mapping, without the
     * base-format guard or warning; a null mapping is ignored.
     */
    private static void setNewDataCellFormat(FormatMappingSpecification formatMappingSpec, int catIndex, int formatIndex, Integer decimal) {
        if (formatMappingSpec != null) {
            switch (catIndex) {
                case 0:// All
                    if (formatIndex >= 0 && formatIndex < NUMBER_COUNT)// Number

                        formatMappingSpec.setFormatChild(getNumberFormat(formatMappingSpec, formatIndex, decimal));
                    else if (formatIndex >= NUMBER_COUNT && formatIndex < DATE_COUNT + NUMBER_COUNT)// Date
                    {
                        // The existing child is marked DATE before being replaced, so the mapping
                        // must already have a format child here.
                        formatMappingSpec.getFormatChild().setBaseFormat(DateTimeType.DATE);
                        formatMappingSpec.setFormatChild(getDateFormat(formatMappingSpec, formatIndex - NUMBER_COUNT, decimal));
                    } else if (formatIndex >= (DATE_COUNT + NUMBER_COUNT) &&
                            formatIndex < (DATE_COUNT + NUMBER_COUNT + 2))// Time: only the last two time formats are listed
                    {
                        formatMappingSpec.setFormatChild(getTimeFormat(formatMappingSpec,
                                        formatIndex + (TIME_COUNT - 2) - (DATE_COUNT + NUMBER_COUNT), decimal));
                    } else if (formatIndex >= (DATE_COUNT + NUMBER_COUNT + 2) &&
                            formatIndex < (DATE_COUNT + NUMBER_COUNT + 2 + CURRENCY_COUNT)) {
                        formatMappingSpec.setFormatChild(getCurrencyFormat(formatMappingSpec, formatIndex - (DATE_COUNT + NUMBER_COUNT + 2), decimal));
                    }
                    break;
                case 1:// Number
                    formatMappingSpec.setFormatChild(getNumberFormat(formatMappingSpec, formatIndex, decimal));
                    break;
                case 2:// Date
                    formatMappingSpec.setFormatChild(getDateFormat(formatMappingSpec, formatIndex, decimal));
                    break;
                case 3:// Time
                    formatMappingSpec.setFormatChild(getTimeFormat(formatMappingSpec, formatIndex, decimal));
                    break;
                case 4:// Currency
                    formatMappingSpec.setFormatChild(getCurrencyFormat(formatMappingSpec, formatIndex, decimal));
                    break;
            }
        }
    }

    /**
     * Launches the help browser with the page associated with the format
     * tab.
     */
    protected void launchHelp() {
        StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_cell_format");
    }

    /**
     * Event handler for this dialog.
     *
     * @param e the action event
     */
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * @return the preview panel
     * @internal
     */
    private JPanel createPreviewPanel() {
        // The preview renders on every paint: updateSampleSpec rewrites the shared spec from the
        // current choices, then a new visualization is built and drawn as an image.
        JPanel previewPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;

                if (updateSampleSpec()) {
                    try {
                        Visualization vis = VisualizationFactory.getInstance().makeVisualization(mVisSpec);

                        // Adjust image width
                        Dimension size = getSize();
                        // Image width is the panel width minus 10 but never below 250: a 400-pixel
                        // panel gives 390, a 200-pixel panel still gives 250; height stays fixed
                        // at 50.
                        size.width = Math.max(size.width - 10, 250);
                        int width = size.width;
                        int height = 50;

                        vis.setOutputSize(width, height);
                        vis.setRenderingHints(BaseImageRenderer.getRendingHints());
                        g2.drawImage(vis.makeImage(), 0, 0, null);
                    } catch (Exception e) {
                        // Rendering failures are logged and leave the panel blank instead of
                        // interrupting painting.
                        PvtLogger.printStackTrace(e);
                    }
                }
            }
        };
        // Preferred size matches the minimum render width and the fixed render height.
        previewPanel.setPreferredSize(new Dimension(250, 50));
        previewPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("CellFontPreview")));//$NON-NLS-1$
        panel.add(previewPanel);
        return panel;
    }

    /**
     * Returns false, which skips rendering, when no category is selected; otherwise it rewrites
     * the preview's SetFormat to match the current category, entry and decimal count and returns
     * true.
     */
    private boolean updateSampleSpec() {
        int catIndex = mCategoryList.getSelectedIndex();
        if (catIndex < 0 || catIndex > 4)
            return false;
        JList list = getActiveList(catIndex);
        int formatIndex = list.getSelectedIndex();
        Integer decimalCount = (Integer) mDecimalSpinner.getValue();

        // The cast assumes the preview spec holds a SetFormatSpecification under the id formatid.
        SetFormatSpecification formatSpec = (SetFormatSpecification) mVisSpec.getSpecification("formatid");

        FormatSpecification formatChildSpec = formatSpec.getFormatChild();
        if (sCellValue != null) {
            // A value with T after its first character is treated as a date-time and anything else
            // as elapsed time; for example 12.5 gets ELAPSEDTIME.
            if (sCellValue.indexOf('T') > 0) {
                formatChildSpec.setBaseFormat(DateTimeType.DATETIME);
            } else {
                formatChildSpec.setBaseFormat(DateTimeType.ELAPSEDTIME);
            }

        }

        switch (catIndex) {
            case 0:// All Number
                if (formatIndex >= 0 && formatIndex < NUMBER_COUNT)// Number
                {
                    // Number formats need no base format, so the ELAPSEDTIME set above is cleared;
                    // a DATETIME base stays and blocks the number format, leaving the preview
                    // unchanged.
                    if (formatChildSpec != null && formatChildSpec.getBaseFormat() == DateTimeType.ELAPSEDTIME) {
                        formatChildSpec.setBaseFormat(null);
                    }

                    if (formatChildSpec != null && formatChildSpec.getBaseFormat() == null) {
                        formatSpec.setFormatChild(getNumberFormat(formatSpec, formatIndex, decimalCount));
                    }

                } else if (formatIndex >= NUMBER_COUNT && formatIndex < DATE_COUNT + NUMBER_COUNT)// Date
                {
                    // Date entries force DATETIME so the preview shows the value as a calendar
                    // date.
                    formatChildSpec.setBaseFormat(DateTimeType.DATETIME);
                    formatSpec.setFormatChild(getDateFormat(formatSpec, formatIndex - NUMBER_COUNT, decimalCount));
                } else if (formatIndex >= (DATE_COUNT + NUMBER_COUNT) &&
                        formatIndex < (DATE_COUNT + NUMBER_COUNT + 2))// Time: only the last two time formats are listed
                {
                    // Time previews go through getTimeFormat, which picks elapsed variants while
                    // the base is ELAPSEDTIME or null and calendar variants otherwise.
                    formatSpec.setFormatChild(getTimeFormat(formatSpec,
                                    formatIndex + (TIME_COUNT - 2) - (DATE_COUNT + NUMBER_COUNT), decimalCount));
                } else if (formatIndex >= (DATE_COUNT + NUMBER_COUNT + 2) &&
                        formatIndex < (DATE_COUNT + NUMBER_COUNT + 2 + CURRENCY_COUNT)) {
                    if (formatChildSpec != null && formatChildSpec.getBaseFormat() == DateTimeType.ELAPSEDTIME) {
                        formatChildSpec.setBaseFormat(null);
                    }

                    if (formatChildSpec != null && formatChildSpec.getBaseFormat() == null) {
                        formatSpec.setFormatChild(getCurrencyFormat(formatSpec, formatIndex - (DATE_COUNT + NUMBER_COUNT + 2), decimalCount));
                    }
                }
                break;
            case 1:// Number
                if (formatChildSpec != null && formatChildSpec.getBaseFormat() == DateTimeType.ELAPSEDTIME) {
                    formatChildSpec.setBaseFormat(null);
                }

                if (formatChildSpec != null && formatChildSpec.getBaseFormat() == null) {
                    formatSpec.setFormatChild(getNumberFormat(formatSpec, formatIndex, decimalCount));
                }
                break;
            case 2:// Date
                formatChildSpec.setBaseFormat(DateTimeType.DATETIME);
                formatSpec.setFormatChild(getDateFormat(formatSpec, formatIndex, decimalCount));
                break;
            case 3:// Time
                formatSpec.setFormatChild(getTimeFormat(formatSpec, formatIndex, decimalCount));
                break;
            case 4:// Currency
                if (formatChildSpec != null && formatChildSpec.getBaseFormat() == DateTimeType.ELAPSEDTIME) {
                    formatChildSpec.setBaseFormat(null);
                }

                if (formatChildSpec != null && formatChildSpec.getBaseFormat() == null) {
                    formatSpec.setFormatChild(getCurrencyFormat(formatSpec, formatIndex, decimalCount));
                }
                break;
        }

        return true;
    }

    /**
     * @return the format configuration panel
     * @internal
     */
    private JPanel createFormatPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("CellFormatFormatGroup")));//$NON-NLS-1$
        JLabel categoryLbl = new JLabel(PTResUtil.getString("CellFormatCategory"));//$NON-NLS-1$
        categoryLbl.setDisplayedMnemonic(((Integer) PTResUtil.getObject("CellFormatCategory_KEY")).intValue());//$NON-NLS-1$
        mFormatLbl.setDisplayedMnemonic(((Integer) PTResUtil.getObject("CellFormatFormat_KEY")).intValue());//$NON-NLS-1$
        JLabel decimalLbl = new JLabel(PTResUtil.getString("CellFormatDecimals"));//$NON-NLS-1$
        decimalLbl.setDisplayedMnemonic(((Integer) PTResUtil.getObject("CellFormatDecimals_KEY")).intValue());//$NON-NLS-1$

        // Category order matches the card names 0 to 4 and the switches in valueChanged,
        // getActiveList, applyTab and updateSampleSpec.
        mCategoryList = new JList(getCategoryNames());
        categoryLbl.setLabelFor(mCategoryList);
        JScrollPane categoryScroll = new JScrollPane(mCategoryList);
        categoryScroll.setPreferredSize(new Dimension(categoryScroll.getPreferredSize().width, 150));

        // CardLayout shows one format list at a time; card names are the category indices as
        // strings.
        mFormatListPanel = new JPanel();
        mFormatListPanel.setLayout(new CardLayout());

        // 0
        DefaultListModel model = new DefaultListModel();
        String[] allNames = getAllNames();
        for (String allName : allNames) {
            model.addElement(allName);
        }
        mFormatAllList = new JList(model);
        // The format label's mnemonic starts out targeting the All list; valueChanged retargets it
        // to whichever list is shown.
        mFormatLbl.setLabelFor(mFormatAllList);
        JScrollPane allScroll = new JScrollPane(mFormatAllList);
        allScroll.setPreferredSize(new Dimension(allScroll.getPreferredSize().width, 260));
        mFormatListPanel.add(allScroll, "0");

        // 1
        mFormatNumberList = new JList(getNumberNames());
        JScrollPane numberScroll = new JScrollPane(mFormatNumberList);
        numberScroll.setPreferredSize(new Dimension(numberScroll.getPreferredSize().width, 260));
        mFormatListPanel.add(numberScroll, "1");

        // 2
        mFormatDateList = new JList(getDateNames());
        JScrollPane dateScroll = new JScrollPane(mFormatDateList);
        dateScroll.setPreferredSize(new Dimension(dateScroll.getPreferredSize().width, 260));
        mFormatListPanel.add(dateScroll, "2");

        // 3
        mFormatTimeList = new JList(getTimeNames());
        JScrollPane timeScroll = new JScrollPane(mFormatTimeList);
        timeScroll.setPreferredSize(new Dimension(timeScroll.getPreferredSize().width, 260));
        mFormatListPanel.add(timeScroll, "3");

        // 4
        DefaultListModel currencyModel = new DefaultListModel();
        String[] currencyNames = getCurrencyNames();
        for (String currencyName : currencyNames) {
            currencyModel.addElement(currencyName);
        }
        mFormatCurrencyList = new JList(currencyModel);
        JScrollPane currencyScroll = new JScrollPane(mFormatCurrencyList);
        currencyScroll.setPreferredSize(new Dimension(currencyScroll.getPreferredSize().width, 260));
        mFormatListPanel.add(currencyScroll, "4");

        mDecimalSpinner = new NumberSpinner(0, 0, 36, true, 1);

        decimalLbl.setLabelFor(mDecimalSpinner);
        // Card 0 is an empty panel and card 1 holds the label and spinner, so showHideDecimal can
        // hide the decimals control while CardLayout keeps the space reserved.
        mDecimalPanel = new JPanel();
        mDecimalPanel.setLayout(new CardLayout());
        JPanel zeroPanel = new JPanel();
        mDecimalPanel.add(zeroPanel, "0");
        JPanel decimalPanel = new JPanel();
        decimalPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        decimalPanel.add(decimalLbl);
        decimalPanel.add(mDecimalSpinner);
        mDecimalPanel.add(decimalPanel, "1");

        // construct the panel

        GridBagConstraints c = new GridBagConstraints();
        // Column 0 holds the category label and list at fixed width; column 1 holds the format
        // label, list card and decimal card and takes the extra width, with only the list card
        // taking extra height.
        c.weightx = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        PTBaseDialog.addUsingGBL(panel, categoryLbl, c, 0, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(5, 5, 5, 30));
        c.weightx = 1.0;
        PTBaseDialog.addUsingGBL(panel, mFormatLbl, c, 1, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 20, 5, 5));

        c.weightx = 0;
        PTBaseDialog.addUsingGBL(panel, categoryScroll, c, 0, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 10));

        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        PTBaseDialog.addUsingGBL(panel, mFormatListPanel, c, 1, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 20, 5, 20));

        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty = 0.0;
        PTBaseDialog.addUsingGBL(panel, mDecimalPanel, c, 1, 2, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 20, 0, 5));

        return panel;
    }

    /**
     * @internal
     */
    private void addListeners() {
        // The panel handles every list selection and spinner change itself; no item listener is
        // registered here.
        mCategoryList.addListSelectionListener(this);
        mFormatAllList.addListSelectionListener(this);
        mFormatNumberList.addListSelectionListener(this);
        mFormatDateList.addListSelectionListener(this);
        mFormatTimeList.addListSelectionListener(this);
        mFormatCurrencyList.addListSelectionListener(this);
        mDecimalSpinner.addChangeListener(this);
    }

    /**
     * @param displayFormat the format to show as selected
     * @internal
     */
    private void doInit(FormatSpecification displayFormat) {
        // A null format leaves the current list selection and spinner untouched.
        if (displayFormat == null)
            return;
        // Number formats are matched by affixes and by scientific and grouping flags; other
        // formats by their date and time fields through getDateTimeIndex.
        if (EditorUtil.isNumberFormat(displayFormat)) {
            int index = -1;
            String prefix = displayFormat.getPrefix();
            String suffix = displayFormat.getSuffix();

            // No prefix and either no suffix or a % suffix marks a plain number entry, All indices
            // 0-5.
            if ((prefix == null || prefix.length() == 0) && (suffix == null || suffix.equals("%"))) {//$NON-NLS-1$
                ScientificType sciType = displayFormat.getUseScientific();
                // Scientific TRUE gives 4; grouping TRUE gives 2, or 3 when the separators start
                // with the locale group then decimal char; no suffix gives 1 for WHEN_NEEDED
                // scientific and 0 otherwise; the % suffix gives 5.
                if (sciType == ScientificType.TRUE) {
                    index = 4;
                } else {
                    Boolean useGrouping = displayFormat.getUseGrouping();
                    if (useGrouping == Boolean.TRUE) {
                        index = 2;
                        String sepa = displayFormat.getSeparaterCharacters();
                        if (sepa != null && sepa.startsWith("" + sGroupChar + sDecimalChar)) {//$NON-NLS-1$
                            index = 3;
                        }
                    } else if (displayFormat.getSuffix() == null) {
                        if (sciType == ScientificType.WHEN_NEEDED)
                            index = 1;
                        else
                            index = 0;
                    } else
                        index = 5;
                }
            } else {
                // currency entries follow the number, date and the two listed time formats
                int shift = NUMBER_COUNT + DATE_COUNT + 2;
                // Affixed numbers are currency: grouping on maps to 30, the fixed entry; otherwise
                // the custom slot whose all-value prefix and suffix both match gives 31 + slot,
                // and a later matching slot overrides an earlier one.
                if (displayFormat.getUseGrouping() == Boolean.TRUE)
                    index = shift;
                else {
                    if (prefix == null)
                        prefix = "";
                    if (suffix == null)
                        suffix = "";
                    for (int i = 0; i < mCellCurrencyFormats.length; ++i) {
                        CellCurrencyFormat ccf = mCellCurrencyFormats[i];
                        if (prefix.equals(ccf.allPrefix) && suffix.equals(ccf.allSuffix))
                            index = shift + i + 1;
                    }

                }
            }

            // The All list is used whatever category is currently shown.
            mFormatAllList.setSelectedIndex(index);
            mFormatAllList.ensureIndexIsVisible(index);

            // Minimum fraction digits drive the spinner; when none are set it shows 0.
            Integer decimalCount = displayFormat.getMinimumFractionDigits();
            if (decimalCount != null)
                mDecimalSpinner.setValue(decimalCount);
            else
                mDecimalSpinner.setValue(0);
        } else {
            // Date and time formats are recognized only when a base format is set; the spinner
            // changes only for formats that show milliseconds and carry a minimum digit count.
            if (displayFormat.getBaseFormat() != null) {
                int index = getDateTimeIndex(displayFormat);
                mFormatAllList.setSelectedIndex(index);
                mFormatAllList.ensureIndexIsVisible(index);
                if (displayFormat.getShowMillis() == Boolean.TRUE) {
                    Integer decimalCount = displayFormat.getMinimumFractionDigits();
                    if (decimalCount != null)
                        mDecimalSpinner.setValue(decimalCount);
                }

            }
        }

    }

    /**
     * Called whenever the value of the selection changes.
     *
     * @param evt the selection event
     */
    public void valueChanged(ListSelectionEvent evt) {
        Object source = evt.getSource();
        // Events fired while the selection is still adjusting are ignored; only the final
        // selection acts.
        if (evt.getValueIsAdjusting() == false) {
            // A category change shows its card, points the format label at that list and selects
            // entry 0 if nothing is selected, which fires this handler again for the list and
            // marks the tab modified.
            if (source == mCategoryList) {
                switch (mCategoryList.getSelectedIndex()) {
                    case 0:
                        ((CardLayout) mFormatListPanel.getLayout()).show(mFormatListPanel, "0");
                        mFormatLbl.setLabelFor(mFormatAllList);
                        if (mFormatAllList.getSelectedIndex() == -1)
                            mFormatAllList.setSelectedIndex(0);
                        break;
                    case 1:
                        ((CardLayout) mFormatListPanel.getLayout()).show(mFormatListPanel, "1");
                        mFormatLbl.setLabelFor(mFormatNumberList);
                        if (mFormatNumberList.getSelectedIndex() == -1)
                            mFormatNumberList.setSelectedIndex(0);
                        break;
                    case 2:
                        ((CardLayout) mFormatListPanel.getLayout()).show(mFormatListPanel, "2");
                        mFormatLbl.setLabelFor(mFormatDateList);
                        if (mFormatDateList.getSelectedIndex() == -1)
                            mFormatDateList.setSelectedIndex(0);
                        break;
                    case 3:
                        ((CardLayout) mFormatListPanel.getLayout()).show(mFormatListPanel, "3");
                        mFormatLbl.setLabelFor(mFormatTimeList);
                        if (mFormatTimeList.getSelectedIndex() == -1)
                            mFormatTimeList.setSelectedIndex(0);
                        break;
                    case 4:
                        ((CardLayout) mFormatListPanel.getLayout()).show(mFormatListPanel, "4");
                        mFormatLbl.setLabelFor(mFormatCurrencyList);
                        if (mFormatCurrencyList.getSelectedIndex() == -1)
                            mFormatCurrencyList.setSelectedIndex(0);
                        break;
                }
            } else if (source == mFormatAllList) {
                // Any format list change marks the tab as modified.
                setModifiedState(true);
            } else if (source == mFormatNumberList) {
                setModifiedState(true);
            } else if (source == mFormatDateList) {
                setModifiedState(true);
            } else if (source == mFormatTimeList) {
                setModifiedState(true);
            } else if (source == mFormatCurrencyList) {
                setModifiedState(true);
            }

            // Decimal visibility and the preview follow every final selection change, category or
            // format.
            showHideDecimal();

            mPreviewPanel.repaint();
        }
    }

    /**
     * Called whenever the decimal spinner changes.
     *
     * @param evt the change event
     */
    public void stateChanged(ChangeEvent evt) {
        // Spinner changes repaint the preview with the new digit count and mark the tab modified.
        mPreviewPanel.repaint();
        setModifiedState(true);
    }

    /**
     * Called whenever an item changes state.
     *
     * @param evt the item event
     */
    public void itemStateChanged(ItemEvent evt) {
        setModifiedState(true);
        mPreviewPanel.repaint();
    }

    /**
     * @return true if the decimal components are shown, otherwise false
     * @internal
     */
    private boolean showHideDecimal() {
        // Currency (4), or no category at all, shows the spinner, since sNoDecimal has no row for
        // them.
        int catIndex = mCategoryList.getSelectedIndex();
        if (catIndex < 0 || catIndex > 3) {
            ((CardLayout) mDecimalPanel.getLayout()).show(mDecimalPanel, "1");
            return true;
        }
        JList list = getActiveList(catIndex);
        int formatIndex = list.getSelectedIndex();
        // The selected index is looked up in that category's row, and a hit shows the empty card.
        // Example: category 0 index 6 is listed, so the spinner hides; category 1 has an empty
        // row, so number formats always show it.
        int[] noDecArray = sNoDecimal[catIndex];
        for (int noDec : noDecArray) {
            if (noDec == formatIndex) {
                ((CardLayout) mDecimalPanel.getLayout()).show(mDecimalPanel, "0");
                return false;
            }
        }
        ((CardLayout) mDecimalPanel.getLayout()).show(mDecimalPanel, "1");
        return true;
    }

    /**
     * @param catIndex the category index
     * @return the format list of the category
     * @internal
     */
    private JList getActiveList(int catIndex) {
        // Maps a category index to its list; indices outside 0..4 return null, so callers check
        // the range first.
        JList list = null;
        switch (catIndex) {
            case 0:// All
                list = mFormatAllList;
                break;
            case 1:// Number
                list = mFormatNumberList;
                break;
            case 2:// Date
                list = mFormatDateList;
                break;
            case 3:
                list = mFormatTimeList;
                break;
            case 4:
                list = mFormatCurrencyList;
                break;
        }
        return list;
    }

    /**
     * @internal
     */
    private static FormatSpecification getNumberFormat(Specification formatSpec, int formatIndex, Integer decimalCount) {
        // Starts from a clone of the first FormatSpecification under formatSpec, so settings the
        // preset does not touch carry over; the prefix is cleared and an elapsed-time base is
        // dropped so the result is a plain number.
        FormatSpecification result = new FormatSpecification();
        FormatSpecification existingFormat = (FormatSpecification) EditorUtil.findFirstDescendantOfType(formatSpec, FormatSpecification.class);
        if (existingFormat != null) {
            result = (FormatSpecification) existingFormat.clone();
            result.setPrefix((String)null);
            if(result.getBaseFormat() == DateTimeType.ELAPSEDTIME)
                result.setBaseFormat(null);
        }
        // Affixes are moved from the current child onto the result before the preset runs.
        copyAffixChildren(formatSpec, result);
        // Indices 0-5 select the matching ItemInfoUtils preset; any other index returns the
        // prepared clone unchanged.
        switch (formatIndex) {
            case 0:
                ItemInfoUtils.setNumFormat0(result, decimalCount);
                break;
            case 1:
                ItemInfoUtils.setNumFormat1(result, decimalCount);
                break;
            case 2:
                ItemInfoUtils.setNumFormat2(result, decimalCount);
                break;
            case 3:
                ItemInfoUtils.setNumFormat3(result, decimalCount);
                break;
            case 4:
                ItemInfoUtils.setNumFormat4(result, decimalCount);
                break;
            case 5:
                ItemInfoUtils.setNumFormat5(result, decimalCount);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * @internal
     */
    private static FormatSpecification getDateFormat(Specification formatSpec, int formatIndex, Integer decimalCount) {
        // Date entries 18 and 19 become elapsed-time formats; every other date index builds a
        // calendar date or date-time format.
        if (formatIndex == 18 || formatIndex == 19) {
            return getElapsedTimeFormat(formatSpec, formatIndex);
        } else {
            return getDateTimeFormat(formatSpec, formatIndex, decimalCount);
        }
    }

    /**
     * This method must be updated each time a new Date format type is added.
     *
     * @internal
     */
    private static FormatSpecification getDateTimeFormat(Specification formatSpec, int formatIndex, Integer decimalCount) {
        // Quarter and week suffix text come from resources and are used by cases 10-15.
        String sQuarterSuffix = PTResUtil.getString("CellDateTimeQuarter");//$NON-NLS-1$
        String sWeekSuffix = PTResUtil.getString("CellDateTimeWeek");//$NON-NLS-1$
        FormatSpecification result = new FormatSpecification();
        // Every date format starts with milliseconds off, the current affixes and a 24-hour clock;
        // only case 17 turns milliseconds on.
        result.setShowMillis(false);
        copyAffixChildren(formatSpec, result);
        result.setHourFormat(HourRepresentationType.AS_24);
        // Case numbers must stay in step with the date names list and with getDateTimeIndex, which
        // maps a format back to the same index plus NUMBER_COUNT.
        switch (formatIndex) {
            case 0:
                result.setBaseFormat(DateTimeType.DATE);
                result.setMonth(MonthRepresentationType.SHORT_NAME);
                result.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                break;
            case 1:
                result.setBaseFormat(DateTimeType.DATE);
                result.setMonth(MonthRepresentationType.SHORT_NAME);
                result.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                result.setYearAbbreviation(false);
                break;
            case 2:
                result.setBaseFormat(DateTimeType.DATE);
                result.setMonth(MonthRepresentationType.PADDED_NUMBER);
                result.setMdyOrder(MdyOrderType.MONTH_DAY_YEAR);
                result.setSeparaterCharacters(".,/:");//$NON-NLS-1$
                result.setYearAbbreviation(true);
                break;
            case 3:
                result.setBaseFormat(DateTimeType.DATE);
                result.setMonth(MonthRepresentationType.PADDED_NUMBER);
                result.setMdyOrder(MdyOrderType.MONTH_DAY_YEAR);
                result.setSeparaterCharacters(".,/:");//$NON-NLS-1$
                result.setYearAbbreviation(false);
                break;
            case 4:
                result.setBaseFormat(DateTimeType.DATE);
                result.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                result.setMonth(MonthRepresentationType.PADDED_NUMBER);
                result.setSeparaterCharacters(".,.:");//$NON-NLS-1$
                break;
            case 5:
                result.setBaseFormat(DateTimeType.DATE);
                result.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                result.setMonth(MonthRepresentationType.PADDED_NUMBER);
                result.setSeparaterCharacters(".,.:");//$NON-NLS-1$
                result.setYearAbbreviation(false);
                break;
            case 6:
                result.setBaseFormat(DateTimeType.DATE);
                result.setMdyOrder(MdyOrderType.YEAR_MONTH_DAY);
                result.setMonth(MonthRepresentationType.PADDED_NUMBER);
                result.setSeparaterCharacters(".,/:");//$NON-NLS-1$
                result.setYearAbbreviation(true);
                break;
            case 7:
                result.setBaseFormat(DateTimeType.DATE);
                result.setMdyOrder(MdyOrderType.YEAR_MONTH_DAY);
                result.setMonth(MonthRepresentationType.PADDED_NUMBER);
                result.setSeparaterCharacters(".,/:");//$NON-NLS-1$
                result.setYearAbbreviation(false);
                break;
            case 8:
                result.setBaseFormat(DateTimeType.DATE);
                result.setShowMonth(false);
                result.setDayType(DayRepresentationType.YEAR);
                result.setDayPadding(true);
                result.setHiddenSeparator(true);
                result.setMdyOrder(MdyOrderType.YEAR_MONTH_DAY);
                result.setYearAbbreviation(true);
                break;
            case 9:
                result.setBaseFormat(DateTimeType.DATE);
                result.setShowMonth(false);
                result.setDayType(DayRepresentationType.YEAR);
                result.setDayPadding(true);
                result.setHiddenSeparator(true);
                result.setMdyOrder(MdyOrderType.YEAR_MONTH_DAY);
                result.setYearAbbreviation(false);
                break;
            case 10:
                result.setBaseFormat(DateTimeType.DATE);
                result.setShowDay(false);
                result.setShowMonth(false);
                result.setShowYear(true);
                result.setShowQuarter(true);
                result.setQuarterSuffix(sQuarterSuffix);
                result.setYearAbbreviation(true);
                break;
            case 11:
                result.setBaseFormat(DateTimeType.DATE);
                result.setShowDay(false);
                result.setShowMonth(false);
                result.setShowYear(true);
                result.setShowQuarter(true);
                result.setQuarterSuffix(sQuarterSuffix);
                result.setYearAbbreviation(false);
                break;
            case 12:
                result.setBaseFormat(DateTimeType.DATE);
                result.setShowDay(false);
                result.setShowMonth(true);
                result.setShowYear(true);
                result.setMonth(MonthRepresentationType.SHORT_NAME);
                result.setQuarterSuffix(sQuarterSuffix);
                result.setYearAbbreviation(true);
                break;
            case 13:
                result.setBaseFormat(DateTimeType.DATE);
                result.setShowDay(false);
                result.setShowMonth(true);
                result.setShowYear(true);
                result.setMonth(MonthRepresentationType.SHORT_NAME);
                result.setQuarterSuffix(sQuarterSuffix);
                result.setYearAbbreviation(false);
                break;
            case 14:
                result.setBaseFormat(DateTimeType.DATE);
                result.setShowDay(false);
                result.setShowMonth(false);
                result.setShowYear(true);
                result.setShowWeek(true);
                result.setWeekSuffix(sWeekSuffix);
                result.setYearAbbreviation(true);
                break;
            case 15:
                result.setBaseFormat(DateTimeType.DATE);
                result.setShowDay(false);
                result.setShowMonth(false);
                result.setShowYear(true);
                result.setShowWeek(true);
                result.setWeekSuffix(sWeekSuffix);
                result.setYearAbbreviation(false);
                break;
            case 16:
                result.setBaseFormat(DateTimeType.DATETIME);
                result.setShowSecond(false);
                result.setMonth(MonthRepresentationType.SHORT_NAME);
                result.setHourPadding(true);
                result.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                result.setYearAbbreviation(false);
                break;
            case 17:
                result.setBaseFormat(DateTimeType.DATETIME);
                result.setShowSecond(true);
                result.setMonth(MonthRepresentationType.SHORT_NAME);
                result.setHourPadding(true);
                result.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                result.setYearAbbreviation(false);
                // Only case 17 uses the spinner value, setting both minimum and maximum fraction
                // digits to it.
                result.setMinimumFractionDigits(decimalCount);
                result.setMaximumFractionDigits(decimalCount);
                result.setShowMillis(true);
                break;
            case 18:
                result.setBaseFormat(DateTimeType.DATETIME);
                result.setDayType(DayRepresentationType.YEAR);
                result.setHourPadding(true);
                result.setShowMonth(false);
                result.setShowYear(false);
                result.setShowSecond(false);
                result.setSeparaterCharacters(".,.:");//$NON-NLS-1$
                result.setDayPadding(true);
                break;
            case 19:
                result.setBaseFormat(DateTimeType.DATETIME);
                result.setShowMonth(false);
                result.setShowYear(false);
                result.setShowHour(true);
                result.setShowMillis(true);
                result.setDayType(DayRepresentationType.YEAR);
                result.setSeparaterCharacters(".,/:");//$NON-NLS-1$
                result.setDayPadding(true);
                break;
            case 20:
                result.setBaseFormat(DateTimeType.DATE);
                result.setDayOfWeekAbbreviation(false);
                result.setShowDay(false);
                result.setShowDayOfWeek(true);
                result.setShowMonth(false);
                result.setShowYear(false);
                break;
            case 21:
                result.setBaseFormat(DateTimeType.DATE);
                result.setShowDay(false);
                result.setShowMonth(true);
                result.setShowYear(false);
                result.setMonth(MonthRepresentationType.LONG_NAME);
                break;
        }
        return result;
    }

    /**
     * This method must be updated each time a new elapsed format type is added.
     *
     * @internal
     */
    private static FormatSpecification getElapsedTimeFormat(Specification formatSpec, int formatIndex) {
        // Every result has ELAPSEDTIME as its base and the current affixes, and the switch adjusts
        // display flags for the date index; from getDateFormat only 18 and 19 arrive here.
        FormatSpecification result = new FormatSpecification();
        result.setBaseFormat(DateTimeType.ELAPSEDTIME);
        copyAffixChildren(formatSpec, result);
        switch (formatIndex) {
            case 0:
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                break;
            case 1:
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                break;
            case 4:
                result.setSeparaterCharacters(".,.:");//$NON-NLS-1$
                break;
            case 5:
                result.setSeparaterCharacters(".,.:");//$NON-NLS-1$
                break;
            case 8:
                result.setDayPadding(true);
                result.setHiddenSeparator(true);
                break;
            case 9:
                result.setDayPadding(true);
                result.setHiddenSeparator(true);
                break;
            case 10:
                result.setShowDay(false);
                result.setShowYear(true);
                break;
            case 11:
                result.setShowDay(false);
                result.setShowYear(true);
                break;
            case 12:
                result.setShowDay(false);
                result.setShowYear(true);
                break;
            case 13:
                result.setShowDay(false);
                result.setShowYear(true);
                break;
            case 14:
                result.setShowDay(false);
                result.setShowYear(true);
                break;
            case 15:
                result.setShowDay(false);
                result.setShowYear(true);
                break;
            case 16:
                result.setShowSecond(false);
                result.setHourPadding(true);
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                break;
            case 17:
                result.setShowSecond(true);
                result.setHourPadding(true);
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                break;
            case 18:
                result.setShowDay(true);
                result.setHourPadding(true);
                result.setShowYear(false);
                result.setShowSecond(false);
                result.setSeparaterCharacters(".,.:");//$NON-NLS-1$
                result.setDayPadding(true);
                break;
            case 19:
                result.setShowDay(true);
                result.setShowYear(false);
                result.setShowHour(true);
                result.setShowMillis(true);
                result.setSeparaterCharacters(".,/:");//$NON-NLS-1$
                result.setDayPadding(true);
                break;
            case 20:
                result.setShowDay(false);
                result.setShowYear(false);
                break;
            case 21:
                result.setShowDay(false);
                result.setShowYear(false);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * @internal
     */
    private static FormatSpecification getTimeFormat(Specification formatSpec, int formatIndex, Integer decimalCount) {

        // The existing child is read only from SetFormat or format mapping specs; any other spec
        // type leaves it null and selects the calendar variants.
        FormatSpecification existingFormat = null;
        if (formatSpec instanceof SetFormatSpecification) {
            SetFormatSpecification setFormat = (SetFormatSpecification) formatSpec;
            existingFormat = setFormat.getFormatChild();
        } else if (formatSpec instanceof FormatMappingSpecification) {
            FormatMappingSpecification formatMapping = (FormatMappingSpecification) formatSpec;
            existingFormat = formatMapping.getFormatChild();

        }

        // Example: a child with no base format or ELAPSEDTIME uses elapsed variants that honour
        // decimals; a DATETIME or TIME child uses calendar variants, which ignore the spinner.
        if (existingFormat != null && (existingFormat.getBaseFormat() == null || existingFormat.getBaseFormat() == DateTimeType.ELAPSEDTIME)) {
            return getElapsedTimeTimeFormat(formatSpec, formatIndex, decimalCount);
        } else {
            return getDateTimeTimeFormat(formatSpec, formatIndex);
        }

    }

    /**
     * This method must be updated each time a new elapsed format type is added.
     *
     * @internal
     */
    private static FormatSpecification getElapsedTimeTimeFormat(Specification formatSpec, int formatIndex, Integer decimalCount) {
        // Cases 2-5 customize the result; indices 0 and 1 return a bare elapsed format with only
        // the copied affixes.
        FormatSpecification result = new FormatSpecification();
        result.setBaseFormat(DateTimeType.ELAPSEDTIME);
        copyAffixChildren(formatSpec, result);
        switch (formatIndex) {
            case 2:
                result.setShowDay(true);
                result.setShowYear(false);
                result.setShowSecond(false);
                result.setDayPadding(true);
                result.setSeparaterCharacters(".,.:");//$NON-NLS-1$
                break;
            case 3:
                result.setShowDay(true);
                result.setShowYear(false);
                result.setShowHour(true);
                result.setShowMillis(true);
                result.setShowMillis(true);
                result.setSeparaterCharacters(".,/:");//$NON-NLS-1$
                result.setDayPadding(true);
                // Cases 3 and 5 show milliseconds, so decimals apply there; a null count leaves
                // the digit settings unset.
                if (decimalCount != null) {
                    result.setMinimumFractionDigits(decimalCount);
                    result.setMaximumFractionDigits(decimalCount);
                }
                break;
            case 4:
                result.setShowHour(true);
                result.setShowMinute(true);
                result.setShowSecond(false);
                result.setHourPadding(true);
                break;
            case 5:
                result.setShowHour(true);
                result.setShowMinute(true);
                result.setShowSecond(true);
                result.setShowMillis(true);
                result.setHourPadding(true);
                result.setMinutePadding(true);
                result.setSecondPadding(true);
                if (decimalCount != null) {
                    result.setMinimumFractionDigits(decimalCount);
                    result.setMaximumFractionDigits(decimalCount);
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * This method must be updated each time a new Time format type is added.
     *
     * @internal
     */
    private static FormatSpecification getDateTimeTimeFormat(Specification formatSpec, int formatIndex) {
        // Results use a 24-hour clock unless cases 4 and 5 switch them to 12-hour TIME formats.
        FormatSpecification result = new FormatSpecification();
        copyAffixChildren(formatSpec, result);
        result.setHourFormat(HourRepresentationType.AS_24);
        switch (formatIndex) {
            case 0:
                result.setBaseFormat(DateTimeType.DATETIME);
                result.setMonth(MonthRepresentationType.SHORT_NAME);
                result.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                result.setYearAbbreviation(false);
                result.setShowSecond(false);
                break;
            case 1:
                result.setBaseFormat(DateTimeType.DATETIME);
                result.setMonth(MonthRepresentationType.SHORT_NAME);
                result.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                result.setSeparaterCharacters(".,-:");//$NON-NLS-1$
                result.setYearAbbreviation(false);
                result.setShowMillis(true);
                break;
            case 2:
                result.setBaseFormat(DateTimeType.DATETIME);
                result.setShowYear(false);
                result.setShowMonth(false);
                result.setShowSecond(false);
                result.setDayType(DayRepresentationType.YEAR);
                result.setDayPadding(true);
                result.setSeparaterCharacters(".,.:");//$NON-NLS-1$
                break;
            case 3:
                result.setBaseFormat(DateTimeType.DATETIME);
                result.setShowMonth(false);
                result.setShowYear(false);
                result.setShowHour(true);
                result.setShowMillis(true);
                result.setDayType(DayRepresentationType.YEAR);
                result.setShowMillis(true);
                result.setSeparaterCharacters(".,/:");//$NON-NLS-1$
                result.setDayPadding(true);
                break;
            case 4:
                result.setBaseFormat(DateTimeType.TIME);
                result.setHourFormat(HourRepresentationType.AS_12);
                result.setHourPadding(true);
                result.setShowSecond(false);
                break;
            case 5:
                result.setBaseFormat(DateTimeType.TIME);
                result.setHourFormat(HourRepresentationType.AS_12);
                result.setHourPadding(true);
                result.setShowMillis(true);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * @internal
     */
    private static FormatSpecification getCurrencyFormat(Specification formatSpec, int formatIndex, Integer decimalCount) {
        // Affixes are carried over first; case 0 uses the fixed currency prefix with grouping, and
        // cases 1-5 read custom slot index minus 1.
        FormatSpecification result = new FormatSpecification();
        copyAffixChildren(formatSpec, result);
        switch (formatIndex) {
            case 0:
                result.setPrefix(sCurrencyDolor);
                result.setUseGrouping(true);
                break;
            case 1:
                result.setPrefix(mCellCurrencyFormats[0].allPrefix);
                result.setSuffix(mCellCurrencyFormats[0].allSuffix);
                // A separator stored as period puts the locale group char before the decimal char;
                // any other value puts the decimal char first; both are followed by two colons.
                if (mCellCurrencyFormats[0].separator.equals("period"))
                    result.setSeparaterCharacters("" + sGroupChar + sDecimalChar + ":" + ":");
                else
                    result.setSeparaterCharacters("" + sDecimalChar + sGroupChar + ":" + ":");
                break;
            case 2:
                result.setPrefix(mCellCurrencyFormats[1].allPrefix);
                result.setSuffix(mCellCurrencyFormats[1].allSuffix);
                if (mCellCurrencyFormats[1].separator.equals("period"))
                    result.setSeparaterCharacters("" + sGroupChar + sDecimalChar + ":" + ":");
                else
                    result.setSeparaterCharacters("" + sDecimalChar + sGroupChar + ":" + ":");
                break;
            case 3:
                result.setPrefix(mCellCurrencyFormats[2].allPrefix);
                result.setSuffix(mCellCurrencyFormats[2].allSuffix);
                if (mCellCurrencyFormats[2].separator.equals("period"))
                    result.setSeparaterCharacters("" + sGroupChar + sDecimalChar + ":" + ":");
                else
                    result.setSeparaterCharacters("" + sDecimalChar + sGroupChar + ":" + ":");
                break;
            case 4:
                result.setPrefix(mCellCurrencyFormats[3].allPrefix);
                result.setSuffix(mCellCurrencyFormats[3].allSuffix);
                if (mCellCurrencyFormats[3].separator.equals("period"))
                    result.setSeparaterCharacters("" + sGroupChar + sDecimalChar + ":" + ":");
                else
                    result.setSeparaterCharacters("" + sDecimalChar + sGroupChar + ":" + ":");
                break;
            case 5:
                result.setPrefix(mCellCurrencyFormats[4].allPrefix);
                result.setSuffix(mCellCurrencyFormats[4].allSuffix);
                if (mCellCurrencyFormats[4].separator.equals("period"))
                    result.setSeparaterCharacters("" + sGroupChar + sDecimalChar + ":" + ":");
                else
                    result.setSeparaterCharacters("" + sDecimalChar + sGroupChar + ":" + ":");
                break;

            default:
                break;
        }
        // Decimals set both minimum and maximum, fixing the digit count for every currency entry
        // including the fixed one.
        if (decimalCount != null) {
            result.setMaximumFractionDigits(decimalCount);
            result.setMinimumFractionDigits(decimalCount);
        }
        return result;
    }

    /**
     * Reloads the shared custom slots from preferences and rebuilds the currency list as one fixed
     * entry plus one sample per slot, six in all, matching CURRENCY_COUNT.
     */
    private void initCurrenyFormat() { //prepare with currency format
        loadCustomCurrencyFormat(mEditorInfo.getUIUserPrefs(), mCellCurrencyFormats);
        DefaultListModel currencyModel = (DefaultListModel) mFormatCurrencyList.getModel();

        currencyModel.removeAllElements();
        currencyModel.addElement(getCurrencyNames()[0]);

        String sep;
        for (CellCurrencyFormat ccf : mCellCurrencyFormats) {
            // sep is the resource string named by the stored separator key, or the period resource
            // when the key is null or empty.
            sep = sCurrencyPeriod; //If ccf.separator is null or empty,use this default value
            if (ccf.separator != null && ccf.separator.length() > 0)
                sep = PTResUtil.getString(ccf.separator);

            // The sample shows the positive form (prefix, symbol, sep, three symbols, suffix), the
            // colon text, then the negative label with the negative prefix and suffix wrapped
            // around the same positive pattern.
            StringBuffer sb = new StringBuffer();
            sb.append(ccf.allPrefix);
            sb.append(sCurrencySymbol);
            sb.append(sep);
            sb.append(sCurrencySymbol).append(sCurrencySymbol).append(sCurrencySymbol);
            sb.append(ccf.allSuffix);
            sb.append(" ").append(sCurrencyColon).append(" ");

            sb.append(sCurrencyNegative);
            sb.append(ccf.negPrefix);
            sb.append(ccf.allPrefix);
            sb.append(sCurrencySymbol);
            sb.append(sep);
            sb.append(sCurrencySymbol).append(sCurrencySymbol).append(sCurrencySymbol);
            sb.append(ccf.allSuffix);
            sb.append(ccf.negSuffix);

            currencyModel.addElement(sb.toString());
        }
    }

    /**
     * Replaces the All list's tail from index 30 with the current currency entries; with the
     * initial 36 entries removeRange(30, 35) drops six and six are appended back.
     */
    private void updateAllFormatList() {
        DefaultListModel allModel = (DefaultListModel) mFormatAllList.getModel();
        allModel.removeRange(30, allModel.size() - 1);
        DefaultListModel currencyModel = (DefaultListModel) mFormatCurrencyList.getModel();
        for (int i = 0, lim = currencyModel.size(); i < lim; ++i) {
            allModel.addElement(currencyModel.getElementAt(i));
        }
    }

    /**
     * Moves the affixes of the existing format onto the new format.
     *
     * @internal
     */
    private static void copyAffixChildren(Specification formatSpec, FormatSpecification result) {
        // Affixes are moved, not copied: each is detached from the current child and attached to
        // result, so the current child is left without affixes.
        FormatSpecification existingFormat = null;
        if (formatSpec instanceof SetFormatSpecification) {
            SetFormatSpecification setFormat = (SetFormatSpecification) formatSpec;
            existingFormat = setFormat.getFormatChild();
        } else if (formatSpec instanceof FormatMappingSpecification) {
            FormatMappingSpecification setFormatMapping = (FormatMappingSpecification) formatSpec;
            existingFormat = setFormatMapping.getFormatChild();
        }

        // All affixes are detached in one pass and attached in a second, so the array from
        // getAffixes is walked rather than the child while it changes.
        if (existingFormat != null) {
            AffixSpecification[] affixes = existingFormat.getAffixes();
            for (AffixSpecification affix : affixes) {
                affix.getParent().remove(affix);
            }
            for (AffixSpecification affix : affixes) {
                result.addAffix(affix);
            }
        }
    }

    /**
     * @param formatSpec the date or time format
     * @return the index of the format in the "All" list
     * @internal
     */
    public static int getDateTimeIndex(FormatSpecification formatSpec) {
        // Maps a date or time format back to its All list index by testing conditions in a fixed
        // order; the first match wins and the result is offset by NUMBER_COUNT.
        int index = 0;
        DateTimeType baseFormatType = formatSpec.getBaseFormat();
        MdyOrderType orderType = formatSpec.getMdyOrder();
        MonthRepresentationType monthType = formatSpec.getMonth();
        DayRepresentationType dayType = formatSpec.getDayType();
        Boolean abbrYear = formatSpec.getYearAbbreviation();
        String separators = formatSpec.getSeparaterCharacters();
        Boolean hiddenSeparator = formatSpec.getHiddenSeparator();
        Boolean showYear = formatSpec.getShowYear();
        Boolean showQuarter = formatSpec.getShowQuarter();
        Boolean showMonth = formatSpec.getShowMonth();
        Boolean showWeek = formatSpec.getShowWeek();
        Boolean showDay = formatSpec.getShowDay();
        Boolean showHour = formatSpec.getShowHour();
        Boolean showMin = formatSpec.getShowMinute();
        Boolean showSec = formatSpec.getShowSecond();
        Boolean showMillis = formatSpec.getShowMillis();
        Boolean dayPadding = formatSpec.getDayPadding();
        Boolean hourPadding = formatSpec.getHourPadding();

        Boolean abbrDayOfWeek = formatSpec.getDayOfWeekAbbreviation();
        Boolean showDayOfWeek = formatSpec.getShowDayOfWeek();

        // Most tests accept DATE, or DATETIME with every time part explicitly FALSE, as a plain
        // date. Example: case 0 of getDateTimeFormat leaves year abbreviation null, which passes
        // abbrYear != FALSE, giving 0 and a return value of 6.
        if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME && showHour == Boolean.FALSE
                        && showMin == Boolean.FALSE && showSec == Boolean.FALSE && showMillis == Boolean.FALSE)) &&
                monthType == MonthRepresentationType.SHORT_NAME &&
                orderType == MdyOrderType.DAY_MONTH_YEAR && abbrYear != Boolean.FALSE && ".,-:".equals(separators)) {
            index = 0;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME && showHour == Boolean.FALSE
                        && showMin == Boolean.FALSE && showSec == Boolean.FALSE && showMillis == Boolean.FALSE)) &&
                monthType == MonthRepresentationType.SHORT_NAME &&
                orderType == MdyOrderType.DAY_MONTH_YEAR && abbrYear == Boolean.FALSE && ".,-:".equals(separators)) {
            index = 1;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME && showHour == Boolean.FALSE
                        && showMin == Boolean.FALSE && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && (monthType == MonthRepresentationType.PADDED_NUMBER
                || monthType == MonthRepresentationType.NUMBER)
                && orderType == MdyOrderType.MONTH_DAY_YEAR && abbrYear == Boolean.TRUE) {
            index = 2;
        } else if ((baseFormatType == DateTimeType.DATE
                || (baseFormatType == DateTimeType.DATETIME && showHour == Boolean.FALSE
                && showMin == Boolean.FALSE && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && (monthType == MonthRepresentationType.PADDED_NUMBER
                || monthType == MonthRepresentationType.NUMBER)
                && orderType == MdyOrderType.MONTH_DAY_YEAR && abbrYear == Boolean.FALSE) {
            index = 3;
        } else if ((baseFormatType == DateTimeType.DATE
                || (baseFormatType == DateTimeType.DATETIME && showHour == Boolean.FALSE
                && showMin == Boolean.FALSE && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && (monthType == MonthRepresentationType.PADDED_NUMBER
                || monthType == MonthRepresentationType.NUMBER)
                && orderType == MdyOrderType.DAY_MONTH_YEAR && abbrYear != Boolean.FALSE && ".,.:".equals(separators)) {
            index = 4;
        } else if ((baseFormatType == DateTimeType.DATE
                || (baseFormatType == DateTimeType.DATETIME && showHour == Boolean.FALSE
                && showMin == Boolean.FALSE && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && (monthType == MonthRepresentationType.PADDED_NUMBER
                || monthType == MonthRepresentationType.NUMBER)
                && orderType == MdyOrderType.DAY_MONTH_YEAR && abbrYear == Boolean.FALSE
                && ".,.:".equals(separators)) {
            index = 5;
        } else if ((baseFormatType == DateTimeType.DATE
                || (baseFormatType == DateTimeType.DATETIME && showHour == Boolean.FALSE
                && showMin == Boolean.FALSE && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && (monthType == MonthRepresentationType.PADDED_NUMBER)
                && orderType == MdyOrderType.YEAR_MONTH_DAY && abbrYear == Boolean.TRUE) {
            index = 6;
        } else if ((baseFormatType == DateTimeType.DATE
                || (baseFormatType == DateTimeType.DATETIME && showHour == Boolean.FALSE
                && showMin == Boolean.FALSE && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && (monthType == MonthRepresentationType.PADDED_NUMBER)
                && orderType == MdyOrderType.YEAR_MONTH_DAY && abbrYear == Boolean.FALSE) {
            index = 7;
        } else if ((baseFormatType == DateTimeType.DATE || (baseFormatType == DateTimeType.DATETIME
                && showHour == Boolean.FALSE && showMin == Boolean.FALSE
                && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && orderType == MdyOrderType.YEAR_MONTH_DAY && hiddenSeparator == Boolean.TRUE
                && dayType == DayRepresentationType.YEAR && dayPadding == Boolean.TRUE
                && showMonth == Boolean.FALSE && abbrYear == Boolean.TRUE) {
            index = 8;
        } else if ((baseFormatType == DateTimeType.DATE || (baseFormatType == DateTimeType.DATETIME
                && showHour == Boolean.FALSE && showMin == Boolean.FALSE
                && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && orderType == MdyOrderType.YEAR_MONTH_DAY && hiddenSeparator == Boolean.TRUE
                && dayType == DayRepresentationType.YEAR && dayPadding == Boolean.TRUE
                && showMonth == Boolean.FALSE && abbrYear == Boolean.FALSE) {
            index = 9;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME &&
                        showHour == Boolean.FALSE && showMin == Boolean.FALSE
                        && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && showDay == Boolean.FALSE && showMonth == Boolean.FALSE
                && showYear == Boolean.TRUE && dayPadding == Boolean.TRUE
                && showQuarter == Boolean.TRUE && abbrYear == Boolean.TRUE) {
            index = 10;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME &&
                        showHour == Boolean.FALSE && showMin == Boolean.FALSE
                        && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && showDay == Boolean.FALSE && showMonth == Boolean.FALSE
                && showYear == Boolean.TRUE && dayPadding == Boolean.TRUE &&
                showQuarter == Boolean.TRUE && abbrYear == Boolean.FALSE) {
            index = 11;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME
                        && showHour == Boolean.FALSE && showMin == Boolean.FALSE
                        && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && showDay == Boolean.FALSE && showMonth == Boolean.TRUE && showYear == Boolean.TRUE
                && monthType == MonthRepresentationType.SHORT_NAME && abbrYear == Boolean.TRUE) {
            index = 12;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME
                        && showHour == Boolean.FALSE && showMin == Boolean.FALSE
                        && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && showDay == Boolean.FALSE && showMonth == Boolean.TRUE && showYear == Boolean.TRUE
                && monthType == MonthRepresentationType.SHORT_NAME && abbrYear == Boolean.FALSE) {
            index = 13;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME &&
                        showHour == Boolean.FALSE && showMin == Boolean.FALSE
                        && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && showDay == Boolean.FALSE && showMonth == Boolean.FALSE &&
                showYear == Boolean.TRUE && showWeek == Boolean.TRUE && abbrYear == Boolean.TRUE) {
            index = 14;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME &&
                        showHour == Boolean.FALSE && showMin == Boolean.FALSE
                        && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && showDay == Boolean.FALSE && showMonth == Boolean.FALSE &&
                showYear == Boolean.TRUE && showWeek == Boolean.TRUE && abbrYear == Boolean.FALSE) {
            index = 15;
        } else if (baseFormatType == DateTimeType.DATETIME
                && orderType == MdyOrderType.DAY_MONTH_YEAR && monthType == MonthRepresentationType.SHORT_NAME &&
                showSec == Boolean.FALSE && hourPadding == Boolean.TRUE
                && ".,-:".equals(separators) && abbrYear == Boolean.FALSE) {
            index = 16;
        } else if (baseFormatType == DateTimeType.DATETIME
                && orderType == MdyOrderType.DAY_MONTH_YEAR && monthType == MonthRepresentationType.SHORT_NAME &&
                showSec == Boolean.TRUE && hourPadding == Boolean.TRUE
                && ".,-:".equals(separators) && abbrYear == Boolean.FALSE) {
            index = 17;
        } else if ((baseFormatType == DateTimeType.DATETIME || baseFormatType == DateTimeType.ELAPSEDTIME)
                && dayType == DayRepresentationType.YEAR && hourPadding == Boolean.TRUE
                && showYear == Boolean.FALSE && showSec == Boolean.FALSE
                && ".,.:".equals(separators) && dayPadding == Boolean.TRUE) {
            index = 18;
        } else if ((baseFormatType == DateTimeType.DATETIME || baseFormatType == DateTimeType.ELAPSEDTIME)
                && dayType == DayRepresentationType.YEAR
                && showMonth == Boolean.FALSE && showYear == Boolean.FALSE
                && showHour == Boolean.TRUE && showMillis == Boolean.TRUE
                && ".,/:".equals(separators) && dayPadding == Boolean.TRUE) {
            index = 19;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME &&
                        showHour == Boolean.FALSE && showMin == Boolean.FALSE
                        && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && abbrDayOfWeek == Boolean.FALSE && showDay == Boolean.FALSE
                && showDayOfWeek == Boolean.TRUE && showMonth == Boolean.FALSE
                && showYear == Boolean.FALSE) {
            index = 20;
        } else if ((baseFormatType == DateTimeType.DATE ||
                (baseFormatType == DateTimeType.DATETIME &&
                        showHour == Boolean.FALSE && showMin == Boolean.FALSE
                        && showSec == Boolean.FALSE && showMillis == Boolean.FALSE))
                && showDay == Boolean.FALSE && showMonth == Boolean.TRUE && showYear == Boolean.FALSE
                && monthType == MonthRepresentationType.LONG_NAME) {
            index = 21;
        } else if ((baseFormatType == DateTimeType.TIME || baseFormatType == DateTimeType.ELAPSEDTIME)
                && hourPadding == Boolean.TRUE && showSec == Boolean.FALSE) {
            // Indices 22 and 23 land on All entries 28 and 29, the two listed time formats.
            index = 22;
        } else if ((baseFormatType == DateTimeType.TIME || baseFormatType == DateTimeType.ELAPSEDTIME)
                && hourPadding == Boolean.TRUE && showMillis == Boolean.TRUE) {
            index = 23;
        }

        // When no condition matches, index stays 0 and the first date entry, 6, is returned.
        return index + NUMBER_COUNT;
    }

    /**
     * Shows an error dialog; true picks the ToDateError text and false the FromDateError text, and
     * applyDataCellProperty passes false.
     */
    private void showWarning(boolean toDateError) {
        if (toDateError)
            JOptionPane.showMessageDialog(this, PTResUtil.getString("ToDateError"),
                    PTResUtil.getString("WarningMessageTitle"),
                    JOptionPane.ERROR_MESSAGE);
        else
            JOptionPane.showMessageDialog(this,
                    PTResUtil.getString("FromDateError"),
                    PTResUtil.getString("WarningMessageTitle"),
                    JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Strips the found format's prefix and suffix, then swaps the locale decimal separator for '.'
     * and the minus sign for '-' and trims. Example with a comma decimal locale and suffix %:
     * 12,5% gives 12.5. Grouping characters stay in place, and null input returns null.
     */
    private String removeLocale(String symbol) {
        String cellValue = null;
        if (symbol != null) {
            if (formatSpec != null) {
                String prefix = formatSpec.getPrefix();
                if (prefix != null && symbol.startsWith(prefix))
                    symbol = symbol.substring(prefix.length());

                String suffix = formatSpec.getSuffix();
                if (suffix != null && symbol.endsWith(suffix))
                    symbol = symbol.substring(0, symbol.length() - suffix.length());

            }
            cellValue = symbol.replace(fSymbol.getDecimalSeparator(), '.'); //replace local symbol
            cellValue = cellValue.replace(fSymbol.getMinusSign(), '-').trim();
        }
        return cellValue;
    }

    /**
     * Category names are cached per instance: five entries read from the resources
     * CellFormatCategory0 to CellFormatCategory4.
     */
    private String[] mCategoryNames = null;
    private String[] getCategoryNames() {
        if (mCategoryNames == null) {
            int limit = 5;
            mCategoryNames = new String[limit];
            for (int i = 0; i < limit; ++i)
                mCategoryNames[i] = PTResUtil.getString("CellFormatCategory" + i);
        }
        return mCategoryNames;
    }

    /**
     * Name arrays are cached in static fields until nullNames clears them, so every panel shares
     * them.
     */
    private static String[] getNumberNames() {
        if (sNumberNames == null) {
            sNumberNames = new String[NUMBER_COUNT];
            for (int i = 0; i < NUMBER_COUNT; ++i)
                sNumberNames[i] = PTResUtil.getString("CellFormatNumber" + i);
        }
        return sNumberNames;
    }

    private static String[] getDateNames() {
        if (sDateNames == null) {
            sDateNames = new String[DATE_COUNT];
            for (int i = 0; i < DATE_COUNT; ++i)
                sDateNames[i] = PTResUtil.getString("CellFormatDate" + i);
        }
        return sDateNames;
    }

    /**
     * Unlike the other name getters, this one rebuilds the array on every call.
     */
    private static String[] getTimeNames() {
        sTimeNames = new String[TIME_COUNT];
        for (int i = 0; i < TIME_COUNT; ++i)
            sTimeNames[i] = PTResUtil.getString("CellFormatTime" + i);
        return sTimeNames;
    }

    private static String[] getCurrencyNames() {
        if (sCurrencyNames == null) {
            sCurrencyNames = new String[CURRENCY_COUNT];
            for (int i = 0; i < CURRENCY_COUNT; ++i)
                sCurrencyNames[i] = PTResUtil.getString("CellFormatCurrency" + i);
        }
        return sCurrencyNames;
    }

    /**
     * Builds the All list: 6 number names, 22 date names, time names 4 and 5, then 6 currency
     * names, 36 entries, cached until nullNames.
     */
    public static String[] getAllNames() {
        if (sAllNames == null) {
            ArrayList<String> al = new ArrayList<String>();
            al.addAll(Arrays.asList(getNumberNames()));
            al.addAll(Arrays.asList(getDateNames()));
            al.addAll(Arrays.asList(getTimeNames()[4], getTimeNames()[5]));
            al.addAll(Arrays.asList(getCurrencyNames()));
            sAllNames = al.toArray(new String[al.size()]);
        }
        return sAllNames;
    }

    /**
     * Clears every cached name array; the next getter call re-reads the resources.
     */
    public static void nullNames() {
        sNumberNames = null;
        sDateNames = null;
        sTimeNames = null;
        sCurrencyNames = null;
        sAllNames = null;

    }

    /**
     * Returns the shared static array itself, so changes made by callers are seen by every panel.
     */
    public static CellCurrencyFormat[] getCurrencyFormat() {
        return mCellCurrencyFormats;
    }

    /**
     * Holder for one custom currency: affixes for all values, extra affixes for negatives, and a
     * separator key; fields stay null until readCurrencyFormat fills them.
     */
    public static class CellCurrencyFormat {
        public String allPrefix;
        public String allSuffix;
        public String negPrefix;
        public String negSuffix;
        public String separator;
    }

    /**
     * Does nothing when the cell spec already has a SetFormat. Otherwise adds one with reset on,
     * whose format child is a clone of the parent spec's first format or a blank one, targeted at
     * the first labeling spec under the first interval when such exist.
     */
    public static void addSetFormatAsNeeded(SetCellPropertiesSpecification setCellPropertySpecification,
                                            SetCellPropertiesSpecification parentSetCellPropertySpec) {
        SetFormatSpecification[] setFormatSpecArray = setCellPropertySpecification.findDescendantsOfType(SetFormatSpecification.class);
        if (setFormatSpecArray.length == 0) {
            // Create add a new SetFormatSpecification
            SetFormatSpecification newFormatSpec = new SetFormatSpecification();
            newFormatSpec.setReset(true);
            FormatSpecification newDfSpec = new FormatSpecification();

            if (parentSetCellPropertySpec != null) {
                FormatSpecification parentFormatSpec = (FormatSpecification) EditorUtil.findFirstDescendantOfType(parentSetCellPropertySpec, FormatSpecification.class);
                if (parentFormatSpec != null) {
                    newDfSpec = (FormatSpecification) parentFormatSpec.clone();
                }
            }

            newFormatSpec.setFormatChild(newDfSpec);

            // getTop makes the search cover the entire specification, not only this cell spec.
            IntervalSpecification[] intervalSpecs = setCellPropertySpecification.getTop().findDescendantsOfType(IntervalSpecification.class);
            if (intervalSpecs.length > 0) {
                LabelingSpecification[] labelSpecs = intervalSpecs[0].findDescendantsOfType(LabelingSpecification.class);
                if (labelSpecs.length > 0) {
                    newFormatSpec.setTarget(labelSpecs[0]);
                }
            }

            setCellPropertySpecification.addCellProperty(newFormatSpec);

        }

    }

    /**
     * Remaps a single item's first case, or case -1 when it has no cases, through the value of the
     * aesthetic's format variable; null item info is ignored.
     */
    private void setFormatMappingForItem(ItemInfo itemInfo, PTInfo editorInfo, FormatAestheticSpecification formatAesSpec, int catIndex, int formatIndex) {
        if(itemInfo == null)
            return;
        int caseNum = -1;
        int[] cases = (int[]) itemInfo.get(ItemInfo.CASES_KEY);
        if (cases != null && cases.length > 0) {
            caseNum = cases[0];
        }
        FormatMappingSpecification formatMapping = null;
        SourceVariableSpecification formatSvs = (SourceVariableSpecification) formatAesSpec.getVariable();
        // The cell's current value in the format variable decides which mapping is reused; a null
        // value means nothing changes.
        String cellVariableValue = DataProcessor.getStringValue(caseNum, editorInfo, formatSvs);
        FormatMappingSpecification newFormatMapping = null;
        // An empty value skips the lookup by from value.
        if (cellVariableValue != null && cellVariableValue.length() > 0) {
            newFormatMapping = EditorUtil.findFormatMappingByFrom(formatAesSpec, cellVariableValue);
        }
        // When the value exists in the source for this case, no existing mapping is reused and a
        // new one is created; otherwise the mapping matched by from value is edited, changing
        // every cell that shares that value.
        if (cellVariableValue != null) {
            boolean toSource = cellVariableValue.length() > 0
                    && EditorUtil.hasCellFormatValueInSource(editorInfo, formatSvs.getSourceName(), cellVariableValue, caseNum);
            if (toSource == false) {
                formatMapping = newFormatMapping;
            }
            if (formatMapping == null) {
                if (mNewFromVal == null) {
                    // mNewFromVal is computed once per apply and shared by later items.
                    mNewFromVal = EditorUtil.getNextFormatMappingFromValue(editorInfo, formatAesSpec, cellVariableValue, formatSvs);
                }
                formatMapping = EditorUtil.createFormatMappingSpec(itemInfo, editorInfo, formatAesSpec, caseNum, formatSvs, cellVariableValue, newFormatMapping);
            }
            // The format is set with category and index as chosen in the tab, using the All list
            // mapping for category 0.
            setNewDataCellFormat(formatMapping, catIndex, formatIndex, (Integer) mDecimalSpinner.getValue());
        }
    }

    /**
     * Case-set variant for faceted selections: each case either edits its existing mapping in
     * place or is moved to one new mapping created for the first case that needs it.
     */
    private void setFormatMappingForItem(ItemInfo itemInfo, PTInfo editorInfo, FormatAestheticSpecification formatAesSpec, int catIndex, int formatIndex, Set<Integer> caseSet) {
        String[] facets = (String[]) itemInfo.get(ItemInfo.FACET_KEY);
        ArrayList<Specification> facetRefVars = DataManager.getFacetReferenceVariables(editorInfo);
        // Facet values are paired with the facet reference variables so setSourceValueAt can
        // address the rows by name and value.
        Map nameValMap = DataManager.getNameValMap(facetRefVars, facets);
        FormatMappingSpecification formatMapping = null;
        SourceVariableSpecification formatSvs = (SourceVariableSpecification) formatAesSpec.getVariable();

        for (Integer c : caseSet) {
            int caseNum = c.intValue();
            String cellVariableValue = DataProcessor.getStringValue(caseNum, editorInfo, formatSvs);
            FormatMappingSpecification newFormatMapping = null;
            if (cellVariableValue != null) {
                newFormatMapping = EditorUtil.findFormatMappingByFrom(formatAesSpec, cellVariableValue);
            }
            if (cellVariableValue != null) {
                if (mNewFromVal == null) {
                    mNewFromVal = EditorUtil.getNextFormatMappingFromValue(editorInfo, formatAesSpec, cellVariableValue, formatSvs);
                }
                boolean toSource = EditorUtil.hasCellFormatValueInSource(editorInfo, formatSvs.getSourceName(), cellVariableValue, caseNum);
                // A case whose value is not in the source and already has a mapping updates that
                // mapping and skips the source write.
                if (toSource == false && newFormatMapping != null) {
                    setNewDataCellFormat(newFormatMapping, catIndex, formatIndex, (Integer) mDecimalSpinner.getValue());
                    continue;
                }
                // The new mapping takes mNewFromVal as its from value, clones the matched
                // mapping's format or starts blank, and is formatted once; later cases only point
                // at it.
                if (formatMapping == null) {
                    formatMapping = new FormatMappingSpecification();
                    formatMapping.setFrom(new DataValue(mNewFromVal));
                    formatAesSpec.addAestheticMapping(formatMapping);
                    FormatSpecification newFormatChild;
                    if (newFormatMapping != null) {
                        newFormatChild = (FormatSpecification) newFormatMapping.getFormatChild().clone();
                    } else
                        newFormatChild = new FormatSpecification();
                    formatMapping.setFormatChild(newFormatChild);
                    setNewDataCellFormat(formatMapping, catIndex, formatIndex, (Integer) mDecimalSpinner.getValue());
                }
                // Each remaining case's source value becomes mNewFromVal so it uses the new
                // mapping.
                DataProcessor.setSourceValueAt(editorInfo, formatSvs.getSourceName(), caseNum, nameValMap, mNewFromVal);
            }
        }
    }

    /**
     * Whole-data variant: adds one mapping with a new integer from value, formats it, then sets
     * every row of the format variable's column to that value.
     */
    private void setFormatMappingForAllData(PTInfo editorInfo, FormatAestheticSpecification formatAesSpec, int catIndex, int formatIndex) {
        FormatMappingSpecification formatMapping = null;
        SourceVariableSpecification formatSvs = (SourceVariableSpecification) formatAesSpec.getVariable();
        if (mNewFromVal == null) {
            mNewFromVal = getNextFromValue(formatAesSpec);
        }
        formatMapping = new FormatMappingSpecification();
        formatMapping.setFrom(new DataValue(mNewFromVal));
        formatAesSpec.addAestheticMapping(formatMapping);
        formatMapping.setFormatChild(new FormatSpecification());
        setNewDataCellFormat(formatMapping, catIndex, formatIndex, (Integer) mDecimalSpinner.getValue());

        setSourceValues(editorInfo, formatSvs.getSourceName(), mNewFromVal);

    }

    /**
     * The next from value is one more than the largest existing integer from value, or 1 when
     * there are none. Example: froms 3, 1 and 7 give 8. A from value that is not an integer string
     * makes parseInt throw NumberFormatException.
     */
    private String getNextFromValue(FormatAestheticSpecification formatAesSpec) {
        FormatMappingSpecification[] existingMappings = formatAesSpec.getAestheticMappings();
        int[] values = new int[existingMappings.length];
        for (int i = 0; i < existingMappings.length; i++) {
            values[i] = Integer.parseInt(existingMappings[i].getFrom().toString());
        }
        Arrays.sort(values);
        return String.valueOf(values.length > 0 ? values[values.length - 1] + 1 : 1);
    }

    /**
     * Writes newValue into the named column of the first data source found: the first embedded
     * source when there is no external data processor, otherwise the first VizDataSource as a
     * double; returns false when neither is found.
     */
    private boolean setSourceValues(PTInfo editorInfo, String column, String newValue) {
        boolean updated = false;
        VizDataProcessor vizDp = editorInfo.getExternalDataSource();
        if (vizDp == null) {
            VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
            DataSpecification[] dfsArray = visSpec.getDataSpecifications();
            for (DataSpecification df : dfsArray) {
                if ((Object) df instanceof EmbeddedSourceSpecification) {
                    setDataValuesForColumn(newValue, (EmbeddedSourceSpecification) (Object) df, column);
                    return true;
                }
            }
        } else {
            Collection<VizDataSource> vizDpSources = vizDp.getSources();
            if (vizDpSources.size() > 0) {
                VizDataSource vizDataSource = vizDpSources.iterator().next();
                // newValue is parsed as a double on this path, so a non-numeric string makes
                // parseDouble throw.
                vizDataSource.setDoubleValuesForColumn(column, Double.parseDouble(newValue));
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Embedded data is column-major: dataArray holds one Object[] per column, and the row count
     * comes from column 0. Every row of the named column is overwritten with newValue as a string.
     */
    private void setDataValuesForColumn(String newValue, EmbeddedSourceSpecification data, String columnName) {
        Object[] dataArray = data.getData();

        int rowCount = ((Object[]) dataArray[0]).length;
        int columnIndex = DataManager.getColumnBySourceName(data, columnName);

        for (int i = 0; i < rowCount; i++) {
            ((Object[]) dataArray[columnIndex])[i] = newValue;
        }
    }

    /**
     * Called at the start of each apply so the from value and the aesthetic are not carried over
     * from the previous one.
     */
    private void reset() {
        mNewFromVal = null;
        mFormatAesSpec = null;
    }

}
