package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.SetDataCellWidthDlg;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * SetCellWidthsAction is a subclass of PTBaseAction that
 * shows the dialog that controls the data cell widths.
 */
public class SetCellWidthsAction extends PTBaseAction {
    /**
     * Creates a SetCellWidthsAction for the given editor window.
     *
     * @param editorInfo the info for the relevant pivot table.
     */
    public SetCellWidthsAction(PTInfo editorInfo) {
        super("SetDataCellWidths", editorInfo);
    }

    /**
     * Called when this action is invoked.
     */
    public void actionPerformed(ActionEvent event) {
        JFrame parentFrame = getFrame((Component)event.getSource());

        SetDataCellWidthDlg dlg = new SetDataCellWidthDlg(parentFrame,
                                      PTResUtil.getDefaultResourceBundle(), null, mEditorInfo);
        dlg.setVisible(true);
    }
}
