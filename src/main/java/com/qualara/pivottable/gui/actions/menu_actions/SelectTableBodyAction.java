package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

public class SelectTableBodyAction extends PTBaseAction {

    /**
     * Creates a SelectTableBodyAction for a table editor frame with the
     * default key in the resouces file.
     *
     * @param info the info for the relevant pivot table.
     */
    public SelectTableBodyAction(PTInfo info) {
        super("SelectTableBody", info);
    }

    /**
     * Invoked when the action is triggered, selects the table body.
     *
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        selectTableBody(mEditorInfo);
    }
    
    /**
     * Selects the table body, including labels and table body.<br>
     * Clears the selection before applying this selection.
     *
     * @param info The pivot table info.
     */
    public static void selectTableBody(PTInfo info)
{
        SelectionMgr mgr = info.getSelectionMgr();
        mgr.clear();

        VisualizationSpecification vis = info.getVisualizationSpecification();
        Rectangle graphRect = info.getGraphRect();

        Point cornerLocation = EditorUtil.getFirstDataCellLocation(info);

        Rectangle labelPartCornerRect = new Rectangle(graphRect.x, graphRect.y,
                graphRect.width, cornerLocation.y - graphRect.y);
        labelPartCornerRect.grow(-2, -2);
        Rectangle labelPart1a = new Rectangle(graphRect.x, cornerLocation.y,
                cornerLocation.x - graphRect.x,
                (graphRect.height - cornerLocation.y) + graphRect.y);
        labelPart1a.grow(-2, -2);

        GeneralPath path = new GeneralPath();
        path.append(labelPartCornerRect, false);
        path.append(labelPart1a, false);
        path.closePath();

        // Pick any row/column header cells
        ItemInfo[] pickedLabels = ItemPicker.getPickedItems(path, info);
        ArrayList<IPvtSelectItem> items = mgr.getUpdatedSelectionItems(pickedLabels,
                info);
        mgr.addAll(items);

        // Data cells
        // Make sure to pick up every possible row or column even if
        // there are more in the data than fit on the visualization
        IPvtSelectItem item = createIntervalItem(vis);

        Rectangle bodyRect1 = new Rectangle(cornerLocation.x,
                cornerLocation.y, graphRect.width - cornerLocation.x
                + graphRect.x, graphRect.height - cornerLocation.y + graphRect.y);
        bodyRect1.grow(-2, -2);
        item.setSelectionShape(bodyRect1);
        mgr.add(item);
        mgr.setOriginalItemInfos(null);

        // Redraw the whole table, since the highlighted selection is the selection rectangle
        ArrayList rectList = new ArrayList();
        rectList.add(graphRect);
        info.getImageComponent().setSelections(rectList);
    }
}
