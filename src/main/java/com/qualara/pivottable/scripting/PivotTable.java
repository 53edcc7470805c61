package com.qualara.pivottable.scripting;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.menu_actions.HideFootnotesAction;

import java.awt.event.ActionEvent;

/**
 * The root object of the host's scripts for one pivot table.
 */
public class PivotTable {
    private final PTInfo mInfo;

    public PivotTable(PTInfo info) {
        mInfo = info;
    }

    /** Hides the footnotes (and their markers) referred from the current selection. */
    public void HideFootnote() {
        showFootnotes(false);
    }

    /** Shows the hidden footnotes (and their markers) referred from the current selection. */
    public void ShowFootnote() {
        showFootnotes(true);
    }

    /** The pivoting object of the table. */
    public PivotManager PivotManager() {
        return new PivotManager(mInfo.getTableEditor());
    }

    /** The hide/show footnotes action toggles: it shows when the selection has a hidden marker, else hides. */
    private void showFootnotes(boolean show) {
        if (mInfo.getSelectionMgr().isEmpty()) {
            return;
        }
        HideFootnotesAction action = (HideFootnotesAction) mInfo.getActionManager().getAction("ContextHideFootnotes");
        if (action.hasHiddenMarker() == show) {
            action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action.getActionId()));
        }
    }
}
