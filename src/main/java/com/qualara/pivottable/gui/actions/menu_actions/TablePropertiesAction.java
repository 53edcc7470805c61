/*
 * Opens the table properties dialog for the current editor. It passes a TableUIProperties built
 * from the editor's displayed table properties and visualization specification, together with the
 * general and decoration preview specifications from GeneralPreview.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.table_properties.GeneralPreview;
import com.qualara.pivottable.dialogs.table_properties.TablePropDlg;
import com.qualara.pivottable.dialogs.table_properties.TableUIProperties;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class TablePropertiesAction extends PTBaseAction{
    public TablePropertiesAction(PTInfo editorInfo){
        super("TableProperties", editorInfo);
    }

    /**
     *  Causes action to be performed. The Table Properties Dialog will be
     *  opened.
     *
     *  @param event    Triggered Event
     */
    public void actionPerformed(ActionEvent event) {
        // The event source must be a Component, or this cast throws ClassCastException.
        JFrame parentFrame = getFrame((Component)event.getSource());
        // Both GeneralPreview lookups are called with true; the resulting bundle is what the
        // dialog works on.
        TableUIProperties tableUIProperties = new TableUIProperties(
                                                    mEditorInfo.getDisplayedTableProperties(),
                                                    mEditorInfo.getVisualizationSpecification(), 
                                                    GeneralPreview.getDisplayPreviewSpec(true),
                                                    GeneralPreview.getDisplayDecoPreviewSpec(true));
        TablePropDlg dialog = new TablePropDlg(parentFrame, PTResUtil.getDefaultResourceBundle(), null, mEditorInfo, tableUIProperties);
        dialog.setVisible(true);
    }
}
