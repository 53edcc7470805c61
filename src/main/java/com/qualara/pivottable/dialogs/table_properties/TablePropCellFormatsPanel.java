/*
 * Edits the text font, size, style, text colour and background fill of each table area in a Table
 * Properties tab, and previews the result on a sample table. It keeps two CellFormatsUIProperties
 * sets: mFormats works on the dialog's table properties, and mSampleFormats works on a
 * TableUIProperties built around the preview specification. initTab loads both sets, copies each
 * area's text and frame styles from the table into the sample, and then registers the listeners.
 * Selecting an area fills the controls from mFormats while listening is off. Each control change
 * is written into both sets, marks that area in mDirty and redraws the previews. applyTab writes
 * only the marked areas to the table, after one undo snapshot.
 */
package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.BasePropTabPanel;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.dialogs.components.PreviewCanvas;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.ControlUtil;
import com.qualara.shared.export.table_look.CellFormatsProperties.CellFormatsPropArea;
import com.qualara.uitools.controls.BaseList;
import com.qualara.uitools.drop_menu_button.DropApplyEvent;
import com.qualara.uitools.drop_menu_button.DropButton;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.undo.CompoundEdit;

/**
 * The cell formats tab: text font, style and colours and the background colour of each area of the table
 * (title, layers, corner, row and column labels, data, caption, footnotes).
 */
public class TablePropCellFormatsPanel extends BasePropTabPanel implements ActionListener, ChangeListener,
        ListSelectionListener {
    /**
     * There are eight areas, matching the resource keys TablePropCellFormats0 to 7. Row i of the
     * area list is the index i passed to getFormatArea and applyArea, and mDirty has one slot for
     * each area.
     */
    private static final int AREA_COUNT = 8;

    /** The areas of the table, applied to it on OK/Apply. */
    private final CellFormatsUIProperties mFormats;
    /** The same areas on the sample table of the preview. */
    private final CellFormatsUIProperties mSampleFormats;
    /**
     * Set by applyControl for the selected area. applyTab reads and clears it, so only the areas
     * the user touched are applied to the table.
     */
    private final boolean[] mDirty = new boolean[AREA_COUNT];

    /**
     * Single selection. Its selected index is the area index used by every handler, and it is -1
     * with no selection, which getArea turns into null.
     */
    private JList mAreaList;
    private JComboBox mFamily;
    private JSpinner mSize;
    private JCheckBox mBold;
    private JCheckBox mItalic;
    private JCheckBox mUnderline;
    private DropButton mTextColor;
    private DropButton mFillColor;

    /**
     * @param dialog the parent dialog
     * @param editorInfo information about the table being edited
     */
    public TablePropCellFormatsPanel(PTBasePropDialog dialog, PTInfo editorInfo) {
        // buildTab and setComponentOrder run before mFormats and mSampleFormats are assigned, so
        // neither may touch those fields. setComponentOrder also needs the controls that buildTab
        // creates.
        super(dialog, editorInfo);
        buildTab();
        setComponentOrder();
        TableUIProperties props = dialog.getTableUIProp();
        mFormats = new CellFormatsUIProperties(props);
        // The preview specification is passed where TableUIProperties expects the table's
        // specification. applyArea on this set therefore changes only the preview and never the
        // edited table.
        mSampleFormats = new CellFormatsUIProperties(new TableUIProperties(props.getTableProp(),
                props.getPreviewVisSpec(), props.getPreviewVisSpec(), props.getDecoPreviewVisSpec()));
    }

    private void buildTab() {
        // List row i shows the text of key "TablePropCellFormats" + i, so the order of those keys
        // fixes which area each row edits.
        String[] names = new String[AREA_COUNT];
        for (int i = 0; i < AREA_COUNT; i++) {
            names[i] = PTResUtil.getString("TablePropCellFormats" + i);
        }
        JLabel areaLabel = new JLabel(PTResUtil.getString("TablePropCellFormatsArea"));
        mAreaList = new BaseList(names);
        mAreaList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        areaLabel.setLabelFor(mAreaList);

        mFamily = ControlUtil.createFontFaceCombo(false);
        // Starts at 9, steps by 1 and stays between 1 and 96 points. valueChanged overwrites it
        // with the area's size when that size is not a percentage.
        mSize = new JSpinner(new SpinnerNumberModel(9, 1, 96, 1));
        mBold = new JCheckBox(PTResUtil.getString("CellPropeBold"));
        mItalic = new JCheckBox(PTResUtil.getString("CellPropeItalics"));
        mUnderline = new JCheckBox(PTResUtil.getString("FontUnderline"));
        // Both drop buttons are handled in actionPerformed, which acts on them only for a
        // DropApplyEvent.
        mTextColor = ControlUtil.createTextDropButton(false);
        mFillColor = ControlUtil.createFillDropButton(false);

        JPanel controls = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        // Right and bottom insets of GAP separate the grid cells. Row 0 holds the family label and
        // combo (the combo spans two columns), row 1 the size, row 2 the three style boxes side by
        // side, and rows 3 and 4 the text and background colour.
        Insets in = new Insets(0, 0, GAP, GAP);
        PTBaseDialog.addUsingGBL(controls, new JLabel(PTResUtil.getString("CellPropeFamily")), gbc, 0, 0, 1, 1,
                GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, mFamily, gbc, 1, 0, 2, 1, GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, new JLabel(PTResUtil.getString("CellPropeSize")), gbc, 0, 1, 1, 1,
                GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, mSize, gbc, 1, 1, 1, 1, GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, mBold, gbc, 0, 2, 1, 1, GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, mItalic, gbc, 1, 2, 1, 1, GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, mUnderline, gbc, 2, 2, 1, 1, GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, new JLabel(PTResUtil.getString("CellColorForground")), gbc, 0, 3, 1, 1,
                GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, mTextColor, gbc, 1, 3, 1, 1, GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, new JLabel(PTResUtil.getString("CellColorBackground")), gbc, 0, 4, 1, 1,
                GridBagConstraints.WEST, in);
        PTBaseDialog.addUsingGBL(controls, mFillColor, gbc, 1, 4, 1, 1, GridBagConstraints.WEST, in);

        // The canvas is assigned to the inherited field before the sample panel is built around
        // it. refreshPreview(false) later redraws it through xmlRefresh.
        mPreviewCanvas = new PreviewCanvas();
        JPanel preview = PTBaseDialog.createSamplePanel(PTResUtil.getString("TablePropGeneralSample"), mPreviewCanvas,
                getSampleVisSpec(), new Dimension(330, 250));

        setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
        setLayout(new GridBagLayout());
        GridBagConstraints gridc = new GridBagConstraints();
        PTBaseDialog.addUsingGBL(this, areaLabel, gridc, 0, 0, 1, 1, GridBagConstraints.NORTHWEST,
                new Insets(5, 5, 5, 5));
        // The same constraints object is reused for each cell, so fill and weights must be set
        // before each add. With these settings the area list takes the spare height.
        gridc.fill = GridBagConstraints.BOTH;
        gridc.weighty = 1.0;
        PTBaseDialog.addUsingGBL(this, new JScrollPane(mAreaList), gridc, 0, 1, 1, 1, GridBagConstraints.NORTHWEST,
                new Insets(0, 5, 5, 5));
        // Reset here so the controls panel keeps its preferred size instead of inheriting the
        // list's stretch.
        gridc.fill = GridBagConstraints.NONE;
        gridc.weighty = 0.0;
        PTBaseDialog.addUsingGBL(this, controls, gridc, 0, 2, 1, 1, GridBagConstraints.NORTHWEST,
                new Insets(5, 5, 5, 5));
        gridc.fill = GridBagConstraints.BOTH;
        // Only the preview gets horizontal weight. It spans rows 0 to 2 in column 1, so it takes
        // all spare width and height.
        gridc.weightx = 1.0;
        gridc.weighty = 1.0;
        PTBaseDialog.addUsingGBL(this, preview, gridc, 1, 0, 1, 3, GridBagConstraints.FIRST_LINE_START,
                new Insets(5, 5, 5, 5));
    }

    /** Loads the areas of the table and shows them on the sample. */
    protected void initTab() {
        // Both sets must be loaded before getArea can return their areas.
        mFormats.initLoad();
        mSampleFormats.initLoad();
        for (int i = 0; i < AREA_COUNT; i++) {
            CellFormatsPropArea area = getArea(mFormats, i);
            CellFormatsPropArea sample = getArea(mSampleFormats, i);
            // An area missing from either set is skipped. Otherwise the table's styles are added
            // onto the sample's styles, and the sample area is applied so the first preview
            // already shows the table's current formats.
            if (area != null && sample != null) {
                copyStyle(area.getTextStyle(), sample.getTextStyle());
                copyStyle(area.getFrameStyle(), sample.getFrameStyle());
                mSampleFormats.applyArea(i);
            }
        }
        // Passing false redraws only this tab's canvas and sends no preview change to the other
        // tabs.
        refreshPreview(false);
        // Listeners are registered only after loading, so the loading above cannot reach
        // applyControl. setSelectedIndex(0) comes last, so its selection event fills the controls
        // from the Title area.
        mAreaList.addListSelectionListener(this);
        mFamily.addActionListener(this);
        mSize.addChangeListener(this);
        mBold.addActionListener(this);
        mItalic.addActionListener(this);
        mUnderline.addActionListener(this);
        mTextColor.addActionListener(this);
        mFillColor.addActionListener(this);
        mAreaList.setSelectedIndex(0);
    }

    /** Applies the changed areas to the table (not when only saving the look). */
    protected void applyTab(CompoundEdit undoContainer, boolean justSave) {
        // True if any area was changed.
        boolean changed = false;
        for (boolean dirty : mDirty) {
            changed |= dirty;
        }
        // When only saving the look, nothing is applied and the flags are kept, so a later real
        // apply still writes those areas. A single addSpecUndo before the loop makes all the area
        // changes one undo step.
        if (changed && !justSave) {
            mEditorInfo.getUndoManager().addSpecUndo();
            for (int i = 0; i < AREA_COUNT; i++) {
                if (mDirty[i]) {
                    mFormats.applyArea(i);
                }
            }
        }
        // Flags are cleared only after a real apply, so the next Apply with no further edits adds
        // no undo entry.
        if (!justSave) {
            Arrays.fill(mDirty, false);
        }
    }

    protected void launchHelp() {
        StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_tableprop_cellformats"); //$NON-NLS-1$
    }

    protected void setComponentOrder() {
        mComponentOrder.add(mAreaList);
        mComponentOrder.add(mFamily);
        mComponentOrder.add(mSize);
        mComponentOrder.add(mBold);
        mComponentOrder.add(mItalic);
        mComponentOrder.add(mUnderline);
        mComponentOrder.add(mTextColor);
        mComponentOrder.add(mFillColor);
    }

    /** Shows the styles of the selected area in the controls. */
    public void valueChanged(ListSelectionEvent e) {
        // Only the settled selection is handled, not each intermediate event during a drag.
        if (e.getValueIsAdjusting()) {
            return;
        }
        CellFormatsPropArea area = getArea(mFormats, mAreaList.getSelectedIndex());
        // The controls are enabled only when the area exists in the table set and has both a text
        // and a frame style. When disabled they keep showing the previous area's values.
        boolean enabled = area != null && area.getTextStyle() != null && area.getFrameStyle() != null;
        for (Component c : new Component[] {mFamily, mSize, mBold, mItalic, mUnderline, mTextColor,
                mFillColor}) {
            c.setEnabled(enabled);
        }
        if (!enabled) {
            return;
        }
        // Listening is off while the controls are set, so the events they raise are ignored by
        // applyControl and do not mark the area dirty.
        mDoListening = false;
        StyleSpecification text = area.getTextStyle();
        // A null family leaves the combo on its previous choice.
        if (text.getFontFamily() != null) {
            mFamily.setSelectedItem(text.getFontFamily());
        }
        Length size = text.getFontSize();
        // The spinner holds whole points, so percentage sizes are not shown. An absolute size is
        // converted to points and rounded, for example 10.6 pt shows as 11.
        if (size != null && !size.isPercentage()) {
            mSize.setValue(Integer.valueOf(Math.round(size.getValueInUnits(UnitType.PT, size.getValue()))));
        }
        // Boolean.TRUE.equals makes an unset (null) flag show as unchecked.
        mBold.setSelected(Boolean.TRUE.equals(text.getFontBold()));
        mItalic.setSelected(Boolean.TRUE.equals(text.getFontItalic()));
        mUnderline.setSelected(Boolean.TRUE.equals(text.getFontUnderline()));
        // Unset colours show as black text on a white fill. These defaults are only displayed and
        // are not written to the area until the user changes a colour.
        mTextColor.setUserSelectedColor(text.getColor() != null ? text.getColor() : Color.black);
        Color fill = area.getFrameStyle().getColor();
        mFillColor.setUserSelectedColor(fill != null ? fill : Color.white);
        mDoListening = true;
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Action events from the two colour buttons other than a DropApplyEvent are ignored. All
        // other controls go straight through.
        if ((source == mTextColor || source == mFillColor) && !(e instanceof DropApplyEvent)) {
            return;
        }
        applyControl(source);
    }

    public void stateChanged(ChangeEvent e) {
        applyControl(e.getSource());
    }

    /** Writes the value of the changed control into the selected area, on the table's areas and the sample. */
    private void applyControl(Object source) {
        int index = mAreaList.getSelectedIndex();
        // Nothing is written while valueChanged is loading the controls, or when the selected area
        // does not exist in the table set.
        if (!mDoListening || getArea(mFormats, index) == null) {
            return;
        }
        // The same change goes into both sets so the preview matches what OK or Apply will write.
        // A set whose area lacks a text or frame style is skipped.
        for (CellFormatsUIProperties formats : new CellFormatsUIProperties[] {mFormats, mSampleFormats}) {
            CellFormatsPropArea area = getArea(formats, index);
            if (area == null || area.getTextStyle() == null || area.getFrameStyle() == null) {
                continue;
            }
            StyleSpecification text = area.getTextStyle();
            if (source == mFamily) {
                text.setFontFamily((String) mFamily.getSelectedItem());
            } else if (source == mSize) {
                // The spinner number is taken as points, so 14 becomes a 14 pt Length. Any earlier
                // percentage size is replaced.
                text.setFontSize(new Length(((Number) mSize.getValue()).floatValue(), UnitType.PT));
            } else if (source == mBold) {
                text.setFontBold(mBold.isSelected());
            } else if (source == mItalic) {
                text.setFontItalic(mItalic.isSelected());
            } else if (source == mUnderline) {
                text.setFontUnderLine(mUnderline.isSelected());
            } else if (source == mTextColor) {
                text.setColor(mTextColor.getUserSelectedColor());
            } else if (source == mFillColor) {
                area.getFrameStyle().setColor(mFillColor.getUserSelectedColor());
            }
        }
        // The area is marked even if the sample copy was skipped, because the table set is what
        // applyTab writes.
        mDirty[index] = true;
        // The sample area is applied so the preview specification shows the change. The dialog is
        // then marked modified and all tabs are told the preview changed.
        if (getArea(mSampleFormats, index) != null) {
            mSampleFormats.applyArea(index);
        }
        setModifiedState(true);
        refreshPreview(true);
    }

    /** Redraws the preview after the sample changed, and those of the other tabs (not while the dialog is built). */
    private void refreshPreview(boolean allTabs) {
        // The sample specification fires a change event first so that views of it update.
        VisualizationSpecification sample = getSampleVisSpec();
        if (sample != null) {
            sample.fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "preview changed"));
        }
        // true forwards the change to every tab through firePreviewXmlChangeEvent, while false
        // (used during initTab) redraws only this tab's canvas.
        if (allTabs) {
            firePreviewXmlChangeEvent();
        } else {
            mPreviewCanvas.xmlRefresh();
        }
    }

    /**
     * Returns null for -1 (no selection) and also when getFormatArea throws
     * ArrayIndexOutOfBoundsException, so callers only need a null check.
     */
    private static CellFormatsPropArea getArea(CellFormatsUIProperties formats, int index) {
        try {
            return (index < 0) ? null : formats.getFormatArea(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * A null style on either side leaves the target unchanged. Otherwise addStyle adds the source
     * style's settings onto the target.
     */
    private static void copyStyle(StyleSpecification from, StyleSpecification to) {
        if (from != null && to != null) {
            to.addStyle(from);
        }
    }
}
