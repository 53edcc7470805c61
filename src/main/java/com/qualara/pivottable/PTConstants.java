/*
 * Gathers the string constants the pivot table editor shares. It holds action command keys for
 * menu bar, context menu, toolbar and status bar items. It also holds preference paths and keys
 * for window, toolbar and pivot tray placement, and two tag names. All fields are compile-time
 * constants, so classes that use them get the values inlined and must be recompiled when one
 * changes.
 */
package com.qualara.pivottable;

/** 
 * All the constants will be included here.
 *
 */

public interface PTConstants {
	
	// Action constants for all the menu items.
	public static final String FILE_ACTION_KEY 			= "File";
	/**
	 * Together with FILE_ACTION_KEY above, these are seven keys, one for each top-level menu:
	 * File, Edit, View, Insert, Pivot, Format and Help.
	 */
	public static final String EDIT_ACTION_KEY 			= "Edit";
	public static final String VIEW_ACTION_KEY 			= "View";	
	public static final String INSERT_ACTION_KEY 		= "Insert";	
	public static final String PIVOT_ACTION_KEY 		= "Pivot";
	public static final String FORMAT_ACTION_KEY 		= "Format";
	public static final String HELP_ACTION_KEY 			= "Help";
	
	/**
	 * File menu items for closing the editor and saving as XML.
	 */
	public static final String FILE_CLOSE_ACTION_KEY 			= "Close";
	public static final String FILE_SAVEXML_ACTION_KEY 			= "SaveXml";	
	
	// Edit menu constants
	public static final String EDIT_UNDO_ACTION_KEY 			= "Undo";
	public static final String EDIT_REDO_ACTION_KEY 			= "Redo";
	public static final String EDIT_CUT_ACTION_KEY 				= "Cut";
	public static final String EDIT_COPY_ACTION_KEY 			= "Copy";
	public static final String EDIT_PASTE_ACTION_KEY 			= "Paste";	
	public static final String EDIT_PASTE_SPECIAL_ACTION_KEY 	= "PasteSpecial";	
	public static final String EDIT_EDIT_TEXT_ACTION_KEY 		= "EditText";	
	public static final String EDIT_CLEAR_ACTION_KEY 			= "Clear";
	public static final String EDIT_SELECT_ACTION_KEY 			= "Select";	
	/**
	 * Sub-items of the Select action: whole table, table body, data cells and label cells.
	 */
	public static final String EDIT_SELECT_TABLE_ACTION_KEY 			= "SelectTable";	
	public static final String EDIT_SELECT_TABLE_BODYACTION_KEY 			= "SelectTableBody";	
	public static final String EDIT_SELECT_DATA_CELLS_ACTION_KEY 			= "SelectDataCells";	
	public static final String EDIT_SELECT_LABEL_CELLS_ACTION_KEY 			= "SelectLabelCells";	
	/**
	 * The ungroup value is spelled "UnGroup" with a capital G; String comparison is
	 * case-sensitive, so a handler must match it exactly.
	 */
	public static final String EDIT_UNGROUP_ACTION_KEY 			= "UnGroup";	
	public static final String EDIT_GROUP_ACTION_KEY 			= "Group";
	public static final String EDIT_DRAG_COPY_ACTION_KEY 		= "DragCopy";	
	public static final String EDIT_FIND_ACTION_KEY 			= "Find";	
	public static final String EDIT_FIND_NEXT_ACTION_KEY 		= "FindNext";	
	public static final String EDIT_REPLACE_ACTION_KEY 			= "Replace";	
	/**
	 * Graph creation uses one parent key and seven chart type keys: bar, dot, line, ribbon, drop
	 * line, area and pie.
	 */
	public static final String EDIT_CREATE_GRAPH_ACTION_KEY 	= "CreateGraph";
	public static final String EDIT_CREATE_GRAPH_BAR_ACTION_KEY 	= "CreateBar";	
	public static final String EDIT_CREATE_GRAPH_DOT_ACTION_KEY 	= "CreateDot";	
	public static final String EDIT_CREATE_GRAPH_LINE_ACTION_KEY 	= "CreateLine";	
	public static final String EDIT_CREATE_GRAPH_RIBBON_ACTION_KEY 	= "CreateRibbon";	
	public static final String EDIT_CREATE_GRAPH_DROP_LINE_ACTION_KEY 	= "CreateDropLine";	
	public static final String EDIT_CREATE_GRAPH_AREA_ACTION_KEY 	= "CreateArea";	
	public static final String EDIT_CREATE_GRAPH_PIE_ACTION_KEY 	= "CreatePie";
	
	
	// View
	public static final String VIEW_TOOLBAR_ACTION_KEY 		= "Toolbar";
	public static final String VIEW_HIDE_ACTION_KEY 		= "Hide";	
	/**
	 * Handlers see the value "HideDimension", not the constant name, so the string is what a
	 * comparison must test.
	 */
	public static final String VIEW_SHOW_DIM_LABEL_ACTION_KEY 		= "HideDimension";
	public static final String VIEW_HIDE_ALL_CAT_LABEL_ACTION_KEY 	= "HideAllCategoryLabels";	
	public static final String VIEW_SHOW_CATEG_ACTION_KEY 	= "ShowCategories";	
	public static final String VIEW_SHOW_FOOTNOTES_ACTION_KEY 		= "ShowFootnotes";	
	public static final String VIEW_SHOW_ALL_ACTION_KEY 	= "ShowAll";
	public static final String VIEW_GRIDLINES_ACTION_KEY 	= "Gridlines";
	
	
	// Rows
	public static final String VIEW_FIRST_ROW_ACTION_KEY 		= "GoFirstRow";
	public static final String VIEW_PREV_ROWS_ACTION_KEY 		= "GoPrevRows";
	public static final String VIEW_NEXT_ROWS_ACTION_KEY 		= "GoNextRows";
	public static final String VIEW_LAST_ROW_ACTION_KEY 		= "GoLastRows";
	public static final String VIEW_DISPLAY_ROWS_ACTION_KEY 	= "DisplayTableRows";
	public static final String VIEW_SET_ROWS_ACTION_KEY 		= "SetRowsDisplay";
	public static final String VIEW_NAVIGATE_ACTION_KEY 		= "NavigateRows";
	
	
	
	/// Insert menu constants
	public static final String INSERT_TITLE_ACTION_KEY 			= "Title";	
	/**
	 * Insert menu keys cover title, caption and footnote; the context menu has its own footnote
	 * insert key below with a different value.
	 */
	public static final String INSERT_CAPTION_ACTION_KEY 		= "Caption";	
	public static final String INSERT_FOOTNOTE_ACTION_KEY = "Footnote";
	
	/// Pivot menu contstants
	public static final String PIVOT_BOOKMARKS_ACTION_KEY 		= "Bookmarks";
	/**
	 * The reorder key is followed by its InsertBefore and Swap keys.
	 */
	public static final String PIVOT_REORDER_CAT_ACTION_KEY 		= "ReorderCat";
	public static final String PIVOT_REORDER_INSERT_BEFORE_ACTION_KEY 		= "InsertBefore";
	public static final String PIVOT_REORDER_SWAP_ACTION_KEY 		= "Swap";
	/**
	 * Layout keys cover transposing rows and columns, moving layers to rows or columns, resetting,
	 * showing pivot trays and going to a layer.
	 */
	public static final String PIVOT_TRANSPOSE_ACTION_KEY 		= "TransposeRowColumn";
	public static final String PIVOT_MOVE_TO_ROWS_ACTION_KEY 		= "MoveLayerToRows";
	public static final String PIVOT_MOVE_TO_COLUMNS_ACTION_KEY 		= "MoveLayerToColumns";
	public static final String PIVOT_RESET_ACTION_KEY 		= "ResetDefault";
	public static final String PIVOT_TRAYS_ACTION_KEY 		= "PivotingTrays";
	public static final String PIVOT_GOTO_LAYER_ACTION_KEY 	= "GotoLayer";
	
	// Format menu constants
	public static final String FORMAT_CELL_PROP_ACTION_KEY 		= "CellProperties";
	public static final String FORMAT_TABLE_PROP_ACTION_KEY 		= "TableProperties";
	public static final String FORMAT_TABLE_LOOKS_ACTION_KEY 		= "TableLooks";
	public static final String FORMAT_FONT_ACTION_KEY 		= "Font";
	public static final String FORMAT_FOOTNOTE_MARKER_ACTION_KEY 		= "FootnoteMarker";
	public static final String FORMAT_EDIT_FOOTNOTE_ACTION_KEY 		= "EditFootnotes";
	public static final String FORMAT_SET_CELL_WIDTH_ACTION_KEY 		= "SetDataCellWidths";
	public static final String FORMAT_AUTOFIT_ACTION_KEY 		= "Autofit";
	public static final String FORMAT_RENUMBER_FOOTNOTES_ACTION_KEY 		= "RenumberFootnotes";
	
	/**
	 * Two label rotation keys: one for inner column labels and one for outer row labels.
	 */
	public static final String FORMAT_ROTATE_INNERCOL_LABELS_ACTION_KEY 		= "RotateInnerColumnLabels";
	public static final String FORMAT_ROTATE_OUTERROW_LABELS_ACTION_KEY 		= "RotateOuterRowLabels";
	
	/**
	 * Each set key has a matching remove key; the constant names read ROMOVE while the values read
	 * "Remove".
	 */
	public static final String FORMAT_KEEP_TOGETHER_ACTION_KEY 		= "KeepTogether";
	public static final String FORMAT_BREAK_HERE_ACTION_KEY 		= "BreakHere";
	public static final String FORMAT_ROMOVE_KEEP_TOGETHER_ACTION_KEY 		= "RemoveKeepTogether";
	public static final String FORMAT_ROMOVE_BREAK_HERE_ACTION_KEY 		= "RemoveBreakHere";
	
	
	// Help menu constants
	 public static final String HELP_TOPICS_ACTION_KEY 		= "help_pt_Topics";
	 public static final String HELP_RESULTS_COACH_ACTION_KEY 	= "ResultsCoach";
	
	 //Context menu 
     public static final String CONTEXT_SELECT_TABLE_ACTION_KEY 			= "ContextSelectTable";	
     public static final String CONTEXT_HIDE_CATEGORY_ACTION_KEY 			= "ContextHideCategory";	
     public static final String CONTEXT_INSERT_FOOTNOTE_ACTION_KEY 			= "ContextInsertFootnote";	
     public static final String CONTEXT_DELETE_FOOTNOTE_ACTION_KEY 			= "ContextDeleteFootnotes";	
     public static final String CONTEXT_HIDE_FOOTNOTE_ACTION_KEY 			= "ContextHideFootnotes";	
     public static final String CONTEXT_CASE_STUDY_ACTION_KEY 			= "ContextCaseStudies";	
     public static final String CONTEXT_WHATISTHIS_ACTION_KEY 			= "WhatIsThis";	
     
     
    // Toolbar and status bar action keys
    public static final String PT_FONT_FAMILY_ACTION_KEY			= "FontFamily";
    
    /**
     * Font controls come in order after the family key: size, bold, italic, underline, then cell
     * text color.
     */
    public static final String PT_FONT_SIZE_ACTION_KEY	= "FontSize";
    
    public static final String PT_FONT_BOLD_ACTION_KEY		= "FontBold";
    
    public static final String PT_FONT_ITALIC_ACTION_KEY		= "FontItalic";
    
    public static final String PT_FONT_UNDERLINE_ACTION_KEY	= "FontUnderline";
    
    public static final String PT_TEXT_COLOR_ACTION_KEY	= "CellTextColor";
    
    /**
     * Alignment choices are mixed, left, center and right.
     */
    public static final String PT_MIXED_ALIGN_ACTION_KEY 		= "MixedAlign";
	
	public static final String PT_LEFT_ALIGN_ACTION_KEY 		= "LeftAlign";
	
	public static final String PT_CENTER_ALIGN_ACTION_KEY 		= "CenterAlign";
	
	public static final String PT_RIGHT_ALIGN_ACTION_KEY 		= "RightAlign";
    // *************************************************************************
    // kXLocation  : preference key for the main frame x location
    // kYLocation  : preference key for the main frame y location
    // *************************************************************************
    String kXLocation = "mainframe_xlocation";
    String kYLocation = "mainframe_ylocation";
    
    
    /**
     * Both paths start with "/", which java.util.prefs treats as an absolute path when given to
     * node().
     */
    String kDefaultUserBasePath ="/com/qualara";
	String kUserNodePath = "/tableditor/user";
	/**
	 * A node name and keys for the editor window's toolbar: visibility plus x and y position.
	 */
	String kEditorWinNode = "editorwin";
	String kToolbarVisible = "toolbar_visible";
	String ktoolbarXLocation = "toolbar_xLocation";
	String ktoolbarYLocation = "toolbar_yLocation";
	
    /**
     * Keys for the pivot trays window: position, size and visibility.
     */
    String kPivotTraysXLocation = "pivot_trays_xlocation";
    String kPivotTraysYLocation = "pivot_trays_ylocation";
    String kPivotTraysWidth = "pivot_trays_width";
    String kPivotTraysHeight = "pivot_trays_height";
    String kPivotTraysVisible = "pivot_trays_visible";
    
    /**
     * Tag names for a label and a label frame.
     */
    String labelTag = "label";
    String labelFrameTag = "labelFrame";
    
    /**
     * Prefix string "s_"; omitting public changes nothing, since interface fields are public
     * anyway.
     */
    static final String FOOTNOTE_SPECIAL_PREFIX = "s_";
}
