/*
 * Builds the editor's horizontal format toolbar: undo and redo, a pivoting-trays toggle, font face
 * and size combos, bold, italic and underline toggles, a text colour drop button, a group of
 * alignment toggles and a button that pops up a chart menu. Controls are wired to actions fetched
 * by name from the action manager in PTInfo. Each action event delivered to the toolbar runs
 * refreshControls, which reads the current selection into one CellPropInfo and sets every control
 * from it. While it does so, the combos and colour button have their listeners removed so that the
 * programmatic changes fire no actions; the listeners are added back afterwards. Two further
 * methods store and restore the toolbar's visibility and window position in Preferences.
 */
package com.qualara.pivottable.gui.toolbars;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.gui.menus.ContextMenuMgr;
import com.qualara.pivottable.gui.menus.PTContextMenu;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.util.CellPropInfo;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.pivottable.util.ControlUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.core_tools.utils.FontUtil;
import com.qualara.uitools.controls.FloatComboBox;
import com.qualara.uitools.drop_menu_button.DropButton;
import com.qualara.uitools.toolbar.MultiDockToolBarUI;
import com.qualara.uitools.toolbar.RaisedToolBarBorder;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.prefs.Preferences;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * The Pivot Editor's format toolbar.
 */
public class FormatToolBar extends JToolBar implements ActionListener
{
    private JButton             mUndoButton;
    private JButton             mRedoButton;
    private JToggleButton       mPivotCtrlButton;
    private JComboBox           mFontFaceCombo;
    private FloatComboBox       mFontSizeCombo;
    private JToggleButton       mBoldButton;
    private JToggleButton       mItalicButton;
    private JToggleButton       mUnderlineButton;
    private DropButton          mTextColorButton;
    private JToggleButton       mMixedAlignButton;
    private JToggleButton       mLeftAlignButton;
    private JToggleButton       mCenterAlignButton;
    private JToggleButton       mRightAlignButton;
    private JButton             mCreateGraphButton;

    /**
     * Supplies the action manager, editor frame, selection manager and visualization specification
     * used throughout the toolbar.
     */
    private PTInfo              mInfo;

    /**
     * Constructor.  Creates the toolbar and components.
     *
     * @param  info   Information about the PTEditor instance
     */
    public FormatToolBar(PTInfo info)
    {
        super(PTResUtil.getString("ToolBarTitle"), JToolBar.HORIZONTAL);
        mInfo = info;
        // Border colours come from the defaults of the look and feel active when the toolbar is
        // built.
        UIDefaults defaults = UIManager.getLookAndFeelDefaults();
        setBorder(new RaisedToolBarBorder(defaults.getColor("ToolBar.shadow"),
                defaults.getColor("ToolBar.highlight")));
        setFloatable(false);
        setupToolbar();
    }

    /**
     * The event itself is ignored; any action routed here simply resyncs all controls with the
     * current selection.
     */
    public void actionPerformed (ActionEvent event)
    {
        refreshControls();
        return;
    }

    /**
     * Creates the buttons and toggle buttons that appear in the toolbar.
     */
    private void setupToolbar()
    {
        // Matching is by substring of the look and feel's display name.
        if(!(UIManager.getLookAndFeel().getName().contains("CobaltLookAndFeel"))
                && !(UIManager.getLookAndFeel().getName().contains("CarbonLightLookAndFeel"))){
        	// The Cobalt and Carbon look and feels keep their own toolbar UI
            setUI(new MultiDockToolBarUI());
        }
        setRollover(true);
        setMargin(new Insets(0, 4, 0, 4));
        int horizontalGap = 6;

        // The undo and redo actions are attached only as listeners, not as the buttons' Action, so
        // the buttons do not follow the actions' enabled state and refreshControls sets it by
        // hand.
        mUndoButton = ControlUtil.createIconButton("ToolBarUndo", true);
        mUndoButton.addActionListener(mInfo.getActionManager().getAction("Undo"));
        add(mUndoButton);

        mRedoButton = ControlUtil.createIconButton("ToolBarRedo", true);
        mRedoButton.addActionListener(mInfo.getActionManager().getAction("Redo"));
        add(mRedoButton);

        this.addSeparator();

        // Unlike the other buttons, this toggle is built around its Action, which is how
        // refreshControls later gets the action back from the button.
        mPivotCtrlButton = createToggleButton("ToolBarPvCtrl","PivotingTrays");
        add(mPivotCtrlButton);

        this.addSeparator();

        // Starts with nothing selected until refreshControls fills it from the selected cells.
        mFontFaceCombo = ControlUtil.createFontFaceCombo(false);
        mFontFaceCombo.setSelectedIndex(-1);
        add(Box.createHorizontalStrut(horizontalGap));
        add(mFontFaceCombo);
        add(Box.createHorizontalStrut(horizontalGap));

        this.addSeparator();

        // Editable, so sizes outside this list can be typed in as well.
        mFontSizeCombo = ControlUtil.createFontSizeCombo(new String [] {"8", "9", "10", "11", "12",
                "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"}, false);
        mFontSizeCombo.setSelectedIndex(-1);
        mFontSizeCombo.setEditable(true);
        add(Box.createHorizontalStrut(horizontalGap));
        add(mFontSizeCombo);
        add(Box.createHorizontalStrut(horizontalGap));

        this.addSeparator();

        mBoldButton = ControlUtil.createIconToggleButton("ToolBarBold", true);
        mBoldButton.addActionListener(mInfo.getActionManager().getAction("FontBold"));
        add(mBoldButton);

        mItalicButton = ControlUtil.createIconToggleButton("ToolBarItalic", true);
        mItalicButton.addActionListener(mInfo.getActionManager().getAction("FontItalic"));
        add(mItalicButton);

        mUnderlineButton = ControlUtil.createIconToggleButton("ToolBarUnderline", true);
        mUnderlineButton.addActionListener(mInfo.getActionManager().getAction("FontUnderline"));
        add(mUnderlineButton);

        // This button and both combos get no listener here; their actions are attached only by
        // addListeners, so they fire nothing until refreshControls has run once.
        mTextColorButton = ControlUtil.createTextDropButton(true);
        add(mTextColorButton);

        this.addSeparator();

        // Sharing one group keeps at most one alignment toggle selected; the subclass also allows
        // that selection to be cleared.
        ButtonGroupEx group = new ButtonGroupEx();

        mMixedAlignButton = ControlUtil.createIconToggleButton("ToolBarAlignMixed", true);
        mMixedAlignButton.addActionListener(mInfo.getActionManager().getAction("MixedAlign"));
        add(mMixedAlignButton);
        group.add(mMixedAlignButton);

        mLeftAlignButton = ControlUtil.createIconToggleButton("ToolBarAlignLeft", true);
        mLeftAlignButton.addActionListener(mInfo.getActionManager().getAction("LeftAlign"));
        add(mLeftAlignButton);
        group.add(mLeftAlignButton);

        mCenterAlignButton = ControlUtil.createIconToggleButton("ToolBarAlignCenter", true);
        mCenterAlignButton.addActionListener(mInfo.getActionManager().getAction("CenterAlign"));
        add(mCenterAlignButton);
        group.add(mCenterAlignButton);

        mRightAlignButton = ControlUtil.createIconToggleButton("ToolBarAlignRight", true);
        mRightAlignButton.addActionListener(mInfo.getActionManager().getAction("RightAlign"));
        add(mRightAlignButton);
        group.add(mRightAlignButton);

        mCreateGraphButton = ControlUtil.createIconButton("ToolBarCreateGraph", true);
        // A fresh chart menu is built and shown under this button on every click.
        mCreateGraphButton.addActionListener(new PopupChartMenu());
        add(mCreateGraphButton);
        this.addSeparator();
    }

    public void applyToolBarPreference(Preferences prefs) {
        boolean visible = prefs.getBoolean("toolbar_visible", true);
        // The toolbar must already sit inside a top-level container. Example: with that container
        // at (200, 150) and nothing stored, the defaults are x = 200 and y = 250.
        Point loc = this.getTopLevelAncestor().getLocation();
        int defaultXLoc = loc.x;
        int defaultYLoc = loc.y;
        int xLoc = prefs.getInt("toolbar_xLocation", defaultXLoc);
        int yLoc = prefs.getInt("toolbar_yLocation", defaultYLoc + 100);
        Window window = SwingUtilities.getWindowAncestor(this);
        // Stored position and visibility are applied only when the toolbar is hosted in a
        // FloatingToolBarDlg; in any other window this method changes nothing.
        if (window instanceof FloatingToolBarDlg) {
            window.setLocation(xLoc, yLoc);
            // While the editor reports itself locked, the toolbar and its window are hidden
            // whatever visibility was stored.
            if(mInfo.isSpvLocked()){
                this.setVisible(false);
                window.setVisible(false);
            }else{
                this.setVisible(visible);
                window.setVisible(visible);
            }
            
        }
    }

    public void saveToolBarPreference(Preferences prefs) {
        boolean visible = this.isVisible(); 
        // Visibility is always stored, but the position only when a window ancestor exists;
        // otherwise the earlier stored values stay, or applyToolBarPreference falls back to its
        // defaults.
        prefs.putBoolean("toolbar_visible", visible);
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            Point loc = window.getLocation();
            if (loc != null) {
                prefs.putInt("toolbar_xLocation", loc.x);
                prefs.putInt("toolbar_yLocation", loc.y);
            }       
        }    
    }

    /**
     * Create a toolbutton with icon.  Takes an action from the action manager.
     *
     * @param  iconBase  The base of the resource icon name
     * @param  actName   The name of the action to associate with
     * @return  The toggle button.
     */
    protected JToggleButton createToggleButton(String iconBase, String actName)
    {
        JToggleButton res = new JToggleButton(mInfo.getActionManager().getAction(actName));
        // Text and mnemonic inherited from the action are cleared so that only the icon shows,
        // with the tooltip taken from the icon resource.
        res.setText(null);
        res.setMnemonic((char) 0);
        res.setMargin(new Insets(0, 0, 0, 0));
        res.setFocusable(false);
        res.setToolTipText(PTResUtil.getTooltip(iconBase));
        URL url = PTResUtil.getImageURL(iconBase);
        // With no icon resource found, the button is left with neither text nor icon.
        if(url != null)
        {
            res.setIcon(new ImageIcon(url));
        }
        return res;
    }

    /**
     * Update the toolbar
     */
    public void refreshControls()
    {
        // Paired with addListeners at the end, so everything set between these calls changes the
        // controls without triggering font or colour actions.
        removeListeners();
        
        PTBaseAction action = (PTBaseAction)mPivotCtrlButton.getAction();
        // Check and enabled states come from the pivoting action, evaluated against the editor
        // frame.
        mPivotCtrlButton.setSelected(action.getMenuItemCheckStatus(mInfo.getEditorFrame()));
        
        mPivotCtrlButton.setEnabled(action.getMenuItemEnableStatus(mInfo.getEditorFrame()));
        
        action = mInfo.getActionManager().getAction("Undo");
        mUndoButton.setEnabled(action.getMenuItemEnableStatus(mInfo.getEditorFrame()));
        
        action = mInfo.getActionManager().getAction("Redo");
        mRedoButton.setEnabled(action.getMenuItemEnableStatus(mInfo.getEditorFrame()));

        // Every selected item loads into this one CellPropInfo, so with several items the controls
        // show whatever the loaders leave after the last item.
        CellPropInfo cellPropInfo = new CellPropInfo();
        ArrayList labelPositionArray = EditorUtil.getLabelWhereArray(mInfo);
        VisualizationSpecification vizSpec = mInfo.getVisualizationSpecification();
        Iterator iter = mInfo.getSelectionMgr().iterator();
        while (iter.hasNext()) {
            IPvtSelectItem selectItem = (IPvtSelectItem) iter.next();
            // Each item matches at most one branch, tested in this order; items matching none
            // contribute nothing.
            if (EditorUtil.isDataCell(selectItem)) {
                ItemInfo itemInfo = selectItem.getMetaItemInfo();
                // Look for cell properties at levels 2, 1 and 0 in turn
                SetCellPropertiesSpecification spec = EditorUtil.getSetCellPropertySpec(
                        itemInfo, mInfo, 2, false);
                // The first non-null spec wins. Example: with no level-2 spec but a level-1 spec,
                // the level-1 spec is used and level 0 is never queried.
                if (null == spec) {
                    spec = EditorUtil.getSetCellPropertySpec(itemInfo, mInfo,
                            1, false);
                    if (null == spec) {
                        spec = EditorUtil.getSetCellPropertySpec(itemInfo, mInfo,
                                0, false);
                    }
                }
                if (null != spec) {
                    CellPropUtil.loadDataCellProperty(spec, cellPropInfo);
                } else {
                    // With no cell-property spec at any level, properties are read from the
                    // selected item itself.
                    CellPropUtil.loadDataCellProperty(selectItem, cellPropInfo);
                }
            } else if (EditorUtil.isCornerCell(selectItem)) {
                // Corner cells, footnotes and table titles look up their spec by item name; if
                // none exists the item contributes no properties.
                AbstractSpecification spec = (AbstractSpecification) vizSpec.getSpecification(selectItem
                        .getName());
                if (null != spec) {
                    CellPropUtil.loadCornerCellProperty(spec, cellPropInfo);
                }
            } else if (EditorUtil.isDimensionTitle(selectItem)) {
                CellPropUtil.loadDimensionCellProperty(selectItem,
                        labelPositionArray, mInfo, cellPropInfo);
                // The label-position array is fetched again after each dimension title, so the
                // next title's load gets the current positions.
                labelPositionArray = EditorUtil.getLabelWhereArray(mInfo);
            } else if (EditorUtil.isFootnote(mInfo, selectItem)) {
                AbstractSpecification spec = (AbstractSpecification) vizSpec.getSpecification(selectItem
                        .getName());
                if (null != spec) {
                    CellPropUtil.loadLabelFrameProperty(spec, cellPropInfo);
                }
            } else if (EditorUtil.isTableTitle(mInfo, selectItem)) {
                AbstractSpecification spec = (AbstractSpecification) vizSpec.getSpecification(selectItem
                        .getName());
                if (null != spec) {
                    CellPropUtil.loadLabelFrameProperty(spec, cellPropInfo);
                }
            }
        }

        // A null or empty family leaves the combo's previous selection in place.
        if (null != cellPropInfo.mFontFamily && cellPropInfo.mFontFamily.length() > 0) {
            mFontFaceCombo.setSelectedItem(cellPropInfo.mFontFamily);
            this.scrollComboToStart(mFontFaceCombo);
        }
        // The size in points is converted to pixels, truncated to an int, then mapped to a logical
        // size and rounded; a size of zero or less shows "9" instead.
        if (cellPropInfo.mFontSize > 0.0f) {
            int physicalSize = (int) new Length(cellPropInfo.mFontSize, UnitType.PT).getValueInUnits(
                    UnitType.PX, Float.NaN);
            int logicalSize = Math.round(FontUtil.physicalToLogicalSize(physicalSize));
            mFontSizeCombo.setSelectedItem(Integer.toString(logicalSize));
        } else {
            mFontSizeCombo.setSelectedItem("9");
        }
        mBoldButton.setSelected(cellPropInfo.mIsBold);
        mItalicButton.setSelected(cellPropInfo.mIsItalic);
        mUnderlineButton.setSelected(cellPropInfo.mIsUnderline);

        // If the alignment is none of these four values, the group keeps whatever toggle was
        // selected before.
        if (cellPropInfo.mAlignment == TextAlignmentType.LEFT) {
            mLeftAlignButton.setSelected(true);
        } else if (cellPropInfo.mAlignment == TextAlignmentType.RIGHT) {
            mRightAlignButton.setSelected(true);
        } else if (cellPropInfo.mAlignment == TextAlignmentType.CENTER) {
            mCenterAlignButton.setSelected(true);
        } else if (cellPropInfo.mAlignment == TextAlignmentType.MIXED) {
            mMixedAlignButton.setSelected(true);
        }
        // The colour is stored on the button and repainted right away so the swatch shows it.
        mTextColorButton.setUserSelectedColor(cellPropInfo.mForgroundColor);
        mTextColorButton.repaint();

        this.addListeners();
    }

    /**
     * Move the font combo text offsets to start, as if focus has been lost.
     *
     * @param  combo  The font combo box
     */
    protected void scrollComboToStart(JComboBox combo)
    {
        // Works only when the combo's editor is a text field; for any other editor component
        // nothing happens.
        Component editor = combo.getEditor().getEditorComponent();
        if(editor instanceof JTextField)
        {
            ((JTextField)editor).setCaretPosition(0);
        }
    }

    /**
    * Add the action listeners
    */
    private void addListeners()
    {
        // Each call adds one more listener per control, so it must follow removeListeners or every
        // action would be registered, and fire, twice.
        mFontFaceCombo.addActionListener(mInfo.getActionManager().getAction("FontFamily"));
        mFontSizeCombo.addActionListener(mInfo.getActionManager().getAction("FontSize"));
        mTextColorButton.addActionListener(mInfo.getActionManager().getAction("CellTextColor"));
    }

    /**
     * Remove the listeners from event buttons, so that refreshing the toolbar
     * does not fire the actions attached to them.
     */
    private void removeListeners()
    {
        // Every listener on these three controls is removed, not only the ones addListeners
        // attached.
        ActionListener[] list = mFontSizeCombo.getActionListeners();
        for(int i = 0; i < list.length; i++)
        {
            mFontSizeCombo.removeActionListener(list[i]);
        }
        list = mFontFaceCombo.getActionListeners();
        for(int i = 0; i < list.length; i++)
        {
            mFontFaceCombo.removeActionListener(list[i]);
        }
        list = mTextColorButton.getActionListeners();
        for(int i = 0; i < list.length; i++)
        {
            mTextColorButton.removeActionListener(list[i]);
        }
    }

    /**
     * Class to create the chart context menu
     */
    class ChartContextMenu extends PTContextMenu
    {
        public ChartContextMenu(PTInfo info)
        {
            // Built with no particular context, then filled with the five chart-creation items.
            super(info, ContextMenuMgr.ContextFor.None);

            addMenuItem(this, "CreateBar");
            addMenuItem(this, "CreateDot");
            addMenuItem(this, "CreateLine");
            addMenuItem(this, "CreateArea");
            addMenuItem(this, "CreatePie");
        }
    }

    /**
     * Action handler that processes a popup menu for the create chart button
     */
    class PopupChartMenu implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            ChartContextMenu menu = new ChartContextMenu(mInfo);
            Point loc = mCreateGraphButton.getLocation();
            Dimension size = mCreateGraphButton.getSize();
            // Coordinates are relative to the toolbar, the button's parent. Example: a button at
            // (400, 3) with height 24 shows the menu at (402, 27), just below its left edge.
            menu.show(FormatToolBar.this, loc.x + 2, loc.y + size.height);
        }
    }

    /**
     * Button group that lets setSelected(null, false) clear the current selection.
     */
    class ButtonGroupEx extends ButtonGroup
    {
        /**
         * Only the call with a null model and false clears the selection; every other call goes to
         * the normal ButtonGroup behaviour.
         */
        public void setSelected(ButtonModel buttonmodel, boolean selected)
        {
            if(buttonmodel == null && !selected)
            {
                ButtonModel old = getSelection();
                if(old != null)
                {
                    // A grouped toggle model defers its setSelected to the group, which keeps the
                    // selected button selected, so the model is detached, deselected and then
                    // rejoined.
                    old.setGroup(null);
                    old.setSelected(false);
                    old.setGroup(this);
                }
                return;
            }
            else
            {
                super.setSelected(buttonmodel, selected);
            }
        }
    }
}
