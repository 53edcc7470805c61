package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.shared.export.table_look.BordersProperties;
import com.qualara.shared.export.table_look.TableProperties;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.event.ActionEvent;

/**
 * This class is the action for the gridlines menu item.
 *
 */
public class GridlinesAction extends PTBaseAction
{
    public GridlinesAction(PTInfo editorInfo)
    {
        super("Gridlines", editorInfo);
    }

    @Override
    public boolean getMenuItemCheckStatus(TableEditorFrame tableEditor)
    {
        return mEditorInfo.isShowGridline();
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        //if grid lines are showing, remove them
        //otherwise, show grid lines

        boolean showGridlines = !mEditorInfo.isShowGridline();
        showGridlines = showOrHideGridlines(mEditorInfo, showGridlines);
        mEditorInfo.setShowGridline(showGridlines);
        PTCanvas.refreshCanvas(mEditorInfo);
    }

    /**
     * Setting the visibility of the gridlines.
     * @param editorInfo table editor info
     * @param isShow the gridlines need to be shown or hidden
     * @return true means the gridlines are showing, otherwise hidden
     */
    public static boolean showOrHideGridlines(PTInfo editorInfo,
            boolean isShow)
    {
        VisualizationSpecification visSpec = editorInfo
                .getVisualizationSpecification();
        TableProperties tableProperties = editorInfo.getDisplayedTableProperties();

        BordersProperties bp = new BordersProperties(
                                    visSpec,
                                    tableProperties.getBorderProperties());
        bp.initLoad();

        boolean retVal;
        if (isShow)
        {
            bp.applyFakeBorderDecoration();
            retVal = true;
        }
        else
        {
            bp.removeFakeBorderDecoration();
            retVal = false;
        }

        return retVal;
    }
}
