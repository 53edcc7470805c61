/*
 * Edits four printing settings: print all layers, rescale wide tables, rescale long tables, and
 * the widow/orphan line count. They are kept as string values under fixed keys in the first
 * extension of the table's specification. initTab reads them into the controls and attaches the
 * listeners that mark the tab modified. applyTab records a spec snapshot for undo and then writes
 * the values back, creating the extension only at that point if the spec has none.
 */
package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.BasePropTabPanel;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.CompoundEdit;

/**
 * The printing tab: how the host prints the table (all layers, rescaling of wide and long tables, widow/orphan
 * lines). The settings are kept in the extension of the table's specification, which goes back to the host.
 */
public class TablePropPrintingPanel extends BasePropTabPanel implements ActionListener, ChangeListener {
    /**
     * Keys in the extension map. The values stored under them are "true"/"false" text, or decimal
     * integer text for WIDOW_ORPHAN.
     */
    static final String ALL_LAYERS = "printAllLayers"; //$NON-NLS-1$
    static final String RESCALE_WIDE = "rescaleWideTable"; //$NON-NLS-1$
    static final String RESCALE_LONG = "rescaleLongTable"; //$NON-NLS-1$
    static final String WIDOW_ORPHAN = "widowOrphanLines"; //$NON-NLS-1$
    private static final int DEFAULT_WIDOW_ORPHAN = 2;

    private JCheckBox mAllLayers;
    private JCheckBox mRescaleWide;
    private JCheckBox mRescaleLong;
    private JSpinner mWidowOrphan;

    /**
     * @param dialog the parent dialog
     * @param editorInfo information about the table being edited
     */
    public TablePropPrintingPanel(PTBasePropDialog dialog, PTInfo editorInfo) {
        super(dialog, editorInfo);
        buildTab();
        setComponentOrder();
    }

    private void buildTab() {
        mAllLayers = new JCheckBox(PTResUtil.getString("TablePrintingAllLayers"));
        mRescaleWide = new JCheckBox(PTResUtil.getString("TablePrintingRescaleWide"));
        mRescaleLong = new JCheckBox(PTResUtil.getString("TablePrintingRescaleLong"));
        // The spinner accepts 1 to 100 lines in steps of 1 and starts at the default of 2.
        mWidowOrphan = new JSpinner(new SpinnerNumberModel(DEFAULT_WIDOW_ORPHAN, 1, 100, 1));
        JLabel widowLabel = new JLabel(PTResUtil.getString("TablePrintingWidowOrphan"));
        widowLabel.setLabelFor(mWidowOrphan);

        setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        Insets in = new Insets(5, 5, 0, 5);
        // The check boxes span both columns, while the widow/orphan label and spinner share row 3
        // side by side.
        PTBaseDialog.addUsingGBL(this, mAllLayers, gbc, 0, 0, 2, 1, GridBagConstraints.NORTHWEST, in);
        PTBaseDialog.addUsingGBL(this, mRescaleWide, gbc, 0, 1, 2, 1, GridBagConstraints.NORTHWEST, in);
        PTBaseDialog.addUsingGBL(this, mRescaleLong, gbc, 0, 2, 2, 1, GridBagConstraints.NORTHWEST, in);
        PTBaseDialog.addUsingGBL(this, widowLabel, gbc, 0, 3, 1, 1, GridBagConstraints.NORTHWEST, in);
        // The weights are set only for the last component, so its cell takes all extra space and
        // the NORTHWEST anchor keeps every control in the top-left corner.
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        PTBaseDialog.addUsingGBL(this, mWidowOrphan, gbc, 1, 3, 1, 1, GridBagConstraints.NORTHWEST, in);
    }

    /** Loads the settings from the table's specification. */
    protected void initTab() {
        // Reading must not add a child to the spec, so a missing extension yields null and every
        // setting falls back to unchecked or the default.
        ExtensionSpecification ext = getExtension(false);
        mAllLayers.setSelected(ext != null && Boolean.parseBoolean(ext.get(ALL_LAYERS)));
        mRescaleWide.setSelected(ext != null && Boolean.parseBoolean(ext.get(RESCALE_WIDE)));
        mRescaleLong.setSelected(ext != null && Boolean.parseBoolean(ext.get(RESCALE_LONG)));
        int lines = DEFAULT_WIDOW_ORPHAN;
        try {
            // A missing key keeps the default, and text that is not an integer, such as "two",
            // also falls back to 2.
            if (ext != null && ext.get(WIDOW_ORPHAN) != null) {
                lines = Integer.parseInt(ext.get(WIDOW_ORPHAN));
            }
        } catch (NumberFormatException e) {
            lines = DEFAULT_WIDOW_ORPHAN;
        }
        // Clamps the stored value into the spinner's range, so "0" shows as 1 and "250" as 100.
        mWidowOrphan.setValue(Integer.valueOf(Math.max(1, Math.min(100, lines))));
        // The listeners are attached only after the values are loaded, so loading itself does not
        // mark the tab modified.
        mAllLayers.addActionListener(this);
        mRescaleWide.addActionListener(this);
        mRescaleLong.addActionListener(this);
        mWidowOrphan.addChangeListener(this);
    }

    /** Writes the settings into the table's specification (not when only saving the look). */
    protected void applyTab(CompoundEdit undoContainer, boolean justSave) {
        if (justSave) {
            return;
        }
        // The snapshot has to come before getExtension(true), because creating an extension
        // already changes the specification and Undo must remove it again.
        mEditorInfo.getUndoManager().addSpecUndo();
        ExtensionSpecification ext = getExtension(true);
        ext.put(ALL_LAYERS, Boolean.toString(mAllLayers.isSelected()));
        ext.put(RESCALE_WIDE, Boolean.toString(mRescaleWide.isSelected()));
        ext.put(RESCALE_LONG, Boolean.toString(mRescaleLong.isSelected()));
        // The spinner holds an Integer, so this writes text such as "3" that initTab parses back.
        ext.put(WIDOW_ORPHAN, mWidowOrphan.getValue().toString());
    }

    protected void launchHelp() {
        StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_tableprop_printing"); //$NON-NLS-1$
    }

    protected void setComponentOrder() {
        // Lists the controls in the same top-to-bottom order they appear on screen.
        mComponentOrder.add(mAllLayers);
        mComponentOrder.add(mRescaleWide);
        mComponentOrder.add(mRescaleLong);
        mComponentOrder.add(mWidowOrphan);
    }

    /** This tab has no preview to refresh. */
    public void scaleChanged() {
    }

    public void xmlChanged() {
    }

    public void actionPerformed(ActionEvent e) {
        // Any toggle or spinner change marks the tab as modified, so applyTab's values are seen as
        // changed.
        setModifiedState(true);
    }

    public void stateChanged(ChangeEvent e) {
        setModifiedState(true);
    }

    /** The first extension of the visualization (where the editor also keeps its gridline state). */
    private ExtensionSpecification getExtension(boolean create) {
        VisualizationSpecification vis = mEditorInfo.getVisualizationSpecification();
        ExtensionSpecification[] extensions = vis.getExtensionSpecifications();
        // Only the first extension is used, even if the visualization has several.
        if (extensions.length > 0) {
            return extensions[0];
        }
        if (!create) {
            return null;
        }
        // This is reached only when create is true and the spec has no extension. The new one is
        // added as a child so later reads by initTab find it.
        ExtensionSpecification ext = new ExtensionSpecification();
        vis.addChild(ext);
        return ext;
    }
}
