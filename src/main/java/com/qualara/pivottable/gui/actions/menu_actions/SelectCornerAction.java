/*
 * Adds the table's corner label to the current selection, creating corner text first if the table
 * has none. After committing any open edit, it finds the label through the first graph spec's
 * facet layout and wraps it by its own id and its parent's id. A redraw event is then fired so
 * highlight shapes exist. The items picked inside each highlight rectangle are appended to the
 * selection, and the table is redrawn.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.SetCornerTextAction;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * SelectCornerAction selects corner and appends to previous selection set.
 */
public class SelectCornerAction {

    /**
     * Selects the corner label.
     * @param editorInfo PTInfo
     */
    public static void selectCorner(PTInfo editorInfo) {

        VisualizationSpecification vizSpec = editorInfo.getVisualizationSpecification();

        // commit any pending text edit
        if (editorInfo.getTextEditor() != null) {
            editorInfo.getTextEditor().commitEdit();
        }

        LabelSpecification cornerLabel = getCornerLabel(vizSpec);
        // With no corner label, setCornerText is called with an empty string and the lookup is
        // repeated. The code after this block dereferences cornerLabel, so it relies on that call
        // having created the label.
        if (cornerLabel == null) {
            // if there is no existing corner text, create it,
            // then we can select it
            SetCornerTextAction.setCornerText(editorInfo, "");
            cornerLabel = getCornerLabel(vizSpec);
        }
        SelectionMgr selMgr = editorInfo.getSelectionMgr();
        String pid = cornerLabel.getId();
        String containerId = cornerLabel.getParent().getId();
        ItemInfo highlightShapeID = ItemInfo.makeItemInfo(pid, new HashMap());
        ItemWrapper wrapper = new ItemWrapper(pid, containerId, null, highlightShapeID, null);

        ArrayList wrappers = new ArrayList();
        wrappers.add(wrapper);

        // force a  draw to generate highlight shape
        vizSpec.fireSpecificationChangedEvent(
                new SpecificationChangeEvent(new Object(), "redraw chart"));
        // Runs after the fired event because it reads the highlight shapes that redraw produces.
        List itemInfos = selMgr.getItemInfosForHighlightShapes(editorInfo, wrappers);
        ArrayList rects = selMgr.getTotalSelectedlRect(itemInfos);
        for (Iterator it = rects.iterator(); it.hasNext(); ) {
            Rectangle selRect = (Rectangle) it.next();
            ItemInfo[] items = ItemPicker.getPickedItems(selRect, editorInfo);
            ArrayList updatedUIItems = selMgr.getUpdatedSelectionItems(items, editorInfo);
            selMgr.addAll(updatedUIItems);
        }
        editorInfo.redrawTable();
    }

    /**
     * Takes the first GraphSpecification below the visualization spec and returns the corner label
     * of its facet layout's corner; the caller treats a null result as no corner text.
     */
    private static LabelSpecification getCornerLabel(VisualizationSpecification vizSpec) {

        LabelSpecification result = null;

        GraphSpecification gSpec = (GraphSpecification) BaseTableProperties.findFirstDescendantOfType(vizSpec, GraphSpecification.class);
        result = gSpec.getFacetLayoutChild().getCornerChild().getCornerLabelChild();

        return result;
    }
}
