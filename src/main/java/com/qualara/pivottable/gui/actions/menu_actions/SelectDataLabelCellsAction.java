package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;

import java.awt.Cursor;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/** This class contains the action for selecting the data cells of the selected headers together with the headers */
public class SelectDataLabelCellsAction extends PTBaseAction {
    /**
     * Creates a SelectDataLabelCellsAction for a table editor frame with the default key in the
     * resources file.
     * @param info the info for the relevant pivot table.
     */
    public SelectDataLabelCellsAction(PTInfo info) {
        super("SelectLabelCells", info);
    }

    public boolean getMenuItemEnableStatus(TableEditorFrame editor) {
        SelectionMgr mgr = mEditorInfo.getSelectionMgr();
        // Enabled only when something is selected and every selected item carries ticks; an empty
        // selection leaves it disabled.
        boolean enableState = mgr.size() > 0;
        for (IPvtSelectItem item : mgr) {
            enableState &= (String[]) item.getItemInfo().get(ItemInfo.TICKS_KEY) != null;
        }

        return enableState;
    }

    /**
     * Invoked when the user presses a button, selecting the data and label cells of the selected headers.
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
    	actionPerformed(event,false);
    }
    
    /**
     * Invoked when the user presses a button, selecting the data and label cells of the selected headers.
     * @param event
     * @param silent  Do not redraw graphics.
     */
    public void actionPerformed(ActionEvent event, boolean silent) {
        VisualizationSpecification vis = mEditorInfo.getVisualizationSpecification();
        ArrayList facetVariables = DataManager.getFacetReferenceVariables(mEditorInfo);
        // Without facet variables there is no facet slot to put a header tick into, so nothing is
        // selected.
        if (facetVariables.size() == 0) {
            return;
        }

        // create data cell item infos for the selected column and row headers
        ArrayList itemWrappers = new ArrayList();
        String intervalID = null;
        IntervalSpecification[] intervals = (IntervalSpecification[])vis
                                                                        .findDescendantsOfType(IntervalSpecification.class);
        // Only the first interval specification found is used as the source of the data cell
        // items.
        if (intervals.length > 0) {
            intervalID = intervals[0].getId();
        }

        // No interval element means no data cells to select; both early returns happen before the
        // wait cursor is set.
        if (intervalID == null) {
            return;
        }

        JComponent imageComponent = mEditorInfo.getImageComponent();
        imageComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Paints at once so the wait cursor shows before the work below; skipped in silent mode.
        if(!silent) imageComponent.paintImmediately(imageComponent.getVisibleRect());

        SelectionMgr mgr = mEditorInfo.getSelectionMgr();

        for (IPvtSelectItem item : mgr) {
            ItemInfo itemInfo = item.getItemInfo();
            String[] ticks = (String[]) itemInfo.get(ItemInfo.TICKS_KEY);

            if (ticks != null) {
                Specification spec = vis.getSpecification(itemInfo.getId());
                Specification parent = spec.getParent();

                if (parent instanceof FacetLevelSpecification) {
                    FacetLevelSpecification fl = (FacetLevelSpecification) parent;
                    Integer levelInteger = fl.getLevel();

                    // Facet levels are treated as 1-based; a null or zero level is skipped. A
                    // level above the number of facet variables would throw
                    // ArrayIndexOutOfBoundsException at the array write below.
                    if (levelInteger != null && levelInteger > 0) {
                        int index = levelInteger;
                        // One data cell item is made per tick of the header.
                        for (String tick : ticks) {
                            Map itemInfoParams = new HashMap();
                            itemInfoParams.put(ItemInfo.PART_KEY, "main");

                            // A row or column header is only one level deep
                            String[] facetInfo = new String[facetVariables.size()];
                            // For example, level 2 with three facet variables gives {null, tick,
                            // null}.
                            facetInfo[index - 1] = tick;

                            itemInfoParams.put(ItemInfo.FACET_KEY, facetInfo);
                            itemInfoParams.put(ItemInfo.ALL_TICKS_KEY, ticks);
                            ItemInfo dataCellsInfo = ItemInfo.makeItemInfo(intervals[0],
                                                                           itemInfoParams);
                            itemWrappers.add(new ItemWrapper(intervalID, null,
                                    null, dataCellsInfo, null));
                        }
                    }
                }
            }
        }

        // Save the original highlighted shapes so that we can clear them later
        ArrayList itemInfos = mgr.getItemInfosForHighlightShapesDirect();
        // Captured before the clear below, so these header infos can be added back afterwards.
        mgr.setOriginalItemInfos(itemInfos);

        ArrayList allItemInfos = mgr.getItemInfosForHighlightShapesDirect(itemWrappers);

        // When no data cell shapes are found, the selection is left as it was.
        if (allItemInfos.size() > 0) {
            // Clear the selection and new item info
            ArrayList selectedRects = new ArrayList();
            // Called before the clear; it also fills selectedRects, which become the drawn
            // highlights.
            Shape boundingArea = mgr.getSelectedDataShapeFromHeaderShape(
                    mEditorInfo, itemInfos, allItemInfos, selectedRects, true);
            mgr.clear();

            // keep the original label selection
            ArrayList<IPvtSelectItem> selectedItemInfos = mgr.getUpdatedSelectionItems((ItemInfo[]) itemInfos.toArray(new ItemInfo[itemInfos.size()]), mEditorInfo);
            mgr.addAll(selectedItemInfos);
            
            // add data cell selection
            ArrayList<IPvtSelectItem> selectedItems = mgr.getUpdatedSelectionItems(allItemInfos, boundingArea);
            mgr.addAll(selectedItems);

            if(!silent) {
            	// Draw the highlight shapes
            	mEditorInfo.getImageComponent().setSelections(selectedRects);
            }
        }
        // Reached on every path after the wait cursor was set, so the cursor is always restored.
        imageComponent.setCursor(null);
    }
}
