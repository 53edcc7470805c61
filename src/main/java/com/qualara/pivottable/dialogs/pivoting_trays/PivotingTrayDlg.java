/*
 * Non-modal dialog that shows the layer tray and the row/column trays of the pivot editor passed
 * in as PTInfo. It places the trays by hand in a null layout and lets labels be dragged between
 * their tables through a DragPane glass pane. The constructor builds the menu, the panels and the
 * drag wiring. It then listens for resizes and window closing and restores the saved size and
 * position. Popup triggers on the tables and tray panels open the editor's tray context menus.
 * Closing saves size and location to preferences before the dialog is disposed.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableThinMenuBarBorder;
import com.qualara.pivottable.gui.menus.ContextMenuMgr;
import com.qualara.pivottable.gui.menus.PTContextMenu;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.controls.drag_drop.ComponentDragAdapter;
import com.qualara.uitools.controls.drag_drop.DragPane;
import com.qualara.uitools.util.EventUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.CellEditor;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;
import javax.swing.table.TableModel;

public class PivotingTrayDlg extends JDialog implements ComponentListener
{
    private PvtLayerPanel      mLayerPanel;
    private PvtRowColPanel     mRowColPanel;
    /**
     * Plain panel painted behind the row/column panel, offset by mShadow pixels, to give that
     * panel a drop shadow; componentResized sizes and moves it together with that panel.
     */
    private JPanel             mShadowPanel;
    private PTInfo             mEditorInfo;
    /**
     * Margin in pixels kept between the trays and the content pane edges; mShadow is the shadow
     * panel's offset from the row/column panel.
     */
    private int                mDelta  = 5;
    private int                mShadow = 3;

    /**
     * @param JFrame           frame - frame that spawned this dialog
     * @param PTInfo           info - pivot table editor PTInfo
     */
    public PivotingTrayDlg(JFrame frame, PTInfo info)
    {
        // The false argument makes the dialog non-modal, so the editor frame stays usable while
        // the trays are open.
        super(frame, PTResUtil.getString("PivotingTraysTitle"), false);

        mEditorInfo = info ;

        // mEditorInfo must be assigned before these calls, because the menu and both panels are
        // built from it.
        addMenu();
        setup();
        initialization();

        // The listener is added only after setup, so componentResized never runs before the panels
        // exist.
        addComponentListener(this);

        addWindowListener( new WindowHandler());

        applyPreferences(frame);
    }

    public void doHelp() {}

    public void disposeTraysDlg()
    {
        // Clears the editor's reference to this dialog and notifies the editor frame first. It
        // then saves size and location while the window still has them, and only then disposes.
        mEditorInfo.setTraysDlg(null);

        mEditorInfo.getEditorFrame().actionPerformed(null);
        
        savePreferences();

        dispose();
    }

   	private void addMenu()
	{
	   	JMenuBar menuBar;
	   	JMenu menu;

	   	menuBar = new JMenuBar();

        menu = new JMenu(PTResUtil.getString("Pivot"));
        menu.setMnemonic(PTResUtil.getAccessKey("Pivot").intValue());

        menuBar.add(menu);

        // The items reuse the editor's shared Action objects, so enabling or disabling an action
        // in the editor also affects these items.
        menu.add(mEditorInfo.getActionManager().getAction("TransposeRowColumn"));
        menu.add(mEditorInfo.getActionManager().getAction("GotoLayer"));

        menu.addMenuListener( mEditorInfo.getEditorFrame());

	    menuBar.setBorder( new TableThinMenuBarBorder
	      ( UIManager.getLookAndFeelDefaults().getColor("MenuBar.shadow")));

        setJMenuBar(menuBar);
	}

    private void setup()
    {
        Container container = getContentPane();

        // With a null layout nothing positions the children except componentResized; a new child
        // added here also needs its bounds set there.
        container.setLayout(null);
        container.setBackground(Color.white);

        mLayerPanel = new PvtLayerPanel(mEditorInfo);
        mRowColPanel = new PvtRowColPanel(mEditorInfo);

        mShadowPanel = new JPanel();
        mShadowPanel.setOpaque(true);
        mShadowPanel.setBackground(getBackground().darker());

        // Add order sets the z-order: Swing paints the first child on top. So the row/column panel
        // covers the shadow panel, which is added last, and also covers the layer panel where the
        // two trays overlap.
        container.add(mRowColPanel);
        container.add(mLayerPanel);
        container.add(mShadowPanel);

        JTable         table       = mLayerPanel.getTable();
        JTable         columnTable = mRowColPanel.getColumnTable();
        JTable         rowTable    = mRowColPanel.getRowTable();

        // The glass pane gets one drop listener per tray table, and the drag adapters installed
        // below report to the same pane.
        setGlassPane(new DragPane());

        if (getGlassPane() instanceof DragPane)
        {
            DragPane glassPane = (DragPane) getGlassPane();
            
            // This must run after the panels are added, since it only finds JTables already in the
            // dialog's component tree.
            addDragAdapters(glassPane, this);       

            glassPane.addDropListener( new TraysTableDropListener(table, mEditorInfo));
            glassPane.addDropListener( new TraysTableDropListener(columnTable, mEditorInfo));
            glassPane.addDropListener( new TraysTableDropListener(rowTable, mEditorInfo));

        }

        // One popup handler is shared by the three tables, their parents, the layer panel and
        // whatever addContextMenu attaches it to; doPopup decides per source which menu, if any,
        // to show.
        final MouseHandler mouseHandler = new MouseHandler();
        
        table.addMouseListener(mouseHandler);
        columnTable.addMouseListener(mouseHandler);
        rowTable.addMouseListener(mouseHandler);
        table.getParent().addMouseListener(mouseHandler);
        columnTable.getParent().addMouseListener(mouseHandler);
        rowTable.getParent().addMouseListener(mouseHandler);
        mLayerPanel.addMouseListener(mouseHandler);
        mRowColPanel.addContextMenu(mouseHandler);
    }

    private void initialization()
    {

    }

    protected JPanel setupCmdButtonPanel()
    {
        return null;
    }


// ComponentListener

    /**
     * componentResized
     *
     * @param ComponentEvent e -
     */
    public void componentResized(ComponentEvent e)
    {
        Dimension dims = getContentPane().getSize();

        // resize
        int x  = dims.width;
        int y  = dims.height;

        // Multiplying before dividing keeps the result from collapsing to zero. For a 420 by 280
        // content pane each tray is 240 by 233 (1400/6 truncated), whereas 4/7 on its own would be
        // 0.
        int trayX = x*4/7;
        int trayY = y*5/6;

        mLayerPanel.setSize(trayX, trayY);
        mRowColPanel.setSize(trayX, trayY);
        mShadowPanel.setSize(trayX, trayY);

        // reposition
        mLayerPanel.setLocation(mDelta, mDelta);

        // The row/column panel goes to the bottom-right corner, leaving room for the shadow. With
        // the sizes above, sposx is 420-240-5-3 = 172 and sposy is 280-233-5-3 = 39, so the shadow
        // lands at 175, 42. On a pane too small for that, the position is clamped to mDelta and
        // the trays overlap more.
        int sposx = x - trayX - mDelta - mShadow;

        if (sposx < mDelta)
            sposx = mDelta;

        int sposy = y - trayY - mDelta - mShadow;

        if (sposy < mDelta)
            sposy = mDelta;

        mRowColPanel.setLocation(sposx, sposy);
        mShadowPanel.setLocation(sposx + mShadow, sposy + mShadow);
   }

    /**
     * componentMoved
     *
     * @param ComponentEvent e -
     */
    public void componentMoved(ComponentEvent e)
    {

    }

    /**
     * componentShown
     *
     * @param ComponentEvent e -
     */
    public void componentShown(ComponentEvent e)
    {

    }

    /**
     * componentHidden
     *
     * @param ComponentEvent e -
     */
    public void componentHidden(ComponentEvent e)
    {

    }

    /**
     * Installs tray drag adapters on every JTable found below the given component
     */
    protected void addDragAdapters(DragPane glass, Component com)
    {
        // JTable is tested before Container, so the search stops at a table and never descends
        // into its children. Other containers are searched recursively, so tables nested at any
        // depth get an adapter.
        if (com instanceof JTable)
        {
            JTable table = (JTable) com;
            modifyMouseInputListeners(table, new TraysTableDragAdapter(table, glass, "TableList"));
        }
        else if (com instanceof Container)
        {
            for (Component comp : ((Container) com).getComponents())
                addDragAdapters(glass, comp);
        }
    }

    /**
     * setVisible - override to relayout the trays
     *
     * @param boolean visible - set visible
     */
    public void setVisible(boolean visible)
    {
        // The relayout runs after the superclass call, so the panels are laid out once the new
        // visibility has taken effect; it also runs when hiding.
        super.setVisible(visible);
        relayout();
    }

    /**
     * relayout -
     */
    public void relayout()
    {
        // Calls the layer panel's resize handler directly with a null event, rather than waiting
        // for a resize event.
        mLayerPanel.componentResized(null);
        mRowColPanel.relayout();
    }

    public void refreshDialog()
    {
        mRowColPanel.refreshTables();
    }

    private class WindowHandler extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            disposeTraysDlg();
        }

    }

    // Inner class used to handle popup triggers anywhere in dialog
    private class MouseHandler extends MouseAdapter
    {
        public void mouseReleased(MouseEvent e)
        {
            doPopup(e);
        }

        public void mousePressed(MouseEvent e)
        {
            doPopup(e);
        }
    }
    private void doPopup(MouseEvent e)
    {
        // Both press and release reach this check because platforms differ in which of the two
        // events is the popup trigger.
        if (e.isPopupTrigger())
        {
            Point point = e.getPoint();
            boolean onItem = false;

            Object source = e.getSource();
            // Any JPanel that is not one of the three tray panel types gets no menu; other sources
            // fall through.
            if (source instanceof JPanel &&
                !(source instanceof PvtLayerPanel ||
                  source instanceof PvtColumnPanel ||
                  source instanceof PvtRowPanel))
                return;

            if (source instanceof JTable)
            {
                JTable table = (JTable) source;
                TableModel model = table.getModel();

            	// The last column of a horizontal list and the last row of a vertical list count
            	// as off-item, as does a point outside the table. For example, with 4 columns,
            	// columns 0 to 2 are items, while column 3 or -1 gives the off-item menu.
            	if (model instanceof HorzListModel)
                {
                    int columnCount = model.getColumnCount();
            		int col = table.columnAtPoint(point);

                    if (col >=0 && col < columnCount -1)
            			onItem = true;
                }
                else if (model instanceof VertListModel)
                {
                    int rowCount = model.getRowCount();
            		int row = table.rowAtPoint(point);

                    if (row >=0 && row < rowCount -1)
            			onItem = true;
                }
            }

            // Sources that are not tables always get the off-item menu.
            ContextMenuMgr.ContextFor contextFor = onItem ? ContextMenuMgr.ContextFor.TraysOnItem :
                                                            ContextMenuMgr.ContextFor.TraysOffItem;

            PTContextMenu contextMenu = mEditorInfo.getContextMenuMgr().
                                                 getContextMenu(contextFor);

            // A null menu shows nothing; otherwise its status is refreshed just before it is shown
            // at the event's point on the clicked component.
            if (contextMenu != null)
            {
                contextMenu.refreshMenuStatus();
                contextMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    private void applyPreferences ( final JFrame aParent )
    {
        // Apply preferences, if set
        Preferences prefs = mEditorInfo.getUIUserPrefs();

        // Without editor-supplied preferences, both load and save fall back to the same fixed user
        // node, so values written by savePreferences are read back here.
        if ( prefs == null )
        {
            // Load defaults
            prefs = Preferences.userRoot().node( "/com/qualara/tableditor/user" );
        }

        Preferences t = prefs.node( "editorwin" );

        // The size defaults to 430 by 320 when nothing has been saved.
        int width = t.getInt( "pivot_trays_width", 430 );
        int height = t.getInt( "pivot_trays_height", 
                                320  );

        setSize( width, height );

        // Override centering on parent window with setting, if set
        int xLoc = t.getInt( "pivot_trays_xlocation", 0 );
        int yLoc = t.getInt( "pivot_trays_ylocation", 0 );

        // A saved location is used only when both coordinates are non-zero. No saved value, or a
        // stored x or y of exactly 0, centers the dialog on the parent frame instead.
        if (( xLoc != 0 ) && ( yLoc != 0 ))
        {
            setLocation( xLoc, yLoc );
        }
        else
        {
            setLocationRelativeTo( aParent );
        }
  
    }
    
    private void savePreferences ()
    {
        Preferences prefs = mEditorInfo.getUIUserPrefs();

        if ( prefs == null )
        {
            // Load defaults
            prefs = Preferences.userRoot().node( "/com/qualara/tableditor/user" );
        }

        Preferences t = prefs.node( "editorwin" );
    
        // Writes the same four keys that applyPreferences reads, under the same node.
        t.putInt( "pivot_trays_width", this.getSize().width );
        t.putInt( "pivot_trays_height", this.getSize().height );
        
        t.putInt( "pivot_trays_xlocation", getLocation().x );
        t.putInt( "pivot_trays_ylocation", getLocation().y );

    }

    // Puts the drag adapter first and swaps the UI's mouse handler for a TableMouseHandler
    private void modifyMouseInputListeners(JTable table, ComponentDragAdapter dragAdapter)
    {
        TableMouseHandler tableHandler = new TableMouseHandler(table);
        MouseListener[] mouseListeners = table.getMouseListeners();
        MouseMotionListener[] motionListeners = table.getMouseMotionListeners();

        // Ends up as the position of the last listener that is a Basic List, Table or Tree UI
        // handler or a TraysTableDragAdapter; the TableMouseHandler takes that listener's place in
        // the rebuilt list.
        int handlerIndex = -1;

        for (int index = 0; index < mouseListeners.length; index++)
        {
            // Every listener is removed, so the list can be rebuilt in a chosen order.
            table.removeMouseListener(mouseListeners[index]);

            if (mouseListeners[index].getClass().getName().equals("javax.swing.plaf.basic.BasicListUI$Handler"))
                handlerIndex = index;
            else if (mouseListeners[index].getClass().getName().equals("javax.swing.plaf.basic.BasicTableUI$Handler"))
                handlerIndex = index;
            else if (mouseListeners[index].getClass().getName().equals("javax.swing.plaf.basic.BasicTreeUI$Handler"))
                handlerIndex = index;
            else if (mouseListeners[index] instanceof TraysTableDragAdapter)
                handlerIndex = index;
        }

        // The drag adapter is re-added first, so it heads the table's listener list; if no handler
        // was found, the TableMouseHandler follows it directly.
        table.addMouseListener(dragAdapter);

        if (handlerIndex == -1)
            table.addMouseListener(tableHandler);

        // For example, listeners A, BasicTableUI$Handler, B become dragAdapter, A,
        // TableMouseHandler, B. A ComponentDragAdapter left from an earlier call is dropped or
        // replaced rather than re-added, so repeated calls do not stack drag adapters.
        for (int index = 0; index < mouseListeners.length; index++)
        {
            if (index == handlerIndex)
                table.addMouseListener(tableHandler);
            else if (!(mouseListeners[index] instanceof ComponentDragAdapter))
                table.addMouseListener(mouseListeners[index]);
        }

        // Motion listeners are rebuilt the same way, with the same handler matching and ordering.
        int motionHandlerIndex = -1;

        for (int index = 0; index < motionListeners.length; index++)
        {
            table.removeMouseMotionListener(motionListeners[index]);

            if (motionListeners[index].getClass().getName().equals("javax.swing.plaf.basic.BasicListUI$Handler"))
                motionHandlerIndex = index;
            else if (motionListeners[index].getClass().getName().equals("javax.swing.plaf.basic.BasicTableUI$Handler"))
                motionHandlerIndex = index;
            else if (motionListeners[index].getClass().getName().equals("javax.swing.plaf.basic.BasicTreeUI$Handler"))
                motionHandlerIndex = index;
            else if (motionListeners[index] instanceof TraysTableDragAdapter)
                motionHandlerIndex = index;
        }

        table.addMouseMotionListener(dragAdapter);

        if (motionHandlerIndex == -1)
            table.addMouseMotionListener(tableHandler);

        for (int index = 0; index < motionListeners.length; index++)
        {
            if (index == motionHandlerIndex)
                table.addMouseMotionListener(tableHandler);
            else if (!(motionListeners[index] instanceof ComponentDragAdapter))
                table.addMouseMotionListener(motionListeners[index]);
        }
    }
    
    /**
     * Replaces the look-and-feel table handler. A press selects the cell under it or starts
     * editing it, drags extend the selection, and while an editor is active the events are
     * forwarded to the editor's component under the pointer.
     */
    private static class TableMouseHandler implements  MouseInputListener
    {
        private JTable mTable;

        /**
         * Deepest editor child under the press point; it is set when a press starts editing and
         * cleared on release.
         */
        private Component dispatchComponent;
        private int       pressedRow;
        private int       pressedCol;

        /**
         * True when mousePressed handled the selection; false when the press was ignored, so that
         * mouseReleased selects instead.
         */
        private boolean   mDragPressDidSelection;

        public TableMouseHandler(JTable table)
        {
            mTable = table;
        }

		public void mouseClicked(MouseEvent e) {}

        private void setDispatchComponent(MouseEvent e)
        {
            Component editorComponent = mTable.getEditorComponent();
            Point p = e.getPoint();
            // The press point is converted into editor coordinates to find which child of the
            // editor lies under it.
            Point p2 = SwingUtilities.convertPoint(mTable, p, editorComponent);

            dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent,
                                                                     p2.x,
                                                                     p2.y);

            // Passes the click count less one; for example, a double click that started editing
            // passes 1.
            EventUtil.setSkipClickCount(dispatchComponent, e.getClickCount() - 1);
        }

        private boolean repostEvent(MouseEvent e)
        {
            // Check for isEditing() in case another event has
            // caused the editor to be removed.
            if (dispatchComponent != null && mTable.isEditing())
            {
                // Returns true only when the event was converted into the target's coordinates and
                // dispatched to it.
                MouseEvent e2 =  SwingUtilities.convertMouseEvent(mTable,
                                                                  e,
                                                                  dispatchComponent);
				
                dispatchComponent.dispatchEvent(e2);

                return true;
            }

            return false;
        }

        private void setValueIsAdjusting(boolean b)
        {
            // Both the row and the column selection models are flagged, so listeners can treat a
            // press, drag and release as one adjusting sequence.
            mTable.getSelectionModel().setValueIsAdjusting(b);
            mTable.getColumnModel().getSelectionModel().setValueIsAdjusting(b);
        }

        public void mousePressed(MouseEvent e)
        {
            if (EventUtil.shouldIgnore(e, mTable))
            {
                mDragPressDidSelection = false;

                return;
            }

            mDragPressDidSelection = true;

            // If the active editor refuses to stop, the press only returns focus to the editor and
            // leaves the selection as it was.
            if (mTable.isEditing() && !mTable.getCellEditor().stopCellEditing())
            {
                Component editorComponent = mTable.getEditorComponent();
				
                if (editorComponent != null && !editorComponent.hasFocus())
                    EventUtil.compositeRequestFocus(editorComponent);

                return;
            }

            Point p = e.getPoint();
            pressedRow = mTable.rowAtPoint(p);
            pressedCol = mTable.columnAtPoint(p);

            EventUtil.adjustFocus(mTable);

            // Adjusting stays on until mouseReleased turns it off.
            setValueIsAdjusting(true);
            adjustSelection(e);
        }

        public void mouseReleased(MouseEvent e)
        {
            EventUtil.adjustFocus(mTable);

            // Select on release when the press was ignored
            if (!mDragPressDidSelection)
            {
                Point p = e.getPoint();

                pressedRow = mTable.rowAtPoint(p);
                pressedCol = mTable.columnAtPoint(p);

                adjustSelection(e);
            }

            // Releases are forwarded to the editor component too, then the target is cleared for
            // the next press.
            repostEvent(e);
            dispatchComponent = null;
            setValueIsAdjusting(false);
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent mouseEvent)
        {
        }

        public void mouseMoved(MouseEvent mouseEvent)
        {
        }

        public void mouseDragged(MouseEvent e)
        {
            if (EventUtil.shouldIgnore(e, mTable))
                return;

            // Drags are forwarded to the editor first; while editing, the selection is not
            // changed.
            repostEvent(e);

            if (mTable.isEditing())
                return;

            Point p = e.getPoint();
            int row = mTable.rowAtPoint(p);
            int col = mTable.columnAtPoint(p);

            // Dragging outside any cell leaves the selection alone; inside a cell the selection is
            // extended, toggling with Ctrl held.
            if (col != -1 && row != -1)
            {
                mTable.changeSelection(row,
                                       col,
                                       e.isControlDown(),
                                       true);
            }

        }

        private void adjustSelection(MouseEvent e)
        {
            // A press outside any cell, where rowAtPoint or columnAtPoint returned -1, changes
            // nothing.
            if (pressedCol == -1 || pressedRow == -1)
                return;

            boolean dragEnabled = mTable.getDragEnabled();

            // With drag disabled the press may start editing the cell; if it does, the editor
            // child under the point receives the same press.
            if (!dragEnabled && mTable.editCellAt(pressedRow, pressedCol, e))
            {
                setDispatchComponent(e);
                repostEvent(e);
            }

            CellEditor editor = mTable.getCellEditor();

            // The selection changes when drag is enabled, when no editor is active, or when the
            // editor accepts it through shouldSelectCell; Ctrl toggles and Shift extends.
            if (dragEnabled || editor == null || editor.shouldSelectCell(e))
            {
                mTable.changeSelection(pressedRow,
                                       pressedCol,
                                       e.isControlDown(),
                                       e.isShiftDown());
            }
        }
    }
}
