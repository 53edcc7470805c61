/*
 * Adds the table's caption label to the current selection, keeping what was already selected. Any
 * open text edit is committed, the container's first caption frame is wrapped by its label's id
 * and the frame's id, and a redraw event is fired to generate highlight shapes. The rectangles
 * from those shapes are picked, the items found are added through the selection manager, and the
 * table is redrawn.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * SelectCaptionAction selects the title/caption and appends to previous selection set.
 * 
 */
public class SelectCaptionAction {
    /**
     * Selects the caption.
     * @param pti PT infor
     */
    public static void selectCaption(PTInfo pti) {
        if (pti.getTextEditor() != null) {
            pti.getTextEditor().commitEdit();
        }
        SelectionMgr selMgr = pti.getSelectionMgr();
        VisualizationSpecification vizSpec = pti.getVisualizationSpecification();
        ContainerFrameSpecification containerSpec = EditorUtil.findContainer(vizSpec);
        if (containerSpec != null) {
            // Only the first caption frame is used. When there is none, or no container is found,
            // the method returns without redrawing or changing the selection.
            ArrayList captions = EditorUtil.findLabelFrames(containerSpec, BaseTableProperties.FramePurposeType.CAPTION);
            LabelFrameSpecification captionSpec = null;
            if (captions.size() != 0) {
                captionSpec = (LabelFrameSpecification) captions.get(0);
            }
            ArrayList wrappers = new ArrayList();
            if (captionSpec != null) {
                // wrap the caption
                String pid = captionSpec.getLabelChild().getId();
                String containerId = captionSpec.getId();
                ItemInfo highlightShapeID = ItemInfo.makeItemInfo(pid, new HashMap());
                wrappers.add(new ItemWrapper(pid, containerId, null, highlightShapeID, null));

                // force a table draw to generate highlight shapes
                vizSpec.fireSpecificationChangedEvent(
                        new SpecificationChangeEvent(new Object(), "redraw chart"));
                // Must follow the fired event, because the lookup works from the highlight shapes
                // that redraw creates. Each rectangle then goes to the picker, and the items found
                // are appended to the selection rather than replacing it.
                List itemInfos = selMgr.getItemInfosForHighlightShapes(pti, wrappers);
                ArrayList rects = selMgr.getTotalSelectedlRect(itemInfos);
                for (Iterator it = rects.iterator(); it.hasNext(); ) {
                    Rectangle selRect = (Rectangle) it.next();
                    ItemInfo[] items = ItemPicker.getPickedItems(selRect, pti);
                    ArrayList updatedUIItems = selMgr.getUpdatedSelectionItems(items, pti);
                    selMgr.addAll(updatedUIItems);
                }
                pti.redrawTable();
            }

        }
    }
}
