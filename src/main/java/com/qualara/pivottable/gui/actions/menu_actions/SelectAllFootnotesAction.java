/*
 * Adds every footnote label in the table to the current selection without clearing it. After
 * committing any open text edit, it collects the container's footnote-purpose frames, keeps those
 * whose label child is also a footnote, and wraps each as an item. A redraw event then generates
 * highlight shapes, from which selection rectangles are taken. The items picked inside each
 * rectangle are added to the selection manager before the table is redrawn.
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
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * SelectAllFootnotesAction selects all footnotes and appends to previous selection set.
 * 
 */
public class SelectAllFootnotesAction {

    /**
     * Selects all footnotes.
     * @param pti PT infor
     */
    public static void selectAllFootnotes(PTInfo pti) {
        if (pti.getTextEditor() != null) {
            pti.getTextEditor().commitEdit();
        }
        SelectionMgr selMgr = pti.getSelectionMgr();
        VisualizationSpecification vizSpec = pti.getVisualizationSpecification();
        ContainerFrameSpecification containerSpec = EditorUtil.findContainer(vizSpec);
        ArrayList wrappers = new ArrayList();
        if (containerSpec != null) {
            // iterate footnotes
            ArrayList footnotes = EditorUtil.findLabelFrames(containerSpec, BaseTableProperties.FramePurposeType.FOOTNOTE);
            for (Iterator fni = footnotes.iterator(); fni.hasNext();) {
                LabelFrameSpecification footnoteSpec = (LabelFrameSpecification) fni.next();
                // Frames found by the footnote frame purpose are filtered again on their label
                // child's purpose, so only labels marked as footnotes get wrapped.
                if (footnoteSpec.getLabelChild().getLabelPurpose() == LabelPurposeType.FOOTNOTE) {

                    String pid = footnoteSpec.getId();
                    ItemInfo highlightShapeID = ItemInfo.makeItemInfo(pid, new HashMap());
                    // Each wrapper pairs the frame's id with its parent's id, whereas the caption
                    // and corner actions pair the label's id with its frame's id.
                    wrappers.add(new ItemWrapper(pid, footnoteSpec.getParent().getId(),
                            null, highlightShapeID, null));
                }
            }

            // When there is no container or no matching footnote, nothing is redrawn and the
            // selection stays unchanged.
            if (wrappers.size() > 0) {
                // force a table draw to generate highlight shapes
                vizSpec.fireSpecificationChangedEvent(
                        new SpecificationChangeEvent(new Object(), "redraw chart"));
                // This lookup depends on the highlight shapes generated by the redraw above, so it
                // must follow the fired event. Each resulting rectangle is re-picked, and addAll
                // appends the items found to the selection.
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
