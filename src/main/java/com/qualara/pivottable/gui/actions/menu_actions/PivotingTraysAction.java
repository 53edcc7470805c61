/*
 * Toggles the pivoting-trays dialog. getMenuItemCheckStatus reports whether the dialog is showing
 * and records that in mCheckStatus. actionPerformed creates the dialog on first use, stores it in
 * the editor info so it is reused, and then shows or hides it.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.pivoting_trays.PivotingTrayDlg;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public class PivotingTraysAction extends PTBaseAction {

    /** whether the trays dialog was visible at the last check-status query */
    private boolean mCheckStatus = false;

    public PivotingTraysAction(PTInfo info) {
        super("PivotingTrays", info);
    }

    public boolean getMenuItemEnableStatus(TableEditorFrame ted) {
        return true;
    }

    public boolean getMenuItemCheckStatus(TableEditorFrame ted) {
        boolean flag = false;
        PivotingTrayDlg trayDlg = mEditorInfo.getTraysDlg();
        if (trayDlg != null && trayDlg.isVisible()){
            flag = true;
        }
        mCheckStatus = flag;
        return flag;
    }


    public void actionPerformed(ActionEvent cmd) {
        PivotingTrayDlg trayDlg = mEditorInfo.getTraysDlg();
        JFrame frame = getFrame((Component) cmd.getSource());
        if (trayDlg == null) {
            trayDlg = new PivotingTrayDlg(frame, mEditorInfo);
            mEditorInfo.setTraysDlg(trayDlg);
        }
        // Visibility is set to the opposite of the value recorded by the last
        // getMenuItemCheckStatus call. If that call never happened, mCheckStatus is false and the
        // dialog is shown.
        trayDlg.setVisible(!mCheckStatus);
    }
}
