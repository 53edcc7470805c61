package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.GotoLayerDialog;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * This class is the action for the Go to layer menu item. This open a dialog
 * for layer selection and navigate to the selected layer if any.
 *
 */
public class GotoLayerAction extends PTBaseAction
{
    public GotoLayerAction(PTInfo editorInfo)
    {
        super("GotoLayer", editorInfo);
    }

    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame tableFrame)
    {
        //find all the layers.
        //If the number of the layers are greater than 0. enable the "Goto layer" menu item.
        //otherwise disable the menu item.

        VisualizationSpecification visSpec = mEditorInfo
                .getVisualizationSpecification();
        LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(visSpec);

        return layerSpecs != null && layerSpecs.length > 0;
    }

    public void actionPerformed(ActionEvent e)
    {
        JFrame frame = getFrame((Component) e.getSource());
        new GotoLayerDialog(frame, PTResUtil.getDefaultResourceBundle(), null,
                mEditorInfo);
    }
}
