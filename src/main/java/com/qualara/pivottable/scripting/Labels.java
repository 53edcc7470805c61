package com.qualara.pivottable.scripting;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.ScriptDataUtil;
import com.qualara.pivottable.TableEditor;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.dialogs.cell_properties.EditFootnotesDlg;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.gui.actions.menu_actions.BreakHereAction;
import com.qualara.pivottable.gui.actions.menu_actions.InsertFootnoteAction;
import com.qualara.pivottable.gui.actions.menu_actions.KeepTogetherAction;
import com.qualara.pivottable.gui.actions.menu_actions.RemoveKeepTogetherAction;
import com.qualara.pivottable.gui.actions.menu_actions.SelectDataCellsAction;
import com.qualara.pivottable.gui.actions.menu_actions.SelectDataLabelCellsAction;
import com.qualara.pivottable.gui.actions.menu_actions.ShowAllCategoriesAction;
import com.qualara.pivottable.gui.editing.FootnoteEditHandler;
import com.qualara.pivottable.gui.editing.MouseResizeHandler;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.CellPropInfo;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.FacetStructure;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.util.TextAlignment;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Facet Label script APIs
 */
public class Labels {
    
    /**
     * Constructor
     * 
     * @param editor TableEditor 
     * @param columns If set to true, reference column label commands. Otherwise reference row label commands
     */
    public Labels(final TableEditor editor, final boolean columns) {
        this.mEditor = editor;
        this.columns = columns;
        this.structure = new FacetStructure(editor.getPivotTableInfo().getVisualization());
        itemInfoUtils = new ItemInfoUtils(editor.getPivotTableInfo(), structure);  
        numRows = getRowNums();
        numColumns = getColumnNums();
    }
    
    /**
     * Inserts a page break after the label at the given index
     * (to the right for column labels, below for row labels).
     * 
     * @param row Label index
     */
    public void BreakHere(int row) {
        prepare();        
        IPvtSelectItem pvtSelectItem;
        if (columns) {
            pvtSelectItem = getPvtSelectItem(getNumRows() - 1, row, RETRY_COUNT); 
        } else {
            pvtSelectItem = getPvtSelectItem(row, getNumColumns() - 1, RETRY_COUNT);
        }
        BreakHereAction.addPageBreak(ItemInfoUtils.getSetCellProperties(pvtSelectItem, mEditor.getPivotTableInfo(), false),    	                                  
                columns ? PageBreakType.RIGHT : PageBreakType.BELOW);
        mEditor.fireSpecificationChange();
    }
    
    /**
     * Commits any pending text edit before the table is read or changed.
     */
    private void prepare() {
        PTInfo info = mEditor.getPivotTableInfo();
        if(null != info.getTextEditor()) {
            info.getTextEditor().commitEdit();
        }
    }
    
    /**
     * Saves the current selection into mSelectionBkp and clears the selection.
     */
    private void backupSelection() {
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr();
        mSelectionBkp.clear();
        mSelectionBkp.addAll(mgr);
        mgr.clear();
    }
    
    /**
     * Hides the major tick labels of all levels in the dimension at the given position.
     * 
     * This is a Column label script when columns is set to true, otherwise it is a row label script
     * 
     * @param row Row
     * @param column Column
     */
    public void HideAllLabelsInDimensionAt(int row, int column) {
        if (columns) {
            Vector dims = getColDimensions();
            for (int i = row; i >= 0; i--) {
                FacetLevelSpecification fls = getFacetLevel(i, column, 3);
                if (isDimensionLevel(dims, fls)) {
                    break;
                }
                EditorUtil.setMajorTicksVisibility(fls.getAxis()[0], false);
            }
            for (int i = row + 1; i < numRows; i++) {
                FacetLevelSpecification fls = getFacetLevel(i, column, 3);
                if (isDimensionLevel(dims, fls)) {
                    break;
                }
                EditorUtil.setMajorTicksVisibility(fls.getAxis()[0], false);
            }
        } else {
            int numR = getNumRows();
            for (int i = 0; i < numR; i++) {
                // using column here since it is the row dimension for row labels so don't change column
                HideLabelsInDimensionAt(i, column);
            }
        }
        mEditor.fireSpecificationChange();
    }
    
    /**
     * Compares faceting levels
     * @param arr Array to search
     * @param level Faceting level to compare
     * @return true level is a dimension level in arr
     */
    private boolean isDimensionLevel(Vector<FacetLevelSpecification> arr, FacetLevelSpecification level) {
        for(FacetLevelSpecification ifls : arr) {
            if (ifls.equivalent(level)) {return true;}
        }
        return false;
    }
    
    /**
     * Get column dimension array
     * @return column dimension array
     */
    private Vector<FacetLevelSpecification> getColDimensions() {
        PivotManager pm = new PivotManager(mEditor);
        Vector<FacetLevelSpecification> dims = new Vector<FacetLevelSpecification>();
        for (int i = 0; i < pm.getNumColumnDimensions(); i++) {
            dims.add(pm.getColumnDimension(i).getFacetLevelSpec());
        }
        return dims;
    }
    
    /**
     * Make referred footnotes invisible in the footnote box
     * @param row Row, 0 based
     * @param column Column, 0 based
     */
    public void HideFootnotesAt(int row, int column) {        
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr();
        ArrayList<IPvtSelectItem> selection = new ArrayList<>();
        selection.addAll(mgr);
        PTInfo info = mEditor.getPivotTableInfo();
        mgr.clear();
        SelectLabelAt(row, column);        
        new PivotTable(info).HideFootnote();
        mEditor.fireSpecificationChange();
        mgr.clear();
        mgr.addAll(selection);
    }
    
    /**
     * Get the referred footnotes for the indicated label, if any.
     * @param row Row
     * @param column Column
     * @return Footnotes with foot notes
     */
    public Footnotes GetReferredFootnotesAt(int row, int column) {
        prepare();
        IPvtSelectItem pvtSelectItem = getPvtSelectItem(row, column, RETRY_COUNT);
        List footnotes = ItemInfoUtils.getReferencedFootnotes(pvtSelectItem.getItemInfo());
        if (footnotes == null) {
            return new Footnotes();            
        }
        return new Footnotes(footnotes, mEditor);
    }

    /**
     * Hides every label in the same row (column labels) or column (row labels)
     * that has the same text as the label at the given {@code row/column}.
     * @param row Row
     * @param column Column
     */
    public void HideLabelsInDimensionAt(int row, int column) {
        prepare();
        String value = getValueAt(row, column, false).toString();
        if (columns) {
            for (int i = 0; i < numColumns; i++) {
                if (value.equals(getValueAt(row, i, false).toString())) {
                     StyleSpecification style = getStyleSpecForLabel(row, i, RETRY_COUNT);
                     style.setVisible(false);   
                }
            }
        }
        else {
            for (int i = 0; i < numRows; i++) {
                if (value.equals(getValueAt(i, column, false).toString())) {
                    StyleSpecification style = getStyleSpecForLabel(i, column, RETRY_COUNT);
                    style.setVisible(false);                  
                }
            }  
        }
        mEditor.fireSpecificationChange();
    }
    
    /**
     * Take a given label and all its data invisible.
     * The rows, columns and layers of that category are then not drawn. 
     * @param row Row
     * @param column Column
     */
    public void HideLabelsWithDataAt(int row, int column) {
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr(); 
        ArrayList<IPvtSelectItem> selection = new ArrayList<>(mgr);
        mgr.clear();
        SelectLabelDataAt(row, column);
        PTBaseAction action = mEditor.getPivotTableInfo().getActionManager().getAction("Hide");        
        action.actionPerformed(null);
        mgr.clear();
        mgr.addAll(selection);
        mEditor.fireSpecificationChange();
    }
    
    /**
     * Place a selected label immediately before a given label
     * @param row Row
     * @param column Column
     */
    public void InsertBefore(int row, int column) {
        prepare();
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr();
        if (mgr.isEmpty()) {
            return;
        }
        IPvtSelectItem selItem = null;
        for (int i = mgr.size() - 1; i >= 0; i--) {
            selItem = ((IPvtSelectItem) mgr.get(i));
            String[] ticks = (String[]) selItem.getItemInfo().get(ItemInfo.TICKS_KEY);
            if (null != ticks && ticks.length > 0) {
                break;
            }
        }
        IPvtSelectItem pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
        String selTick = null;
        if (null != selItem) {
            selTick = ((String[]) selItem.getItemInfo().get(ItemInfo.TICKS_KEY))[0];
        }
        String tick = ((String[]) pvtSelectItem.getItemInfo().get(ItemInfo.TICKS_KEY))[0];
        SimpleSortSpecification sort = (SimpleSortSpecification) itemInfoUtils.getSortSpecification(selItem);
        String[] catOrder = sort.getCategoryOrder();
        List<String> catList = new LinkedList<String>();
        for (String s : catOrder) {
            if (s.equals(tick)) {
                catList.add(selTick);
            }
            if(!s.equals(selTick)) {
                catList.add(s);
            }
        }
        String[] catOrderNew = (String[]) catList.toArray(new String[catList.size()]);
        sort.setCategoryOrder(catOrderNew);
        mEditor.fireSpecificationChange();
    }
    
    /**
     * Insert a new footnote with given text into the footnote box,
     * and then referred it in given label.
     * 
     * @param row Row
     * @param column Column
     * @param newText New footnote text
     * @return Footnote number
     */
    public int InsertNewFootnoteAt(int row, int column, String newText) {
        backupSelection();
        SelectLabelAt(row, column);
        FootnoteEditHandler footnoteHandler = new FootnoteEditHandler(mEditor.getPivotTableInfo());
        EditFootnotesDlg dialog = footnoteHandler.handleFootnoteInsertAndEdit(newText);
        if (dialog == null) {
            mEditor.getPivotTableInfo().getSelectionMgr().clear();
            mEditor.getPivotTableInfo().getSelectionMgr().addAll(mSelectionBkp);
            return 0;
        }
        String newUse = dialog.getNewUseRef();
        VisualizationSpecification spec = mEditor.getPivotTableInfo().getVisualizationSpecification();
        GraphSpecification gSpec = EditorUtil.getFirstGraphSpec(spec);
        String newMarker = dialog.getMarker(dialog.getTableModel().getRowCount() -1);
        Iterator<IPvtSelectItem> items = mEditor.getPivotTableInfo().getSelectionMgr().iterator();
        while (items.hasNext()) {
            IPvtSelectItem pvtSelectItem = items.next();
            InsertFootnoteAction.addMarkerToSelectedCell(mEditor.getPivotTableInfo(), pvtSelectItem, spec, gSpec, newUse, newMarker);
        }
        dialog.dispose();
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr();
        mEditor.fireSpecificationChange();
        mgr.clear();
        mgr.addAll(mSelectionBkp);
        Footnotes footnotes = new Footnotes(mEditor);
        return footnotes.getCount() - 1;
    }
    
    /**
     * Builds the select item for the label at the given position,
     * trying again up to {@code rtycnt} more times when none is obtained.
     * 
     * @param row Row
     * @param column Column
     * @param rtycnt Re-try counter which indicates how many times should a re-try make
     * @return Select item
     */
    private IPvtSelectItem getPvtSelectItem(int row, int column, int rtycnt) {
        IPvtSelectItem pvtSelectItem = null;
        boolean successful;
        try {
            pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
            successful = (null == pvtSelectItem) ? false : true;
            if (!successful && rtycnt > 0) {
                pvtSelectItem = getPvtSelectItem(row, column, rtycnt - 1);
            }
        } catch (Exception e) {
            successful = (null == pvtSelectItem) ? false : true;
            if (!successful && rtycnt > 0) {
                pvtSelectItem = getPvtSelectItem(row, column, rtycnt - 1);
            }
        }
        return pvtSelectItem;
    }
    
    /**
     * Insert the specified existing footnotes referred to the given label.
     * @param row Row
     * @param column Column
     * @param footnoteIndex footnote number, defined as the position of this footnote in the footnote box.
     *  The value for the first footnote is 0, the next is 1, etc.
     * @return A value indicates whether the operation was successful
     */
    public boolean InsertSharedFootnoteAt(int row, int column, int footnoteIndex) {
        prepare();
        PTInfo info = mEditor.getPivotTableInfo();
        IPvtSelectItem pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
        if (pvtSelectItem != null) {
            Footnotes footnotes = new Footnotes(mEditor);  
            if (footnoteIndex < footnotes.getCount()) { 
                String marker = footnotes.getMarker(footnoteIndex);
                VisualizationSpecification spec = info.getVisualizationSpecification();
                GraphSpecification gSpec = EditorUtil.getFirstGraphSpec(spec);                
                InsertFootnoteAction.addMarkerToSelectedCell(info, pvtSelectItem, spec, gSpec, marker);
                mEditor.fireSpecificationChange();
                return true;
            }
        }
        return false;
    }
    
    /**
     * Keeps the labels in the index range between the two arguments together on the same page.
     * @param row First index of the range
     * @param column Last index of the range
     */
    public void KeepTogether(int row, int column) {
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr();
        ArrayList<IPvtSelectItem> selection = new ArrayList<IPvtSelectItem>();
        selection.addAll(mgr);
        mgr.clear();
 
        for (int i = Math.min(row, column); i <= Math.max(row, column); i++) {
            IPvtSelectItem pvtSelectItem;
            if (columns) {
                pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(numRows - 1, i, columns);
            } else {
                pvtSelectItem= itemInfoUtils.makePvtSelectItemForLabel(i, numColumns - 1, columns);
            }
            mgr.add(pvtSelectItem);
        }
        
        KeepTogetherAction action = new KeepTogetherAction(mEditor.getPivotTableInfo());
        action.keepTogether();           
        mEditor.fireSpecificationChange();
        mgr.clear();
        mgr.addAll(selection);
        selection.clear();
    }

    /**
     * Removes the page break after the label at the given index.
     * @param row Label index
     */
    public void RemoveBreakHere(int row) {
        prepare();
        IPvtSelectItem pvtSelectItem;
        if (columns) {
            pvtSelectItem = getPvtSelectItem(getNumRows() - 1, row, RETRY_COUNT);
        } else {
            pvtSelectItem = getPvtSelectItem(row, getNumColumns() - 1, RETRY_COUNT);
        }
    	ArrayList<IPvtSelectItem> selitems = new ArrayList<IPvtSelectItem>();
    	selitems.add(pvtSelectItem);
        removePageBreak(PageBreakType.BELOW, PageBreakType.RIGHT, selitems );
    }
    
    /**
     * Remove the cell properties
     * @param breakType PageBreakType
     * @param otherBreakType Second PageBreakType to check
     * @param selItems ArrayList of IPvtSelectItem
     */
    private void removePageBreak(PageBreakType breakType, PageBreakType otherBreakType, ArrayList<IPvtSelectItem> selItems) {
    	for (IPvtSelectItem item : selItems) {
		    SetCellPropertiesSpecification  scp = ItemInfoUtils.getSetCellProperties(item, mEditor.getPivotTableInfo(), false);	    	
		    CellPropertySpecification[] props = scp.getCellProperties();
		    for (CellPropertySpecification prop : props) {
		        if (prop instanceof SetPageBreakSpecification) {									
		        	PageBreakType pb = ((SetPageBreakSpecification) prop).getPageBreakType();		
		        	if (pb == breakType || pb == otherBreakType) {
		        	    scp.remove(prop);				
		        	}		           
		        }		       
		    }
		    if (scp.getCellProperties().length == 0) {
		        scp.getParent().remove(scp);				
		    }
    	}
    	mEditor.fireSpecificationChange();    
    }

    /**
     * Removes the <i>Keep together</i> specification for a range of labels.
     * @param row Row
     * @param column Column
     */
    public void RemoveKeepTogether(int row, int column) {
        prepare();
        ArrayList<IPvtSelectItem> selItems = new ArrayList<IPvtSelectItem>();
        for (int i = Math.min(row, column); i <= Math.max(row, column); i++) {
            IPvtSelectItem pvtSelectItem;
            if (columns) {
                pvtSelectItem = getPvtSelectItem(getNumRows() - 1, i, RETRY_COUNT); 
            } else {
                pvtSelectItem = getPvtSelectItem(i, getNumColumns() - 1, RETRY_COUNT); 
            }
            selItems.add(pvtSelectItem);
        }
        // the range's mark is the one KeepTogether writes through its action: its menu twin removes it
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr();
        ArrayList<IPvtSelectItem> selection = new ArrayList<IPvtSelectItem>(mgr);
        mgr.clear();
        mgr.addAll(selItems);
        new RemoveKeepTogetherAction(mEditor.getPivotTableInfo()).actionPerformed(null);
        mEditor.fireSpecificationChange();
        mgr.clear();
        mgr.addAll(selection);
    }   
    
    /**
     * Selects the data under the specified label.
     * @param row Row
     * @param column Column
     */
    public void SelectDataUnderLabelAt(int row, int column) {
        if(!getTextHiddenAt(row, column) && !getValueAt(row, column, true).equals("")) {
            prepare();
            backupSelection();
            SelectLabelAt(row, column);            
            SelectDataCellsAction action = (SelectDataCellsAction) mEditor.getPivotTableInfo().getActionManager().getAction("SelectDataCells");
            action.actionPerformed(null, true);            
            mEditor.getPivotTableInfo().getSelectionMgr().addAll(mSelectionBkp);
        }
    }
    
    /**
     * Selects the specified label.
     * 
     * @param row Row
     * @param column Column
     */
    public void SelectLabelAt(int row, int column) {
        prepare();
        IPvtSelectItem pvtSelectItem = getPvtSelectItem(row, column, RETRY_COUNT);
        pvtSelectItem.setColumnSelect(columns);        
        mEditor.getPivotTableInfo().getSelectionMgr().add(pvtSelectItem);       
    }
    
    /**
     * Selects the specified label and all its data.
     * @param row Row
     * @param column Column
     */
    public void SelectLabelDataAt(int row, int column) {
        if(!getTextHiddenAt(row, column) && !getValueAt(row, column, true).equals("")) {
            prepare();
            SelectLabelAt(row, column);
            ((SelectDataLabelCellsAction) mEditor.getPivotTableInfo().getActionManager().getAction("SelectLabelCells")).
              actionPerformed(null, true);
        }
    }    
    
    /**
     * Select all footnotes which are referred by the given label.
     * @param row Row
     * @param column Column
     */
    public void SelectReferredFootnotesAt(int row, int column) {
        prepare();
        Footnotes fnotes = GetReferredFootnotesAt(row, column);
        if (fnotes == null) return;
        int numFootnotes = fnotes.getCount();
        for (int i = 0; i < numFootnotes; i++) {
            IPvtSelectItem pvtSelectItem = ItemInfoUtils.makePvtSelectItem(fnotes.getItemInfo(i), mEditor.getPivotTableInfo());
            mEditor.getPivotTableInfo().getSelectionMgr().add(pvtSelectItem);            
        }
    }    

    /**
     * Causes all category labels and all rows, columns and layers from 
     * the category to be drawn, even if previously excluded.
     */
    public void ShowAllLabelsAndDataInDimensionAt() {
        ShowAllCategoriesAction action = new ShowAllCategoriesAction(mEditor.getPivotTableInfo());
        if (action.getMenuItemEnableStatus(null)) {
            action.actionPerformed(null);
        }
        mEditor.fireSpecificationChange();
    }    
    
    /**
     *  Makes the tick labels of all levels in the dimension at the given row/column visible.
     */
    public void ShowAllLabelsInDimensionAt(int row, int column) {
        if (columns) {
            Vector dims = getColDimensions();
            for (int i = row; i >= 0; i--) {
                FacetLevelSpecification fls = getFacetLevel(i, column, 3);
                if (isDimensionLevel(dims, fls)) {
                    break;
                }
                EditorUtil.setMajorTicksVisibility(fls.getAxis()[0], true);
            }
            for (int i = row + 1; i < numRows; i++) {
                FacetLevelSpecification fls = getFacetLevel(i, column, 3);
                if (isDimensionLevel(dims, fls)) {
                    break;
                }
                EditorUtil.setMajorTicksVisibility(fls.getAxis()[0], true);
            }
        } else {
            int numR = getNumRows();
            for (int i = 0; i < numR; i++) {
                // using column here since it is the row dimension for row labels so don't change column
                ShowHiddenDimensionLabelAt(i, column);
            }
        }
        mEditor.fireSpecificationChange();
    }

    /**
     * Make referred footnotes in the footnote box visible.
     * 
     * @param row Row
     * @param column Column
     */
    public void ShowFootnotesAt(int row, int column) {		
        backupSelection();
        SelectLabelAt(row, column);
        new PivotTable(mEditor.getPivotTableInfo()).ShowFootnote();
        mEditor.fireSpecificationChange();
        mEditor.getPivotTableInfo().getSelectionMgr().clear();
        mEditor.getPivotTableInfo().getSelectionMgr().addAll(mSelectionBkp);
    }

    /**
     * Shows the label of the preceding row or column dimension if there is one.
     * Otherwise makes the single label visible.
     * 
     * @param row Row
     * @param column Column
     */
    public void ShowHiddenDimensionLabelAt(int row, int column) {
        PivotManager pmgr = mEditor.getPivotTable().PivotManager();
        Dimension dimension = columns ? pmgr.getColumnDimension(row > 0 ? row - 1 : 0) : pmgr.getRowDimension(column > 0 ? column - 1 : 0);
        if (null != dimension) {
            dimension.ShowLabel();
        } else {
            prepare();
            StyleSpecification style = getStyleSpecForLabel(row, column, RETRY_COUNT);
            style.setVisible(true); 
            mEditor.fireSpecificationChange();
        }      
    }    
    
    /**
     * Swap the selected category with the indicated category
     * @param row Row
     * @param column Column
     */
    public void Swap(int row, int column) {
        prepare();
        SelectionMgr mgr = mEditor.getPivotTableInfo().getSelectionMgr();
        if (mgr.isEmpty()) {            
            return;
        }
        IPvtSelectItem selItem = ((IPvtSelectItem) mgr.get(0));
        IPvtSelectItem selItem2 = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
        String s1 = ((String[]) (String[]) selItem.getItemInfo().get(ItemInfo.TICKS_KEY))[0];
        String s2 = ((String[]) (String[]) selItem2.getItemInfo().get(ItemInfo.TICKS_KEY))[0];
        SimpleSortSpecification sort = (SimpleSortSpecification) itemInfoUtils.getSortSpecification(selItem);
        String[] catOrder = sort.getCategoryOrder();
        for(int i = 0; i < catOrder.length; i++) {
            if (catOrder[i].equals(s1)) {
                catOrder[i] = s2;
            }
            else if (catOrder[i].equals(s2)) {
                catOrder[i] = s1;
            }
        }
        sort.setCategoryOrder(catOrder);
        mEditor.fireSpecificationChange();
    }    
    
    /**
     * Returns the background color for the specified block of labels
     * @param row Row
     * @param column Column
     * @return Color as an integer
     */
    public int getBackgroundColorAt(int row, int column) {
        if (getTextHiddenAt(row, column)) {
            return ItemInfoUtils.translateColor(Color.WHITE);
        }
        prepare();
        IPvtSelectItem pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
        SetCellPropertiesSpecification setCellProperties = getSetCellPropertySpec(pvtSelectItem, false);
        AxisSpecification axis = (AxisSpecification) mEditor.getPivotTableInfo().getVisualizationSpecification().getSpecification(pvtSelectItem.getName());
        Color c = EditorUtil.getLabelCellBackgrdColor(setCellProperties, axis.getMajorTickChild());
        return ItemInfoUtils.convertColor(c, Color.WHITE);
    } 
    
    /**
     * Get style specification
     * @param row Row
     * @param column Column
     * @param rtcnt Retry count
     * @return StyleSpecification
     */
    private StyleSpecification getStyleSpecForLabel(int row, int column, int rtcnt) {
        StyleSpecification spec = null;
        try {
            spec = itemInfoUtils.getCellPropStyleForFacetLabel(row, column, columns);
            if(spec == null && rtcnt > 0) {
                spec = getStyleSpecForLabel(row, column, rtcnt-1);
            }
        } catch (Exception e) {
            if(rtcnt > 0) {
                spec = getStyleSpecForLabel(row, column, rtcnt-1);   
            }
        }
        return spec;
    }
    
    /**
     * Get cell properties
     * @param row Row
     * @param column Column
     * @return CellPropInfo
     */
    private CellPropInfo getCellProperties(int row, int column) {
        prepare();
        IPvtSelectItem pvtSelectItem = getPvtSelectItem(row, column, RETRY_COUNT);
        return itemInfoUtils.getFullCellProperties(pvtSelectItem);        
    }
    
    /** Get the bottom margin in points
     * @param row Row
     * @param column Column
     * @return bottom margin
     */ 
    public int getBottomMarginAt(int row, int column) {
        IPvtSelectItem pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
        return ItemInfoUtils.getBottomMargin(pvtSelectItem.getItemInfo());
    }

    /**
     * Returns the width of a column category label in points.
     * @param row Row
     * @param column Column
     * @return width in points
     */
    public int getColumnLabelWidthAt(int row, int column) {
        int width = 0;
        IPvtSelectItem pvtSelectItem = getPvtSelectItem(row, column, RETRY_COUNT);
        // Start from the width of the label's shape; an explicit non-percentage
        // size (labels) or width (data cells) from the style overrides it
        Shape[] shapes = (Shape[]) itemInfoUtils.getKey(pvtSelectItem, ItemInfo.SHAPE_KEY);
        
        if (null != shapes) {
            width = (int) Math.ceil(new Length(shapes[0].getBounds().width, 
                    UnitType.PX).getValueInUnits(UnitType.PT, 100.0f));
        } 
        StyleSpecification labelStyleSpec = null;
        // get the size(for labels) or the explicit width(for data cells)
        if(!columns) {
            FacetLevelSpecification fls = itemInfoUtils.findFacetLevelSpecByIndex(row, column, columns);
            if(fls != null) {
                labelStyleSpec = (StyleSpecification)(BaseTableProperties.getFirstMajorTicksSpec(fls)).getStyle();
            }
        } else {
             labelStyleSpec = itemInfoUtils.getCellPropStyleForFacetDataColumn(row, column, columns);
        }
        
        if (null != labelStyleSpec) {
            Length len = columns ? labelStyleSpec.getWidth() : labelStyleSpec.getSize();
            if(len != null && !len.isPercentage()) {
                width = (int)len.getValue();
            }
        }    
        return width;    
    } 
    
    /**
     * Get the foreground color
     * @param row Row
     * @param column Column
     * @return getTextColorAt(row, column)
     */
    public int getForegroundColorAt(int row, int column) {
        return getTextColorAt(row, column);
    }
    
    /**
     * Get the horizontal alignment
     * @param row Row
     * @param column Column
     * @return 0 left, 1 right, 2 center, 3 mixed, 4 otherwise
     */
    public int getHAlignAt(int row, int column) {
        IPvtSelectItem pvtSelectItem = getPvtSelectItem(row, column, 3);
        StyleSpecification spec;
        if (EditorUtil.isCornerCell(pvtSelectItem)) {
            AbstractSpecification select = (AbstractSpecification) mEditor.getPivotTableInfo().getVisualizationSpecification().getSpecification(pvtSelectItem.getName());
            spec = ((LabelSpecification) select).getStyle("");
        } 
        else {
            spec = getStyleSpecification(row, column, false);
        }
        if (null == spec) {
            return 2;
        }
        TextAlignmentType textAlignmentType = spec.getTextAlignment();
        if (textAlignmentType.equals(TextAlignmentType.LEFT)) {
            return 0;
        }
        if (textAlignmentType.equals(TextAlignmentType.RIGHT)) {
            return 1;
        }
        if (textAlignmentType.equals(TextAlignmentType.CENTER)) {
            return 2;
        }
        if (textAlignmentType.equals(TextAlignmentType.MIXED)) {
            return 3;
        }
        return 4;
    }
    
    /** Get the left margin in points
     * @param row Row
     * @param column Column
     * @return left margin
     */
    public int getLeftMarginAt(int row, int column) {
        IPvtSelectItem pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);        
        return ItemInfoUtils.getLeftMargin(pvtSelectItem.getItemInfo());
    }
    
    /**
     * Get the number of columns
     * @return numColumns
     */
    public int getNumColumns() {
        if (ScriptDataUtil.isStructureChanged() && !columns) {
            numColumns = getColumnNums();
            ScriptDataUtil.setStructureChanged(false);
        }
        return numColumns;
    }

    /**
     * Get the number of rows
     * @return numRows
     */
    public int getNumRows() {
        if (ScriptDataUtil.isStructureChanged() && columns) {
            numRows = getRowNums();
            ScriptDataUtil.setStructureChanged(false);
        }
        return numRows;
    }
    
    /** Get the right margin in points
     * @param row Row
     * @param column Column
     * @return right margin
     */
    public int getRightMarginAt(int row, int column) {
        IPvtSelectItem pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
        return ItemInfoUtils.getRightMargin(pvtSelectItem.getItemInfo());    
    }    
    
    /**
     * Returns the width of a row category label in points
     * @param row Row
     * @param column Column
     * @return getColumnLabelWidthAt(row, column)
     */
    public int getRowLabelWidthAt(int row, int column) {
        return getColumnLabelWidthAt(row, column);
    }
    
    /**
     * Returns the text color for the specified block of labels.
     * @param row Row
     * @param column Column
     * @return Color as an integer
     */
    public int getTextColorAt(int row, int column) {
        CellPropInfo cellPropInfo = getCellProperties(row, column);      
        if(cellPropInfo == null || cellPropInfo.mForgroundColor == null) {
            return ItemInfoUtils.translateColor(Color.black);
        }
        return ItemInfoUtils.convertColor(cellPropInfo.mForgroundColor, Color.BLACK);
    }   
    
    /**
     * Returns the name of the font for the specified block of labels.
     * 
     * @param row Row
     * @param column Column
     * @return null if cellPropInfo == null, otherwise cellPropInfo.mFontFamily
     */
    public String getTextFontAt(int row, int column) {
        CellPropInfo cellPropInfo = getCellProperties(row, column);      
        if (cellPropInfo == null) {
            return null;
        }
        return cellPropInfo.mFontFamily;        
    }
    
    /**
     * Returns <code>true</code> if the specified labels are explicitly hidden.
     * @param row Row position, 0-based, start form the left-most frame behind the axis
     * @param column Column position, 0-based, start form the top-most frame behind the axis
     * @return Boolean indicates whether or not label was explicitly hidden.
     */
    public boolean getTextHiddenAt(int row, int column) {
        prepare();
        StyleSpecification spec = getStyleSpecification(row, column, false);
        if (null == spec) {
            spec = getFacetStyle(row, column);
        }
        if (null == spec) {
            return true;
        }
        boolean hidden;
        try {
            hidden = !spec.getVisible();
        } catch (Exception e) {
            hidden = false;
        }
        return hidden;
    }
    
    /** Get the text size in points
     * @param row Row
     * @param column Column
     * @return 0 if cellPropInfo == null, otherwise round(new Length(cellPropInfo.mFontSize, 
     * UnitType.PX).getValueInUnits(UnitType.PT, Float.NaN)
     */
    public int getTextSizeAt(int row, int column) {
        CellPropInfo cellPropInfo = getCellProperties(row, column);      
        if (cellPropInfo == null) {
            return 0;
        }
        return (int)Math.round(new Length(cellPropInfo.mFontSize, 
                UnitType.PX).getValueInUnits(UnitType.PT, Float.NaN));        
    }
    
    /**
     * Returns the text style for the specified block of labels.
     * @param row Row
     * @param column Column
     * @return 0 if hidden, if specification == null or plain, 1 if italic only,
     * 2 if bold only, 3 if italic and bold.
     */
    public int getTextStyleAt(int row, int column) {
        if (getTextHiddenAt(row, column)) {
            return 0;
        }
        prepare();
        StyleSpecification spec = getStyleSpecification(row, column, false);
        if (null == spec) {
            return 0;
        }
        int style = 0;
        if (spec.getFontItalic()) style++;
        if (spec.getFontBold()) style += 2;
        return style;
    }   
    
    /**
     * Retrieve the status of the text being underlined or not for the specified label position.
     * @param row Row position, 0-based, start form the left-most frame behind the axis
     * @param column Column position, 0-based, start form the top-most frame behind the axis
     * @return Boolean indicates whether or not text is underlined
     */
    public boolean getTextUnderlinedAt(int row, int column) {
        CellPropInfo cellPropInfo = getCellProperties(row, column);      
        return (cellPropInfo == null) ? false : cellPropInfo.mIsUnderline;     
    }
    
    public int getTextWidthAt(int row, int column) {
        IPvtSelectItem pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
         return itemInfoUtils.getWidthOfTextContents(pvtSelectItem);    
    }
    
    /** 
     * Get the top margin in points
     * @param row Row
     * @param column Column
     * @return top margin
     */
    public int getTopMarginAt(int row, int column) {
        IPvtSelectItem pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
        return ItemInfoUtils.getTopMargin(pvtSelectItem.getItemInfo());
    }  
    
    /**
     * Get the vertical alignment
     * @param row Row
     * @param column Column
     * @return 0 top, 1 bottom, 2 center
     */
    public int getVAlignAt(int row, int column) {
        StyleSpecification spec;
        if (columns && 0 == row && 0 == column) {
            IPvtSelectItem pvtSelectItem = getPvtSelectItem(row, column, 3);
            AbstractSpecification select = (AbstractSpecification) mEditor.getPivotTableInfo().getVisualizationSpecification().getSpecification(pvtSelectItem.getName());
            spec = ((LabelSpecification) select).getStyle("");
        } 
        else {
            spec = getStyleSpecification(row, column, false);
        }
        if (null == spec) {
            return columns ? 1 : 0;
        }
        RelativeLocationType textLoc = spec.getTextLocationVertical();
        if (textLoc.equals(RelativeLocationType.CENTER)) {
            return 2;
        }
        if (textLoc.equals(RelativeLocationType.POSITIVE)) { 
            return 0;
        }
        return 1;
    }      

    /**
     * Get dimension value
     * @param level Level
     * @param root If true, return the formatted axis title, otherwise the unformatted text
     * @return value
     */
    private Object getDimensionValue(FacetLevelSpecification level, boolean root) {
        Object value = null;
        try {
            if (root) {
                value = structure.getFacetAxisTitle(level.getLevel());
            } else {
              value = getUnformattedValue(level);  
            }
        } catch (BadParameterException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Get unformatted value
     * @param fls Facet Level Specification
     * @return sb.toString()
     */
    private Object getUnformattedValue(FacetLevelSpecification fls) {
        StringBuilder sb = new StringBuilder();
        try {
            AttributedCharacterIterator aci = structure.getFacetAxisTitleAci(fls.getLevel()); 
            aci.first();
            while (aci.getIndex() < aci.getEndIndex()) {
                if (null == aci.getAttribute(TextAlignment.REFERENCE)) {
                    sb.append(aci.current());
                }
                aci.next();
            }
        } catch (BadParameterException e) {
            return "";
        }
        return sb.toString();
    }

    
    /**
     * Get the value of the label
     * @param row Row
     * @param column Column
     * @param root If true, return the formatted text, otherwise the text without footnote references
     * @return value
     */
    public Object getValueAt(int row, int column, boolean root) {
        FacetLevelSpecification fls = getFacetLevel(row, column, RETRY_COUNT);
        Object value;
        if (columns) {
            if (0 == row) {
                value = getDimensionValue(fls, root);
            } else {
                value = getValueFromLabel(fls);
                if (null == value) {
                    value = getFacetAxisLabel(0, column, fls.getLevel(), root);
                }
            }
        } else {
            if (0 == column) {
                value = getDimensionValue(fls, root);
            } else {
                value = getValueFromLabel(fls);
                if (null == value) {
                    value = getFacetAxisLabel(row, 0, fls.getLevel(), root);
                }
            }
        }
        return value;
    }
    
    /**
     * Get Facet Axis Label
     * @param row Row
     * @param column Column
     * @param level Level
     * @param root If true, return the formatted label, otherwise the text without footnote references
     * @return the facet axis label
     */
    private String getFacetAxisLabel(int row, int column, int level, boolean root) {
        if (root) {
            return structure.getFacetAxisLabel(row, column, level);
        }
        StringBuilder sb = new StringBuilder();
        AttributedCharacterIterator aci = structure.getFacetAxisLabelAci(row, column, level);
        aci.first();
        while (aci.getIndex() < aci.getEndIndex()) {
            if (null == aci.getAttribute(TextAlignment.REFERENCE)) {
                sb.append(aci.current());
            }
            aci.next();
        }
        return sb.toString();
    }
    
    /**
     * Get value from facet label
     * @param fls Facet Level Specification
     * @return value from the label
     */
    private Object getValueFromLabel(FacetLevelSpecification fls) {
        String value = null;    
        try {
            LabelSpecification labelSpec = fls.getAxis()[0].getLabel();
            if (null != labelSpec) {
                TextSpecification textSpec = labelSpec.getTextSpecifications()[0];
                value = (null == textSpec) ? null : textSpec.getText();
            }
        } catch (NullPointerException e) {
            // do nothing
        }
        return value;
    }
    
    /**
     * Get the facet level
     * @param row Row
     * @param column Column
     * @param rtcnt Retry count
     * @return facet level
     */
    private FacetLevelSpecification getFacetLevel(int row, int column, int rtcnt) {
        FacetLevelSpecification fls = null;
        try{
            fls = itemInfoUtils.findFacetLevelSpecByIndex(row, column, columns);
            if(fls == null && rtcnt > 0) {
                fls = getFacetLevel(row, column, rtcnt-1);
            }
        }catch (Exception e) {
            if(rtcnt > 0) {
                fls = getFacetLevel(row, column, rtcnt-1);  
            }
        }
        return fls;
    }

    /**
     * Set background color
     * @param row Row
     * @param column Column
     * @param color Color
     */
    public void setBackgroundColorAt(int row, int column, int color) {
        if(getTextHiddenAt(row, column)) {
            return;
        }
        prepare();
        IPvtSelectItem pvtSelectItem = itemInfoUtils.makePvtSelectItemForLabel(row, column, columns);
        if (EditorUtil.isCornerCell(pvtSelectItem)) {
            AbstractSpecification spec = (AbstractSpecification) mEditor.getPivotTableInfo().
              getVisualizationSpecification().getSpecification(pvtSelectItem.getName());
            if(spec != null && spec instanceof LabelSpecification) {
                LabelSpecification lSpec = (LabelSpecification)spec;
                FrameStyle style = lSpec.getTextFrameStyle();
                if(style == null) {
                    style = new StyleSpecification();
                    lSpec.setTextFrameStyle(style);
                }
                style.setColor(ItemInfoUtils.convertToColor(color));                
            }
        } 
        else {
            EditorUtil.applyLabelCellBackgrdColor(
                pvtSelectItem,
                getSetCellPropertySpec(pvtSelectItem, true),
                ItemInfoUtils.convertToColor(color),
                mEditor.getPivotTableInfo());    
        }
        mEditor.fireSpecificationChange();
    }

    /**
     * Set the bottom margin 
     * @param row Row
     * @param column Column
     * @param margin Margin
     */
    public void setBottomMarginAt(int row, int column, int margin) {
        prepare();
        StyleSpecification style = itemInfoUtils.getCellPropStyleForFacetLabel(row, column, columns);
        style.setPaddingBottom(new Length(margin, UnitType.PT));
        mEditor.fireSpecificationChange();
    }  
    
    /**
     * Set column label width
     * @param row Row
     * @param column Column
     * @param width Width
     */
    public void setColumnLabelWidthAt(int row, int column, int width){
        if (!getTextHiddenAt(row, column) || width != 0) {
            for (int i = 0; i < 3; i++) {
                try {
                    SafeSetColumnLabelWidthAt(row,column, width);
                    return;
                } catch (Exception e) {}              
            }
            SafeSetColumnLabelWidthAt(row, column, width);
        }
    }   
    
    /**
     * Safe set column label width
     * @param row Row
     * @param column Column
     * @param width Width
     */
    @SuppressWarnings("rawtypes")
    private void SafeSetColumnLabelWidthAt(int row, int column, int width) {
        prepare();
        IPvtSelectItem pvtSelectItem = getPvtSelectItem(row, column, 3);
        Shape[] shape = (Shape[]) pvtSelectItem.getItemInfo().get(ItemInfo.SHAPE_KEY);
         if(null != shape && shape.length > 0) {
            Rectangle field = shape[0].getBounds();
            //set the start point at the bottom right corner
            Point startPoint = new Point((int)(field.getX() + field.width), (int)(field.getY() + field.height)); 
            EditorHitInfo hi = getTargetHitInfo(startPoint);
            if (hi.getSpecification() instanceof MajorTicksSpecification) {
                // a row header: as MouseResizeHandler.endResize does, the size goes on its major ticks style
                ((MajorTicksSpecification) hi.getSpecification()).getStyle().setSize(new Length(width, UnitType.PX));
            } else {
            Point endPoint = new Point(hi.getX() + 3,hi.getY() + 3);
            MouseResizeHandler.endResizeColumn(width, ItemPicker.pick(endPoint, mEditor.getPivotTableInfo()), 
              mEditor.getPivotTableInfo(), true);
            }
            mEditor.fireSpecificationChange();
          }
    }
    
    /**
     * Get the target hit info
     * @param startPoint Start point
     * @return EditorHitInfo candidate 
     */
    private EditorHitInfo getTargetHitInfo(Point startPoint) {
        PTInfo info = mEditor.getPivotTableInfo();
        Collection hitInfoList = null;
        double topYEdge = 0;
        double bottomYEdge = 0;
        int tempHorTolerance = 3;
        FontRenderContext frc = info.getFontRenderContext();
        try {
            int pivotTableHeight = info.getVisualization().getOutputHeight(frc) + 1;
            String hitType;
            double candidate = -90;
            EditorHitInfo targetHitInfo = null;
            hitInfoList = info.getHitInfos(new Rectangle(startPoint.x-1, startPoint.y-1, 2, pivotTableHeight - startPoint.y));  
            Iterator it = hitInfoList.iterator();
            while (it.hasNext()) {
                EditorHitInfo tempHitInfo = (EditorHitInfo) it.next();
                hitType = tempHitInfo.getSubType();
                String type = tempHitInfo.getType();
                if (type != null) {
                    if (type.equals("graph") || type.equals("majorTicks")) {
                        if (tempHitInfo.getWidth() > 0 && tempHitInfo.getHeight() > 0) {
                            if (hitType == null) {
                                topYEdge = tempHitInfo.getY();
                                bottomYEdge = tempHitInfo.getMaxY();
                            } 
                            else {
                                if (hitType.equals("cell") || hitType.equals("tickLabel")) {
                                    double maxX = tempHitInfo.getMaxX();
                                    boolean hitTest = (maxX >= startPoint.x - tempHorTolerance) 
                                      && (maxX <= startPoint.x + tempHorTolerance);
                                    if (hitTest) {
                                        if (startPoint.y >= topYEdge && startPoint.y <= bottomYEdge) {
                                            if (!hitType.equals("tickLabel")) {
                                                return tempHitInfo;
                                            }
                                            double tempCandidate = tempHitInfo.getX(); 
                                            if(tempCandidate > candidate){
                                                targetHitInfo = tempHitInfo;
                                                candidate = tempCandidate;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return targetHitInfo;
        } catch (VisualizationException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Set the foreground color of the Columns/Rows facet labels
     * @param row Row
     * @param column Column
     * @param color Color
     */
    public void setForegroundColorAt(int row, int column, int color) {
        prepare();
        StyleSpecification style = itemInfoUtils.getCellPropStyleForFacetLabel(row, column, columns);
        style.setColor(ItemInfoUtils.convertToColor(color));
        mEditor.fireSpecificationChange();              
    }   
    
    /**
     * Set the horizontal alignment for the specified block of labels.
     * @param row Row position, 0-based, start form the left-most frame behind the axis
     * @param column Column position, 0-based, start form the top-most frame behind the axis
     * @param halign The new horizontal alignment
     */
    public void setHAlignAt(int row, int column, int halign){
        if(getTextHiddenAt(row, column)) {
            return;
        }
        prepare();
        IPvtSelectItem pvtSelectItem = getPvtSelectItem(row, column, 3);
        StyleSpecification spec;
        if (EditorUtil.isCornerCell(pvtSelectItem)) {
            AbstractSpecification select = (AbstractSpecification) mEditor.getPivotTableInfo().getVisualizationSpecification().getSpecification(pvtSelectItem.getName());
            spec = ((LabelSpecification) select).getStyle("");
        } 
        else {
            spec = getStyleSpecification(row, column, true);
        }
        if (null == spec) {
            return;
        }
        spec.setTextAlignment(itemInfoUtils.convertTextAlignment(halign));
        mEditor.fireSpecificationChange();
    }
    
    /**
     * Set the left margin
     * @param row Row
     * @param column Column
     * @param margin Margin
     */
    public void setLeftMarginAt(int row, int column, int margin){       
        prepare();
        StyleSpecification style = itemInfoUtils.getCellPropStyleForFacetLabel(row, column, columns);
        style.setPaddingLeft(new Length(margin, UnitType.PT));
        mEditor.fireSpecificationChange();    
    } 
    
    /**
     * Set the right margin
     * @param row Row
     * @param column Column
     * @param margin Margin
     */
    public void setRightMarginAt(int row, int column, int margin) {
        prepare();
        StyleSpecification style = itemInfoUtils.getCellPropStyleForFacetLabel(row, column, columns);
        style.setPaddingRight(new Length(margin, UnitType.PT));
        mEditor.fireSpecificationChange();
    }
    
    /**
     * Set the row label width
     * @param row Row
     * @param column Column
     * @param width Width
     */
    public void setRowLabelWidthAt(int row, int column, int width) {
        setColumnLabelWidthAt(row, column, width);  
    }
    
    /**
     * Sets the text color to use for displaying the specified block of labels.
     * @param row Row position, 0-based, start form the left-most frame behind the axis
     * @param column Column position, 0-based, start form the top-most frame behind the axis
     * @param color The new text color as an integer
     */
    public void setTextColorAt(int row, int column, int color) {
        setForegroundColorAt(row, column, color);    
    }   

    /**
     * Sets the font to use for displaying the specified block of labels
     * @param row Row position, 0-based, start form the left-most frame behind the axis 
     * @param column Column position, 0-based, start form the top-most frame behind the axis
     * @param font Font name
     */
    public void setTextFontAt(int row, int column, String font) {
        prepare();
        StyleSpecification style = itemInfoUtils.getCellPropStyleForFacetLabel(row, column, columns);
        style.setFontFamily(font);
        mEditor.fireSpecificationChange();          
    }
    
    /**
     * Explicitly shows/hides the specified label.
     * @param row Row position, 0-based, start form the left-most frame behind the axis
     * @param column Column position, 0-based, start form the top-most frame behind the axis
     * @param hidden Specifies whether the label is to be hidden.
     */
    public void setTextHiddenAt(int row, int column, boolean hidden) {
        if(hidden && getTextHiddenAt(row, column)) {
            return;
        }
        prepare();
        StyleSpecification spec = getStyleSpecification(row, column, true);
        if (null == spec) {
            spec = getFacetStyle(row, column);
        }
        spec.setVisible(!hidden);
        mEditor.fireSpecificationChange();
    }
    
    /**
     * Set the text size
     * @param row Row
     * @param column Column
     * @param size Size
     */
    public void setTextSizeAt(int row, int column, int size) {
        prepare();
        StyleSpecification style = itemInfoUtils.getCellPropStyleForFacetLabel(row, column, columns);
        style.setFontSize(new Length(size, UnitType.PT));
        mEditor.fireSpecificationChange();          
    }
    
    /**
     * Sets the text style (normal, bold and/or italic) to use for displaying the 
     * specified block of labels.
     * @param row Row position, 0-based, start form the left-most frame behind the axis
     * @param column Column position, 0-based, start form the top-most frame behind the axis
     * @param textStype One of the following:<br>
     * NORMAL = 0
     * ITALIC = 1
     * BOLD = 2
     * BOLD ITALIC = 3
     */
    public void setTextStyleAt(int row, int column, int textStype) {
        if(getTextHiddenAt(row, column)) {
            return;
        }
        prepare();
        StyleSpecification spec = getStyleSpecification(row, column, true);
        if (null == spec) {
            spec = getFacetStyle(row, column);
        }
        spec.setFontItalic((textStype == 3) || (textStype == 1));
        spec.setFontBold((textStype == 3) || (textStype == 2));
        mEditor.fireSpecificationChange();        
    }
    
    /**
     * Sets the status of the text being underlined or not for the specified label position.
     * @param row Row position, 0-based, start form the left-most frame behind the axis
     * @param column Column position, 0-based, start form the top-most frame behind the axis
     * @param underline Specifies whether the label text is to be underlined or not.
     */
    public void setTextUnderlinedAt(int row, int column, boolean underline) {
        prepare();
        StyleSpecification style = itemInfoUtils.getCellPropStyleForFacetLabel(row, column, columns);
        style.setFontUnderLine(underline);
        mEditor.fireSpecificationChange();          
    } 
    
    /**
     * Set the top margin
     * @param row Row
     * @param column Column
     * @param margin Margin
     */
    public void setTopMarginAt(int row, int column, int margin){
        prepare();
        StyleSpecification style = itemInfoUtils.getCellPropStyleForFacetLabel(row, column, columns);
        style.setPaddingTop(new Length(margin, UnitType.PT));
        mEditor.fireSpecificationChange();
    }    
    
    /**
     * Set the vertical alignment for the specified block of labels.
     * @param row Row position, 0-based, start form the left-most frame behind the axis
     * @param column Column position, 0-based, start form the top-most frame behind the axis
     * @param valign The new vertical alignment
     */
    public void setVAlignAt(int row, int column, int valign) {
        IPvtSelectItem pvtSelectItem = getPvtSelectItem(row, column, 3);
        if (getTextHiddenAt(row, column, pvtSelectItem)) {
            return;
        }
        prepare();
        StyleSpecification spec;
        if (columns && 0 == row && 0 == column) {      
            AbstractSpecification select = (AbstractSpecification) mEditor.getPivotTableInfo().getVisualizationSpecification().getSpecification(pvtSelectItem.getName());
            spec = ((LabelSpecification) select).getStyle("");
        } 
        else {
            spec = getStyleSpecification(row, column, true);
        }
        if (null == spec) {
            return;
        }
        spec.setTextLocationVertical(itemInfoUtils.convertTextLocation(valign));
        mEditor.fireSpecificationChange();
    } 
    
    /**
     * Set the label value
     * @param row Row
     * @param column Column
     * @param value String value
     */
    public void setValueAt(int row, int column, String value) {
        if(getTextHiddenAt(row, column)) {
            return;
        }
        if(value.equals("")){
            value = " ";
        }
        try {
            prepare();
            IPvtSelectItem spec = getPvtSelectItem(row, column, RETRY_COUNT);
            if (null == spec) {
                return;
            }
            Specification selectedSpec = EditorUtil.getSpecFromItemInfo(spec.getItemInfo(), mEditor.getPivotTableInfo());
            if (selectedSpec instanceof AxisSpecification){
                VariableSpecification variableSpec = EditorUtil.getVariableForTheAxis((AxisSpecification) selectedSpec);
                if(variableSpec == null) {
                    return;
                }
                String[] ticks = (String[]) spec.getItemInfo().get(ItemInfo.TICKS_KEY);
                if(ticks == null || ticks.length == 0) {
                    return;
                }
                String t = ticks[0];
                if (variableSpec instanceof SourceVariableSpecification) {
                    SourceVariableSpecification varSpec = (SourceVariableSpecification)variableSpec;
                    RelabelSpecification[] oldRelabels = (RelabelSpecification[]) varSpec.findDescendantsOfType(RelabelSpecification.class);
                    if(oldRelabels == null || oldRelabels.length <= 0) {
                        EditorUtil.setLabelValue(mEditor.getPivotTableInfo(), varSpec, t, value);                   
                    } else {
                        for (RelabelSpecification relabel : oldRelabels) {
                            if(relabel.getFrom() != null && relabel.getFrom().equals(ticks[0])) {
                                relabel.setTo(value);
                            }
                        }
                    }   
                } else if (variableSpec instanceof DerivedVariableSpecification) {
                    DerivedVariableSpecification varSpec = (DerivedVariableSpecification) variableSpec;
                    RelabelSpecification[] oldRelabels = (RelabelSpecification[]) varSpec.findDescendantsOfType(RelabelSpecification.class);
                    if(oldRelabels == null || oldRelabels.length <= 0) {
                        String oldValue = varSpec.getValue();
                        if(oldValue != null && oldValue.length() > 0) {
                            final String constStr = "constant(";
                            if(oldValue.startsWith(constStr)) {
                                oldValue = constStr + value + ")";
                                varSpec.setValue(oldValue);
                            }
                        }
                    } else {
                        for (RelabelSpecification relabel : oldRelabels) {
                            if(relabel.getFrom() != null && relabel.getFrom().equals(ticks[0])) {
                                relabel.setTo(value);
                            }
                        }
                        
                    }
                    
                }
            } else if (selectedSpec instanceof LabelSpecification) {
                TextSpecification[] ts = 
                  (TextSpecification[])((LabelSpecification)selectedSpec).findDescendantsOfType(TextSpecification.class); 
                if (ts.length > 0) {
                    ts[0].setText(value);
                }
            }
            mEditor.fireSpecificationChange();
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }

    /**
     * Get the facet dimension assignment of the first graph
     * @return facet dimension assignment
     */
    private FacetDimensionAssignment getAssignment() {
        VisualizationSpecification visSpec = mEditor.getPivotTableInfo().getVisualizationSpecification();
        GraphSpecification gSpec = EditorUtil.getFirstGraphSpec(visSpec);
        return new FacetDimensionAssignment(gSpec.getFacetingChild());
    }
    
    /**
     * Get facet counter
     * @param assignment FacetDimensionAssignment
     * @param facetType FacetType, ROW represents row labels, and COLUMN represents columns labels 
     * @return facet counter
     */
    private int getFacetCount(FacetDimensionAssignment assignment, FacetType facetType) {
        int c = 0;        
        int facetCount = assignment.getFacetCount();
        for (int i = 1; i <= facetCount; i++) {
            FacetType ft = assignment.facetIndexToFacetType(i);
            if (ft == facetType) {
                VariableSpecification vs = assignment.facetIndexToVariable(i);
                if(vs instanceof DerivedVariableSpecification) {
                    DerivedVariableSpecification drv = (DerivedVariableSpecification) vs;
                    if (drv.getValue() != null && drv.getValue().startsWith("map")) {    
                        FacetLevelSpecification fls = 
                          EditorUtil.getFacetLevelSpec(mEditor.getPivotTableInfo().getVisualizationSpecification(), i);                        
                        if (fls != null){
                            AxisSpecification[] specs = fls.getAxis();
                            if (specs != null && specs.length > 0) {
                                StyleSpecification style = specs[0].getStyle("");
                                if (style != null && style.getVisible() != Boolean.FALSE) {
                                    RelabelSpecification[] oldRelabels = 
                                      (RelabelSpecification[]) drv.findDescendantsOfType(RelabelSpecification.class);
                                    if(oldRelabels.length > 0) {
                                        for (RelabelSpecification relabel : oldRelabels) {
                                            if(relabel.getTo() != null && relabel.getTo().length() > 0) {
                                                c++;
                                                break;
                                            }
                                        }                                        
                                    }
                                }
                            }                         
                        }
                    } else {
                        c++;
                    }
                } else {
                    c++;
                }
            }
        }
        return c;
    }
    
    /**
     * Get Facet Style
     * @param row Row
     * @param column Column
     * @return the style of the first axis' label if it has one, else the style of its
     * major ticks, or null
     */
    private StyleSpecification getFacetStyle(int row, int column) {
        FacetLevelSpecification facetSpec = getFacetLevel(row, column, 3);
        AxisSpecification axisSpec = facetSpec.getAxis()[0];
        LabelSpecification labelSpec = axisSpec.getLabel();
        if (null != labelSpec) {
            return (StyleSpecification) labelSpec.getStyle();
        } else {
            MajorTicksSpecification tickSpec = axisSpec.getMajorTickChild();
            if(null != tickSpec) {
             return (StyleSpecification) tickSpec.getStyle();
            }
        }
        return null;
    }
    
    /**
     * Get Style Specification
     * @param pvtSelectItem Item
     * @param createIfNecessary true to create missing cell property, set style and style specifications
     * @return null if setCellPropertySpec is null or style == null and not creating if necessary
     */
    private StyleSpecification getStyleSpecification(IPvtSelectItem pvtSelectItem, boolean createIfNecessary) {
        SetCellPropertiesSpecification setCellPropertySpec = getSetCellPropertySpec(pvtSelectItem, createIfNecessary);
        if (null == setCellPropertySpec) {
            return null;
        }
        SetStyleSpecification[] specs = (SetStyleSpecification[]) setCellPropertySpec.findDescendantsOfType(
                SetStyleSpecification.class);
        SetStyleSpecification spec = null;
        for (SetStyleSpecification styleSpec : specs) {
            if (styleSpec.getTarget() instanceof MajorTicksSpecification) {
                spec = styleSpec;  
                break;
            }
        }
        if (createIfNecessary && spec == null) {
            spec = new SetStyleSpecification();
            Specification target = ((AxisSpecification) mEditor.getPivotTableInfo().getVisualizationSpecification()
                    .getSpecification(pvtSelectItem.getName())).getMajorTickChild();
            spec.setTarget(target);
            setCellPropertySpec.addCellProperty(spec);
        }
        StyleSpecification style = null;
        if(spec != null) {
            style =  spec.getStyle();
        }
        if (createIfNecessary && style == null) {
            style = new StyleSpecification();
            spec.setStyle(style);
        }
        return style;   
    }
    
    /**
     * Get style specification for the label at row,column
     * @param row Row
     * @param column Column
     * @param createIfNecessary True if missing specifications should be created, otherwise false
     * @return result of getStyleSpecification(IPvtSelectItem, boolean)
     */
    private StyleSpecification getStyleSpecification(int row, int column, boolean createIfNecessary) {
        return getStyleSpecification(getPvtSelectItem(row, column, 3), createIfNecessary);
    }
    
    /**
     * Get text hidden at row,column
     * @param row Row
     * @param column Column
     * @param pvtSelectItem Item
     * @return hidden
     */
    private boolean getTextHiddenAt(int row, int column, IPvtSelectItem pvtSelectItem) {
        StyleSpecification spec = getStyleSpecification(pvtSelectItem, false);
        if (null == spec) {
            spec = getFacetStyle(row, column);
        }
        if (null == spec) {
            return true;
        }
        boolean hidden;
        try {
            hidden = !spec.getVisible();
        } catch (Exception e) {
            hidden = false;
        }
        return hidden;
    }

    /**
     * Get the set cell property specification
     * @param selectItem Item
     * @param createIfNecessary Create the specification if it is not found
     * @return setCellPropertySpec
     */
    private SetCellPropertiesSpecification getSetCellPropertySpec(IPvtSelectItem selectItem, boolean createIfNecessary) {
        if (null == selectItem) {
            return null;
        }
        PTInfo info = mEditor.getPivotTableInfo();
        SetCellPropertiesSpecification setCellPropertySpec = null;
        ArrayList itemInfoArray = EditorUtil.getLabelWhereArray(info);
        String[] ticks = (String[]) selectItem.getItemInfo().get(ItemInfo.TICKS_KEY);
        if (ticks != null && ticks.length > 0) {
            String tick = ticks[0];
            setCellPropertySpec = EditorUtil.findSetCellPropertiesSpecification(selectItem, tick, itemInfoArray, info);
            if (createIfNecessary && setCellPropertySpec == null) {
                setCellPropertySpec = EditorUtil.createSetCellPropertiesForLabel(selectItem, tick, info, true);                
            }
        }        
        return setCellPropertySpec;
    }    
    
    /**
     * Get the number of rows
     * @return number of rows
     */
    private int getRowNums() {
        int rows = tryGetRowNums();
        if (rows < 0) {
            throw new RuntimeException();
        }
        return rows;
    }

    
    /**
     * Get the number of columns
     * @return number of columns
     */
    private int getColumnNums() {
        int cols = tryGetColumnNums();
        if (cols < 0) {
            throw new RuntimeException();
        }
        return cols;
    }
    
    /**
     * Try to get column nums
     * @return number of columns, or -1 if all attempts failed
     */
    private int tryGetColumnNums() {
        int colNum = -1;   
        int rt = 3;            
        do{
            try {
                if(rt < 3){
                    Thread.sleep(100);
                }
                FacetDimensionAssignment assign = getAssignment();
                if(columns) {
                   colNum = itemInfoUtils.getNumColumns();
                } else {
                    colNum = getFacetCount(assign, FacetType.ROW);
                }
            } catch(Exception e) {
                // retried by the loop
            }
        }while(colNum < 0 && rt-- > 0);
        return colNum;
    }
       
    /**
     * Try to get row nums
     * @return number of rows, or -1 if all attempts failed
     */
    private int tryGetRowNums() {
        int rowNum = -1;  
        int rt = 3;         
        do{    
            try {               
                if(rt < 3){
                    Thread.sleep(100);
                }
                FacetDimensionAssignment assign = getAssignment();
                if(columns) {
                    rowNum = getFacetCount(assign, FacetType.COLUMN);
                } else {
                    rowNum = itemInfoUtils.getNumRows();
                }  
            }catch (Exception e) {
                // retried by the loop
            }     
        }while(rowNum < 0 && rt-- > 0);
        return rowNum;
    }

    private int numRows, numColumns;
    private final TableEditor mEditor;
    private final boolean columns;
    private final ItemInfoUtils itemInfoUtils;
    private final FacetStructure structure;
    private static final int RETRY_COUNT = 5;
    private java.util.ArrayList<IPvtSelectItem> mSelectionBkp = new java.util.ArrayList<IPvtSelectItem>();
}
