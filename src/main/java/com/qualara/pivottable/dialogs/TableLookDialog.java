/*
 * Modal-style chooser that offers two table looks, the one the table shows now and the system
 * default, and shows the selected one on a sample table. On OK it applies that look to the live
 * table as a single undo step. The list rows and the mLooks array line up by index, so a row's
 * position picks the look that is previewed and applied.
 */
package com.qualara.pivottable.dialogs;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.components.PreviewCanvas;
import com.qualara.pivottable.dialogs.table_properties.GeneralPreview;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.TableProperties;
import com.qualara.uitools.controls.BaseList;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

/**
 * The TableLooks dialog: lists the table looks, previews the selected one on a sample table and applies it to
 * the table.
 */
@SuppressWarnings("serial")
public class TableLookDialog extends PTBaseDialog {
    private PTInfo mEditorInfo;
    /**
     * Parallel to the list rows: index 0 is the object the table displays when the dialog opens,
     * and index 1 is the default look.
     */
    private TableProperties[] mLooks;
    private JList mLookList;
    private PreviewCanvas mPreview;

    /**
     * @param parent the parent frame
     * @param title the dialog title
     * @param bundle the resource bundle
     * @param helpId the help id, or null
     * @param info the pivot table info
     */
    public TableLookDialog(JFrame parent, String title, ResourceBundle bundle, String helpId, PTInfo info) {
        // The editor info must be stored before anything else, because the look list and the undo
        // work in applyLook read it.
        super(parent, title, true, bundle, helpId);
        mEditorInfo = info;
        // the look the table shows now, and the system default look
        mLooks = new TableProperties[] {info.getDisplayedTableProperties(), PTInfo.getDefaultTableProperties()};
        mLookList = new BaseList(new String[] {PTResUtil.getString("TableLookAsDisplayed"),
                PTResUtil.getString("TableLookSystemDefault")});
        mLookList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        mLookList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events during a drag, and skips index -1, which means nothing
                // is selected and would be out of range for mLooks.
                if (!e.getValueIsAdjusting() && mLookList.getSelectedIndex() >= 0) {
                    showPreview(mLooks[mLookList.getSelectedIndex()]);
                }
            }
        });
        JLabel listLabel = new JLabel(PTResUtil.getString("TableLookLooks"));
        listLabel.setLabelFor(mLookList);
        JPanel listPanel = new JPanel(new BorderLayout(0, GAP));
        listPanel.add(listLabel, BorderLayout.NORTH);
        JScrollPane scroller = new JScrollPane(mLookList);
        scroller.setPreferredSize(new Dimension(180, 250));
        listPanel.add(scroller, BorderLayout.CENTER);

        // The preview must exist before setSelectedIndex(0) below fires the listener, or
        // showPreview would have no canvas to draw on.
        mPreview = new PreviewCanvas();
        JPanel sample = createSamplePanel(PTResUtil.getString("TablePropGeneralSample"), mPreview, null,
                new Dimension(330, 250));

        mViewPanel.setLayout(new BorderLayout(GAP, GAP));
        mViewPanel.add(listPanel, BorderLayout.WEST);
        mViewPanel.add(sample, BorderLayout.CENTER);
        // Selecting the first row after the listener is attached draws the currently displayed
        // look as soon as the dialog opens.
        mLookList.setSelectedIndex(0);

        pack();
        setLocationRelativeTo(parent);
    }

    protected JPanel setupCmdButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JButton okBtn = new JButton(new AbstractAction(PTResUtil.getString("PropertyOK")) {
            public void actionPerformed(ActionEvent e) {
                // With no row selected, OK only closes the dialog and leaves the table unchanged.
                if (mLookList.getSelectedIndex() >= 0) {
                    applyLook(mLooks[mLookList.getSelectedIndex()]);
                }
                dispose();
            }
        });
        JButton helpBtn = new JButton(createHelpAction());
        EditorUtil.setupMacHelpButton(helpBtn);
        panel.add(okBtn);
        panel.add(new JButton(createCancelAction()));
        panel.add(helpBtn);
        getRootPane().setDefaultButton(okBtn);
        return panel;
    }

    public void doHelp() {
        StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_tablelook"); //$NON-NLS-1$
    }

    /** Shows the look on a fresh sample table. */
    private void showPreview(TableProperties look) {
        // A new sample spec is built for each preview so the settings of a previously previewed
        // look do not carry over; if none can be built, the preview keeps its old content.
        VisualizationSpecification sample = GeneralPreview.createPreviewSpec();
        if (sample == null) {
            return;
        }
        look.applyTableLook(sample);
        mPreview.setPreviewSpecification(sample);
        mPreview.turnOnNeedRefreshScale();
        mPreview.xmlRefresh();
    }

    /** Makes the look the displayed one and applies it to the table, with undo. */
    private void applyLook(TableProperties look) {
        final TableProperties oldLook = mEditorInfo.getDisplayedTableProperties();
        // The applied look is a copy, so the entry in mLooks (possibly the default look object) is
        // never shared with, or changed through, the displayed properties.
        final TableProperties newLook = new TableProperties();
        newLook.cloneValues(look);

        CompoundEdit edit = new CompoundEdit();
        // Because the undo manager's last edit is this still-open CompoundEdit, the spec snapshot
        // and look-switch edit added next are absorbed into it. Undo and Redo then treat the whole
        // change as one step until edit.end() closes it.
        mEditorInfo.getUndoManager().addEdit(edit);
        // The snapshot is taken here, before applyTableLook below changes the specification, so
        // Undo can return to the table's prior formatting.
        mEditorInfo.getUndoManager().addSpecUndo();
        mEditorInfo.getUndoManager().addEdit(new AbstractUndoableEdit() {
            public void undo() {
                super.undo();
                mEditorInfo.setDisplayedTableProperties(oldLook);
            }

            public void redo() {
                super.redo();
                mEditorInfo.setDisplayedTableProperties(newLook);
            }
        });
        mEditorInfo.setDisplayedTableProperties(newLook);
        // This is a reference comparison. Choosing the "as displayed" row passes the same object
        // that is displayed (when it is still the displayed one), so the look file path is kept.
        // Choosing the default clears the path.
        if (look != oldLook) {
            // a built-in look, not read from a look file
            mEditorInfo.setDisplayedTableLookFilePath(null);
        }
        // formats of every area, borders, general settings and footnote numbering
        newLook.applyTableLook(mEditorInfo.getVisualizationSpecification());
        edit.end();
        GeneralPreview.reset();
        mEditorInfo.redrawTable();
    }
}
