/*
 * Exposes script-level getters and setters for the pivot table's layer label and for the
 * individual layer values shown in it. Every style method resolves the same single label through
 * getLabelSpecification, regardless of iIndex. Getters mostly read through an ItemInfo built from
 * that label, while setters write straight into the label's StyleSpecification, which getStyle
 * creates on demand, and then call fireSpecificationChange so the editor picks up the edit. The
 * value and visibility methods index into the source-variable layers returned by getLayers. The
 * footnote methods work on the label's parent frame, either through InsertFootnoteAction or by
 * making the frame the sole selection while a PivotTable footnote action runs.
 */
package com.qualara.pivottable.scripting;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.TableEditor;
import com.qualara.pivottable.gui.actions.menu_actions.InsertFootnoteAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Script interface to individual layer values
 */
public class LayerLabels {
    /**
     * Pivot table info read once from the editor at construction and used for spec lookups and for
     * building select items.
     */
    private final PTInfo ptInfo;
    /**
     * Instance used by the setters to convert script alignment and location codes; the other
     * ItemInfoUtils helpers in this class are called statically.
     */
    private final ItemInfoUtils itemInfoUtils;
    private final TableEditor mEditor;

    public LayerLabels(TableEditor editor){
        mEditor = editor;
        ptInfo = mEditor.getPivotTableInfo();
        itemInfoUtils = new ItemInfoUtils(ptInfo);
    }

    /**
     * The hide action works on the current selection, so the label frame is made the only selected
     * item while it runs; iIndex is not consulted.
     */
    public void HideFootnotesAt(int iIndex) {
        SelectionMgr selectionMgr = mEditor.getPivotTableInfo().getSelectionMgr();
        // The selection is copied into a separate list before it is cleared, so it can be put back
        // afterwards.
        List<IPvtSelectItem> oldSelection = new ArrayList<IPvtSelectItem>();
        oldSelection.addAll(selectionMgr);

        selectionMgr.clear();
        selectionMgr.add(getLabelFrameItem());

        (new PivotTable(mEditor.getPivotTableInfo())).HideFootnote();

        // The change is fired while the frame is still selected, and only then is the user's
        // earlier selection restored.
        mEditor.fireSpecificationChange();

        selectionMgr.clear();
        selectionMgr.addAll(oldSelection);
    }

    /**
     * Adds a footnote with the given text to the label frame and returns the last index of the
     * updated footnote count; for example, if three footnotes exist after the insert, the result
     * is 2.
     */
    public int InsertNewFootnoteAt(int iIndex, String pszTxt) {
        IPvtSelectItem labelFrameItem = getLabelFrameItem();
        InsertFootnoteAction.insertFootnoteForItem(mEditor.getPivotTableInfo(), pszTxt, labelFrameItem);
        mEditor.fireSpecificationChange();

        return new Footnotes(mEditor).getCount() - 1;
    }

    /**
     * Returns null when the label references no footnotes; otherwise it wraps the referenced list
     * for the script.
     */
    public Footnotes GetReferredFootnotes() {
        ItemInfo labelItem = getLayerLabelItem().getItemInfo();
        List footnotes = ItemInfoUtils.getReferencedFootnotes(labelItem);
        if(footnotes == null)
            return null;

        return new Footnotes(footnotes, mEditor);
    }

    /**
     * Looks up the identifier and marker of the existing footnote at iIndxFootnote and adds that
     * marker to the label frame, so the frame points at the same footnote instead of getting a new
     * one.
     */
    public void InsertSharedFootnoteAt(int iIndex, int iIndxFootnote) {
        PTInfo ptInfo = mEditor.getPivotTableInfo();
        VisualizationSpecification spec = ptInfo.getVisualizationSpecification();
        EditorUtil.getFirstGraphSpec(spec);

        Footnotes footnotes = new Footnotes(mEditor);
        String uuid = footnotes.getUsesReference(iIndxFootnote);
        String marker = footnotes.getMarker(iIndxFootnote);

        IPvtSelectItem labelFrameItem = getLabelFrameItem();
        InsertFootnoteAction.addMarkerToLabelFrame(labelFrameItem, spec, uuid, marker, ptInfo);

        mEditor.fireSpecificationChange();
    }

    /**
     * Footnote markers attach to the label's parent specification rather than to the label itself,
     * so this wraps the parent as a select item.
     */
    private IPvtSelectItem getLabelFrameItem() {
        return ItemInfoUtils.makePvtSelectItem(
                ItemInfo.makeItemInfo(getLabelSpecification().getParent()), ptInfo);
    }

    /**
     * Adds the label to the current selection without clearing it first, so anything already
     * selected stays selected.
     */
    public void SelectLabelAt(int iIndex) {
        mEditor.getPivotTableInfo().getSelectionMgr().add(getLayerLabelItem());
    }

    public void SelectReferredFootnotesAt(int iIndex) {

    }

    /**
     * Mirrors HideFootnotesAt: it swaps in the label frame as the only selection, runs the show
     * action, fires the change and restores the saved selection.
     */
    public void ShowFootnotesAt(int iIndex) {
        SelectionMgr selectionMgr = mEditor.getPivotTableInfo().getSelectionMgr();
        List<IPvtSelectItem> oldSelection = new ArrayList<IPvtSelectItem>();
        oldSelection.addAll(selectionMgr);

        selectionMgr.clear();
        selectionMgr.add(getLabelFrameItem());

        (new PivotTable(mEditor.getPivotTableInfo())).ShowFootnote();

        mEditor.fireSpecificationChange();

        selectionMgr.clear();
        selectionMgr.addAll(oldSelection);
    }

    public int getBackgroundColorAt(int iIndex) {
        return ItemInfoUtils.getBackgroundColor(getLayerLabelItem().getItemInfo());
    }

    public int getBottomMarginAt(int iIndex) {
        return ItemInfoUtils.getBottomMargin(getLayerLabelItem().getItemInfo());
    }

    /**
     * Re-reads the color up to five times while the helper returns -1. If the result is still -1,
     * it reports 0. The change event is fired even though nothing is written.
     */
    public int getForegroundColorAt(int iIndex) {
        int forecolor = -1;
        int tries = 5; // Retry a few times until a color is available.
        do {
            forecolor = ItemInfoUtils.getForegroundColor(getLayerLabelItem().getItemInfo());
            tries--;
        } while (forecolor == -1 && tries > 0);

        mEditor.fireSpecificationChange();
        return (forecolor == -1) ? 0 : forecolor;
    }

    /**
     * Rebuilds the ItemInfo while it has no horizontal alignment. Because tries is
     * post-decremented, the body runs at most six times: once, then five retries.
     */
    public int getHAlignAt(int iIndex) {
        ItemInfo item;
        int tries = 5; // Retry a few times until an alignment is available.
        do {
            item = getLayerLabelItem().getItemInfo();
        } while (null == item.get(ItemInfo.ALIGNMENT_X_KEY) && tries-- > 0);

        int halign = ItemInfoUtils.convertTextAlignment((Integer) item.get(ItemInfo.ALIGNMENT_X_KEY));
        mEditor.fireSpecificationChange();
        return halign;
    }

    public int getLeftMarginAt(int iIndex) {
        return ItemInfoUtils.getLeftMargin(getLayerLabelItem().getItemInfo());
    }

    /**
     * Counts how many dimensions the first graph's faceting assigns to the layer facet type.
     */
    public int getNumDimensions() {
        FacetDimensionAssignment fda =
                new FacetDimensionAssignment(EditorUtil.getFirstGraphSpec(ptInfo.getVisualizationSpecification()).getFacetingChild());
        return fda.getDimensionCount(FacetType.LAYER);
    }

    public int getNumLabelsWide() {
        return 3;
    }

    /**
     * Keeps only the layers whose variable is a SourceVariableSpecification, so every per-layer
     * index in this class counts only those layers. For example, with layers [source, derived,
     * source], index 1 selects the third layer.
     */
    private LayerSpecification[] getLayers() {
        VisualizationSpecification spec = ptInfo.getVisualizationSpecification();
        GraphSpecification graphSpecs = EditorUtil.getFirstGraphSpec(spec);
        LayerSpecification[] allLayers = graphSpecs.getFacetingChild().getLayers();
        List<LayerSpecification> sourceLayers = new ArrayList<LayerSpecification>();
        for (LayerSpecification layer : allLayers) {
            if (layer.getVariable() instanceof SourceVariableSpecification)
                sourceLayers.add(layer);
        }
        return sourceLayers.toArray(new LayerSpecification[sourceLayers.size()]);
    }

    public int getRightMarginAt(int iIndex) {
        return ItemInfoUtils.getRightMargin(getLayerLabelItem().getItemInfo());
    }

    public int getTextColorAt(int iIndex) {
        return ItemInfoUtils.getTextColor(getLayerLabelItem().getItemInfo());
    }

    /**
     * Wraps the layer label itself, not its frame, as a select item; the style getters read from
     * this item's ItemInfo.
     */
    private IPvtSelectItem getLayerLabelItem() {
        ItemInfo item = ItemInfo.makeItemInfo(getLabelSpecification());
        return ItemInfoUtils.makePvtSelectItem(item, ptInfo);
    }

    /**
     * Walks the descendants in the order findDescendantsOfType returns them. It takes the first
     * label whose purpose is LAYER, or the first whose first description group targets a
     * FacetingSpecification. It returns null when none match.
     */
    private LabelSpecification getLabelSpecification() {
        VisualizationSpecification spec = ptInfo.getVisualizationSpecification();
        LabelSpecification[] labelSpecs = (LabelSpecification[]) spec.findDescendantsOfType(LabelSpecification.class);
        for (LabelSpecification labelSpec : labelSpecs) {
            if (labelSpec.getLabelPurpose() == LabelPurposeType.LAYER)
                return labelSpec;
            if (labelSpec.getDescriptionGroupSpecification().length > 0 && labelSpec.getDescriptionGroupSpecification()[0].getTarget() instanceof FacetingSpecification)
                return labelSpec;
        }

        return null;
    }

    public String getTextFontAt(int iIndex) {
        return ItemInfoUtils.getFontFamily(getLayerLabelItem().getItemInfo());
    }

    /**
     * A layer with no visibility flag set counts as visible, so only an explicit false reports the
     * text as hidden.
     */
    public boolean getTextHiddenAt(int iIndex) {
        LayerSpecification layerSpecification = getLayers()[iIndex];
        if (layerSpecification.getVisible() == null)
            return false;

        return layerSpecification.getVisible() != true;
    }

    public int getTextSizeAt(int iIndex) {
        return ItemInfoUtils.getTextSize(getLayerLabelItem().getItemInfo());
    }

    public int getTextStyleAt(int iIndex) {
        return ItemInfoUtils.getTextStyle(getLayerLabelItem().getItemInfo());
    }

    /**
     * Compares by identity with Boolean.TRUE, and getStyle creates an empty text style if the
     * label has none.
     */
    public boolean getTextUnderlinedAt(int iIndex) {
        return getStyle(false).getFontUnderline() == Boolean.TRUE;
    }

    public int getTopMarginAt(int iIndex) {
        return ItemInfoUtils.getTopMargin(getLayerLabelItem().getItemInfo());
    }

    /**
     * Maps vertical text location to script codes: POSITIVE gives 0, NEGATIVE gives 1, CENTER
     * gives 2, and any other value gives 0.
     */
    public int getVAlignAt(int iIndex) {
        StyleSpecification style = getStyle(false);
        if (style == null)
            return 2;

        int alignment = 0;
        RelativeLocationType loc = style.getTextLocationVertical();
        if (loc == RelativeLocationType.POSITIVE)
            alignment = 0;
        else if (loc == RelativeLocationType.NEGATIVE)
            alignment = 1;
        else if (loc == RelativeLocationType.CENTER)
            alignment = 2;

        return alignment;
    }

    /**
     * iWhich 2 returns the layer value after any relabeling, 1 returns the variable label, and 0
     * joins both. For example, label Region and value North give "Region : North". Any other
     * iWhich returns null.
     */
    public String getValueAt(int iIndex, int iWhich) {
        LayerSpecification layerSpec = getLayers()[iIndex];

        String pszRet = null;
        String value = ItemInfoUtils.getPossiblyRelabeledValue(ptInfo, layerSpec.getValue(), layerSpec.getVariable());
        if (iWhich == 2)
            pszRet = value;
        else if (iWhich == 1)
            pszRet = layerSpec.getVariable().getLabel();
        else if (iWhich == 0)
            pszRet = layerSpec.getVariable().getLabel() + " : " + value;

        return pszRet;
    }

    /**
     * The background color goes into the label's text frame style. The foreground and text color
     * setters both write the color of the text style, so they overwrite each other.
     */
    public void setBackgroundColorAt(int iIndex, int RGBvalue) {
        getStyle(true).setColor(ItemInfoUtils.convertToColor(RGBvalue));
        mEditor.fireSpecificationChange();
    }

    /**
     * The margin setters store padding as lengths in points, taking the pixel count as the number
     * of points.
     */
    public void setBottomMarginAt(int iIndex, int iPixels) {
        getStyle(false).setPaddingBottom(new Length(iPixels, UnitType.PT));
        mEditor.fireSpecificationChange();
    }

    public void setForegroundColorAt(int iIndex, int RGBvalue) {
        getStyle(false).setColor(ItemInfoUtils.convertToColor(RGBvalue));
        mEditor.fireSpecificationChange();
    }

    public void setHAlignAt(int iIndex, int iValue) {
        getStyle(false).setTextAlignment(itemInfoUtils.convertTextAlignment(iValue));
        mEditor.fireSpecificationChange();
    }

    public void setLeftMarginAt(int iIndex, int iPixels) {
        getStyle(false).setPaddingLeft(new Length(iPixels, UnitType.PT));
        mEditor.fireSpecificationChange();
    }

    public void setRightMarginAt(int iIndex, int iPixels) {
        getStyle(false).setPaddingRight(new Length(iPixels, UnitType.PT));
        mEditor.fireSpecificationChange();
    }

    public void setTextColorAt(int iIndex, int RGBvalue) {
        getStyle(false).setColor(ItemInfoUtils.convertToColor(RGBvalue));
        mEditor.fireSpecificationChange();
    }

    public void setTextFontAt(int iIndex, String pszName) {
        getStyle(false).setFontFamily(pszName);
        mEditor.fireSpecificationChange();
    }

    /**
     * Stores the inverse of the hidden flag as the layer's visibility.
     */
    public void setTextHiddenAt(int iIndex, boolean bHidden) {
        LayerSpecification layerSpecification = getLayers()[iIndex];
        layerSpecification.setVisible(bHidden != true);
        mEditor.fireSpecificationChange();
    }

    public void setTextSizeAt(int iIndex, int iSize) {
        getStyle(false).setFontSize(new Length(iSize, UnitType.PT));
        mEditor.fireSpecificationChange();
    }

    /**
     * Codes 0 to 3 mean plain, italic, bold and bold italic. Any other code leaves both flags
     * unchanged but still fires a change.
     */
    public void setTextStyleAt(int iIndex, int iValue) {
        StyleSpecification style = getStyle(false);
        switch (iValue) {
            case 0:
                style.setFontItalic(Boolean.FALSE);
                style.setFontBold(Boolean.FALSE);
                break;
            case 1:
                style.setFontItalic(Boolean.TRUE);
                style.setFontBold(Boolean.FALSE);
                break;
            case 2:
                style.setFontItalic(Boolean.FALSE);
                style.setFontBold(Boolean.TRUE);
                break;
            case 3:
                style.setFontItalic(Boolean.TRUE);
                style.setFontBold(Boolean.TRUE);
                break;
        }

        mEditor.fireSpecificationChange();
    }

    /**
     * Because a missing style is created and attached to the label, calling this method from a
     * getter also adds an empty style to the specification. true selects the text frame style and
     * false selects the text style.
     */
    private StyleSpecification getStyle(boolean bForBackground) {
        LabelSpecification labelSpecs = getLabelSpecification();
        if (bForBackground) {
            if (labelSpecs.getTextFrameStyle() == null)
                labelSpecs.setTextFrameStyle(new StyleSpecification());
            return (StyleSpecification) labelSpecs.getTextFrameStyle();
        } else {
            if (labelSpecs.getStyle() == null)
                labelSpecs.setStyle(new StyleSpecification());
            return (StyleSpecification) labelSpecs.getStyle();
        }
    }

    public void setTextUnderlinedAt(int iIndex, boolean bUnderline) {
        getStyle(false).setFontUnderLine(bUnderline);
        mEditor.fireSpecificationChange();
    }

    public void setTopMarginAt(int iIndex, int iPixels) {
        getStyle(false).setPaddingTop(new Length(iPixels, UnitType.PT));
        mEditor.fireSpecificationChange();
    }

    public void setVAlignAt(int iIndex, int iValue) {
        getStyle(false).setTextLocationVertical(itemInfoUtils.convertTextLocation(iValue));
        mEditor.fireSpecificationChange();
    }

    /**
     * Relabels the layer's current raw value; iWhich is not consulted. A display format is created
     * first if the variable has none.
     */
    public void setValueAt(int iIndex, int iWhich, String pszVal) {
        LayerSpecification layerSpec = getLayers()[iIndex];
        VariableSpecification variable = layerSpec.getVariable();
        // String.valueOf turns a null raw value into the text "null", and that text is what gets
        // matched against relabel entries.
        String oldValue = String.valueOf(layerSpec.getValue());

        FormatSpecification format = layerSpec.getVariable().getDisplayFormatChild();
        if (format == null) {
            format = new FormatSpecification();
            layerSpec.getVariable().setDisplayFormatChild(format);
        }

        RelabelSpecification[] relabels = format.getRelabeling();
        // If a relabel entry already maps the old value, only its target is replaced and the
        // method returns. If entries exist but none match, execution falls through and appends a
        // new entry.
        if (relabels.length > 0) {
            for (int i = 0; i < relabels.length; i++) {
                RelabelSpecification spec = relabels[i];
                if (oldValue.equals(spec.getFrom())) {
                    spec.setTo(pszVal);
                    mEditor.fireSpecificationChange();
                    return;
                }

            }
        } else {
            // Without any relabel entries, a source variable also gets its label value set through
            // EditorUtil before the relabel entry below is appended.
            if (layerSpec.getVariable() instanceof SourceVariableSpecification) {
                EditorUtil.setLabelValue(ptInfo, (SourceVariableSpecification) layerSpec.getVariable(), oldValue, pszVal);
                mEditor.fireSpecificationChange();
            }
        }

        RelabelSpecification relabelSpec = new RelabelSpecification(oldValue, pszVal.toString());
        format.addRelabeling(relabelSpec);
        mEditor.fireSpecificationChange();
    }

    /**
     * Collects the variable's column as strings into a TreeSet, which removes duplicates and sorts
     * them; for example, b, a, b becomes a, b. A VisualizationException is rethrown as an
     * IllegalStateException that carries its text.
     */
    static String[] getLayerValues(VariableSpecification layerSpec, PTInfo ptInfo) {
        try {
            Set layervaluesset = new TreeSet();
            String[] labels = ptInfo.getVisualization().getColumnAsString(layerSpec.getId());
            for (String label : labels) {
                layervaluesset.add(label);
            }
            String[] layervalues = (String[]) layervaluesset.toArray(new String[layervaluesset.size()]);
            return layervalues;
        } catch (VisualizationException e) {
            throw new IllegalStateException("Internal error in Dimension.getActualValues(): " + e.toString());
        }
    }
}
