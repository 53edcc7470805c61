package com.qualara.pivottable.util;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.shared.export.table_look.ColorDecoder;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.style.LabelInsideType;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.specification.style.StrokeDecorationType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.text.CharacterIterator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

public class EditorUtil 
{

    /**
    * Update the indicated attribute on the specification
    *
    */
    public static void setValue(StyleSpecification spec, String attr,
                            String value, boolean forBar, boolean isOutline)
    {
        if (spec == null) {
            return;
        }
        if (attr.equals("visible")) {
            if (value != null) {
                spec.setVisible(Boolean.valueOf(value));
            }
            else if (spec.getVisible() != null) {
                spec.setVisible(null);
            }
        }
        else if (attr.equals("fill")) {
            setColorForSeln(spec, stringToColor(value), ! isOutline, forBar);
        }
        else if (attr.equals("stroke")) {
            setColorForSeln(spec, stringToColor(value), isOutline, forBar);
        }
        else if (attr.equals("color")) {
            spec.setColor(stringToColor(value));
        }
        else if (attr.equals("color2")) {
            spec.setSecondaryColor(stringToColor(value));
        }
        else if (attr.equals("pattern")) {
            if (value != null) {
                spec.setPatternIndex(Integer.valueOf(value));
            }
            else if (spec.getPatternIndex() != null) {
                spec.setPatternIndex(null);
            }
        }
        else if (attr.equals("labelAngle")) {
            if (value != null) {
                spec.setTextAngle(Double.valueOf(value));
            }
            else if (spec.getTextAngle() != null) {
                spec.setTextAngle(null);
            }
        }
        else if (attr.equals("labelInside")) {
            if (value != null) {
                if (Boolean.valueOf(value) == Boolean.TRUE) {
                    spec.setTextInside(LabelInsideType.TRUE);
                }
                else {
                    spec.setTextInside(LabelInsideType.FALSE);
                }
            }
            else if (spec.getTextInside() != null) {
                spec.setTextInside(null);
            }
        }
        else if (attr.equals("text-fit")) {
            if (value != null) {
                spec.setTextAutoFit(Boolean.valueOf(value));
            }
            else if (spec.getTextAutoFit() != null) {
                spec.setTextAutoFit(null);
            }
        }
        else if (attr.equals("font-family")) {
            spec.setFontFamily(value);
        }
        else if (attr.equals("font-size")) {
            setFontSize(spec, value, false);
        }
        else if (attr.equals("min-font-size")) {
            setFontSize(spec, value, true);
        }
        else if (attr.equals("font-style") || attr.equals("italic")) {
            spec.setFontItalic(value == null ? Boolean.FALSE : Boolean.valueOf(value));
        }
        else if (attr.equals("font-weight") || attr.equals("bold")) {
            spec.setFontBold(value == null ? Boolean.FALSE : Boolean.valueOf(value));
        }
        else if (attr.equals("stroke-dasharray")) {
            spec.setStrokeDashing(stringToDashing(value));
        }
        else if (attr.equals("stroke-linecap")) {
            spec.setStrokeCap(StrokeCapType.get(value));
        }
        else if (attr.equals("stroke-width")) {
            if (value != null) {
                spec.setStrokeWidth(new Length(value));
            }
            else if (spec.getWidth() != null) {
                spec.setStrokeWidth(null);
            }
        }
        else if (attr.equals("stroke-decoration")) {
            if (value != null) {
                spec.setStrokeDecoration(StrokeDecorationType.get(value));
            }
            else if (spec.getStrokeDecoration() != null) {
                spec.setStrokeDecoration(null);
            }
        }
        else if (attr.equals("size")) {
            if (value != null) {
                spec.setSize(new Length(value));
            }
            else if (spec.getSize() != null) {
                spec.setSize(null);
            }
        }
        else if (attr.equals("symbol")) {
            if (value != null) {
                spec.setSymbol(SymbolType.get(value));
            }
            else if (spec.getSymbol() != null) {
                spec.setSymbol(null);
            }
        }
        else if (attr.equals("margin")) {
            if (value != null) {
                spec.setMargin(new Length(value));
            }
            else if (spec.getMargin() != null) {
                spec.setMargin((Length) null);
            }
        }
        else if (attr.equals("margin-left")) {
            if (value != null) {
                spec.setMarginLeft(new Length(value));
            }
            else if (spec.getMarginLeft() != null) {
                spec.setMarginLeft(null);
            }
        }
        else if (attr.equals("margin-right")) {
            if (value != null) {
                spec.setMarginRight(new Length(value));
            }
            else if (spec.getMarginRight() != null) {
                spec.setMarginRight(null);
            }
        }
        else if (attr.equals("margin-top")) {
            if (value != null) {
                spec.setMarginTop(new Length(value));
            }
            else if (spec.getMarginTop() != null) {
                spec.setMarginTop(null);
            }
        }
        else if (attr.equals("margin-bottom")) {
            if (value != null) {
                spec.setMarginBottom(new Length(value));
            }
            else if (spec.getMarginBottom() != null) {
                spec.setMarginBottom(null);
            }
        }
        else if (attr.equals("padding")) {
            if (value != null) {
                spec.setPadding(new Length(value));
            }
            else if (spec.getPadding() != null) {
                spec.setPadding(null);
            }
        }
        else if (attr.equals("padding-left")) {
            if (value != null) {
                spec.setPaddingLeft(new Length(value));
            }
            else if (spec.getPaddingLeft() != null) {
                spec.setPaddingLeft(null);
            }
        }
        else if (attr.equals("padding-right")) {
            if (value != null) {
                spec.setPaddingRight(new Length(value));
            }
            else if (spec.getPaddingRight() != null) {
                spec.setPaddingRight(null);
            }
        }
        else if (attr.equals("padding-top")) {
            if (value != null) {
                spec.setPaddingTop(new Length(value));
            }
            else if (spec.getPaddingTop() != null) {
                spec.setPaddingTop(null);
            }
        }
        else if (attr.equals("padding-bottom")) {
            if (value != null) {
                spec.setPaddingBottom(new Length(value));
            }
            else if (spec.getPaddingBottom() != null) {
                spec.setPaddingBottom(null);
            }
        }
        else if (attr.equals("opacity")) {
            if (value != null) {
                spec.setOpacity(Float.valueOf(value));
            }
            else if (spec.getOpacity() != null) {
                spec.setOpacity(null);
            }
        }
        else if (attr.equals("opacity2")) {
            if (value != null) {
                spec.setSecondaryColorOpacity(Float.valueOf(value));
            }
            else if (spec.getSecondaryOpacity() != null) {
                spec.setSecondaryColorOpacity(null);
            }
        }
        else if (attr.equals("width")) {
            if (value != null) {
                spec.setWidth(new Length(value));
            }
            else if (spec.getWidth() != null) {
                spec.setWidth(null);
            }
        }
        else if (attr.equals("bevel-size")) {
            if (value != null) {
                spec.setBevelSize(new Length(value));
            }
            else if (spec.getBevelSize() != null) {
                spec.setBevelSize(null);
            }
        }
        else if (attr.equals("depth")) {
            if (value != null) {
                spec.setDepth(new Length(value));
            }
            else if (spec.getDepth() != null) {
                spec.setDepth(null);
            }
        }
        else if (attr.equals("depthRelativeToWidth")) {
            if (value != null) {
                spec.setDepthRelativeToWidth(Boolean.valueOf(value));
            }
            else if (spec.getDepthRelativeToWidth() != null) {
                spec.setDepthRelativeToWidth(null);
            }
        }
        else if (attr.equals("stroke-linecap")) {
            if (value != null) {
                spec.setStrokeCap(StrokeCapType.get(value));
            }
            else if (spec.getStrokeCap() != null) {
                spec.setStrokeCap(null);
            }
        }
        else if (attr.equals("shadow-color")) {
            spec.setShadowColor(stringToColor(value));
        }
        else if (attr.equals("shadow-dx")) {
            if (value != null) {
                spec.setShadowDx(new Length(value));
            }
            else if (spec.getShadowDx() != null) {
                spec.setShadowDx(null);
            }
        }
        else if (attr.equals("shadow-dy")) {
            if (value != null) {
                spec.setShadowDy(new Length(value));
            }
            else if (spec.getShadowDy() != null) {
                spec.setShadowDy(null);
            }
        }
        else if (attr.equals("fill-opacity")) {
            if (value != null) {
                spec.setOpacity(Float.valueOf(value));
            }
            else if (spec.getOpacity() != null) {
                spec.setOpacity(null);
            }
        }
        else if (attr.equals("stroke-opacity")) {
            if (value != null) {
                spec.setSecondaryColorOpacity(Float.valueOf(value));
            }
            else if (spec.getSecondaryOpacity() != null) {
                spec.setSecondaryColorOpacity(null);
            }
        }
        // A couple of special ones for points (symbols)
        else if (attr.equals("glyph-angle")) {
            if (value != null) {
                spec.setSymbolAngle(new Double(value));
            }
            else if (spec.getSymbolAngle() != null) {
                spec.setSymbolAngle(null);
            }
        }
        else if (attr.equals("glyph-aspect")) {
            if (value != null) {
                spec.setSymbolAspect(new Double(value));
            }
            else if (spec.getSymbolAspect() != null) {
                spec.setSymbolAspect(null);
            }
        }
        else if (attr.equals("glyph-sides")) {
            if (value != null) {
                spec.setSymbolSides(new Integer(value));
            }
            else if (spec.getSymbolSides() != null) {
                spec.setSymbolSides(null);
            }
        }
        else if (attr.equals("labelLocationHorizontal")) {
            spec.setTextLocationHorizontal(attrToRelativeLocationType(value));
        }
        else if (attr.equals("labelLocationVertical")) {
            spec.setTextLocationVertical(attrToRelativeLocationType(value));
        }
        else if (attr.equals("textAlignment")) {
            spec.setTextAlignment(attrToTextAlignmentType(value));
        }
        else if (attr.equals("decimal-offset") && value != null) {
            spec.setDecimalOffset(new Length(value));
        }

    }

    /**
    *  Set the color on the style specification display element.
    *
    */
    protected static void setColorForSeln(StyleSpecification spec, Color c,
                                          boolean preferSecondary, boolean forBars)
    {
        if (preferSecondary) {
            if (forBars) {
                spec.setSecondaryColor(c);
            }
            else {
                spec.setColor(c);
            }
        }
        else if (forBars) {
            spec.setColor(c);
        }
        else {
            spec.setSecondaryColor(c);
        }
    }

    /**
    * Map a text version of RelativeLocationType to an instance
    * of RelativeLocationType
    *
    */
    protected static RelativeLocationType attrToRelativeLocationType(String attr) {
        RelativeLocationType rlt = null;
        if (attr != null) {
            if (attr.indexOf("negative") > -1) {
                rlt = RelativeLocationType.NEGATIVE;
            }
            else if (attr.indexOf("center") > -1) {
                rlt = RelativeLocationType.CENTER;
            }
            else if (attr.indexOf("positive") > -1) {
                rlt = RelativeLocationType.POSITIVE;
            }
        }

        return rlt;
    }

    /**
    * Map a text version of TextAlignmentType to an instance
    * of TextAlignmentType
    *
    */
    protected static TextAlignmentType attrToTextAlignmentType(String attr) {
        TextAlignmentType tlt = null;
        if (attr != null) {
            if (attr.indexOf("left") > -1) {
                tlt = TextAlignmentType.LEFT;
            }
            else if (attr.indexOf("center") > -1) {
                  tlt = TextAlignmentType.CENTER;
            }
            else if (attr.indexOf("right") > -1) {
              tlt = TextAlignmentType.RIGHT;
            }
            else if (attr.indexOf("mixed") > -1) {
              tlt = TextAlignmentType.MIXED;
            }
            else if (attr.indexOf("decimal") > -1) {
                tlt = TextAlignmentType.DECIMAL;
            }
        }

        return tlt;
    }

    /**
    *  Map a String version of colors to a Color instance
    *
    */
    protected static Color stringToColor(String s) {
        if (s == null) {
            return null;
        }
        else {
            return ColorDecoder.getColor(s);
        }
    }

    /**
    * Map a dashing in string form to a Length[] suitable for
    * StyleSpecification.setStrokeDashing()
    */
    public static Length[] stringToDashing(String s) {
        if (s != null && !s.equals("none")) {
            Vector v = new Vector();
            StringTokenizer st = new StringTokenizer(s, ",", false);
            while (st.hasMoreTokens()) {
                String t = st.nextToken();
                v.add(new Length(t));
            }
            Length[] l = new Length[v.size()];
            v.toArray(l);
            return l;
        }
        else {
            return null;
        }
    }

    /**
    * Set the font size and minimum font size values
    *
    */
    protected static void setFontSize(StyleSpecification spec, String value, boolean min) {
        BoundedLength bl = null;
        Length fl = null;
        Length origSize = spec.getFontSize();
        if (origSize instanceof BoundedLength) {
            BoundedLength sizeBl = (BoundedLength)origSize;
            if (sizeBl.getMin() != null) {
                fl = sizeBl.getMin();
            }
        }

        if (min) {
            Length l = null;
            if (origSize != null) {
                l = new Length(origSize.getValue(), origSize.getUnit());
            }

            Length minLen = null;
            if (value != null) {
                minLen = new Length(value);
            }
            bl = new BoundedLength(l, minLen, null);
        }
        else {
            Length minLen = null;
            if (value != null) {
                minLen = new Length(value);
            }

            if (fl != null) {
                fl = new Length(fl.getValue(), fl.getUnit());
            }

            bl = new BoundedLength(minLen, fl, null);
        }
        spec.setFontSize(bl);
    }

    /**
    * Get the text value, less any markup, of the selected item.
    *
    */
    public static String getCellValue(PTInfo info)
    {
        String cellValue = "5000";  // default
        SelectionMgr selMgr = info.getSelectionMgr();
        if (selMgr.size() > 0) {
            IPvtSelectItem selItem = selMgr.get(0);
            if (isDataCell(selItem)) {
                cellValue = getDataCellValue(info, selItem);
            }
            else {
                ItemInfo itemInfo = selItem.getItemInfo();
                String text = CharacterUtil.characterIteratorToString(
                                    (CharacterIterator)itemInfo.get(ItemInfo.CONTENT_KEY_STYLED));
                if (text == null) {
                    // Need to pick the items under the constituent bounds
                    // (picking the item on the exact border is not reliable)
                    Rectangle2D r2 = selItem.getBounds();
                    if (r2 == null) {
                        return cellValue;
                    }

                    ItemInfo[] pickedItems =
                        ItemPicker.getPickedItems(new Rectangle2D.Double(r2.getX() + 1, r2.getY() + 1,
                                                                         r2.getWidth() - 1, r2.getHeight() - 1), info);
                    for (int i = 0; i < pickedItems.length; i++) {
                        String pickedValue = CharacterUtil.characterIteratorToString(
                                        (CharacterIterator)pickedItems[i].get(ItemInfo.CONTENT_KEY_STYLED));
                        if (pickedValue != null) {
                            return pickedValue;
                        }
                    }
                    return cellValue;
                }

                cellValue = text;
                // Date values are converted to a fixed ISO-like format
                String formatPattern = (String)itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY);
                if (formatPattern != null) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat(formatPattern);
                        Date d = sdf.parse(text);

                        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                        cellValue = sdf.format(d);
                    }
                    catch (Exception e) {
                        return cellValue;
                    }
                }
            }
        }

        return cellValue;
    }

    public static ItemInfo getLabelingItemInfo(PTInfo info, IPvtSelectItem selItem)
    {
        // We are only interested in the content for the labeling item.
        ItemInfo itemInfo = selItem.getItemInfo();
        String cellValue = CharacterUtil.characterIteratorToString(
                            (CharacterIterator)itemInfo.get(ItemInfo.CONTENT_KEY_STYLED));
        if (cellValue == null) {
            for (ItemInfo originalInfo : selItem.getItemInfos()) {
                    cellValue = CharacterUtil.characterIteratorToString(
                                        (CharacterIterator)originalInfo.get(ItemInfo.CONTENT_KEY_STYLED));
                    if (cellValue != null) {
                        itemInfo = originalInfo;
                        break;
                    }
            }

            if (cellValue == null) {
                 // Now we need to pick the items within the perimeter.
                Rectangle2D r2 = selItem.getBounds();
                ItemInfo[] pickedItems =
                    ItemPicker.getPickedItems(new Rectangle2D.Double(r2.getX() + 1, r2.getY() + 1,
                                                                     r2.getWidth() - 1, r2.getHeight() - 1), info);
                for (int i = 0; i < pickedItems.length; i++) {
                    cellValue = CharacterUtil.characterIteratorToString(
                                             (CharacterIterator)pickedItems[i].get(ItemInfo.CONTENT_KEY_STYLED));
                    if (cellValue != null) {
                        itemInfo = pickedItems[i];
                        break;
                    }
                }
            }
        }

        return itemInfo;
    }

    /**
    * Create a set cell properties spec for the selection
    *
    */
    public static SetCellPropertiesSpecification createSetCellPropertiesSpec(IPvtSelectItem selItem,
                                                                             PTInfo info) {
        return createSetCellPropertiesSpec(selItem, info, null);
    }

}
