/*
 * Static helpers for grouping and ungrouping the categories ("ticks") of a variable in a
 * visualization specification. Ticks come from a categorical domain's sort order, from a
 * variable's relabelings, or from the source relabel map. Derived variables that group a variable
 * are found by matching their DependsOn and their relabel from-values. Group labels are changed by
 * rewriting relabel to-values, and relabels keyed on value-map targets can be expanded into one
 * relabel per source value. Other helpers subtract tick arrays, merge ticks across the selection
 * and test whether numeric ticks form a contiguous run; no state is kept between calls.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GroupUngroupHelper {
    /**
     * Returns the DerivedVariableSpecifications whose DependsOn is the given variable and whose
     * relabel froms contain all of the given ticks.
     * @param visualizationSpecification
     * @param variableSpecification
     * @param ticks
     * @return ArrayList<DerivedVariableSpecification>
     */
    public static ArrayList<DerivedVariableSpecification> getTheGroupVarsWithDependsOn(VisualizationSpecification visualizationSpecification, VariableSpecification variableSpecification, String[] ticks)
    {
        ArrayList<DerivedVariableSpecification> result = new ArrayList<DerivedVariableSpecification>();
        // Searches the whole specification tree, so derived variables anywhere in it are
        // considered.
        DerivedVariableSpecification[] derivedVariableSpecs = (DerivedVariableSpecification[])visualizationSpecification.findDescendantsOfType(DerivedVariableSpecification.class);
        for (DerivedVariableSpecification derivedVariableSpec : derivedVariableSpecs)
        {
            // Identity comparison: only the exact same variable instance matches, not an equal
            // copy.
            if (variableSpecification == derivedVariableSpec.getDependsOn())
            {
                List<String> tickRelabelFroms = Arrays.asList(getRelabelFroms(derivedVariableSpec));
                // containsAll ignores order and duplicates, so froms {"1","2","3"} with ticks
                // {"3","1"} match; an empty ticks array matches every derived variable that
                // depends on the variable.
                if (tickRelabelFroms.containsAll(Arrays.asList(ticks)))
                    result.add(derivedVariableSpec);
            }
        }
        return result;
    }

    public static String[] getAllTicks(PTInfo editorInfo, VariableSpecification variableSpecification)
    {
        // Stays null when a categorical domain exists but has no sort child; the relabel branch
        // always produces an array, possibly empty.
        String[] result = null;
        ArrayList<String> allTicks = new ArrayList<String>();
        
        // Find the categorical domain that refers to the variable
        CategoricalDomainSpecification categoricalDomainSpecification = EditorUtil.findCatDomainByVarRef(variableSpecification.getTop(), variableSpecification);
        // Use the order of the category domains if they exist; otherwise use the relabels.
        if (categoricalDomainSpecification != null)
        {
            // The cast assumes any sort child of the domain is a SimpleSortSpecification.
            SimpleSortSpecification simpleSortSpecification = (SimpleSortSpecification)categoricalDomainSpecification.getSortChild();
            if (simpleSortSpecification != null)
                result = simpleSortSpecification.getCategoryOrder();
        }
        else
        {
            FormatSpecification formatSpecification = variableSpecification.getDisplayFormatChild();
            if (formatSpecification != null)
            {
                // Relabel from-values are collected in their stored order.
                if(formatSpecification.getRelabeling().length > 0)
                {
                    RelabelSpecification[] relabelings = formatSpecification.getRelabeling();
                    for (RelabelSpecification relabelingSpecification : relabelings)
                        allTicks.add(relabelingSpecification.getFrom());
                }
            }
            
            // If there are relabelings, use those; otherwise use the keys of the variable's relabels map.
            if (allTicks.isEmpty() && variableSpecification instanceof SourceVariableSpecification)
            {
                // Used only when no relabeling produced a tick; the order follows the returned
                // map's key iteration order.
                Map<String, String> sourceVariableSpecMap = EditorUtil.getRelabelsMap(editorInfo, (SourceVariableSpecification)variableSpecification);
                for (String source : sourceVariableSpecMap.keySet())
                    allTicks.add(source);
            }
            
            // Convert to array
            result = allTicks.toArray(new String[allTicks.size()]);
        }
        
        // Returns null, the category order, or the collected ticks, depending on the branch taken
        // above.
        return result;
    }

    public static boolean includeTick(String[] tickArray, String tick)
    {
        boolean result = false;
        
        // A null array yields false rather than an exception.
        if (tickArray != null)
        {
            for (String val : tickArray)
                if (val.equals(tick))
                    return true;
        }
        
        return result;
    }
    
    public static boolean modifyGroupRelabels(DerivedVariableSpecification derivedVariableSpecification, String[] ticks, String newLabel)
    {
        boolean result = false;
        
        // Every relabel whose from-value is among the ticks gets the new label. For relabels 1→A
        // and 2→B with ticks {"2"} and label "C", only 2 becomes C and the method returns true; it
        // returns false when nothing matched.
        FormatSpecification formatSpecification = derivedVariableSpecification.getDisplayFormatChild();
        if (formatSpecification != null && formatSpecification.getRelabeling().length != 0)
        {
            for (RelabelSpecification rel : formatSpecification.getRelabeling())
            {
                if (includeTick(ticks, rel.getFrom()))
                {
                    rel.setTo(newLabel);
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * Replaces each relabel whose from value is the target of a value map entry with one relabel
     * per source value of that entry, unless the relabel count already matches the tick count.
     * @param derivedVariableSpecification
     * @param ticks
     */
    public static void matchRelabelsVsMaps(DerivedVariableSpecification derivedVariableSpecification, String[] ticks)
    {
        FormatSpecification formatSpecification = derivedVariableSpecification.getDisplayFormatChild();
        ValueMapEntrySpecification[] valueMapSpecs = derivedVariableSpecification.getValueMapChildren();
        if (formatSpecification != null && formatSpecification.getRelabeling().length != 0)
        {
            // The array is read once before the loop, so relabels added inside the loop are never
            // revisited.
            RelabelSpecification[] relabelings = formatSpecification.getRelabeling();
            // When the relabel count already equals the tick count, nothing is changed.
            if (relabelings.length != ticks.length)
            {
                RelabelSpecification relabelingSpecification = null;
                for (RelabelSpecification rel : relabelings)
                {
                    relabelingSpecification = rel;
                    String from = relabelingSpecification.getFrom();
                    String[] newFrom = null;
                    // If several value map entries share the same target, the last one found wins.
                    for (ValueMapEntrySpecification mapFrom : valueMapSpecs)
                    {
                        if(from.equals(mapFrom.getTo()))
                        {
                            newFrom = mapFrom.getFrom();
                        }
                    }
                    if(newFrom != null)
                    {
                        for(String ValueMapFrom : newFrom)
                        {
                            // Each source value gets its own relabel with the group's label. A
                            // relabel "g1"→"Group 1" with a map entry {"1","2"}→"g1" becomes
                            // 1→Group 1 and 2→Group 1.
                            formatSpecification.addRelabeling(new RelabelSpecification(ValueMapFrom, relabelingSpecification.getTo()));
                        }
                        // The grouped relabel is removed only after its replacements have been
                        // added, and only when a matching map entry existed.
                        formatSpecification.remove(relabelingSpecification);
                    }
                }
            }
        }
    }
    
    /**
     * Returns ticks1 minus ticks2, keeping ticks1's order and any duplicates in it; {"1","2","3"}
     * minus {"2"} gives {"1","3"}.
     */
    public static String[] getTheOtherTicks(String[] ticks1, String[] ticks2)
    {
        ArrayList<String> result = new ArrayList<String>();
        for (String tick1 : ticks1)
        {
        boolean include = false;
            for (String tick2 : ticks2)
            if (tick1.equals(tick2))
            {
                include = true;
                break;
            }
            if (!include)
            result.add(tick1);
        }
        return result.toArray(new String[result.size()]);
    }
    
    public static String[] getGroupAllTicks(SelectionMgr selectionMgr)
    {
        ArrayList<String> groupallTicks = new ArrayList<String>();
        // Loop through all of the selected items, adding any new ticks into the list.
        for (IPvtSelectItem selectItem : selectionMgr)
        {
            // Items with no info, or with no ALL_TICKS_KEY entry, add nothing.
            ItemInfo itemInfo = selectItem.getItemInfo();
            if (itemInfo != null)
            {
                String[] ticksForSelectedItem = (String[])itemInfo.get(ItemInfo.ALL_TICKS_KEY);
                if (ticksForSelectedItem != null)
                {
                    List<String> ticksForSelectedItemList = Arrays.asList(ticksForSelectedItem);
                    // Builds a union in first-seen order; the list lookup makes this quadratic in
                    // the tick count.
                    for (String tick : ticksForSelectedItemList)
                        if (!groupallTicks.contains(tick))
                            groupallTicks.add(tick);
                }
            }
        }
        // Convert to array.
        return groupallTicks.toArray(new String[groupallTicks.size()]);
    }
    
    public static boolean isIncludedContinuousTicks(String[] otherTicks, String[] allTicks)
    {
        // Starts true, so the result is true when otherTicks has no numeric ticks, allTicks is
        // empty, or the smallest tick is absent from allTicks.
        boolean isContinuous = true;
        // Convert ticks to ints and sort
        List<Integer> ticksInts = GroupUngroupHelper.asIntegerList(otherTicks);
        Collections.sort(ticksInts);
        
        List<Integer> allInts = GroupUngroupHelper.asIntegerList(allTicks);
        Collections.sort(allInts);
        
        if (!ticksInts.isEmpty() && allTicks.length > 0)
        {
            // for every other ticks check to see if the ticks is continuous
            int startPosition = allInts.indexOf(ticksInts.get(0));
            // startPosition is the index of the smallest other tick within the sorted full list.
            if(startPosition > -1)
			{
					int minSize = Math.min(allInts.size(), ticksInts.size());
					// The window starts at that index and spans as many entries as there are other
					// ticks, clipped to the end of the full list. With all {1,2,3,4,5}, other
					// {2,3} gives window [2,3] and true; other {2,4} gives window [2,3] and false.
					List<Integer> testList = allInts.subList(startPosition, (startPosition + minSize) > allInts.size() ? allInts.size() : (startPosition + minSize));
					isContinuous = testList.containsAll(ticksInts);
			}
        }
        return isContinuous;
    }
    
    private static ArrayList<Integer> asIntegerList(String[] ticks)
    {
        ArrayList<Integer> ticksInts = new ArrayList<Integer>();
        for (String tick : ticks)
        {
            try
            {
                // Non-numeric ticks are dropped, so {"A","3"} becomes [3] and only numeric ticks
                // take part in the contiguity test.
                ticksInts.add(Integer.parseInt(tick));
            }
            catch (NumberFormatException ex)
            {
                // Skip non-numeric ticks
            }
        }
        return ticksInts;
    }
    
    /**
     * Returns an empty array, never null, when there is no display format or it has no
     * relabelings.
     */
    private static String[] getRelabelFroms(VariableSpecification variableSpecification)
    {
        ArrayList<String> froms = new ArrayList<String>();
        FormatSpecification formatSpecification = variableSpecification.getDisplayFormatChild();
        if (formatSpecification != null)
        {
            if(formatSpecification.getRelabeling().length > 0)
            {
                RelabelSpecification[] relabelings = formatSpecification.getRelabeling();
                for (RelabelSpecification relabel : relabelings)
                {
                    froms.add(relabel.getFrom());
                }
            }
        }
        return froms.toArray(new String[froms.size()]);
    }
}
