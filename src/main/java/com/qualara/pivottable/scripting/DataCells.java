/*
 * Exposes the data cells of one pivot table to scripts, addressed by a row and column counted over
 * the whole table. When the table is split into pages, navigateToProperPage turns the global row
 * into a row on one page and swaps the active FacetStructure, so it must run before any page-local
 * lookup. Each cell is resolved from its facet values to an ItemInfo, and then to a cached select
 * item. Getters read styles and formats from the SetCellPropertiesSpecification nodes of the
 * visualization specification. Setters either edit those nodes directly or briefly select the cell
 * and apply a dialog panel, and then call fireSpecificationChange. Lookups are cached in maps
 * keyed "row_column", using the global row.
 */
package com.qualara.pivottable.scripting;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.TableEditor;
import com.qualara.pivottable.dialogs.cell_properties.CellAlignmentPanel;
import com.qualara.pivottable.dialogs.cell_properties.CellFontPanel;
import com.qualara.pivottable.dialogs.cell_properties.CellFormatPanel;
import com.qualara.pivottable.dialogs.cell_properties.VerticalAlignmentType;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.documents.DataProcessor;
import com.qualara.pivottable.documents.undo.DataCellUndoEdit;
import com.qualara.pivottable.gui.actions.menu_actions.InsertFootnoteAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.implementation.FacetStructure;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.ScientificType;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.util.AString;
import com.qualara.vizimager.DataFilterInfo;

import java.awt.Color;
import java.awt.Shape;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * A DataCell represents a table cell for the purpose of this macro. Additional
 * operations are provided that do not relate to objects internal to individual
 * pivot tables.
 */
public class DataCells {
    /**
     * Facet structure of the page that is active now; navigateToProperPage replaces it on a page
     * switch, and every lookup that takes a page-local row reads it.
     */
    private FacetStructure mFacetStructure;
    /**
     * Row count over all pages when paging is active, otherwise the facet structure's own row
     * count; both navigateToProperPage and getSelectItem check bounds against it.
     */
    private int numRows;
    private int numColumns;
    private TableEditor mEditor;
    /**
     * Built once per class from the locale returned by PTResUtil; getNumericFormat uses the
     * grouping and decimal characters below to tell format type 3 apart from type 2.
     */
    private static DecimalFormatSymbols sDecimalFormatSymbols = new DecimalFormatSymbols(PTResUtil.getSpssLocale());
    private static char sDecimalChar = sDecimalFormatSymbols.getDecimalSeparator();
    private static char sGroupChar = sDecimalFormatSymbols.getGroupingSeparator();
    // -----------------------------------------------------------------------------------------------------------------
    // cache
    private Map<String, SetCellPropertiesSpecification> mRowColSetCellMap = new HashMap<>();
    /**
     * ItemInfo for each Labeling item, keyed by encodeFacet of its facet values; filled in the
     * constructor and added to on each switchPage, and entries are never removed, so entries from
     * pages seen earlier stay in the map.
     */
    private Map<String, ItemInfo> mFacetItemInfoMap;
    /**
     * Select items keyed by the global "row_column" string rather than the page row, so the key
     * stays unique across pages.
     */
    private Map<String, IPvtSelectItem> mRowColSelItemMap = new HashMap<>();;
    /**
     * First graph specification of the visualization specification, set once in the constructor;
     * it holds column widths and serves as the fallback style target when a cell has no value.
     */
    private GraphSpecification mGraphSpec;
    /**
     * Values written by setValueAt; getCellValue returns these before it reads the facet
     * structure.
     */
    private Map<String, String> mRowColValueSetMap = new HashMap<>();

    // facet structure per page
    private Map<Integer, FacetStructure> mPageFacetMap = new HashMap<Integer, FacetStructure>();
    // -----------------------------------------------------------------------------------------------------------------
    private CellAlignmentPanel caPanel;
    /**
     * Created on first use by the font and colour setters and reused after that; caPanel above is
     * handled the same way by the alignment setters.
     */
    private CellFontPanel cfPanel;
    /**
     * Found once by getMetaInfo and attached to every select item made after that; while it stays
     * null, the lookup runs again on each makePvtSelectItem.
     */
    private ItemInfo mMetaInfo;
    /**
     * Selection saved by backupSelection; restoreSelection puts it back and then empties this
     * list.
     */
    private ArrayList<IPvtSelectItem> mSelectionBkp = new ArrayList<>();

    /**
     * Creates new DataCell
     * 
     * @param editor
     *            Instance of TableEditor to which this DataCell relates
     */
    public DataCells(TableEditor editor) {
        // The constructor needs the editor's PTInfo to already hold a visualization, because the
        // facet structure, the item map and the graph spec are all built from it here.
        mEditor = editor;
        Visualization v = mEditor.getPivotTableInfo().getVisualization();
        mFacetStructure = new FacetStructure(v);
        DataFilterInfo dInfo = mEditor.getPivotTableInfo().getDataFilterInfo();
        // With paging, numRows counts every page and the new structure is filed under the active
        // page id; without paging it is filed under page 0, which navigateToProperPage never asks
        // for.
        if (null != dInfo && dInfo.getTotalPageCount() > 0) {
            numRows = dInfo.getTotalRows();
            mPageFacetMap.put(dInfo.getActivePageId(), mFacetStructure);
        } else {
            numRows = mFacetStructure.rowCount();
            mPageFacetMap.put(0, mFacetStructure);
        }
        numColumns = mFacetStructure.columnCount();
        // -------------------------------------------------------------------------------------------------------------
        // set facetItemInfoMap
        mFacetItemInfoMap = new HashMap<>();
        // Every Labeling item is indexed by its encoded facet, so getItemInfoByRowCol can find a
        // cell from the facet values alone.
        for (ItemInfo itemInfo : getItemInfos(v)) {
            mFacetItemInfoMap.put(encodeFacet((String[])itemInfo.get(ItemInfo.FACET_KEY)), itemInfo);
        }
        // -------------------------------------------------------------------------------------------------------------
        // set graphSpec
        mGraphSpec = EditorUtil.getFirstGraphSpec(mEditor.getPivotTableInfo().getVisualizationSpecification());
    }

    /**
     * Get DataCell's TableEditor
     */
    public TableEditor getEditor() {
        return mEditor;
    }

    /**
     * Get Footnotes referenced in a table cell at equivalent of (row, column)
     */
    public Footnotes GetReferredFootnotesAt(int row, int column) {
        // The global row is converted to a page row first; null is returned only when the cell has
        // no ItemInfo, and an empty Footnotes object is returned when the cell has no references.
        ItemInfo target = getItemInfo(navigateToProperPage(row, column), column);
        if (target == null) {
            return null;
        }
        IPvtSelectItem sltItem = getSelectItem(row, column);
        PTInfo ptInfo = mEditor.getPivotTableInfo();

        // First source of references: each affix of the cell's format specification contributes
        // its reference id.
        FormatAestheticSpecification formatAes = EditorUtil.getFormatAesSpecForItem(sltItem);
        List<String> footnotes = new LinkedList<String>();

        if (formatAes != null) {
            FormatSpecification fmtSpec = EditorUtil.getFormatSpecForItem(sltItem, ptInfo, formatAes, false);
            if (fmtSpec != null) {
                AffixSpecification[] aSpecs = fmtSpec.getAffixes();
                for (AffixSpecification aSpec : aSpecs) {
                    String ftnId = aSpec.getDefinesReference();
                    footnotes.add(ftnId);
                }
            }
        }

        // Second source, used only when no affix gave a reference: markers taken from the footnote
        // variable. Dashes are removed and the rest is split on commas, and each marker is matched
        // against the "from" value of every footnote mapping. For example "a,b-" becomes
        // ["a","b"].
        if (footnotes.size() == 0) {
            FootnotesSpecification ftSpec = EditorUtil.getFootnotesSpecification(ptInfo);
            if (ftSpec != null) {
                if (EditorUtil.hasMarkerInDataCellFromFootnoteVariable(sltItem, ptInfo, ftSpec)) {
                    String markers = EditorUtil.getMarkersInDataCellFromFootnoteVariable(sltItem, ptInfo, ftSpec);
                    markers = markers.replace("-", "");
                    String[] markerArray = markers.split(",");
                    FootnoteMappingSpecification[] allMappings = ftSpec.getAestheticMappings();
                    for (String cMarker : markerArray) {
                        for (FootnoteMappingSpecification fnSpec : allMappings) {
                            if (cMarker.equals(fnSpec.getFrom().toString())) {
                                String ftnId = fnSpec.getDefinesReference();
                                footnotes.add(ftnId);
                            }
                        }
                    }
                }
            }
        }
        // Both lookups found nothing, so an empty Footnotes object is returned.
        if (footnotes.size() == 0) {
            return new Footnotes();
        }
        return new Footnotes(footnotes, mEditor);
    }

    /**
     * Hide footnotes referred from a table cell
     */
    public void hideFootnotesAt(int row, int column) {
        // The selection is saved in a local copy and cleared, so that HideFootnote acts on this
        // one cell only. The change is fired, and then the saved selection is put back.
        PivotTable ptObj = new PivotTable(mEditor.getPivotTableInfo());

        ArrayList<IPvtSelectItem> selection = new ArrayList<IPvtSelectItem>();
        SelectionMgr selMgr = mEditor.getPivotTableInfo().getSelectionMgr();
        selection.addAll(selMgr);
        selMgr.clear();
        selectCellAt(row, column);
        ptObj.HideFootnote();
        // Fired while only this cell is selected, before the earlier selection is restored.
        mEditor.fireSpecificationChange();
        selMgr.clear();
        selMgr.addAll(selection);
    }

    /**
     * Insert a new footnote.
     * 
     * @param row
     * @param column
     * @param text
     *            the new footnote's text
     * @return index of the new footnote.
     */
    public int insertNewFootnoteAt(int row, int column, String text) {
        // The returned index is the last position in a Footnotes list built after the change
        // fires, so the result is count minus one; with 3 footnotes after the insert it returns 2.
        IPvtSelectItem selItem = getSelectItem(row, column);
        InsertFootnoteAction.insertFootnoteForItem(mEditor.getPivotTableInfo(), text, selItem);
        mEditor.fireSpecificationChange();
        Footnotes footnotes = new Footnotes(mEditor);
        int rval = footnotes.getCount() - 1;
        return rval;
    }

    /**
     * Add a marker to the footnote at the referenced (row,column) in the table.
     * 
     * @param row
     * @param column
     * @param index
     *            index into footnotes of the footnote to be added.
     */
    public void insertSharedFootnoteAt(int row, int column, int index) {

        // Nothing happens and nothing is fired when the cell has no select item.
        IPvtSelectItem selItem = getSelectItem(row, column);
        if (selItem == null) {
            return;
        }
        Footnotes footnotes = new Footnotes(mEditor);
        // An index at or above the footnote count is skipped without error, but the change is
        // still fired below.
        if (index < footnotes.getCount()) {
            PTInfo ptInfo = mEditor.getPivotTableInfo();
            VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();

            String markers = footnotes.getMarker(index);
            String refId = footnotes.getReference(index);
            InsertFootnoteAction.addMarkerToSelectedCell(ptInfo, selItem, visSpec, mGraphSpec, refId, markers);
        }
        mEditor.fireSpecificationChange();
    }

    /**
     * apply column size changed to datacell's mGraphSepc.
     * 
     * @param columnIndex
     * @param columnWidth
     */
    public void reSizeColumn(int columnIndex, int columnWidth) {
        // set column width
        if (columnIndex >= getNumColumns()) {
            // The change is fired even on this out-of-range path, just before the throw; negative
            // indexes are left to getSelectItem, which throws further down.
            mEditor.fireSpecificationChange();
            throw new ArrayIndexOutOfBoundsException();
        }

        // Any width set on the graph-level cell style is removed before the width for this column
        // is written.
        StyleSpecification styleSpec = (StyleSpecification) mGraphSpec.getCellStyle();
        if (styleSpec != null && styleSpec.getWidth() != null) {
            styleSpec.setWidth(null);
        }

        // Row 0 of the column is used to find or create the cell properties, with a style that
        // targets the graph specification; the width is stored in points.
        styleSpec = getStyleForSetting(0, columnIndex, GraphSpecification.class);
        styleSpec.setWidth(new Length(columnWidth, UnitType.PT));
        mEditor.fireSpecificationChange();

    }

    /**
     * Select a table cell.
     * 
     * @return true if this table cell can be selected
     */
    public boolean selectCellAt(int row, int column) {
        // The cell is added to the current selection without clearing it, so when other items were
        // already selected the result is true even if this add changed nothing; the result is
        // false only when the cell has no select item.
        IPvtSelectItem selItem = getSelectItem(row, column);
        if (selItem == null) {
            return false;
        }
        mEditor.getPivotTableInfo().getSelectionMgr().add(selItem);
        int size = mEditor.getPivotTableInfo().getSelectionMgr().size();
        boolean success = (size != 0);
        return success;
    }

    /**
     * One select item is added to the existing selection for each footnote the cell refers to;
     * this does nothing when the cell has no ItemInfo.
     */
    public void selectReferredFootnotesAt(int row, int column) {
        Footnotes rFnttes = GetReferredFootnotesAt(row, column);
        if (rFnttes == null) {
            return;
        }
        int count = rFnttes.getCount();
        for (int i = 0; i < count; i++) {
            IPvtSelectItem selItem = ItemInfoUtils.makePvtSelectItem(rFnttes.getItemInfo(i), mEditor.getPivotTableInfo());
            mEditor.getPivotTableInfo().getSelectionMgr().add(selItem);
        }
    }

    /**
     * Shows footnotes referred from a table cell
     */
    public void showFootnotesAt(int row, int column) {
        // Works like hideFootnotesAt, but saves the selection in the mSelectionBkp field, and
        // fires before the selection is restored.
        PivotTable ptObj = new PivotTable(mEditor.getPivotTableInfo());
        backupSelection();
        selectCellAt(row, column);
        ptObj.ShowFootnote();
        mEditor.fireSpecificationChange();
        restoreSelection();
    }

    /**
     * get cell background color
     */
    public int getBackgroundColorAt(int row, int column) {
        // The background is read from the style whose target is an IntervalSpecification, and
        // white is the default. The read goes through getStyleSpecification, which may retarget a
        // found style to mGraphSpec when the cell value is null.
        SetCellPropertiesSpecification setSpec = getSetCellPropertyViaIPvtSelectItem(row, column);
        StyleSpecification styleSpec;
        styleSpec = getStyleSpecification(row, column, IntervalSpecification.class, setSpec, false);
        if (null != styleSpec) {
            Color backgroudcolor = styleSpec.getColor();
            return ItemInfoUtils.convertColor(backgroudcolor, Color.WHITE);
        }
        // default
        return ItemInfoUtils.translateColor(Color.WHITE);

    }

    /**
     * set cell background color
     */
    public void setBackgroundColorAt(int row, int column, int aValue) {
        // The colour is applied through the font panel to a selection that holds only this cell;
        // here the selection is restored before the change is fired.
        if (cfPanel == null) {
            cfPanel = new CellFontPanel(mEditor.getPivotTableInfo());
        }
        backupSelection();
        selectCellAt(row, column);
        Color backgroundColor = ItemInfoUtils.convertToColor(aValue);
        cfPanel.setBackgroundColor(backgroundColor);
        cfPanel.applyTab();
        restoreSelection();
        mEditor.fireSpecificationChange();

    }

    /**
     * get cell bottom margin
     */
    public int getBottomMarginAt(int row, int column) {
        // Bottom margin read from the Labeling style without creating anything; the result is 0
        // when no style exists.
        return getMargin(row, column, ItemInfoUtils.MarginType.Bottom);
    }

    /**
     * set cell bottom margin.
     */
    public void setBottomMarginAt(int row, int column, int aValue) {
        // The cell properties and a Labeling style are created when missing, and the margin is
        // stored in points.
        StyleSpecification style = getStyleForSetting(row, column, LabelingSpecification.class);
        style.setMarginBottom(new Length(aValue, UnitType.PT));
        mEditor.fireSpecificationChange();
    }

    /**
     * get foreground color
     */
    public int getForegroundColorAt(int row, int column) {
        // Unlike getTextColorAt, this colour comes from the cell's ItemInfo and not from a style
        // specification.
        return ItemInfoUtils.getForegroundColor(getItemInfo(navigateToProperPage(row, column), column));
    }

    /**
     * set foreground color
     */
    public void setForegroundColorAt(int row, int column, int aValue) {
        // The colour is written directly to the Labeling style, which is created if needed,
        // instead of going through the font panel as setTextColorAt does.
        StyleSpecification style = getStyleForSetting(row, column, LabelingSpecification.class);
        style.setColor(ItemInfoUtils.convertToColor(aValue));
        mEditor.fireSpecificationChange();
    }

    /**
     * get cell horizontal alignment(left = 0, right = 1, center = 2, mixed = 3, decimal = 4)type
     * 
     * @return left = 0, right = 1, center = 2, mixed = 3, decimal = 4
     */
    public int getHAlignAt(int row, int column) {
        // Starts at MIXED, so a cell without properties returns 3. The last Labeling style in the
        // list wins. A style with a null text alignment sets htype to null, no branch below
        // matches, and the initial 1 is returned.
        int rval = 1;
        SetCellPropertiesSpecification setCellSpec = getSetCellPropertyViaIPvtSelectItem(row, column);
        TextAlignmentType htype = TextAlignmentType.MIXED;
        if (null != setCellSpec) {
            SetStyleSpecification[] list = setCellSpec.findDescendantsOfType(SetStyleSpecification.class);
            for (SetStyleSpecification setStyleSpec : list) {
                if (setStyleSpec.getTarget() instanceof LabelingSpecification) {
                    StyleSpecification spec = setStyleSpec.getStyle();
                    if (spec != null) {
                        htype = spec.getTextAlignment();
                    }
                }
            }
        }
        if (htype == TextAlignmentType.LEFT) {
            rval = 0;
        } else if (htype == TextAlignmentType.RIGHT) {
            rval = 1;
        } else if (htype == TextAlignmentType.CENTER) {
            rval = 2;
        } else if (htype == TextAlignmentType.MIXED) {
            rval = 3;
        } else if (htype == TextAlignmentType.DECIMAL) {
            rval = 4;
        }
        return rval;

    }

    /**
     * set cell horizontal alignment(left = 0, right = 1, center = 2, mixed = 3, decimal = 4) type.
     * 
     * @param alignment
     *            left = 0, right = 1, center = 2, mixed = 3, decimal = 4
     */
    public void setHAlignAt(int row, int column, int alignment) {
        // Uses the selection backup in ItemInfoUtils rather than the mSelectionBkp field; the
        // change is fired before the selection is restored.
        if (caPanel == null) {
            caPanel = new CellAlignmentPanel(mEditor.getPivotTableInfo());
        }
        ItemInfoUtils.backupSelection(mEditor.getPivotTableInfo());
        selectCellAt(row, column);
        caPanel.setHorAlign(alignment);
        caPanel.applyTab();
        mEditor.fireSpecificationChange();
        ItemInfoUtils.restoreSelection(mEditor.getPivotTableInfo());
    }

    /**
     * get horizontal alignment decimal digits count.
     */
    public int getHDecDigitsAt(int row, int column) {

        // Any negative result from the helper, meaning it was not found or failed, is reported as
        // 0.
        int rval = getHDecDigitsAtSub(row, column);
        if (rval > 0) {
            return rval;
        }
        return 0;
    }

    /**
     * Makes up to 5 attempts while the result is still negative, and any exception resets it to -1
     * for the next attempt. Format-aesthetic cells use their mapped format; other cells use the
     * last SetFormat child that has a format, after addSetFormatAsNeeded has taken a SetFormat
     * from the parent cell that carries a format.
     */
    private int getHDecDigitsAtSub(int row, int column) {
        int rval = -1;
        int tries = 5;
        while ((rval < 0) && (tries-- > 0)) {
            try {
                IPvtSelectItem selItem = getSelectItem(row, column);
                PTInfo ptinfo = mEditor.getPivotTableInfo();
                CellFormatPanel.initCurrencyFormat(ptinfo);
                FormatAestheticSpecification formatAes = EditorUtil.getFormatAesSpecForItem(selItem);
                if (formatAes != null) {
                    FormatSpecification fmtSpec = EditorUtil.getFormatSpecForItem(selItem, ptinfo, formatAes, false);
                    rval = fmtSpec.getMaximumFractionDigits();
                } else {
                    SetCellPropertiesSpecification setCellSpec = getSetCellProperties(row, column, false);
                    SetCellPropertiesSpecification cellWithFnormat = EditorUtil.findParentCellWithFormat(selItem, ptinfo);
                    CellFormatPanel.addSetFormatAsNeeded(setCellSpec, cellWithFnormat);
                    for (CellPropertySpecification child : setCellSpec.getCellProperties()) {
                        if (child instanceof SetFormatSpecification) {
                            SetFormatSpecification sFormat = (SetFormatSpecification)child;
                            FormatSpecification fSpec = sFormat.getFormatChild();
                            if (fSpec != null) {
                                rval = fSpec.getMaximumFractionDigits();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                rval = -1;
            }
        }
        return rval;
    }

    /**
     * set horizontal alignment decimal digits count.
     */
    public void setHDecDigitsAt(int row, int column, int aValue) {
        // Sets the minimum and maximum fraction digits to the same value, so the number of places
        // is fixed; with 2, a value of 1.5 shows as 1.50. Returns without firing when there is no
        // format mapping.
        FormatMappingSpecification fmtMapping = getFormatMappingSepcification(row, column, true);
        if (fmtMapping == null) {
            return;
        }
        FormatSpecification fSpec = fmtMapping.getFormatChild();
        if (fSpec != null) {
            fSpec.setMaximumFractionDigits(aValue);
            fSpec.setMinimumFractionDigits(aValue);
        }
        mEditor.fireSpecificationChange();
    }

    /**
     * Uses the first case index of the cell, or -1 when there are none, to read the string value
     * of the format variable. A mapping whose "from" equals that value is looked up; when the
     * value is also found in the source, that mapping is dropped and, if create is set, a new one
     * is made from it. A null value always yields null.
     */
    private FormatMappingSpecification getFormatMappingSepcification(int row, int column, boolean create) {
        IPvtSelectItem selItem = getSelectItem(row, column);
        FormatAestheticSpecification formatAes = EditorUtil.getFormatAesSpecForItem(selItem);
        ItemInfo itemInfo = selItem.getItemInfo();
        PTInfo ptinfo = mEditor.getPivotTableInfo();
        if (itemInfo == null || formatAes == null) {
            return null;
        }
        int[] casess = (int[])itemInfo.get(ItemInfo.CASES_KEY);
        int cindex = -1;
        if (casess != null && casess.length > 0) {
            cindex = casess[0];
        }
        SourceVariableSpecification vSrcSpec = (SourceVariableSpecification)formatAes.getVariable();
        String val = DataProcessor.getStringValue(cindex, ptinfo, vSrcSpec);
        FormatMappingSpecification mSpec = null;
        if (val != null && val.length() > 0) {
            mSpec = EditorUtil.findFormatMappingByFrom(formatAes, val);
        }
        FormatMappingSpecification fmtMapping = mSpec;
        if (val != null) {
            boolean hasValue = (val.length() > 0
                    && EditorUtil.hasCellFormatValueInSource(ptinfo, vSrcSpec.getSourceName(), val, cindex));
            if (hasValue) {
                fmtMapping = null;
            }
            if (fmtMapping == null && create) {
                fmtMapping = EditorUtil.createFormatMappingSpec(itemInfo, ptinfo, formatAes, cindex, vSrcSpec, val, mSpec);
            }
        }
        return fmtMapping;
    }

    /**
     * Unlike setHDecDigitsAt, only the first SetFormat that has a format child is changed, and
     * only its maximum; returns false when there is none.
     */
    protected static boolean setHDecDigits(SetCellPropertiesSpecification setCellSpec, int numberOfDight) {
        for (CellPropertySpecification child : setCellSpec.getCellProperties()) {
            if (child instanceof SetFormatSpecification) {
                SetFormatSpecification sFormat = (SetFormatSpecification)child;
                FormatSpecification fSpec = sFormat.getFormatChild();
                if (fSpec != null) {
                    fSpec.setMaximumFractionDigits(numberOfDight);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * get cell left margin.
     */
    public int getLeftMarginAt(int row, int column) {
        return getMargin(row, column, ItemInfoUtils.MarginType.Left);
    }

    /**
     * set cell left margin.
     */
    public void setLeftMarginAt(int row, int column, int aValue) {
        StyleSpecification style = getStyleForSetting(row, column, LabelingSpecification.class);
        style.setMarginLeft(new Length(aValue, UnitType.PT));
        mEditor.fireSpecificationChange();
    }

    /**
     * Get Numeric Format for UI
     * 
     * @return Vector
     */
    public Vector<String> getNumericFormatAtEx(int row, int column) {
        // A result that does not start with '.' or ',' is returned as a single entry. Otherwise it
        // is split on that separator: ".-.$... " splits into ["", "-", "$", "", "", " "]. A cell
        // value without "-" then gives ["$", ".", ""], and a negative value gives ["-$", ".", ""].
        Vector<String> rval = new Vector<String>();
        String format = getNumericFormat(row, column, true);
        // [0] => prefix
        // [1] => separator
        // [2] => suffix
        String frmtType = format.substring(0, 1);
        String value = getUnformattedValueAt(row, column);
        if (!frmtType.equals(".") && !frmtType.equals(",")) {
            rval.add(format);
        } else {
            String[] parts = format.split((frmtType.equals(".")) ? "\\." : ",");
            if (value.indexOf("-") < 0) {
                rval.add(parts[2]);
                rval.add(frmtType);
                rval.add(parts[3]);
            } else {
                rval.add(parts[1] + parts[2]);
                rval.add(frmtType);
                rval.add(parts[3] + parts[4]);
            }
        }
        return rval;
    }

    /**
     * get numeric format
     */
    public String getNumericFormatAt(int row, int column) {
        return getNumericFormat(row, column, false);
    }

    /**
     * get numeric format; for currency formats the parts are joined by the separator character, and if isSeparated
     * is true the result is also wrapped in separators.
     */
    public String getNumericFormat(int row, int column, boolean isSeparated) {
        // The format spec comes from the format aesthetic when there is one. Otherwise it comes
        // from the first SetFormat of the selection manager's cell, then of the item's own cell
        // properties, then of the global cell properties, in that order.
        IPvtSelectItem selectItem = getSelectItem(row, column);
        PTInfo ptInfo = mEditor.getPivotTableInfo();
        SelectionMgr selMgrorig = ptInfo.getSelectionMgr();

        FormatAestheticSpecification formatSpec = EditorUtil.getFormatAesSpecForItem(selectItem);
        FormatSpecification adjustableFmtSpec = null;
        if (formatSpec != null) {
            adjustableFmtSpec = EditorUtil.getFormatSpecForItem(selectItem, ptInfo, formatSpec, false);
        } else {
            SetCellPropertiesSpecification cellspec = selMgrorig.getSetCellPropertySpec(selectItem, ptInfo);
            if (cellspec == null) {
                cellspec = ItemInfoUtils.findSetCellProperties(selectItem.getItemInfo(), ptInfo, true, false);
            }
            if (cellspec == null) {
                cellspec = BaseTableProperties.findGlobalSetCellPropertiesSpec(mGraphSpec);
            }
            if (cellspec != null) {
                SetFormatSpecification[] spec = cellspec.findDescendantsOfType(SetFormatSpecification.class);
                if (spec.length > 0) {
                    adjustableFmtSpec = spec[0].getFormatChild();
                }
            }
        }

        int numericFormatType = 0; // 0 is general number format
        if (adjustableFmtSpec != null && EditorUtil.isNumberFormat(adjustableFmtSpec)) {
            String prefix = adjustableFmtSpec.getPrefix();
            String suffix = adjustableFmtSpec.getSuffix();
            // The currency path is taken when there is any prefix, or a suffix other than "%"; so
            // in the else branch the suffix is either null or "%".
            if (prefix != null || (suffix != null && !suffix.equals("%"))) {
                if (CellFormatPanel.isCurrencyFormatInit()) {
                    CellFormatPanel.initCurrencyFormat(ptInfo);
                }

                if (prefix == null) {
                    prefix = "";
                }
                if (suffix == null) {
                    suffix = "";
                }
                // The separator is the second character of the separator string, so ".," gives
                // ","; when the string is null, "," is used.
                String separator = adjustableFmtSpec.getSeparaterCharacters() == null ? "," : adjustableFmtSpec
                        .getSeparaterCharacters().substring(1, 2);
                CellFormatPanel.CellCurrencyFormat[] currencyFormat = CellFormatPanel.getCurrencyFormat();
                // Only the first five currency formats are compared. A match returns negPrefix,
                // allPrefix, allSuffix and negSuffix joined by the separator, and when isSeparated
                // is true the result is also wrapped in separators with a trailing space.
                for (int i = 0; i < 5; i++) {
                    if (prefix.equals(currencyFormat[i].allPrefix) && suffix.equals(currencyFormat[i].allSuffix)) {
                        String rval = currencyFormat[i].negPrefix + separator + currencyFormat[i].allPrefix + separator
                                + currencyFormat[i].allSuffix + separator + currencyFormat[i].negSuffix;
                        if (!isSeparated) {
                            return rval;
                        } else {
                            return separator + rval + separator + " ";
                        }
                    }
                }
                // The fixed result when no currency format matches; it has the same six-part
                // layout that getNumericFormatAtEx splits.
                return ".-.$... ";
            } else { // General Number format
                // Non-currency type indexes: 4 for scientific, 2 for grouping, 3 when the
                // separators start with the locale's grouping then decimal character, 5 when the
                // suffix is "%", 1 for scientific when needed, and 0 otherwise.
                ScientificType scientificType = adjustableFmtSpec.getUseScientific();
                if (scientificType == ScientificType.TRUE) {
                    numericFormatType = 4;
                } else {
                    if (adjustableFmtSpec.getUseGrouping() == Boolean.TRUE) {
                        numericFormatType = 2; // 1,234
                        if (adjustableFmtSpec.getSeparaterCharacters() != null
                                && adjustableFmtSpec.getSeparaterCharacters().startsWith("" + sGroupChar + sDecimalChar)) {
                            numericFormatType = 3; // 1.234
                        }
                    } else {
                        String sufix = adjustableFmtSpec.getSuffix();
                        if (sufix == null) {
                            if (scientificType == ScientificType.WHEN_NEEDED) {
                                numericFormatType = 1;
                            } else {
                                numericFormatType = 0;
                            }
                        } else {
                            numericFormatType = 5;
                        }
                    }
                }
            }
        } else if (adjustableFmtSpec != null && adjustableFmtSpec.getBaseFormat() != null
                && adjustableFmtSpec.getBaseFormat() != DateTimeType.ELAPSEDTIME) {
            // A format that is not a number format, and has a base format other than elapsed time,
            // maps through the date/time index instead.
            numericFormatType = CellFormatPanel.getDateTimeIndex(adjustableFmtSpec);
        }
        // The computed index selects the display name from CellFormatPanel's list of all names.
        return CellFormatPanel.getAllNames()[numericFormatType];
    }

    /**
     * Sets the numeric format of a cell.
     * 
     * @param row
     *            Row index for pivot table.
     * @param column
     *            Column index for pivot table.
     * @param text
     *            Numeric format text.
     * @param separatorsStrIdx
     *            Index of the separator string.
     */
    public void setNumericFormatAt(int row, int column, String text, int separatorsStrIdx) {
        // Null or empty text returns at once without firing a change.
        if (text == null || text.length() == 0) {
            return;
        }
        IPvtSelectItem selItem = getSelectItem(row, column);
        FormatAestheticSpecification mSpec = EditorUtil.getFormatAesSpecForItem(selItem);

        // Only cells with a format aesthetic are written. For other cells the method just fires a
        // change.
        if (mSpec != null) {
            FormatMappingSpecification fmtMapping = EditorUtil.getFormatMappingForItem(selItem, mEditor
                    .getPivotTableInfo(), mSpec, true);
            if (fmtMapping == null) {
                // When no mapping exists, one is created from the first case index, or -1 when
                // there are none, with an empty "from" value.
                int[] cases = (int[])selItem.getItemInfo().get(ItemInfo.CASES_KEY);
                int cellIndex = (cases != null && cases.length > 0) ? cases[0] : -1;
                SourceVariableSpecification vSrcSpec = (SourceVariableSpecification)mSpec.getVariable();
                fmtMapping = EditorUtil.createFormatMappingSpec(selItem.getItemInfo(), mEditor.getPivotTableInfo(),
                        mSpec, cellIndex, vSrcSpec, "", null);
            }
            ItemInfoUtils.setNumberFormat(fmtMapping, mEditor.getPivotTableInfo(), text, separatorsStrIdx);
        }

        mEditor.fireSpecificationChange();

    }

    /**
     * get cell right margin.
     */
    public int getRightMarginAt(int row, int column) {
        return getMargin(row, column, ItemInfoUtils.MarginType.Right);
    }

    /**
     * set cell right margin.
     */
    public void setRightMarginAt(int row, int column, int aValue) {
        StyleSpecification style = getStyleForSetting(row, column, LabelingSpecification.class);
        style.setMarginRight(new Length(aValue, UnitType.PT));
        mEditor.fireSpecificationChange();
    }

    /**
     * get text color
     */
    public int getTextColorAt(int row, int column) {

        // The text colour is read from the Labeling style of the cell found through the selection
        // manager; black is the default.
        SetCellPropertiesSpecification setSpec = getSetCellPropertyViaIPvtSelectItem(row, column);

        StyleSpecification styleSpec;
        styleSpec = getStyleSpecification(row, column, LabelingSpecification.class, setSpec, false);
        if (null != styleSpec) {

            Color color = styleSpec.getColor();
            return ItemInfoUtils.convertColor(color, Color.BLACK);
        }
        // default
        return ItemInfoUtils.translateColor(Color.BLACK);

    }

    /**
     * Resolution order: the spec the selection manager finds for scripts, kept only when it is a
     * data cell; then the common cell for the data area; then the spec the selection manager finds
     * for the item.
     */
    private SetCellPropertiesSpecification getSetCellPropertyViaIPvtSelectItem(int row, int column) {
        IPvtSelectItem selItem = getSelectItem(row, column);
        PTInfo ptInfo = mEditor.getPivotTableInfo();
        SelectionMgr selMgr = ptInfo.getSelectionMgr();
        SetCellPropertiesSpecification setSpec = selMgr.getSetCellPropertySpecForScript(selItem, ptInfo);
        if ((setSpec != null) && (!selMgr.isDataCell(setSpec))) {
            setSpec = selMgr.getCommonCellForDataArea(ptInfo);
        }
        if (null == setSpec) {
            setSpec = selMgr.getCommonCellForDataArea(ptInfo);
        }
        if (null == setSpec) {
            setSpec = selMgr.getSetCellPropertySpec(selItem, ptInfo);
        }
        return setSpec;
    }

    /**
     * set text color
     */
    public void setTextColorAt(int row, int column, int aValue) {
        // Applied through the font panel to a selection that holds only this cell; the selection
        // is restored before the change is fired.
        if (cfPanel == null) {
            cfPanel = new CellFontPanel(mEditor.getPivotTableInfo());
        }
        backupSelection();
        selectCellAt(row, column);
        Color foregroundColor = ItemInfoUtils.convertToColor(aValue);
        cfPanel.setTextColor(foregroundColor);
        cfPanel.applyTab();
        restoreSelection();
        mEditor.fireSpecificationChange();
    }

    /**
     * get text font
     */
    public String getTextFontAt(int row, int column) {
        // Up to 5 lookups of the ItemInfo are made before the font family is read from it.
        return ItemInfoUtils.getFontFamily(getItemInfo(navigateToProperPage(row, column), column, 5));
    }

    /**
     * set text font
     */
    public void setTextFontAt(int row, int column, String aValue) {
        // The cell properties are created when missing, and the family is set through
        // CellPropUtil.
        SetCellPropertiesSpecification theCell = getSetCellProperties(row, column, true);
        CellPropUtil.setDataCellFontFamily(theCell, aValue, mEditor.getPivotTableInfo());
        mEditor.fireSpecificationChange();
    }

    /**
     * get text font size
     */
    public int getTextSizeAt(int row, int column) {
        // Returns 12 when there is no style or no font size; a fractional size is cut down to an
        // int, so 10.5 becomes 10.
        SetCellPropertiesSpecification cell = getSetCellPropertyViaIPvtSelectItem(row, column);
        StyleSpecification styleSpec;
        styleSpec = getStyleSpecification(row, column, LabelingSpecification.class, cell, false);
        if (null != styleSpec) {
            Length length = styleSpec.getFontSize();
            if (length != null) {
                return (int)length.getValue();
            }
        }
        // default
        return 12;
    }

    /**
     * set text font size
     */
    public void setTextSizeAt(int row, int column, int aValue) {
        // The size is given in points and applied through the font panel while only this cell is
        // selected.
        if (cfPanel == null) {
            cfPanel = new CellFontPanel(mEditor.getPivotTableInfo());
        }
        backupSelection();
        selectCellAt(row, column);
        Length fontSize = new Length(aValue, UnitType.PT);
        cfPanel.setFontSize(fontSize);
        cfPanel.applyTab();
        restoreSelection();
        mEditor.fireSpecificationChange();
    }

    /**
     * get text hidden
     */
    public boolean getTextHiddenAt(int row, int column) {
        // Reported as hidden only when visible is set to false; a missing style or a null value
        // counts as shown.
        boolean rval = false;
        StyleSpecification styleSpec = getStyleForDataCell(row, column, LabelingSpecification.class);
        if (null != styleSpec) {
            Boolean visVal = styleSpec.getVisible();
            if ((visVal != null) && !visVal.booleanValue()) {
                rval = true;
            }
        }
        return rval;
    }

    /**
     * set text hidden
     */
    public void setTextHiddenAt(int row, int column, boolean aValue) {
        // Retry on intermittent exceptions
        int countOfRetry = 6;
        // A success sets the counter to -1, which ends the loop. Each failure is swallowed, and
        // the loop check lets up to seven attempts run in total. The change is fired even when
        // every attempt failed.
        do {
            try {
                StyleSpecification style1 = getStyleForSetting(row, column, LabelingSpecification.class);
                style1.setVisible(Boolean.valueOf(!aValue));
                countOfRetry = -1;
            } catch (Exception e) {
            }
        } while (countOfRetry-- > 0);
        mEditor.fireSpecificationChange();
    }

    /**
     * get text underline
     */
    public boolean getTextUnderlinedAt(int row, int column) {
        // True only when underline is set to TRUE; a missing style or a null value gives false.
        boolean rval = false;
        StyleSpecification styleSpec = getStyleForDataCell(row, column, LabelingSpecification.class);
        if (null != styleSpec) {
            Boolean decVal = styleSpec.getFontUnderline();
            if ((decVal != null) && (decVal == Boolean.TRUE)) {
                rval = true;
            }
        }
        return rval;
    }

    /**
     * set text underline
     */
    public void setTextUnderlinedAt(int row, int column, boolean aValue) {
        // The Labeling style is created if needed before the underline flag is written.
        StyleSpecification spec = getStyleForSetting(row, column, LabelingSpecification.class);
        spec.setFontUnderLine(aValue);
        mEditor.fireSpecificationChange();
    }

    /**
     * get text Style (italic = 1, bold = 2, both = 3)
     */
    public int getTextStyleAt(int row, int column) {
        // Bit sum of italic (1) and bold (2), so a bold italic cell gives 3; returns 0 when no
        // style is found.
        int rval = 0;
        SetCellPropertiesSpecification cellscript = getSetCellPropertyViaIPvtSelectItem(row, column);
        StyleSpecification styleSpec = getStyleSpecification(row, column, LabelingSpecification.class, cellscript, false);
        if (styleSpec == null) {
            return rval;
        }
        boolean italic = styleSpec.getFontItalic();
        boolean bold = styleSpec.getFontBold();

        if (italic) {
            rval += 1;
        }
        if (bold) {
            rval += 2;
        }

        return rval;
    }

    /**
     * set text style (italic = 1, bold = 2, both = 3)
     */
    public void setTextStyleAt(int row, int column,  int style) {
        // Values 0 to 3 set both flags. Any other value leaves the panel's flags as an earlier
        // call left them, and the panel is still applied.
        if (cfPanel == null) {
            cfPanel = new CellFontPanel(mEditor.getPivotTableInfo());
        }
        backupSelection();
        selectCellAt(row, column);

        switch (style) {
            case 0: {
                cfPanel.setFontItalic(Boolean.FALSE);
                cfPanel.setFontBold(Boolean.FALSE);
                break;
            }
            case 1: {
                cfPanel.setFontItalic(Boolean.TRUE);
                cfPanel.setFontBold(Boolean.FALSE);
                break;
            }
            case 2: {
                cfPanel.setFontItalic(Boolean.FALSE);
                cfPanel.setFontBold(Boolean.TRUE);
                break;
            }
            case 3: {
                cfPanel.setFontItalic(Boolean.TRUE);
                cfPanel.setFontBold(Boolean.TRUE);
                break;
            }
        }
        cfPanel.applyTab();
        restoreSelection();
        mEditor.fireSpecificationChange();
    }

    /**
     * get cell top margin.
     */
    public int getTopMarginAt(int row, int column) {
        return getMargin(row, column, ItemInfoUtils.MarginType.Top);
    }

    /**
     * Reads through getStyleForDataCell, which creates nothing; 0 is returned when no style
     * exists.
     */
    private int getMargin(int row, int column, ItemInfoUtils.MarginType marginType) {
        StyleSpecification styleSpec = getStyleForDataCell(row, column, LabelingSpecification.class);

        if (null != styleSpec) {
            return ItemInfoUtils.getMarginFromStyle(styleSpec, marginType);
        }
        // default
        return 0;
    }

    /**
     * set cell top margin.
     */
    public void setTopMarginAt(int row, int column, int aValue) {
        // The top margin is written in points to a Labeling style, which is created if needed.
        StyleSpecification style = getStyleForSetting(row, column, LabelingSpecification.class);
        style.setMarginTop(new Length(aValue, UnitType.PT));
        mEditor.fireSpecificationChange();
    }

    /**
     * get cell vertical alignment(top = 0, bottom = 1, center = 2)type.
     * 
     * @return top = 0, bottom = 1, center = 2
     */
    public int getVAlignAt(int row, int column) {
        // POSITIVE maps to 0 (top) and NEGATIVE to 1 (bottom); any other value, or no style at
        // all, gives 2 (center).
        SetCellPropertiesSpecification setCellSpec = getSetCellPropertyViaIPvtSelectItem(row, column);

        StyleSpecification styleSpec;
        styleSpec = getStyleSpecification(row, column, LabelingSpecification.class, setCellSpec, false);

        if (null != styleSpec) {
            RelativeLocationType locationType = styleSpec.getTextLocationVertical();

            if (locationType == RelativeLocationType.POSITIVE) {
                return 0;
            }
            if (locationType == RelativeLocationType.NEGATIVE) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Returns the first SetCellProperties in descendant order that has no union child, or null
     * when there is none.
     */
    private SetCellPropertiesSpecification getCommonCellForDataArea() {
        VisualizationSpecification visSpec = mEditor.getPivotTableInfo().getVisualizationSpecification();
        SetCellPropertiesSpecification[] setCellSpecs = visSpec.findDescendantsOfType(SetCellPropertiesSpecification.class);
        SetCellPropertiesSpecification commonCell = null;
        for (SetCellPropertiesSpecification sc : setCellSpecs) {
            if (sc.getUnionChild() == null) {
                return sc;
            }
        }
        return commonCell;
    }

    /**
     * set cell vertical alignment(top = 0, bottom = 1, center = 2) type.
     * 
     * @param alignment
     *            top = 0, bottom = 1, center = 2
     */
    public void setVAlignAt(int row, int column, int alignment) {
        // Any alignment other than 0, 1 or 2 throws IllegalArgumentException; the change is fired
        // before the selection backup is restored.
        if (caPanel == null) {
            caPanel = new CellAlignmentPanel(mEditor.getPivotTableInfo());
        }
        ItemInfoUtils.backupSelection(mEditor.getPivotTableInfo());
        selectCellAt(row, column);
        switch (alignment) {
            case 0: {
                caPanel.setVerAlign(VerticalAlignmentType.Top);
                break;
            }
            case 1: {
                caPanel.setVerAlign(VerticalAlignmentType.Bottom);
                break;
            }
            case 2: {
                caPanel.setVerAlign(VerticalAlignmentType.Center);
                break;
            }
            default:
                throw new IllegalArgumentException();
        }
        caPanel.applyTab();
        mEditor.fireSpecificationChange();
        ItemInfoUtils.restoreSelection(mEditor.getPivotTableInfo());
    }

    /**
     * Get the un-formatted DataText value displayed in the given cell
     */
    public String getUnformattedValueAt(int row, int column) {
        return getCellValue(row, column, false);
    }

    /**
     * Get the formatted DataText value displayed in the given cell
     */
    public String getValueAt(int row, int column) {
        return getCellValue(row, column, true);
    }

    /**
     * Page navigation runs first, even when a stored value is returned, so the active page can
     * change as a side effect.
     */
    private String getCellValue(int row, int column, boolean formatted) {
        int pageRow = navigateToProperPage(row, column);

        String value = mRowColValueSetMap.get(row + "_" + column);
        // A value set through setValueAt takes precedence
        if (value != null) {
            return value;
        }
        try {
            // The formatted path returns the data label as text. The unformatted path casts the
            // raw data value to String. Any exception is printed and leaves the value null.
            if (formatted) {
                AString aStr = mFacetStructure.getDataLabel(pageRow, column);
                value = (aStr != null) ? aStr.toString() : null;
            } else {
                Object obj = mFacetStructure.getDataValue(pageRow, column);
                value = (obj != null) ? (String)obj : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Throws for any row or column outside the table. With paging, the page id is row / rowBreak
     * and the page row is row % rowBreak; for example, with 100 rows per page, row 250 is row 50
     * of page 2. Without paging the row is returned unchanged.
     */
    private int navigateToProperPage(int row, int column) {
        if (row >= numRows || column >= numColumns || row < 0 || column < 0) {
            throw new ArrayIndexOutOfBoundsException();
        } else {
            PTInfo ptinfo = mEditor.getPivotTableInfo();
            DataFilterInfo dInfo = mEditor.getPivotTableInfo().getDataFilterInfo();
            if (null != dInfo && dInfo.getTotalPageCount() > 0) {
                int temp = row;
                row = row % dInfo.getRowBreakNumber();
                int pid = temp / dInfo.getRowBreakNumber();
                FacetStructure cfs = mPageFacetMap.get(pid);
                // A page not seen before is switched to and gets a new facet structure. A page id
                // at or beyond the page count throws first.
                if (cfs == null) {
                    if (pid >= dInfo.getTotalPageCount()) {
                        throw new ArrayIndexOutOfBoundsException();
                    }
                    switchPage(ptinfo, dInfo, pid, true);
                } else if (!cfs.equals(mFacetStructure)) {
                    switchPage(ptinfo, dInfo, pid, false);
                    mFacetStructure = cfs;
                }
            }
        }
        return row;
    }

    /**
     * Set the value of the given cell
     * 
     * @param value
     *            String to be applied to the given cell
     */
    public void setValueAt(int row, int column, String value) {
        // Page navigation runs first, so the facet lookups below use the page row.
        int pageRow = navigateToProperPage(row, column);

        PTInfo ptinfo = mEditor.getPivotTableInfo();
        ItemInfo itemInfo = getItemInfo(pageRow, column);
        // When no ItemInfo is cached for the cell, one is built from its facet values, tied to the
        // id of the first interval spec.
        if (itemInfo == null) {
            String[] facet = mFacetStructure.getFaceting(pageRow, column);
            Map<ItemInfo.Key, String[]> facetForItemInfoMap = new HashMap<>();
            facetForItemInfoMap.put(ItemInfo.FACET_KEY, facet);
            itemInfo = ItemInfo.makeItemInfo(getSpecificationForId().getId(), facetForItemInfoMap);
        }
        ItemWrapper iw = new ItemWrapper(itemInfo.getId(), null, null, itemInfo, null);
        iw.setItemInfo(itemInfo);

        ArrayList facetReferenceVariables = DataManager.getFacetReferenceVariables(ptinfo);

        Map<ItemWrapper, String> unformattedMap = new HashMap<>();
        unformattedMap.put(iw, value);
        // The new value goes through the undo-aware update, keyed by a wrapper around the item. It
        // is then stored under the global key so that getValueAt returns it from now on.
        DataCellUndoEdit.update(unformattedMap, ptinfo, facetReferenceVariables);
        mRowColValueSetMap.put(row + "_" + column, value);
        mEditor.fireExternalDatChange();
    }

    private void switchPage(PTInfo ptinfo, DataFilterInfo dInfo, int pid, boolean createFacet) {
        // The active page id is set before the user sources are added back to the visualization
        // and the items are read again.
        dInfo.setActivePageId(pid);
        Visualization v = ptinfo.getVisualization();
        Map userSourceMap = v.getUserSources();
        Set<String> keySet = userSourceMap.keySet();
        for (String key : keySet) {
            Source source = (Source)userSourceMap.get(key);
            v.addUserSource(source);
        }

        // Item infos of the new page are merged into the map; keys from earlier pages stay.
        for (ItemInfo itemInfo : getItemInfos(v)) {
            mFacetItemInfoMap.put(encodeFacet((String[])itemInfo.get(ItemInfo.FACET_KEY)), itemInfo);
        }

        // A new structure is built only for a page seen for the first time. For a known page, the
        // caller sets mFacetStructure from mPageFacetMap.
        if (createFacet) {
            mFacetStructure = new FacetStructure(v);
            mPageFacetMap.put(pid, mFacetStructure);
        }
    }

    /**
     * Get how many columns are displayed in the table
     */
    public int getNumColumns() {
        return numColumns;
    }

    /**
     * Get how many rows are displayed in the table
     */
    public int getNumRows() {
        return numRows;
    }

    /**
     * Get the item info of the data cell at (row, column).
     */
    public ItemInfo getDataCellInfo(int row, int column) {
        // Converts the global row to a page row and then looks up the cached item; the result is
        // null when no item matches the cell's facets.
        return getItemInfo(navigateToProperPage(row, column), column);
    }

    // Looks up the item info, trying up to the given number of times.
    private ItemInfo getItemInfo(int row, int column, int retries) {
        // Repeats the lookup until it finds an item or runs out of tries; with retries 0 it
        // returns null without looking.
        ItemInfo itemInfo = null;
        while (itemInfo == null && (retries-- > 0)) {
            itemInfo = getItemInfo(row, column);
        }
        return itemInfo;
    }

    private ItemInfo getItemInfo(int row, int column) {
        return getItemInfoByRowCol(row, column);
    }

    /**
     * The page is switched even on a cache hit, so later page-local reads see the right structure.
     * When the cached ItemInfo is missing after 5 tries, one is built. A null result is not
     * cached, so it is looked up again on the next call.
     */
    private IPvtSelectItem getSelectItem(int row, int column) {
        if (row >= numRows || column >= numColumns || row < 0 || column < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int pageRow = navigateToProperPage(row, column);
        String key = row + "_" + column;
        IPvtSelectItem selItem = mRowColSelItemMap.get(key);
        if (selItem == null) {
            ItemInfo itemInfo = getItemInfo(pageRow, column, 5);
            if (itemInfo == null) {
                itemInfo = buildItemInfo(pageRow, column);
            }
            if (itemInfo == null) {
                return null;
            } else {
                selItem  = makePvtSelectItem(itemInfo);
                mRowColSelItemMap.put(key, selItem);
            }
        }
        return selItem;
    }

    /**
     * Builds an ItemInfo from the cell's facets and asks for its full information. The first full
     * item is returned when one exists; otherwise the partial item is returned, which is null if
     * an exception came before it was made.
     */
    private ItemInfo buildItemInfo(int row, int column) {
        ItemInfo itemInfo = null;
        ItemInfo[] fullItems = null;
        try {
            String[] facet = mFacetStructure.getFaceting(row, column);
            Map<ItemInfo.Key, String[]> facetForItemInfoMap = new HashMap<>();
            facetForItemInfoMap.put(ItemInfo.FACET_KEY, facet);
            itemInfo = ItemInfo.makeItemInfo(getSpecificationForId(), facetForItemInfoMap);
            fullItems = ItemInfoUtils.getFullInformation(itemInfo, mEditor.getPivotTableInfo());
        } catch (Exception e) {
        }
        if (fullItems != null && fullItems.length > 0) {
            return fullItems[0];
        }
        return itemInfo;
    }

    /**
     * Wraps the ItemInfo and attaches the shared meta info, looking that up first when it has not
     * been found yet.
     */
    private IPvtSelectItem makePvtSelectItem(ItemInfo itemInfo) {
        ItemWrapper dummy = new ItemWrapper(itemInfo.getId(), null, null, itemInfo, null);
        dummy.setItemInfo(itemInfo);
        if (mMetaInfo == null) {
            getMetaInfo(itemInfo);
        }
        dummy.setMetaItemInfo(mMetaInfo);
        return dummy;
    }

    /**
     * Finds the meta item info among the items picked at the item's first shape.
     * 
     * @param itemInfo
     */
    private void getMetaInfo(ItemInfo itemInfo) {
        // The items picked at the first shape of the item are searched, and the first one with
        // meta data is kept in mMetaInfo; nothing is done when the item has no shapes.
        Shape[] shapes = (Shape[])itemInfo.get(ItemInfo.SHAPE_KEY);
        if (shapes == null || shapes.length <= 0) {
            return;
        }
        ItemInfo[] infoList = ItemPicker.getPickedItems(shapes[0], mEditor.getPivotTableInfo());
        for (ItemInfo info : infoList) {
            if (info.get(ItemInfo.META_KEY) != null) {
                mMetaInfo = info;
                break;
            }
        }
    }

    /**
     * The first interval spec in the visualization specification; an
     * ArrayIndexOutOfBoundsException is thrown when there is none.
     */
    private Specification getSpecificationForId() {
        IntervalSpecification[] intervals = mEditor.getPivotTableInfo().getVisualizationSpecification()
                .findDescendantsOfType(IntervalSpecification.class);
        return intervals[0];
    }

    /**
     * The result is cached under "row_column" whatever create was, so a later call with create
     * true gets back a cached non-null value without creating one.
     */
    private SetCellPropertiesSpecification getSetCellProperties(int row, int column, boolean create) {
        String key = row + "_" + column;
        SetCellPropertiesSpecification theCell = mRowColSetCellMap.get(key);
        if (theCell == null) {
            theCell = getSetCellProperties(getSelectItem(row, column), create);
            mRowColSetCellMap.put(key, theCell);
        }
        return theCell;
    }

    /**
     * Find a SetStyleSpecification whose Target isInstance of cls. If no matches found, and create is true, create and
     * add a SetStyleSpecification with target cls. If create is true, a SetMetaDataSpecification that links to the
     * returned SetCellPropertiesSpecification is added.
     * 
     * @param cell
     *            to be searched
     * @param cls
     *            to match
     * @param create
     *            true if it is allowed to create the specification. If false and no match found, null is returned.
     * @return null or the first match found.
     */
    protected static SetStyleSpecification getSetStyleSpecificationFor(SetCellPropertiesSpecification cell,
            Class<? extends AbstractSpecification> cls, boolean create) {
        SetStyleSpecification rval = null;
        SetStyleSpecification[] availableSpecs = cell.findDescendantsOfType(SetStyleSpecification.class);
        for (SetStyleSpecification stSpec : availableSpecs) {
            Specification target = stSpec.getTarget();
            if (cls.isInstance(target)) {
                rval = stSpec;
                break;
            }
        }
        if ((rval == null) && create) {
            // A new style targets the first descendant of cls in the top specification, and a
            // SetMetaData records the cell's id under "cellPropId" on the same target. An
            // exception is thrown when the top has no descendant of cls.
            rval = makeSetStyleSpecification(cell.getTop().findDescendantsOfType(cls)[0]);
            cell.addCellProperty(rval);

            SetMetaDataSpecification setMetaData = new SetMetaDataSpecification();
            setMetaData.setMetaData("cellPropId", cell.getId());
            setMetaData.setTarget(cell.getTop().findDescendantsOfType(cls)[0]);
            cell.addCellProperty(setMetaData);
        }
        return rval;
    }

    protected static SetStyleSpecification makeSetStyleSpecification(Specification top) {
        SetStyleSpecification ssSpec = new SetStyleSpecification();
        ssSpec.setTarget(top);
        return ssSpec;
    }

    /**
     * Returns null for a null SetStyle. With create, an empty StyleSpecification is attached when
     * none exists.
     */
    protected static StyleSpecification getStyleSpecification(SetStyleSpecification ssSpec, boolean create) {
        if (null == ssSpec) {
            return null;
        }
        StyleSpecification rval = ssSpec.getStyle();
        if (create && rval == null) {
            rval = new StyleSpecification();
            ssSpec.setStyle(rval);
        }
        return rval;
    }

    private SetCellPropertiesSpecification getSetCellProperties(IPvtSelectItem selItem, boolean create) {
        SetCellPropertiesSpecification rval = null;
        // Returns null when the select item has no ItemInfo. Otherwise the reference variables are
        // passed as an array sized to the facet count, and toArray only allocates a larger one
        // when there are more variables than facets.
        ItemInfo itemInfo = selItem.getItemInfo();
        if (itemInfo == null) {
            return null;
        }
        String[] facetVal = (String[])itemInfo.get(ItemInfo.FACET_KEY);
        VariableSpecification[] arr = new VariableSpecification[facetVal.length];
        rval = getSetCellProperties(EditorUtil.getReferenceVariables(mEditor.getPivotTableInfo()).toArray(arr),
                mGraphSpec, facetVal, selItem, create);
        return rval;
    }

    /**
     * Creates the cell properties, the SetStyle and the style when any are missing, so setters can
     * write to the result without null checks.
     */
    private StyleSpecification getStyleForSetting(int row, int column, Class<? extends AbstractSpecification> cls) {
        SetCellPropertiesSpecification cellprops = getSetCellProperties(row, column, true);
        return getStyleSpecification(row, column, cls, cellprops, true);
    }

    /**
     * A read-only version of getStyleForSetting; it returns null when any level is missing.
     */
    private StyleSpecification getStyleForDataCell(int row, int column, Class<? extends AbstractSpecification> cls) {
        SetCellPropertiesSpecification cellprops = getSetCellProperties(row, column, false);
        return getStyleSpecification(row, column, cls, cellprops, false);
    }

    private StyleSpecification getStyleSpecification(int row, int column, Class<? extends AbstractSpecification> cls,
            SetCellPropertiesSpecification cellprops, boolean create) {
        if (cellprops == null) {
            return null;
        }
        // The check for a null value goes through getValueAt, so it sees values stored by
        // setValueAt and may switch the active page.
        SetStyleSpecification ssSpec = getSetStyleSpecificationFor(cellprops, cls, create);
        if (ssSpec != null) {
            // If value == null the Target needs to change.
            if (getValueAt(row, column) == null) {
                ssSpec.setTarget(mGraphSpec);
            }
        }
        return getStyleSpecification(ssSpec, create);
    }

    private SetCellPropertiesSpecification getSetCellProperties(VariableSpecification[] refVariables,
            GraphSpecification graphSpec, String[] facetVal, IPvtSelectItem selItem, boolean create) {
        SetCellPropertiesSpecification rval;

        // Looks first for an exact facet match among the facet layout's cell properties. The
        // fallback is the parent cell that carries a format, then the common data-area cell.
        SetCellPropertiesSpecification[] list = graphSpec.getFacetLayoutChild().getSetCellProperties();
        rval = findCellProperties(list, refVariables, facetVal);
        // EditorUtil.findParentCellWithFormat finds whether or not a cell has a format.
        SetCellPropertiesSpecification cellWithFormat = EditorUtil.findParentCellWithFormat(selItem,
                mEditor.getPivotTableInfo());
        if (cellWithFormat == null) {
            // Fall back to the common area cell.
            cellWithFormat = getCommonCellForDataArea();
        }
        // Reads with no exact match get the fallback cell. With create, a new spec is built from
        // the selected item, seeded from the fallback.
        if (null == rval && !create) { return cellWithFormat; }
        if (create && rval == null) {
            rval = EditorUtil.createSetCellPropertiesSpec(selItem, mEditor.getPivotTableInfo(), cellWithFormat);
        }
        return rval;
    }

    private SetCellPropertiesSpecification findCellProperties(SetCellPropertiesSpecification[] specs,
            VariableSpecification[] refVariables, String[] facetVal) {
        // Returns the first spec whose conditions match every facet value, or null when none does.
        Map<VariableSpecification, String> whereMap = makeWhereMap(refVariables, facetVal);
        for (SetCellPropertiesSpecification cps : specs) {
            if (isExactMatch(cps, whereMap)) {
                return cps;
            }
        }
        return null;
    }

    private boolean isExactMatch(SetCellPropertiesSpecification cps, Map<VariableSpecification, String> whereMap) {

        // A spec matches only if it has a union whose first intersect holds at least two where
        // clauses. Every clause must include the cell's value for its variable and must not
        // exclude it.
        UnionSpecification unionChild = cps.getUnionChild();
        if (unionChild == null) {
            return false;
        }
        IntersectSpecification[] intersects = unionChild.getIntersectSpecifications();
        if (intersects.length < 1) {
            return false;
        }
        IntersectSpecification intersect = intersects[0];
        WhereSpecification[] wheres = intersect.findDescendantsOfType(WhereSpecification.class);
        if (wheres.length < 2) {
            return false;
        }
        for (WhereSpecification where : wheres) {
            String[] include = where.getIncludeCategories();
            // When the map has no value for the clause's variable, actual is null, isMember is
            // false, and the spec is rejected.
            String actual = whereMap.get(where.getVariableSpecification());
            if (!isMember(include, actual)) { return false; }
            include = where.getExcludeCategories();
            if (isMember(include, actual)) { return false; }
        }
        return true;
    }

    private boolean isMember(String[] include, String actual) {
        // Compares strings with equals, so a null actual value is never a member.
        for (String inc : include) {
            if (inc.equals(actual)) { return true; }
        }
        return false;
    }

    private Map<VariableSpecification, String> makeWhereMap(VariableSpecification[] vSpecs, String[] facetVal) {
        Map<VariableSpecification, String> rval = new HashMap<VariableSpecification, String>();

        // Variables and facet values are paired by position, and null variables are skipped; [A,
        // null, C] with ["x","y","z"] gives {A:"x", C:"z"}.
        for (int i = 0; i < facetVal.length; i++) {
            if (vSpecs[i] != null) {
                rval.put(vSpecs[i], facetVal[i]);
            }
        }

        // The value of each layer is put last, so it replaces any facet value for the same
        // variable.
        List<LayerSpecification> layerSpecs = Arrays.asList(EditorUtil.getLayerWithSourceVariable(mEditor.getPivotTableInfo()));
        for (LayerSpecification layer : layerSpecs) {
            rval.put(layer.getVariable(), layer.getValue());
        }

        return rval;
    }

    // Cache Retrieval
    private ItemInfo getItemInfoByRowCol(int row, int column) {
        // Uses the current facet structure, so the row must already be a page row.
        String encodedStr = encodeFacet(mFacetStructure.getFaceting(row, column));
        return mFacetItemInfoMap.get(encodedStr);
    }

    private ItemInfo[] getItemInfos(Visualization v) {
        Map<ItemInfo.Key, String> requiredAttributes = new HashMap<>();
        // Only Labeling items of the first interval spec are requested, and their full information
        // is returned.
        requiredAttributes.put(ItemInfo.PART_KEY, "Labeling");
        ItemInfo itemInfo = ItemInfo.makeItemInfo(((IntervalSpecification[])v.getSpecification().findDescendantsOfType(
                IntervalSpecification.class))[0], requiredAttributes);
        return ItemInfoUtils.getFullInformation(itemInfo, mEditor.getPivotTableInfo());
    }

    private String encodeFacet(String[] facet) {
        // Each value is followed by "_", so ["a","b"] encodes to "a_b_" and an empty array to "".
        StringBuffer sb = new StringBuffer();
        for (String str : facet) {
            sb.append(str).append('_');
        }
        return sb.toString();
    }

    private void backupSelection() {
        // The current selection is appended to the backup and then cleared, so the next selection
        // holds only what the caller adds.
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr();
        mSelectionBkp.addAll(mgr);
        mgr.clear();
    }

    private void restoreSelection() {
        // The selection is replaced with the backup, and the backup is emptied so that the next
        // backupSelection starts fresh.
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr();
        mgr.clear();
        mgr.addAll(mSelectionBkp);
        mSelectionBkp.clear();
    }
}
