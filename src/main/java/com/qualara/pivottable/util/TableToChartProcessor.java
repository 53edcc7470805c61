/*
 * Turns the active pivot table into a chart document plus its binary data, and hands both to the
 * table editor's chart listener. execute allows one build at a time, and CreateChart runs the
 * pipeline while holding a lock on the visualization. First a TableExportProcessor exports the
 * laid-out cells. createDataModelFromTableLayer then gathers one value list per grid column along
 * with row and column labels, and AssembleDataModel flattens these into a value column and one or
 * two category-index columns. getVizArray writes GPL for the chart type, translates it, then adds
 * labels, titles, legend placement and styles, while CreateDataArrayFromDataModel streams the same
 * columns.
 */
package com.qualara.pivottable.util;

import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.FrameUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.WhiteSpaceManager;
import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.translator.GplTranslator;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.uitools.util.OutOfMemoryErrorHandler;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.table.TableExportProcessor;
import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.processors.table.TableItemType;
import com.qualara.vis.processors.table.TableLayer;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;
import com.qualara.vizimager.VizDataWriter;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.CharArrayWriter;
import java.nio.ByteBuffer;
import java.nio.DoubleBuffer;
import java.text.AttributedCharacterIterator;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.prefs.Preferences;

/**
 * This class is responsible for creating ViZml chart documents from Statistics
 * Pivot Tables.
 */
public class TableToChartProcessor {
    /**
     * Height of one title line in pixels; it is only used to derive TITLE_FRAME_HEIGHT.
     */
    private static final int TITLE_HEIGHT = 28;

    /**
     * Title frame height of 56 px, enough for two lines. CreateTitleFrame doubles it to 112 px
     * when the title text splits into more than two lines.
     */
    private static final int TITLE_FRAME_HEIGHT = (2 * TITLE_HEIGHT);

    /**
     * Fixed percentage positions of the title frame inside the chart: top 2.5%, left 2% and right
     * 98%, so the title spans most of the width just below the top edge.
     */
    private static final String TITLE_TOP_VALUE = "2.5%";

    private static final String TITLE_LEFT_VALUE = "2%";

    private static final String TITLE_RIGHT_VALUE = "98%";

    /**
     * Fixed right edge given to the graph frame when WhiteSpaceManager.sChartResize is set and a
     * title frame is added.
     */
    private static final String GRAPH_RIGHT_VALUE = "99%";

    /**
     * Lazily created shared instance returned by getTableToChartProcessor; every caller shares its
     * mCycle value.
     */
    private static TableToChartProcessor sProcessor = null;

    /**
     * Monitor object for execute, so that chart builds on the shared instance run one after
     * another.
     */
    private final Integer mClassLock = 1;

    /**
     * Any value other than 0 selects the pattern or shape aesthetic in getInteriorCycleString. The
     * value is only overwritten when the pivot table has user preferences, so otherwise the value
     * from an earlier call stays in effect.
     */
    private int mCycle = 0; // This (0 or 1) decides whether the interior
    // cycling is done on Colors or styles.

    /**
     * Gets the Table To Chart processor singleton.
     *
     * @return the TableToChartProcessor singleton.
     */
    public static TableToChartProcessor getTableToChartProcessor() {
        // The instance is created on the first call, and later calls return that same object.
        if (sProcessor == null) {
            sProcessor = new TableToChartProcessor();
        }
        return sProcessor;
    }

    /**
     * Creates a chart.
     *
     * @param pvtInfo
     *            the currently active Statistics Pivot Table.
     * @param sChartType
     *            the type of the chart.
     * @return true if successful, false otherwise.
     */
    public boolean execute(PTInfo pvtInfo, String sChartType) {
        // The whole build runs under mClassLock, because CreateChart writes the shared mCycle
        // field before the GPL text that reads it is generated.
        synchronized (mClassLock) {
            boolean bCreated = false;

            // A null pvtInfo does no work and returns false.
            try {
                if (pvtInfo != null) {
                    bCreated = CreateChart(pvtInfo, sChartType);
                }
            } catch (OutOfMemoryError ome) {
                PvtLogger.printStackTrace(ome);
                OutOfMemoryErrorHandler.showErrorMessage();
            } catch (Exception e) {
                PvtLogger.printStackTrace(e);
            }
            // False unless a chart listener exists and its addChart call reports success.
            return bCreated;
        }
    }

    /**
     * Private singleton constructor.
     */
    private TableToChartProcessor() {
    }

    /**
     * Creates the chart.
     */
    private boolean CreateChart(PTInfo pvtInfo, String sChartType) {
        // Reads the cycle option from the options/charts preference node, defaulting to 0
        // (colours) when the key is absent.
        boolean bCreated = false;
        Preferences p = pvtInfo.getUIUserPrefs();
        if (p != null) {
            Preferences chartPrefs = p.node("options").node("charts");
            setCycle(chartPrefs.getInt("cycle_option", 0));
        }
        // Without a visualization nothing is exported, and the method returns false.
        Visualization vis = pvtInfo.getVisualization();
        if (vis != null) {
            // Locking the visualization keeps it from changing while it may be switched to the
            // full table, exported and switched back.
            synchronized (vis) {
                boolean useFullData = isUseFullData(pvtInfo);

                // For paged, filtered displays the export must see every page, so the
                // visualization is switched to the full table first. The finally block below
                // always switches it back to the rows table, even when building the chart throws.
                if (useFullData) {
                    VizDataSource.switchToFullTable(vis);
                }

                try {
                // The model can be null here, because createTableToChartDataModel logs and
                // swallows non-memory exceptions. The chart XML is built before the data array,
                // and both come from the same model.
                TableToChartDataModel model = createTableToChartDataModel(
                        pvtInfo, useFullData);
                byte[] vizArray = getVizArray(model, pvtInfo, sChartType);
                byte[] dataArray = CreateDataArrayFromDataModel(model);

                // The chart is passed on only when the table editor has a listener; the listener's
                // answer becomes the method's result.
                if ((pvtInfo.getTableEditor().getTableToChartListener() != null)) {
                    bCreated = pvtInfo.getTableEditor()
                            .getTableToChartListener()
                            .addChart(getDescription(model, sChartType),
                                    vizArray, dataArray);
                }

                } finally {
                if (useFullData) {
                    VizDataSource.switchToRowsTable(vis);
                }
                }
            }
        }
        return bCreated;
    }

    /**
     * Gets the description of the new chart (or its title)
     */
    private String getDescription(TableToChartDataModel model,
            String sChartType) {
        // The table title is the fallback description. Each of the five known chart types replaces
        // it with a localized resource string, while an unknown type keeps the title, which may be
        // null. sChartType must not be null.
        String sDescription = model.getTitle();

        if (sChartType.equals("CreateBar")) {
            sDescription = PTResUtil.getString("TableToChartDescriptionBar");
        } else if (sChartType.equals("CreateLine")) {
            sDescription = PTResUtil.getString("TableToChartDescriptionLine");
        } else if (sChartType.equals("CreateDot")) {
            sDescription = PTResUtil.getString("TableToChartDescriptionDot");
        } else if (sChartType.equals("CreateArea")) {
            sDescription = PTResUtil.getString("TableToChartDescriptionArea");
        } else if (sChartType.equals("CreatePie")) {
            sDescription = PTResUtil.getString("TableToChartDescriptionPie");
        }
        return sDescription;
    }

    /**
     * Runs the export processor over the visualization so that it can be read as a table layer. An
     * out-of-memory error is logged and rethrown for execute to report. Other exceptions are
     * logged and leave the result null.
     */
    private TableToChartDataModel createTableToChartDataModel(PTInfo pvtInfo,
            boolean bUsingFullData) throws OutOfMemoryError {
        TableToChartDataModel model = null;

        try {
            TableExportProcessor tableExportProc = new TableExportProcessor();
            pvtInfo.getVisualization().runProcessor(tableExportProc);
            model = createDataModelFromTableLayer(pvtInfo,
                    pvtInfo.getSelectionMgr(), tableExportProc, bUsingFullData);
        } catch (OutOfMemoryError ome) {
            PvtLogger.printStackTrace(ome);
            throw ome;
        } catch (Exception e) {
            PvtLogger.printStackTrace(e);
        }

        return model;
    }

    /**
     * Builds the chart data model from the cells of the exported table layer.
     */
    private TableToChartDataModel createDataModelFromTableLayer(PTInfo pvtInfo,
            SelectionMgr selectMgr, TableLayer tableLayer, // TableExportProcessor
            // layer
            boolean bUsingFullData) {
        // Locale symbols of the pivot table's specification, used to strip percent, currency and
        // grouping characters from text cells before parsing them.
        DecimalFormatSymbols dfs;
        char[] temp;
        String sPercent; // percent char
        String sCurrency; // currency symbol
        String sGrouping; // grouping char
        float[] rowHeights;
        float[] colWidths;
        StringBuffer[] colLabels;
        StringBuffer[] rowLabels;
        double cellValue;
        TableItem tableItem = null; // table item at a given location
        Rectangle areaOfItem; // area of table item
        String labels; // labels for facets of a table item
        String[] facets;
        Set visibleFacetIndeces;
        ArrayList[] columns;
        int ii;
        Iterator itr;
        String title = null;

        dfs = new DecimalFormatSymbols(pvtInfo.getVisualizationSpecification()
                .getLocale());
        // A one-element char array turns the single percent and grouping characters into strings
        // for contains and replace.
        temp = new char[1];
        temp[0] = dfs.getPercent();
        sPercent = new String(temp);
        sCurrency = dfs.getCurrencySymbol();
        temp[0] = dfs.getGroupingSeparator();
        sGrouping = new String(temp);
        // The exported grid sizes fix the array lengths: one label buffer per grid row and per
        // grid column, and one value list per grid column. Value lists stay null for columns
        // without data cells.
        rowHeights = tableLayer.getRowHeights();
        colWidths = tableLayer.getColumnWidths();

        colLabels = new StringBuffer[colWidths.length];
        rowLabels = new StringBuffer[rowHeights.length];
        columns = new ArrayList[colWidths.length];

        // All label buffers start empty. An empty buffer means that row or column has no label
        // yet, and AssembleDataModel uses that emptiness to count labelled rows and columns.
        for (ii = 0; ii < rowLabels.length; ii++) {
            rowLabels[ii] = new StringBuffer();
        }
        for (ii = 0; ii < colLabels.length; ii++) {
            colLabels[ii] = new StringBuffer();
        }

        // A first pass over the items collects the facet levels that have visible headers. The
        // loop below asks the layer for its items again to read the cells.
        visibleFacetIndeces = getVisibleFacetIndeces(tableLayer.getTableItems());
        for (itr = tableLayer.getTableItems(); itr.hasNext();) {

            // A TITLE item sets the chart title, and a later title item replaces an earlier one.
            // Only DATA items and items without a type contribute values. Headers and other items
            // are skipped here.
            tableItem = (TableItem) itr.next();
            // x is the grid column and y the grid row of the cell's top-left corner. They index
            // the label buffers and the value lists.
            areaOfItem = tableItem.getGridCellsSpanned();
            if (tableItem.getType() == TableItemType.TITLE) {
                title = getStringWithoutReference(tableItem.getContents());
            } else if ((tableItem.getType() == TableItemType.DATA)
                    || (tableItem.getType() == null)) {

                // Facets of levels that have no visible header are nulled, so getLabelsForFacets
                // adds no label text for them.
                facets = StripInvisibleFacets(tableItem.getFacet(),
                        visibleFacetIndeces);

                // The first data cell met in a column fixes that column's label, and the first one
                // in a row fixes the row's label. If the lookup returns an empty string, the next
                // cell in that row or column tries again.
                if (colLabels[areaOfItem.x].length() == 0) {
                    labels = getLabelsForFacets(pvtInfo, facets, true);
                    colLabels[areaOfItem.x].append(labels);
                }
                if (rowLabels[areaOfItem.y].length() == 0) {
                    labels = getLabelsForFacets(pvtInfo, facets, false);
                    rowLabels[areaOfItem.y].append(labels);
                }
                // The list is created for any data cell, selected or not, so columns with only
                // unselected cells still take part in AssembleDataModel.
                if (columns[areaOfItem.x] == null) {
                    columns[areaOfItem.x] = new ArrayList<Object>();
                }
                // A selected cell adds a number, or NaN when it cannot be read as one. An
                // unselected cell adds null, which AssembleDataModel skips, so list positions
                // still follow the order of the column's data cells.
                if (isDataCellSelected(pvtInfo, tableItem, selectMgr,
                        bUsingFullData)) {
                    try {
                        String sTemp2 = CharacterUtil
                                .characterIteratorToString(tableItem
                                        .getContents());

                        // Null text, or text that is empty after trimming, is stored as NaN so
                        // that the cell still counts as a data point.
                        if (sTemp2 != null) {
                            sTemp2 = sTemp2.trim();

                            if (sTemp2.length() > 0) {
                                // Numeric items prefer their stored number. If getContentsAsNumber
                                // throws, the trimmed text is parsed instead, and a parse failure
                                // gives NaN.
                                if (tableItem.isNumeric()) {
                                    try {
                                        try {
                                            cellValue = tableItem
                                                    .getContentsAsNumber();
                                        } catch (Exception e2) {
                                            cellValue = Double.parseDouble(sTemp2);
                                        }
                                    } catch (NumberFormatException e2) {
                                        cellValue = Double.NaN;
                                    }
                                    columns[areaOfItem.x].add(new Double(
                                            cellValue));
                                } else {
                                    // Date cells are never charted as numbers and always
                                    // contribute NaN.
                                    if (tableItem.isDate()) {
                                        columns[areaOfItem.x].add(new Double(
                                                Double.NaN));
                                    } else {
                                        // Percent and currency marks are removed, and grouping
                                        // separators are removed only when one of those marks is
                                        // present. For example, "12.5%" becomes "12.5" before
                                        // parsing.
                                        if ((sTemp2.contains(sPercent))
                                                || (sTemp2.contains(sCurrency))) {
                                            sTemp2 = sTemp2
                                                    .replace(sPercent, "");
                                            sTemp2 = sTemp2.replace(sCurrency,
                                                    "");
                                            sTemp2 = sTemp2
                                                    .replace(sGrouping, "");
                                        }

                                        // The locale helper is applied to all non-numeric,
                                        // non-date text before it is parsed as a double.
                                        sTemp2 = EditorUtil.removeLocale(dfs,
                                                sTemp2);

                                        // Text that is empty after stripping, or that still fails
                                        // to parse, is stored as NaN.
                                        if (sTemp2.length() > 0) {
                                            try {
                                                cellValue = Double
                                                        .parseDouble(sTemp2);
                                                columns[areaOfItem.x]
                                                        .add(new Double(
                                                                cellValue));
                                            } catch (NumberFormatException nfe) {
                                                columns[areaOfItem.x]
                                                        .add(new Double(
                                                                Double.NaN));
                                            }
                                        } else {
                                            columns[areaOfItem.x].add(new Double(
                                                    Double.NaN));
                                        }
                                    }
                                }
                            } else {
                                columns[areaOfItem.x].add(new Double(
                                        Double.NaN));
                            }
                        } else {
                            columns[areaOfItem.x].add(new Double(Double.NaN));
                        }
                    } catch (NumberFormatException e) {
                        columns[areaOfItem.x].add(new Double(Double.NaN));
                    }
                } else {
                    columns[areaOfItem.x].add(null);
                }
            }
        }

        // The grid dimensions go along so that the assembler can walk every column and row label,
        // including the empty ones.
        return AssembleDataModel(title, colWidths.length, columns, colLabels,
                rowHeights.length, rowLabels);
    }

    /**
     * Returns the text of an attributed string, or null for a null iterator. If the REFERENCE
     * attribute key occurs anywhere in it, the last character is dropped. For example, text of
     * length 6 with that key gives its first 5 characters, because only index endIndex-1 falls
     * inside [iRefStart, iRefEnd].
     */
    private String getStringWithoutReference(AttributedCharacterIterator iterAttributedString) {
        String strResult = null;
        StringBuilder sbResult = null;
        int iRefStart;
        int iRefEnd;

        if (iterAttributedString != null) {
            sbResult = new StringBuilder();

            Iterator<AttributedCharacterIterator.Attribute> itrAttributes = iterAttributedString
                    .getAllAttributeKeys().iterator();

            // With no reference key, both bounds sit at endIndex, so the skip test never matches
            // and every character is copied.
            iRefStart = iterAttributedString.getEndIndex();
            iRefEnd = iterAttributedString.getEndIndex();

            while (itrAttributes.hasNext()) {
                AttributedCharacterIterator.Attribute attribute = itrAttributes.next();
                if (attribute.equals(TextAlignment.REFERENCE)) {
                    iRefStart = iterAttributedString.getEndIndex() - 1;
                    iRefEnd = iterAttributedString.getEndIndex();
                    break;
                }
            }
            for (int i = iterAttributedString.getBeginIndex(); i < iterAttributedString
                    .getEndIndex(); i++) {
                if ((i < iRefStart) || (i > iRefEnd)) {
                    iterAttributedString.setIndex(i);
                    sbResult.append(iterAttributedString.current());
                }
            }

            strResult = sbResult.toString();
        }

        return strResult;

    }

    /**
     * Adjusts the list of facets to record which facets are not visible in the
     * original pivot table. These will be relabeled later for the sake of
     * showing series labels on the chart.
     *
     * @param facets
     *            the list of all facets for the given table cell.
     * @param visibleFacetIndeces
     *            the list of all facets which are visible in the pivot table.
     */
    private String[] StripInvisibleFacets(String[] facets,
            Set<Integer> visibleFacetIndeces) {
        // Facet i belongs to facet level i+1, because the levels in the visible set count from 1.
        // For example, facets [A, B, C] with visible {1, 3} become [A, null, C]. An empty set
        // nulls every facet. The array is changed in place and returned.
        for (int i = 0; i < facets.length; i++) {
            if (visibleFacetIndeces.size() > 0) {
                if (!visibleFacetIndeces.contains(i + 1)) {
                    facets[i] = null;
                }
            } else {
                facets[i] = null;
            }
        }

        return facets;

    }

    /**
     * Gets the list of indeces for nested categorical variables that should be
     * shown in the chart.
     *
     * @param facetLevelSpecList
     *            the facet spec list.
     * @return the list of indeces.
     */
    private Set<Integer> getVisibleFacetIndeces(
            Iterator<? extends TableItem> facetLevelSpecList) {
        // Each row or column header item adds the level of its nearest ancestor
        // FacetLevelSpecification. The set therefore holds the level numbers that actually show
        // headers in the table.
        TableItem nestedItem;
        Set<Integer> visibleFacets = new HashSet<Integer>();

        while (facetLevelSpecList.hasNext()) {
            nestedItem = facetLevelSpecList.next();

            if ((nestedItem.getType() == TableItemType.ROW_HEADER)
                    || (nestedItem.getType() == TableItemType.COLUMN_HEADER)) {
                FacetLevelSpecification facetLevelSpec = (FacetLevelSpecification) nestedItem
                        .getSpecification().findAncestorOfType(
                                FacetLevelSpecification.class);
                visibleFacets.add(facetLevelSpec.getLevel());
            }
        }

        return visibleFacets;
    }

    /**
     * Retrieves the labels for the specified table cell.
     *
     * @param pvtInfo
     *            the pivot table display info.
     * @param facets
     *            the facet item info for a relevant cell.
     * @param considerColumns
     *            true to consider relabelings applied to nested column
     *            variables, false for nested row variables.
     * @return the appropriate labels for the specified table item.
     */
    private String getLabelsForFacets(PTInfo pvtInfo, String[] facets,
            boolean considerColumns) {
        // The faceting specification gives the list of nested variables in order. The facets array
        // is indexed in the same order, first the variables of the first nest and then those of
        // the second, and facetCount walks that shared index.
        int facetCount = 0;
        VariableSpecification var;
        Vector<String> facetLabelList = new Vector<String>();
        StringBuffer labels = new StringBuffer();
        Map<String, String> distinctValueList;
        RelabelSpecification relabel;
        String para;
        boolean bFound = false;

        FacetingSpecification[] facetingSpecs = (FacetingSpecification[]) pvtInfo
                .getVisualizationSpecification().findDescendantsOfType(
                        FacetingSpecification.class);

        // Only the first faceting specification is consulted, and only its first two nests.
        // Without faceting or nesting the result is an empty string.
        if (facetingSpecs.length > 0) {
            NestSpecification[] nestSpec = (NestSpecification[]) facetingSpecs[0]
                    .findDescendantsOfType(NestSpecification.class);

            if (nestSpec.length > 0) {
                // examine each nested row variable
                for (VariableSpecification variableSpecification : EditorUtil
                        .referencesToVariables(nestSpec[0].getOperands())) {
                    // get the variable referenced by the nest
                    var = variableSpecification;

                    // When considerColumns is true, labels come from the first nest's variables.
                    // When it is false, this loop only advances facetCount past those variables,
                    // and labels come from the second nest below.
                    if (considerColumns) {
                        RelabelSpecification[] relabels = (RelabelSpecification[]) var
                                .findDescendantsOfType(RelabelSpecification.class);

                        // Explicit relabelings on the variable win. The first one whose from value
                        // matches the facet, ignoring case, supplies the label. A facet with no
                        // match, or a null facet, adds nothing.
                        if (relabels.length > 0) {
                            // look through all relabelings for the current
                            // variable
                            for (RelabelSpecification relabel2 : relabels) {
                                relabel = relabel2;

                                if ((facets[facetCount] != null)
                                        && (facets[facetCount]
                                                .equalsIgnoreCase((String) relabel
                                                        .getFrom()))) {
                                    facetLabelList.add((String) relabel.getTo());

                                    break;
                                }
                            }
                        } else {
                            // Without relabelings, a source variable is looked up in the pivot
                            // table's relabel map. The keys are compared ignoring case, and the
                            // first match ends the search.
                            if (var instanceof SourceVariableSpecification) {
                                distinctValueList = EditorUtil
                                        .getRelabelsMap(
                                                pvtInfo,
                                                (SourceVariableSpecification) var);

                                if ((distinctValueList != null)
                                        && (facets[facetCount] != null)
                                        && (distinctValueList.size() > 0)) {
                                    bFound = false;
                                    for (Iterator itr = distinctValueList
                                            .keySet().iterator(); itr.hasNext()
                                            && !bFound;) {
                                        para = (String) itr.next();

                                        if (facets[facetCount]
                                                .equalsIgnoreCase(para)) {
                                            facetLabelList.add(distinctValueList
                                                    .get(para));
                                            bFound = true;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    facetCount++;
                }

                // Row labels continue from the facet index reached after the first nest, so the
                // second nest's variables line up with the later facets.
                if (!considerColumns && (nestSpec.length > 1)) {
                    // examine each nested column variable
                    for (VariableSpecification variableSpecification : EditorUtil
                            .referencesToVariables(nestSpec[1].getOperands())) {
                        // get the variable referenced by the nest
                        var = variableSpecification;

                        RelabelSpecification[] relabels = (RelabelSpecification[]) var
                                .findDescendantsOfType(RelabelSpecification.class);

                        if (relabels.length > 0) {
                            // look through all relabelings for the current
                            // variable
                            for (RelabelSpecification relabel2 : relabels) {
                                relabel = relabel2;

                                if ((facets[facetCount] != null)
                                        && (facets[facetCount]
                                                .equalsIgnoreCase((String) relabel
                                                        .getFrom()))) {
                                    facetLabelList.add((String) relabel.getTo());

                                    break;
                                }
                            }
                        } else {
                            if (var instanceof SourceVariableSpecification) {
                                distinctValueList = EditorUtil
                                        .getRelabelsMap(
                                                pvtInfo,
                                                (SourceVariableSpecification) var);

                                if ((distinctValueList != null)
                                        && (facets[facetCount] != null)
                                        && (distinctValueList.size() > 0)) {
                                    bFound = false;
                                    for (Iterator itr = distinctValueList
                                            .keySet().iterator(); itr.hasNext()
                                            && !bFound;) {
                                        para = (String) itr.next();

                                        if (facets[facetCount]
                                                .equalsIgnoreCase(para)) {
                                            facetLabelList.add(distinctValueList
                                                    .get(para));
                                            bFound = true;
                                        }
                                    }
                                }
                            }
                        }

                        facetCount++;
                    }
                }
                // A single space stands in when nesting exists but no label was found. The
                // returned text "  " then still marks the buffer as labelled.
                if (facetLabelList.size() == 0) {
                    facetLabelList.add(" ");
                }
            }
        }

        // Labels are joined in reverse order, each followed by a space. For example, found labels
        // [North, Retail] give "Retail North ". AddCategoryLabelsToDataModel later trims the
        // trailing space.
        if (facetLabelList.size() > 0) {
            for (int k = facetLabelList.size() - 1; k >= 0; k--) {
                labels.append(facetLabelList.get(k));
                labels.append(" ");
            }
        }

        return labels.toString();
    }

    /**
     * Determines whether the given data cell belongs to the current chart
     * selection. With no selection every cell counts as selected.
     */
    boolean isDataCellSelected(PTInfo pvtInfo, TableItem currItem,
            SelectionMgr selectMgr, boolean bFullData) {
        // Without a selection manager, or with an empty selection, every cell counts as selected.
        boolean bResult = true;

        Rectangle2D r2dCurrItem;
        IPvtSelectItem selItem;

        // The cell's bounds are tested for intersection against the bounds of each selection
        // shape.
        r2dCurrItem = currItem.getBounds();

        if ((selectMgr != null) && (selectMgr.size() > 0)) {
            bResult = false;

            for (Iterator<IPvtSelectItem> itrSelMgr = selectMgr.iterator(); itrSelMgr
                    .hasNext();) {
                selItem = itrSelMgr.next();

                ItemInfo info = selItem.getItemInfo();
                if (info != null) {
                    Identifier id = info.getIdentifier();
                    // Selections of intervals, graphs or axes are tested geometrically. A
                    // selection item of any other kind sets the result to true without stopping
                    // the loop, so a later non-matching interval, graph or axis item sets it back
                    // to false.
                    if ((id instanceof IntervalSpecification)
                            || (id instanceof GraphSpecification)
                            || (id instanceof AxisSpecification)) {
                        bResult = false;

                        Shape[] shapes = (Shape[]) info
                                .get(ItemInfo.SHAPE_KEY);
                        // Only the first stored shape is tested. One intersection is enough to
                        // mark the cell selected and end the search.
                        if (shapes != null) {
                            if (r2dCurrItem.intersects(shapes[0].getBounds2D())) {
                                bResult = true;
                                break;
                            }
                        } else {
                            if (selItem.getSelectionShape() != null) {
                                // On the full table, the stored shape belongs to the paged view,
                                // so item infos for the full data are built from the selection's
                                // facets and cached on the selection item.
                                if (bFullData) {
                                    if (selItem.getItemInfos() == null) // Only
                                    // calculate
                                    // this
                                    // from
                                    // the
                                    // info
                                    // the
                                    // FIRST
                                    // time.
                                    {
                                        String[] facets = (String[]) selItem
                                                .getItemInfo().get(
                                                        ItemInfo.FACET_KEY);
                                        try {
                                            Map<ItemInfo.Key, Object> itemFacetMap = new HashMap<ItemInfo.Key, Object>();
                                            itemFacetMap.put(
                                                    ItemInfo.FACET_KEY, facets);
                                            ItemInfo itemInfo = ItemInfo
                                                    .makeItemInfo(
                                                            selItem.getName(),
                                                            itemFacetMap);

                                            selItem.setItemInfos(SelectionMgr
                                                    .getInfo(itemInfo, pvtInfo,
                                                            true));
                                        } catch (VisualizationException e) {
                                            // If building the infos fails, they stay null and are
                                            // rebuilt on the next call.
                                            e.printStackTrace();
                                        }
                                    }

                                    ItemInfo[] itemInfos = selItem
                                            .getItemInfos();

                                    if ((itemInfos != null)
                                            && (itemInfos.length > 0)) {
                                        // Any full-data info whose first shape overlaps the cell
                                        // selects it immediately.
                                        for (ItemInfo fullDataItemInfo : itemInfos) {
                                            if (fullDataItemInfo != null) {
                                                shapes = (Shape[]) fullDataItemInfo
                                                        .get(ItemInfo.SHAPE_KEY);

                                                if ((shapes != null)
                                                        && (shapes.length > 0)
                                                        && (r2dCurrItem
                                                                .intersects(shapes[0]
                                                                        .getBounds2D()))) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                } else { // bFullData is false.
                                    // On the paged view, the selection shape itself is compared
                                    // with the cell bounds.
                                    if (r2dCurrItem.intersects(selItem
                                            .getSelectionShape().getBounds())) {
                                        bResult = true;
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        bResult = true;
                    }
                }
            }
        }

        return bResult;
    }

    /**
     * Translates the processor's array into a binary byte buffer.
     *
     * @return the array of chart data.
     */
    private byte[] CreateDataArrayFromDataModel(TableToChartDataModel model) {
        // Returns null when the model has no data or names, which happens when AssembleDataModel
        // found fewer than two dimensions.
        byte[] byteData = null;

        if ((model.getData() != null) && (model.getNames() != null)) {
            VizDataProcessor vizDataProcessor;
            Collection<VizDataSource> dataSourceList;
            VizDataWriter vizDataWriter;
            ByteBuffer dataBuffer;

            vizDataProcessor = new VizDataProcessor();
            dataSourceList = new Vector<VizDataSource>();

            // The row count comes from the first array, the cell values. Every category array has
            // the same length because all are filled together.
            VizDataSource vizDataSource = vizDataProcessor
                    .createDataSource(((Object[]) model.getData()[0]).length);
            vizDataSource.setID("chartData");

            // Each column is stored under its dimension name: "cell", "dimension0categories" and
            // possibly "dimension1categories". The GPL DATA statements refer to these same names,
            // and the source ID matches the userSource id in CreateGPLSyntax.
            for (int i = 0; i < model.getNames().length; i++) {
                AddDataSourceColumn(model.getData(), i, model.getNames()[i],
                        vizDataSource);
            }

            dataSourceList.add(vizDataSource);

            vizDataWriter = vizDataProcessor.getDataWriter();
            // The data source is streamed to a byte buffer, and the writer's data is released
            // afterwards; the buffer's backing array becomes the result.
            dataBuffer = vizDataWriter.writeStreamData(dataSourceList);
            vizDataWriter.releaseAllData();

            byteData = dataBuffer.array();
        }

        return byteData;
    }

    /**
     * Add a column to the VizDataSource object which wraps a given column
     * array.
     *
     * @param dataVectorArray
     * @param i
     * @param sName
     * @param vizDataSource
     */
    private void AddDataSourceColumn(Object[] dataVectorArray, int i,
            String sName, VizDataSource vizDataSource) {
        // Converts one model column to doubles. Arrays built by AssembleDataModel are declared
        // Object[] or String[], so they take the second branch rather than the Double[] one.
        double[] data = null;

        if (dataVectorArray[i] instanceof Double[]) {
            data = new double[((Double[]) dataVectorArray[i]).length];

            for (int j = 0; j < data.length; ++j) {
                data[j] = ((Double[]) dataVectorArray[i])[j];
            }
        } else {
            int indexJ = 0;

            data = new double[((Object[]) dataVectorArray[i]).length];

            for (Object dataValue : (Object[]) dataVectorArray[i]) {
                data[indexJ] = Double.NaN; // 'data' was already initialized to
                // zeroes, need to set the default to
                // NaN.

                if (dataValue != null) {
                    // Category indices are stored as strings, so they are parsed. For example,
                    // ["0", "1", "x"] becomes [0.0, 1.0, NaN].
                    if (dataValue instanceof String) {
                        try {
                            data[indexJ] = Double.parseDouble((String) dataValue);
                        } catch (NumberFormatException nfe) {
                            data[indexJ] = Double.NaN;
                        }
                    } else if (dataValue instanceof Double) {
                        // Infinite values keep the NaN default and so become missing points.
                        if (!Double.isInfinite(((Double) dataValue).doubleValue())) {
                            data[indexJ] = ((Double) dataValue).doubleValue();
                        }
                    } else {
                        // A value that is neither a String nor a Double aborts the whole
                        // conversion with a NumberFormatException.
                        throw new NumberFormatException();
                    }
                }

                ++indexJ;
            }
        }

        if (data != null) {
            vizDataSource.setColumn(sName, DoubleBuffer.wrap(data));
        }
    }

    /**
     * Assembles the chart data model from the collected columns and labels.
     */
    private TableToChartDataModel AssembleDataModel(String sTitle,
            int columnCount, ArrayList<Object>[] aColumns,
            StringBuffer[] colLabels, int rowCount, StringBuffer[] rowLabels) {
        // Flattens the per-column value lists into parallel arrays. Each non-null value gets its
        // position within its column list as the row category and its column offset from firstData
        // as the column category.
        TableToChartDataModel dataModel = new TableToChartDataModel();
        int firstData = -1;
        int firstRow = -1;
        int numData = 0;
        int numCols = 0;
        int numRows = 0;
        int firstCol = -1;
        int firstRowValid = -1;
        int dimensions;
        String[] dimNames;
        Object[] dataModelData;
        ArrayList<Object> aValues;

        dataModel.setTitle(sTitle);

        // This pass counts the non-null values and the labelled data columns. firstRowValid
        // becomes the list position of the first non-null value in the first column that has one,
        // and firstData the first column that has a list.
        for (int k = 0; k < columnCount; k++) {
            aValues = aColumns[k];

            if (aValues != null) {
                if (!aValues.isEmpty()) {
                    if (colLabels[k].length() > 0) {
                        numCols++;
                    }

                    for (int j = 0; j < aValues.size(); j++) {
                        if (aValues.get(j) != null) {
                            if (firstRowValid == -1) {
                                firstRowValid = j;
                            }
                            numData++;
                        }
                    }
                }

                if (firstData == -1) {
                    firstData = k;
                }
            }
        }

        // Counts labelled grid rows and finds the first one, which is taken as the row where data
        // starts.
        for (int m = 0; m < rowCount; m++) {
            if (rowLabels[m].length() > 0) {
                numRows++;
                if (firstRow == -1) {
                    firstRow = m;
                }
            }
        }

        // Without row labels, no row format is built. Otherwise firstRowValid is turned from a
        // list position into a grid row by adding firstRow. For example, position 0 with firstRow
        // 2 gives grid row 2.
        if (firstRow == -1) {
            rowLabels = null;
        } else {
            firstRowValid += firstRow;
        }

        // At least one value is needed, and at least one labelled direction, since dimensions must
        // exceed 1. Otherwise data and names stay null and only the title is set.
        if (numData > 0) {
            dimensions = 1;
            if (numCols > 0) {
                dimensions++;
            }

            if (numRows > 0) {
                dimensions++;
            }

            if (dimensions > 1) {
                dataModelData = new Object[dimensions];
                dimNames = new String[dimensions];
                dimNames[0] = "cell";
                dimNames[1] = getDimensionName(0);

                if (dimensions > 2) {
                    dimNames[2] = getDimensionName(1);
                }

                // Filling example: 2 columns of 3 selected cells give cell values v0..v5, row
                // categories "0","1","2","0","1","2" and column categories
                // "0","0","0","1","1","1".
                int cellctr = 0;
                int currentDimension = 0;
                dataModelData[0] = new Object[numData];
                dataModelData[1] = new String[numData];

                if (dimensions > 2) {
                    dataModelData[2] = new String[numData];
                }

                for (int k = firstData; k < columnCount; k++) {
                    aValues = aColumns[k];
                    for (int j = 0; j < aValues.size(); j++) {
                        Object cellValue = aValues.get(j);
                        if (cellValue != null) {
                            if (firstCol == -1) {
                                firstCol = k;
                            }
                            ((Object[]) dataModelData[0])[cellctr] = cellValue;
                            if (dimensions > 2) {
                                ((String[]) dataModelData[2])[cellctr] = currentDimension
                                        + "";
                            }
                            ((String[]) dataModelData[1])[cellctr] = j + "";
                            cellctr++;
                        }
                    }

                    // The column counter grows for every column from firstData on, including
                    // columns whose cells are all unselected, so column categories stay aligned
                    // with colLabels offsets.
                    currentDimension++;
                }

                boolean bRowTable = false;

                // When either category set has just one distinct value, the chart collapses to one
                // category dimension. A single row keeps the column indices and marks the model as
                // a row table. Otherwise the row indices are kept.
                if (dimensions > 2) {
                    String[] rowNames = getCategories((String[]) dataModelData[1]);
                    String[] colNames = getCategories((String[]) dataModelData[2]);

                    if ((rowNames.length == 1) || (colNames.length == 1)) {
                        dimensions = 2;
                        Object[] simpleData = new Object[dimensions];
                        String[] simpleNames = new String[dimensions];
                        simpleNames[0] = "cell";
                        simpleNames[1] = getDimensionName(0);
                        simpleData[0] = dataModelData[0];

                        if (rowNames.length == 1) {
                            bRowTable = true;
                            simpleData[1] = dataModelData[2];
                        } else {
                            simpleData[1] = dataModelData[1];
                        }

                        dataModelData = simpleData;
                        dimNames = simpleNames;
                    }
                }

                dataModel.setRowTable(bRowTable);

                // For a single category dimension, the fixed label becomes the subtitle: the
                // single row's label for a row table, or else the label of the first column
                // holding a value.
                if (dimNames.length == 2) {
                    if (bRowTable && (firstRowValid != -1)) {
                        dataModel
                                .setSubTitle(rowLabels[firstRowValid]
                                        .toString());
                    } else if (firstCol != -1) {
                        dataModel.setSubTitle(colLabels[firstCol]
                                .toString());
                    }
                }

                // now build formatting to hold the labels
                if (bRowTable) {
                    AddCategoryLabelsToDataModel(dataModel, firstData,
                            columnCount, colLabels, firstData, columnCount,
                            colLabels);
                } else {
                    AddCategoryLabelsToDataModel(dataModel, firstData,
                            columnCount, colLabels, firstRow, rowCount,
                            rowLabels);
                }

                dataModel.setData(dataModelData);
                dataModel.setNames(dimNames);
            }
        }
        return dataModel;
    }

    /**
     * Builds relabelings from category index to header text. Keys count from the start index, so
     * colStart 2 maps grid column 2 to "0", matching the category values in AssembleDataModel.
     * Labels are trimmed, so a blank placeholder becomes an empty label. Returns true if any
     * relabeling was added.
     */
    private boolean AddCategoryLabelsToDataModel(
            TableToChartDataModel dataModel, int colStart, int colEnd,
            StringBuffer[] colLabels, int rowStart, int rowEnd,
            StringBuffer[] rowLabels) {
        boolean bResult = false;
        FormatSpecification colFormat;
        FormatSpecification rowFormat;
        RelabelSpecification relabel;
        String sKey;

        if (colLabels != null) {
            colFormat = new com.qualara.vis.specification.format.FormatSpecification();

            for (int k = colStart; k < colEnd; k++) {
                sKey = (k - colStart) + "";
                relabel = new RelabelSpecification(sKey, colLabels[k]
                        .toString().trim());
                colFormat.addRelabeling(relabel);
                bResult = true;
            }

            dataModel.setColumnFormatSpecification(colFormat);
        }

        if (rowLabels != null) {
            rowFormat = new com.qualara.vis.specification.format.FormatSpecification();

            for (int k = rowStart; k < rowEnd; k++) {
                sKey = (k - rowStart) + "";
                relabel = new RelabelSpecification(sKey, rowLabels[k]
                        .toString().trim());
                rowFormat.addRelabeling(relabel);
                bResult = true;
            }

            dataModel.setRowFormatSpecification(rowFormat);
        }

        return bResult;
    }

    /**
     * For example, 0 gives "dimension0categories". These names serve as data column names and GPL
     * variables, and getNumberOfDimensions and CreateGPLAlgebra recognize them by substring.
     */
    private String getDimensionName(int dimensionNo) {
        return "dimension" + dimensionNo + "categories";
    }

    /**
     * Needs at least two nests, otherwise it returns an empty string. Dimension 1 or higher reads
     * the first nest and dimension 0 the second. It returns the label of the first source variable
     * that has one.
     */
    private String getDimensionLabel(VisualizationSpecification visSpec,
            int dimensionNo) {
        String dimensionLabel = "";

        FacetingSpecification[] facetingSpecs = (FacetingSpecification[]) visSpec
                .findDescendantsOfType(FacetingSpecification.class);

        if (facetingSpecs.length > 0) {
            NestSpecification[] nestingSpecs = (NestSpecification[]) facetingSpecs[0]
                    .findDescendantsOfType(NestSpecification.class);

            if (nestingSpecs.length > 1) {
                ArrayList<? extends Specification> vars;
                if (dimensionNo >= 1) {
                    vars = EditorUtil.referencesToVariables(nestingSpecs[0]
                            .getOperands());
                } else {
                    vars = EditorUtil.referencesToVariables(nestingSpecs[1]
                            .getOperands());
                }

                for (Iterator<? extends Specification> itr = vars.iterator(); itr
                        .hasNext();) {
                    Specification spec = itr.next();

                    if (spec instanceof SourceVariableSpecification) {
                        SourceVariableSpecification sourceVar = (SourceVariableSpecification) spec;

                        if (sourceVar.getLabel() != null) {
                            return sourceVar.getLabel();
                        }
                    }
                }
            }
        }

        return dimensionLabel;
    }

    /**
     * Counts the category dimensions among the data names. For example, ["cell",
     * "dimension0categories"] gives 1.
     */
    private int getNumberOfDimensions(String[] names) {
        int count = 0;

        for (String name : names) {
            if (name.contains("dimension") && name.contains("categories")) {
                ++count;
            }
        }

        return count;
    }

    /**
     * Builds the compressed ViZml document of the chart.
     */
    private byte[] getVizArray(TableToChartDataModel model, PTInfo pvtInfo,
            String sChartType) throws OutOfMemoryError {
        // Returns null if any step fails with an exception; out-of-memory errors are rethrown
        // after logging.
        byte[] vizArray = null;

        try {
            VisualizationSpecification srcSpec = pvtInfo
                    .getVisualizationSpecification();
            String sGPL = CreateGPLSyntax(model, srcSpec, sChartType);
            GplParser parser = new GplParser();
            com.qualara.gpl.syntax.statement.Specification specGpl = parser
                    .parse(sGPL);
            GplTranslator translator = new GplTranslator();
            VisualizationSpecification chartSpec = translator
                    .getVisualizationSpecification(specGpl);

            // Labels, titles and legend placement are added to the translated specification before
            // the default styles, so the style pass sees the finished set of labels, ticks and
            // legends.
            ApplyLabels(srcSpec, chartSpec, model);
            ApplyTitles(pvtInfo, srcSpec, chartSpec, model);
            applyLegend(chartSpec);
            ApplyStyleSpecification(chartSpec);

            // The specification is written as XML, encoded as UTF-8 and compressed with the same
            // writer class used for the chart data.
            CharArrayWriter cW = new CharArrayWriter();
            chartSpec.writeXml(cW);

            // Initialize the compressed byte buffer
            ByteBuffer bBuff = VizDataWriter.compressStream(ByteBuffer
                    .wrap(cW.toString().getBytes("UTF-8")));

            vizArray = bBuff.array();
        } catch (OutOfMemoryError ome) {
            PvtLogger.printStackTrace(ome);
            throw ome;
        } catch (Exception e) {
            PvtLogger.printStackTrace(e);
        }

        return vizArray;
    }

    /**
     * Only parts without a style are given one. Each unstyled label gets its own black bold style,
     * each unstyled major-tick set gets black, and legends lacking tick-text style get black tick
     * text.
     */
    private void ApplyStyleSpecification(VisualizationSpecification chartSpec) {
        LabelSpecification[] labels = (com.qualara.vis.specification.label.LabelSpecification[]) chartSpec
                .findDescendantsOfType(LabelSpecification.class);
        StyleSpecification labelStyle = null;

        for (LabelSpecification label : labels) {
            if (label.getStyle() == null) {
                labelStyle = new StyleSpecification();
                labelStyle.setColor(Color.black);
                labelStyle.setFontBold(Boolean.TRUE);
                TrinityUtil.setStyleForSpecification(chartSpec, label,
                        labelStyle, "");
            }
        }

        MajorTicksSpecification[] majorTicks = (com.qualara.vis.specification.axis.MajorTicksSpecification[]) chartSpec
                .findDescendantsOfType(MajorTicksSpecification.class);
        StyleSpecification majorTicksStyle = null;

        for (MajorTicksSpecification tick : majorTicks) {
            if (tick.getStyle() == null) {
                majorTicksStyle = new StyleSpecification();
                majorTicksStyle.setColor(Color.black);
                TrinityUtil.setStyleForSpecification(chartSpec, tick,
                        majorTicksStyle, "");
            }
        }

        LegendSpecification[] legendSpecs = (LegendSpecification[]) chartSpec
                .findDescendantsOfType(LegendSpecification.class);
        StyleSpecification tickTextStyle = null;

        for (LegendSpecification legendSpec : legendSpecs) {
            if (legendSpec.getTickTextStyle() == null) {
                tickTextStyle = new StyleSpecification();
                tickTextStyle.setColor(Color.black);
                legendSpec.setTickTextStyle(tickTextStyle);
            }
        }

        // The base style starts as SansSerif 8pt not bold, then takes in every style already on
        // the chart, and is set on the top-level specification.
        StyleSpecification[] defaultStyles = chartSpec
                .getStyleSpecifications();
        StyleSpecification defaultStyle = new StyleSpecification();
        defaultStyle.setFontFamily("SansSerif");
        defaultStyle.setFontSize(new Length("8pt"));
        defaultStyle.setFontBold(Boolean.FALSE);

        for (StyleSpecification style : defaultStyles) {
            defaultStyle.addStyle(style);
        }

        TrinityUtil.setStyleForSpecification(chartSpec, chartSpec.getTop(),
                defaultStyle, "");
    }

    /**
     * Column labels and format go to dimension1categories and row ones to dimension0categories.
     * For a collapsed row table, the row format already holds the column labels.
     */
    private void ApplyLabels(VisualizationSpecification srcSpec,
            VisualizationSpecification destSpec, TableToChartDataModel model) {
        ApplyLabel(destSpec, model.getColumnFormatSpecification(),
                getDimensionLabel(srcSpec, 1), getDimensionName(1));
        ApplyLabel(destSpec, model.getRowFormatSpecification(),
                getDimensionLabel(srcSpec, 0), getDimensionName(0));
    }

    /**
     * Nothing is done when the chart has no variable of that name, for example
     * dimension1categories in a one-category chart.
     */
    private void ApplyLabel(VisualizationSpecification destSpec,
            FormatSpecification format, String sLabel, String sName) {
        if (sName != null) {
            SourceVariableSpecification sourceVar = (SourceVariableSpecification) destSpec
                    .getSpecification(sName);
            if (sourceVar != null) {
                sourceVar.setLabel(sLabel);
                sourceVar.setDisplayFormatChild(format);
            }
        }
    }

    /**
     * Construct the title for the chart.
     */
    private void ApplyTitles(PTInfo pvtInfo, VisualizationSpecification srcSpec,
            VisualizationSpecification destSpec, TableToChartDataModel model) {
        // Title lines are the table title, then one "label: value" line per layer on a source
        // variable, then the subtitle. For example: "Sales\nRegion: East\nTotal". Three lines make
        // CreateTitleFrame double the frame height.
        StringBuffer titleStringBuffer = new StringBuffer();
        String sLabel;
        String sValue;
        SourceVariableSpecification sourceVar;

        FacetingSpecification[] facetingSpecs = (FacetingSpecification[]) srcSpec
                .findDescendantsOfType(FacetingSpecification.class);

        if (model.getTitle() != null) {
            titleStringBuffer.append(model.getTitle());
            titleStringBuffer.append("\n");
        }

        if (facetingSpecs.length > 0) {
            LayerSpecification[] layerSpecs = facetingSpecs[0].getLayers();
            if (layerSpecs.length > 0) {
                VariableSpecification var;
                for (LayerSpecification layerSpec : layerSpecs) {
                    var = layerSpec.getVariable();

                    if (var instanceof SourceVariableSpecification) {
                        sourceVar = (SourceVariableSpecification) var;
                        sLabel = sourceVar.getLabel();
                        sValue = layerSpec.getValue();
                        titleStringBuffer.append(sLabel);
                        titleStringBuffer.append(": ");
                        titleStringBuffer.append(getPossiblyRelabeledValue(
                                layerSpec, pvtInfo, sValue, sourceVar));
                        titleStringBuffer.append("\n");
                    }
                }
            }
        }

        String sTitleText = null;

        if (model.getSubTitle() != null) {
            titleStringBuffer.append(model.getSubTitle());
        }

        sTitleText = titleStringBuffer.toString();

        // No title frame is created when all parts are absent.
        if (sTitleText.length() > 0) {
            CreateTitleFrame(destSpec, sTitleText);
        }
    }

    /**
     * Attaches the legend to the right side of the chart.
     *
     * @param chartSpec
     */
    private void applyLegend(VisualizationSpecification chartSpec) {
        // The legend container's width is capped at 25%, and the graph's right edge is attached to
        // it, so the plot ends where the legend begins. A right location is created when the graph
        // has none.
        ContainerFrameSpecification lengendContainer = TrinityUtil
                .getLengendContainer(chartSpec);
        if (lengendContainer != null) {
            LocationSpecification locationByPart = FrameUtil
                    .getLocationByPart(lengendContainer, LocationPartType.WIDTH);
            if (locationByPart != null) {
                locationByPart.setMax(new Length("25%"));

            }
            GraphSpecification graphSpec = TrinityUtil.getGraphSpec(chartSpec);
            LocationSpecification locationByPart1 = FrameUtil
                    .getLocationByPart(graphSpec, LocationPartType.RIGHT);
            if (locationByPart1 == null) {
                locationByPart1 = new LocationSpecification(
                        LocationPartType.RIGHT);
                graphSpec.addLocation(locationByPart1);
            }
            locationByPart1.setAttachedTo(lengendContainer);

        }
    }

    /**
     * @param l
     * @param pvtInfo
     * @param value
     * @param sourceVar
     * @return the relabeled value, or the value itself if it has no
     *         relabeling.
     */
    private String getPossiblyRelabeledValue(LayerSpecification l,
            PTInfo pvtInfo, String value, SourceVariableSpecification sourceVar) {
        // Explicit relabelings on the variable are ordered in a TreeMap and prefixed with the
        // group labels of dependent derived layers. Otherwise the pivot table's relabel map is
        // used. An unmapped value is returned unchanged.
        Map<String, String> map;
        RelabelSpecification[] relabelings = (RelabelSpecification[]) sourceVar
                .findDescendantsOfType(RelabelSpecification.class);
        if (relabelings.length > 0) {
            String groupsText = getGroupsLabel(l);
            map = new TreeMap<String, String>(StringComparator.ASCENDING);
            for (RelabelSpecification relabeling : relabelings) {
                map.put(relabeling.getFrom(), groupsText + relabeling.getTo());
            }
        } else {
            map = EditorUtil.getRelabelsMap(pvtInfo, sourceVar);
        }
        return map.get(value) != null ? (String) map.get(value) : value;
    }

    /**
     * Collects the relabeled values of the derived group layers that depend on
     * the variable of the given layer.
     *
     * @param l
     * @return
     */
    private String getGroupsLabel(LayerSpecification l) {
        // Looks at the other layers under the same parent whose derived variable depends on this
        // very layer variable. Matching relabel targets are prepended, so groups met in the order
        // G1, G2 give "G2 G1 ".
        String groupsLabel = "";
        VariableSpecification groupsVar;
        RelabelSpecification[] relabels;
        String value;
        VariableSpecification layerVar = l.getVariable();
        for (LayerSpecification ls : (LayerSpecification[]) l.getParent()
                .findDescendantsOfType(LayerSpecification.class)) {
            if (ls != l) {
                groupsVar = ls.getVariable();
                if ((groupsVar.getDependsOn() == layerVar)
                        && (groupsVar instanceof DerivedVariableSpecification)) {
                    relabels = (RelabelSpecification[]) ((DerivedVariableSpecification) groupsVar)
                            .findDescendantsOfType(RelabelSpecification.class);
                    if (relabels.length > 0) {
                        value = ls.getValue();
                        for (RelabelSpecification relabel : relabels) {
                            if (value.equals(relabel.getFrom())) {
                                groupsLabel = relabel.getTo() + " "
                                        + groupsLabel;
                            }
                        }
                    }
                }
            }
        }
        return groupsLabel;
    }

    /**
     * Creates the title frame and adds it to the chart.
     *
     * @param visSpec
     * @param sTitle
     */
    private LabelFrameSpecification CreateTitleFrame(
            VisualizationSpecification visSpec, String sTitle) {
        // Builds a transparent label frame at fixed positions. One-line titles are 12pt bold;
        // longer ones are 10pt, left aligned and not bold.
        LabelFrameSpecification labelFrame = new LabelFrameSpecification(sTitle);
        int TitleFrameHeight = TITLE_FRAME_HEIGHT;
        FrameStyle frameStyle = null;
        LabelSpecification labelChild = null;
        StyleSpecification labelStyle = null;
        FrameSpecification highestLegend = null;
        String[] parts;

        parts = sTitle.split("\n");

        // For example, "A\nB" keeps 56 px while "A\nB\nC" gets 112 px.
        if ((parts != null) && (parts.length > 2)) {
            TitleFrameHeight *= 2;
        }

        LocationSpecification height = FrameUtil
                .createFixedLocationSpec(LocationPartType.HEIGHT,
                        TitleFrameHeight + "px");
        LocationSpecification top = FrameUtil.createFixedLocationSpec(
                LocationPartType.TOP, TITLE_TOP_VALUE);
        LocationSpecification left = FrameUtil.createFixedLocationSpec(
                LocationPartType.LEFT, TITLE_LEFT_VALUE);
        LocationSpecification right = FrameUtil.createFixedLocationSpec(
                LocationPartType.RIGHT, TITLE_RIGHT_VALUE);

        labelFrame.addLocation(height);
        labelFrame.addLocation(top);
        labelFrame.addLocation(left);
        labelFrame.addLocation(right);

        if (labelFrame.getStyle() == null) {
            frameStyle = new StyleSpecification();
            // new Color(0, true) has alpha 0, so the frame's colours are fully transparent and the
            // chart shows through.
            frameStyle.setColor(new Color(0, true));
            frameStyle.setSecondaryColor(new Color(0, true));

            TrinityUtil.setStyleForSpecification(visSpec, labelFrame,
                    (StyleSpecification) frameStyle, "");
        }

        labelChild = labelFrame.getLabelChild();
        labelStyle = (StyleSpecification) labelChild.getStyle();

        // A new label style also gets a transparent secondary colour and is attached through
        // TrinityUtil. An existing style is only adjusted in place.
        if (labelStyle == null) {
            labelStyle = new StyleSpecification();

            if ((parts != null) && (parts.length == 1)) {
                labelStyle.setFontSize(new Length("12pt"));
                labelStyle.setFontBold(Boolean.TRUE);
            } else {
                labelStyle.setFontSize(new Length("10pt"));
                labelStyle.setTextAlignment(TextAlignmentType.LEFT);
                labelStyle.setFontBold(Boolean.FALSE);
            }

            labelStyle.setSecondaryColor(new Color(0, true));

            TrinityUtil.setStyleForSpecification(visSpec, labelChild,
                    labelStyle, "");
        } else {
            if ((parts != null) && (parts.length == 1)) {
                labelStyle.setFontSize(new Length("12pt"));
                labelStyle.setFontBold(Boolean.TRUE);
            } else {
                labelStyle.setFontSize(new Length("10pt"));
                labelStyle.setTextAlignment(TextAlignmentType.LEFT);
                labelStyle.setFontBold(Boolean.FALSE);
            }
        }

        // With resizing on, the new title is stacked above the graph. If no title frame exists
        // yet, the graph's top is reattached to it; otherwise the current topmost title is moved
        // below it. The graph's right is pinned at 99%.
        if (WhiteSpaceManager.sChartResize) {
            GraphSpecification graph = TrinityUtil.getGraphSpec(visSpec);
            LocationSpecification oldTopLoc = null;
            LocationSpecification topLoc = null;
            LocationSpecification right2 = null;

            highestLegend = getTopMostTitleFrame(visSpec);

            if (highestLegend == null) {
                oldTopLoc = FrameUtil.getLocationByPart(graph,
                        LocationPartType.TOP);

                if (oldTopLoc != null) {
                    oldTopLoc.getParent().remove(oldTopLoc);
                }

                topLoc = new LocationSpecification(LocationPartType.TOP);
                graph.addLocation(topLoc);
            } else {
                topLoc = FrameUtil.getLocationByPart(highestLegend,
                        LocationPartType.TOP);
            }

            topLoc.setAttachedTo(labelFrame);
            right2 = FrameUtil.getLocationByPart(graph, LocationPartType.RIGHT);

            if (right2 == null) {
                graph.addLocation(FrameUtil.createFixedLocationSpec(
                        LocationPartType.RIGHT, GRAPH_RIGHT_VALUE));
            } else {
                right2.setFixedValue(new Length(GRAPH_RIGHT_VALUE));
            }

            // The topmost legend is also attached below the new title so that it does not overlap.
            highestLegend = getTopMostLegendFrame(visSpec);

            if (highestLegend != null) {
                topLoc = FrameUtil.getLocationByPart(highestLegend,
                        LocationPartType.TOP);
                topLoc.setAttachedTo(labelFrame);
            }
        }

        // Registering the frame under the "title" extension lets getTopMostTitleFrame find it on
        // later calls. That lookup runs before this point, so it never finds the frame being
        // added.
        visSpec.addFrame(labelFrame);
        ExtensionResolver.putSpecInExtension(visSpec, labelFrame, "title", true);

        return labelFrame;
    }

    /**
     * Picks the registered title frame with the smallest fixed top value below 50. The value is
     * truncated to int, and ties keep the earlier frame. Frames without a fixed top are ignored,
     * and null is returned when none qualifies.
     */
    private FrameSpecification getTopMostTitleFrame(
            VisualizationSpecification visSpec) {
        LinkedList<?> titleFrames = null;
        FrameSpecification result = null;
        FrameSpecification titleFrame = null;
        LocationSpecification loc = null;
        Length topValue = null;
        int top;
        int minTop = 50;

        titleFrames = ExtensionResolver.findTheSpecs(visSpec, "title");

        for (int j = 0; (titleFrames != null) && (j < titleFrames.size()); j++) {
            titleFrame = (FrameSpecification) titleFrames.get(j);

            loc = FrameUtil
                    .getLocationByPart(titleFrame, LocationPartType.TOP);
            if (loc != null) {
                topValue = loc.getFixedValue();
                if (topValue != null) {
                    top = (int) topValue.getValue();
                    if (top < minTop) {
                        result = titleFrame;
                        minTop = top;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Same search as getTopMostTitleFrame, but over legend specifications in the chart: the fixed
     * top below 50 with the smallest truncated value wins, or null.
     */
    private FrameSpecification getTopMostLegendFrame(
            VisualizationSpecification visSpec) {
        com.qualara.vis.specification.legend.LegendSpecification[] legendSpecs;
        LegendSpecification result = null;
        LegendSpecification legendFrame = null;
        LocationSpecification loc = null;
        Length topValue = null;
        int top;
        int minTop = 50;

        legendSpecs = (com.qualara.vis.specification.legend.LegendSpecification[]) visSpec
                .findDescendantsOfType(LegendSpecification.class);

        for (LegendSpecification legendSpec : legendSpecs) {
            legendFrame = legendSpec;

            loc = FrameUtil.getLocationByPart(legendFrame, LocationPartType.TOP);
            if (loc != null) {
                topValue = loc.getFixedValue();
                if (topValue != null) {
                    top = (int) topValue.getValue();
                    if (top < minTop) {
                        result = legendFrame;
                        minTop = top;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds the GPL syntax of the chart.
     *
     * @param model
     * @param visSpec
     * @param sChartType
     * @return the GPL text.
     */
    private String CreateGPLSyntax(TableToChartDataModel model,
            VisualizationSpecification visSpec, String sChartType) {
        // Statements go in the order SOURCE, DATA, COORD, GUIDE/SCALE, ELEMENT. The position
        // algebra is computed first and only used by the ELEMENT statement. The number of category
        // dimensions, 1 or 2, drives every later choice.
        StringBuffer sbGpl = new StringBuffer();
        String sAlgebra;

        sbGpl.append("SOURCE: s=userSource(id(\"chartData\"))\n");
        CreateGPLData(sbGpl, model.getNames());
        int numberOfDimensions = getNumberOfDimensions(model.getNames());

        sAlgebra = CreateGPLAlgebra(sChartType, model.getNames(),
                numberOfDimensions);
        CreateGPLCoordinates(sbGpl, sChartType, numberOfDimensions);
        CreatGPLGuideAndScale(model, numberOfDimensions, sbGpl, visSpec,
                sChartType);

        CreateGPLElement(sbGpl, sAlgebra, sChartType, numberOfDimensions);

        return sbGpl.toString();
    }

    /**
     * Add GPL coordinates to the string
     *
     * @param sbGpl
     * @param sChartType
     */
    private void CreateGPLCoordinates(StringBuffer sbGpl, String sChartType,
            int numberOfDimensions) {
        // Pies use polar theta coordinates. Bars and any unknown type with two category dimensions
        // get a clustered rectangular frame on dimension 3. Other cases use the translator's
        // default coordinates.
        if (sChartType.equals("CreatePie")) {
            sbGpl.append("COORD: polar.theta(startAngle(0))\n");
        } else if (!sChartType.equals("CreateArea")
                && !sChartType.equals("CreateDot")
                && !sChartType.equals("CreateLine")
                && numberOfDimensions > 1) {
            sbGpl.append("COORD: rect(dim(1,2), cluster(3,0))\n");
        }
    }

    /**
     * Builds the GPL algebra for the position of the element.
     *
     * @param sChartType
     * @param dimNames
     * @param numberOfDimensions
     * @return the algebra expression.
     */
    private String CreateGPLAlgebra(String sChartType, String[] dimNames,
            int numberOfDimensions) {
        // With two dimensions, dot and line charts put "dimension1categories*cell" on the axes and
        // leave dimension0 to the aesthetic. Others give
        // "dimension0categories*cell*dimension1categories", or "dimension0categories*cell" with
        // one dimension.
        StringBuffer sbAlgebra = new StringBuffer();

        if ((numberOfDimensions > 1)
                && ((sChartType.equals("CreateDot")) || (sChartType
                        .equals("CreateLine")))) {
            for (String sName : dimNames) {
                if (sName.contains("dimension1categories")) {
                    sbAlgebra.append(sName);
                    sbAlgebra.append("*");
                }
            }

            sbAlgebra.append("cell");
        } else {
            for (String sName : dimNames) {
                if (sName.contains("dimension0categories")) {
                    sbAlgebra.append(sName);
                    sbAlgebra.append("*");
                }
            }

            sbAlgebra.append("cell");

            for (String sName : dimNames) {
                if (sName.contains("dimension1categories")) {
                    sbAlgebra.append("*");
                    sbAlgebra.append(sName);
                }
            }
        }
        return sbAlgebra.toString();
    }

    /**
     * Adds the GPL GUIDE and SCALE statements.
     *
     * @param model
     * @param numberOfDimensions
     * @param sbGpl
     * @param visSpec
     * @param sChartType
     */
    private void CreatGPLGuideAndScale(TableToChartDataModel model,
            int numberOfDimensions, StringBuffer sbGpl,
            VisualizationSpecification visSpec, String sChartType) {
        String sValuesAxisLabel = PTResUtil
                .getString("TableToChartValuesAxisLabel");

        // Pies hide the radial axis and scale values from the data minimum to maximum. With two
        // dimensions, dimension 1 labels the second axis and dimension 0 the legend. With one, the
        // legend label follows the row-table flag.
        if (sChartType.equals("CreatePie")) {
            if (numberOfDimensions > 1) {
                sbGpl.append("GUIDE: axis(dim(1), null())\n");
                sbGpl.append("GUIDE: axis(dim(2), label(\"")
                        .append(getDimensionLabel(visSpec, 1)).append("\"))\n");
                sbGpl.append("GUIDE: legend(aesthetic(aesthetic.")
                        .append(getInteriorCycleString(sChartType))
                        .append("), label(\"")
                        .append(getDimensionLabel(visSpec, 0)).append("\"))\n");
                sbGpl.append("SCALE: cat(aesthetic(aesthetic.")
                        .append(getInteriorCycleString(sChartType))
                        .append("))\n");
                sbGpl.append("SCALE: linear(dim(1), dataMinimum(), dataMaximum())\n");
            } else {
                sbGpl.append("GUIDE: axis(dim(1), null())\n");
                sbGpl.append("GUIDE: legend(aesthetic(aesthetic.")
                        .append(getInteriorCycleString(sChartType))
                        .append("), label(\"")
                        .append(
                                model.isRowTable() ? getDimensionLabel(visSpec,
                                        1) : getDimensionLabel(visSpec, 0))
                        .append("\"))\n");
                sbGpl.append("SCALE: linear(dim(1), dataMinimum(), dataMaximum())\n");
                sbGpl.append("SCALE: cat(aesthetic(aesthetic.")
                        .append(getInteriorCycleString(sChartType))
                        .append("))\n");
            }
        } else if (sChartType.equals("CreateArea")) {
            if (numberOfDimensions > 1) {
                sbGpl.append("GUIDE: axis(dim(1), null())\n");
                sbGpl.append("GUIDE: axis(dim(2), label(\"")
                        .append(sValuesAxisLabel).append("\"))\n");
                sbGpl.append("GUIDE: legend(aesthetic(aesthetic.")
                        .append(getInteriorCycleString(sChartType))
                        .append("), label(\"")
                        .append(getDimensionLabel(visSpec, 0)).append("\"))\n");
                sbGpl.append("GUIDE: axis(dim(3), label(\"")
                        .append(getDimensionLabel(visSpec, 1)).append("\"))\n");
                sbGpl.append("SCALE: linear(dim(1), dataMinimum(), dataMaximum())\n");
                sbGpl.append("SCALE: cat(aesthetic(aesthetic.")
                        .append(getInteriorCycleString(sChartType))
                        .append("))\n");
            } else {
                sbGpl.append("GUIDE: axis(dim(1), label(\"")
                        .append(
                                model.isRowTable() ? getDimensionLabel(visSpec,
                                        1) : getDimensionLabel(visSpec, 0))
                        .append("\"))\n");
                sbGpl.append("GUIDE: axis(dim(2), label(\"")
                        .append(sValuesAxisLabel).append("\"))\n");
                sbGpl.append("SCALE: cat(aesthetic(aesthetic.")
                        .append(getInteriorCycleString(sChartType))
                        .append("))\n");
                sbGpl.append("SCALE: linear(dim(2), include(0))\n");
            }
        } else {
            // Bars, lines, dots and unknown types share this branch. With two dimensions, the
            // category axis is dimension 1 for dots and lines but dimension 3, the cluster axis,
            // for bars.
            if (numberOfDimensions > 1) {
                if (sChartType.equals("CreateDot")
                        || sChartType.equals("CreateLine")) {
                    sbGpl.append("GUIDE: axis(dim(1), label(\"")
                            .append(getDimensionLabel(visSpec, 1))
                            .append("\"))\n");
                } else {
                    sbGpl.append("GUIDE: axis(dim(3), label(\"")
                            .append(getDimensionLabel(visSpec, 1))
                            .append("\"))\n");
                }

                sbGpl.append("GUIDE: axis(dim(2), label(\"")
                        .append(sValuesAxisLabel).append("\"))\n");
                sbGpl.append("GUIDE: legend(aesthetic(aesthetic.")
                        .append(getInteriorCycleString(sChartType))
                        .append("), label(\"")
                        .append(getDimensionLabel(visSpec, 0)).append("\"))\n");
                sbGpl.append("SCALE: linear(dim(2), include(0))\n");
                sbGpl.append("SCALE: cat(aesthetic(aesthetic.")
                        .append(getInteriorCycleString(sChartType))
                        .append("))\n");
                sbGpl.append("SCALE: cat(dim(1))\n");
            } else {
                sbGpl.append("GUIDE: axis(dim(1), label(\"")
                        .append(
                                model.isRowTable() ? getDimensionLabel(visSpec,
                                        1) : getDimensionLabel(visSpec, 0))
                        .append("\"))\n");
                sbGpl.append("GUIDE: axis(dim(2), label(\"")
                        .append(sValuesAxisLabel).append("\"))\n");

                // Single-dimension charts list every category explicitly in the scale, quoted and
                // sorted by getCategories, for example include("0", "1", "2").
                String categories = getCategoriesString(model.getData(),
                        model.getNames(), 0);
                sbGpl.append("SCALE: cat(dim(1), include(")
                        .append(categories).append("))\n");
                sbGpl.append("SCALE: linear(dim(2), include(0))\n");
            }
        }
    }

    /**
     * A cycle of 0 always gives colour. Otherwise bars, areas and pies use texture patterns, and
     * lines and dots use shapes. Unknown chart types stay on colour.
     */
    private String getInteriorCycleString(String sChartType) {
        String s;

        s = "color.interior";

        if (sChartType.equals("CreateBar")) {
            s = (getCycle() == 0) ? "color.interior"
                    : "texture.pattern.interior";
        } else if (sChartType.equals("CreateLine")) {
            s = (getCycle() == 0) ? "color.interior" : "shape.interior";
        } else if (sChartType.equals("CreateDot")) {
            s = (getCycle() == 0) ? "color.interior" : "shape.interior";
        } else if (sChartType.equals("CreateArea")) {
            s = (getCycle() == 0) ? "color.interior"
                    : "texture.pattern.interior";
        } else if (sChartType.equals("CreatePie")) {
            s = (getCycle() == 0) ? "color.interior"
                    : "texture.pattern.interior";
        }

        return s;
    }

    /**
     * Quotes the distinct sorted categories of the named dimension and joins them with commas. For
     * example, ["1", "0", "1"] gives "\"0\", \"1\"".
     */
    private String getCategoriesString(Object[] data, String[] names,
            int dimensionNo) {
        StringBuffer sb = new StringBuffer();
        String[] categories = null;

        categories = getCategories((String[]) data[getDimensionIndex(names,
                dimensionNo)]);

        for (int k = 0; k < categories.length; ++k) {
            sb.append("\"").append(categories[k]).append("\"");

            if (k < (categories.length - 1)) {
                sb.append(", ");
            }
        }

        return sb.toString();
    }

    /**
     * The name is matched ignoring case. The result is -1 when the name is absent.
     */
    private int getDimensionIndex(String[] names, int dimensionNo) {
        String name;
        int index = -1;

        name = getDimensionName(dimensionNo);

        for (int k = 0; k < names.length; ++k) {
            if (names[k].equalsIgnoreCase(name)) {
                index = k;
                break;
            }
        }

        return index;
    }

    /**
     * The TreeMap removes duplicates and sorts the strings as text, so ["2", "10", "0", "2"] gives
     * ["0", "10", "2"].
     */
    private String[] getCategories(String[] values) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        String[] categories = null;

        for (String s : values) {
            map.put(s, s);
        }

        categories = (String[]) map.keySet().toArray(
                new String[map.keySet().size()]);
        return categories;
    }

    /**
     * Add GPL ELEMENT to the string
     *
     * @param sbGpl
     * @param sAlgebra
     * @param sChartType
     * @param numberOfDimensions
     */
    private void CreateGPLElement(StringBuffer sbGpl, String sAlgebra,
            String sChartType, int numberOfDimensions) {
        // For example, a two-dimension bar becomes "ELEMENT:
        // interval(position(dimension0categories*cell*dimension1categories),
        // color.interior(dimension0categories), shape.interior(shape.square))". With one dimension
        // the aesthetic part is omitted.
        if (sChartType.equals("CreateBar")) {
            sbGpl.append("ELEMENT: interval(position(").append(sAlgebra);

            if (numberOfDimensions > 1) {
                sbGpl.append("), ").append(getInteriorCycleString(sChartType))
                        .append("(").append(getDimensionName(0));
            }

            sbGpl.append("), shape.interior(shape.square))\n");
        } else if (sChartType.equals("CreateLine")) {
            // missing.wings() is attached to line elements; it is also used for areas and for the
            // fallback line.
            sbGpl.append("ELEMENT: line(position(").append(sAlgebra);

            if (numberOfDimensions > 1) {
                sbGpl.append("), ").append(getInteriorCycleString(sChartType))
                        .append("(").append(getDimensionName(0));
            }

            sbGpl.append("), missing.wings())\n");
        } else if (sChartType.equals("CreateDot")) {
            sbGpl.append("ELEMENT: point(position(").append(sAlgebra);

            if (numberOfDimensions > 1) {
                sbGpl.append("), ").append(getInteriorCycleString(sChartType))
                        .append("(").append(getDimensionName(0));
            }

            sbGpl.append("))\n");
        } else if (sChartType.equals("CreateArea")) {
            // Two-dimensional areas are stacked, and each position is summarized as a percent,
            // with the aesthetic split on dimension 0.
            if (numberOfDimensions > 1) {
                sbGpl.append("ELEMENT: area.stack(position(");

                sbGpl.append("summary.percent(").append(sAlgebra).append(")");
                sbGpl.append("), ").append(getInteriorCycleString(sChartType))
                        .append("(").append(getDimensionName(0));
            } else {
                sbGpl.append("ELEMENT: area(position(").append(sAlgebra);
            }

            sbGpl.append("), missing.wings())\n");
        } else if (sChartType.equals("CreatePie")) {
            // Pies stack percent summaries of the cells, split by dimension 1 when present, and
            // always colour or pattern the slices by dimension 0.
            sbGpl.append("ELEMENT: interval.stack(position(");

            if (numberOfDimensions > 1) {
                sbGpl.append("summary.percent(").append("cell*")
                        .append(getDimensionName(1)).append("))");
                sbGpl.append(", ").append(getInteriorCycleString(sChartType))
                        .append("(").append(getDimensionName(0)).append(")");

                sbGpl.append(")\n");
            } else {
                sbGpl.append("summary.percent(cell))");
                sbGpl.append(", ").append(getInteriorCycleString(sChartType))
                        .append("(").append(getDimensionName(0)).append(")");
                sbGpl.append(")\n");
            }
        } else {
            sbGpl.append("ELEMENT: line(position(").append(sAlgebra)
                    .append("), missing.wings())\n");
        }
    }

    /**
     * Adds a GPL DATA statement for each column of the chart data.
     *
     * @param sbGpl
     * @param dimNames
     */
    private void CreateGPLData(StringBuffer sbGpl, String[] dimNames) {
        // The "cell" column is read as plain values, and every other column as categories. For
        // example: DATA: dimension0categories=col(source(s), name("dimension0categories"),
        // unit.category()).
        for (String j : dimNames) {
            if (j.contains("cell")) {
                sbGpl.append("DATA: ").append(j).append("=col(source(s), name(")
                        .append("\"").append(j).append("\")").append(")")
                        .append("\n");
            } else {
                sbGpl.append("DATA: ").append(j).append("=col(source(s), name(")
                        .append("\"").append(j).append("\")").append(", unit")
                        .append(".").append("category())").append("\n");
            }
        }
    }

    int getCycle() {
        return mCycle;
    }

    void setCycle(int cycle) {
        mCycle = cycle;
    }

    /**
     * Holds what AssembleDataModel produced, plus title text and relabel formats. The data and
     * names arrays are parallel, with the cell values at index 0 and the category-index strings
     * after them.
     */
    private class TableToChartDataModel {
        /**
         * Element 0 is an Object[] of Doubles; later elements are String[] category indices of the
         * same length. It is null when fewer than two dimensions were found.
         */
        private Object[] mData = null;

        private String[] mNames = null;

        /**
         * Relabelings from category index strings ("0", "1", ...) to header text, applied to
         * dimension1categories (columns) and dimension0categories (rows).
         */
        private FormatSpecification mColumnFormatSpecification = null;

        private FormatSpecification mRowFormatSpecification = null;

        private String mTitle = null;

        /**
         * Label of the single remaining row or column when the chart has only one category
         * dimension. ApplyTitles shows it as the last title line.
         */
        private String mSubTitle = null;

        /**
         * True when the table collapsed to one row, so the single category dimension lists
         * columns. GUIDE labels and subtitles choose their source by this flag.
         */
        private boolean mbRowTable = false;

        public TableToChartDataModel() {
        }

        public Object[] getData() {
            return mData;
        }

        public void setData(Object[] data) {
            mData = data;
        }

        public String[] getNames() {
            return mNames;
        }

        public void setNames(String[] names) {
            mNames = names;
        }

        public FormatSpecification getColumnFormatSpecification() {
            return mColumnFormatSpecification;
        }

        public void setColumnFormatSpecification(
                FormatSpecification columnFormat) {
            mColumnFormatSpecification = columnFormat;
        }

        public FormatSpecification getRowFormatSpecification() {
            return mRowFormatSpecification;
        }

        public void setRowFormatSpecification(FormatSpecification rowFormat) {
            mRowFormatSpecification = rowFormat;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getSubTitle() {
            return mSubTitle;
        }

        public void setSubTitle(String subTitle) {
            mSubTitle = subTitle;
        }

        public boolean isRowTable() {
            return mbRowTable;
        }

        public void setRowTable(boolean bRowTable) {
            mbRowTable = bRowTable;
        }
    }

    /**
     * Decides whether the chart has to be built from the full table rather
     * than the currently displayed page.
     */
    private boolean isUseFullData(PTInfo pvtInfo) {
        // Only filtered displays with more than one page can use the full table. They do so when
        // some "interval" selection has a drawn selection shape, or when there is no "interval"
        // selection at all. Interval selections without a shape keep the paged rows.
        boolean bResult = false;

        if (pvtInfo.getDataFilterInfo().isDisplayFiltering()
                && (pvtInfo.getDataFilterInfo().getTotalPageCount() > 1)) {
            boolean bIntervalFound = false;

            for (IPvtSelectItem selectItem : pvtInfo.getSelectionMgr()) {
                String sName = selectItem.getName();

                if (sName.equals("interval")) {
                    bIntervalFound = true;

                    if (selectItem.getSelectionShape() != null) {
                        bResult = true;
                        break;
                    }
                }
            }

            if (!bResult && !bIntervalFound) {
                bResult = true;
            }
        }

        return bResult;
    }
}
