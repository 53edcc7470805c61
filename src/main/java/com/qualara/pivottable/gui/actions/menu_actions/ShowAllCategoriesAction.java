/*
 * Makes the hidden row and column categories of the table's graph specification visible again.
 * getMenuItemEnableStatus finds the first GraphSpecification in the visualization specification,
 * collects its hidden row and column cell-property specifications into a field, and enables the
 * item only when that list is not empty. actionPerformed works from the list stored in that field,
 * so the enable check has to run before the action is performed.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class ShowAllCategoriesAction extends PTBaseAction{
    
    /**
     * Set by getMenuItemEnableStatus and read by actionPerformed, so it holds the hidden entries
     * found by the most recent enable check.
     */
    private ArrayList<SetCellPropertiesSpecification> mHiddenSetCellProps;
    
    public ShowAllCategoriesAction(PTInfo editorInfo){
        super("ShowCategories", editorInfo);
    }

    /**
     *  Returns the enable status of the action based on whether any
     *  row or column categories are hidden.
     *
     *  @return     true if enabled otherwise false
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame editorFrame) {
        GraphSpecification gspec = (GraphSpecification)BaseTableProperties.findFirstDescendantOfType(mEditorInfo.getVisualizationSpecification(), GraphSpecification.class);
        mHiddenSetCellProps = EditorUtil.getAllHiddenSetCellPropForRowAndCol(gspec);
        
        return mHiddenSetCellProps.size() > 0;
    }

    /**
     *  Causes action to be performed. ShowCategories will show hidden
     *  categories.
     *
     *  @param event    Triggered Event
     */
    public void actionPerformed(ActionEvent event) {
        
        GraphSpecification gspec = (GraphSpecification)BaseTableProperties.findFirstDescendantOfType(mEditorInfo.getVisualizationSpecification(), GraphSpecification.class);
        for (SetCellPropertiesSpecification setCellProp : mHiddenSetCellProps) {
            // Each hidden entry is matched to its set-style in the current graph specification,
            // and that style is made visible.
            BaseTableProperties.findSetStyleWithTarget(setCellProp, gspec).getStyle().setVisible(true);
        }
        // Redraws the canvas so the categories shown again appear.
        PTCanvas.refreshCanvas(mEditorInfo);
    }
    
}
