/*
 * Supplies the default texts, key codes and image paths of the pivot table editor as a
 * ListResourceBundle, read through PTResUtil. All entries sit in one static two-column table that
 * getContents hands to ResourceBundle. Plain keys map to display Strings, keys ending in _KEY map
 * to Integer KeyEvent codes, _TOOLTIP keys map to Strings, and _IMAGE keys map to class-path file
 * names built on the IMAGES folder. Numbered key families such as TablePropCellFormats0 to 7 or
 * TablePropBorders0 to 18 are read by index, so their numbering must follow the order the dialogs
 * use.
 */
package com.qualara.pivottable.resources;

import java.awt.event.KeyEvent;
import java.util.ListResourceBundle;

/**
 * The default (English) resource bundle of the pivot table editor, read through {@link PTResUtil}.
 * Texts are Strings; mnemonics ("_KEY") are Integer key codes; "_IMAGE" values are class-path file names.
 * Keys the code reads as optional (action mnemonics and shortcuts) are left out.
 */
public class PTResBundle extends ListResourceBundle {

    /** Class-path folder of the images. */
    private static final String IMAGES = PTResBundle.class.getPackageName().replace('.', '/') + "/";

    /**
     * Base name for ResourceBundle.getBundle: this class is the bundle.
     *
     * @return the fully qualified name of this class
     */
    public static String getDefaultResourceBundleName() {
        // ResourceBundle.getBundle with this name loads this class as the base bundle. Under the
        // standard lookup, a localized bundle would be a class or properties file with the same
        // name plus a locale suffix, such as an _de variant.
        return PTResBundle.class.getName();
    }

    /**
     * Class-path prefix (no leading slash) of the image files.
     *
     * @return the image folder, ending with a slash
     */
    public static String getImageResourceFullPath() {
        // The prefix has no leading slash, which suits ClassLoader resource lookups. For a package
        // x.y.resources the value is "x/y/resources/", and the _IMAGE entries append a file name
        // such as "undo.png" to it.
        return IMAGES;
    }

    /**
     * Each row is {key, value}, and ListResourceBundle throws NullPointerException if any key or
     * value is null. Keys with Integer values must be read with getObject, because getString would
     * throw ClassCastException on them. Values containing %s or %d are format patterns whose
     * arguments come from the callers: "table_row_range" with 1, 20 and 57 gives "Rows 1 - 20 of
     * 57". IMAGES is declared above this array on purpose: static fields are initialized in
     * textual order, and placed after it IMAGES would still be null here, giving paths like
     * "nullundo.png".
     */
    private static final Object[][] CONTENTS = {
        // action labels (action id = key)
        {"Autofit", "Autofit"}, {"Bookmarks", "Bookmarks..."}, {"BreakHere", "Break Here"}, {"Caption", "Caption"},
        {"CellProperties", "Cell Properties..."}, {"CellTextColor", "Text Color"}, {"CenterAlign", "Center"},
        {"Clear", "Clear"}, {"Close", "Close"}, {"ContextCaseStudies", "Case Studies"},
        {"ContextDeleteFootnotes", "Delete Footnote Markers"}, {"ContextHideCategory", "Hide Category"},
        {"ContextHideFootnotes", "Hide Footnote Markers"}, {"ContextInsertFootnote", "Insert Footnote"},
        {"ContextSelectTable", "Select Table"}, {"Copy", "Copy"}, {"CreateArea", "Area"}, {"CreateBar", "Bar"},
        {"CreateDot", "Dot"}, {"CreateDropLine", "Drop-Line"}, {"CreateLine", "Line"}, {"CreatePie", "Pie"},
        {"CreateRibbon", "Ribbon"}, {"Cut", "Cut"}, {"DisplayTableRows", "Display Table by Rows"},
        {"DragCopy", "Drag to Copy"}, {"EditFootnotes", "Edit Footnotes..."}, {"EditText", "Edit Text"},
        {"Find", "Find..."}, {"FindNext", "Find Next"}, {"Font", "Font..."}, {"FontBold", "Bold"},
        {"FontFamily", "Font Family"}, {"FontItalic", "Italic"}, {"FontSize", "Font Size"},
        {"FontUnderline", "Underline"}, {"Footnote", "Footnote"}, {"FootnoteMarker", "Footnote Marker..."},
        {"GoFirstRow", "First Rows"}, {"GoLastRows", "Last Rows"}, {"GoNextRows", "Next Rows"},
        {"GoPrevRows", "Previous Rows"}, {"GotoLayer", "Go to Layer Category..."}, {"Gridlines", "Gridlines"},
        {"Group", "Group"}, {"Hide", "Hide"}, {"HideAllCategoryLabels", "Hide All Category Labels"},
        {"HideDimension", "Show Dimension Label"}, {"InsertBefore", "Insert Before"},
        {"KeepTogether", "Keep Together"}, {"LeftAlign", "Left"}, {"MixedAlign", "Mixed"},
        {"MoveLayerToColumns", "Move Layers to Columns"}, {"MoveLayerToRows", "Move Layers to Rows"},
        {"NavigateRows", "Navigate Rows"}, {"Paste", "Paste"}, {"PasteSpecial", "Paste Special..."},
        {"PivotingTrays", "Pivoting Trays"}, {"Redo", "Redo"}, {"RemoveBreakHere", "Remove Break Here"},
        {"RemoveKeepTogether", "Remove Keep Together"}, {"RenumberFootnotes", "Renumber Footnotes"},
        {"Replace", "Replace..."}, {"ResetDefault", "Reset Pivots to Defaults"}, {"ResultsCoach", "Results Coach"},
        {"RightAlign", "Right"}, {"RotateInnerColumnLabels", "Rotate Inner Column Labels"},
        {"RotateOuterRowLabels", "Rotate Outer Row Labels"}, {"SaveXml", "Save XML..."},
        {"SelectDataCells", "Data Cells"}, {"SelectLabelCells", "Data and Label Cells"}, {"SelectTable", "Table"},
        {"SelectTableBody", "Table Body"}, {"SetDataCellWidths", "Set Data Cell Widths..."},
        {"SetRowsDisplay", "Set Rows to Display..."}, {"ShowAll", "Show All"},
        {"ShowCategories", "Show All Categories"}, {"ShowFootnotes", "Show All Footnotes"}, {"Swap", "Swap"},
        {"TableLooks", "TableLooks..."}, {"TableProperties", "Table Properties..."}, {"Title", "Title"},
        {"Toolbar", "Toolbar"}, {"TransposeRowColumn", "Transpose Rows and Columns"}, {"UnGroup", "Ungroup"},
        {"Undo", "Undo"}, {"WhatIsThis", "What's This?"}, {"help_pt_Topics", "Help Topics"},
        // menus and their mnemonics
        {"File", "File"}, {"File_KEY", KeyEvent.VK_F}, {"Edit", "Edit"}, {"Edit_KEY", KeyEvent.VK_E},
        {"View", "View"}, {"View_KEY", KeyEvent.VK_V}, {"Insert", "Insert"}, {"Insert_KEY", KeyEvent.VK_I},
        {"Pivot", "Pivot"}, {"Pivot_KEY", KeyEvent.VK_P}, {"Format", "Format"}, {"Format_KEY", KeyEvent.VK_O},
        {"Help", "Help"}, {"Help_KEY", KeyEvent.VK_H}, {"ReorderCat", "Reorder Categories"},
        {"ReorderCat_KEY", KeyEvent.VK_R}, {"InsertBefore_KEY", KeyEvent.VK_I}, {"Swap_KEY", KeyEvent.VK_S},
        {"Select", "Select"}, {"CreateGraph", "Create Graph"},
        // dialog mnemonics
        {"CellFontLeft_KEY", KeyEvent.VK_L}, {"CellFontHCenter_KEY", KeyEvent.VK_C}, {"CellFontRight_KEY", KeyEvent.VK_R},
        {"CellFontMixed_KEY", KeyEvent.VK_M}, {"CellFontDecimal_KEY", KeyEvent.VK_D}, {"CellFontOffset_KEY", KeyEvent.VK_O},
        {"CellFontTop_KEY", KeyEvent.VK_T}, {"CellFontVCenter_KEY", KeyEvent.VK_E}, {"CellFontBottom_KEY", KeyEvent.VK_B},
        {"CellFormatCategory_KEY", KeyEvent.VK_C}, {"CellFormatFormat_KEY", KeyEvent.VK_F},
        {"CellFormatDecimals_KEY", KeyEvent.VK_D}, {"DisplayTableRows2_KEY", KeyEvent.VK_D},
        {"EditFootnotesBtnFormat_KEY", KeyEvent.VK_F}, {"EditFootnotesTblLabel_KEY", KeyEvent.VK_N},
        {"FootnoteMarkerStandard_KEY", KeyEvent.VK_S}, {"FootnoteMarkerSpecial_KEY", KeyEvent.VK_P},
        {"GoToLayerDim_KEY", KeyEvent.VK_D}, {"GoToLayerStat_KEY", KeyEvent.VK_C},
        {"IDK_PIVOT_TABLE_ROWS_KEY", KeyEvent.VK_R}, {"IDK_PIVOT_TABLE_TOLERANCE_KEY", KeyEvent.VK_W},
        {"PropertyApply_KEY", KeyEvent.VK_A}, {"SetRowsDisplay_KEY", KeyEvent.VK_S},
        {"TablePropFootnotesAlphabetic_KEY", KeyEvent.VK_L}, {"TablePropFootnotesNumeric_KEY", KeyEvent.VK_N},
        {"TablePropFootnotesSuperscript_KEY", KeyEvent.VK_P}, {"TablePropFootnotesSubscript_KEY", KeyEvent.VK_B},
        {"TablePropGeneralHideEmpty_KEY", KeyEvent.VK_H}, {"TablePropGeneralInConer_KEY", KeyEvent.VK_C},
        {"TablePropGeneralNested_KEY", KeyEvent.VK_N},
        // toolbar and row-block buttons: tooltips and images
        {"ToolBarUndo_TOOLTIP", "Undo"}, {"ToolBarUndo_IMAGE", IMAGES + "undo.png"},
        {"ToolBarRedo_TOOLTIP", "Redo"}, {"ToolBarRedo_IMAGE", IMAGES + "redo.png"},
        {"ToolBarBold_TOOLTIP", "Bold"}, {"ToolBarBold_IMAGE", IMAGES + "bold.png"},
        {"ToolBarItalic_TOOLTIP", "Italic"}, {"ToolBarItalic_IMAGE", IMAGES + "italic.png"},
        {"ToolBarUnderline_TOOLTIP", "Underline"}, {"ToolBarUnderline_IMAGE", IMAGES + "underline.png"},
        {"ToolBarAlignMixed_TOOLTIP", "Mixed alignment"}, {"ToolBarAlignMixed_IMAGE", IMAGES + "align_mixed.png"},
        {"ToolBarAlignLeft_TOOLTIP", "Align left"}, {"ToolBarAlignLeft_IMAGE", IMAGES + "align_left.png"},
        {"ToolBarAlignCenter_TOOLTIP", "Center"}, {"ToolBarAlignCenter_IMAGE", IMAGES + "align_center.png"},
        {"ToolBarAlignRight_TOOLTIP", "Align right"}, {"ToolBarAlignRight_IMAGE", IMAGES + "align_right.png"},
        {"ToolBarCreateGraph_TOOLTIP", "Create graph"}, {"ToolBarCreateGraph_IMAGE", IMAGES + "create_graph.png"},
        {"ToolBarPvCtrl_TOOLTIP", "Pivoting trays"}, {"ToolBarPvCtrl_IMAGE", IMAGES + "pivot_trays.png"},
        {"FirstRows_TOOLTIP", "First rows"}, {"FirstRows_IMAGE", IMAGES + "first_rows.png"},
        {"PrevRows_TOOLTIP", "Previous rows"}, {"PrevRows_IMAGE", IMAGES + "prev_rows.png"},
        {"NextRows_TOOLTIP", "Next rows"}, {"NextRows_IMAGE", IMAGES + "next_rows.png"},
        {"LastRows_TOOLTIP", "Last rows"}, {"LastRows_IMAGE", IMAGES + "last_rows.png"},
        {"ReorderHorzDrag_IMAGE", IMAGES + "reorder_horz_drag.png"},
        {"ReorderVertDrag_IMAGE", IMAGES + "reorder_vert_drag.png"},
        // editor, toolbar, messages
        {"TableEditorFrameTitle", "Pivot Table Editor"}, {"ToolBarTitle", "Formatting Toolbar"},
        {"ToolbarTextColorSampleChar", "A"}, {"ComboFontFace", "Font"}, {"ComboFontSize", "Font size"},
        {"DropBtnFillColor", "Fill color"}, {"DropBtnTextColor", "Text color"}, {"Clear_DELETE", "Delete"},
        {"HideDimension_HIDE", "Hide Dimension Label"}, {"ContextHideFootnotes_SHOW", "Show Footnote Markers"},
        {"WarningMessageTitle", "Warning"}, {"FileExistTitle", "File Exists"},
        {"FileExistMessage", "This file already exists. Do you want to replace it?"},
        {"SaveXmlErrorMsg", "The table could not be saved to \"%s\"."},
        {"CopyPasteDiffShape", "The copied cells have a different shape than the selection. Paste anyway?"},
        {"NonContiguousCopyMarning", "This command cannot be used on a non-contiguous selection."},
        {"TableLongRowLabelMsg", "The row label \"%s\" is too long for the exported table."},
        {"fewer_rows_warning", "The table has fewer rows than the number of rows to display."},
        {"rows_tolerance_warning", "The widow/orphan tolerance must be smaller than the number of rows to display."},
        {"table_row_range", "Rows %d - %d of %d"}, {"table_row_hidden", " (rows of the current layer)"},
        {"InsertTableTitle", "Table Title"}, {"InsertTableCaption", "Table Caption"},
        {"InsertTableFootnote", "Footnote"}, {"FootnoteSeparator", ","}, {"GroupLabel", "Group"},
        {"DefaultDimensionLabele", "Statistics"}, {"comma", ","}, {"period", "."},
        {"TableToChartDescriptionBar", "Bar chart of the table"}, {"TableToChartDescriptionLine", "Line chart of the table"},
        {"TableToChartDescriptionDot", "Dot chart of the table"}, {"TableToChartDescriptionArea", "Area chart of the table"},
        {"TableToChartDescriptionPie", "Pie chart of the table"}, {"TableToChartValuesAxisLabel", "Values"},
        // common dialog buttons
        {"PropertyOK", "OK"}, {"PropertyCancel", "Cancel"}, {"PropertyApply", "Apply"}, {"PropertyHelp", "Help"},
        {"PropertyContinue", "Continue"}, {"SampleTitle", "Sample"},
        // go to layer, rows display, cell widths, footnote dialogs
        {"GoToLayerCategory", "Go to Layer Category"}, {"GoToLayerDim", "Layer dimension:"},
        {"GoToLayerStat", "Categories:"}, {"GoToLayerStatSuffix", ":"},
        {"DisplayTableByRowsTitle", "Display Table by Rows"}, {"DisplayTableRows2", "Display table by rows"},
        {"IDS_PIVOT_TABLE_ROWS", "Rows to display:"}, {"IDS_PIVOT_TABLE_TOLERANCE", "Widow/orphan tolerance:"},
        {"DataCellWidthDlgTitle", "Set Data Cell Widths"}, {"WidthForAllCells", "Width for all data cells:"},
        {"EditFootnotesTitle", "Edit Footnotes"}, {"EditFootnotesTblLabel", "Footnotes:"},
        {"EditFootnotesTblVisible", "Visible"}, {"EditFootnotesTblMarker", "Marker"},
        {"EditFootnotesTblFootnote", "Footnote"}, {"EditFootnotesBtnFormat", "Format..."},
        {"FootnoteMarkerTitle", "Footnote Marker"}, {"FootnoteMarkerStandard", "Standard marker"},
        {"FootnoteMarkerSpecial", "Special marker:"},
        {"PivotingTraysTitle", "Pivoting Trays"}, {"PivotTraysRow", "Row"}, {"PivotTraysColumn", "Column"},
        {"PivotTraysLayer", "Layer"}, {"TableLookDlgTitle", "TableLooks"},
        // cell properties dialog
        {"CellPropTitle", "Cell Properties"}, {"CellFontTitle", "Font and Background"},
        {"CellFormatTitle", "Format Value"}, {"CellAlignmentTitle", "Alignment and Margins"},
        {"CellPropeFont", "Font"}, {"CellPropeFamily", "Family:"}, {"CellPropeSize", "Size:"},
        {"CellPropeStyle", "Style:"}, {"CellPropeNormal", "Regular"}, {"CellPropeBold", "Bold"},
        {"CellPropeItalics", "Italic"}, {"CellPropeBoldItalics", "Bold Italic"}, {"CellPropeColor", "Color"},
        {"CellColorForground", "Text"}, {"CellColorBackground", "Background"},
        {"ColorPaletteMultiSelection", "(mixed)"}, {"ColorPalette0_SPEECH", "Text color"},
        {"ColorPalette1_SPEECH", "Background color"}, {"CellPropePreviewPref", "Preview"},
        {"CellPropeTextSample", "AaBbCcYyZz"}, {"CellFontPreview", "Preview"},
        {"CellFontHorzAlign", "Horizontal Alignment"}, {"CellFontLeft", "Left"}, {"CellFontHCenter", "Center"},
        {"CellFontRight", "Right"}, {"CellFontMixed", "Mixed"}, {"CellFontDecimal", "Decimal"},
        {"CellFontOffset", "Offset from right:"}, {"CellFontVertAlign", "Vertical Alignment"},
        {"CellFontTop", "Top"}, {"CellFontVCenter", "Center"}, {"CellFontBottom", "Bottom"},
        {"CellFontMargins", "Margins"}, {"CellFontMarginTop", "Top:"}, {"CellFontMarginLeft", "Left:"},
        {"CellFontMarginRight", "Right:"}, {"CellFontMarginBottom", "Bottom:"},
        {"CellFontPt", "pt"}, {"CellFontIn", "in"}, {"CellFontCm", "cm"},
        {"CellFormatCategory", "Category:"}, {"CellFormatFormat", "Format:"}, {"CellFormatDecimals", "Decimals:"},
        {"CellFormatFormatGroup", "Value"}, {"CellFormatPercent", "%"}, {"CellFormatCurrencySymbol", "#"},
        {"CellFormatCurrencyColon", ";"}, {"CellFormatCurrencyNegative", "-"}, {"CellFormatCurrencyDolor", "$"},
        {"CellDateTimeQuarter", "Q"}, {"CellDateTimeWeek", "WK"},
        {"CellFormatCategory0", "All"}, {"CellFormatCategory1", "Number"}, {"CellFormatCategory2", "Date"},
        {"CellFormatCategory3", "Time"}, {"CellFormatCategory4", "Currency"},
        {"CellFormatNumber0", "#.##"}, {"CellFormatNumber1", "#.## (scientific when needed)"},
        {"CellFormatNumber2", "#,###.##"}, {"CellFormatNumber3", "#.###,##"}, {"CellFormatNumber4", "#.##E+##"},
        {"CellFormatNumber5", "#.##%"},
        {"CellFormatDate0", "dd-mmm-yy"}, {"CellFormatDate1", "dd-mmm-yyyy"}, {"CellFormatDate2", "mm/dd/yy"},
        {"CellFormatDate3", "mm/dd/yyyy"}, {"CellFormatDate4", "dd.mm.yy"}, {"CellFormatDate5", "dd.mm.yyyy"},
        {"CellFormatDate6", "yy/mm/dd"}, {"CellFormatDate7", "yyyy/mm/dd"}, {"CellFormatDate8", "yyddd"},
        {"CellFormatDate9", "yyyyddd"}, {"CellFormatDate10", "q Q yy"}, {"CellFormatDate11", "q Q yyyy"},
        {"CellFormatDate12", "mmm yy"}, {"CellFormatDate13", "mmm yyyy"}, {"CellFormatDate14", "ww WK yy"},
        {"CellFormatDate15", "ww WK yyyy"}, {"CellFormatDate16", "dd-mmm-yyyy hh:mm"},
        {"CellFormatDate17", "dd-mmm-yyyy hh:mm:ss"}, {"CellFormatDate18", "ddd hh:mm"},
        {"CellFormatDate19", "ddd hh:mm:ss"}, {"CellFormatDate20", "Day of week"}, {"CellFormatDate21", "Month"},
        {"CellFormatTime0", "dd-mmm-yyyy hh:mm"}, {"CellFormatTime1", "dd-mmm-yyyy hh:mm:ss"},
        {"CellFormatTime2", "dd hh:mm"}, {"CellFormatTime3", "dd hh:mm:ss"}, {"CellFormatTime4", "hh:mm"},
        {"CellFormatTime5", "hh:mm:ss"},
        {"CellFormatCurrency0", "$#,###.##"}, {"CellFormatCurrency1", "CCA"}, {"CellFormatCurrency2", "CCB"},
        {"CellFormatCurrency3", "CCC"}, {"CellFormatCurrency4", "CCD"}, {"CellFormatCurrency5", "CCE"},
        {"FromDateError", "The start date is not valid."}, {"ToDateError", "The end date is not valid."},
        // table properties dialog
        {"TablePropTitle", "Table Properties"}, {"TablePropUndoEditPresName", "Table Properties"},
        {"TableGeneralTitle", "General"}, {"TableFootnotesTitle", "Footnotes"}, {"TableCellFormatsTitle", "Cell Formats"},
        {"TableBordersTitle", "Borders"}, {"TablePrintingTitle", "Printing"},
        // Cell Formats and Printing tabs, TableLooks dialog
        {"TablePropCellFormatsArea", "Area:"}, {"TablePropCellFormats0", "Title"}, {"TablePropCellFormats1", "Layers"},
        {"TablePropCellFormats2", "Corner Labels"}, {"TablePropCellFormats3", "Row Labels"},
        {"TablePropCellFormats4", "Column Labels"}, {"TablePropCellFormats5", "Data"}, {"TablePropCellFormats6", "Caption"},
        {"TablePropCellFormats7", "Footnotes"}, {"TablePrintingAllLayers", "Print all layers"},
        {"TablePrintingRescaleWide", "Rescale wide table to fit page"},
        {"TablePrintingRescaleLong", "Rescale long table to fit page"},
        {"TablePrintingWidowOrphan", "Widow/orphan control lines:"}, {"TableLookLooks", "TableLooks:"},
        {"TableLookAsDisplayed", "<As Displayed>"}, {"TableLookSystemDefault", "System Default"},
        {"TablePropGeneralGeneral", "General"}, {"TablePropGeneralHideEmpty", "Hide empty rows and columns"},
        {"TablePropGeneralRowDim", "Row Dimension Labels"}, {"TablePropGeneralInConer", "In corner"},
        {"TablePropGeneralNested", "Nested"}, {"TablePropGeneralColumnWidth", "Column Widths"},
        {"TablePropGeneralMinColmnWidth", "Minimum width for column labels:"},
        {"TablePropGeneralMaxColmnWidth", "Maximum width for column labels:"},
        {"TablePropGeneralMinRowWidth", "Minimum width for row labels:"},
        {"TablePropGeneralMaxRowWidth", "Maximum width for row labels:"}, {"TablePropGeneralSample", "Sample"},
        {"TablePropGeneralErrorMsg", "A minimum width must not be larger than the maximum width."},
        {"TablePropFootnotesNumFormat", "Number Format"}, {"TablePropFootnotesAlphabetic", "Alphabetic (a, b, c, ...)"},
        {"TablePropFootnotesNumeric", "Numeric (1, 2, 3, ...)"}, {"TablePropFootnotesMarkerPos", "Marker Position"},
        {"TablePropFootnotesSuperscript", "Superscript"}, {"TablePropFootnotesSubscript", "Subscript"},
        {"TablePropBordersBorders", "Borders"}, {"TablePropBordersBorder", "Border:"}, {"TablePropBordersStyle", "Style:"},
        // border areas, in the index order of TablePropBordersPanel.determineBorderIndex
        {"TablePropBorders0", "Title and layer separator"}, {"TablePropBorders1", "Left inner frame"},
        {"TablePropBorders2", "Right inner frame"}, {"TablePropBorders3", "Top inner frame"},
        {"TablePropBorders4", "Bottom inner frame"}, {"TablePropBorders5", "Left outer frame"},
        {"TablePropBorders6", "Right outer frame"}, {"TablePropBorders7", "Top outer frame"},
        {"TablePropBorders8", "Bottom outer frame"}, {"TablePropBorders9", "Data area left"},
        {"TablePropBorders10", "Data area top"}, {"TablePropBorders11", "Horizontal category border (rows)"},
        {"TablePropBorders12", "Horizontal dimension border (rows)"},
        {"TablePropBorders13", "Vertical category border (rows)"},
        {"TablePropBorders14", "Vertical dimension border (rows)"},
        {"TablePropBorders15", "Horizontal category border (columns)"},
        {"TablePropBorders16", "Horizontal dimension border (columns)"},
        {"TablePropBorders17", "Vertical category border (columns)"},
        {"TablePropBorders18", "Vertical dimension border (columns)"},
        // sample table of the general tab (values go into XML: no markup characters)
        {"PivotSampleTitle", "Title"}, {"PivotSampleCaption", "Caption"}, {"PivotSampleFootA", "Footnote a"},
        {"PivotSampleFootB", "Footnote b"}, {"PivotSampleLayer", "Layer"}, {"PivotSampleGroup", "Group"},
        {"PivotSampleLang", "en"},
    };

    /**
     * ResourceBundle calls this when it builds its key lookup. The same static array is returned
     * on every call, not a copy.
     */
    @Override
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
