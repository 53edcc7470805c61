/*
 * Groups a contiguous run of selected ticks of a dimension variable through a derived variable.
 * Its value maps send the selected ticks to the first of them, and its relabels show them under
 * the GroupLabel text. group checks the selection with the same test that enables the menu item,
 * builds a facet-level map and records an undo step. It then either edits one of the derived
 * variables found by getTheGroupVarsWithDependsOn or creates, adds and nests a new one. Only the
 * new-variable path reapplies facet levels and copies axis styles into unstyled levels.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.vis.action.facet.AddNestVariableAction;
import com.qualara.vis.action.facet.ApplyFacetLevelsAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class is the action for the "Group" menu item
 *
 */
public class GroupAction extends PTBaseAction
{
    public GroupAction(PTInfo editorInfo)
    {
        super("Group", editorInfo);
    }

    /**
     * Uses the same test as group, so the item is enabled whenever group would act on the current
     * selection.
     */
    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame tableEditor)
    {
        VariableSpecification varSpec = findSelectedVariableSpec(mEditorInfo);
        return varSpec != null;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        group(mEditorInfo);
    }

    /**
     * Does nothing unless findSelectedVariableSpec returns a variable. Every spec change below
     * happens inside the try, and a VisualizationException is only logged, so changes already made
     * stay in place and the selection is not cleared.
     */
    public static void group(PTInfo editorInfo)
    {
        VariableSpecification varSpec = findSelectedVariableSpec(editorInfo);
        SelectionMgr selMgr = editorInfo.getSelectionMgr();
        VisualizationSpecification visSpec = editorInfo
                .getVisualizationSpecification();

        if (varSpec != null)
        {
            GraphSpecification graphSpec = EditorUtil.getFirstGraphSpec(visSpec);

            try
            {
                // get facetLevelMap
                Map facetLevelMap = ApplyFacetLevelsAction
                        .makeFacetLevelMap(graphSpec);

                // The undo step is added before any of the changes below are made to visSpec.
                editorInfo.getUndoManager().addSpecUndo();

                // get all ticks, all ticks might be less or more then group tick
                String[] tickArray = GroupUngroupHelper.getAllTicks(editorInfo, varSpec);

                // userTicks[0] is used below as the lookup key and as the group's target value, so
                // at least one tick must be selected.
                String[] userTicks = selMgr.getSelectedTicks();

                // Find out existed Derived Variable so we can merge targeting Derived Variable relabel with group relabel
                ArrayList<DerivedVariableSpecification> derivedVarSpecs
                    = GroupUngroupHelper.getTheGroupVarsWithDependsOn(visSpec, varSpec, tickArray);

                // Looks for the first selected tick in the candidates' value maps; null means a
                // new group variable is created.
                DerivedVariableSpecification derivedVarSpec
                    = findFirstGroupVarToModify(derivedVarSpecs, userTicks[0]);

                boolean newDerivedVar = false;

                // Editing an existing group variable leaves newDerivedVar false, so this path does
                // no nesting, no facet reapply and no style copy.
                if ( derivedVarSpec != null ) // exist
                {
                    GroupUngroupHelper.matchRelabelsVsMaps(derivedVarSpec, tickArray);
                    modifyGroupVar(derivedVarSpec, userTicks);
                }
                else // not exist
                {
                   derivedVarSpec
                        = GroupAction.createNewDerivedVariableSpec(
                                userTicks,
                                tickArray,
                                varSpec);

                    // add the new derived to viz spec root
                    visSpec.addVariable(derivedVarSpec);

                    // active the new derived variable
                    AddNestVariableAction addNestVarAction =
                        new AddNestVariableAction(varSpec.getId(), true);
                    // The action is built with the source variable's id and then given the derived
                    // variable's id, which was added to visSpec just above, before modify runs.
                    addNestVarAction.setVariableID(derivedVarSpec.getId());
                    addNestVarAction.modify(visSpec);

                    newDerivedVar = true;
                }

                // reapply the facet levels and copy the previous level's axis styles to unstyled levels
                if (newDerivedVar)
                {
                    // Reapplies the facet-level map that was built from graphSpec before the new
                    // variable was nested.
                    ApplyFacetLevelsAction applyFacetLevelsAction = new ApplyFacetLevelsAction(
                            facetLevelMap);
                    Specification primarySpec = applyFacetLevelsAction.modify(
                            visSpec).getPrimarySpecification();

                    if (primarySpec instanceof FacetLayoutSpecification)
                    {
                        FacetLayoutSpecification fls = (FacetLayoutSpecification) primarySpec;
                        FacetLevelSpecification[] facetLevels = fls.getFacetLevels();
                        // Levels are walked in order, so a run of unstyled levels inherits in a
                        // chain: if level 0 is styled and levels 1 and 2 are not, level 1 copies
                        // level 0, then level 2 copies the now-styled level 1.
                        for (int i = 0; i < facetLevels.length; i++)
                        {
                            FacetLevelSpecification facetLevel = facetLevels[i];
                            AxisSpecification[] axisSpecs = facetLevel.getAxis();
                            if (axisSpecs != null && axisSpecs.length > 0)
                            {
                                AxisSpecification axisSpec = axisSpecs[0];
                                // Only the first axis of each level is checked and copied, and
                                // level 0 is never written because it has no previous level.
                                if (axisSpec.getStyle() == null
                                        && i > 0
                                        && facetLevels[i - 1].getAxis() != null
                                        && facetLevels[i - 1].getAxis().length > 0)
                                {
                                    AxisSpecification prevAxisSpecs = facetLevels[i - 1].getAxis()[0];
                                    copyAxisWithStyles(axisSpec,prevAxisSpecs);
                                }
                            }
                        }
                    }
                }

                selMgr.clear();
                PTCanvas.refreshCanvas(editorInfo);
            }
            catch (VisualizationException e1)
            {
                PvtLogger.printStackTrace(e1);
            }
        }
    }

    /**
     * Returns the selected variable only when the selection is a non-empty dimension header, the
     * variable is a source or group variable, and isIncludedContinuousTicks accepts the selected
     * ticks against the group's ticks. Every other case yields null.
     */
    private static VariableSpecification findSelectedVariableSpec(PTInfo editorInfo)
    {
        SelectionMgr selMgr = editorInfo.getSelectionMgr();
        VariableSpecification varSpec = null;

        if (!selMgr.isEmpty() && selMgr.isDimensionHeaderSelected(false))
        {

            varSpec = selMgr.getSelectedVariableSpec(editorInfo
                    .getVisualizationSpecification());

            if ((varSpec instanceof SourceVariableSpecification
                    || EditorUtil.isGroupVariable(varSpec)))
            {
                String[] tickArray = selMgr.getSelectedTicks();
                String[] allTicks = GroupUngroupHelper.getGroupAllTicks(selMgr);
                // A null tick list on either side counts as not groupable rather than being passed
                // on.
                if (allTicks == null || tickArray == null
                        || !GroupUngroupHelper.isIncludedContinuousTicks(tickArray, allTicks))
                {
                    varSpec = null;
                }
            }
            else
            {
                varSpec = null;
            }
        }

        return varSpec;
    }

    // To copy localReference (information) AxisSpecification to another instance (styles, tick, gridline)
    private static void copyAxisWithStyles(AxisSpecification toWriteAxis, AxisSpecification fromAxis)
    {
        // The axis style is passed as is, while the tick and gridline styles below are cloned
        // before they are set.
        toWriteAxis.setStyle(fromAxis.getStyle());

        MajorTicksSpecification toWriteMajorTick = toWriteAxis.getMajorTickChild();
        MajorTicksSpecification fromMajorTick = fromAxis.getMajorTickChild();

        // Each tick style is cloned only if it is present; a null one leaves the target's value
        // untouched. Both major tick children must be non-null here.
        if(fromMajorTick.getStyle() != null)
        {
            toWriteMajorTick.setStyle((StyleSpecification) ((StyleSpecification)fromMajorTick.getStyle()).clone());
        }
        if(fromMajorTick.getMarkStyle() != null)
        {
            toWriteMajorTick.setMarkStyle((StyleSpecification) ((StyleSpecification)fromMajorTick.getMarkStyle()).clone());
        }
        if(fromMajorTick.getTickFrameStyle() != null)
        {
            toWriteMajorTick.setTickFrameStyle((StyleSpecification) ((StyleSpecification)fromMajorTick.getTickFrameStyle()).clone());
        }

        toWriteMajorTick.setLabelAngle(fromMajorTick.getLabelAngle());
        toWriteMajorTick.setLength(fromMajorTick.getLength());

        GridlineSpecification fromGridline = fromMajorTick.getGridLinesChild();
        // The gridline is cloned whole and then given a separately cloned style; fromGridline must
        // be non-null.
        GridlineSpecification toWriteGridline = (GridlineSpecification) fromGridline.clone();
        if(fromGridline.getStyle() != null)
        {
            toWriteGridline.setStyle((StyleSpecification) ((StyleSpecification)fromGridline.getStyle()).clone());
        }
        toWriteMajorTick.setGridLinesChild(toWriteGridline);
    }

    /**
     * Makes the selected ticks one value map onto ticks[0]. A map holding exactly these ticks is
     * retargeted. Maps that overlap the selection are removed, and their remaining ticks are
     * regrouped. Otherwise a new map for the selection is appended at the end.
     */
    private static void modifyGroupVar( DerivedVariableSpecification targetGroupVarSpec, String[] ticks)
    {
        GroupUngroupHelper.modifyGroupRelabels(targetGroupVarSpec, ticks, PTResUtil.getString("GroupLabel"));

        // add map from ticks to the first one
        ValueMapEntrySpecification[] varMapSpecs
            = targetGroupVarSpec.getValueMapChildren();

        for ( ValueMapEntrySpecification varMapSpec : varMapSpecs )
        {
            String[] from = varMapSpec.getFrom();

            // if the ticks are equal, map them to the first tick
            if ( equalTicks( from, ticks ) )
            {
                // On an exact match the method returns at once, so later maps are not visited and
                // no new map is appended.
                varMapSpec.setTo(ticks[0]);
                return;
            }

            boolean removeIt = false;
            boolean hasPartial = false;

            // if is inclued user ticks
            for ( String tick : ticks )
            {
                if ( GroupUngroupHelper.includeTick(from, tick) )
                {
                    hasPartial = true;
                    break;
                }
            }

            // Example: selecting 3,4 against a map {2,3} counts as an overlap. The map is removed,
            // and if getTheOtherTicks returns tick 2, that tick gets a map of its own.
            if ( hasPartial )
            {
                String[] missTicks = GroupUngroupHelper.getTheOtherTicks(from, ticks);

                if ( missTicks.length > 0 )
                {
                    // decide the label for missTicks if any
                    addValueMapWithGroup(missTicks, targetGroupVarSpec);
                }

                // delete it
                removeIt = true;
            }

            if ( removeIt )
            {
                varMapSpec.getParent().remove(varMapSpec);
            }

        }

        // build from ticks
        ValueMapEntrySpecification valueMap = new ValueMapEntrySpecification(ticks, ticks[0]);
        targetGroupVarSpec.addValueMap(valueMap);
    }

    /**
     *
     * two arrays of Tick String of the same size, and every element of the first is in the second
     *
     */
    private static boolean equalTicks( String[] fromTicks, String[] toTicks )
    {
        // make sure of the same size
        boolean equal = fromTicks.length == toTicks.length;

        // Membership is checked one way only, so duplicates are not counted: {1,1} and {1,2}
        // compare equal.
        if ( !equal )
        {
            return false;
        }

        // check all fromTicks String are in toTicks.
        for ( String mi : fromTicks )
        {
            boolean hasExist = false;
            for ( String ea : toTicks )
            {
                if ( mi.equals(ea) )
                {
                    hasExist = true;
                    break;
                }
            }

            // one tick is not in, return false
            if ( !hasExist )
            {
                return false;
            }
        }

        return true;

    }

    /**
     * The new variable keeps the source's categorical flag and has the value map(<source id>).
     * Each selected tick is relabeled to the GroupLabel text, each tick from getTheOtherTicks is
     * relabeled to an empty string, and the selected ticks map to ticks[0].
     */
    private static DerivedVariableSpecification createNewDerivedVariableSpec(
            String[] ticks, String[] tickArray,
            VariableSpecification sourceVariableSpec)
    {
        // create new derived variable
        DerivedVariableSpecification derivedVarSpec = new DerivedVariableSpecification();
        derivedVarSpec.setCategorical(sourceVariableSpec.getCategorical()); //preserve type
        derivedVarSpec.setDependsOn(sourceVariableSpec);

        derivedVarSpec.setValue("map("+ sourceVariableSpec.getId() +")");

        // add relabels
        FormatSpecification formatSpec = new FormatSpecification();
        for ( String tick : ticks )
        {
            formatSpec.addRelabeling(new RelabelSpecification(tick, PTResUtil.getString("GroupLabel")));
        }

        // set label to ""
        String[] missTicks = GroupUngroupHelper.getTheOtherTicks(tickArray, ticks);

        for ( String mstick : missTicks )
        {
            formatSpec.addRelabeling(new RelabelSpecification(mstick, ""));
        }
        derivedVarSpec.setDisplayFormatChild(formatSpec);

        // build from ticks
        ValueMapEntrySpecification valueMap = new ValueMapEntrySpecification();
        valueMap.setFrom(ticks);
        valueMap.setTo(ticks[0]);
        derivedVarSpec.addValueMap(valueMap);

        // Only the first unselected tick gets a single-element value map here; the others keep
        // just their empty relabel.
        if ( missTicks.length > 0 )
        {
            // make the label from first one
            addValueMapWithGroup(new String[] { missTicks[0] }, derivedVarSpec);
        }

        return derivedVarSpec;
    }

    /**
     * add value map with possible tick
     */
    static private void addValueMapWithGroup(String[] missTicks,
            DerivedVariableSpecification derivedVarSpec)
    {
        // Arrays.asList is backed by missTicks, so the sort below reorders the caller's array in
        // place. Every tick must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        List<String> mtickList = Arrays.asList(missTicks);

        Collections.sort(mtickList, (a, b) -> Integer.compare(Integer.parseInt(a), Integer.parseInt(b)));

        // find consecutive runs from missTicks
        List<String> series = new ArrayList<String>();

        for ( int i = 0; i < mtickList.size(); i++ )
        {
            String missTickStr  = mtickList.get(i);
            int missCurrent = Integer.parseInt(missTickStr);
            // -1 stands for no next tick, so the last tick always ends the current run unless that
            // tick is -2.
            int missYet = -1;

            if ( i+1 < mtickList.size() )
            {
                String missTickStrNext = mtickList.get(i+1);
                missYet = Integer.parseInt(missTickStrNext);
            }

            // Example: ticks 7,1,5,4 sort to 1,4,5,7. Tick 1 is followed by 4, so {1}->1 is
            // written. Tick 4 is followed by 5 and the run stays open, 5 then writes {4,5}->4, and
            // 7 writes {7}->7.
            series.add(missTickStr);

            // gap
            if ( missCurrent + 1 != missYet )
            {
                // add to the valueMap
                ValueMapEntrySpecification valueMap = new ValueMapEntrySpecification(series.toArray(new String[series.size()]), series.get(0));
                // Each run maps to its smallest tick, series.get(0), and the buffer is then
                // emptied for the next run.
                derivedVarSpec.addValueMap(valueMap);

                // clear the mid array
                series.clear();
            }
        }
    }

    /**
     * Look for if the current group variable including the number tick
     * using the relabels test
     */
    private static DerivedVariableSpecification findFirstGroupVarToModify(
            ArrayList<DerivedVariableSpecification> varVec,
            String t)
    {
        // Holds the fallback: the first relabeled variable with no map containing t, used when no
        // variable is returned early.
        DerivedVariableSpecification result = null;

        for ( DerivedVariableSpecification derivedVar : varVec )
        {
            ValueMapEntrySpecification[] valueMaps = derivedVar.getValueMapChildren();
            FormatSpecification format = derivedVar.getDisplayFormatChild();
            if (format == null || format.getRelabeling().length == 0)
            {
                continue;
            }
            RelabelSpecification[] fmRelabeld = format.getRelabeling();

            boolean foundIt = false;

            for ( ValueMapEntrySpecification valueMapp : valueMaps )
            {
                String[] from = valueMapp.getFrom();

                // if is inclued user ticks
                if ( GroupUngroupHelper.includeTick(from, t) )
                {
                    String toLabel = valueMapp.getTo();
                    foundIt = true;

                    for ( RelabelSpecification fmRela : fmRelabeld )
                    {
                        // A map containing t whose target is relabeled to an empty string picks
                        // this variable at once. For example, map {5}->5 with relabel 5->"" and
                        // t=5 returns it.
                        if ( fmRela.getFrom().equals(toLabel)
                                && fmRela.getTo().length() == 0 )
                        {
                            return derivedVar;
                        }
                    }
                }
            }

            // For t=3, a relabeled variable whose only map is {1,2}->1 becomes the fallback if
            // none was set before.
            if ( result == null && !foundIt )
            {
                result = derivedVar;
            }
        }

        return result;
    }
}
