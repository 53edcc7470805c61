/*
 * Marks the selected ticks of a dimension header so that their cells keep together across page
 * breaks. It does this by attaching a page-break setting to a cell-properties node in the first
 * graph specification. The menu item's enabled state comes from shouldEnabled. actionPerformed
 * runs keepTogether, then clears the selection and redraws the canvas. keepTogether reuses a
 * cell-properties node that already matches the selected ticks, or builds and registers a new one,
 * and then sets or adds a KEEP_TOGETHER_LEFT or KEEP_TOGETHER_TOP page break on it.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class KeepTogetherAction extends PTBaseAction {

    public KeepTogetherAction(PTInfo info) {
        super("KeepTogether", info);
    }


    /**
     * The frame argument is not consulted; the result is exactly what shouldEnabled returns.
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame ted) {
        boolean result = false;
        if (shouldEnabled()) {
            result = true;
        }
        return result;
    }


    public void actionPerformed(ActionEvent cmd) {
        keepTogether();
        // The selection is cleared only after the specification has been changed, and the redraw
        // then shows the new page-break setting.
        mEditorInfo.getSelectionMgr().clear();
        PTCanvas.refreshCanvas(mEditorInfo);
    }


    public void keepTogether() {
        SelectionMgr smgr = mEditorInfo.getSelectionMgr();
        GraphSpecification graSpec =
            EditorUtil.getFirstGraphSpec(mEditorInfo.getVisualizationSpecification());
        String[] selected_ticks = smgr.getSelectedTicks();
        IPvtSelectItem pvtSelItem = null;
        // Only the first selected item is checked for being a dimension title; with an empty
        // selection nothing is changed.
        if (smgr.size() > 0) {
            pvtSelItem = smgr.get(0);
        }

        if (pvtSelItem != null && EditorUtil.isDimensionTitle(pvtSelItem)) {
            if (selected_ticks.length > 0) {
                // Multiple selected ticks share a single SetCellProperties object.
                boolean isRowHeader = smgr.isSelectedItemOnRowHeader();
                SetCellPropertiesSpecification setCellProp =
                    pvtSelItem.getCellProperty();
                // With several ticks, a node is reused only if its first where clause targets the
                // selected variable with exactly the same set of ticks.
                if (selected_ticks.length > 1) {
                    setCellProp =
                            findSetCellPropForMultipleTicks(mEditorInfo, selected_ticks);
                } else if (selected_ticks.length == 1) {
                    setCellProp =
                            ItemInfoUtils.getSetCellProperties(pvtSelItem, mEditorInfo, selected_ticks, false,
                                                               true);
                }
                // If no node matches, a Union, Intersect and Where chain on the selected variable
                // and ticks is built. It is registered on the facet layout so that later lookups
                // of the same ticks find it.
                if (setCellProp == null) {
                    setCellProp = new SetCellPropertiesSpecification();
                    UnionSpecification unionSpec = new UnionSpecification();
                    IntersectSpecification intersect = new IntersectSpecification();
                    VariableSpecification varSpec = smgr.getSelectedVariableSpec(mEditorInfo.getVisualizationSpecification());
                    intersect.addWhere(new WhereSpecification(varSpec, selected_ticks));
                    unionSpec.addIntersect(intersect);
                    setCellProp.setUnionChild(unionSpec);
                    graSpec.getFacetLayoutChild().addSetCellProperties(setCellProp);
                }
                if (setCellProp != null) {
                    // A row-header selection keeps rows together from the top; any other selection
                    // keeps together to the left.
                    PageBreakType breakType =
                        (!isRowHeader ? PageBreakType.KEEP_TOGETHER_LEFT :
                         PageBreakType.KEEP_TOGETHER_TOP);
                    SetPageBreakSpecification[] lstBreaks =
                        (SetPageBreakSpecification[]) setCellProp.findDescendantsOfType(SetPageBreakSpecification.class);
                    // Existing page-break specs under the node are switched to the new type
                    // instead of adding another one, so repeating the action does not pile up
                    // specs.
                    if (lstBreaks.length > 0) {
                        for (SetPageBreakSpecification spec : lstBreaks)
                            spec.setPageBreakType(breakType);
                    } else {
                        SetPageBreakSpecification setPageBreakSpec =
                            new SetPageBreakSpecification(breakType);
                        setPageBreakSpec.setTarget(graSpec);
                        setCellProp.addCellProperty(setPageBreakSpec);
                    }
                }
            }
        }
    }

    // Enabled for a single tick of a non-innermost dimension, or for several
    // differing ticks that form a continuous run within the group.
    private boolean shouldEnabled() {
        boolean result = false;

        SelectionMgr smgr = mEditorInfo.getSelectionMgr();
        // Requires a non-empty selection with a dimension header selected; the false argument is
        // passed through as is.
        if (!smgr.isEmpty() && smgr.isDimensionHeaderSelected(false)) {
            VariableSpecification variable = smgr.getSelectedVariableSpec(mEditorInfo.getVisualizationSpecification());
            // Only source variables or group variables qualify; for any other variable the item
            // stays disabled.
            if (variable instanceof SourceVariableSpecification ||
                        EditorUtil.isGroupVariable(variable)) {
                String[] selectedTicks = smgr.getSelectedTicks();
                // A single tick of an innermost variable fails here, and areAllSame then returns
                // true for a one-element array, so the result stays false.
                if (selectedTicks != null && !isInnermostTick(variable) && selectedTicks.length == 1) {
                    result = true;
                } else if (!areAllSame(selectedTicks)) {
                    String[] ticks = GroupUngroupHelper.getGroupAllTicks(smgr);
                    // Only the first item that carries item info decides the result; the loop
                    // breaks after it whether or not the test passed.
                    Iterator<IPvtSelectItem> it = smgr.iterator();
                    while (it.hasNext()) {
                        IPvtSelectItem item = it.next();
                        if (item.getItemInfo() != null) {
                            // For example, with group ticks A, B, C, D, selecting B and C would
                            // pass if isIncludedContinuousTicks accepts that run; one tick alone
                            // never passes because more than one is required.
                            if (ticks != null && selectedTicks != null && selectedTicks.length > 1 &&
                                    GroupUngroupHelper.isIncludedContinuousTicks(selectedTicks, ticks))
                                result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * The variable counts as innermost if it sits at index 0 of the reference variables or at
     * index minFacetLevel - 1. With a minimum facet level of 3, index 2 also counts.
     */
    private boolean isInnermostTick(VariableSpecification varSpec) {
        boolean isInnermost = false;
        GraphSpecification graSpec =
            EditorUtil.getFirstGraphSpec(mEditorInfo.getVisualizationSpecification());
        List<VariableSpecification> referredVar = EditorUtil.getReferenceVariables(mEditorInfo);
        int minFacetLevel = BaseTableProperties.getMinimumFacetLevel(graSpec, false);

        int index = referredVar.indexOf(varSpec);
        if (index == 0 || index == minFacetLevel - 1)
            isInnermost = true;
        return isInnermost;
    }

    /**
     * Each tick is compared with the first by equals: ["A","A"] gives true, ["A","B"] gives false,
     * and an empty array gives true.
     */
    private boolean areAllSame(String[] selectedTicks) {
        boolean allSame = true;
        for (String tick : selectedTicks) {
            if (!tick.equals(selectedTicks[0])) {
                allSame = false;
                break;
            }
        }
        return allSame;
    }


    /**
     * Scans every cell-properties node under the first graph spec and looks only at each node's
     * first where clause. The variable is matched by identity, and the ticks are matched as sets
     * through mutual containsAll, so order and duplicates are ignored: ["B","A"] matches
     * ["A","B","A"]. The loop does not stop at a match, so the last matching node wins. Returns
     * null when no node matches.
     */
    public static SetCellPropertiesSpecification findSetCellPropForMultipleTicks(PTInfo editorInfo,
                                                                                 String[] selected_ticks) {

        SetCellPropertiesSpecification setCellProp = null;

        GraphSpecification graSpec =
            EditorUtil.getFirstGraphSpec(editorInfo.getVisualizationSpecification());
        SetCellPropertiesSpecification[] lstCellFormatSpecs =
            (SetCellPropertiesSpecification[]) graSpec.findDescendantsOfType(SetCellPropertiesSpecification.class);
        VariableSpecification variable =
            editorInfo.getSelectionMgr().getSelectedVariableSpec(editorInfo.getVisualizationSpecification());
        for (SetCellPropertiesSpecification spec : lstCellFormatSpecs) {
            WhereSpecification[] lstWhere = (WhereSpecification[]) spec.findDescendantsOfType(WhereSpecification.class);
            if (lstWhere.length > 0 && lstWhere[0].getVariableSpecification() == variable) {
                String[] categories = lstWhere[0].getIncludeCategories();
                List<String> categoryList =
                    Arrays.asList(categories);
                List<String> selectedTicks = Arrays.asList(selected_ticks);
                if (categoryList.containsAll(selectedTicks) && selectedTicks.containsAll(categoryList))
                    setCellProp = spec;
            }
        }

        return setCellProp;
    }
}
