/*
 * Shows or hides footnote markers for the items selected in the table editor. hasHiddenMarker
 * sorts each selected item by kind and reports whether any of its markers is hidden, and that one
 * answer sets both the menu text and whether a run shows or hides. actionPerformed then walks the
 * same selection. For most items it collects, into mUserRefSet, the reference names they define.
 * For data cells backed by a footnotes variable, it rewrites the cell's data value directly
 * instead. Last, it switches visibility on the container's footnote texts that use a collected
 * reference, with separate paths for combined and non-combined footnotes, and redraws.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.ScriptDataUtil;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.gui.editing.FootnoteEditHandler;
import com.qualara.pivottable.resources.PTResUtil;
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
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * 
 * Action for showing/hiding footnote markers
 * 
 */
public class HideFootnotesAction extends PTBaseAction
{
    /**
     * Menu label used when hasHiddenMarker is true, so choosing the item will show the markers.
     */
    private static final String sShowText = PTResUtil.getString(
        "ContextHideFootnotes_SHOW");

    /**
     * Menu label used when no selected marker is hidden, so choosing the item will hide them.
     */
    private static final String sHideText = PTResUtil.getString(
        "ContextHideFootnotes");

    /**
     * Reference names gathered during one actionPerformed call. It is replaced with a new set on
     * each call and stays null until the first call. The two showOrHideFootnote methods read it,
     * so they must run only after the selection loop has filled it.
     */
    private Set<String> mUserRefSet;


    /**
     * Passes the resource key "ContextHideFootnotes" to the base action along with the editor
     * info.
     */
    public HideFootnotesAction(PTInfo ptInfo)
    {
        super("ContextHideFootnotes", ptInfo);
    }


    /**
     * Get menu item enable status.
     * 
     * @param tableEditorFrame
     *            Table Editor Frame
     */
    @Override
    public boolean getMenuItemEnableStatus(TableEditorFrame tableEditorFrame)
    {
        // Reads the static flag kept by DeleteFootnotesAction, so this item is enabled exactly
        // when that one is.
        return(DeleteFootnotesAction.sMenuEnableStatus);
    }


    /**
     * Show or Hide Markers
     * 
     * @param e
     *            Action Event
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        SelectionMgr selectionMgr = mEditorInfo.getSelectionMgr();

        // With nothing selected, it returns before an undo step is recorded, so the undo history
        // gets no empty entry.
        if(selectionMgr.size() == 0)
        {
            return;
        }

        // The direction is fixed before anything changes, because the loop below rewrites data
        // values that hasHiddenMarker reads. If any selected item has a hidden marker, every
        // collected footnote is shown; otherwise all are hidden.
        boolean bShowMarkers = hasHiddenMarker();
        // A new set for each run keeps references from an earlier selection out of this one.
        mUserRefSet = new HashSet<String>();

        VisualizationSpecification spec = mEditorInfo.getVisualizationSpecification();
        GraphSpecification gSpec = EditorUtil.getFirstGraphSpec(spec);
        ContainerFrameSpecification containerFrameSpecification = EditorUtil.findContainer(spec);
        // Without a container frame there are no footnote texts to switch, so it returns before
        // the undo snapshot.
        if(containerFrameSpecification == null)
        {
            return;
        }

        // The snapshot must come before the loop, because the data-cell and dimension-label paths
        // may create new SetCellProperties and SetFormat specifications.
        mEditorInfo.getUndoManager().addSpecUndo();

        // Each item takes only the first branch it matches, in the same order as in
        // hasHiddenMarker, so the show or hide decision and the change cover the same items.
        // Footnotes that already carry a marker match no branch and are left alone.
        for(IPvtSelectItem item : selectionMgr)
        {
            if(EditorUtil.isDataCell(item))
            {
                // getLabelingSpec is recomputed for each item and may return null when the graph
                // has no interval with a labeling child.
                showOrHideMarkerInDataCell(item,
                                           getLabelingSpec(gSpec));
            }
            else if(EditorUtil.isCornerCell(item))
            {
                showOrHideMarkerInCornerCell(item, spec);
            }
            else if(EditorUtil.isDimensionTitle(item))
            {
                showOrHideMarkerInDimensionLabel(item,
                                                 getLabelingSpec(gSpec));
            }
            else if(EditorUtil.isTableTitle(mEditorInfo, item))
            {
                showOrHideMarkerInLabelFrame(item, spec);
            }
            else if(EditorUtil.isFootnote(mEditorInfo, item) &&
            !EditorUtil.isFootnoteWithMarker(mEditorInfo, item))
            {
                showOrHideMarkerInLabelFrame(item, spec);
            }
        }

        // Combined and non-combined footnotes keep visibility in different places: on the text
        // style itself, or on the enclosing label frame's style.
        if(!FootnoteEditHandler.isCombinedFootnote(spec))
        {
            showOrHideFootnoteForNotCombined(containerFrameSpecification,
                                             bShowMarkers);
        }
        else
        {
            showOrHideFootnoteForCombined(containerFrameSpecification,
                                          bShowMarkers);
        }

        // Off the event dispatch thread, as when a script drives the action, the table is redrawn
        // only if script screen updates are on. On the event thread it is always redrawn.
        if( !SwingUtilities.isEventDispatchThread() )
        {
            if( ScriptDataUtil.getUpdateScreen() )
            {
                mEditorInfo.redrawTable();
            }
        }
        else
        {
            mEditorInfo.redrawTable();
        }
    }


    /**
     * When a footnotes specification exists, marker state lives in the footnote variable's data
     * and is toggled right away. Otherwise this only collects the reference names defined by the
     * cell format's affixes. The visible change for that path happens later in the
     * showOrHideFootnote methods.
     */
    private void showOrHideMarkerInDataCell(IPvtSelectItem selectItem,
                                            LabelingSpecification lSpec)
    {
        FootnotesSpecification fsSpec = EditorUtil.getFootnotesSpecification(
            mEditorInfo);

        if(fsSpec != null)
        {
            showOrHideMarkerFromFootnoteVariable(selectItem,
                                                 lSpec,
                                                 fsSpec);
        }
        else
        {
            // The format comes either from the format aesthetic's mapping or from the cell's own
            // SetCellProperties. The aesthetic path never creates anything, and a missing mapping
            // leaves formatSpec null, so nothing is collected.
            FormatAestheticSpecification formatAesSpec = EditorUtil.getFormatAesSpecForItem(
                selectItem);

            FormatSpecification formatSpec = null;
            SetFormatSpecification setFormatSpecification = null;

            if(formatAesSpec != null)
            {
                FormatMappingSpecification formatMappingSpecification = EditorUtil.getFormatMappingForItem(
                    selectItem,
                    mEditorInfo,
                    formatAesSpec,
                    false);

                if(formatMappingSpecification != null)
                {
                    formatSpec = formatMappingSpecification.getFormatChild();
                }
            }
            else
            {
                SetCellPropertiesSpecification setCellPropertySpec = ItemInfoUtils.findSetCellProperties(
                    selectItem.getItemInfo(),
                    mEditorInfo,
                    false,
                    false);

                // If the cell has no SetCellProperties yet, one is created. So running the action
                // can add specifications even when no affixes turn up.
                if(setCellPropertySpec == null)
                {
                    setCellPropertySpec = EditorUtil.createSetCellPropertiesSpec(
                        selectItem,
                        mEditorInfo);
                }

                SetFormatSpecification[] setFormatSpecifications = setCellPropertySpec.findDescendantsOfType(SetFormatSpecification.class);

                if(setFormatSpecifications.length == 0)
                {
                    // A newly made SetFormat is marked reset and targeted at the labeling spec
                    // passed in before it is attached to the cell properties.
                    setFormatSpecification = new SetFormatSpecification();
                    setFormatSpecification.setReset(true);
                    setFormatSpecification.setTarget(lSpec);
                    setCellPropertySpec.addCellProperty(setFormatSpecification);
                }
                else
                {
                    setFormatSpecification = setFormatSpecifications[0];
                }

                // A format child may be absent. In that case the null check below skips
                // collection.
                formatSpec = setFormatSpecification.getFormatChild();
            }

            if(formatSpec != null)
            {
                AffixSpecification[] prefixes = formatSpec.getAffixes();

                // Every affix adds its defined reference, not just the first, so all markers on
                // the cell switch together.
                for(AffixSpecification prefixSpec : prefixes)
                {
                    String defRef = prefixSpec.getDefinesReference();
                    mUserRefSet.add(defRef);
                }
            }
        }
    }


    /**
     * Locates the cell properties for a dimension label by the item's first tick string among the
     * label where-specifications, creating them if absent, and makes sure they hold a SetFormat.
     * It then retargets that SetFormat to the major ticks of the matching facet level and collects
     * the affix references.
     */
    private void showOrHideMarkerInDimensionLabel(IPvtSelectItem item,
                                                  LabelingSpecification lSpec)
    {
        ArrayList<WhereSpecification> whereArray = EditorUtil.getLabelWhereArray(
            mEditorInfo);

        ItemInfo itemInfo = item.getItemInfo();

        if(itemInfo == null)
        {
            return;
        }

        String[] ticks = (String[])itemInfo.get(ItemInfo.TICKS_KEY);

        // Without tick strings there is no key to find the label's cell properties, so nothing is
        // collected.
        if(ticks == null || ticks.length == 0)
        {
            return;
        }

        SetCellPropertiesSpecification setCellSpec = EditorUtil.findSetCellPropertiesSpecification(
            item,
            ticks[0],
            whereArray,
            mEditorInfo,
            MajorTicksSpecification.class);

        if(setCellSpec == null)
        {
            setCellSpec = EditorUtil.createSetCellPropertiesForLabel(
                item,
                ticks[0],
                mEditorInfo,
                false);
        }

        SetFormatSpecification[] setFormatSpecifications = setCellSpec.findDescendantsOfType(SetFormatSpecification.class);
        SetFormatSpecification setFormatSpecification;
        FormatSpecification formatSpec;

        // The new SetFormat is attached before the where and ticks checks below. If either check
        // returns early, it stays attached with no target.
        if(setFormatSpecifications.length == 0)
        {
            setFormatSpecification = new SetFormatSpecification();
            setFormatSpecification.setReset(true);
            setCellSpec.addCellProperty(setFormatSpecification);
        }
        else
        {
            setFormatSpecification = setFormatSpecifications[0];
        }

        // Only the first where-specification is used to find the facet level.
        WhereSpecification[] whereSpecs = setCellSpec.findDescendantsOfType(WhereSpecification.class);

        if(whereSpecs.length == 0)
        {
            return;
        }

        // Facet level is one past the where variable's index among the
        // reference variables.

        Integer level = BaseTableProperties.getReferenceVariables(
            lSpec.getTop()).indexOf(whereSpecs[0].getVariableSpecification()) +
            1;

        // Example: if the where variable sits at index 1 of the reference variables, level is 2. A
        // variable not in the list gives indexOf -1, so level is 0.
        MajorTicksSpecification[] ticksSpecs = EditorUtil.getFacetLevelSpec(
            lSpec.getTop(),
            level).findDescendantsOfType(MajorTicksSpecification.class);

        if(ticksSpecs.length == 0)
        {
            return;
        }

        // The target is set only after a ticks specification has been found at that level.
        setFormatSpecification.setTarget(ticksSpecs[0]);
        formatSpec = setFormatSpecification.getFormatChild();

        if(formatSpec != null)
        {
            AffixSpecification[] prefixes = formatSpec.getAffixes();

            for(AffixSpecification prefixSpec : prefixes)
            {
                String defRef = prefixSpec.getDefinesReference();
                mUserRefSet.add(defRef);
            }
        }
    }


    /**
     * Corner cells resolve by item name to a LabelSpecification. Any other kind of specification
     * contributes nothing. Every text that defines a reference adds that name.
     */
    private void showOrHideMarkerInCornerCell(IPvtSelectItem item,
                                              VisualizationSpecification spec)
    {
        final Specification selectSpec = spec.getSpecification(item.getName());

        if(selectSpec instanceof LabelSpecification)
        {
            ArrayList<TextSpecification> textSpecList = EditorUtil.getTextWithDefinesReference(
                (LabelSpecification)selectSpec);

            for(TextSpecification textSpec : textSpecList)
            {
                String defRef = textSpec.getDefinesReference();
                mUserRefSet.add(defRef);
            }
        }
    }


    /**
     * Table titles and marker-less footnotes resolve by item name to a label frame. Its label
     * child's reference-defining texts supply the names.
     */
    private void showOrHideMarkerInLabelFrame(IPvtSelectItem item,
                                              VisualizationSpecification spec)
    {
        final Specification selectSpec = spec.getSpecification(item.getName());

        if(selectSpec instanceof LabelFrameSpecification)
        {
            LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification)selectSpec;
            LabelSpecification labelChild = labelFrameSpec.getLabelChild();

            ArrayList<TextSpecification> textSpecList = EditorUtil.getTextWithDefinesReference(
                labelChild);

            for(TextSpecification textSpec : textSpecList)
            {
                String defRef = textSpec.getDefinesReference();
                mUserRefSet.add(defRef);
            }
        }
    }


    /**
     * Takes the first IntervalSpecification under the graph and the first LabelingSpecification
     * under it. It returns null if either is missing. graphSpec itself is dereferenced, so it must
     * not be null.
     */
    private LabelingSpecification getLabelingSpec(GraphSpecification graphSpec)
    {
        LabelingSpecification labelingSpec = null;

        IntervalSpecification[] intervalSpecArr = graphSpec.findDescendantsOfType(IntervalSpecification.class);

        if(intervalSpecArr.length > 0)
        {
            LabelingSpecification[] labelSPecArr = intervalSpecArr[0].findDescendantsOfType(LabelingSpecification.class);

            if(labelSPecArr.length > 0)
            {
                labelingSpec = labelSPecArr[0];
            }
        }

        return(labelingSpec);
    }


    /**
     * Recomputes hasHiddenMarker on every call. It writes the label under the Swing Action keys
     * for the name and the tooltip, so the menu item stays in step with what the next click will
     * do.
     */
    @Override
    public String updateMenuItemText()
    {
        String menuItemText = hasHiddenMarker() ? sShowText : sHideText;

        putValue("Name", menuItemText);
        putValue("ShortDescription", menuItemText);

        return(menuItemText);
    }


    /** For selected objects, if any markers have been hidden
     * 
     * @return if there is any hidden marker
     */
    public boolean hasHiddenMarker()
    {
        boolean isHasHiddenMarker = false;

        VisualizationSpecification spec = mEditorInfo.getVisualizationSpecification();
        GraphSpecification gSpec = EditorUtil.getFirstGraphSpec(spec);

        SelectionMgr selectionMgr = mEditorInfo.getSelectionMgr();

        // Uses the same branch order as actionPerformed so that each item is judged by the same
        // path that later changes it.
        for(IPvtSelectItem item : selectionMgr)
        {
            if(EditorUtil.isDataCell(item))
            {
                // The non-short-circuit |= still calls the check for each later item after a true
                // result. The checks only read, so this changes nothing but cost.
                isHasHiddenMarker |= hasHiddenMarkerInDataCell(item,
                                                               getLabelingSpec(gSpec),
                                                               mEditorInfo);
            }
            else if(EditorUtil.isCornerCell(item))
            {
                isHasHiddenMarker |= hasHiddenMarkerInCornerCell(item, spec);
            }
            else if(EditorUtil.isDimensionTitle(item))
            {
                isHasHiddenMarker |= hasHiddenMarkerInDimensionLabel(item,
                                                                     getLabelingSpec(gSpec),
                                                                     mEditorInfo);
            }
            else if(EditorUtil.isTableTitle(mEditorInfo, item))
            {
                isHasHiddenMarker |= hasHiddenMarkerInLabelFrame(item, spec);
            }
            else if(EditorUtil.isFootnote(mEditorInfo, item) &&
            !EditorUtil.isFootnoteWithMarker(mEditorInfo, item))
            {
                isHasHiddenMarker |= hasHiddenMarkerInLabelFrame(item, spec);
            }
        }

        return isHasHiddenMarker;
    }


    /**
     * The read-only twin of showOrHideMarkerInDataCell. It creates no specifications and returns
     * false when the cell has no SetCellProperties. With a footnotes specification, the answer
     * comes from the variable's data instead.
     */
    private boolean hasHiddenMarkerInDataCell(IPvtSelectItem selectItem,
                                              LabelingSpecification lSpec,
                                              PTInfo editInfo)
    {
        boolean isHasHiddden = false;

        FootnotesSpecification fsSpec = EditorUtil.getFootnotesSpecification(
            mEditorInfo);

        if(fsSpec != null)
        {
            isHasHiddden = hasHiddenMarkerInDataCellFromVariable(
                selectItem,
                lSpec,
                editInfo,
                fsSpec);
        }
        else
        {
            FormatAestheticSpecification formatAesSpec = EditorUtil.getFormatAesSpecForItem(
                selectItem);

            FormatSpecification formatSpec = null;
            SetFormatSpecification setFormatSpecification = null;

            if(formatAesSpec != null)
            {
                FormatMappingSpecification formatMappingSpecification = EditorUtil.getFormatMappingForItem(
                    selectItem,
                    mEditorInfo,
                    formatAesSpec,
                    false);

                if(formatMappingSpecification != null)
                {
                    formatSpec = formatMappingSpecification.getFormatChild();
                }
            }
            else
            {
                SetCellPropertiesSpecification setCellPropertySpec = ItemInfoUtils.findSetCellProperties(
                    selectItem.getItemInfo(),
                    mEditorInfo,
                    false,
                    false);

                if(setCellPropertySpec == null)
                {
                    return(isHasHiddden);
                }

                SetFormatSpecification[] setFormatSpecifications = setCellPropertySpec.findDescendantsOfType(SetFormatSpecification.class);

                if(setFormatSpecifications.length > 0)
                {
                    setFormatSpecification = setFormatSpecifications[0];
                }

                if(setFormatSpecification != null)
                {
                    formatSpec = setFormatSpecification.getFormatChild();
                }
            }

            // Only the first affix decides. An empty or null value counts as hidden. For example,
            // affixes whose first value is "" give true, a first value of "1" gives false, and no
            // affixes give false.
            if(formatSpec != null)
            {
                AffixSpecification[] suffixes = formatSpec.getAffixes();

                if(suffixes != null && suffixes.length > 0)
                {
                    isHasHiddden = (suffixes[0].getValue() == null || suffixes[0].getValue().length() == 0);
                }
            }
        }

        return(isHasHiddden);
    }


    /**
     * Checks a dimension label without creating anything. It looks first for cell properties tied
     * to the item info and falls back to the where-based lookup by the first tick string. It
     * reports hidden when the first affix of the first SetFormat is null or empty.
     */
    private boolean hasHiddenMarkerInDimensionLabel(IPvtSelectItem item,
                                                    LabelingSpecification lSpec,
                                                    PTInfo editInfo)
    {
        boolean isHasHiddden = false;

        ArrayList<WhereSpecification> whereArray = EditorUtil.getLabelWhereArray(
            editInfo);

        ItemInfo itemInfo = item.getItemInfo();

        if(itemInfo == null)
        {
            return(isHasHiddden);
        }

        String[] ticks = (String[])itemInfo.get(ItemInfo.TICKS_KEY);

        if(ticks == null || ticks.length == 0)
        {
            return(isHasHiddden);
        }

        // The third argument to findSetCellProperties is false for row-header items and true
        // otherwise.
        boolean isRowHeader = EditorUtil.isSelectedItemOnRowHeader(item);

        SetCellPropertiesSpecification setCellSpec = ItemInfoUtils.findSetCellProperties(
            item.getItemInfo(),
            mEditorInfo,
            !isRowHeader,
            false);

        if(setCellSpec == null)
        {
            // The fallback uses the same tick-and-where lookup that
            // showOrHideMarkerInDimensionLabel uses to find or create the spec.
            setCellSpec = EditorUtil.findSetCellPropertiesSpecification(
                item,
                String.valueOf(ticks[0]),
                whereArray,
                editInfo,
                MajorTicksSpecification.class);
        }

        if(setCellSpec == null)
        {
            return(isHasHiddden);
        }

        SetFormatSpecification setFormatSpecification = null;

        SetFormatSpecification[] setFormatSpecifications = setCellSpec.findDescendantsOfType(SetFormatSpecification.class);

        if(setFormatSpecifications.length > 0)
        {
            setFormatSpecification = setFormatSpecifications[0];
        }

        if(setFormatSpecification != null)
        {
            FormatSpecification formatSpec = setFormatSpecification.getFormatChild();

            if(formatSpec != null)
            {
                AffixSpecification[] suffixes = formatSpec.getAffixes();

                if(suffixes != null && suffixes.length > 0)
                {
                    isHasHiddden = (suffixes[0].getValue() == null || suffixes[0].getValue().length() == 0);
                }
            }
        }

        return(isHasHiddden);
    }


    /**
     * A corner cell counts as hidden when the first text defining a reference has null or empty
     * text. Later texts are not examined.
     */
    private boolean hasHiddenMarkerInCornerCell(IPvtSelectItem item,
                                                VisualizationSpecification spec)
    {
        boolean isHasHiddden = false;
        final Specification selectSpec = spec.getSpecification(item.getName());

        if(selectSpec instanceof LabelSpecification)
        {
            LabelSpecification labelSpec = (LabelSpecification)selectSpec;
            ArrayList<TextSpecification> textSpecList = EditorUtil.getTextWithDefinesReference(
                labelSpec);

            if(textSpecList.size() > 0)
            {
                TextSpecification textSpec = textSpecList.get(0);

                isHasHiddden = (textSpec.getText() == null || textSpec.getText()
                    .length() == 0);
            }
        }

        return(isHasHiddden);
    }


    /**
     * Same test as for corner cells, applied to the label child of a title or footnote frame.
     */
    private boolean hasHiddenMarkerInLabelFrame(IPvtSelectItem item,
                                                VisualizationSpecification spec)
    {
        boolean isHasHiddden = false;
        final Specification selectSpec = spec.getSpecification(item.getName());

        if(selectSpec instanceof LabelFrameSpecification)
        {
            LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification)selectSpec;
            LabelSpecification labelChild = labelFrameSpec.getLabelChild();

            ArrayList<TextSpecification> textSpecList = EditorUtil.getTextWithDefinesReference(
                labelChild);

            if(textSpecList.size() > 0)
            {
                TextSpecification textSpec = textSpecList.get(0);

                isHasHiddden = (textSpec.getText() == null || textSpec.getText()
                    .length() == 0);
            }
        }

        return(isHasHiddden);
    }


    /**
     * Writes the toggled marker list back into the footnote variable under its source name. The
     * cell is located by its first case index, or -1 when the item carries none, plus a
     * name-to-value map pairing the facet reference variables with the item's facet values.
     */
    private void showOrHideMarkerFromFootnoteVariable(IPvtSelectItem selectItem,
                                                      LabelingSpecification lSpec,
                                                      FootnotesSpecification fsSpec)
    {
        SourceVariableSpecification sourceVariableSpec = (SourceVariableSpecification)fsSpec.getVariable();
        ItemInfo itemInfo = selectItem.getItemInfo();

        if(itemInfo != null)
        {
            int[] dataIndices = (int[])itemInfo.get(ItemInfo.CASES_KEY);
            int dataIndex = -1;

            if(dataIndices != null && dataIndices.length > 0)
            {
                dataIndex = dataIndices[0];
            }

            ArrayList<Specification> fRefVarList = DataManager.getFacetReferenceVariables(mEditorInfo);

            String[] facets = (String[])itemInfo.get(ItemInfo.FACET_KEY);
            Map<String, String> cellMap = DataManager.getNameValMap(
                fRefVarList,
                facets);

            String dataVal = EditorUtil.getMarkersInDataCellFromFootnoteVariable(
                selectItem,
                mEditorInfo,
                fsSpec);

            // A leading "-" marks a hidden marker; toggle it on every entry.
            if(dataVal.indexOf("-") > -1)
            {
                // Example of showing: "-1,-2" becomes "1,2". Because every dash is removed, a
                // mixed value such as "1,-2" also becomes "1,2".
                mEditorInfo.getDataProcessor().setDataValue(mEditorInfo,
                                                            selectItem,
                                                            sourceVariableSpec.getSourceName(),
                                                            dataIndex,
                    cellMap,
                    dataVal.replace("-", ""));
            }
            else
            {
                // Example of hiding: "1,2" splits into "1" and "2" and is rebuilt as "-1,-2". An
                // empty value splits into one empty entry and becomes "-".
                String showIndexs[] = dataVal.split(",");
                String newDataVal = "";

                for(int i = 0; i < showIndexs.length; i++)
                {
                    if(i == 0)
                    {
                        newDataVal += "-" + showIndexs[i];
                    }
                    else
                    {
                        newDataVal += ",-" + showIndexs[i];
                    }
                }

                mEditorInfo.getDataProcessor().setDataValue(mEditorInfo,
                                                            selectItem,
                                                            sourceVariableSpec.getSourceName(),
                                                            dataIndex,
                    cellMap,
                    newDataVal);
            }
        }
    }


    /**
     * A cell counts as hidden when its marker list contains a dash anywhere, so "1,-2" gives true.
     * A null list gives false.
     */
    private boolean hasHiddenMarkerInDataCellFromVariable(IPvtSelectItem selectItem,
                                                          LabelingSpecification lSpec,
                                                          PTInfo editInfo,
                                                          FootnotesSpecification fsSpec)
    {
        boolean isHasHiddden = false;

        String dataVal = EditorUtil.getMarkersInDataCellFromFootnoteVariable(
            selectItem,
            editInfo,
            fsSpec);

        if(dataVal != null && dataVal.indexOf("-") > -1)
        {
            isHasHiddden = true;
        }

        return(isHasHiddden);
    }


    /**
     * Scans every text under the container in order. For each text whose used reference was
     * collected, it sets the style's visibility and leaves texts without a style untouched. The
     * index i counts all texts, not only matches, so the even or odd test depends on a text's
     * position in the whole container.
     */
    private void showOrHideFootnoteForCombined(ContainerFrameSpecification containerFrameSpecification,
                                               boolean bShowMarkers)
    {
        TextSpecification[] usesRefTextArray = containerFrameSpecification.findDescendantsOfType(TextSpecification.class);
        int numFn = usesRefTextArray.length;

        for(int i = 0; i < numFn; i++)
        {
            TextSpecification fnTextSpec = usesRefTextArray[i];
            String fnRef = fnTextSpec.getUsesReference();

            if(mUserRefSet.contains(fnRef))
            {
                if(i % 2 == 0)
                {
                    /* Only even-indexed texts get their denote updated. */
                    EditorUtil.showOrHideFootnoteDenoteForCombined(
                        containerFrameSpecification.getTop(),
                        fnTextSpec,
                        bShowMarkers);
                }

                TextStyle fnStyle = fnTextSpec.getStyle();

                if(fnStyle != null)
                {
                    fnStyle.setVisible(bShowMarkers);
                }
            }
        }
    }


    /**
     * For each text using a collected reference, visibility goes on the enclosing label frame's
     * style, creating that style if absent, and the frame's label child then has its denote
     * updated. Texts with no label frame ancestor are skipped. A frame holding several matching
     * texts is processed once per match.
     */
    private void showOrHideFootnoteForNotCombined(ContainerFrameSpecification containerFrameSpecification,
                                                  boolean bShowMarkers)
    {
        TextSpecification[] usesRefTextArray = containerFrameSpecification.findDescendantsOfType(TextSpecification.class);

        for(TextSpecification fnTextSpec : usesRefTextArray)
        {
            String fnRef = fnTextSpec.getUsesReference();

            if(mUserRefSet.contains(fnRef))
            {
                LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification)fnTextSpec.findAncestorOfType(LabelFrameSpecification.class);

                if(labelFrameSpec != null)
                {
                    /* Visibility is set on the enclosing label frame's style */
                    StyleSpecification labelSpecStyle = labelFrameSpec.getStyle("");

                    if(labelSpecStyle == null)
                    {
                        labelSpecStyle = new StyleSpecification();
                        labelFrameSpec.setStyle(labelSpecStyle);
                    }

                    // The same value set on every match leaves a frame in a consistent state
                    // however many of its texts matched.
                    labelSpecStyle.setVisible(bShowMarkers);

                    LabelSpecification labelSpec = labelFrameSpec.getLabelChild();

                    EditorUtil.showOrHideFootnoteDenoteForLabelSpec(
                        containerFrameSpecification.getTop(),
                        labelSpec,
                        bShowMarkers);
                }
            }
        }
    }
}
