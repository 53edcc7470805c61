/*
 * Hosts the pivot table editor window: it builds the menu bar, the format toolbar and the table
 * canvas around one shared PTInfo, and carries out copy, cut, paste and clear for the current
 * selection. Copy turns the selection into RTF, tab-delimited text and, on Windows, spreadsheet
 * bytes for the system clipboard; a partial selection also leaves a JVM-local list of cell items
 * in a static local clipboard. Paste uses that local list when it holds one and otherwise parses
 * plain text from the system clipboard into data cells or dimension labels. Clear edits each
 * selected cell through an in-place edit handler inside one compound undo edit, and deleting a
 * label frame reattaches the locations of the frames around it. Menus call back through
 * MenuListener to refresh their enabled and checked states just before they open, and viewport
 * changes raise a moved flag that others read through isScrollMoved.
 */
package com.qualara.pivottable.gui;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.dialogs.ITableUpdate;
import com.qualara.pivottable.dialogs.pivoting_trays.PivotingTrayDlg;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.gui.clipboard.BiffClipboardHandler;
import com.qualara.pivottable.gui.clipboard.LocalClipboardHandler;
import com.qualara.pivottable.gui.clipboard.RtfClipboardHandler;
import com.qualara.pivottable.gui.editing.CornerCellEditHandler;
import com.qualara.pivottable.gui.editing.DataCellEditHandler;
import com.qualara.pivottable.gui.editing.DimensionTitleEditHandler;
import com.qualara.pivottable.gui.editing.FootnoteEditHandler;
import com.qualara.pivottable.gui.editing.InPlaceEditHandler;
import com.qualara.pivottable.gui.menus.EditMenu;
import com.qualara.pivottable.gui.menus.FileMenu;
import com.qualara.pivottable.gui.menus.FormatMenu;
import com.qualara.pivottable.gui.menus.HelpMenu;
import com.qualara.pivottable.gui.menus.InsertMenu;
import com.qualara.pivottable.gui.menus.PivotMenu;
import com.qualara.pivottable.gui.menus.ReorderMenu;
import com.qualara.pivottable.gui.menus.ViewMenu;
import com.qualara.pivottable.gui.toolbars.FloatingToolBarDlg;
import com.qualara.pivottable.gui.toolbars.FormatToolBar;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.core_tools.system.OSInfo;
import com.qualara.shared.export.IExportOutputResultItem;
import com.qualara.shared.export.table_export.ExcelExporter;
import com.qualara.shared.export.table_export.rtf.SpssRtfExporter;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.clipboard.AppClipboard;
import com.qualara.uitools.clipboard.ClipboardTransfer;
import com.qualara.uitools.util.OutOfMemoryErrorHandler;
import com.qualara.uitools.winutils.BiffCopyHelper;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.table.DelimitedTableProcessor;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vizimager.DataFilterInfo;
import com.qualara.vizimager.VizDataSource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Area;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.undo.CompoundEdit;

/**
 * The Frame that contains the pivottable editor.
 */
public class TableEditorFrame extends JFrame implements MenuListener, 
															 ChangeListener,
												             ActionListener,
														     ClipboardOwner, 
														     ITableUpdate
{
	/**
	 * Both clipboards are static, so every editor frame in the JVM reads and writes the same pair;
	 * the local one holds live cell objects that only make sense inside this process.
	 */
	private static Clipboard sSystemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
	private static Clipboard sLocalClipboard = new Clipboard("local");

	private FormatToolBar mToolBar;
	private PTCanvas      mTableCanvas;      // The component responsible for creating and showing the pivottable.
	private PTInfo        mPTInfo;           // With pivottables, everybody knows PTInfo.
	/**
	 * Set to true by every viewport change event in stateChanged; only setScrollMoved clears it
	 * again.
	 */
	private boolean       mIsMoved = false;
	private ViewMenu mViewMenu;
	
	/**
	 * The jvm-local-objectref MIME type means the value stored under this flavor is the object
	 * list itself, usable only within this JVM; doCopy stores under it, and doPaste and canPaste
	 * read under it.
	 */
	private DataFlavor mLocalFlavor = new DataFlavor("application/x-java-jvm-local-objectref", "pivot table cell");

	/**
	 * Supplies the sorted cell and item lists that copy exports and that paste compares against,
	 * and applies a paste of local clipboard contents.
	 */
	private LocalClipboardHandler mLocalClipboardHandler;


	/**
	 * Creates editor Frame.
	 * @param title The title to appear on the frame.
	 * @param ptInfo The PTInfo instance containing the PivotTable data and functionality.
	 */
	public TableEditorFrame(String title, PTInfo ptInfo)
	{
		// The frame is registered on PTInfo before any menu or toolbar is created from that same
		// PTInfo, so the registration is already in place when their constructors run.
		super(title);
		mPTInfo = ptInfo;
		mPTInfo.setEditorFrame(this);
		mLocalClipboardHandler = new LocalClipboardHandler(mPTInfo);

		ImageIcon icon = new ImageIcon(PTResUtil.getImageResource("spsstable.png")); // NON-NLS
		setIconImage(icon.getImage());

		JMenuBar menubar = new JMenuBar();

		// The menu bar border takes the current look and feel's menu bar shadow color.
		java.awt.Color mbColorShadow = UIManager.getLookAndFeelDefaults().getColor("MenuBar.shadow");
		menubar.setBorder(new TableThinMenuBarBorder(mbColorShadow));
		setJMenuBar(menubar);

		JMenu fileMenu = new FileMenu(mPTInfo);
		menubar.add(fileMenu);

		JMenu editMenu = new EditMenu(mPTInfo);
		menubar.add(editMenu);

		mViewMenu = new ViewMenu(mPTInfo);
		menubar.add(mViewMenu);

		JMenu insertMenu = new InsertMenu(mPTInfo);
		menubar.add(insertMenu);

		JMenu pivotMenu = new PivotMenu(mPTInfo);
		menubar.add(pivotMenu);

		JMenu formatMenu = new FormatMenu(mPTInfo);
		menubar.add(formatMenu);

		JMenu helpMenu = new HelpMenu(mPTInfo);
		menubar.add(helpMenu);

		// The editor's tool bar.
		mToolBar = new FormatToolBar(mPTInfo);

		Container contentPane = getContentPane();

		contentPane.setLayout(new BorderLayout());

		contentPane.add(mToolBar, BorderLayout.NORTH);

		mTableCanvas = new PTCanvas(mPTInfo);

		// With frozen headers the canvas goes straight into the frame and reports viewport changes
		// itself; otherwise a JScrollPane wraps it and its viewport's change events are heard.
		// Both routes end in stateChanged, which marks the view as moved.
		if (mPTInfo.freezeHeaders())
		{
			contentPane.add(mTableCanvas, BorderLayout.CENTER);
			mTableCanvas.addViewportChangeListener(this);
		}
		else
		{			
			JScrollPane scroller = new JScrollPane(mTableCanvas);
			contentPane.add(scroller, BorderLayout.CENTER);
			javax.swing.JViewport viewport = scroller.getViewport();
			viewport.addChangeListener(this);
		}
		
		// So that the floating toolbar wind is created
		mPTInfo.setOutPlaceToolBarDlg(new FloatingToolBarDlg(this, mToolBar));

		// close the editor when the frame is closed.
		addWindowListener(new WindowAdapter()
				{
					// Closing the window is routed through the table editor's close with true
					// instead of disposing the frame directly.
					public void windowClosing(WindowEvent e)
					{
						closeEditor();
					}
				});
	}

	/**
	 * set pivoting tray in the start of pivot table editor.
	 *
	 */
	public void setPivotingTrayAtStart()
	{
		// The tray opens only when the pivoting tray setting is on or the document is locked.
		// Creation is deferred with invokeLater, so it runs after the current event has finished.
		if (PTInfo.isPivotingTrayOn() || mPTInfo.isSpvLocked())
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					// The tray dialog is owned by the image component's top-level window when that
					// window is a JFrame; otherwise this frame owns it.
					Container topLevel = mPTInfo.getImageComponent().getTopLevelAncestor();
					JFrame insideFrame;
					if (topLevel instanceof JFrame)
						insideFrame = (JFrame)topLevel;
					else
						insideFrame = TableEditorFrame.this;

					PivotingTrayDlg trayDlg = new PivotingTrayDlg(insideFrame, mPTInfo);
					mPTInfo.setTraysDlg(trayDlg);

					trayDlg.setVisible(true);
					trayDlg.toFront();
				}
			});
		}
	}

	/**
	 * Applies the user preferences on editor launch.
	 * @param prefsNode   The Preferences instance containing any user-set values.
	 */
	public void applyPreferences(Preferences prefsNode)
	{
		// These sizes only compute the default, centered position used when no location is stored
		// in the preferences node.
		int mainFrameWidth = 512;
		int mainFrameHeight = 585;

		Toolkit tk = getToolkit();
		Dimension screenSize = tk.getScreenSize();

		// Centering example: on a 1920x1080 screen, x = (1920 - 512) / 2 = 704 and y = (1080 -
		// 585) / 2 = 247 with integer division.
		int xRes = (screenSize.width - mainFrameWidth) / 2;
		int yRes = (screenSize.height - mainFrameHeight) / 2;

		// Position the main frame
		setLocation(prefsNode.getInt("mainframe_xlocation", xRes), prefsNode.getInt("mainframe_ylocation", yRes)); //NON-NLS
		// Position the tool bar
		mToolBar.applyToolBarPreference(prefsNode);
	}

	/**
	 * Stores the current user preferences on editor exit.
	 * @param prefsNode   The Preferences instance to save the values in.
	 */
	public void savePreferences(Preferences prefsNode)
	{
		// Save the location of the main frame
		prefsNode.putInt("mainframe_xlocation", getLocation().x); //NON-NLS
		prefsNode.putInt("mainframe_ylocation", getLocation().y); //NON-NLS

		// Save the location of the tool bar
		mToolBar.saveToolBarPreference(prefsNode);
	}

	/**
	 * Gets the canvas.
	 * @return the canvas instance.
	 */
	public PTCanvas getCanvas()
	{
		// Returns the canvas whether it sits in the content pane directly or inside a scroll pane.
		return mTableCanvas;
	}

	public void toggleToolBarViewState()
	{
		// The toolbar may sit in a floating window, so that window is shown or hidden together
		// with the toolbar, and the View menu's toolbar check item is set to the new state so the
		// two stay in step.
		boolean isVisible = mToolBar.isVisible();
		Window window = SwingUtilities.getWindowAncestor(mToolBar);
		if (window != null)
		{
			window.setVisible(! isVisible);
		}
		mToolBar.setVisible(! isVisible);
		mViewMenu.getToolbarItem().setState(!isVisible);
	}

	/**
	 * @return the view menu.
	 */
	public ViewMenu getViewMenu() {
		return mViewMenu;
	}

	public FormatToolBar getToolBar() {
		return mToolBar;
	}

	public void closeEditor()
	{
		// Close editor 
		mPTInfo.getTableEditor().close(true);
	}

	public PTInfo getEditorInfo()
	{
		return mPTInfo;
	}

	/**
     * adjust the status of menu item so that make it more obvious to the user.
     *
     * @param menu
     * @param editor
     */
	public static void updateMenuEnableStatus(JMenu menu, TableEditorFrame editor)
	{
		// Walks the menu's items and recurses into submenus. A ReorderMenu decides its own enabled
		// state and is not descended into; other submenus first get their own PTBaseAction updated
		// and then have their children visited. JMenu.getItem returns null for separators and
		// other non-item components, and those fall through both branches.
		int menuCount = menu.getItemCount();
		for (int i = 0; i < menuCount; i++)
		{
			JMenuItem item = menu.getItem(i);

			if (item instanceof JMenu)
			{
				if (item instanceof ReorderMenu)
				{
					item.setEnabled(((ReorderMenu) item).needEnabled());
				}
				else
				{
					// The action might not be a PTBaseAction.
					Action action = item.getAction();
					if (action instanceof PTBaseAction)
					{
						PTBaseAction bAction = (PTBaseAction) action;
						// Enabling the action rather than the item also reaches every component
						// bound to that action; the action also recomputes its menu text for this
						// editor.
						bAction.setEnabled(bAction.getMenuItemEnableStatus(editor));
						bAction.updateMenuItemText();
					}
					TableEditorFrame.updateMenuEnableStatus((JMenu) item, editor);
				}
			}
			else if (item != null)
			{
				Action action = item.getAction();
				if (action instanceof PTBaseAction)
				{
					PTBaseAction bAction = (PTBaseAction) action;
							bAction.setEnabled(bAction.getMenuItemEnableStatus(editor));
						bAction.updateMenuItemText();
					}
				}
			}
		}

	/**
	 * refresh the check status of check box and radio button menu items.
     * @param menu
	 */
	private void refreshMenuCheckStatus(JMenu menu)
	{
		// Only this menu's direct items are visited. Each check box or radio button item is
		// expected to carry a PTBaseAction, and that action's check status for this frame sets the
		// item's state.
		int menuCount = menu.getItemCount();
		for (int i = 0; i < menuCount; i++)
		{
		    JMenuItem item = menu.getItem(i);
		    if (item instanceof JCheckBoxMenuItem)
			{
		        JCheckBoxMenuItem checkBoxItem = (JCheckBoxMenuItem) item;
		        PTBaseAction action = (PTBaseAction) item.getAction();
		        checkBoxItem.setState(action.getMenuItemCheckStatus(this));
		    }
			// in addition to check before, implement radiobutton
			else if (item instanceof JRadioButtonMenuItem)
			{
				JRadioButtonMenuItem radioButtonItem = (JRadioButtonMenuItem) item;
				PTBaseAction action = (PTBaseAction) item.getAction();
				radioButtonItem.setSelected(action.getMenuItemCheckStatus(this));
			}
		}
    }

	//
	//   javax.swing.event.MenuListener interface
	//

	/**
	 *  called before the menu is displayed
	 */
	public void menuSelected(MenuEvent e)
	{
		// Runs just before the menu is displayed, so enabled states and check marks reflect the
		// selection as it is at that moment.
		JMenu menu = (JMenu) e.getSource();
		TableEditorFrame.updateMenuEnableStatus(menu, this);
		refreshMenuCheckStatus(menu);
	}
	/**
	 *  called after the menu is dismissed
	 */
	public void menuDeselected(MenuEvent e)
	{
	}
	/**
	 *  called after the menu command is cancelled
	 */
	public void menuCanceled(MenuEvent e)
	{
	}

	//
	//   java.awt.event.ActionListener interface
	//

	/**
	* Invoked when an action occurs.
	* any actionPerformed should call this function to update the status of toolbar
	* @param e  an ActionEvent object
	*/
	public void actionPerformed(ActionEvent e)
	{
		// The toolbar refresh is queued on the event thread, so it runs after the current event,
		// including the action that fired it, has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateToolbar();
			}
		});
	}

	public void updateToolbar()
	{
		// Nothing is refreshed until the toolbar exists and PTInfo has a visualization to read
		// from.
		if (mToolBar != null && mPTInfo != null && mPTInfo.getVisualization() != null)
		{
			mToolBar.refreshControls();
		}
	}
	
	public void scrollRectToVisible(Rectangle rect)
	{
		// Scrolling is delegated to the canvas in both layouts.
		mTableCanvas.scrollRectToVisible(rect);
	}

	public boolean isScrollMoved()
	{
		return mIsMoved;
	}

	public void setScrollMoved(boolean isMoved)
	{
		mIsMoved = isMoved;
	}

	/**
	 * Invoked when the target of the listener has changed its state.
	 *
	 * @param e  a ChangeEvent object
	 */
	public void stateChanged(ChangeEvent e)
	{
		// Any viewport change counts as a move; the flag is not cleared here.
		mIsMoved = true;
	}
	/**
	 * Copy current selection to both local and system clipboard, and clear the selections.
	 */
	public void doCut()
	{
		// The clear runs only when doCopy returns true, which it fails to do only when it refuses
		// a non-contiguous selection, so a refused cut leaves the table unchanged.
		if (doCopy())
			doClear();
	}

	/**
	 * Copy current selection to both local and system clipboard.
	 * @return false when a non-contiguous selection is refused with a warning
	 */
	public boolean doCopy()
	{
		//Cell selection may be out of screen,should scroll and realize the shape first
		EditorUtil.realizeSelectionShape(mPTInfo);
		// The shapes have been realized just above, because the copy reads selection bounds and a
		// selection scrolled off screen may not have them yet.
		SelectionMgr selectMgr = mPTInfo.getSelectionMgr();
		// The classification decides the whole flow below: TABLE_WHOLE and TABLE_BODY export the
		// full table, while TABLE_OTHER with a non-empty selection exports only the selected
		// cells.
		CopyTablePart part = hasTableOrTableBodySelected(selectMgr);
		// The contiguity check applies only to partial selections; a whole-table or table-body
		// selection is copied even when it has gaps.
		if (!isContiguousSelect() && part == CopyTablePart.TABLE_OTHER)
		{
			JOptionPane.showMessageDialog(this, PTResUtil.getString("NonContiguousCopyMarning"), getTitle(), JOptionPane.WARNING_MESSAGE);
			return false;
		}

		//empty the clip board first for bitmap.
		if (OSInfo.getOSType() == OSInfo.OSType.WIN)
		{
			// Emptying the Windows clipboard first means formats left over from an earlier copy do
			// not remain beside the new ones.
			BiffCopyHelper.emptyClipboard();
		}

		// The wait cursor is put back in the finally block, so it is restored even after an
		// exception or an out-of-memory error.
		Cursor oldCursor = mTableCanvas.getCursor();
		mTableCanvas.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
		try
		{
			AppClipboard clip = AppClipboard.getAppClipboard();

			// The sorted cell list feeds both the RTF and the spreadsheet export of a partial
			// selection; when it is null or empty those two formats are skipped and only local and
			// plain text data are added.
			ArrayList selectedCells = mLocalClipboardHandler.getSortedSelectedCells();
			//treat copy plot as selecting the whole table
			if (selectMgr.size() != 0 && part == CopyTablePart.TABLE_OTHER) {
				//add table into rtf style.
				if(selectedCells != null && selectedCells.size() > 0) {
					// Partial-selection branch: the RTF holds only the selected cells, not the
					// whole table.
					ByteArrayOutputStream bOS = new ByteArrayOutputStream();
					SpssRtfExporter rtfExporter = new SpssRtfExporter(bOS, mPTInfo.getExportCopyParams());
					RtfClipboardHandler.addTableRTFToExporter(rtfExporter,mPTInfo.getVisualization(),selectedCells);

					// RTF is put on the clipboard only when closeStream reports success, so a
					// failed export leaves the other formats in place without it.
					if (rtfExporter.closeStream())
					{
						clip.addClipboardData(new DataFlavor("text/rtf; class=java.nio.ByteBuffer", "rtf data"), ByteBuffer.wrap(bOS.toByteArray()), false, this);
					}
				}
				//add local clipboard 
				ArrayList clipboardObjects = mLocalClipboardHandler.getSortedCellItems();
				// The local clipboard receives the sorted cell items with no owner; this is the
				// content doPaste prefers over the system clipboard.
				ClipboardTransfer localTF = new ClipboardTransfer();
				localTF.addItem(mLocalFlavor,clipboardObjects);
				sLocalClipboard.setContents(localTF,null);
				//add plain text into clipboard
				String stringSelection;
				// Text built from data cells only follows the selection's row order directly; a
				// selection that mixes categories with data cells, or holds no data cells, is laid
				// out on a grid rebuilt from hit infos instead.
				if (mPTInfo.getSelectionMgr().hasDataCellSelected() && !mPTInfo.getSelectionMgr().hasCategoryAndDataCellsSelected())
					stringSelection = composeTabDelimitedSelectionString();
				else
				{
					// Grid path: collect the hit infos covered by the selected shapes, derive the
					// column and row grid lines from them, group the hits into rows, then join the
					// rows with tabs and newlines.
					ArrayList<ItemInfo> itemInfos = selectMgr.getItemInfosForHighlightShapesDirect();
					ArrayList<EditorHitInfo> hitInfos = getSelectedHitInfos(itemInfos);

					Collections.reverse(hitInfos);

					// TreeSets keep the grid coordinates ascending and drop duplicates, which
					// parseHitInfoByRows and composeTabDelimitedString both depend on.
					Set<Integer> xGrids = new TreeSet<Integer>();
					Set<Integer> yGrids = new TreeSet<Integer>();

					getGridXYValues(xGrids, yGrids, hitInfos);

					ArrayList<ArrayList<EditorHitInfo>> sortedHitInfos = parseHitInfoByRows(hitInfos, yGrids);

					stringSelection = composeTabDelimitedString(sortedHitInfos, xGrids);
				}
				// Plain text is added on every partial copy, even when the RTF and spreadsheet
				// formats were skipped.
				clip.addClipboardData(AppClipboard.STRING_FLAVOR, stringSelection, true);

				//add Microsoft Excel (.xls, .xlsx) table into clip board
				if(OSInfo.getOSType() == OSInfo.OSType.WIN) {
					if(selectedCells != null && selectedCells.size() > 0) {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						try {
							// On Windows the selected cells are also written as spreadsheet bytes
							// and placed on the system clipboard natively; an empty byte result
							// adds nothing, and an IOException only prints its trace.
							BiffClipboardHandler.addTableToExcelExporter(new ExcelExporter(stream, null), mPTInfo.getVisualization(), selectedCells);
							byte[] bytes = stream.toByteArray();

							if (bytes != null && bytes.length > 0)
							{
								BiffCopyHelper.setImageToClipboard(bytes,0);
							}
						} catch(IOException ioe) {
							ioe.printStackTrace();
						}

					}
				}

			} else {
				//add table into rtf style.
				ByteArrayOutputStream bOS = new ByteArrayOutputStream();
				// Whole-table branch, also taken when the selection is empty: passing null for the
				// cell list exports every cell.
				SpssRtfExporter rtfExporter = new SpssRtfExporter(bOS, mPTInfo.getExportCopyParams());
				RtfClipboardHandler.addTableRTFToExporter(rtfExporter,mPTInfo.getVisualization(),null);

				if (rtfExporter.closeStream()) {
					// Each export warning opens its own dialog naming the offending row label, so
					// three long rows mean three dialogs before the RTF reaches the clipboard.
					Vector<IExportOutputResultItem> longRowErrors = (Vector<IExportOutputResultItem>) (Vector) rtfExporter.getExportWarnings();
					for(IExportOutputResultItem warningItem : longRowErrors) {
						JOptionPane.showMessageDialog(this, String.format(PTResUtil.getSpssLocale(), PTResUtil.getString("TableLongRowLabelMsg"), warningItem.getLabel()), PTResUtil.getString("WarningMessageTitle"), JOptionPane.WARNING_MESSAGE);
					}
					clip.addClipboardData(new DataFlavor("text/rtf; class=java.nio.ByteBuffer", "rtf data"), ByteBuffer.wrap(bOS.toByteArray()), false,this);
				}
				//add plain text.
				String plaintext = getTableTabDelimitedText(mPTInfo.getVisualization(), part == CopyTablePart.TABLE_WHOLE);
				// Caption and footnotes are included only for TABLE_WHOLE; a table-body copy and
				// an empty selection leave them out.
				clip.addClipboardData(new DataFlavor("text/plain; class=java.lang.String", "plain data"), plaintext, true, this);

				//add Microsoft Excel (.xls, .xlsx) table into clip board
				if(OSInfo.getOSType() == OSInfo.OSType.WIN) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					try {
						// The spreadsheet export again passes null, so the whole table is written,
						// not the selection.
						BiffClipboardHandler.addTableToExcelExporter(new ExcelExporter(stream, null), mPTInfo.getVisualization(), null);
						byte[] bytes = stream.toByteArray();

						if (bytes != null && bytes.length > 0)
						{
							BiffCopyHelper.setImageToClipboard(bytes,0);
						}
					} catch(IOException ioe) {
						ioe.printStackTrace();
					}

				}

				//the local clipboard is not updated here.
			}
		} catch (Exception e) {
			// Export failures are printed and do not change the return value.
			e.printStackTrace();
		} catch (java.lang.OutOfMemoryError e) {
			e.printStackTrace();
			// An out-of-memory error during export is reported to the user through the shared
			// handler instead of being rethrown.
			OutOfMemoryErrorHandler.showErrorMessage();
		} finally {
			mTableCanvas.setCursor(oldCursor);
		}
		return true;
	}

	/**
	 * Builds text directly from the selection manager's items in reversed order: a change of top y
	 * starts a new line and an equal y adds a tab. Example: items at y = 10, 10, 30 holding a, b,
	 * c give "a\tb\nc". A null value becomes an empty string, so its column position is kept.
	 */
	public String composeTabDelimitedSelectionString() {
		StringBuffer stringSelection = new StringBuffer();
		// reverse sort -- it must be reversed!!!
		ArrayList<IPvtSelectItem> coll = new ArrayList<IPvtSelectItem>(mPTInfo.getSelectionMgr());
		Collections.reverse(coll);
		int lastYPos = -1;
		for (IPvtSelectItem item : coll)
		{
			Rectangle rect = item.getBounds().getBounds();
			String value = EditorUtil.getSelectedCellValue(item, mPTInfo);
			//format value
			FormatSpecification formatSpec = getAssociatedFormatSpec(mPTInfo, item);
			// Only values whose format is numeric are reformatted. Example: "1234.5" with grouping
			// on, two minimum and maximum fraction digits and suffix "%" becomes "1,234.50%" in an
			// English default locale. A prefix is not applied.
			if (value != null && formatSpec != null && EditorUtil.isNumberFormat(formatSpec))
			{
				DecimalFormat format = new DecimalFormat();
				format.setGroupingUsed(formatSpec.getUseGrouping());
				format.setMaximumFractionDigits(formatSpec.getMaximumFractionDigits());
				format.setMinimumFractionDigits(formatSpec.getMinimumFractionDigits());
				if (formatSpec.getSuffix() != null)
				{
					format.setPositiveSuffix(formatSpec.getSuffix());
					format.setNegativeSuffix(formatSpec.getSuffix());
				}
				try
				{
					// Non-numeric text makes Double.valueOf throw NumberFormatException, and the
					// raw value is kept.
					value = format.format(Double.valueOf(value));
				}
				catch (NumberFormatException nfe)
				{
					// keep the unformatted value
				}
			}
			if (value == null)
			{
				value = "";
			}
			// The first item only records its row; it gets no separator before it.
			if (lastYPos == -1)
			{
				lastYPos = rect.y;
			}
			else if (lastYPos != rect.y)
			{
				stringSelection.append("\n");
				lastYPos = rect.y;
			}
			else
			{
				stringSelection.append("\t");
			}
			stringSelection.append(value);
		}
		return stringSelection.toString();
	}
	/**
	 * Get the tab-delimited representation of the table.
	 * The Processor is used to create the text file. 
	 * @return String The contents of the table as a string.
	 */

	public String getTableTabDelimitedText(Visualization viz,
			boolean hasCaptionAndFootnotes)
			throws java.lang.OutOfMemoryError {
		// Runs a DelimitedTableProcessor over the visualization, writing into a StringWriter. A
		// VisualizationException is logged and yields null, except that an out-of-memory cause is
		// rethrown so doCopy's out-of-memory handler reports it.
		String table = null;
		try {
			StringWriter stringwriter = new StringWriter();
			PrintWriter printwriter = new PrintWriter(stringwriter);
			DelimitedTableProcessor delimitedtableprocessor = new DelimitedTableProcessor(
					printwriter);
			delimitedtableprocessor
					.setCaptionAndFootnotes(hasCaptionAndFootnotes);
			viz.runProcessor(delimitedtableprocessor);
			table = stringwriter.toString();
		} catch (VisualizationException exception) {
			PvtLogger.printStackTrace(exception);
			// check if the exception was caused by out of memory
			if (exception.getCause() instanceof java.lang.OutOfMemoryError) {
				throw (java.lang.OutOfMemoryError) exception.getCause();
			}
		}

		return table;
	}

	public void doPaste()
	{
		// Pasting needs a non-empty selection whose items all share one identifier type.
		if (!allowPaste()) return;
		//paste local clipboard first.
		Transferable contents = sLocalClipboard.getContents(this);
		// Local contents exist only after a partial-selection copy and until lostOwnership clears
		// them; while they exist the system clipboard is not consulted at all.
		if(contents != null) {
			if(contents instanceof  ClipboardTransfer) {
				Object obj = ((ClipboardTransfer) contents).getTransferData(mLocalFlavor);
				// Anything stored under the local flavor that is not an ArrayList is ignored.
				if(obj instanceof ArrayList) { //may not be arraylist.
					mLocalClipboardHandler.pasteLocalClipboard((ArrayList)obj);
				}
			}
		} else {
			//paste system clipboard.
			contents = sSystemClipboard.getContents(this);
			// The system clipboard contents are read only when the local clipboard is empty, and
			// getImportFlavor picks the text format; with no usable format nothing is pasted.
			DataFlavor flavor = getImportFlavor(contents.getTransferDataFlavors());
			if (flavor != null)
			{
				pasteUnformattedText(contents, flavor);
			}
		}
		// The table is redrawn even when nothing was pasted.
		mPTInfo.redrawTable();
	}

	public boolean canPaste()
	{
		// Mirrors doPaste's choice of source and format without changing anything, so menus can
		// enable Paste exactly when doPaste would act.
		boolean result = false;
		if (!allowPaste()) {
			return result;
		}

		Transferable contents = null;
		//can paste local clipboard first.
		contents = sLocalClipboard.getContents(this);
		if(contents != null) {
			if(contents instanceof  ClipboardTransfer) {
				if(((ClipboardTransfer) contents).getTransferData(mLocalFlavor) instanceof java.util.ArrayList) {
					result = true;
				}
			}
		} else {
			//check if the system clip board contains availbale data
			contents = sSystemClipboard.getContents(this);
			DataFlavor flavor = getImportFlavor(contents.getTransferDataFlavors());
			if (flavor != null)
			{
				result = true;
			}
		}
		return result;
	}

	public void doClear()
	{
		SelectionMgr selectionMgr = mPTInfo.getSelectionMgr();
		CompoundEdit undoEdit = null;
		// The compound undo edit is registered only when something is selected; every handler
		// update below then belongs to one undo step, ended after the loop.
		if (selectionMgr.size() > 0)
		{
			undoEdit = new CompoundEdit();
			mPTInfo.getUndoManager().addEdit(undoEdit);
			mPTInfo.getUndoManager().addSpecUndo();
		}

		for (IPvtSelectItem item : selectionMgr)
		{
			Identifier ident = item.getItemInfo().getIdentifier();

			InPlaceEditHandler editHandler = null;
			String value = "";

			// The handler is chosen by identifier type: data cells and corner cells are set to an
			// empty string, and dimension titles to a single space.
			if (ident instanceof IntervalSpecification)
			{
				editHandler = DataCellEditHandler.TEXT_HANDLER;
			}
			else
			{
				if (ident instanceof AxisSpecification)
				{
					editHandler = DimensionTitleEditHandler.TEXT_HANDLER;
					value = " ";
				}
				else
				{
					if (ident instanceof TableLayoutSpecification)
					{
						editHandler = CornerCellEditHandler.TEXT_HANDLER;
					}
					else
					{
						if (ident instanceof LabelFrameSpecification)
						{
							// Deleting a frame changes the specification tree, so the selection is
							// cleared and the loop stops; items after the frame are not processed.
							deleteFrame((LabelFrameSpecification)ident);
							selectionMgr.clear();
							// we have to leave for the previous item get removed from
							// the selection manager
							break;
						}
					}
				}
			}
			if (editHandler != null)
			{
				try
				{
					editHandler.update(value, mPTInfo, item);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		// The selection is cleared in every case, so cleared cells are no longer highlighted.
		selectionMgr.clear();
		if (undoEdit != null)
		{
			undoEdit.end();
		}
		mPTInfo.redrawTable();
	}
	
	public void tableRedraw()
	{
			// Without data filter info there is nothing to refilter, and the table is not redrawn
			// either.
			DataFilterInfo filterInfo  = mPTInfo.getDataFilterInfo();
			if (filterInfo == null)
			{
				return;
			}
			// The filter info is refilled from the current specification before any source is
			// filtered with it.
			mPTInfo.fillDataFilterInfo(mPTInfo.getVisualizationSpecification(), filterInfo);
			// The start row is captured before filtering so that the page holding that row can be
			// made active again afterwards; zero or less skips that step.
			int startRow = filterInfo.getPageStartRow();

			Map sources = mPTInfo.getVisualization().getUserSources();
			java.util.Iterator iterator = sources.keySet().iterator();
			while(iterator.hasNext())
			{
				String refer = (String) iterator.next();
				Source source = (Source) sources.get(refer);
				if(source instanceof VizDataSource)
				{
					VizDataSource visSource = (VizDataSource)source;
					// Each data source is filtered in place and then added to the visualization
					// again under its source.
					visSource.doDataFiltering(filterInfo);
					mPTInfo.getVisualization().addUserSource(visSource);
				}

			}
			//ensure the updated page and specific page row be showing on UI.
			if (startRow > 0)
				mPTInfo.getDataFilterInfo().updateActivePageIdByRow(startRow);
			mPTInfo.redrawTable();

	}

	/**
	 * Removes a label frame from the specification after reattaching the one location that
	 * depended on it and, for a footnote frame, after removing its markers and relinking the
	 * footnote chain.
	 */
	private void deleteFrame(LabelFrameSpecification label)
	{
		// Look for location specifications to handle.
		LocationSpecification[] locationSpecs = (LocationSpecification[])label.getTop().findDescendantsOfType(LocationSpecification.class);
		LocationSpecification frameTopLocation;
		LocationSpecification frameBottomLocation;
		// Find the top location of the deleting label and then attach the label
		// following it to the label's top (or label's prev. if there is none,
		// or to 0%) and change the label's top location attachedto to label's top or label's prev.
		for (int i = 0; i < locationSpecs.length; i++)
		{
			frameTopLocation = locationSpecs[i];
			// Only the first location attached to the deleted label is adjusted; the break below
			// ends the search.
			if (frameTopLocation.getAttachedTo() == label)
			{
				// following location is top location of a frame
				if (frameTopLocation.getPart() == LocationPartType.TOP)
				{
					frameTopLocation = label.getLocation(LocationPartType.TOP);
					if (frameTopLocation != null)
					{
						// if deleting label's top location is attached to percent.
						if (frameTopLocation.getAttachedTo() == null)
						{
							// When the deleted label's top was a fixed percentage rather than an
							// attachment, the following frame's top becomes 0%. Example: frames A,
							// B, C stacked with C's top attached to B; deleting B attaches C's top
							// to whatever B's top was attached to, here A.
							locationSpecs[i].setAttachedTo(null);
							locationSpecs[i].setFixedValue(new Length(0.0f, UnitType.PERCENT));
						}
						else
							locationSpecs[i].setAttachedTo(frameTopLocation.getAttachedTo());
					}
				}
				// following location is bottom location of a frame
				else if (locationSpecs[i].getPart() == LocationPartType.BOTTOM)
				{
					frameBottomLocation = label.getLocation(LocationPartType.BOTTOM);
					if (frameBottomLocation != null)
					{
						// if deleting label's bottom location is attached to percent.
						if (frameBottomLocation.getAttachedTo() == null)
						{
							// A following bottom location takes over the deleted label's fixed
							// bottom value; with no fixed value it is removed from its parent.
							if (frameBottomLocation.getFixedValue() != null)
								locationSpecs[i].setFixedValue(frameBottomLocation.getFixedValue());
							else
								locationSpecs[i].getParent().remove(locationSpecs[i]);
						}
						else
							locationSpecs[i].setAttachedTo(frameBottomLocation.getAttachedTo());
					}
				}
				break;
			}
		}

		// if the label is a footnote frame, remove its footnote markers from the
		// affix, text and variable specifications, then relink the neighbouring frames.
		if (EditorUtil.isFootnoteFrame(label))
		{
			// Footnote frames also take their markers out of the table before the frame itself
			// goes away.
			String[] refs = getMarkerUsesReference(label);
			for(String s : refs)
			{
				removeFootnoteMarker(label, s);
			}
			relinkTarget(label);
		}

		// The label is detached only after all relinking, since the code above still reads its
		// locations and neighbours.
		label.getParent().remove(label);
	}

	
	private void getGridXYValues(Set<Integer> xValues, Set<Integer> YValues,ArrayList<EditorHitInfo> hitInfos)
	{
		// The first pass finds the leftmost and rightmost x of all hit infos, so the leftmost
		// column can be left out of the grid lines.
		int realStart = Integer.MAX_VALUE;
		int realEnd = Integer.MIN_VALUE;
		for(EditorHitInfo hitInfo : hitInfos)
		{
			int xPos = hitInfo.getX();
			if(xPos<realStart)
				realStart = xPos;
			if(xPos > realEnd)
				realEnd = xPos;
		}
		int visHeight = mPTInfo.getVisHeight();
		int visWidth = mPTInfo.getVisWidth();
		for(EditorHitInfo hitInfo : hitInfos)
		{
			String hitInfoType = hitInfo.getType();
			String hitInfoSubType = hitInfo.getSubType();
			
			// Only data cells ("graph" with "cell") and tick labels ("majorTicks" with
			// "tickLabel") define grid lines; other hit types are ignored here.
			if(("graph".equals(hitInfoType) && "cell".equals(hitInfoSubType) ) || ("majorTicks".equals(hitInfoType) && "tickLabel".equals(hitInfoSubType)))
			{
				YValues.add(hitInfo.getY());
				int xPos = hitInfo.getX();
				if (xPos > realStart && xPos <= realEnd)
				{
					xValues.add(xPos);
				}
			}
		}
		// The full visualization width and height close the last column and the last row, so every
		// hit lies left of and above some grid line.
		xValues.add(visWidth);
		YValues.add(visHeight);
	}
	
	private String composeTabDelimitedString(ArrayList<ArrayList<EditorHitInfo>> sortedHitInfos, Set<Integer> xGrids)
	{
		Integer[] xGridArray = new Integer[xGrids.size()];
		xGrids.toArray(xGridArray);
		
		StringBuffer result = new StringBuffer();
		for(ArrayList<EditorHitInfo> rowHitInfos:sortedHitInfos)
		{
			int curIndex = 0;
			int curColumn = -1;
			for(int i=0;i<rowHitInfos.size();i++,curIndex++)
			{
				EditorHitInfo hitInfo = rowHitInfos.get(i);
				int curXPos = hitInfo.getX();
				// A hit sharing the previous hit's x is skipped, so stacked hits in one column
				// contribute only the first text.
				if (curColumn != curXPos)
				{
					curColumn = curXPos;
				}
				else
					continue;
				// Each grid line at or left of the hit's x adds a tab, standing for a column with
				// no hit in this row.
				while(curIndex < xGridArray.length)
				{
					int gridValue = xGridArray[curIndex];
					if(curXPos<gridValue)
						break;
					result.append("\t");
					curIndex ++;
				}
					
				// The last hit of a row gets no trailing tab; null text adds no text and no tab.
				if(i==rowHitInfos.size()-1)
				{
					if (hitInfo.getTextContent() != null)
					{
						result.append(hitInfo.getTextContent());
					}
				}
				else
				{
					if (hitInfo.getTextContent() != null)
					{
						result.append(hitInfo.getTextContent()).append("\t");
					}
				}
			}
			result.append("\n");
		}
		return result.toString();
	}
	
	/**
	 * Splits hits into rows using the ascending y grid: each threshold takes every remaining hit
	 * above it, then those hits are removed. Example: grid {20, 40, H} with hits at y = 0, 20, 40
	 * gives three rows of one hit each. The caller's hitInfos list is emptied of grouped hits.
	 */
	private ArrayList<ArrayList<EditorHitInfo>> parseHitInfoByRows(ArrayList<EditorHitInfo> hitInfos, Set<Integer> yGrids)
	{
		ArrayList<ArrayList<EditorHitInfo>> result = new ArrayList<ArrayList<EditorHitInfo>>();
		for(int yValue:yGrids)
		{
			ArrayList<EditorHitInfo> rowHitInfos= null;
			
			for(EditorHitInfo hitInfo:hitInfos)
			{
				int hitInfoYPos = hitInfo.getY();
				if (hitInfoYPos < yValue)
				{
					if (rowHitInfos == null)
						rowHitInfos = new ArrayList<EditorHitInfo>();
					rowHitInfos.add(hitInfo);
				}
			}
			if(rowHitInfos!=null)
			{
				hitInfos.removeAll(rowHitInfos);
				result.add(rowHitInfos);
			}
			
		}
		for(ArrayList<EditorHitInfo> rowHitInfos: result)
		{
			// Each row is sorted by x so composeTabDelimitedString can walk its columns left to
			// right.
			Collections.sort(rowHitInfos, HitInfoXPosComparator.getInstance());
		}
		return result;
	}
	
	/**
	 * How much of the table a selection covers, as decided by hasTableOrTableBodySelected; it
	 * chooses the doCopy branch.
	 */
	enum CopyTablePart
	{
		TABLE_WHOLE,
		TABLE_BODY,
		TABLE_OTHER
	}

	// collects the hit infos covered by the selected shapes, including the rows and
	// columns of selected dimension labels.
	private ArrayList<EditorHitInfo> getSelectedHitInfos(ArrayList<ItemInfo> selectedShapes)
	{
		// Candidate hits come only from dimension labels, so a selection without AxisSpecification
		// items yields an empty result.
		Collection<EditorHitInfo> hitInfos  = new ArrayList<EditorHitInfo>();
		Rectangle graphRect = mPTInfo.getGraphRect();
		Rectangle dataCellRect = mPTInfo.getDataCellRect();
		// The row-label area lies left of the data cells and the column-label area above them.
		// Example: graph at (0,0) and data cells at (100,40,300,200) give a first column of
		// (0,40,100,200) and a first row of (100,0,300,40).
		Rectangle firstColumnRect = new Rectangle(graphRect.x, dataCellRect.y, dataCellRect.x-graphRect.x, dataCellRect.height);
		Rectangle firstRowRect = new Rectangle(dataCellRect.x, graphRect.y, dataCellRect.width, dataCellRect.y - graphRect.y);
		for(ItemInfo info : selectedShapes)
		{
			Identifier identifier = info.getIdentifier();
			if(identifier instanceof AxisSpecification)
			{
				Shape[] shapes = (Shape []) info.get(ItemInfo.SHAPE_KEY);
				if(shapes==null || shapes.length == 0)
					continue;
				for(Shape shape : shapes)
				{
					Rectangle rectBound = shape.getBounds();
					int axisX = (int)rectBound.getCenterX();
					int axisY = (int)rectBound.getCenterY();
					Rectangle axisDetectedRect = null;
					// A row label collects hits along a 2-pixel strip from its center to the full
					// width, and a column label along a 2-pixel strip down the full height; labels
					// in neither area add nothing.
					if(firstColumnRect.contains(axisX, axisY))
					{
						//row label: strip across the table
						axisDetectedRect = new Rectangle(axisX,axisY-1,mPTInfo.getVisWidth(),2);
					}
					else
					{
						if(firstRowRect.contains(axisX, axisY))
						{
							//column label: strip down the table
							axisDetectedRect = new Rectangle(axisX-1,axisY,2,mPTInfo.getVisHeight());
						}
						else
							continue;
					}
					hitInfos.addAll(mPTInfo.getHitInfos(axisDetectedRect));
				}
			}
		}
		
		// The second pass keeps each candidate that enough of some selected shape covers; the set
		// drops duplicates collected from crossing strips.
		Set<EditorHitInfo> uniqueHitInfos = new HashSet<EditorHitInfo>();
		for(ItemInfo info : selectedShapes)
		{
			Shape[] shapes =  (Shape []) info.get(ItemInfo.SHAPE_KEY);
			if(shapes == null || shapes.length <= 0)
				continue;
			for(Shape shape : shapes)
			{
				Rectangle bound = shape.getBounds();
				// padding one pixel in case just container touch the boundary
				bound.grow(-1,-1);
				for(EditorHitInfo hitInfo : hitInfos)
				{
					Rectangle hitRect = hitInfo.getRectangle();
					if(hitRect == null )
						continue;
					if(bound.intersects(hitRect))
					{
						Rectangle intersectRect = bound.intersection(hitRect);
						// A hit counts only when more than half of its area lies inside the shape.
						// Example: a 10x10 hit overlapped 6x10 has 60 > 50 and is kept.
						if(intersectRect.height * intersectRect.width > (hitRect.width * hitRect.height* 0.5))
							uniqueHitInfos.add(hitInfo);
					}
				}
				// Claimed hits are removed from the candidates, so later shapes do not test them
				// again.
				hitInfos.removeAll(uniqueHitInfos);
			}
		}
		return new ArrayList<EditorHitInfo>(uniqueHitInfos);
	}

	protected DataFlavor getSpecifiedFlavor(DataFlavor[] flavors, String mimeType)
	{
		// Returns the first flavor whose MIME type starts with the given prefix, in array order,
		// or null.
		for (int i = 0; i < flavors.length; i++)
		{
			DataFlavor flavor = flavors[i];
			String dfMimeType = flavor.getMimeType();
			if (dfMimeType.startsWith(mimeType))
			{
				return flavor;
			}
		}
		return null;
	}
	protected DataFlavor getImportFlavor(DataFlavor[] flavors)
	{
		// first find the single importable unformatted format.

		DataFlavor importFlavor = null;
		DataFlavor jvmFlavor = null;
		DataFlavor stringFlavor = null;

		// Ranks importable formats: a flavor presented as "Rich Text" is returned as soon as it is
		// reached, unless an earlier branch already claimed it; otherwise the first text/plain
		// wins, then a JVM-local String, then the standard string flavor. pasteUnformattedText
		// then accepts only data supplied as a Reader.
		for (int i = 0; i < flavors.length; i++)
		{
			DataFlavor flavor = flavors[i];
			String mimeType = flavor.getMimeType();
			if ((importFlavor == null) && mimeType.startsWith("text/plain"))
			{ // NON-NLS
				// text/plain with class=Reader can provide unicode text.
				importFlavor = flavor;
			}
			else if ((jvmFlavor == null) && mimeType.startsWith("application/x-java-jvm-local-objectref") && (flavor.getRepresentationClass() == String.class))
			{
				jvmFlavor = flavor;
			}
			else if (stringFlavor == null && flavor.equals(java.awt.datatransfer.DataFlavor.stringFlavor))
			{
				stringFlavor = flavor;
			}
			else if (flavor.getHumanPresentableName().equals("Rich Text"))
			{ // NON-NLS
				return flavor;
			}
		}

		if (importFlavor != null)
		{
			return importFlavor;
		}
		else if (jvmFlavor != null)
		{
			return jvmFlavor;
		}
		else if (stringFlavor != null)
		{
			return stringFlavor;
		}
		else
		{
			return null;
		}
	}

	private ArrayList<String[]> getSortedText(String text)
	{
		ArrayList<String[]> result = new ArrayList();
		String newline = "\n";
		// Rows split on newlines and cells on tabs; String.split drops trailing empty strings, so
		// "a\tb\t" yields two cells.
		String[] rows = text.split(newline);

		for (String row : rows)
		{
			result.add(row.split("\t"));
		}
		return result;
	}

	private boolean allowPaste()
	{
		// Paste needs a non-empty selection whose items all share one identifier type;
		// pasteUnformattedText relies on this when it chooses the paste mode from the first
		// selected item.
		boolean result = true;
		//make sure the selections exist
		SelectionMgr selectionMgr = mPTInfo.getSelectionMgr();
		if (selectionMgr.size() == 0)
		{
			result = false;
		}
		else
		{
			String idType = null;
			//make sure all the selections belong to the same type
			for (IPvtSelectItem item : selectionMgr)
			{
				if (idType == null)
				{
					idType = item.getItemInfo().getIdentifier().getIdType();
				}
				else if (!idType.equals(item.getItemInfo().getIdentifier().getIdType()))
				{
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * This allows for unformatted text to be pasted into the table editor.  This does not replace the dimension order.
	 * If the shape of the copied text differs from the selected cells, the user is prompted to confirm the paste.
	 */
	private void pasteUnformattedText(Transferable contents, DataFlavor flavor)
	{
		try
		{
			SelectionMgr selectionMgr = mPTInfo.getSelectionMgr();

			Object obj = contents.getTransferData(flavor);
			Reader readerData = null;
			// Data not supplied as a Reader ends the paste silently.
			if (obj instanceof Reader)
			{
				readerData = (Reader) obj;
			}
			else
			{
				return;
			}

			// read the characters from reader
			char[] buffer = new char[1024];
			StringBuffer dataAsString = new StringBuffer();
			int length;
			// Characters are read 1024 at a time until the reader reports end of stream.
			while ((length = readerData.read(buffer, 0, buffer.length)) != -1)
			{
				dataAsString.append(buffer, 0, length);
			}
			// The text is trimmed first, so leading and trailing blank lines do not become rows.
			ArrayList<String[]> clipboardArray = getSortedText(dataAsString.toString().trim());

			boolean confirmPaste = true;
			ArrayList<ArrayList<IPvtSelectItem>> categoryArrayList = mLocalClipboardHandler.getSortedSelectedItems();

			// The clipboard grid's row count and first-row width are compared with the
			// selection's; on a mismatch the user is asked, and only the No answer (value 1)
			// cancels.
			if ((clipboardArray.size() != categoryArrayList.size()) ||
				clipboardArray.get(0).length != categoryArrayList.get(0).size())
			{
				// the table shape is different
				confirmPaste = (JOptionPane.showConfirmDialog(null, PTResUtil.getString("CopyPasteDiffShape"),
						PTResUtil.getString("TableEditorFrameTitle"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE) != 1 ? true : false);
			}

			if (confirmPaste)
			{
				CompoundEdit undoCompoundEdit = new CompoundEdit();
				mPTInfo.getUndoManager().addEdit(undoCompoundEdit);

				// The facet reference variables are fetched once and passed to every handler
				// update below.
				ArrayList vars = DataManager.getFacetReferenceVariables(mPTInfo);
				// Only rows present in both the clipboard and the selection are pasted; extra rows
				// on either side are ignored.
				int minArraySize = Math.min(clipboardArray.size(),categoryArrayList.size());

				for (int i = 0; i < minArraySize; i++)
				{
					ArrayList<IPvtSelectItem> sortedItems = categoryArrayList.get(i);
					// The paste mode is chosen from the first selected item for every row;
					// allowPaste has made all selected items the same type.
					IPvtSelectItem pvItem = selectionMgr.get(0);
					if (EditorUtil.isDataCell(pvItem))
					{
						String[] clip = clipboardArray.get(i);
						int minLength = Math.min(sortedItems.size(), clip.length);
						for (int j = 0; j < minLength; j++)
						{
							IPvtSelectItem item = sortedItems.get(j);
							String value = EditorUtil.stripPrefixSuffix(clip[j], item, mPTInfo);
							// Blank text clears the cell by passing null instead of whitespace.
							if (value != null && value.trim().length() == 0)
								value = null;
							DataCellEditHandler.TEXT_HANDLER.update(value, mPTInfo, item, vars);

							mPTInfo.getUndoManager().addSpecUndo();

							// The prefix and suffix were stripped from the pasted text, so they
							// are removed from the cell's format too.
							FormatSpecification format = EditorUtil.getFormatSpecForItem(item, mPTInfo);
							if (format != null)
							{
								format.setPrefix(null);
								format.setSuffix(null);
							}
						}
					}
					else if (EditorUtil.isDimensionTitle(pvItem))
					{
						Point firstDataCell = EditorUtil.getFirstDataCellLocation(mPTInfo);
						String[] clip = clipboardArray.get(i);
						int minLength = Math.min(sortedItems.size(), clip.length);
						for (int j = 0; j < minLength; j++)
						{
							IPvtSelectItem item = sortedItems.get(j);
							// Labels above the first data cell are column labels: clipboard row i
							// is matched to the label's ticks, one cell per tick.
							if(item.getBounds().getBounds().y < firstDataCell.y ) //columns.
							{
								String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
								if(ticks != null && ticks.length >0)
								{
									// Ticks are sorted as strings, so "10" sorts before "9";
									// clipboard cells are matched to ticks in that order.
									Arrays.sort(ticks);
									int tickCount = Math.min(clip.length, ticks.length );
									for(int k=0; k<tickCount; k++)
									{
										DimensionTitleEditHandler.TEXT_HANDLER.update(clip[k], mPTInfo, item, vars, ticks[k]);
									}
								}
							}
							else
							{
								String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
								if(ticks != null && ticks.length >0)
								{
									Arrays.sort(ticks);
									// Row labels read down the clipboard instead: column j of each
									// clipboard row k goes to tick k, skipping rows too short to
									// have column j.
									int tickCount = Math.min(clipboardArray.size(), ticks.length );
									for(int k=0; k<tickCount; k++)
									{
										String[] clip1 = clipboardArray.get(k);
										if (j < clip1.length)
											DimensionTitleEditHandler.TEXT_HANDLER.update(clip1[j], mPTInfo, item, vars, ticks[k]);
									}
								}
							}
						}
					}
				}
				undoCompoundEdit.end();
			}
		}
		catch (UnsupportedFlavorException uFFE)
		{
			PvtLogger.printStackTrace(uFFE);
		}
		catch (IOException iOE)
		{
			PvtLogger.printStackTrace(iOE);
		}

	}

	private CopyTablePart hasTableOrTableBodySelected(SelectionMgr selectMgr)
	{
		// Counts selected items by identifier type. Example: four data cells, two axis titles and
		// one label frame give TABLE_WHOLE; without the frame, TABLE_BODY requires the titles to
		// lie on both sides of the first data cell; anything else is TABLE_OTHER.
		CopyTablePart result = CopyTablePart.TABLE_OTHER;
		int dataCellCount = 0, dimensionTitleCount = 0 , labelFrameCount = 0;
		for(IPvtSelectItem selectItem : selectMgr)
		{
			String type = selectItem.getItemInfo().getIdentifier().getIdType();
			if("interval".equals(type))
				dataCellCount ++;
			if("axis".equals(type))
				dimensionTitleCount ++;
			if("labelFrame".equals(type))
				labelFrameCount ++;
		}
		if(dataCellCount >0 && dimensionTitleCount > 1 && labelFrameCount > 0)
			result = CopyTablePart.TABLE_WHOLE;
		else if(dataCellCount > 0 && dimensionTitleCount > 1 && isLabelsInRowColumn(selectMgr))
			result = CopyTablePart.TABLE_BODY;
		return result;
	}

	private boolean isLabelsInRowColumn(SelectionMgr selectMgr)
	{
		// Compares dimension titles against the first data cell's y to find titles on both sides
		// of it; no titles gives false.
		boolean result = false;
		Point tempPt = EditorUtil.getFirstDataCellLocation(mPTInfo);
		ArrayList<IPvtSelectItem> dimensionTitles = new ArrayList<IPvtSelectItem>();
		for(IPvtSelectItem selectItem : selectMgr)
		{
			String type = selectItem.getItemInfo().getIdentifier().getIdType();
			if("axis".equals(type))
				dimensionTitles.add(selectItem);
		}
		if(dimensionTitles.size()>0)
		{
			boolean isHorizontal = false;
			Rectangle rt = dimensionTitles.get(0).getBounds().getBounds();
			// The first title decides the direction: if its center lies below the first data
			// cell's top, some title must start above that top; otherwise some title's center must
			// lie below it.
			if(rt.getCenterY()>tempPt.y)
				isHorizontal = true;
			for(IPvtSelectItem selectItem : dimensionTitles)
			{
				rt = selectItem.getBounds().getBounds();
				if(isHorizontal)
				{
					if (rt.y<tempPt.y)
					{
						result = true;
						break;
					}
				}
				else
				{
					if (rt.getCenterY()>tempPt.y)
					{
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}
	private String[] getMarkerUsesReference(LabelFrameSpecification label)
	{
		// Collects the distinct references used by texts inside the label, with every '-' removed,
		// in order of first appearance.
		ArrayList<String> markers = new ArrayList<String>();
		TextSpecification[] tSpecs = (TextSpecification[])label.findDescendantsOfType(TextSpecification.class);
		for(TextSpecification tSpec : tSpecs)
		{
			if (tSpec.getUsesReference() != null)
			{
				String foot = tSpec.getUsesReference();
				if (foot != null)
				{
					//reference may contain '-'
					String marker = foot.replace("-", "");
					if (!markers.contains(marker))
						markers.add(marker);
				}
			}
		}
		return markers.toArray(new String[markers.size()]);
	}
	private void removeFootnoteMarker(LabelFrameSpecification label, String markerUsesReference)
	{
		// Removes the first affix and the first text that define this reference, adjusting marker
		// separators first, then removes the marker from the footnotes variable when a footnotes
		// specification exists.
		VisualizationSpecification topSpec = label.getTop();

		//remove from affix spec
		AffixSpecification[]  affixSpecs = (AffixSpecification[])topSpec.findDescendantsOfType(AffixSpecification.class);
		for(AffixSpecification affSpec: affixSpecs)
		{
			if (markerUsesReference.equals(affSpec.getDefinesReference()))
			{
				EditorUtil.addOrRemoveMarkerSeparatorAsNeeded(affSpec, false);
				EditorUtil.removeAffixFromParent(affSpec);
				break;
			}
		}

		//remove from text spec
		TextSpecification[]  textSpecs = (TextSpecification[])topSpec.findDescendantsOfType(TextSpecification.class);
		for(TextSpecification tSpec: textSpecs)
		{
			if (markerUsesReference.equals(tSpec.getDefinesReference()))
			{
				EditorUtil.addOrRemoveMarkerSeparatorAsNeeded(tSpec, false);
				EditorUtil.removeTextFromParent(tSpec);
				break;
			}
		}

		//remove from variable spec
		FootnotesSpecification footnoteSpec = EditorUtil.getFootnotesSpecification(mPTInfo);
		if (footnoteSpec != null)
			FootnoteEditHandler.removeMarkerFromVariable(mPTInfo, footnoteSpec, markerUsesReference);
	}
	public static void relinkTarget(LabelFrameSpecification deletedFrame)
	{
		// relink prevFrame to nextFrame
		FrameSpecification prevFrame = EditorUtil.getPrevFootnoteFrame(deletedFrame, deletedFrame.getTop());
		FrameSpecification nextFrame = EditorUtil.getNextFootnoteFrame(deletedFrame);

		if (prevFrame != null)
		{
			LocationSpecification prevLoca;
			prevLoca = prevFrame.getLocation(LocationPartType.BOTTOM);
			if (prevLoca != null)
			{
				if (nextFrame != null)
					prevLoca.setAttachedTo(nextFrame);
				else
					prevLoca.setFixedValue(new Length("100%"));
			}
		}
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
		// Losing ownership of a clipboard this frame owned empties the local clipboard, so doPaste
		// and canPaste fall back to the system clipboard.
		sLocalClipboard.setContents(null, null);
	}

	private boolean isContiguousSelect()
	{
		SelectionMgr selectionMgr = mPTInfo.getSelectionMgr();
		// Only the first total rectangle is tested; a null or empty list counts as contiguous.
		ArrayList totalRects = selectionMgr.getTotalSelectedlRect(selectionMgr.getItemInfosForHighlightShapes(mPTInfo));
		if (totalRects == null || totalRects.size() == 0)
		{
			return true;
		}
		// the selection is contiguous when its items cover the whole selected area
		Area uncovered = new Area((Shape) totalRects.get(0));
		for (IPvtSelectItem item : selectionMgr)
		{
			if (item.getBounds() != null)
			{
				uncovered.subtract(new Area(item.getBounds()));
			}
		}
		return uncovered.isEmpty();
	}

	public static class ItemInfoXPosComparator implements Comparator<Object>
	{
		private static ItemInfoXPosComparator sComparator = new ItemInfoXPosComparator();

		public static ItemInfoXPosComparator getInstance()
		{
			return sComparator;
		}

		/**
		 * Compares two {@link ItemInfo} objects for ordering with respect to the x coordinates
		 * of their table cells.
		 */
		public int compare(Object p0, Object p1)
		{
			ItemInfo s0 = (ItemInfo) p0;
			ItemInfo s1 = (ItemInfo) p1;

			// Orders items by the left x of their first shape's bounds; each item must carry at
			// least one shape.
			int s0X = ((Shape[]) s0.get(ItemInfo.SHAPE_KEY))[0].getBounds().x;
			int s1X = ((Shape[]) s1.get(ItemInfo.SHAPE_KEY))[0].getBounds().x;
			return (s0X - s1X);
		}
	}
	public static class HitInfoXPosComparator implements Comparator<Object>
	{
		private static HitInfoXPosComparator sComparator = new HitInfoXPosComparator();

		public static HitInfoXPosComparator getInstance()
		{
			return sComparator;
		}
		
		public int compare(Object p0, Object p1)
		{
			EditorHitInfo s0 = (EditorHitInfo) p0;
			EditorHitInfo s1 = (EditorHitInfo) p1;

			// Orders hit infos by x, ascending; equal x values compare as zero.
			return (s0.getX() - s1.getX());
		}
	}
	private FormatSpecification getAssociatedFormatSpec(PTInfo ptInfo, IPvtSelectItem item)
	{
		// Looks for the number format: first through the item's format aesthetic, then through
		// cell properties from the selection manager, the item info and the table-wide defaults,
		// using the first set-format found; the selected variable's display format is the last
		// fallback.
		FormatSpecification format = null;
		FormatAestheticSpecification formatAes = EditorUtil.getFormatAesSpecForItem(item);
		if (formatAes != null)
		{
			//e.g. dimension title
			format = EditorUtil.getFormatSpecForItem(item, ptInfo, formatAes, false);
		}
		else
		{
			SelectionMgr selectMgr = ptInfo.getSelectionMgr();
			VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();

			SetCellPropertiesSpecification setCellProperty = selectMgr.getSetCellPropertySpec(item, ptInfo);
			if (setCellProperty == null)
				setCellProperty = ItemInfoUtils.findSetCellProperties(item.getItemInfo(), ptInfo,true, false );
			if (setCellProperty == null)
				setCellProperty = BaseTableProperties.findGlobalSetCellPropertiesSpec(EditorUtil.getFirstGraphSpec(visSpec));
			if (setCellProperty != null)
			{
				SetFormatSpecification[] setFormatSpecs = (SetFormatSpecification[])setCellProperty.findDescendantsOfType(SetFormatSpecification.class);
				if (setFormatSpecs.length > 0)
					format = setFormatSpecs[0].getFormatChild();
			}

			//if no selection, the whole table is selected.
			if (format == null)
			{
				VariableSpecification varSpec = selectMgr.getSelectedVariableSpec(ptInfo.getVisualizationSpecification());
				if (varSpec != null)
					format =  varSpec.getDisplayFormatChild();
			}
		}
		return format;
	}
}
