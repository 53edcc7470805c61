/*
 * Shows a marker dialog for one row of a footnotes table and writes the chosen marker back into
 * that row. The table and row are handed over by prepareForDialog. actionPerformed then reads that
 * row's marker and FootnoteBag, shows the dialog, and on continue stores either the dialog's
 * special marker or one rebuilt from the bag's user reference. The menu item is enabled only for a
 * single selected footnote that has a marker.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.FootnoteMarkerDialog;
import com.qualara.pivottable.dialogs.cell_properties.EditFootnotesDlg;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.FootnoteBag;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * This class is the action for the Footnote marker menu item.
 * This open a dialog for footnote marker setting.
 *
 */
public class FootnoteMarkerAction extends PTBaseAction
{
    private EditFootnotesDlg.FootnotesTable mFootnotesTable;
    private int mRowNumber;

    public FootnoteMarkerAction(PTInfo editorInfo)
    {
        super("FootnoteMarker", editorInfo);
    }

    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame tableFrame)
    {
        SelectionMgr selectionMgr = mEditorInfo.getSelectionMgr();
        // Zero or several selected items disable the item, and the get(0) below relies on exactly
        // one.
        if (selectionMgr.size() != 1)
        {
            return false;
        }

        IPvtSelectItem pvtSelectItem = selectionMgr.get(0);

        return EditorUtil.isFootnoteWithMarker(mEditorInfo, pvtSelectItem);
    }

    /**
     * Must run before actionPerformed, which uses the stored table and row directly.
     */
    public void prepareForDialog(EditFootnotesDlg.FootnotesTable table, int rowNumber)
    {
        mFootnotesTable = table;
        mRowNumber = rowNumber;
    }

    public void actionPerformed(ActionEvent e)
    {
        JFrame frame = getFrame((Component) e.getSource());
        FootnoteMarkerDialog dlg = new FootnoteMarkerDialog(frame, PTResUtil
                .getDefaultResourceBundle(), null, mEditorInfo);

        // load data into dialog
        String footMarker = mFootnotesTable.getMarker(mRowNumber);
        FootnoteBag fb = mFootnotesTable.getFootnoteBag(mRowNumber);
        dlg.loadDlg(footMarker, fb);
        dlg.setVisible(true);

        // Cancelling leaves both the table and the bag unchanged.
        if (dlg.isContinuePressed())
        {
            // armed with this new information
            // go make new Marker
            boolean specialSelected = dlg.isSpecialSelected();

            // These defaults keep the current marker when a user-defined marker stays
            // user-defined.
            String newMarker = footMarker;
            String newUserRef = fb.getUseReference();

            if (specialSelected)
            {
                newMarker = dlg.getSpecialMarker();
            }

            // old special, but new user defined makes new user marker
            if (!specialSelected && fb.isSpecialMarker())
            {
                // When switching from special to user-defined, every "s_" is removed from the
                // reference before EditorUtil turns it into a marker.
                newUserRef = newUserRef.replace("s_", "");

                newMarker = EditorUtil.convertUsesRefToMarker(newUserRef, mEditorInfo);
            }

            // push new values into the FTable and fb
            mFootnotesTable.setMarker(newMarker, mRowNumber);

            // The bag's flag is updated after the table marker, so both match the dialog's choice.
            fb.setSpecialMarker(specialSelected);
        }
    }
}
