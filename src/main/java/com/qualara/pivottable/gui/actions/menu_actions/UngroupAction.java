/*
 * Handles the ungroup command for a selected group-variable header in the pivot table. ungroup
 * first records an undo point. It then blanks the relabels of the value-map group holding each
 * selected tick. Next, fillBlankToPrevious and moveOver shift labels from later group variables
 * that depend on the same variable back into earlier ones, and value maps are split wherever the
 * labels now differ. Group variables whose relabel targets all end up empty are removed from
 * faceting and from the specification. Facet levels are then reapplied, the selection is cleared
 * and the canvas is redrawn.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.vis.action.facet.ApplyFacetLevelsAction;
import com.qualara.vis.action.facet.RemoveVariableFromFacetingAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own beyond the inherited editor info; ungroup is static, so it can run
 * without an action instance.
 */
public class UngroupAction extends PTBaseAction
{
    public UngroupAction(final PTInfo info)
    {
        super("UnGroup", info);
    }

    /**
     * Enables the menu item only when getSelectedVariable finds a selected group variable.
     */
    public boolean getMenuItemEnableStatus(final TableEditorFrame frame)
    {
        return getSelectedVariable(mEditorInfo) != null;
    }

    /**
     * Returns null when the selection is empty, no dimension header is selected, or the selected
     * variable is not a group variable; the cast is reached only after EditorUtil.isGroupVariable
     * accepts the spec.
     */
    private static DerivedVariableSpecification getSelectedVariable(final PTInfo info)
    {
        final SelectionMgr selectionMgr = info.getSelectionMgr();
        if ((selectionMgr.isEmpty() == false) && (selectionMgr.isDimensionHeaderSelected(false)))
        {
            final VariableSpecification selectedVariableSpec = selectionMgr.getSelectedVariableSpec(
                            info.getVisualizationSpecification());
            if (EditorUtil.isGroupVariable(selectedVariableSpec))
            {
                return (DerivedVariableSpecification)selectedVariableSpec;
            }
        }
        return null;
    }

    public void actionPerformed(final ActionEvent actionevent)
    {
        ungroup(mEditorInfo);
    }

    /**
     * Does nothing when no group variable is selected. A VisualizationException is logged, and in
     * that case the selection is not cleared and the canvas is not refreshed.
     */
    public static void ungroup(final PTInfo info)
    {
        final DerivedVariableSpecification groupVar = getSelectedVariable(info);
        if (groupVar != null)
        {
            try
            {
                final SelectionMgr selectionMgr = info.getSelectionMgr();
                // The undo snapshot is taken before the first change to the specification.
                info.getUndoManager().addSpecUndo();

                // allTicks comes from the variable named by groupVar.getDependsOn(), while ticks
                // are only the selected ones.
                final String[] allTicks = GroupUngroupHelper.getAllTicks(info, groupVar.getDependsOn());
                final String[] ticks = selectionMgr.getSelectedTicks();
                final VisualizationSpecification visSpec = info.getVisualizationSpecification();
                final GraphSpecification graphSpec = EditorUtil.getFirstGraphSpec(visSpec);

                boolean isFacetModified = false;
                // With no display format there are no relabels to blank, so only the selection is
                // cleared and the canvas refreshed.
                final FormatSpecification formatSpec = groupVar.getDisplayFormatChild();
                if (formatSpec != null)
                {
                    // The order of this list decides which variable fillBlankToPrevious pulls
                    // labels from.
                    final ArrayList<DerivedVariableSpecification> groupVars = GroupUngroupHelper.
                                    getTheGroupVarsWithDependsOn(visSpec, groupVar.getDependsOn(), allTicks);

                    final ValueMapEntrySpecification[] maps = groupVar.getValueMapChildren();
                    for (String tick : ticks)
                    {
                        // toTicks becomes the from-list of the first value map containing the
                        // tick. When there are no maps at all, every selected tick is used. When
                        // maps exist but none holds the tick, toTicks stays null.
                        String[] toTicks = null;
                        if (maps.length > 0)
                        {
                            for (ValueMapEntrySpecification m : maps)
                            {
                                final String[] mapTicks = m.getFrom();
                                if (GroupUngroupHelper.includeTick(mapTicks, tick))
                                {
                                    toTicks = mapTicks;
                                    break;
                                }
                            }
                        }
                        else
                        {
                            toTicks = ticks;
                        }
                        // Relabels are matched against the maps on each iteration, before the
                        // targets for toTicks are set to an empty string.
                        GroupUngroupHelper.matchRelabelsVsMaps(groupVar, allTicks);
                        GroupUngroupHelper.modifyGroupRelabels(groupVar, toTicks, "");
                        fillBlankToPrevious(groupVars, toTicks, groupVar);
                    }

                    // The facet level map is captured before any variable is removed, so it can be
                    // reapplied to the changed graph.
                    final Map<String, String> facetMap = ApplyFacetLevelsAction.makeFacetLevelMap(graphSpec);
                    for (DerivedVariableSpecification var : groupVars)
                    {
                        final FormatSpecification fs = var.getDisplayFormatChild();
                        // A variable whose relabel targets are all empty, or which has no
                        // relabels, is dropped from faceting in the graph before it is removed
                        // from the spec.
                        if (isToAllEmpty(fs.getRelabeling()))
                        {
                            RemoveVariableFromFacetingAction action;
                            action = new RemoveVariableFromFacetingAction(var.getId());
                            action.modifyGraph(graphSpec, info.getVisualizationSpecification());
                            visSpec.remove(var);
                            isFacetModified = true;
                        }
                    }

                    // Facet levels are reapplied only when at least one variable was removed.
                    if (isFacetModified)
                    {
                        new ApplyFacetLevelsAction(facetMap).modify(visSpec);
                    }
                }
                selectionMgr.clear();
                PTCanvas.refreshCanvas(info);
            }
            catch (final VisualizationException e)
            {
                PvtLogger.printStackTrace(e);
            }
        }
    }

    /**
     * Starts at the entry after thisVar, matched by identity, and copies each later variable's
     * labels into the one before it. For example, with list [A, B, C] and thisVar A, B's labels
     * move into A, then C's into B. If thisVar is absent, nothing changes.
     */
    private static void fillBlankToPrevious(final ArrayList<DerivedVariableSpecification> groupVars,
                    final String[] ticks, final DerivedVariableSpecification thisVar)
    {
        DerivedVariableSpecification var = thisVar;
        boolean isStart = false;
        for (DerivedVariableSpecification v : groupVars)
        {
            if (v == var)
            {
                isStart = true;
                continue;
            }
            if (isStart)
            {
                moveOver(var, v, ticks);
                var = v;
            }
        }
    }

    /**
     * For each tick, sets var1's relabel to the label var2 shows through its value maps, adding a
     * relabel when var1 has none. It then splits var1's maps where labels differ and blanks var2's
     * relabels for those ticks.
     */
    private static void moveOver(final DerivedVariableSpecification var1,
                                 final DerivedVariableSpecification var2,
                                 final String[] ticks)
    {
        final FormatSpecification fs = var1.getDisplayFormatChild();
        final RelabelSpecification[] relabels = fs.getRelabeling();

        for (String tick : ticks)
        {
            boolean isFound = false;
            // v is null when var2 has no map holding the tick or no relabel for that map's target.
            final String v = getRelabelValueByMap(var2, tick);
            for (RelabelSpecification r : relabels)
            {
                if (r.getFrom().equals(tick))
                {
                    r.setTo(v);
                    isFound = true;
                    break;
                }
            }
            if (isFound == false)
                fs.addRelabeling(new RelabelSpecification(tick, v));
        }
        splitMapByRelabels(var1, ticks);

        GroupUngroupHelper.modifyGroupRelabels(var2, ticks, "");
    }

    /**
     * Loops over the array fetched up front, so maps added during the loop are not revisited. An
     * old map is removed only when replacement maps were added.
     */
    private static void splitMapByRelabels(final DerivedVariableSpecification groupVar, final String[] ticks)
    {
        final ValueMapEntrySpecification[] maps = groupVar.getValueMapChildren();
        for (ValueMapEntrySpecification m : maps)
        {
            final String[] mapTicks = m.getFrom();
            boolean shouldAddNew = false, shouldRemove = false;
            for (String tick : ticks)
            {
                if (GroupUngroupHelper.includeTick(mapTicks, tick))
                {
                    shouldAddNew = true;
                    break;
                }
            }
            if (shouldAddNew)
            {
                shouldRemove = addValueMapsAsNeeded(mapTicks, groupVar);
            }
            if (shouldRemove)
            {
                m.getParent().remove(m);
            }
        }
    }

    /**
     * Sorts the map's ticks and closes a run whenever the next tick's label differs, adding one
     * new map per run, keyed by the run's first tick. For example, sorted ticks a, b, c labelled
     * X, X, Y give maps {a,b}->a and {c}->c. The last tick closes a run because v2 is null there.
     */
    private static boolean addValueMapsAsNeeded(final String[] mapTicks, final DerivedVariableSpecification groupVar)
    {
        boolean removingNeeded = false;
        final List ticks = Arrays.asList(mapTicks);
        Collections.sort(ticks);

        final ArrayList newMapTicks = new ArrayList();
        for (int i = 0; i < ticks.size(); i++)
        {
            final String tick = (String)ticks.get(i);
            final String v1 = getRelabelValue(groupVar, tick);

            String v2 = null;
            if (i + 1 < ticks.size())
            {
                final String nextTick = (String)ticks.get(i + 1);
                v2 = getRelabelValue(groupVar, nextTick);
            }
            newMapTicks.add(tick);
            if (v1.equals(v2) == false)
            {
                groupVar.addValueMap(new ValueMapEntrySpecification(
                                (String[])newMapTicks.toArray(new String[newMapTicks.size()]), (String)newMapTicks.get(0)));
                newMapTicks.clear();
                removingNeeded = true;
            }
        }
        return removingNeeded;
    }

    /**
     * Finds the first value map of var containing tick, then returns the relabel target for that
     * map's to-value. The last matching relabel wins, and the result is null if either lookup
     * fails.
     */
    private static String getRelabelValueByMap(final DerivedVariableSpecification var, final String tick)
    {
        String v = null;
        final ValueMapEntrySpecification[] maps = var.getValueMapChildren();
        String toTick = null;
        for (ValueMapEntrySpecification m : maps)
        {
            if (GroupUngroupHelper.includeTick(m.getFrom(), tick))
            {
                toTick = m.getTo();
                break;
            }
        }
        if (toTick != null)
        {
            final FormatSpecification formatSpec = var.getDisplayFormatChild();
            if (formatSpec != null)
            {
                final RelabelSpecification[] relabels = formatSpec.getRelabeling();
                for (RelabelSpecification r : relabels)
                {
                    if (r.getFrom().equals(toTick))
                    {
                        v = r.getTo();
                    }
                }
            }
        }
        return v;
    }

    /**
     * Returns the target of the last relabel whose from equals tick, or null when there is none or
     * no display format.
     */
    private static String getRelabelValue(final DerivedVariableSpecification groupVar, final String tick)
    {
        String v = null;
        final FormatSpecification formatSpec = groupVar.getDisplayFormatChild();
        if (formatSpec != null)
        {
            final RelabelSpecification[] relabels = formatSpec.getRelabeling();
            for (RelabelSpecification r : relabels)
            {
                if (r.getFrom().equals(tick))
                    v = r.getTo();
            }
        }
        return v;
    }

    /**
     * Also true for an empty array; the first non-empty target ends the scan.
     */
    private static boolean isToAllEmpty(final RelabelSpecification[] relabels)
    {
        boolean isEmpty = true;
        for (RelabelSpecification r : relabels)
        {
            if (r.getTo().length() > 0)
            {
                isEmpty = false;
                break;
            }
        }
        return isEmpty;
    }
}
