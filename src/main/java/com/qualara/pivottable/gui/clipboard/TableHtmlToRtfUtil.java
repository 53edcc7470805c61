/*
 * Turns a visualization into one RTF export table and the ordered list of text infos that goes
 * with it. The constructor does all the work: it renders the visualization as HTML through
 * HTMLTableProcessor, then decorates, normalizes and parses that HTML into a SpssExportTable. It
 * then sets the column widths, optionally attaches titles and footnotes, and collects every text
 * info in reading order. The getters only return what the constructor produced, and they are read
 * by RtfClipboardHandler.getTableRTFClipboardData.
 */
package com.qualara.pivottable.gui.clipboard;

import com.qualara.shared.export.table_export.common.NormalizeHtmlTable;
import com.qualara.shared.export.table_export.common.ParseHtml;
import com.qualara.shared.export.table_export.common.SpssExportTable;
import com.qualara.shared.export.table_export.common.SpssExportTextItemInfo;
import com.qualara.shared.export.table_export.rtf.SpssRtfUtil;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.uitools.util.TraceSettings;
import com.qualara.vis.Visualization;
import com.qualara.vis.processors.html.HTMLTableProcessor;
import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.processors.table.TableItemType;

import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class TableHtmlToRtfUtil {
    
    /**
     * Holds one list per generated table, each with that table's text infos in reading order.
     */
    private Vector<LinkedList<SpssExportTextItemInfo>> mTextInfoList;
    /**
     * Holds at most one table, which is added only after parsing and width setup succeed.
     */
    private Vector<SpssExportTable> mItemList;
    
    /**
     * Constructor
     */
    public TableHtmlToRtfUtil(Visualization visualization, boolean exportLegend){
        mTextInfoList = new Vector<LinkedList<SpssExportTextItemInfo>>();
        mItemList = new Vector<SpssExportTable>();
        
        // Both lists are filled here, so they are complete as soon as construction returns.
        generateSingleRtfTable(visualization, exportLegend);
    }
    
    /**
     * Text information getter.
     */
    public Vector<LinkedList<SpssExportTextItemInfo>> getTextInfoList(){
        return mTextInfoList;
    }
    
    /**
     * Item-list getter.
     */
    public Vector<SpssExportTable> getItemList(){
       return mItemList;
    }
    
    /**
     * Generates an Rtf-Table of current visualization.
     * @param visualization
     * @param exportLegend
     */
    private void generateSingleRtfTable(Visualization visualization, boolean exportLegend){
        ByteArrayOutputStream outputStream = null;
        try{
            outputStream = new ByteArrayOutputStream();
            // Writes UTF-8, matching the charset used to decode the bytes back into a String
            // below.
            OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream, "UTF-8");
            HTMLTableProcessor processor = new HTMLTableProcessor(outputWriter);
            
            // The processor writes the table as HTML into the stream and also keeps the column
            // widths and table items that are read further down.
            visualization.runProcessor(processor);
            
            //Get the table into a String Format.
            String rawHtmlTable = new String(outputStream.toByteArray(), "UTF-8");
            // The HTML is decorated, then normalized, then parsed, and the same NormalizeHtmlTable
            // instance is passed on to parseTable.
            rawHtmlTable = SpssRtfUtil.getRtfDecoratedStr(rawHtmlTable);
            
            NormalizeHtmlTable htmlTable = new NormalizeHtmlTable();
            rawHtmlTable = htmlTable.normalizeTable(rawHtmlTable);
            SpssExportTable rtfTable = ParseHtml.parseTable(rawHtmlTable, htmlTable);
            
            float[] columnWidths = processor.getColumnWidths();
            // The processor's widths are used only when their count matches the parsed columns.
            // For example, a 4-column table with 3 recorded widths takes its widths from the HTML
            // instead.
            if(rtfTable.getColumns() == columnWidths.length){
                rtfTable.setColumnsWidths(columnWidths);
            } else {
                rtfTable.setColumnsWidths(rtfTable.getColumnWidthFromHTML());
            }
            
            // Without the legend flag, no titles or footnotes are attached, so setTextItemInfo
            // finds them null and skips them.
            if (exportLegend) {
                setRtfTableInfo(processor, rtfTable);
            }
            
            mItemList.add(rtfTable);
            setTextItemInfo(rtfTable);
        } catch (Exception e) {
            // Any failure is only traced. The lists may stay empty, or may hold the table without
            // its text infos if setTextItemInfo failed.
            TraceSettings.trace(e.getMessage());
        }
    }
    
    /**
     * Sets the Main Table information
     * @param processor
     * @param rtfTable
     */
    private void setRtfTableInfo(HTMLTableProcessor processor, SpssExportTable rtfTable){
        // Items of any type not listed below are read but ignored, and a later item of the same
        // type replaces an earlier one on the table.
        Iterator table = processor.getTableItems();
        
        while (table.hasNext()) {
            TableItem element = (TableItem) table.next();
            SpssExportTextItemInfo titleInfo = new SpssExportTextItemInfo();
            titleInfo.setText(CharacterUtil.characterIteratorToString(element.getContents()));
            titleInfo.setColor(element.getTextColor());
     
            /*
             * Font Loss possible here, but is there any alternative automatic
             * way to store fonts of textItems (e.g. caption) in textInfo
             */
            Font font = new Font("Monospaced", Font.PLAIN, 12);
            // Only the text and colour come from the table item, and every title or footnote gets
            // this same fixed font.
            titleInfo.setFont(font);
            
            if (element.getType() == TableItemType.TITLE){
                rtfTable.setTableTitle(titleInfo);
            }
            else if (element.getType() == TableItemType.SUB_TITLE) {
                rtfTable.setTableSubTitle(titleInfo);
            }
            else if (element.getType() == TableItemType.SUB_SUB_TITLE) {
                rtfTable.setTableSubSubTitle(titleInfo);
            }
            else if (element.getType() == TableItemType.FOOTNOTE) {
                rtfTable.setTableFooter(titleInfo);
            }
            else if (element.getType() == TableItemType.SUB_FOOTNOTE) {
                rtfTable.setTableSubFooter(titleInfo);
            }
            else if (element.getType() == TableItemType.SUB_SUB_FOOTNOTE) {
                rtfTable.setTableSubSubFooter(titleInfo);
            }
        }
    }
    
    private void setTextItemInfo(SpssExportTable rtfTable){
        LinkedList<SpssExportTextItemInfo> contentList = new LinkedList<SpssExportTextItemInfo>();
        SpssExportTextItemInfo captionTextInfo = rtfTable.getCaptionTextInfo();
        // The list is ordered as caption, then titles from top to bottom, then each grid cell's
        // text infos row by row and left to right, then footers.
        contentList.add(captionTextInfo);
        
        if (rtfTable.getTableTitle() != null) contentList.add(rtfTable.getTableTitle());
        if (rtfTable.getTableSubTitle() != null) contentList.add(rtfTable.getTableSubTitle());
        if (rtfTable.getTableSubSubTitle() != null) contentList.add(rtfTable.getTableSubSubTitle());
        
        int rows = rtfTable.getRows();
        for (int r = 0; r < rows; r++) {
            // The column count is re-read for each row from the table itself.
            int columns = rtfTable.getColumns();
            for(int c = 0; c < columns; c++) {
                LinkedList<SpssExportTextItemInfo> list = (LinkedList) rtfTable.getTableGrid()[r][c].getColumnTextInfoList();
                for (Iterator iter2 = list.iterator(); iter2.hasNext();) {
                    contentList.add((SpssExportTextItemInfo) iter2.next());
                }
            }
        }
        if (rtfTable.getTableFooter() != null) contentList.add(rtfTable.getTableFooter());
        if (rtfTable.getTableSubFooter() != null) contentList.add(rtfTable.getTableSubFooter());
        if (rtfTable.getTableSubSubFooter() != null) contentList.add(rtfTable.getTableSubSubFooter());
        
        // Each call adds one list, matching the single table added to mItemList.
        mTextInfoList.add(contentList);
    }
}
