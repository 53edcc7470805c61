/*
 * Converts a grid of table cells to and from RTF for the clipboard. getRtfClipboardData builds a
 * Swing styled document and writes it with RTFEditorKit, putting a tab between cells and a newline
 * after each row. parseRtfClipboard reads RTF through the same kit and splits each text run on
 * newlines and tabs to rebuild the grid, copying each run's font and colors onto its cells.
 * getTableRTFClipboardData takes a different path: it fills two instance lists from
 * TableHtmlToRtfUtil, clearing them first on each call, and renders them with SpssRtfExportUtil.
 * addTableRTFToExporter is static and uses none of the instance state.
 */
package com.qualara.pivottable.gui.clipboard;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.export.IExportOptions;
import com.qualara.shared.export.table_export.common.SpssExportTable;
import com.qualara.shared.export.table_export.common.SpssExportTextItemInfo;
import com.qualara.shared.export.table_export.common.SpssExportableTable;
import com.qualara.shared.export.table_export.rtf.SpssRtfExportUtil;
import com.qualara.shared.export.table_export.rtf.SpssRtfExporter;
import com.qualara.vis.Visualization;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.rtf.RTFEditorKit;

public class RtfClipboardHandler {

    private PTInfo mPTInfo;
    /**
     * Text item infos gathered by the last getTableRTFClipboardData call; each call empties the
     * list and refills it, so the contents belong to one call at a time.
     */
    private LinkedList<SpssExportTextItemInfo> mTextInfoList;
    /**
     * Export tables gathered by the last getTableRTFClipboardData call, refilled on each call
     * alongside mTextInfoList.
     */
    private LinkedList mItemList;
    
    /**
     * Constructor
     */
    public RtfClipboardHandler(PTInfo tableInfo) {
        mTextInfoList = new LinkedList<SpssExportTextItemInfo>();
        mItemList = new LinkedList();
        mPTInfo = tableInfo;
    }

    /**
     * Get RTF content data for RTF clipboard.
     * @param selectedCells
     * @return
     */
    public ByteBuffer getRtfClipboardData(ArrayList<ArrayList<TableCellItem>> selectedCells) {
        // Stays null if inserting or writing fails, so callers can receive null instead of a
        // buffer.
        ByteBuffer rtfClipboardData = null;
        try {
            DefaultStyledDocument doc = new DefaultStyledDocument();
            for (ArrayList<TableCellItem> row : selectedCells) {
                boolean isFirstCell = true;
                for (TableCellItem cellItem : row) {
                    // Tabs go only between cells, so a row of three cells yields two tabs and no
                    // tab at either end.
                    if (isFirstCell)
                        isFirstCell = false;
                    else
                        doc.insertString(doc.getLength(), "\t", null);

                    // Determine attributes for character. Currently, we
                    // only support font, foregrund and background colors.
                    SimpleAttributeSet attr = new SimpleAttributeSet();
                    // A cell without a font gets no family, size, bold or italic attributes, and
                    // RTFEditorKit falls back to its defaults for that text.
                    Font font = cellItem.getFont();
                    if (font != null) {
                        attr.addAttribute(StyleConstants.Family, font
                                .getFamily());
                        attr.addAttribute(StyleConstants.Size, font.getSize());
                        attr.addAttribute(StyleConstants.Bold, font.isBold());
                        attr.addAttribute(StyleConstants.Italic, font
                                .isItalic());
                    }

                    Color color = cellItem.getForegroundColor();
                    if (color != null) {
                        attr.addAttribute(StyleConstants.Foreground, color);
                    }

                    color = cellItem.getBackgroundColor();
                    if (color != null) {
                        attr.addAttribute(StyleConstants.Background, color);
                    }

                    String text = cellItem.getCellText();
                    // Null or empty text inserts nothing, but the separating tab was already
                    // written, so the following cells keep their column positions.
                    if (text != null && text.length() > 0) {
                        // Prefix and suffix from the cell's format specification become part of
                        // the copied text.
                        text = EditorUtil.addPrefixSuffix(text, cellItem
                                .getFormatSpecification());
                        doc.insertString(doc.getLength(), text, attr);
                    }
                }

                // Every row ends with a newline, the last one included; on parsing this produces
                // an empty trailing row, which removeEmptyEndItems drops.
                doc.insertString(doc.getLength(), "\n", null);
            }
            
            // Using RTFEditorKit, Save the document into RTF
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            RTFEditorKit kit = new RTFEditorKit();
            // Writes the whole document, from offset 0 to its length.
            kit.write(os, doc, 0, doc.getLength());
            rtfClipboardData = ByteBuffer.wrap(os.toByteArray());            
        } catch (BadLocationException e) {
            PvtLogger.printStackTrace(e);
        } catch (IOException e) {
            PvtLogger.printStackTrace(e);
        }
        return rtfClipboardData;
    }

    /**
     * Parse clipboard data into our own representation of structure.
     * @param contents
     * @param flavor
     * @return
     */
    public ArrayList<ArrayList<TableCellItem>> parseRtfClipboard(Transferable contents, DataFlavor flavor) {
        
        // Returned even when reading fails, so the caller may get a partly filled or empty grid.
        ArrayList<ArrayList<TableCellItem>> results = new ArrayList<ArrayList<TableCellItem>>();

        DefaultStyledDocument doc = new DefaultStyledDocument();
        try {
            // read document
            Reader reader = flavor.getReaderForText(contents);
            RTFEditorKit kit = new RTFEditorKit();
            kit.read(reader, doc, 0);
            
            // An empty document returns an empty list, with no row added.
            if (doc.getLength() == 0) {
                return results;
            }
            
            // The first row exists before any text is read, so text before the first newline goes
            // into it.
            ArrayList<TableCellItem> row = new ArrayList<TableCellItem>();
            results.add(row);
            // a tab right after another tab, or first in a row, stands for an empty cell
            boolean afterText = false;

            Element rootE = doc.getDefaultRootElement();
            int paraCount = rootE.getElementCount();
            for (int i = 0; i < paraCount; i++) {
                // Each paragraph holds text runs, and each run is an element with a single
                // attribute set. A run can cover several cells or rows, so the code splits each
                // run's text on its own.
                Element paraE = rootE.getElement(i);
                int textRunCount = paraE.getElementCount();
                for (int j = 0; j < textRunCount; j++) {
                    Element textRunE = paraE.getElement(j);

                    int startOffset = textRunE.getStartOffset();
                    int endOffset = textRunE.getEndOffset();
                    AttributeSet textRunAttrs = textRunE.getAttributes();
                    // A paragraph's last run includes the paragraph's closing newline, which the
                    // row tokenizer below turns into a row break.
                    String text = doc.getText(startOffset, endOffset
                            - startOffset);
                    
                    // With delimiters returned as tokens, each "\n" arrives as its own token and
                    // starts a new row. For example, "a\tb\n" yields the tokens "a\tb" and "\n".
                    StringTokenizer rowTokenizer = new StringTokenizer(text, "\n", true);
                    while (rowTokenizer.hasMoreTokens()) {
                        String token = rowTokenizer.nextToken();
                        if ( token.equals("\n") ) {
                            row = new ArrayList<TableCellItem>();
                            results.add(row);
                            // Resetting afterText means a tab at the very start of the next row
                            // counts as an empty cell.
                            afterText = false;
                        }
                        else {
                            // Example trace: "\tx\t\ty" gives an empty cell for the leading tab,
                            // then x. The tab after x only clears afterText. The next tab adds an
                            // empty cell, then comes y, so the row is empty, x, empty, y.
                            StringTokenizer columnTokenizer = new StringTokenizer(token, "\t", true);
                            while (columnTokenizer.hasMoreTokens()) {
                                String cellText = columnTokenizer.nextToken();
                                if (cellText.equals("\t")) {
                                    if (!afterText) {
                                        row.add(new TableCellItem());
                                    }
                                    afterText = false;
                                    continue;
                                }
                                afterText = true;
                                TableCellItem cellItem = new TableCellItem();
                                cellItem.setCellText(cellText);

                                // determine font attributes of this item and
                                // populate the cell item with it.
                                String fontName = (String) textRunAttrs.getAttribute(StyleConstants.Family);
                                Boolean bold = (Boolean) textRunAttrs.getAttribute(StyleConstants.Bold);
                                Boolean italic = (Boolean) textRunAttrs.getAttribute(StyleConstants.Italic);
                                // When both flags are set, the last check overrides the two before
                                // it. For example, bold true and italic true gives BOLD|ITALIC,
                                // while italic alone gives ITALIC.
                                int style = Font.PLAIN;
                                if (bold)
                                    style = Font.BOLD;
                                if (italic)
                                    style = Font.ITALIC;
                                if (bold && italic)
                                    style = Font.BOLD | Font.ITALIC;
                                Integer size = (Integer) textRunAttrs.getAttribute(StyleConstants.Size);
                                // Every cell from the same run gets the same font, because the
                                // attributes are read per run and not per cell.
                                cellItem.setFont(new Font(fontName, style, size.intValue()));
                                
                                // determine color attributes
                                cellItem.setForegroundColor((Color) textRunAttrs.getAttribute(StyleConstants.Foreground));
                                // A run with no color attribute leaves the cell's color null.
                                cellItem.setBackgroundColor((Color) textRunAttrs.getAttribute(StyleConstants.Background));
                                row.add(cellItem);
                            }
                        }
                            
                    }
                    
                }
            }
        } catch (UnsupportedFlavorException e) {
            PvtLogger.printStackTrace(e);
        } catch (IOException e) {
            PvtLogger.printStackTrace(e);
        } catch (BadLocationException e) {
            PvtLogger.printStackTrace(e);
        }

        // Drops only trailing empty rows, such as the one created by the final newline.
        removeEmptyEndItems(results);
        
        return results;
    }    
    
    /**
     * Adds the table of the visualization, restricted to the selected cells
     * if any are given, to the RTF exporter.
     * @param exporter
     * @param visualization
     * @param selectedCells
     */
    public static void addTableRTFToExporter(SpssRtfExporter exporter, Visualization visualization, ArrayList<ArrayList<Rectangle2D>> selectedCells) {
    	// Wraps the table of the visualization so the exporter can take it as an item.
    	SpssExportableTable table = new SpssExportableTable( visualization );
		// A null selection exports the whole table.
		if ( selectedCells != null){
			table.setSelectedCells(selectedCells);
			// When cells are selected, Wrap is switched to Extend. Any other wide-table option is
			// left as it is.
			if(exporter.getWideTableOption() == IExportOptions.WideTablesOptions.WT_Wrap){
				exporter.setWideTableOption(IExportOptions.WideTablesOptions.WT_Extend); // automatically set WideTableOption to "Extend" if table cells are extracted.
			}
		}
        exporter.addItem(table);
    }

    /**
     * Get table RTF content data for RTF clipboard.
     * @param visualization
     * @return
     */
    public ByteBuffer getTableRTFClipboardData(Visualization visualization, boolean exportLegend){
        // Clearing first keeps the tables and text from a previous call out of this output.
        if(mItemList.size() > 0){
            mItemList.clear();
        }
        
        if(mTextInfoList.size() > 0){
            mTextInfoList.clear();
        }
        
        TableHtmlToRtfUtil util = new TableHtmlToRtfUtil(visualization, exportLegend);
        
        Vector itemList = util.getItemList();
        
        // Copies each element of the utility's item list, cast to SpssExportTable, into mItemList
        // in order.
        for (Iterator iter = itemList.iterator(); iter.hasNext();) {
            SpssExportTable item = (SpssExportTable)iter.next();
            mItemList.add(item);
        }
        
        Vector<LinkedList<SpssExportTextItemInfo>> textItemInfoList = util.getTextInfoList();

        // Flattens the nested lists of text infos into one list, keeping their order.
        for (Iterator iter = textItemInfoList.iterator(); iter.hasNext();) {
            LinkedList list = (LinkedList) iter.next();
            for (Iterator iter2 = list.iterator(); iter2.hasNext();) {
                SpssExportTextItemInfo info = (SpssExportTextItemInfo) iter2.next();
                mTextInfoList.add(info);
            }
        }
        String rtfStr = SpssRtfExportUtil.exportAllStr(mItemList, mTextInfoList);
        // getBytes with no charset encodes with the platform default charset.
        ByteBuffer rtfClipboardData = ByteBuffer.wrap(rtfStr.getBytes());
        return rtfClipboardData;
    }
    
    /**
     * Remove rows at the end of results that have no table cell items.
     * @param rows
     */
    private void removeEmptyEndItems(ArrayList<ArrayList<TableCellItem>> rows) {
        // Remove any table row that has no cell items
        for (int i=rows.size()-1; i >= 0; i--) {
            // Walks from the end and stops at the first non-empty row, so empty rows in the middle
            // stay. For example, rows [a], [], [b], [] become [a], [], [b].
            if ( rows.get(i).size() == 0) 
                rows.remove(i);
            else
                break;
        }
    }
}
