/*
 * Converts pivot-table content into an Excel (HSSF/BIFF) workbook for the clipboard, either from a
 * grid of captured TableCellItem rows or directly from a Visualization's table layout. Both paths
 * share the same styling approach: each cell is formatted on one reusable scratch style, which
 * getSharedStyle then swaps for a workbook style keyed by its visible properties, so identical
 * cells share one style object. Colors are mapped to the workbook palette by getNearestColor. The
 * byte-array entry points serialize the workbook in memory and return null if any step throws.
 */
package com.qualara.pivottable.gui.clipboard;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.export.DocumentExportOptions;
import com.qualara.shared.export.IExportOptions;
import com.qualara.shared.export.table_export.ExcelExporter;
import com.qualara.shared.export.table_export.common.SpssExportableTable;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.table.TableExportProcessor;
import com.qualara.vis.processors.table.TableItem;
import com.qualara.vis.processors.table.TableItemType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.ScientificType;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayOutputStream;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

public class BiffClipboardHandler 
{
    public BiffClipboardHandler (PTInfo info)
    {
    }
   
    /**
     * Create and add the exportable table to the excel exporter's workbooks.
     *
     * @param excelExporter PivotTable excel exporter
     * @param visualization PivotTable visualization
     */
    public static void addTableToExcelExporter (final ExcelExporter excelExporter, 
            Visualization visualization, ArrayList<ArrayList<Rectangle2D>> selectedCellInfo)
    {
        // Wraps the visualization so the exporter can walk its table; the selection, when given,
        // is attached before export so the exporter sees it.
        final SpssExportableTable exportableTable = new SpssExportableTable (visualization);
        // With a null selection setSelectedCells is never called, so the table is exported without
        // a selection set.
        if (selectedCellInfo != null)
        {
            exportableTable.setSelectedCells (selectedCellInfo);
        }
        final DocumentExportOptions exportOptions = new DocumentExportOptions ();

        // The layer option follows the table's own all-layers flag, so the caller cannot override
        // which layers are exported here.
        exportOptions.setPivotTableOption (exportableTable.isExportAllLayers () ? IExportOptions.PivotTableOptions.PTExportAllLayers 
                : IExportOptions.PivotTableOptions.PTExportVisibleLayer);
        excelExporter.doDocExcelExport (exportableTable, exportOptions);
        // The exporter's stream is closed right after the export, so this call ends that
        // exporter's output and it should not receive further tables.
        excelExporter.closeStream ();
    }

    /**
     * Builds a one-sheet workbook from rows of captured cells and returns its serialized bytes.
     * Any exception from filling or writing is logged and turned into a null result, so callers
     * must handle null instead of catching.
     */
    public byte [] getByteArrayForSelectedCells(ArrayList<ArrayList<TableCellItem>> pCellInfoRows)
    {
        HSSFWorkbook wb = new HSSFWorkbook();
        ByteArrayOutputStream workBookOutputStream = new ByteArrayOutputStream();
        try
        {
            // The sheet must be fully filled before write, because the workbook is serialized once
            // and the stream is not reused.
            fillSheet (pCellInfoRows, wb);
            wb.write(workBookOutputStream);
            workBookOutputStream.close();
        }
        catch (Exception e)
        {
            PvtLogger.printStackTrace(e);            
            return null;
        }
        return workBookOutputStream.toByteArray();
    }

    /**
     * Create and return a byte array that represents the table
     * of the given visualization as an excel workbook.
     *
     * @param visualization PivotTable visualization
     * @return a byte array of the excel export of the table
     */
    public static byte [] getByteArrayForTable (Visualization visualization, boolean exportVisibleLayer)
    {
        HSSFWorkbook wb = new HSSFWorkbook ();
        ByteArrayOutputStream workBookOutputStream = new ByteArrayOutputStream ();
        try
        {
            // The boolean is passed straight through: true keeps every table row, false trims the
            // sheet to the header and data rows.
            createExcelTable (wb, exportVisibleLayer, visualization);
            wb.write(workBookOutputStream);
            workBookOutputStream.close();
        }
        catch (Exception e)
        {
            PvtLogger.printStackTrace(e);
            return null;
        }
        return workBookOutputStream.toByteArray();
    }

    private void fillSheet (ArrayList<ArrayList<TableCellItem>> pCellInfo, HSSFWorkbook pWb)
    {
        // Each row in pCellInfo becomes one sheet row and each item one cell at the same index, so
        // ragged input rows produce ragged sheet rows.
        HSSFSheet sheet = pWb.createSheet ("new sheet");
        int rowCount = pCellInfo.size ();
        // blankStyle is never modified and serves as the reset template; scratchStyle is rebuilt
        // for every cell and never left on a cell, because getSharedStyle replaces it.
        HSSFCellStyle blankStyle = pWb.createCellStyle ();
        HSSFCellStyle scratchStyle = pWb.createCellStyle ();
        // styleCache maps a style key to a reusable workbook style, and fontCache maps size, name,
        // text color, italic and bold to one HSSFFont, so repeated formatting does not create a
        // new style or font per cell.
        Map<String, HSSFCellStyle> styleCache = new HashMap<String, HSSFCellStyle> ();
        Map<String, HSSFFont> fontCache = new HashMap<String, HSSFFont> ();

        for (int i = 0; i < rowCount; i++)
        {
            HSSFRow poiRow = sheet.createRow (i);
            ArrayList<TableCellItem> rowItems = pCellInfo.get (i);
            int rowSize = rowItems.size ();

            for (int j = 0; j < rowSize; j++)
            {
                HSSFCell cell = poiRow.createCell (j);
                HSSFCellStyle style = scratchStyle;
                // Resetting the scratch style from blankStyle clears the previous cell's fill,
                // font, format and alignment before this cell is styled.
                style.cloneStyleFrom (blankStyle);

                TableCellItem dataItem = rowItems.get (j);
                // Sets the value and data format first, because the data format it writes onto the
                // scratch style becomes part of the shared style key below.
                setFormatedText (dataItem, cell, style);
                Color bkgColor = dataItem.getBackgroundColor ();
                Color fgColor = dataItem.getForegroundColor ();
                Font font = dataItem.getFont ();
                if (bkgColor != null)
                {
                    // The fill uses the palette entry nearest to the item's background, since HSSF
                    // cells reference palette indices rather than arbitrary RGB values.
                    short bkgIndex = getNearestColor(pWb, bkgColor).getIndex();
                    style.setFillForegroundColor(bkgIndex);
                    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
                }

                if (font != null)
                {
                    // The key includes the RGB of the foreground color, or an empty segment when
                    // there is none, so the same font drawn in two text colors gets two HSSFFont
                    // objects.
                    String fontKey = font.getSize () + "|" + font.getFontName () + "|"
                            + (fgColor == null ? "" : String.valueOf (fgColor.getRGB ())) + "|"
                            + font.isItalic () + "|" + font.isBold ();
                    HSSFFont hSSFFont = fontCache.get (fontKey);
                    if (hSSFFont == null)
                    {
                        hSSFFont = pWb.createFont();
                        fontCache.put (fontKey, hSSFFont);
                    }
                    // A cached font is re-populated with the same values that produced its key, so
                    // reusing it leaves it unchanged.
                    hSSFFont.setFontHeightInPoints((short) font.getSize ());
                    String fontName = font.getFontName ();
                    hSSFFont.setFontName(fontName);
                    if (fgColor != null)
                    {
                        short textIndex = getNearestColor (pWb, fgColor).getIndex();
                        hSSFFont.setColor(textIndex);
                    }
                    hSSFFont.setItalic(font.isItalic ());
                    if (font.isBold ())
                    {
                        hSSFFont.setBold (true);
                    }
                    // Assigning the font changes the style's font index, which is part of the
                    // style key, so cells with different fonts never share a style.
                    style.setFont(hSSFFont);
                }

                // Alignments are mapped after fonts and fills so every property is on the scratch
                // style before it is matched against the cache.
                HorizontalAlignment horiAlign = getHorzHSSFAlignment (dataItem.getHorzAlign ());
                style.setAlignment (horiAlign);
                VerticalAlignment vetAlign = getVertHSSFAlignment(dataItem.getVertAlign ());
                style.setVerticalAlignment(vetAlign);
                // getSharedStyle must run last: it copies the scratch style's current state, and
                // any change made to scratchStyle afterwards would not reach this cell.
                cell.setCellStyle (getSharedStyle (pWb, styleCache, style));
            }
            // When a row has an even number of cells, one extra empty cell is appended, so a row
            // of 4 items ends with 5 cells.
            if(rowSize % 2 == 0)
            {
                poiRow.createCell (rowSize);
            }
        }
    }

    private void setFormatedText (TableCellItem dataItem, HSSFCell cell, HSSFCellStyle cellStyle)
    {
        // A null cell value leaves the cell empty with no data format applied.
        String cellValue = dataItem.getCellValue ();
        if (cellValue != null)
        {
            FormatSpecification formatSpecification = dataItem.getFormatSpecification ();
            if (formatSpecification != null)
            {
                // formatType holds a built-in Excel data format index; it starts at 1 and is
                // overwritten by whichever numeric branch below matches first.
                int formatType = 1;
                int fractionDigits = 0;

                String prefix = formatSpecification.getPrefix ();
                String suffix = formatSpecification.getSuffix ();
                // Number formats are written as numeric cell values; the other branches below
                // write text or nothing.
                boolean isNumber =  EditorUtil.isNumberFormat (formatSpecification);
                if (isNumber)
                {
                    if (formatSpecification.getMinimumFractionDigits () != null)
                    {
                        fractionDigits = formatSpecification.getMinimumFractionDigits ().intValue ();
                    }

                    // Prefix and suffix take precedence over scientific and grouping settings.
                    // Only a prefix equal to the localized currency resource or a suffix equal to
                    // the localized percent resource picks a specific index; any other prefix or
                    // suffix falls back to 49.
                    if (prefix != null || suffix != null)
                    {
                        if (prefix != null && prefix.equals (PTResUtil.getString ("CellFormatCurrencyDolor")))
                        {
                            formatType = fractionDigits > 0 ? 7 : 5;
                        }
                        else if (suffix != null && suffix.equals(PTResUtil.getString ("CellFormatPercent")))
                        {
                            formatType = fractionDigits > 0 ? 10 : 9;
                        }
                        else
                        {
                            formatType = 49;
                        }
                    }
                    else if (formatSpecification.getUseScientific () == ScientificType.TRUE)
                    {
                        // Scientific notation is checked before grouping, so a spec that asks for
                        // both uses the scientific index.
                        formatType = 11;
                    }
                    else if (formatSpecification.getUseGrouping () == Boolean.TRUE)
                    {
                        // Only Boolean.TRUE selects a grouped format; a null or false grouping
                        // falls through to the plain format, chosen by whether fraction digits are
                        // positive.
                        formatType = fractionDigits > 0 ? 4 : 3;
                    }
                    else
                    {
                        formatType = fractionDigits > 0 ? 2 : 1;
                    }

                    // The format index goes on the style, not the cell, so it affects every cell
                    // that later shares this style.
                    cellStyle.setDataFormat (((short) (formatType)));
                    try
                    {
                        // Removes the localized grouping separator before parsing. For example, if
                        // the resource is "," then "1,234.5" becomes "1234.5" and is stored as the
                        // number 1234.5.
                        cellValue = cellValue.replace(PTResUtil.getString ("comma"), "");
                        double cellDoubleValue = Double.parseDouble(cellValue);
                        cell.setCellValue (cellDoubleValue);
                    }
                    catch (NumberFormatException e)
                    {
                        // Values that still fail to parse, such as text in a numeric column, are
                        // kept as text, but the numeric data format already set on the style
                        // remains.
                        HSSFRichTextString richTextValue = new HSSFRichTextString (cellValue);
                        cell.setCellValue (richTextValue);
                    }
                }
                else if (formatSpecification.getRelabeling ().length > 0)
                {
                    // Relabeled values are written as text with the prefix and suffix joined on,
                    // since the display label replaces the number. For example, prefix "$" and
                    // value "Low" give "$Low".
                    if (prefix != null)
                    {
                        cellValue = prefix + cellValue;
                    }
                    if (suffix != null)
                    {
                        cellValue = cellValue + suffix;
                    }
                    // Relabeled text is given format 49, the same index used above for numbers
                    // with an unrecognized prefix or suffix.
                    formatType = 49;
                    cellStyle.setDataFormat (((short) (formatType)));
                    HSSFRichTextString richTextValue = new HSSFRichTextString (cellValue);
                    cell.setCellValue (richTextValue);
                }
                else if (formatSpecification.getBaseFormat () != null)
                {
                    // No value is written for other base formats
                }
            }
            else
            {
                // any kind of text
                HSSFRichTextString richTextValue = new HSSFRichTextString (cellValue);
                cell.setCellValue (richTextValue);
            }
        }
    }
    /**
     * Finds the closest palette color for given color.
     *
     * @param color the color whose nearest palette color is to be found
     * @return the perfect or closest palette color for given color
     */
    private static HSSFColor getNearestColor (HSSFWorkbook pWorkbook, Color color)
    {
        HSSFPalette palette = pWorkbook.getCustomPalette();
        // The fallback returned for a null color is the palette entry found by looking up BLACK's
        // enum ordinal.
        HSSFColor colour = palette.getColor (HSSFColor.HSSFColorPredefined.BLACK.ordinal ());

        if (color == null)
        {
            return colour;
        }
        // An exact RGB match in the palette is returned as is; the colors are cast to byte because
        // findColor takes byte components.
        final HSSFColor perfectColor = palette.findColor ((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());

        if (perfectColor != null)
        {
            return perfectColor;
        }
        else
        {
            // Without an exact match, entry 8 is the first candidate and its squared RGB distance
            // is the starting threshold.
            HSSFColor nearColor = palette.getColor ((short) 8);
            short[] triColor = palette.getColor ((short) 8).getTriplet();
            short[] fromColor = new short[3];
            fromColor[0] = (short) color.getRed();
            fromColor[1] = (short) color.getGreen();
            fromColor[2] = (short) color.getBlue();
            // Squared Euclidean distance in RGB. For example, target (250,10,0) against a triplet
            // (255,0,0) gives 25 + 100 + 0 = 125.
            int threshold = (fromColor[0] - triColor[0]) * (fromColor[0] - triColor[0])
                          + (fromColor[1] - triColor[1]) * (fromColor[1] - triColor[1])
                          + (fromColor[2] - triColor[2]) * (fromColor[2] - triColor[2]);

            // Scans palette entries 9 through 55, keeping the candidate with the smallest
            // distance.
            for (short i = 9; i < 56; i++)
            {
                triColor = palette.getColor(i).getTriplet();
                int diff = (fromColor[0] - triColor[0]) * (fromColor[0] - triColor[0])
                        + (fromColor[1] - triColor[1]) * (fromColor[1] - triColor[1])
                        + (fromColor[2] - triColor[2]) * (fromColor[2] - triColor[2]);

                // The strict comparison keeps the lower index on ties, so two equally close
                // entries resolve to the earlier one.
                if (diff < threshold)
                {
                    threshold = diff;
                    nearColor = palette.getColor(i);
                }
            }
            return nearColor;
        }
    }

    private HorizontalAlignment getHorzHSSFAlignment (TextAlignmentType pAlign)
    {
        // Any value other than the four listed, including null, yields GENERAL alignment.
        HorizontalAlignment retAlign = HorizontalAlignment.GENERAL;

        if (pAlign == TextAlignmentType.LEFT)
        {
            retAlign = HorizontalAlignment.LEFT;
        }
        else if (pAlign == TextAlignmentType.CENTER)
        {
            retAlign = HorizontalAlignment.CENTER;
        }
        else if (pAlign == TextAlignmentType.RIGHT)
        {
            retAlign = HorizontalAlignment.RIGHT;
        }
        else if (pAlign == TextAlignmentType.MIXED)
        {
            retAlign = HorizontalAlignment.JUSTIFY;
        }
        return retAlign;
    }

    private VerticalAlignment getVertHSSFAlignment (RelativeLocationType pAlign)
    {
        // POSITIVE maps to top and NEGATIVE to bottom; any other value, including null, yields
        // JUSTIFY.
        VerticalAlignment retAlign = VerticalAlignment.JUSTIFY;

        if (pAlign == RelativeLocationType.POSITIVE)
        {
            retAlign = VerticalAlignment.TOP;
        }
        else if (pAlign == RelativeLocationType.CENTER)
        {
            retAlign = VerticalAlignment.CENTER;
        }
        else if (pAlign == RelativeLocationType.NEGATIVE)
        {
            retAlign = VerticalAlignment.BOTTOM;
        }
        return retAlign;
    }

    private static String getStyleKey (HSSFCellStyle style)
    {
        // Two styles share a cache entry only when every property listed here matches. Properties
        // not in the key, such as border line styles, are not compared, so styles differing only
        // in those properties map to the same cached style.
        return style.getDataFormat () + "|" + style.getWrapText () + "|" + style.getAlignment () + "|"
                + style.getVerticalAlignment () + "|" + style.getFillForegroundColor () + "|"
                + style.getFillBackgroundColor () + "|" + style.getFillPattern () + "|"
                + style.getLeftBorderColor () + "|" + style.getTopBorderColor () + "|"
                + style.getRightBorderColor () + "|" + style.getBottomBorderColor () + "|" + style.getFontIndex ();
    }

    private static HSSFCellStyle getSharedStyle (HSSFWorkbook wb, Map<String, HSSFCellStyle> cache, HSSFCellStyle source)
    {
        // The first style seen for a key is copied into a new workbook style, and later cells with
        // the same key reuse it. The caller's source style is never stored, so it can keep being
        // reused as scratch.
        String key = getStyleKey (source);
        HSSFCellStyle style = cache.get (key);
        if (style == null)
        {
            style = wb.createCellStyle ();
            style.cloneStyleFrom (source);
            cache.put (key, style);
        }
        return style;
    }

    public static void createExcelTable (HSSFWorkbook wb, boolean exportVisiableLayer, Visualization visualization)
    {
        // The sheet is built from the processor's layout: grid sizes come from its row heights and
        // column widths, and cell contents come from its table items.
        HSSFSheet sheet = wb.createSheet("new sheet");
        TableExportProcessor exportProc = new TableExportProcessor ();

        try
        {
            // A processor failure is only logged, and the method continues with whatever row,
            // column and item data the processor holds.
            visualization.runProcessor (exportProc);
        }
        catch (VisualizationException ve)
        {
            PvtLogger.printStackTrace(ve);
        }

        float [] rowHeights = exportProc.getRowHeights ();
        float [] colWidths = exportProc.getColumnWidths ();

        int curRow = 0;
        // Defaults to every grid row; the block below may narrow [curRow, maxRow) to the header
        // and data rows.
        int maxRow = rowHeights.length;

        // If they want the entire table, set to the entire thing
        if (!exportVisiableLayer)
        {
            // Find the real bounds of what they want
            int startRow = Integer.MAX_VALUE;
            int endRow = Integer.MIN_VALUE;
            // Only column headers, corner labels, data and row headers define the range, so
            // titles, layer labels and footnotes fall outside it and are dropped.
            Iterator<TableItem> items = exportProc.getTableItems ();

            while (items.hasNext ())
            {
                TableItem item = items.next ();
                Rectangle itemBounds = item.getGridCellsSpanned ();

                // Only deal with hiding the hierarchical headers, nothing else gets hidden
                if (item.getType () != TableItemType.COLUMN_HEADER
                        && item.getType () != TableItemType.CORNER_LABEL
                        && item.getType () != TableItemType.DATA
                        && item.getType () != TableItemType.ROW_HEADER)
                {
                    continue;
                }

                // Only each item's top row (y) is considered, so an item spanning several rows
                // extends the range by its first row alone.
                if (startRow > itemBounds.y)
                {
                    startRow = itemBounds.y;
                }

                if (endRow < itemBounds.y)
                {
                    endRow = itemBounds.y;
                }
            }

            // If the found tables row range does not make sense, use the entire table
            // This would occur if something has gone wrong or an empty table (which still has the title)
            if (startRow <= maxRow && endRow <= maxRow && endRow > startRow)
            {
                // Example: body items on rows 2 through 9 of a 12-row grid give curRow 2 and
                // maxRow 10, so 8 sheet rows are created and grid row 2 becomes sheet row 0. If no
                // items qualify, or all sit on one row, the whole grid is kept.
                curRow = startRow;
                maxRow = endRow + 1;
            }
        }

        // Sheet rows are indexed from zero, while grid rows are offset by curRow.
        HSSFRow [] rowCache = new HSSFRow [maxRow - curRow];
        int maxCol = colWidths.length;
        // An even column count is raised by one, so 4 grid columns produce 5 cells per row.
        if (maxCol % 2 == 0)
        {
            maxCol++;
        }
        // cellCache has a slot for every grid row but only the first maxRow - curRow rows are
        // filled. Slots below a trimmed range stay null, which the null check later relies on to
        // skip items outside the exported rows.
        HSSFCell [][] cellCache = new HSSFCell [rowHeights.length][maxCol];
        HSSFDataFormat dataFormat = wb.createDataFormat();
        HSSFCellStyle blankStyle = wb.createCellStyle ();
        HSSFCellStyle scratchStyle = wb.createCellStyle ();
        Map<String, HSSFCellStyle> styleCache = new HashMap<String, HSSFCellStyle> ();
        
        int currentRow = curRow;
        // Every cell in the range is created with the blank style up front, so later items only
        // need to look up their top-left cell.
        for (int tempRow = 0; currentRow < maxRow; currentRow++, tempRow++)
        {
            rowCache[tempRow] = sheet.createRow (tempRow);
            
            for (int cellNum = 0; cellNum < maxCol; cellNum++)
            {
                cellCache[tempRow][cellNum] = rowCache[tempRow].createCell (cellNum);
                cellCache[tempRow][cellNum].setCellStyle (blankStyle);
            }
        }

        boolean isLeftMost = false;
        Iterator<TableItem> items = exportProc.getTableItems ();
        while (items.hasNext ())
        {
            TableItem item = items.next ();

            // Only deal with hiding the hierarchical headers, nothing else gets hidden
            if (!exportVisiableLayer && item.getType () != TableItemType.COLUMN_HEADER
                    && item.getType () != TableItemType.CORNER_LABEL
                    && item.getType () != TableItemType.DATA
                    && item.getType () != TableItemType.ROW_HEADER)
            {
                // When trimming, non-body items are skipped here as well, matching the range found
                // above.
                continue;
            }

            // Fetch character iterator, don't do anything if there isn't one, like for lines
            AttributedCharacterIterator aci = item.getContents ();
            if (aci == null)
            {
                continue;
            }

            // Items whose contents are missing or cannot be converted to a string are skipped, so
            // line-only items never reach styling or merging.
            String str = CharacterUtil.characterIteratorToString (aci);
            if (str == null)
            {
                continue;
            }

            Rectangle rect = item.getGridCellsSpanned ();
            // The grid row is shifted by curRow. For example, an item at grid row 5 with curRow 2
            // lands in sheet row 3.
            HSSFCell curCell = cellCache [rect.y - curRow][rect.x];
            // The cell is null when the item sits below the exported range.
            if (curCell == null)
            {
                continue;
            }
            // The cell's current style is copied into the scratch style so styling starts from
            // whatever the cell already has. The scratch style is temporarily put on the cell
            // because the branches below modify it through curCell.getCellStyle().
            scratchStyle.cloneStyleFrom (curCell.getCellStyle ());
            curCell.setCellStyle (scratchStyle);

            // Text items are written as rich text with the text data format. Titles, subtitles and
            // column headers also wrap.
            if (item.getType () == TableItemType.TITLE)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
                curCell.getCellStyle ().setWrapText (true);
            }
            else if (item.getType () == TableItemType.SUB_TITLE)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
                curCell.getCellStyle ().setWrapText (true);
            }
            else if (item.getType () == TableItemType.SUB_SUB_TITLE)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
                curCell.getCellStyle ().setWrapText (true);
            }
            else if (item.getType () == TableItemType.LAYER_LABEL)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
            }
            else if (item.getType () == TableItemType.COLUMN_HEADER)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
                curCell.getCellStyle ().setWrapText (true);
                if (isLeftMost == false && rect.x!=0)
                {
                    isLeftMost = true;
                }
            }
            else if (item.getType () == TableItemType.CORNER_LABEL)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
            }
            else if (item.getType () == TableItemType.ROW_HEADER)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
            }
            else if (item.getType () == TableItemType.DATA)
            {
                if (item.isNumeric ())
                {
                    // Numeric and date data keep the style's existing data format rather than the
                    // text format.
                    curCell.setCellValue (item.getContentsAsNumber ());                    
                }
                else if (item.isDate ())
                {
                    curCell.setCellValue (item.getContentsAsDate ());
                }
                else
                {
                    HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                    curCell.setCellValue(richTextValue);
                    curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
                }
            }
            else if (item.getType () == TableItemType.FOOTNOTE)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
            }
            else if (item.getType () == TableItemType.SUB_FOOTNOTE)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
            }
            else if (item.getType () == TableItemType.SUB_SUB_FOOTNOTE)
            {
                HSSFRichTextString richTextValue = new HSSFRichTextString(str);
                curCell.setCellValue(richTextValue);
                curCell.getCellStyle ().setDataFormat (dataFormat.getFormat("text"));
            }

            if (item.getType () != TableItemType.LINE && item.getType () != TableItemType.TABLE
                    && rect.width <= 1 && rect.height > 1)
            {
            }

            // Set horizontal alignment
            HorizontalAlignment horizontalAlignment = HorizontalAlignment.CENTER;
            // -1 and 1 both map to center, and values outside -2..2 keep the initial CENTER.
            switch (item.getHorizontalAlignment ())
            {
                case -2:
                    horizontalAlignment = HorizontalAlignment.GENERAL;
                    break;
                case -1:
                    horizontalAlignment = HorizontalAlignment.CENTER;
                    break;
                case 0:
                    horizontalAlignment = HorizontalAlignment.LEFT;
                    break;
                case 1:
                    horizontalAlignment = HorizontalAlignment.CENTER;
                    break;
                case 2:
                    horizontalAlignment = HorizontalAlignment.RIGHT;
                    break;
                default:
                    break;
            }
            curCell.getCellStyle ().setAlignment (horizontalAlignment);

            // Set vertical alignment
            int itemVerticalAlignment = item.getVerticalAlignment ();
            // 0 maps to bottom and 2 to top; any other value, including 1, is centered.
            VerticalAlignment verticalAlignment = ( itemVerticalAlignment == 0 )
                    ? VerticalAlignment.BOTTOM
                    : ( ( itemVerticalAlignment == 2 )
                    ? VerticalAlignment.TOP
                    : VerticalAlignment.CENTER );
            curCell.getCellStyle ().setVerticalAlignment (verticalAlignment);

            // Set cell fill color
            Color bgColor = item.getBackGroundColor ();
            if (bgColor != null)
            {
                short colorIndex = getNearestColor (wb, bgColor).getIndex ();
                // A fill is applied only when the nearest palette index differs from BLACK's
                // ordinal, so backgrounds that resolve to that index leave the cell unfilled.
                if (colorIndex != HSSFColor.HSSFColorPredefined.BLACK.ordinal ())
                {
                    curCell.getCellStyle ().setFillForegroundColor (colorIndex);
                    curCell.getCellStyle ().setFillPattern (FillPatternType.SOLID_FOREGROUND);
                }
            }

            // Set the border colors for lines (left, top, right and bottom of the cell)
            if (item.getType () == TableItemType.LINE) // make sure colors only set on lines
            {
                // The array is read as left, top, right and bottom, and at least four entries are
                // expected. A null entry resolves to getNearestColor's null fallback.
                Color [] colors = item.getBorderColors ();
                if (colors != null) 
                {
                    short result = getNearestColor (wb, colors [0]).getIndex ();
                    curCell.getCellStyle ().setLeftBorderColor (result);

                    result = getNearestColor (wb, colors [1]).getIndex ();
                    curCell.getCellStyle ().setTopBorderColor (result);

                    result = getNearestColor (wb, colors [2]).getIndex ();
                    curCell.getCellStyle ().setRightBorderColor (result);

                    result = getNearestColor (wb, colors [3]).getIndex ();
                    curCell.getCellStyle ().setBottomBorderColor (result);
                }
            }

            // Check if we need to merge the cells
            if (rect.width > 1)
            {
                // Only horizontal spans are merged, on the item's single shifted row; an item's
                // height is not merged.
                sheet.addMergedRegion(new CellRangeAddress(rect.y - curRow, rect.y - curRow, rect.x, rect.x + rect.width - 1));
            }
            // Replaces the scratch style with a shared workbook style matching its final state, so
            // the scratch object can be reused for the next item without affecting this cell.
            curCell.setCellStyle (getSharedStyle (wb, styleCache, scratchStyle));
        }
    }   
}
