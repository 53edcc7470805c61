package com.qualara.pivottable.util;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.documents.DataProcessor;
import com.qualara.pivottable.gui.actions.menu_actions.InsertFootnoteAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.shared.export.table_look.FootnotesProperties;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.util.StringComparator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import javax.accessibility.AccessibleContext;

public class EditorUtil {

    public static String getNextFootnoteUsesRef(ContainerFrameSpecification vs) {
        ArrayList<String> usesRefs = new ArrayList<String>();

        TextSpecification[] textSpecs = (TextSpecification[]) vs.findDescendantsOfType(TextSpecification.class);
        for (TextSpecification ts : textSpecs) {
            String usesRef = ts.getUsesReference();
            if (usesRef == null) {
                continue;
            }
            usesRefs.add(usesRef);
        }
        // no uses reference found in the footnote
        if (usesRefs.size() == 0) {
            return "1";
        }
        ArrayList<Integer> values = new ArrayList<Integer>();
        for (String usesRef : usesRefs) {
            values.add(Integer.valueOf(usesRef.replace("s_", ""))); //$NON-NLS-1$
        }
        Collections.sort(values);
        if (values.size() > 0) {
            return String.valueOf(values.get(values.size() - 1).intValue() + 1);
        } else {
            return "1";  //$NON-NLS-1$
        }
    }

    public static String convertUsesRefToMarker(String usesRef, PTInfo info) {
        if (info.isAlphabeticFootnoteForDisplayed()) {
            int idx = Integer.parseInt(usesRef);
            int res = idx % 26;
            int exp = idx / 26;
            if (res == 0) {
                res = 26;
                exp--;
            }
            String s = String.valueOf((char)(96 + res));
            if (exp > 0) {
                s = String.valueOf((char)(96 + exp)) + s;
            }
            return s;
        }
        return usesRef;
    }

    public static String getNextFootnoteMarker(ContainerFrameSpecification vs,
        PTInfo info) {

        Set<String> usesRefs = new HashSet<String>();
        TextSpecification[] textSpecs = (TextSpecification[]) vs.findDescendantsOfType(TextSpecification.class);
        for (TextSpecification ts : textSpecs) {
            String usesRef = ts.getUsesReference();
            if (usesRef == null) {
                continue;
            }
            // references with the s_ prefix are skipped
            if (usesRef.startsWith("s_")) {  //$NON-NLS-1$
                continue;
            }
            usesRefs.add(usesRef);
        }
        String usesRef = findNextValue(usesRefs);
        return convertUsesRefToMarker(usesRef, info);
    }

    /**
     * Finds a positive integer not present in the values set.
     *
     * @param values
     *            the values already in use
     * @return the unused integer as a string
     */
    private static String findUnusedValue(final Set<String> values) {
        int value = values.size() + 1;
        String s = String.valueOf(value);
        while (values.contains(s)) {
            value++;
            s = String.valueOf(value);
        }

        return s;
    }

    private static String findNextValue(final Set<String> values) {
        if (values.isEmpty()) {
            return String.valueOf(1);
        }

        // take the first value in descending order and add one; if it is not a number, fall back and return any
        // unused value not present in the values set
        String[] list = values.toArray(new String[values.size()]);
        Arrays.sort(list, StringComparator.DESCENDING);
        String s = list[0];
        try {
            return String.valueOf(Integer.valueOf(s).intValue() + 1);
        } catch (NumberFormatException e) {
            // not a number
        }
        return findUnusedValue(values);
    }


    public static boolean isSpecialMarker(String marker) {
        return FootnotesProperties.isSpecialMarker(marker);
    }


    public static FrameSpecification getNextFootnoteFrame(TextSpecification ts) {
        LabelFrameSpecification parent = (LabelFrameSpecification) ts.findAncestorOfType(LabelFrameSpecification.class);
        return getNextFootnoteFrame(parent);
    }

    public static FrameSpecification getPrevFootnoteFrame(TextSpecification ts, VisualizationSpecification top) {
        LabelFrameSpecification parent = (LabelFrameSpecification) ts.findAncestorOfType(LabelFrameSpecification.class);
        return getPrevFootnoteFrame(parent, top);
    }

    public static FrameSpecification getNextFootnoteFrame(LabelFrameSpecification parent) {
        FrameSpecification nextFN = null;
        LocationSpecification loc = parent.getLocation(LocationPartType.BOTTOM);
        if (loc != null) {
            nextFN = loc.getAttachedTo();
        }
        return nextFN;
    }

    public static FrameSpecification getPrevFootnoteFrame(LabelFrameSpecification parent, VisualizationSpecification top) {
        LabelFrameSpecification prevFN = null;
        ContainerFrameSpecification container = findContainer(top);
        if (container == null) {
            return prevFN;
        }

        LabelFrameSpecification[] labelFrames = (LabelFrameSpecification [])container.findDescendantsOfType(LabelFrameSpecification.class);
        for (LabelFrameSpecification frame: labelFrames) {
            LocationSpecification loc = frame.getLocation(LocationPartType.BOTTOM);
            if (loc == null) {
                continue;
            }
            FrameSpecification nextFrame = loc.getAttachedTo();
            if (nextFrame == parent) {
                return frame;
            }
        }
        return prevFN;
    }

    public static FrameSpecification getLastFootnoteFrame(VisualizationSpecification top) {
        LabelFrameSpecification lastFN = null;
        ContainerFrameSpecification container = findContainer(top);
        if (container == null) {
            return lastFN;
        }
        LabelFrameSpecification[] labelFrames = (LabelFrameSpecification [])container.findDescendantsOfType(LabelFrameSpecification.class);
        for (LabelFrameSpecification frame: labelFrames) {
            LocationSpecification loc = frame.getLocation(LocationPartType.BOTTOM);
            if (loc == null) {
                continue;
            }
            FrameSpecification nextFrame = loc.getAttachedTo();
            if (nextFrame == null) {
                // the last footnote
                return frame;
            }
        }
        return lastFN;
    }

    public static FrameSpecification getFirstFootnoteFrame(VisualizationSpecification top) {
        FrameSpecification firstFN = null;
        ArrayList<String> attachedFrameIDs = new ArrayList<String>();
        ArrayList<String> allFrameIDs = new ArrayList<String>();

        ContainerFrameSpecification container = findContainer(top);
        if (container == null) {
            return firstFN;
        }
        LabelFrameSpecification[] labelFrames = (LabelFrameSpecification [])container.findDescendantsOfType(LabelFrameSpecification.class);
        for (LabelFrameSpecification frame: labelFrames) {
            allFrameIDs.add(frame.getId());
            LocationSpecification loc = frame.getLocation(LocationPartType.BOTTOM);
            if (loc == null) {
                continue;
            }
            FrameSpecification nextFrame = loc.getAttachedTo();
            if (nextFrame == null) {
                // the last footnote
                continue;
            }
            attachedFrameIDs.add(nextFrame.getId());
        }
        allFrameIDs.removeAll(attachedFrameIDs);
        // now only the first footnote's id remains
        if (allFrameIDs.size() > 0) {
            String firstFNID = allFrameIDs.get(0);
            firstFN = (FrameSpecification)top.getSpecification(firstFNID);
        }
        return firstFN;
    }

    public static ArrayList<TextSpecification> getOrderedTextSpecs(ContainerFrameSpecification vs) {
        ArrayList<TextSpecification> orderedTextSpecs = BaseTableProperties.getOrderedTextSpecs(vs);
        return orderedTextSpecs;
    }

    /**
     * @return the text value of the selected cell, or an empty string
     */
    public static String getSelectedCellValue(IPvtSelectItem item, PTInfo info) {
        String value = ""; //$NON-NLS-1$
        Specification spec = info.getVisualizationSpecification().getSpecification(item.getName());
        if (isDataCell(item)) {
            value = getDataCellValue(info, item);
        } else if (isCornerCell(item)) {
            value = getCornerCellValue(info, item);
        } else if (isDimensionTitle(item)) {
            ArrayList<Specification> optimizedGroup = DataManager.getFacetReferenceVariables(info);
            String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
            if (ticks != null && ticks.length > 0) {
                value = getDimensionTitleValue(item, optimizedGroup, ticks[0], info);
            }
        } else if (isFootnote(info, item)) {
            ArrayList<TextSpecification> tsList = getNoneMarkerTextSpecs(spec);
            for (TextSpecification ts : tsList) {
                value += ts.getText();
            }
        } else if (isTableTitle(info, item)) {
            TextSpecification[] tsArray = (TextSpecification[]) spec.findDescendantsOfType(TextSpecification.class);
            if (tsArray.length > 0) {
                value = tsArray[0].getText();
            }
        }
        return value;
    }


    public static boolean hasMarkerInDataCell(IPvtSelectItem item, PTInfo info) {
        boolean result = false;
        FormatAestheticSpecification fas = getFormatAesSpecForItem(item);
        FormatSpecification formatSpec = null;
        if (fas != null) {
            FormatMappingSpecification fm = getFormatMappingForItem(item, info, fas, false);
            if (fm != null) {
                formatSpec = fm.getFormatChild();
            }
        } else {
            SetCellPropertiesSpecification scps =
                ItemInfoUtils.findSetCellProperties(item.getItemInfo(), info, false, false);
            if (scps == null) {
                return result;
            }
            SetFormatSpecification sfs = null;
            SetFormatSpecification sfArray[] = (SetFormatSpecification[])scps.findDescendantsOfType(SetFormatSpecification.class);
            if (sfArray.length > 0) {
                sfs = sfArray[0];
            }
            if (sfs != null) {
                formatSpec = sfs.getFormatChild();
            }
        }
        if (formatSpec != null) {
            AffixSpecification[] afArray = formatSpec.getAffixes();
            if (afArray != null && afArray.length > 0) {
                result = true;
            }
        }
        return result;

    }

    public static boolean hasMarkerInDataCellFromFootnoteVariable(IPvtSelectItem item, PTInfo info, FootnotesSpecification fs) {
        boolean result = false;
        String marker = getMarkersInDataCellFromFootnoteVariable(item, info, fs);
        if (marker != null) {
            String[] markers = marker.replace("-", "").split(","); //$NON-NLS-1$ //$NON-NLS-2$
            for (String tempMarker : markers) {
                FootnoteMappingSpecification[] fms = fs.getAestheticMappings();
                for (FootnoteMappingSpecification fm : fms) {
                    if (tempMarker.equals(fm.getDefinesReference())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }


    public static String getMarkersInDataCellFromFootnoteVariable(IPvtSelectItem item, PTInfo info, FootnotesSpecification fs) {
        SourceVariableSpecification variable = (SourceVariableSpecification) fs.getVariable();
        return DataProcessor.getStringValue(item.getCase(), info, variable);
    }


    public static boolean hasMarkerInDimensionLabel(IPvtSelectItem item, LabelingSpecification ls, PTInfo info) {
        boolean result = false;
        ArrayList whereArray = getLabelWhereArray(info);
        ItemInfo iteminfo = item.getItemInfo();
        if (iteminfo == null) {
            return result;
        }
        String[] ticks = (String[]) iteminfo.get(ItemInfo.TICKS_KEY);
        if (ticks == null || ticks.length == 0) {
            return result;
        }
        SetCellPropertiesSpecification scps = item.getCellProperty();
        if (scps == null) {
            scps = findSetCellPropertiesSpecification(item, String.valueOf(ticks[0]), whereArray, info, MajorTicksSpecification.class);
        }
        if (scps == null) {
            return result;
        }

        SetFormatSpecification sfs = null;
        SetFormatSpecification sfArray[] = (SetFormatSpecification[])scps.findDescendantsOfType(SetFormatSpecification.class);
        if (sfArray.length > 0) {
            sfs = sfArray[0];
        }
        if (sfs != null) {
            FormatSpecification formatSpec = sfs.getFormatChild();
            if (formatSpec != null) {
                AffixSpecification[] afArray = formatSpec.getAffixes();
                if (afArray != null && afArray.length > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static boolean hasMarkerInCornerCell(IPvtSelectItem item, VisualizationSpecification top) {
        boolean hasMarker = false;
        Specification spec = top.getSpecification(item.getName());
        if (spec instanceof LabelSpecification &&
            getTextWithDefinesReference((LabelSpecification)spec).size() > 0) {
            hasMarker = true;
        }
        return hasMarker;
    }

    public static boolean hasMarkerInLabelFrame(IPvtSelectItem item, VisualizationSpecification top) {
        boolean hasMarker = false;
        Specification spec = top.getSpecification(item.getName());
        if (spec instanceof LabelFrameSpecification &&
            getTextWithDefinesReference(((LabelFrameSpecification)spec).getLabelChild()).size() > 0) {
            hasMarker = true;
        }
        return hasMarker;
    }

    public static ArrayList<TextSpecification> getTextWithDefinesReference(LabelSpecification labelSpec) {
        ArrayList<TextSpecification> associated = new ArrayList<TextSpecification>();
        TextSpecification[] textSpecs = labelSpec.getTextSpecifications();
        for (TextSpecification ts : textSpecs) {
            if (ts.getDefinesReference() == null) {
                continue;
            }
            associated.add(ts);
        }
        return associated;
    }


    public static void insertSharedFootnote(PTInfo info, IPvtSelectItem item, int rank) {
        String name = " " + PTResUtil.getString("InsertTableFootnote"); //$NON-NLS-1$
        InsertFootnoteAction.insertFootnoteForItem(info, name, item);
        VisualizationSpecification vs = info.getVisualizationSpecification();
        vs.fireSpecificationChangedEvent(new SpecificationChangeEvent(vs, "redraw chart")); //$NON-NLS-1$
        FrameSpecification parent = EditorUtil.getLastFootnoteFrame(vs);   // the added footnote will be the last footnote frame
        EditorUtil.moveFootnoteToPos(parent, rank);
    }

    public static void moveFootnoteToPos(FrameSpecification parent, int pos) {
        VisualizationSpecification top = parent.getTop();
        LabelFrameSpecification oldLastFootnote = (LabelFrameSpecification) getLastFootnoteFrame(top);
        if (oldLastFootnote == parent) {
            oldLastFootnote = (LabelFrameSpecification) getPrevFootnoteFrame(oldLastFootnote, top);
        }
        LabelFrameSpecification first = (LabelFrameSpecification) getFirstFootnoteFrame(top);
        // walk pos steps along the bottom attachments, starting at the first footnote
        LabelFrameSpecification target = null;
        for (int idx = 0; idx < pos; idx++) {
            target = (LabelFrameSpecification) getNextFootnoteFrame(first);
            if (target != null) {
                first = target;
            } else {
                // if out of range, make it the last one
                break;
            }
        }
        if (target == null) {
            target = first;
        }
        // nothing to do when the target is the parent itself
        if (target == parent) {
            return;
        }

        if (target == null) {
            return;
        }
        // now adjust the locations
        LocationSpecification loc = parent.getLocation(LocationPartType.BOTTOM);
        if (loc != null) {

            // attach the target's previous footnote to the parent
            FrameSpecification nextFootnote = getPrevFootnoteFrame(target, top);
            if (nextFootnote != null) {
                LocationSpecification nxtLoc = nextFootnote.getLocation(LocationPartType.BOTTOM);
                if (nxtLoc != null) {
                    nxtLoc.setAttachedTo(parent);
                }
            } else {
                // no previous footnote: the parent becomes the first one, pin its top
                LocationSpecification top1 = parent.getLocation(LocationPartType.TOP);
                if (top1 == null) {
                    top1 = new LocationSpecification(LocationPartType.TOP);
                    parent.addLocation(top1);
                }
                top1.setFixedValue(new Length("0%")); //$NON-NLS-1$
            }
            // point new bottom to the target
            loc.setAttachedTo(target);

            // point last one at bottom
            loc = oldLastFootnote.getLocation(LocationPartType.BOTTOM);
            if (loc == null) {
                // create the bottom location if missing
                loc = new LocationSpecification(LocationPartType.BOTTOM);
                oldLastFootnote.addLocation(loc);
            }
            loc.setFixedValue(new Length("100%")); //$NON-NLS-1$
            // remove the previous one at top if any
            LocationSpecification locTop = oldLastFootnote.getLocation(LocationPartType.TOP);
            if (locTop != null) {
                oldLastFootnote.remove(locTop);
            }
        }
    }


    public static ArrayList<TextSpecification> extractMarkerTextSpecs(ArrayList<TextSpecification> tsList) {
        ArrayList<TextSpecification> noneDuplicateList = new ArrayList<TextSpecification>();
        for (TextSpecification ts : tsList) {
            String usesRef = ts.getUsesReference();
            if (usesRef == null) {
                continue;
            }
            if (containUsesReference(noneDuplicateList, usesRef)) {
                continue;
            }
            noneDuplicateList.add(ts);
        }
        return noneDuplicateList;
    }


    public static void setTextHidden (PTInfo info, boolean hide) {
        VisualizationSpecification vs = info.getVisualizationSpecification();
        SelectionMgr selectionMgr = info.getSelectionMgr();
        if (selectionMgr.size() == 0) {
            return;
        }
        ArrayList labelLayers = getLabelWhereArray(info);
        info.getUndoManager().addSpecUndo();
        for (IPvtSelectItem item : selectionMgr) {
            if (isDataCell(item)) {
                SetCellPropertiesSpecification scps = selectionMgr.getSetCellPropertySpecForScript(item, info);
                if (scps == null) {
                    scps = createSetCellPropertiesSpec(item, info, findParentCellWithFormat(item, info));
                }
                CellPropUtil.setDataCellTextHidden(scps, info, hide);
            } else if (isCornerCell(item)) {
                AbstractSpecification spec = (AbstractSpecification) vs.getSpecification(item.getName());
                if (spec != null) {
                    CellPropUtil.setCornerCellTextHidden(spec, hide);
                }
            } else if (isDimensionTitle(item)) {
                CellPropUtil.setDimensionCellTextHidden(item, labelLayers, info, hide);
                // refresh the label layers after the above operation
                labelLayers = getLabelWhereArray(info);
            } else if (isTableTitle(info, item) || isFootnote(info, item) || isCaption(info, item)) {
                AbstractSpecification spec = (AbstractSpecification) vs.getSpecification(item.getName());
                if (spec != null) {
                    CellPropUtil.setLabelFrameTextHidden(spec, hide);
                }
            }
        }
    }


    public static boolean notConstant(VariableSpecification vs) {
        if (vs instanceof DerivedVariableSpecification) {
            if (((DerivedVariableSpecification)vs).getValue().trim().startsWith("constant")) { //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

    public static Specification getSpecFromItemInfo(ItemInfo itemInfo, PTInfo info) {
        Specification spec = null;
        Identifier id = itemInfo.getIdentifier();
        if (id instanceof Specification) {
            spec = (Specification) id;
        } else {
            VisualizationSpecification vs = info.getVisualizationSpecification();
            String specId = itemInfo.getId();
            spec = vs.getSpecification(specId);
        }
        return spec;
    }

    public static void screenReadACell(PTInfo info) {
        SelectionMgr selectionMgr = info.getSelectionMgr();
        if (selectionMgr.size() <= 0) {
            return;   // nothing selected
        }
        IPvtSelectItem item = selectionMgr.get(0);
        ItemInfo itemInfo = item.getItemInfo();
        if (itemInfo == null) {
            return;
        }
        Object itemClass = itemInfo.get(ItemInfo.CLASS_KEY);
        if ("labelFrame".equals(itemClass)) { //$NON-NLS-1$
            // for a label frame, read the text of its first item
            ItemInfo[] iinfos = item.getItemInfos();
            if (iinfos != null && iinfos.length > 0) {
                itemInfo = iinfos[0];
            }
        }
        String selectedText = CharacterUtil.characterIteratorToString((CharacterIterator)itemInfo.get(ItemInfo.CONTENT_KEY_STYLED));
        if (selectedText != null && selectedText.length() > 0) {
            info.getEditorFrame().getCanvas().getAccessibleContext().firePropertyChange(
                AccessibleContext.ACCESSIBLE_NAME_PROPERTY, " ", selectedText);
        }
    }

}
