/*
 * Removes footnote markers from the selected table items and then deletes the footnote texts those
 * markers referred to. getMenuItemEnableStatus scans the selection with EditorUtil marker checks
 * to decide whether the command applies. actionPerformed walks the selection again, testing the
 * same kinds in the same order (data cell, corner cell, dimension title, table title, footnote)
 * and sending each item to a delete helper. Each helper records the references its removed markers
 * defined in mUserREferencesToDelete, so that set must exist before any helper runs. A final pass
 * over the container deletes texts that use those references, drops label frames left without
 * text, and redraws the table.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.ScriptDataUtil;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

public class DeleteFootnotesAction extends PTBaseAction
{
    /**
     * References defined by the markers removed during one actionPerformed call; it is recreated
     * at the start of each call and read by the cleanup pass that deletes the footnote texts using
     * them.
     */
    private Set<String> mUserREferencesToDelete;


    public DeleteFootnotesAction(PTInfo edInfo)
    {
        super("ContextDeleteFootnotes", edInfo);
    }
    
    
    /**
     * Enable status computed by the last call to getMenuItemEnableStatus().
     */
    public static boolean sMenuEnableStatus = false;
    
    public boolean getMenuItemEnableStatus(TableEditorFrame edFrame)
    {
        // The result is ORed across the selected items, so a single item carrying a marker is
        // enough to enable the command.
        boolean performDelete = false;
  
        final SelectionMgr selMgr = mEditorInfo.getSelectionMgr();
        int numSelectedItems = selMgr.size(); 
        // An empty selection, or a specification with no container, leaves nothing to delete, so
        // the command stays disabled.
        if (numSelectedItems == 0)
            return performDelete;
        
        final VisualizationSpecification visSpec = mEditorInfo.getVisualizationSpecification();
        GraphSpecification graphSpec = EditorUtil.getFirstGraphSpec(visSpec);
        ContainerFrameSpecification container = EditorUtil.findContainer(visSpec);
        if (container == null)
            return performDelete;
        
        for (IPvtSelectItem selItem : selMgr)
        {
            if (EditorUtil.isDataCell(selItem))
            {
                // When the table has a footnotes specification, data-cell markers are checked
                // through the footnote variable instead of the plain data-cell check.
                FootnotesSpecification footnotesSpec = EditorUtil.getFootnotesSpecification(mEditorInfo);
                if (footnotesSpec != null)
                    performDelete |= EditorUtil.hasMarkerInDataCellFromFootnoteVariable(selItem, mEditorInfo, footnotesSpec);
                else
                    performDelete |= EditorUtil.hasMarkerInDataCell(selItem, mEditorInfo);    
            }
            else if (EditorUtil.isCornerCell(selItem))
                performDelete |= EditorUtil.hasMarkerInCornerCell(selItem, visSpec);
            else if (EditorUtil.isDimensionTitle(selItem))
            {
                LabelingSpecification labelingSpec = getLabelingSpec(graphSpec);
                performDelete |= EditorUtil.hasMarkerInDimensionLabel(selItem, labelingSpec, mEditorInfo);
            }
            else if (EditorUtil.isTableTitle(mEditorInfo, selItem))
            {
                performDelete |= EditorUtil.hasMarkerInLabelFrame(selItem, visSpec);
            }
            else if (EditorUtil.isFootnote(mEditorInfo, selItem))
            {
                // Footnotes that isFootnoteWithMarker reports as marked are skipped; only the
                // other footnotes are checked for markers in their label frame.
                if (!EditorUtil.isFootnoteWithMarker(mEditorInfo, selItem))
                    performDelete |= EditorUtil.hasMarkerInLabelFrame(selItem, visSpec);
            }
            // The loop stops at the first item with a marker, because the OR cannot become false
            // again.
            if (performDelete)
                break;  // don't waste time scanning the rest of the selected items..
        }
        sMenuEnableStatus = performDelete;
        return(performDelete);
    }
        
    
    public void actionPerformed(ActionEvent e)
    {
        final SelectionMgr selMgr = mEditorInfo.getSelectionMgr();
        int numSelectedItems = selMgr.size(); 
        if (numSelectedItems == 0)
            return;
        // A fresh set on each call, so references scheduled by an earlier delete are never carried
        // into this one.
        mUserREferencesToDelete = new HashSet<String>();
        
        final VisualizationSpecification visSpec = mEditorInfo.getVisualizationSpecification();
        GraphSpecification graphSpec = EditorUtil.getFirstGraphSpec(visSpec);
        ContainerFrameSpecification container = EditorUtil.findContainer(visSpec);
        if (container == null)
            return;
        
        // create an undo snapshot of the full specification tree
        mEditorInfo.getUndoManager().addSpecUndo(); 
        
        // The undo snapshot is taken only after the early returns, so an empty selection or a
        // missing container records no undo step. Items are then tested in the same order as in
        // the enable check, so the action and the enable status agree on each item's kind.
        for (IPvtSelectItem selItem : selMgr)
        {
            // Data cells receive the labeling spec of the first interval as the target for any
            // SetFormatSpecification the helper has to create.
            if (EditorUtil.isDataCell(selItem))
                deleteMarkerInDataCell(selItem, getLabelingSpec(graphSpec));
            else if (EditorUtil.isCornerCell(selItem))
                deleteMarkerInCornerCell(selItem, visSpec);
            else if (EditorUtil.isDimensionTitle(selItem))
            {
                LabelingSpecification labelingSpec = getLabelingSpec(graphSpec);
                deleteMarkerInDimensionLabel(selItem, labelingSpec);
            }
            else if (EditorUtil.isTableTitle(mEditorInfo, selItem))
            {
                deleteMarkerInLabelFrame(selItem, visSpec);
            }
            else if (EditorUtil.isFootnote(mEditorInfo, selItem))
            {
                // Same footnote rule as the enable check: a marked footnote is left untouched.
                if (!EditorUtil.isFootnoteWithMarker(mEditorInfo, selItem))
                    deleteMarkerInLabelFrame(selItem, visSpec);
            }  
        }
        
        // now delete all the footnotes associated with the user references...
        Set<LabelFrameSpecification> framesToRemove = new HashSet<LabelFrameSpecification>();
        // Cleanup pass: every text under the container is checked for use of a reference that the
        // helpers scheduled for deletion.
        TextSpecification[] texts = (TextSpecification[])container.findDescendantsOfType(TextSpecification.class);
        for (TextSpecification ts : texts)
        {
            if (ts.getUsesReference() != null && ts.getUsesReference().length() > 0)
            {
                // A text is removed only when its reference was scheduled and
                // EditorUtil.findFootnoteDefineRef finds no remaining definition of it in the
                // visualization spec; a reference still defined somewhere keeps its texts.
                if (mUserREferencesToDelete.contains(ts.getUsesReference()) && EditorUtil.findFootnoteDefineRef(visSpec, ts.getUsesReference()) == null)
                {
                    // The enclosing label frame is taken before the text is detached from its
                    // parent.
                    LabelFrameSpecification lfs = (LabelFrameSpecification)ts.findAncestorOfType(LabelFrameSpecification.class);
                    
                    ts.getParent().remove(ts);
                    
                    // Emptied frames are collected in a set instead of removed here, so a frame
                    // emptied by several texts is listed once and removed after the scan.
                    if (lfs != null && isEmptyTextFrame(lfs))  // trimming all the empty footnotes...
                        framesToRemove.add(lfs);
                }
            }
        }
        
        // getting rid of the empty footnote LabelFrameSpecs...
        for (LabelFrameSpecification lfs : framesToRemove)
        {
            // relinkTarget is called on each frame before it is removed from the container.
            TableEditorFrame.relinkTarget(lfs);
            container.remove(lfs);
        }
        
        // On the event-dispatch thread the table is always redrawn.
        if (! SwingUtilities.isEventDispatchThread())
        {
            // off the event-dispatch thread, redraw only when screen updates are on
            if (ScriptDataUtil.getUpdateScreen())
                mEditorInfo.redrawTable();
        }
        else
            mEditorInfo.redrawTable();        
    }

    
    /**
     * Removes the footnote marker affixes from the format of a data cell
     *  
     * @param selItem       A data cell that could potentially have a footnote superscript
     * @param labelingSpec  Target for a newly created SetFormatSpecification
     */
    private void deleteMarkerInDataCell(IPvtSelectItem selItem, LabelingSpecification labelingSpec)
    {
        FootnotesSpecification footnotesSpec = EditorUtil.getFootnotesSpecification(mEditorInfo);
        // With a footnotes specification the markers come from the footnote variable's data, so
        // the format-based removal below is skipped.
        if (footnotesSpec != null)
        {
            deleteMarkerFromFootnoteVariable(selItem, labelingSpec, footnotesSpec);
            return;
        }
        
        FormatAestheticSpecification footnoteFormatAesSpec = EditorUtil.getFormatAesSpecForItem(selItem);
        FormatSpecification formatSpec = null;
        // A format aesthetic takes precedence: the format comes from the item's format mapping,
        // and if no mapping matches the item nothing is removed.
        if (footnoteFormatAesSpec != null)
        {
            FormatMappingSpecification footnoteFormatMappingSpec = EditorUtil.getFormatMappingForItem(selItem, mEditorInfo, footnoteFormatAesSpec, false);
            if (footnoteFormatMappingSpec != null)
                formatSpec = footnoteFormatMappingSpec.getFormatChild();
        }
        else
        {
            // Without a format aesthetic, the cell property spec is looked for in order: the one
            // on the item, then a search through ItemInfoUtils, then a newly created one.
            SetCellPropertiesSpecification ruleMapSCPS = selItem.getCellProperty();
            if (ruleMapSCPS == null)
                ruleMapSCPS = ItemInfoUtils.findSetCellProperties(selItem.getItemInfo(), mEditorInfo, false, false);
            if (ruleMapSCPS == null)
               ruleMapSCPS = EditorUtil.createSetCellPropertiesSpec(selItem, mEditorInfo);
            SetFormatSpecification styleSetFormatSpec = null;
            SetFormatSpecification[] setFormats = (SetFormatSpecification[])ruleMapSCPS.findDescendantsOfType(SetFormatSpecification.class);
            // The first existing SetFormatSpecification is reused; only when there is none is a
            // new one built, reset, targeted at labelingSpec and added to the cell property.
            if (setFormats.length == 0)
            {
                styleSetFormatSpec = new SetFormatSpecification();
                styleSetFormatSpec.setReset(true);
                styleSetFormatSpec.setTarget(labelingSpec);
                ruleMapSCPS.addCellProperty(styleSetFormatSpec);
            }
            else
                styleSetFormatSpec = setFormats[0];
            formatSpec = styleSetFormatSpec.getFormatChild();
        }
        
        // Each affix removed here records the reference it defined, so the cleanup pass in
        // actionPerformed can delete the matching footnote text.
        if (formatSpec != null)
        {
            // Remove the affixes from the formatSpec and also schedule the unlinked references for deletion
            for (AffixSpecification affixSpec : formatSpec.getAffixes())
            {
                // schedule removal of the user reference
                mUserREferencesToDelete.add(affixSpec.getDefinesReference()); 
                // remove the affix from its parent
                EditorUtil.removeAffixFromParent(affixSpec);
            }
        }
    }

    
    /**
     * Removes marker affixes from the format of a dimension label. It finds or creates the cell
     * property spec for the label's first tick value, then points its format at the major ticks of
     * the matching facet level before stripping the affixes.
     */
    private void deleteMarkerInDimensionLabel(IPvtSelectItem selItem, LabelingSpecification labelingSpec)
    {
        ArrayList whereArray = EditorUtil.getLabelWhereArray(mEditorInfo);

        ItemInfo selectedItemInfo = selItem.getItemInfo();
        if (selectedItemInfo == null)
            return;
        
        // The first tick string identifies the label; without ticks there is no label value to
        // match, so nothing is changed.
        String[] ticks = (String[])selectedItemInfo.get(ItemInfo.TICKS_KEY);
        if (ticks == null || ticks.length == 0)
            return;
        
        // First check for explicit setLabelItemProperty MCS. 
        SetCellPropertiesSpecification setCpSpec = selItem.getCellProperty();  
        if (setCpSpec == null)
        {
            // there is no explicit setLabelItemProperty MCS.
            // However, we still want to search the labelSpec for an MCS that applies to this dimension label cell
            // since this covers implicit property mapping specs
            // (e.g., setLabelItemProperties from mapping spec nested within Labels)
            setCpSpec = EditorUtil.findSetCellPropertiesSpecification(selItem, String.valueOf(ticks[0]), 
                                                                      whereArray, mEditorInfo, MajorTicksSpecification.class);
        }
        
        // As a last resort a cell property spec is created, so a label with no existing spec still
        // gets one to hold the format.
        if (setCpSpec == null)
            setCpSpec = EditorUtil.createSetCellPropertiesForLabel(selItem, ticks[0], mEditorInfo, false);
        
        SetFormatSpecification[] setFormatSpecs = (SetFormatSpecification[])setCpSpec.findDescendantsOfType(SetFormatSpecification.class);
        SetFormatSpecification setFormatSpec = null;
        // Reuse the first SetFormatSpecification; otherwise add a reset one.
        if (setFormatSpecs.length == 0)
        {
            setFormatSpec = new SetFormatSpecification();
            setFormatSpec.setReset(true);
            setCpSpec.addCellProperty(setFormatSpec);
        }
        else
            setFormatSpec = setFormatSpecs[0];    
        
        // The where clause names the facet variable; without one the facet level cannot be found
        // and the method stops.
        WhereSpecification[] whereSpecs = (WhereSpecification[])setCpSpec.findDescendantsOfType(WhereSpecification.class);
        if (whereSpecs.length == 0)
            return;
        
        // The facet level is the variable's position in the reference variables plus one: a
        // variable at index 1 gives level 2, and a variable not in the list (index -1) gives level
        // 0.
        int facetLevel = BaseTableProperties.getReferenceVariables(labelingSpec.getTop())
                .indexOf(whereSpecs[0].getVariableSpecification()) + 1;
        
        MajorTicksSpecification[] majorTicks = (MajorTicksSpecification[])EditorUtil.getFacetLevelSpec(labelingSpec.getTop(), facetLevel)
                .findDescendantsOfType(MajorTicksSpecification.class);        
        
        if (majorTicks.length == 0)
            return;
        
        // The set format is retargeted to the first major ticks of that level before its affixes
        // are removed.
        setFormatSpec.setTarget(majorTicks[0]);
        FormatSpecification formatSpec = setFormatSpec.getFormatChild();
        if (formatSpec != null)
        {
            // Remove the affixes from the formatSpec and also schedule the unlinked references for deletion
            for (AffixSpecification affixSpec : formatSpec.getAffixes())
            {
                // schedule removal of the user reference
                mUserREferencesToDelete.add(affixSpec.getDefinesReference()); 
                // remove the affix from its parent
                EditorUtil.removeAffixFromParent(affixSpec);
            }
        }
    }

    
    /**
     * The corner cell's specification is looked up by the selected item's name, and only a
     * LabelSpecification is handled. Each of its texts that defines a reference has that reference
     * recorded and the text removed.
     */
    private void deleteMarkerInCornerCell(IPvtSelectItem selItem, VisualizationSpecification visSpec)
    {
       Specification spec = visSpec.getSpecification(selItem.getName());         
       if (spec instanceof LabelSpecification)
       {
          LabelSpecification labelSpec = (LabelSpecification)spec;
          
          // Find all the TextSpecs associated with the labelSpec that have footnote EditorUtil.REF;
          ArrayList<TextSpecification> texts = EditorUtil.getTextWithDefinesReference(labelSpec);
          for (TextSpecification text : texts)
          {
             mUserREferencesToDelete.add(text.getDefinesReference());
             EditorUtil.removeTextFromParent(text);
          }
       }  
    }

    
    /**
     * Works like the corner-cell case, but for a label frame, whose texts are searched through its
     * label child; any other spec type is ignored.
     */
    private void deleteMarkerInLabelFrame(IPvtSelectItem selItem, VisualizationSpecification visSpec)
    {
        Specification spec = visSpec.getSpecification(selItem.getName());         
        if (spec instanceof LabelFrameSpecification)
        {
           LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification)spec;
           // Find all the TextSpecs associated with the labelSpec that have footnote EditorUtil.REF;
           ArrayList<TextSpecification> texts = EditorUtil.getTextWithDefinesReference(labelFrameSpec.getLabelChild());
           for (TextSpecification text : texts)
           {
              mUserREferencesToDelete.add(text.getDefinesReference());
              EditorUtil.removeTextFromParent(text);
           }
        }               
    }

    
    /**
     * Returns the first LabelingSpecification under the graph's first IntervalSpecification, or
     * null when there is no interval or the interval has no labeling.
     */
    private LabelingSpecification getLabelingSpec(GraphSpecification graphSpec)
    {
        LabelingSpecification labelingSpec = null;
        IntervalSpecification[] intervalSpecs = (IntervalSpecification[])graphSpec.findDescendantsOfType(IntervalSpecification.class);
        if (intervalSpecs.length > 0)
        {
            LabelingSpecification[] labelingSpecs = (LabelingSpecification[])intervalSpecs[0].findDescendantsOfType(LabelingSpecification.class);
            if (labelingSpecs.length > 0)
                labelingSpec = labelingSpecs[0];
        }
        return(labelingSpec);
    }

    
    /**
     * Clears a data cell's footnotes when a footnote variable drives them. The variable's value
     * for the cell is set to "0", then each aesthetic mapping whose from value matches one of the
     * cell's markers is removed from its parent.
     */
    private void deleteMarkerFromFootnoteVariable(IPvtSelectItem selItem, LabelingSpecification labelingSpec, FootnotesSpecification footnotesSpec)
    {
        SourceVariableSpecification footnoteVariableSpec = (SourceVariableSpecification)footnotesSpec.getVariable();
        ItemInfo selectedItemInfo = selItem.getItemInfo();
        if (selectedItemInfo == null)
            return;

        // The cell's first case gives the row whose footnote value is overwritten; -1 stands for a
        // cell with no cases.
        int caseIndex = -1;
        int[] cases = (int[])selectedItemInfo.get(ItemInfo.CASES_KEY);
        if (cases != null && cases.length > 0)
            caseIndex = cases[0];

        // Together with the case index, the cell's facet names and values locate the data value to
        // change.
        Map nameValMap = DataManager.getNameValMap(DataManager.getFacetReferenceVariables(mEditorInfo),
                                                   (String[])selectedItemInfo.get(ItemInfo.FACET_KEY));

        // The cell's marker text is captured before its data value is overwritten below.
        String markerText = EditorUtil.getMarkersInDataCellFromFootnoteVariable(selItem, mEditorInfo, footnotesSpec);

        mEditorInfo.getDataProcessor().setDataValue(mEditorInfo, selItem, 
                                   footnoteVariableSpec.getSourceName(), caseIndex, nameValMap, 
                                   "0");

        
        // The marker text is comma-separated: "1,3" gives the markers "1" and "3", and a mapping
        // is removed when its from value prints as either one.
        String[] markers = markerText.split(",");
        FootnoteMappingSpecification[] foot = footnotesSpec.getAestheticMappings();
        for (String marker : markers)
        {
            for (FootnoteMappingSpecification fms : foot)
            {
                if (marker.equals(fms.getFrom().toString()))
                    fms.getParent().remove(fms);
            }
        }
    }
    

    /**
     * True only when no TextSpecification remains anywhere under the frame.
     */
    private boolean isEmptyTextFrame(LabelFrameSpecification lfs)
    {
        boolean isEmpty = false;
        
        if (((TextSpecification[])lfs.findDescendantsOfType(TextSpecification.class)).length == 0)
            isEmpty = true;
        return(isEmpty);
    }
}
