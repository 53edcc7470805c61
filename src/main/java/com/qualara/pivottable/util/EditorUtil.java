/*
 * Reads and edits a pivot-table visualization specification tree on behalf of an editor, through
 * static helpers grouped by concern. Attribute strings become style settings. Set-cell-properties
 * specs are built, found and reordered; each targets table categories through union, intersect and
 * where children whose variables line up by index with the reference variables. Footnote markers,
 * affixes and label frames are kept in step, and the frames form a chain in which each bottom
 * location is attached to the next frame. Cell text and labels are read either from the first
 * source of an external data processor or from embedded source arrays, and layer labels are sized
 * and shown. Most helpers take a PTInfo to reach the specification, selection manager and data.
 * Several of them fire a specification change event after editing, so listeners redraw.
 */
package com.qualara.pivottable.util;

import com.qualara.java_client.core.common.ComponentState;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.documents.DataProcessor;
import com.qualara.pivottable.gui.GroupValueLabel;
import com.qualara.pivottable.gui.actions.menu_actions.InsertFootnoteAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.shared.export.table_look.ColorDecoder;
import com.qualara.shared.export.table_look.FootnotesProperties;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.uitools.util.DrawUtil;
import com.qualara.uitools.util.IOptionConstants;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Row;
import com.qualara.vis.Visualization;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.LabelInsideType;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StrokeCapType;
import com.qualara.vis.specification.style.StrokeDecorationType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.util.TextWrapping;
import com.qualara.vis.util.format.Format;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.FileWriter;
import java.io.StringWriter;
import java.text.CharacterIterator;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;
import java.util.prefs.Preferences;
import javax.accessibility.AccessibleContext;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.UIManager;

/**
 * This class contains static utility methods used by the editor.
 * 
 */
public class EditorUtil 
{

    /**
    * Update the indicated attribute on the specification
    *
    */
    public static void setValue(StyleSpecification spec, String attr,
                            String value, boolean forBar, boolean isOutline)
    {
        // A null spec makes the call a no-op, so callers may pass the result of a style lookup
        // without checking it first.
        if (spec == null) {
            return;
        }
        // Each recognised attribute name selects exactly one setter. For most properties a null
        // value clears the property, but only when it is currently set, so an unset property gets
        // no needless setter call. Unrecognised names fall through every branch and change
        // nothing.
        if (attr.equals("visible")) {
            if (value != null) {
                spec.setVisible(Boolean.valueOf(value));
            }
            else if (spec.getVisible() != null) {
                spec.setVisible(null);
            }
        }
        else if (attr.equals("fill")) {
            // "fill" and "stroke" share setColorForSeln with opposite preferSecondary flags. For a
            // bar that is not drawn as an outline (isOutline false, forBar true), fill passes
            // preferSecondary true and lands on the secondary color, while stroke passes false and
            // lands on the primary color.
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
                // Boolean.valueOf returns the cached Boolean.TRUE constant, so the identity
                // comparison works. Any text other than "true" in any letter case maps to
                // LabelInsideType.FALSE.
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
            // Size and minimum size both go through setFontSize, which rebuilds the whole
            // BoundedLength so that the other bound survives the edit.
            setFontSize(spec, value, false);
        }
        else if (attr.equals("min-font-size")) {
            setFontSize(spec, value, true);
        }
        else if (attr.equals("font-style") || attr.equals("italic")) {
            // Unlike most attributes, a null value here resets italic to FALSE instead of clearing
            // the property; the bold branch below behaves the same way.
            spec.setFontItalic(value == null ? Boolean.FALSE : Boolean.valueOf(value));
        }
        else if (attr.equals("font-weight") || attr.equals("bold")) {
            spec.setFontBold(value == null ? Boolean.FALSE : Boolean.valueOf(value));
        }
        else if (attr.equals("stroke-dasharray")) {
            // A null value or the text "none" gives a null dash array, which removes any dashing.
            spec.setStrokeDashing(stringToDashing(value));
        }
        else if (attr.equals("stroke-linecap")) {
            spec.setStrokeCap(StrokeCapType.get(value));
        }
        else if (attr.equals("stroke-width")) {
            if (value != null) {
                spec.setStrokeWidth(new Length(value));
            }
            else if (spec.getStrokeWidth() != null) {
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
            // "opacity" and "fill-opacity" write the same primary opacity, and "opacity2" and
            // "stroke-opacity" both write the secondary color opacity, so either spelling of an
            // attribute edits the same value.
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
                // The glyph attributes apply to point symbols. The value must parse as a number,
                // or the constructor throws NumberFormatException to the caller.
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
            // Location and alignment strings are matched by substring, so a null or unmatched
            // value yields null, and that clears the existing setting.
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
        // The two flags form a truth table. With preferSecondary and forBars, or with neither, the
        // secondary color is set. With exactly one of the two flags, the primary color is set.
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
        // Checks run in the order negative, center, positive, and the first substring found wins.
        // For example "center-positive" yields CENTER. Null input or text with none of the words
        // returns null.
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
        // Checks run in the order left, center, right, mixed, decimal, and the first substring
        // found wins. So "decimal-left" maps to LEFT, and text with none of the words maps to
        // null.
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
        // Null passes straight through as null, which callers use to clear a color. Any other
        // string is handed to ColorDecoder to parse.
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
        // Splits on commas and parses each token as a Length, so "4pt,2pt" gives a two-element
        // array. StringTokenizer skips empty tokens, so "4pt,,2pt" also gives two elements. An
        // empty string yields a zero-length array rather than null.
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
        // When the current size is a BoundedLength, fl captures its existing minimum so that
        // editing the main size keeps that minimum.
        BoundedLength bl = null;
        Length fl = null;
        Length origSize = spec.getFontSize();
        if (origSize instanceof BoundedLength) {
            BoundedLength sizeBl = (BoundedLength)origSize;
            if (sizeBl.getMin() != null) {
                fl = sizeBl.getMin();
            }
        }

        // Setting the minimum keeps the current size value and unit as the main length. For
        // example, a size of 12pt with a minimum of 8pt becomes 12pt with a minimum of 6pt when
        // "6pt" is given. The third bound is always null here.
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
            // Setting the main size copies the old minimum. For example, 12pt with a minimum of
            // 8pt becomes 10pt with a minimum of 8pt when "10pt" is given. A null value leaves the
            // main length null.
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
        // The fixed fallback text is returned when nothing is selected, when the selected item has
        // no bounds, or when no picked item carries text. Only the first selected item is read.
        String cellValue = "5000";  // default
        SelectionMgr selMgr = info.getSelectionMgr();
        if (selMgr.size() > 0) {
            IPvtSelectItem selItem = selMgr.get(0);
            // Data cells are read from the underlying data through getDataCellValue rather than
            // from the rendered text.
            if (isDataCell(selItem)) {
                cellValue = getDataCellValue(info, selItem);
            }
            else {
                ItemInfo itemInfo = selItem.getItemInfo();
                String text = CharacterUtil.characterIteratorToString(
                                    (CharacterIterator)itemInfo.get(ItemInfo.CONTENT_KEY_STYLED));
                // When the item has no styled text of its own, items under its bounds are picked
                // instead and the first one with text wins.
                if (text == null) {
                    // Need to pick the items under the constituent bounds
                    // (picking the item on the exact border is not reliable)
                    Rectangle2D r2 = selItem.getBounds();
                    if (r2 == null) {
                        return cellValue;
                    }

                    // The pick rectangle moves only its left and top edges inward by one pixel.
                    // Bounds (10,20,50,30) become (11,21,49,29), so the right and bottom edges
                    // stay at 60 and 50.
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
                // When the item carries a format pattern, the text is parsed with it as a
                // SimpleDateFormat and re-rendered in the fixed pattern. If parsing fails, the
                // text already stored in cellValue is returned unchanged.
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

    /**
     * Finds the item info that holds the styled text in three stages. First the item's own info,
     * then each of its original infos, then the items picked inside its bounds (left and top edges
     * inset by one pixel). If none has text, the item's own info is returned.
     */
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
        // Passes a null template, so the label style of the new spec starts as an empty
        // StyleSpecification.
        return createSetCellPropertiesSpec(selItem, info, null);
    }

	
	/**
	 * Creates a new cell properties specification from the item. This provides styling for the element represented
	 * by item. The item's cell property is set to the new specification when a facet layout exists. If a
	 * cellPropertySpecification is provided, the label style of the new specification is copied from it.
	 * @param item can be either a point, an axis or an axis label. Cannot be null.
	 * @param info should contain our visualizationSpecification. Cannot be null.
	 * @param cellPropertySpecification the cellPropertySpecification we are copying the label style from. Can be null.
	 * @return a newly created SetCellPropertyFacet specification that contains styling for the item.
	 */
	public static SetCellPropertiesSpecification createSetCellPropertiesSpec(IPvtSelectItem item, PTInfo info, SetCellPropertiesSpecification cellPropertySpecification) {
		// Only the first graph, that graph's first interval, and that interval's first labeling
		// spec are used. Any missing level leaves its target, and every deeper target, null.
		VisualizationSpecification spec = info.getVisualizationSpecification();
		IntervalSpecification intervalSpec = null;
		LabelingSpecification labelingSpec = null;
		GraphSpecification graphSpec = null;
		
		GraphSpecification[] graphSpecs = (GraphSpecification[])spec.findDescendantsOfType(GraphSpecification.class);
		if (graphSpecs.length > 0) {
			graphSpec = graphSpecs[0];
			IntervalSpecification[] intervalSpecs = (IntervalSpecification[])graphSpec.findDescendantsOfType(IntervalSpecification.class);
			if (intervalSpecs.length > 0) {
				intervalSpec = intervalSpecs[0];
				LabelingSpecification[] labelingSpecs = (LabelingSpecification[])intervalSpec.findDescendantsOfType(LabelingSpecification.class);
				if (labelingSpecs.length > 0) {
					labelingSpec = labelingSpecs[0];
				}
			}
		}
		FacetLayoutSpecification[] layoutSpecs = (FacetLayoutSpecification[])spec.findDescendantsOfType(FacetLayoutSpecification.class);
		
		UnionSpecification unionSpec = new UnionSpecification();
		IntersectSpecification intersectSpec = new IntersectSpecification();
		unionSpec.addIntersect(intersectSpec);
		// Built without a union. The union prepared above is attached only after at least one
		// where statement has been added to its intersect.
		SetCellPropertiesSpecification cellPropertiesSpec = new SetCellPropertiesSpecification();
		//Create spec for the styling of the point or axis. This is had by the graph or an interval of the graph.
		SetStyleSpecification stylingSpec = new SetStyleSpecification();
		stylingSpec.setStyle(new StyleSpecification());
		Identifier identifier = item.getItemInfo().getIdentifier();
		int[] cases = (int[])item.getItemInfo().get(ItemInfo.CASES_KEY);
		// The style targets the interval only when the hit item is an interval that carries at
		// least one case. Otherwise it targets the graph.
		if (identifier instanceof IntervalSpecification && cases != null && cases.length > 0) {
			stylingSpec.setTarget(intervalSpec);
		} else {
			stylingSpec.setTarget(graphSpec);
		}
		cellPropertiesSpec.addCellProperty(stylingSpec);
		
		//Create Spec for adjusting colors of axis labels. This is had by the labeling spec of the interval for the relevent axis.
		StyleSpecification itemLabelStyleSpec = null;
		// Takes the style of the template's first SetStyle child whose target is a
		// LabelingSpecification. A clone is stored, so later edits to the new spec do not reach
		// the template's own object.
		if (cellPropertySpecification != null) {
		    for(CellPropertySpecification cellProp: cellPropertySpecification.getCellProperties()) {
		        if (cellProp instanceof SetStyleSpecification) {
		            if (cellProp.getTarget() instanceof LabelingSpecification) {
		                itemLabelStyleSpec = ((SetStyleSpecification)cellProp).getStyle();
		                break;
		            }
		        }
		    }
		}
		SetStyleSpecification stylingLabelSpec = new SetStyleSpecification();
		if (itemLabelStyleSpec != null) {
			stylingLabelSpec.setStyle((StyleSpecification) itemLabelStyleSpec.clone()); 
		} else {
			stylingLabelSpec.setStyle(new StyleSpecification());
		}
		stylingLabelSpec.setTarget(labelingSpec);
		
		cellPropertiesSpec.addCellProperty(stylingLabelSpec);
		
		//Create Spec for keeping the point or axis's CellPropertySpec. This is had by the graph or an interval of the graph.
		SetMetaDataSpecification metaSpec = new SetMetaDataSpecification();
		// Records the new spec's id under the key cellPropId and targets the graph with it. The
		// same pattern appears in every creator in this class.
		metaSpec.setMetaData("cellPropId", cellPropertiesSpec.getId());
		metaSpec.setTarget(graphSpec);
		cellPropertiesSpec.addCellProperty(metaSpec);
		
		//Retain values applied by faceting.
		@SuppressWarnings("unchecked")
		ArrayList<VariableSpecification> refVariables = getReferenceVariables(info);	// Variables applied to facet
		// Facet values pair with reference variables by index, so facets[i] goes with
		// refVariables.get(i). For example, references [region, a constant-derived variable, year]
		// with facets ["North", "x", null] produce one where: region = North. Null values and
		// constant variables are skipped.
		String[] facets = (String[])item.getItemInfo().get(ItemInfo.FACET_KEY);			// Values of facet variables
		if (facets != null) {
            for (int i = 0; i < facets.length; i++) {
                if (facets[i] == null)
                    continue;
                if (notConstant(refVariables.get(i))) {
    				WhereSpecification where = new WhereSpecification();
    				where.setVariable(refVariables.get(i));
    				where.setIncludeCategories(new String[]{facets[i]});
    				intersectSpec.addWhere(where);
                }
    		}
		}
			
		//Add union spec to the spec only if any where statements were added.
		if (intersectSpec.getWhereSpecifications().length > 0) 
			cellPropertiesSpec.setUnionChild(unionSpec);
		// The spec joins the tree only when a facet layout exists. In that case a change event is
		// fired and the item's cell property is set. Otherwise the spec is returned detached.
		if (layoutSpecs.length > 0) {
			layoutSpecs[0].addSetCellProperties(cellPropertiesSpec);
			info.getVisualizationSpecification().fireSpecificationChangedEvent(new SpecificationChangeEvent(layoutSpecs[0], "cell property changed"));
			//Update itemInfo with new cellprop.
			item.setCellProperty(cellPropertiesSpec);
		}
		return cellPropertiesSpec;
	}
	
	/**
	 * Creates a new SetCellPropertiesSpecification to represent styling and labeling the data point represented by item. This spec contains three
	 * Cell Properties to represent the style, labeling and metaData information as well
	 * as a union with the intersects and where statements to target the correct data point.
	 * @param item this is the item that details what data cell it represents.
	 * @param info this contains the visualizationSpecification to insert our modifications into.
	 * @param intersectCount the new spec is inserted before the first data cell spec that has more where statements than this.
	 * @return the newly created SetCellPropertiesSpecification.
	 */
	public static SetCellPropertiesSpecification createSetCellPropertiesSpec(IPvtSelectItem item, PTInfo info, int intersectCount) {
		// Builds the same style, label-style and meta-data children as the template overload, with
		// the label style always empty. It differs in where the spec is placed among the layout's
		// existing set-cell-properties.
		VisualizationSpecification spec = info.getVisualizationSpecification();
		IntervalSpecification intervalSpec = null;
		LabelingSpecification labelingSpec = null;
		GraphSpecification graphSpec = null;
		
		GraphSpecification[] graphSpecs = (GraphSpecification[])spec.findDescendantsOfType(GraphSpecification.class);
		if (graphSpecs.length > 0) {
			graphSpec = graphSpecs[0];
			IntervalSpecification[] intervalSpecs = (IntervalSpecification[])graphSpec.findDescendantsOfType(IntervalSpecification.class);
			if (intervalSpecs.length > 0) {
				intervalSpec = intervalSpecs[0];
				LabelingSpecification[] labelingSpecs = (LabelingSpecification[])intervalSpec.findDescendantsOfType(LabelingSpecification.class);
				if (labelingSpecs.length > 0) {
					labelingSpec = labelingSpecs[0];
				}
			}
		}
		FacetLayoutSpecification[] layoutSpecs = (FacetLayoutSpecification[])spec.findDescendantsOfType(FacetLayoutSpecification.class);
		
		UnionSpecification unionSpec = new UnionSpecification();
		IntersectSpecification intersectSpec = new IntersectSpecification();
		unionSpec.addIntersect(intersectSpec);
		SetCellPropertiesSpecification cellPropertiesSpec = new SetCellPropertiesSpecification(unionSpec);
		//Create spec for the styling of the point or axis. This is had by the graph or an interval of the graph.
		SetStyleSpecification stylingSpec = new SetStyleSpecification();
		stylingSpec.setStyle(new StyleSpecification());
		Identifier identifier = item.getItemInfo().getIdentifier();
		int[] cases = (int[])item.getItemInfo().get(ItemInfo.CASES_KEY);
		if (identifier instanceof IntervalSpecification && cases != null && cases.length > 0) {
			stylingSpec.setTarget(intervalSpec);
		} else {
			stylingSpec.setTarget(graphSpec);
		}
		cellPropertiesSpec.addCellProperty(stylingSpec);
		
		//Create Spec for adjusting colors of axis labels. This is had by the labeling spec of the interval for the relevent axis.
		SetStyleSpecification stylingLabelSpec = new SetStyleSpecification();
		stylingLabelSpec.setStyle(new StyleSpecification());
		stylingLabelSpec.setTarget(labelingSpec);
		cellPropertiesSpec.addCellProperty(stylingLabelSpec);
		
		//Create Spec for keeping the point or axis's CellPropertySpec. This is had by the graph or an interval of the graph.
		SetMetaDataSpecification metaSpec = new SetMetaDataSpecification();
		metaSpec.setMetaData("cellPropId", cellPropertiesSpec.getId());
		metaSpec.setTarget(graphSpec);
		cellPropertiesSpec.addCellProperty(metaSpec);
		
		//Retain values applied by faceting.
		@SuppressWarnings("unchecked")
		ArrayList<VariableSpecification> refVariables = getReferenceVariables(info);	// Variables applied to facet
		String[] facets = (String[])item.getItemInfo().get(ItemInfo.FACET_KEY);			// Values of facet variables
		if (facets != null) {
			for (int i = 0; i < facets.length; i++) {
				if (facets[i] == null)
					continue;
				if (notConstant(refVariables.get(i))) {
					WhereSpecification where = new WhereSpecification();
					where.setVariable(refVariables.get(i));
					where.setIncludeCategories(new String[]{facets[i]});
					intersectSpec.addWhere(where);
				}
			}
		}
			
		//Add union spec to the spec only if any where statements were added.
		if (intersectSpec.getWhereSpecifications().length > 0) 
			cellPropertiesSpec.setUnionChild(unionSpec);
		
		// All existing set-cell-properties are removed and re-added in their original order, so
		// that the new spec can be slotted in front of the first data-cell spec whose where count
		// exceeds intersectCount.
		if (layoutSpecs.length > 0) {
			SetCellPropertiesSpecification[] currentProp = layoutSpecs[0].getSetCellProperties();
			for (SetCellPropertiesSpecification currentSpec: currentProp) {
				layoutSpecs[0].remove(currentSpec);
			}
			
			boolean toAppend = true;
			if (currentProp.length > 0) {
				for (SetCellPropertiesSpecification currentSpec: currentProp) {
					// The where count covers every intersect of the spec. For example, existing
					// [A: 1 where, data; B: 3 wheres, data; C: 2 wheres, not data] with
					// intersectCount 2 produces the order A, new, B, C. When nothing qualifies,
					// the new spec is appended at the end.
					WhereSpecification[] whereSpec = (WhereSpecification[]) currentSpec.findDescendantsOfType(WhereSpecification.class);
					if (whereSpec.length > intersectCount && isDataCellSetCellProperties(currentSpec) && toAppend) {
						layoutSpecs[0].addSetCellProperties(cellPropertiesSpec);
						toAppend = false;
					}
					layoutSpecs[0].addSetCellProperties(currentSpec);
					
				}
			} 
			if (toAppend) {
				layoutSpecs[0].addSetCellProperties(cellPropertiesSpec);
			}
			
			info.getVisualizationSpecification().fireSpecificationChangedEvent(new SpecificationChangeEvent(layoutSpecs[0], "cell property changed"));
			//Update itemInfo with new cellprop.
			item.setCellProperty(cellPropertiesSpec);
		}
		return cellPropertiesSpec;
	}
	
	/** Returns the measurement unit (inches, centimeters, or points) */
	public static String getMeasurementUnit(PTInfo info) {
		// The "pt" default applies only when the measurement system string is empty. Otherwise the
		// unit is derived from that system through DrawUtil.
		String unit = "pt";
		String system = getMeasurementStr(info);
		if(system.length()>0) {
			unit = DrawUtil.getMeasurementUnit(system);
		}
		return unit;
	}

	/** Returns the measurement system (English, Metric, or Points) */
	public static String getMeasurementStr(PTInfo info) {
		// Reads options/general/measurement_system from the UI preferences. When there are no
		// preferences or the stored value is empty, it falls back to the first entry of
		// OUTPUT_MEASUREMENT_SYSTEM_VALUES.
		String msys = "";		// Measurement system
		Preferences prefs = info.getUIUserPrefs();
		if(prefs!=null) {
			msys = prefs.node("options").node(
					"general").get(
					"measurement_system", "");
		}
		if(msys.length()==0) {
			msys = IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[0];
		}
		return msys;
	}
	
	/** Retrieve the SetCellPropertiesSpecification that pertains to the currently-selected data. */
	public static SetCellPropertiesSpecification getSetCellPropertySpec(ItemInfo itInfo, PTInfo info, boolean isColHdr) {
		// Items with no facet values return null at once, because there is nothing to match
		// against where statements.
		String[] facetValue = (String[])itInfo.get(ItemInfo.FACET_KEY);
		if (facetValue == null)					// No reference to properties
			return null;
		Specification spec = getSpecFromItemInfo(itInfo, info);
		// For axes, the selected tick values are merged into the facet values, so that the tick's
		// own category is matched too.
		if (spec instanceof AxisSpecification) {// Add the selected ticks
			String[] selections = (String[])itInfo.get(ItemInfo.TICKS_KEY);
			facetValue = ItemInfoUtils.augment(facetValue, selections);
		}
		// Retrieve the set cell properties for xyiLine or axis
		GraphSpecification graphSpec = ((GraphSpecification[])spec.getTop().findDescendantsOfType(
				GraphSpecification.class))[0];
		// The boolean passed after the facet values is true for non-axis items and false for axes.
		// The lookup always runs against the first graph under the top specification.
		return ItemInfoUtils.getSetCellProperties(graphSpec, getReferenceVariables(info), facetValue, spec instanceof AxisSpecification ? false : true, isColHdr, false);
	}
	
	/**
	 * Retrieves the SetCellPropertySpecification that has a WhereSpecification with the same number of WhereStatements as specified by the
	 * whereCount variable. 
	 * @param item
	 * @param info
	 * @param selectedWheres receives the SetCellPropertySpecs whose intersects have more where statements than whereCount.
	 * @param whereCount The number of where statements that will appear in the SetCellPropertySpecification.
	 * @return A SetCellPropertySpecification that has a WhereSpecification count of whereCount. If a SetCellPropertyFacet does not exist that has a
	 * WhereSpecification count matching whereCount then null will be returned. 
	 */
	public static SetCellPropertiesSpecification getExactSetCellPropertySpecForDataCell(IPvtSelectItem item, PTInfo info, ArrayList<SetCellPropertiesSpecification> selectedWheres, int whereCount) {
		// Returns the data-cell spec whose intersect has exactly whereCount children, and appends
		// every spec with more children to selectedWheres. The output list is never cleared, so
		// callers supply an empty list.
		SetCellPropertiesSpecification exactFacetWhere = null;		// The WhereSpecification (SCPS) with exactly whereCount where statements.
		
		ItemInfo info2 = item.getItemInfo();
		// Retrieve the set cell properties for xyiLine
		Specification specPP = getSpecFromItemInfo(info2, info);
		VisualizationSpecification viz = specPP.getTop();
		
		Set<IntersectSpecification> intersects = new HashSet<IntersectSpecification>();
		// For a nonzero whereCount, the search key is the first non-constant facet variable that
		// has a non-null value. Candidate intersects must have a where whose first included
		// category equals that value and whose variable is that same object.
		if(whereCount != 0) {
			String[] facetValue = (String[])info2.get(ItemInfo.FACET_KEY);
			if (facetValue == null)							// No reference to properties
				return null;
			List<?> refVars = getReferenceVariables(info);
			VariableSpecification variable = null;
			String dataValue = null;
			for (int i = 0; i < facetValue.length; i++) {
	            if (facetValue[i] == null)
	                continue;
	            if (notConstant((VariableSpecification)refVars.get(i))) {
	                variable = (VariableSpecification)refVars.get(i);
	                dataValue = facetValue[i];
	                break;
	            }
	        }
			//Make sure a non-constant facet variable with a value was found.
			if(variable == null || dataValue == null) {
				// With no usable facet variable, null is returned and selectedWheres is left
				// untouched.
				return exactFacetWhere;
			}
			WhereSpecification[] wheres = (WhereSpecification[])viz.findDescendantsOfType(WhereSpecification.class);
			for (WhereSpecification where: wheres) {
				//Make sure the where includes at least one category.
				String[] includes = where.getIncludeCategories();
				if (includes != null && includes.length > 0) {
					//Make sure the where is relevent to our datapoint.
					if (includes[0].equals(dataValue)) {
						//Make sure it deals with the same variables.
						if (where.getVariableSpecification() == variable) {
							// Each matching where's parent is taken as its intersect. Collecting
							// into a set means an intersect reached through several wheres counts
							// once.
							intersects.add((IntersectSpecification)where.getParent());	
						}
					}
				}
			}
			//Remove intersects that do not belong to data cell properties.
			Set<IntersectSpecification> toRemove = new HashSet<IntersectSpecification>();
			for (IntersectSpecification s3 : intersects) {
				if(!isDataCellSetCellProperties(s3))
					toRemove.add(s3);
			}
			intersects.removeAll(toRemove);
		} else {
			// For a zero whereCount, the parent intersect of every where in the visualization is
			// collected, with no variable or data-cell filtering.
			WhereSpecification[] wheres = (WhereSpecification[])viz.findDescendantsOfType(WhereSpecification.class);
			for (WhereSpecification where: wheres) {
				intersects.add((IntersectSpecification)where.getParent());	
			}
		}
		
		//Get the exact where statment.
		for (IntersectSpecification s : intersects) {
			// The result is the first match in HashSet iteration order. That order is not fixed,
			// so when several intersects have the same child count, any of them may be returned.
			if (s.getChildren().length == whereCount) {
				exactFacetWhere = (SetCellPropertiesSpecification) s.findAncestorOfType(SetCellPropertiesSpecification.class);
				 break;
			}
		}
		// Get the items that have more where statements than the exact amount.
		for (IntersectSpecification s : intersects) {
			// Counts all children of the intersect, not only where children. The same spec can be
			// added to selectedWheres more than once if it owns several larger intersects.
			if (s.getChildren().length > whereCount) {
				selectedWheres.add((SetCellPropertiesSpecification) s.findAncestorOfType(SetCellPropertiesSpecification.class));
			}
		}
		return exactFacetWhere;
	}

	/**
	 * Retrieves the SetCellPropertiesSpecification referenced by the item's meta data whose where statements
	 * match whereCount.
	 * @param itInfo the item info holding the meta data. Can be null.
	 * @param info contains the visualizationSpecification.
	 * @param whereCount the number of where statements to match.
	 * @param isColHdr whether an exact match must refer to column variables only.
	 * @return the matching specification, or null if there is none.
	 */
	public static SetCellPropertiesSpecification getSetCellPropertySpec(ItemInfo itInfo, PTInfo info, int whereCount, boolean isColHdr) {
		// Candidate ids come from the "setCellProperties" array in the item's meta map. Each id is
		// resolved against the visualization, and the first acceptable spec is returned.
		SetCellPropertiesSpecification scps = null;
		VisualizationSpecification viz = info.getVisualizationSpecification();
		
		if(itInfo != null) {
			Map<?,?> metaInfo = (Map<?,?>)itInfo.get(ItemInfo.META_KEY);
			if(metaInfo != null) {
				String[] setCellProps = (String[])metaInfo.get("setCellProperties");
				if (setCellProps == null)
					return scps;
				
				for(String cell: setCellProps) {
					if (cell == null)
						continue;
					Specification spec = viz.getSpecification(cell);
					if (spec != null) {
						// Make sure this is the correct Where Count.
						WhereSpecification[] wheres = (WhereSpecification[])spec.findDescendantsOfType(WhereSpecification.class);
						// Every where must hold a single category. An exact count match is
						// accepted, and for column headers only when all its variables are column
						// variables. Otherwise, for whereCount above 1, a spec with at least that
						// many wheres in a single intersect is accepted. For example, whereCount 2
						// accepts 3 wheres in one intersect.
						if (hasSingleInclude(wheres)) {
							if (wheres.length == whereCount) {
                                if (isColHdr) {
                                	if (hasColumnOnly(viz, wheres))
                                		return (SetCellPropertiesSpecification) spec;
                                } else
                                	return (SetCellPropertiesSpecification) spec;
							} else if (whereCount > 1 && wheres.length >= whereCount) {
								//Make sure there is only one intersect statement.
								IntersectSpecification[] intersects = (IntersectSpecification[])spec.findDescendantsOfType(IntersectSpecification.class);
								if (intersects.length == 1)
									return (SetCellPropertiesSpecification) spec;
							}
						}
					}
				}
			}
		}
		
		return scps;
	}
	
	
	/**
	 * Tells whether every where variable sits before the first row-side reference position. With a
	 * minimum facet level of 3, each variable's index in the reference list must be 0 or 1. Any
	 * multi-category where gives false, and an empty array gives true.
	 */
	public static boolean hasColumnOnly(VisualizationSpecification viz, WhereSpecification[] wheres) {
		if (!hasSingleInclude(wheres))
			return false;
		
		boolean column = true;
		GraphSpecification gspec = getFirstGraphSpec(viz);
		ArrayList<?> ivars = BaseTableProperties.getReferenceVariables(viz);
		for (WhereSpecification where : wheres) {
			VariableSpecification var = (VariableSpecification) where.getVariableSpecification();
			// Recomputed on every pass with the same arguments, so the bound is the same for every
			// where.
			int minFacetLevel = BaseTableProperties.getMinimumFacetLevel(gspec, false);
			if (ivars.indexOf(var) >= minFacetLevel-1) {
				column = false;
				break;
			}
		}
		return column;
	}
	
	/**
	 * Retrieves all SetCellPropertySpecifications associated with either row or vertical rules. 
	 * @param graphSpecification the graph specification to retrieve our set cell property specification from.
	 * @return An ArrayList of all SetCellPropertySpecifications that deal with row and vertical rules.
	 */
	public static ArrayList<SetCellPropertiesSpecification> findSetCellPropertiesSpecsForRowOrCol(GraphSpecification graphSpecification) {
		// Keeps a spec only when it has exactly one where descendant and a SetStyle aimed at the
		// graph itself. Specs with more wheres, or with styles aimed elsewhere, are excluded.
		ArrayList<SetCellPropertiesSpecification> scpsToReturn = new ArrayList<SetCellPropertiesSpecification>();
		SetCellPropertiesSpecification[] scpsSpecs = (SetCellPropertiesSpecification[]) graphSpecification.findDescendantsOfType(SetCellPropertiesSpecification.class);
		for (SetCellPropertiesSpecification scps : scpsSpecs) {
			//Make sure this is either a vertical or row rule.
			WhereSpecification[] whereSpecification = (WhereSpecification[])scps.findDescendantsOfType(WhereSpecification.class);
			SetStyleSpecification setStyle = BaseTableProperties.findSetStyleWithTarget(scps, graphSpecification);
			if (whereSpecification != null && whereSpecification.length == 1 && setStyle != null)
				scpsToReturn.add(scps);
		}
		return scpsToReturn;
	}
	
	/**
	 * Given a collection of editor hit information objects and a point,
	 * a Specification appropriate to this hit test is returned.
	 * 
	 * @param hitInfos
	 *            Collection of EditorHitInfo objects.
	 * @param hitTestInfo
	 *            the point being tested.
	 * @return Specification appropriate to this hit test.
	 */
	public static Specification getSpecAtPoint(Collection<EditorHitInfo> hitInfos, Point hitTestInfo) {
		// Only hit infos containing the point count, and a null point matches nothing. The first
		// interval, major-ticks, label, table-layout or label-frame hit wins at once. A graph hit
		// is remembered, the last one seen, and used only when no specific hit exists.
		Specification mainSpec = null;
		Specification graphSpec = null;
		for (EditorHitInfo ehi : hitInfos) {
			if ((hitTestInfo != null) && (ehi.contains(hitTestInfo))) {
				Specification ehiSpec = ehi.getSpecification();
				if (ehiSpec instanceof IntervalSpecification 
						|| ehiSpec instanceof MajorTicksSpecification
						|| ehiSpec instanceof LabelSpecification
						|| ehiSpec instanceof TableLayoutSpecification
						|| ehiSpec instanceof LabelFrameSpecification) {
					mainSpec = ehiSpec;
					break;
				} else if (ehiSpec instanceof GraphSpecification) {
					graphSpec = ehiSpec;
				}
			}
		}
		if(mainSpec == null) {
			// Fall back to the graph when nothing more specific was hit.
			mainSpec = graphSpec;
		}
		return mainSpec;
	}
	
	/**
	 * this returns whether or not the specification is a footnote.
	 * @param mainSpec the specification to check to determine whether or not it is a footnote
	 * @return whether or not the specification is a footnote
	 */
	public static boolean isFootnote(Specification mainSpec) {
		// A label counts as a footnote when its grandparent is not the root visualization. A title
		// label under a frame that hangs directly off the root is therefore not one. Label frames
		// defer to the shared footnote-frame test.
		boolean isFootnote = false;
		if (mainSpec instanceof LabelSpecification) {
			if (!(((LabelSpecification)mainSpec).getParent().getParent() instanceof VisualizationSpecification)) {
				isFootnote = true;
			}
		} else if (mainSpec instanceof LabelFrameSpecification) {
			isFootnote = isFootnoteFrame((LabelFrameSpecification) mainSpec);
		}
		return isFootnote;
	}
	
	/**
	 * This returns whether or not an item has a specification that contains a footnote frame.
	 * @param info the info that contains the specification. this cannot be null.
	 * @param item the item that we are testing the specification of
	 * @return whether or not an item has a specification that contains a footnote frame.
	 */
	public static boolean isFootnote(PTInfo info, IPvtSelectItem item) {
		// Resolves the item by name, takes its nearest label-frame ancestor, and requires that
		// frame both to sit below the root and to pass the footnote-frame test.
		boolean isFootnote = false;
		AbstractSpecification specification = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(item.getName());
		if (specification != null) { 
			LabelFrameSpecification frame = (LabelFrameSpecification) specification.findAncestorOfType(LabelFrameSpecification.class);
			if (frame != null) {
				if(!(frame.getParent() instanceof VisualizationSpecification)) {
					if (isFootnoteFrame(frame)) {
						isFootnote = true;
					}
				} 
			}
		}
		return isFootnote;
	}
	
	/**
	 * This returns whether or not an item has a specification in a footnote frame that contains text markers.
	 * @param info the info that contains the specification. this cannot be null.
	 * @param item the item that we are testing the specification of
	 * @return whether or not an item is in a footnote frame with at least one text specification.
	 */
	public static boolean isFootnoteWithMarker(PTInfo info, IPvtSelectItem item) {
		// Unlike isFootnote, this does not check where the frame sits. It needs a footnote frame
		// with at least one TextSpecification anywhere beneath it.
		boolean isFootnote = false;
		AbstractSpecification specification = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(item.getName());
		if (specification != null) { 
			LabelFrameSpecification frame = (LabelFrameSpecification) specification.findAncestorOfType(LabelFrameSpecification.class);
			if (frame != null) {
				if (isFootnoteFrame(frame)) {
					TextSpecification[] texts = (TextSpecification[])frame.findDescendantsOfType(TextSpecification.class);
					if (texts.length > 0) {
						isFootnote = true;
					}
				}
			}
		}
		return isFootnote;
	}
	
	/**
	 * Returns true if the given LabelFrameSpecification is a footnote frame.
	 * @param frame
	 * 			the LabelFrameSpecification to determine whether or not its a footnote
	 * @return
	 * 			Returns true if the given LabelFrameSpecification is a footnote.
	 */
	public static boolean isFootnoteFrame(LabelFrameSpecification frame) {
		return BaseTableProperties.isFootnoteFrame(frame);
	}
	
	/**
	 * returns whether or not an item is a caption, i.e. it is in a label frame that is not the title
	 * and is not a footnote with markers
	 * @param info the info that contains the specification. this cannot be null
	 * @param item the item that we are testing the specification of
	 * @return whether or not an item is a caption
	 */
	public static boolean isCaption(PTInfo info, IPvtSelectItem item) {
		// A frame below the root counts as a caption unless it is a footnote frame with text. A
		// footnote frame that has no TextSpecification therefore also reports as a caption.
		boolean isCaption = false;
		AbstractSpecification specification = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(item.getName());
		if (specification != null) { 
			LabelFrameSpecification frame = (LabelFrameSpecification) specification.findAncestorOfType(LabelFrameSpecification.class);
			if (frame != null) {
				if(!(frame.getParent() instanceof VisualizationSpecification)) {
					isCaption = !isFootnoteWithMarker(info, item);
				}
			}
		}
		return isCaption;
	}
	
	/**
	 * returns whether or not an item is the table title
	 * @param info the info that contains the specification. this cannot be null
	 * @param item the item that we are testing the specification of
	 * @return whether or not an item is in the title frame
	 */
	public static boolean isTableTitle(PTInfo info, IPvtSelectItem item) {
		// True only when the item's nearest label frame hangs directly off the root visualization.
		// Items outside any label frame return false.
		boolean isTitle = false;
		AbstractSpecification specification = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(item.getName());
		if (specification != null) { 
			LabelFrameSpecification frame = (LabelFrameSpecification) specification.findAncestorOfType(LabelFrameSpecification.class);
			if (frame != null) {
				isTitle = frame.getParent() instanceof VisualizationSpecification;
			}
		}
		return isTitle; 
	}

	
	/**
	 * True when the enclosing label frame holds a description group that targets a
	 * FacetingSpecification. The early return is the only path that yields true.
	 */
	public static boolean isLayer(PTInfo ptInfo, IPvtSelectItem iPvtSelectItem) {
		boolean actual = false;
		AbstractSpecification spec;
		VisualizationSpecification viz = ptInfo.getVisualizationSpecification();
		spec = (AbstractSpecification) viz.getSpecification(iPvtSelectItem.getName());
		if (spec != null) {
			LabelFrameSpecification lfs = (LabelFrameSpecification) 
					spec.findAncestorOfType(LabelFrameSpecification.class);
					if (lfs != null) {
				DescriptionGroupSpecification[] dgs = (DescriptionGroupSpecification[]) lfs.findDescendantsOfType(DescriptionGroupSpecification.class);
				for (DescriptionGroupSpecification dg : dgs) {
					if (dg.getTarget() instanceof FacetingSpecification) {
						return true;
					}
				}
			}
		}
		return actual;
	}
	
	/**
	 * Intervals and graphs both count as data cells, matched without regard to case.
	 */
	public static boolean isDataCell(IPvtSelectItem iPvtSelectItem) {
		String idType = iPvtSelectItem.getItemInfo().getIdentifier().getIdType();
		boolean actual = false;
		if (idType.equalsIgnoreCase("interval")) {
			actual = true;
		}
		else if (idType.equalsIgnoreCase("graph")) {
			actual = true;
		}
		return actual;
	}
	
	/**
	 * Stricter than the item overload: an interval counts only when it has a LabelingSpecification
	 * descendant. A graph always counts.
	 */
	public static boolean isDataCell(AbstractSpecification spec) {
		String idType = spec.getIdType();
		boolean actual = false;
		if (idType.equalsIgnoreCase("interval")) {
			LabelingSpecification[] lsArray = (LabelingSpecification[]) spec.findDescendantsOfType(LabelingSpecification.class);
			if (lsArray.length > 0) {
				actual = true;
			}
		}
		else if (idType.equalsIgnoreCase("graph")) {
			actual = true;
		}
		return actual;
	}
	
	/**
	 * Any spec whose id type is "axis", in any letter case, is treated as a dimension title.
	 */
	public static boolean isDimensionTitle(AbstractSpecification spec) {
		String idType = spec.getIdType();
		boolean actual = false;
		if (idType.equalsIgnoreCase("axis")) {
			actual = true;
		}
		return actual;
	}
	
	/**
	 * Same test as the spec overload, applied to the identifier of the item's info.
	 */
	public static boolean isDimensionTitle(IPvtSelectItem item) {
		boolean actual = false;
		Identifier id = item.getItemInfo().getIdentifier();
		String idType = id.getIdType();
		if (idType.equalsIgnoreCase("axis")) {
			actual = true;
		}
		return actual;
	}
	
	/**
	 * A corner cell is either a label with no label-frame ancestor at any depth, or the table
	 * layout itself.
	 */
	public static boolean isCornerCell(IPvtSelectItem item) {
		boolean actual = false;
		Identifier id = item.getItemInfo().getIdentifier();
		if ((id instanceof LabelSpecification && !isLabelFrameParent((AbstractSpecification)id)) 
				|| id instanceof TableLayoutSpecification) {
			actual = true;
		}
		return actual;
	}
	
	/**
	 * Unlike the other type checks, this comparison is case-sensitive.
	 */
	public static boolean isDataCellSimple(IPvtSelectItem item) {
		boolean isDataCellSimple = false;
		String idType = item.getItemInfo().getIdentifier().getIdType();
		if ("simple".equals(idType)) {
			isDataCellSimple = true;
		}
		return isDataCellSimple;
	}
	
	/**
	 * Index 0 of the measurement system list maps to points, 1 to inches and 2 to centimetres. Any
	 * other string also yields points.
	 */
	public static UnitType toVizUnitType(String unitType) {
		UnitType ut = UnitType.PT;
		if (unitType.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[0])) {
			ut = UnitType.PT;
		}
		else if (unitType.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[1])) {
			ut = UnitType.IN;
		}
		else if (unitType.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[2])) {
			ut = UnitType.CM;
		}
		return ut;
	}
	
	/**
	 * Accepts only digit characters, including non-ASCII digits that Character.isDigit recognises.
	 * A sign makes it false, so "-5" fails. An empty string returns true.
	 */
	public static boolean isInteger(String num) {
		boolean actual = true;
		char[] cArray = num.toCharArray();
		for (char c : cArray) {
			if (!Character.isDigit(c))  {
				actual = false;
				break;
			}
		}
		return actual;
	}
	
	/**
	 * A FOOTNOTE purpose selects footnote frames, and every other purpose selects title frames.
	 */
	public static void showOrHideLabelFrames(VisualizationSpecification viz, 
			LabelPurposeType labelPurpose, boolean isShown) {
		ArrayList<LabelFrameSpecification> frameLabelList = findLabelFrames(viz, labelPurpose == LabelPurposeType.FOOTNOTE ? BaseTableProperties.FramePurposeType.FOOTNOTE : BaseTableProperties.FramePurposeType.TITLE);
		for (LabelFrameSpecification lfs : frameLabelList) {
			showOrHideLabelFrame(viz, lfs, labelPurpose, isShown);
		}
	}
	
	/**
	 * The frame style controls visibility. Footnote frames also show or hide their markers in the
	 * cells that reference them.
	 */
	public static void showOrHideLabelFrame(VisualizationSpecification viz, 
			LabelFrameSpecification lfs, LabelPurposeType labelPurpose, boolean isShown) {
		if (lfs == null) {
			return;
		}
		FrameStyle frameStyle = lfs.getStyle();
		if (frameStyle != null) {
			frameStyle.setVisible(isShown);
		}
		if (labelPurpose == LabelPurposeType.FOOTNOTE) {
			LabelSpecification label = lfs.getLabelChild();
			showOrHideFootnoteDenoteForLabelSpec(viz, label, isShown);
		}
	}
	
	/**
	 * Each distinct marker text is handled once. The defining spec's denote is updated, then
	 * matching footnote mappings, then the text's own visibility.
	 */
	public static void showOrHideFootnoteDenoteForLabelSpec(VisualizationSpecification viz, LabelSpecification label, 
			boolean isShown) {
		ArrayList<TextSpecification> tsArray = getMarkerTextSpecs(label);
		String denoteRef = "";
		String marker = "";
		for (TextSpecification ts : tsArray) {
			String usesRef = ts.getUsesReference();
			//defines ref is the uses ref without dashes
			String defineRef = usesRef.replace("-", "");
			String denoteTxt = ts.getText();
			
			// The marker is the text up to its first dot. For example, uses reference "s-3" with
			// text "a." gives define reference "s3" and marker "a", while text without a dot is
			// used whole.
			int dotPos = denoteTxt.indexOf(".");
			if (dotPos > -1) {
				marker = denoteTxt.substring(0, dotPos);
			}
			else {
				marker = denoteTxt;
			}
			//set footnote denotes on the defining specification
			Specification sp = findFootnoteDefineRef(viz, defineRef);
			if (sp != null) {
				showOrHideFootnoteDenote(sp, marker, isShown);
			}
			
			FootnotesSpecification[] fss = (FootnotesSpecification[]) viz.findDescendantsOfType(FootnotesSpecification.class);
			if (fss.length > 0) {
				for (FootnotesSpecification fs : fss) {
					for (FootnoteMappingSpecification fms : fs.getAestheticMappings()) {
						// Footnote mappings are matched on the raw uses reference, dashes
						// included, whereas the defining spec above was found by the dash-free
						// form.
						if (usesRef.equals(fms.getDefinesReference())) {
							//special markers are left unchanged
							if (!isSpecialMarker(usesRef)) {
								if (isShown == true) {
									fms.setToAesthetic(marker);
								}
								else {
									fms.setToAesthetic(null);
								}
								// Stops after the first matching mapping in each footnotes spec.
								// Special markers are skipped and the search continues.
								break;
							}
						}
					}
				}
			}
			
			TextStyle style = ts.getStyle();
			if (style != null) {
				style.setVisible(isShown);
			}
		}
	}
	
	/**
	 * Keeps the first text for each distinct uses reference, in descendant order. Texts without a
	 * uses reference are ignored.
	 */
	public static ArrayList<TextSpecification> getMarkerTextSpecs(Specification spec) {
		ArrayList<TextSpecification> tsList = new ArrayList<TextSpecification>();
		TextSpecification[] tsArray = (TextSpecification[]) 
				spec.findDescendantsOfType(TextSpecification.class);
		for (TextSpecification ts : tsArray) {
			String usesRef = ts.getUsesReference();
			if (usesRef == null) {
				continue;
			}
			if (!containUsesReference(tsList, usesRef)) {
				tsList.add(ts);
			}
		}
		return tsList;
	}
	
	public static ArrayList<TextSpecification> getNoneMarkerTextSpecs(Specification spec) {
		ArrayList<TextSpecification> tsList = new ArrayList<TextSpecification>();
		TextSpecification[] tsArray = (TextSpecification[]) 
				spec.findDescendantsOfType(TextSpecification.class);
		for (int i = 0; i < tsArray.length; i++) {
			// Only texts at odd positions in the descendant array are considered. With five texts,
			// indices 1 and 3 are read, and each must also carry an unseen uses reference.
			if (i % 2 != 0) {
				String usesRef = tsArray[i].getUsesReference();
				if (usesRef == null) {
					continue;
				}
				if (!containUsesReference(tsList, usesRef)) {
					tsList.add(tsArray[i]);
				}
			}
		}
		return tsList;
	}
	
	/**
	 * Shared with table export code, so marker identity is decided in one place.
	 */
	public static boolean containUsesReference(ArrayList<TextSpecification> tsList, String usesRef) {
		return BaseTableProperties.containUsesReference(tsList, usesRef);
	}
	
	//show or hide footnote denotes for combined variables
	public static void showOrHideFootnoteDenoteForCombined(VisualizationSpecification viz, 
			TextSpecification defineRef, boolean isShown) {
		String usesRef = defineRef.getUsesReference();
		String denoteRef = defineRef.getText().trim();
		// Trailing-dot text has every dot removed, not only the last one. "1." becomes "1", and
		// "1.2." becomes "12".
		if (denoteRef != null && denoteRef.endsWith(".")) {
			denoteRef = denoteRef.replace(".", "");
		}
		//set footnote denotes
		if (denoteRef != null && denoteRef.length() > 0) {
			// Unlike the label-spec path, the lookup uses the uses reference as it stands, with no
			// dash stripping.
			Specification sp = findFootnoteDefineRef(viz, usesRef);
			showOrHideFootnoteDenote(sp, denoteRef, isShown);
		}
	}
	
	/**
	 * Null is ignored. Affixes set their value and texts set their text, to the marker or to an
	 * empty string, and then the separator before a neighbouring marker is fixed up.
	 */
	public static void showOrHideFootnoteDenote(Specification sp, String denoteRef, boolean isShown) {
		if (sp == null) {
			return;
		}
		if (sp instanceof AffixSpecification) {
			AffixSpecification afSpec = (AffixSpecification)sp;
			if (isShown == true) {
				afSpec.setValue(denoteRef);
			}
			else {
				afSpec.setValue("");
			}
			addOrRemoveMarkerSeparatorAsNeeded(afSpec, isShown);
		}
		else if (sp instanceof TextSpecification) {
			TextSpecification txtSpec = (TextSpecification)sp;
			if (isShown == true) {
				txtSpec.setText(denoteRef);
			}
			else {
				txtSpec.setText("");
			}
			addOrRemoveMarkerSeparatorAsNeeded(txtSpec, isShown);
		}
	}
	
	/**
	 * Finds the variable's index among the operands of a nest under the first cross, and returns
	 * the facet level at that index plus one.
	 */
	public static FacetLevelSpecification findFacetLevelSpecForVariable(VariableSpecification var) {
		FacetLevelSpecification facetLevelSpec = null;
		
		ArrayList<VariableSpecification> varList = new ArrayList<VariableSpecification>();
		FacetingSpecification[] fs = (FacetingSpecification[]) var.getTop().findDescendantsOfType(FacetingSpecification.class);
		if (fs.length > 0) {
			CrossSpecification cs = (CrossSpecification) findFirstDescendantOfType(fs[0], CrossSpecification.class);
			if (cs != null) {
				Specification[] children = cs.getChildren();
				if (children != null && children.length > 0) {
					for (Specification child : children) {
						if (child instanceof NestSpecification) {
							NestSpecification ns = (NestSpecification)child;
							Specification[] varRefSp = ns.getOperands();
							// Each nest child overwrites varList, so only the last nest's operands
							// count. A variable at index 1 there maps to facet level 2.
							varList = referencesToVariables(varRefSp);
						}
					}
				}
				GraphSpecification graph = (GraphSpecification) 
						cs.findAncestorOfType(GraphSpecification.class);
				//find out the facet level
				int level = varList.indexOf(var);
				if (level >= 0) {
					facetLevelSpec = findFacetLevelSpec(graph, level + 1);
				}
			}
		}
		return facetLevelSpec;
	}
	
	/**
	 * Returns the first facet level whose number equals level, or null. Every facet level reached
	 * must have a non-null level number.
	 */
	public static FacetLevelSpecification findFacetLevelSpec(GraphSpecification graphSpec, int level) {
		FacetLevelSpecification fls = null;
		FacetLevelSpecification[] facetLevels = 
				(FacetLevelSpecification[]) graphSpec.findDescendantsOfType(FacetLevelSpecification.class);
		for (FacetLevelSpecification flc : facetLevels) {
			if (flc.getLevel().intValue() == level) {
				fls = flc;
				break;
			}
		}
		return fls;
	}
	
	/**
	 * Scans dimension references from position level minus diff onward for the first
	 * dimension-label variable, then converts that position back by adding diff. For example, diff
	 * 3 and level 4 start the scan at index 1, and a label variable at index 2 gives level 5. With
	 * no label found, the original level is kept.
	 */
	public static FacetLevelSpecification findFacetLevelForDimensionLabelOf(GraphSpecification graph, 
			FacetLevelSpecification facetLevel) {
		boolean isRef = BaseTableProperties.isFacetLevelOnRowHeader(facetLevel);
		int diff = BaseTableProperties.getMinimumFacetLevel(graph, !isRef);
		int alevel = facetLevel.getLevel().intValue();
		ArrayList<VariableReferenceSpecification> refs = 
				BaseTableProperties.getDimensionRefs(graph, isRef, !isRef);
		int rlevel = alevel;
		for (int i = alevel - diff; i < refs.size(); i++) {
			VariableSpecification ds = refs.get(i).getReference();
			if (BaseTableProperties.isDimensionLabelVariable(ds)) {
				rlevel = i + diff;
				break;
			}
		}
		
		return findFacetLevelSpec(graph, rlevel);
	}
	
	//find first level of the dimension label
	public static FacetLevelSpecification findFirstFacetLevelOfDimensionLabel(GraphSpecification graph, 
			boolean isRef) {
		int diff = BaseTableProperties.getMinimumFacetLevel(graph, !isRef);
		ArrayList<VariableReferenceSpecification> refs = 
				BaseTableProperties.getDimensionRefs(graph, isRef, !isRef);
		
		int rlevel = -1;
		// The loop does not stop at a match, so the last derived variable with an empty value map
		// sets the level. With no match, -1 is passed on.
		for (int i = 0; i < refs.size(); i++) {
			VariableSpecification ds = refs.get(i).getReference();
			//look for derived variables with an empty value map
			if (ds instanceof DerivedVariableSpecification) {
				ValueMapEntrySpecification[] vmList = ((DerivedVariableSpecification)ds).getValueMapChildren();
				if (vmList != null && vmList.length == 0) {
					rlevel = i + diff;
				}
			}
		}
		
		return findFacetLevelSpec(graph, rlevel);
	}
	
	/**
	 * Only when the title sits in the corner is the visible-label check made; otherwise the answer
	 * is false.
	 */
	public static boolean hasVisibleDimensionLabelInCorner(GraphSpecification graph) {
		if (BaseTableProperties.isTitleInCorner(graph)) {
			return BaseTableProperties.hasVisibleDimensionLabel(graph, true);
		}
		return false;
	}
	
	/**
	 * Writes to visFile.xml in the process working directory. Any failure is printed and not
	 * rethrown.
	 */
	public static void writeVisToFile(VisualizationSpecification viz) {
		String fileName = "visFile.xml";
		try {
			FileWriter fw = new FileWriter(fileName);
			viz.writeXml(fw);
			fw.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses only the top-left corner of the first data cell rectangle.
	 */
	public static Point getFirstDataCellLocation(PTInfo ptInfo) {
		Rectangle firstDataRect = ptInfo.getDataCellRect();
		return new Point(firstDataRect.x, firstDataRect.y);
	}
	
	/**
	 * The spec under the start point decides which hit regions take part, and the result is the
	 * union of their bounds.
	 */
	public static Rectangle getMultiSelectedArea(Collection<EditorHitInfo> hitInfoCol, 
			Point startPt, Point endPt) {
		if (startPt == null || endPt == null) {
			return null;
		}
		Specification sp = getSpecAtPoint(hitInfoCol, startPt);
		ArrayList<Shape> shapes = new ArrayList<Shape>();
		// Normalises the drag so that either corner can come first. Start (50,40) and end (10,30)
		// give x 10, y 30, width 40, height 10.
		int x0 = Math.min(startPt.x, endPt.x);
		int y0 = Math.min(startPt.y, endPt.y);
		int x1 = Math.max(startPt.x, endPt.x);
		int y1 = Math.max(startPt.y, endPt.y);
		
		// Width and height are at least 2, so a click without a drag still covers a 2 by 2 area.
		x1 = Math.max(2, Math.abs(x1 - x0));
		y1 = Math.max(2, Math.abs(y1 - y0));
			
		Rectangle multiRect = new Rectangle(x0, y0, x1, y1);
		Rectangle multiRect1 = (Rectangle) multiRect.clone();
		// The grown copy extends one pixel beyond the drag on every side. addSelectedShape
		// requires a region's bounds to meet both rectangles.
		multiRect1.grow(1, 1);
		for (EditorHitInfo hitInfo : hitInfoCol) {
			// A region qualifies when it has the start spec, when it is a footnote, or when it is
			// a graph region and the drag started on an interval. Graph regions must also have a
			// subtype.
			if (hitInfo.getSpecification() == sp || isFootnote(hitInfo.getSpecification()) || 
					("graph".equals(hitInfo.getType()) && sp instanceof IntervalSpecification)) {
				if ("graph".equals(hitInfo.getType())) {
					if (hitInfo.getSubType() != null) {
						addSelectedShape(hitInfo, multiRect, multiRect1, shapes);
					}
				}
				else {
					addSelectedShape(hitInfo, multiRect, multiRect1, shapes);
				}
			}
		}
		
		//find out the bounds of the shapes
		Rectangle rect = null;
		// Returns null when no region qualified.
		for (Shape shape : shapes) {
			if (rect == null) {
				rect = shape.getBounds();
			}
			else {
				rect = rect.union(shape.getBounds());
			}
		}
		return rect;
	}
	
	/**
	 * Searches five places in order. Footnote mappings, format-mapping affixes and
	 * set-cell-property affixes return their first match at once. Facet-level label texts are
	 * searched next, and label-frame texts only when nothing else matched.
	 */
	public static Specification findFootnoteDefineRef(VisualizationSpecification viz, String defineRef) {
		Specification retSpec = null;
		FootnotesSpecification fts = BaseTableProperties.getFootnotesSpecification(viz);
		if (fts != null) {
			//check if there is footnote specification
			for (FootnoteMappingSpecification spec : fts.getAestheticMappings()) {
				String specRef = spec.getDefinesReference();
				if (specRef != null && specRef.equals(defineRef)) {
					return spec;
				}
			}
		}
		
		//find AffixSpecification
		FormatMappingSpecification[] fsps = (FormatMappingSpecification[]) 
				viz.findDescendantsOfType(FormatMappingSpecification.class);
		for (FormatMappingSpecification f : fsps) {
			AffixSpecification[] afs = (AffixSpecification[]) 
					f.findDescendantsOfType(AffixSpecification.class);
			for (AffixSpecification af : afs) {
				String ref = af.getDefinesReference();
				if (ref != null && ref.equals(defineRef)) {
					return af;
				}
			}
		}
		
		SetCellPropertiesSpecification[] scps = (SetCellPropertiesSpecification[])
				viz.findDescendantsOfType(SetCellPropertiesSpecification.class);
		for (SetCellPropertiesSpecification scp : scps) {
			SetFormatSpecification[] sfcp = (SetFormatSpecification[])
					scp.findDescendantsOfType(SetFormatSpecification.class);
			for (SetFormatSpecification ss : sfcp) {
				AffixSpecification[] afcp = (AffixSpecification[])
						ss.findDescendantsOfType(AffixSpecification.class);
				for (AffixSpecification af : afcp) {
					String ref = af.getDefinesReference();
					if (ref != null && ref.equals(defineRef)) {
						return af;
					}
				}
			}
		}
		
		FacetLevelSpecification[] fcls = (FacetLevelSpecification[])
				viz.findDescendantsOfType(FacetLevelSpecification.class);
		// The break leaves only the text loop, so a match in a later facet level replaces one
		// found in an earlier level.
		for (FacetLevelSpecification flc : fcls) {
			LabelSpecification ls = (LabelSpecification)
					findFirstDescendantOfType(flc, LabelSpecification.class);
			if (ls != null) {
				for (TextSpecification ts : ls.getTextSpecifications()) {
					String ref = ts.getDefinesReference();
					if (ref != null && ref.equals(defineRef)) {
						retSpec = ts;
						break;
					}
				}
			}
		}
		
		//finally check the texts of the label frames
		if (retSpec == null) {
			// Only labels that have a label purpose are searched.
			LabelFrameSpecification[] frames = (LabelFrameSpecification[])
					viz.findDescendantsOfType(LabelFrameSpecification.class);
			for (LabelFrameSpecification frame : frames) {
				LabelSpecification ls = frame.getLabelChild();
				if (ls != null && ls.getLabelPurpose() != null) {
					for (TextSpecification ts : ls.getTextSpecifications()) {
						String ref = ts.getDefinesReference();
						if (ref != null && ref.equals(defineRef)) {
							retSpec = ts;
							break;
						}
					}
				}
			}
		}
		return retSpec;
	}
	
	/**
	 * Each entry must parse as an int, or NumberFormatException reaches the caller. A null array
	 * throws too.
	 */
	public static int[] string2IntArray(String[] strs) {
		int[] result = new int[strs.length];
		for (int i = 0; i < strs.length; i++) {
			result[i] = Integer.parseInt(strs[i]);
		}
		return result;
	}
	
	/**
	 * Finds the item's format spec first, then strips its affixes from the value.
	 */
	public static String stripPrefixSuffix(String value, IPvtSelectItem item, PTInfo ptInfo) {
		FormatSpecification formatSpec = getFormatSpecForItem(item, ptInfo);
		return stripPrefixSuffix(value, formatSpec);
	}
	
	/**
	 * Removes the prefix only when the value starts with it, and the suffix only when the value
	 * ends with it, each at most once. With prefix "$" and suffix "%", "$12%" becomes "12". A null
	 * or empty value, or a null format, returns the value unchanged.
	 */
	public static String stripPrefixSuffix(String value, FormatSpecification formatSpec) {
		String s = value;
		
		if (formatSpec != null && value != null && value.length() > 0) {
			String prefix = formatSpec.getPrefix();
			String suffix = formatSpec.getSuffix();
			
			if (prefix != null && prefix.length() > 0 && s.startsWith(prefix)) {
				s = s.substring(prefix.length());
			}
			if (suffix != null && suffix.length() > 0 && s.endsWith(suffix)) {
				s = s.substring(0, s.length() - suffix.length());
			}
		}
		
		return s;
	}
	


    /**
     * Tries the data-cell format aesthetic first: the mapping matched by the cell's value supplies
     * the format.
     */
    public static FormatSpecification getFormatSpecForItem(IPvtSelectItem targetItem, PTInfo ptInfo)
    {
        FormatSpecification formatSpec = null;
        
        FormatAestheticSpecification aesSpec = getFormatAesSpecForItem(targetItem);
        if (aesSpec != null) {
            FormatMappingSpecification mappingSpec = getFormatMappingForItem(targetItem, ptInfo, aesSpec, false);
            if (mappingSpec != null) {
                formatSpec = mappingSpec.getFormatChild();
                if (formatSpec != null) {
                    return formatSpec;
                }
            }
        }
        
        // Falls back to the meta item's set-cell-properties, tried by facet values, then with one
        // where, then with none. The first SetFormat child found supplies the format.
        ItemInfo targetItemInfo = targetItem.getMetaItemInfo();
        if (targetItemInfo==null) return null;
        
        SetCellPropertiesSpecification cellSpec = getSetCellPropertySpec(targetItemInfo, ptInfo, false);
        if (cellSpec==null) {
        	cellSpec = EditorUtil.getSetCellPropertySpec(targetItemInfo, ptInfo, 1, false);
        }
        if (cellSpec==null) {
        	cellSpec = EditorUtil.getSetCellPropertySpec(targetItemInfo, ptInfo, 0, false);
        }
        if (cellSpec==null) return null;
        
        SetFormatSpecification[] formatSpecs = (SetFormatSpecification[])cellSpec.findDescendantsOfType(SetFormatSpecification.class);
        if (formatSpecs.length>0) {
            formatSpec =  formatSpecs[0].getFormatChild();
        }
        return formatSpec;
    }

    /**
     * Always adds both affixes when present, without checking whether the text already has them.
     * With prefix "$" and suffix "%", "12" becomes "$12%". Null or empty input is returned as is.
     */
    public static String addPrefixSuffix(final String aString, final FormatSpecification aFormatSpecification) {
        String result = aString;
        if (aFormatSpecification != null && aString != null && aString.length() > 0) {
	        String prefix = aFormatSpecification.getPrefix();
	        String suffix = aFormatSpecification.getSuffix();
	        if (prefix != null && prefix.length() > 0) {
	            result = prefix + result;
	        }
	        if (suffix != null && suffix.length() > 0) {
	            result = result + suffix;
	        }
        }
        return result;
    }
    
    /**
     * Only a derived variable whose value begins with the exact text "constant(" counts.
     */
    public static boolean isDimensionVariable(VariableSpecification varSpec) {
        boolean isDimVariable = false;
        if (varSpec instanceof DerivedVariableSpecification) {
            String varName = ((DerivedVariableSpecification)varSpec).getValue();
            if (varName != null && varName.startsWith("constant(")) {
                isDimVariable = true;
            }
        }
        return isDimVariable;
    }
    /**
     * The container's first shape bounds shrink by one pixel on every side, so items that only
     * touch its border are excluded. Bounds (10,10,100,50) become (11,11,98,48). Returns null when
     * the container has no shapes.
     */
    public static ArrayList<ItemInfo> getContainedItemInfos(ItemInfo containerItemInfo, ItemInfo[] containedItemInfos) {
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
        Shape[] shapes = (Shape[])containerItemInfo.get(ItemInfo.SHAPE_KEY);
        if (shapes == null) {
            return null;
        }
        Rectangle containerRect = shapes[0].getBounds();
        containerRect.grow(-1, -1);
        for (ItemInfo containedChoice : containedItemInfos) {
        	   shapes = (Shape[])containedChoice.get(ItemInfo.SHAPE_KEY);
        	   Rectangle containedRect = shapes[0].getBounds();
        	   // Candidates must have styled content or meta data. Label frames that only wrap
        	   // other items carry neither and are skipped.
        	   if (containerRect.intersects(containedRect)) {
        		   // skip labelframes which don't have their own content
        		   if (containedChoice.get(ItemInfo.CONTENT_KEY_STYLED) != null || containedChoice.get(ItemInfo.META_KEY) != null) {
                       result.add(containedChoice);
        		   }
        	   }
        }
        return result;
    }
    
    /**
     * Joins the words with no separator. A null array gives null, and a null element appears as
     * the text "null".
     */
    public static String arrayToString(String[] words) {
    	if (words == null) return null;
        StringBuffer result = new StringBuffer();
        for (String word : words) {
            result.append(word);
        }
        return result.toString();
    }
    
	/**
	 * The item's name must resolve to an AxisSpecification. The new spec styles that axis's major
	 * ticks for the category given by label.
	 */
	public static SetCellPropertiesSpecification createSetCellPropertiesForLabel(IPvtSelectItem dimensionLabelAxisInfo, String label, PTInfo ptInfo, boolean addFrameSpec) {
	    // Create <union> under <set-cell-property>
	    // create <intersect> under <union>
	    //
		UnionSpecification unionSpec = new UnionSpecification();
		IntersectSpecification intersectSpec = new IntersectSpecification();
	    unionSpec.addIntersect(intersectSpec);
	    SetCellPropertiesSpecification cellPropertiesSpec = new SetCellPropertiesSpecification();
	    AxisSpecification axisSpec = (AxisSpecification)ptInfo.getVisualizationSpecification().getSpecification(dimensionLabelAxisInfo.getName());
	    FacetLayoutSpecification facetLayoutSpec = (FacetLayoutSpecification)axisSpec.findAncestorOfType(FacetLayoutSpecification.class);
	    GraphSpecification graphSpec = (GraphSpecification)axisSpec.findAncestorOfType(GraphSpecification.class);
	    		
	    // only proceed if the axis sits inside a facet layout; otherwise the cell properties spec stays empty
	    if (facetLayoutSpec != null) {
	        // Create <set target="graph-iteration-num" key="cellPropId" val="SetCellPropSpec_ID" /> under <graph>
	        // set graph "cellPropId" to point to cellProperties object
	        SetMetaDataSpecification metaData = new SetMetaDataSpecification();
	        // Links the graph back to this spec by id, the same way the data-cell creators do.
	        metaData.setMetaData("cellPropId", cellPropertiesSpec.getId()); 
	        metaData.setTarget(graphSpec);
	        cellPropertiesSpec.addCellProperty(metaData);
	
	        // Added to the layout before its children are filled in. The children added below go
	        // onto this same object.
	        facetLayoutSpec.addSetCellProperties(cellPropertiesSpec);
	
	        // Create <set-style> under <set-cell-properties>
	        // set the style from the IPvtSelectItem's corresponding axis "major-ticks" object's style
	        SetStyleSpecification style = new SetStyleSpecification();
	        MajorTicksSpecification majorTicks = axisSpec.getMajorTickChild();
	        style.setTarget(majorTicks);
	        // clone the style so it is not shared with the major ticks
	        StyleSpecification ccStyle = new StyleSpecification();
	        // The major ticks' text style is copied into a fresh spec, so later label edits do not
	        // change the ticks' shared style.
	        BaseTableProperties.cloneTextStyle(ccStyle, (StyleSpecification)majorTicks.getStyle());
	        style.setStyle(ccStyle);
	        cellPropertiesSpec.addCellProperty(style);
	        
	        // Create <set-frame-style> under <set-cell-properties>
	        // set the frame style from the IPvtSelectItem's corresponding axis "major-ticks" object's tick frame style
	        if (addFrameSpec) {
	        	// The optional frame style starts from a copy of the ticks' frame style when one
	        	// exists, and from an empty style otherwise.
	        	SetFrameStyleSpecification frame = new SetFrameStyleSpecification();
	        	frame.setTarget(majorTicks);
	        	StyleSpecification fcStyle = new StyleSpecification();
	        	StyleSpecification majorTicksStyle = (StyleSpecification)majorTicks.getTickFrameStyle();
	        	if (majorTicksStyle != null) {
		        	fcStyle = new StyleSpecification(majorTicksStyle);
	        	}
	        	frame.setStyle(fcStyle);
	        	cellPropertiesSpec.addCellProperty(frame);
	        }
	
	        // Create <where> under <intersect> from the facet levels of information
	        // This includes everything in the item info's facet array, plus the current level it's placing its label for
	        //
	        int level = ((FacetLevelSpecification)axisSpec.getParent()).getLevel().intValue();
	        WhereSpecification where = new WhereSpecification();
	        ArrayList<VariableSpecification> referenceVariables = EditorUtil.getReferenceVariables(ptInfo);
	        where.setVariable(referenceVariables.get(level-1));
	
	        // add the label, because its on the current level we're working with
	        String[] itemInfoFacets = (String[])dimensionLabelAxisInfo.getItemInfo().get(ItemInfo.FACET_KEY);
	        // The axis's facet values and the new label are combined by augment into one array of
	        // category values.
	        String[] facetInfo = ItemInfoUtils.augment(itemInfoFacets, new String[]{label});
	        
	        // add a where for each facet value whose matching reference variable is not a constant
	        int startingCount = referenceVariables.size() - facetInfo.length;
	        // facetInfo lines up with the tail of the reference variables. With 4 references and 2
	        // values, values 0 and 1 pair with references 2 and 3. Only non-constant variables
	        // with a non-null value get a where.
	        for (int i=0; i<facetInfo.length; i++) {
	        	if (referenceVariables.get(i) == null) continue;
	        	if (facetInfo[i] == null) continue;
	        	VariableSpecification varSpec = referenceVariables.get(i+startingCount);
	        	if (!ItemInfoUtils.notConstant(varSpec)) continue;
	        	where = new WhereSpecification(varSpec, new String[]{facetInfo[i]});
	        	intersectSpec.addWhere(where);
	        }
	        // The union is attached only when at least one where was added.
	        if (intersectSpec.getWhereSpecifications().length>0) {
	        	cellPropertiesSpec.setUnionChild(unionSpec);
	        }
	    }	    
		return cellPropertiesSpec;
	}
	
	public static Color getLabelCellBackgrdColor(SetCellPropertiesSpecification aSCPSpec, MajorTicksSpecification majorTicksSpec) {		
		Color result = null;
		if (aSCPSpec != null) {		
			// The first SetFrameStyle aimed at major ticks that has a style supplies the color.
			// Without one, the given ticks' own frame style is used. A null spec yields null.
			SetFrameStyleSpecification fcSFS[] = (SetFrameStyleSpecification[])aSCPSpec.findDescendantsOfType(SetFrameStyleSpecification.class);
			//look for existing setframe styles
			for (SetFrameStyleSpecification setFrameSpec : fcSFS) {
			 	if (setFrameSpec.getTarget() instanceof MajorTicksSpecification) {
			 		StyleSpecification style = setFrameSpec.getStyle();
			 		if (style != null) {
			 			result = style.getColor();
			 			break;
		            }		 		
			 	} 
			}
			//If we did not find a setFrame, then look for it defined in the majorTicks
            if (result == null && majorTicksSpec != null && majorTicksSpec.getTickFrameStyle() != null) {
				result = majorTicksSpec.getTickFrameStyle().getColor();
			}
		}
		return result;
	}
	
	/**
	 * Writes color into the set-cell-properties' frame style for the major ticks, creating
	 * whatever part is missing.
	 */
	public static void applyLabelCellBackgrdColor(IPvtSelectItem dimensionLabelAxisInfo, SetCellPropertiesSpecification aSCPSpec, Color color, PTInfo ptInfo) {
		if (aSCPSpec != null) {		
			
			SetFrameStyleSpecification fcSFS[] = (SetFrameStyleSpecification[])aSCPSpec.findDescendantsOfType(SetFrameStyleSpecification.class);
			MajorTicksSpecification majorTicksSpec = null;
			//look for existing setframe styles
			if (fcSFS.length == 0) {
				//didn't find a setFrame, create one and set its style to major ticks
				fcSFS = new SetFrameStyleSpecification[1];
				// Created only when the spec has no frame style at all. It is aimed at the major
				// ticks of the axis the item names.
				fcSFS[0] = new SetFrameStyleSpecification();
				aSCPSpec.addCellProperty(fcSFS[0]);
				AxisSpecification axisSpec = (AxisSpecification)ptInfo.getVisualizationSpecification().getSpecification(dimensionLabelAxisInfo.getName());
				majorTicksSpec = axisSpec.getMajorTickChild();
				fcSFS[0].setTarget(majorTicksSpec);
			}
			// Only the first frame style aimed at major ticks is changed. A missing style is
			// seeded from the ticks' frame style only when the frame style was created in this
			// call, because majorTicksSpec stays null otherwise.
			for (SetFrameStyleSpecification setFrameSpec : fcSFS) {
			 	if (setFrameSpec.getTarget() instanceof MajorTicksSpecification) {
		            StyleSpecification style = setFrameSpec.getStyle();
					if (style == null) {
						// Looks like there isn't already a custom frame style built for this cell property, so build it here
						// we initialize it with the major ticks spec's frame style if present, or an empty spec style.
						//
						style = new StyleSpecification();
						if (majorTicksSpec != null) {
							BaseTableProperties.cloneFrameStyle(style, (StyleSpecification)majorTicksSpec.getTickFrameStyle());
						}
						setFrameSpec.setStyle(style);
					}
					style.setColor(color);
					return;
			 	}
			}
		}
	}
	
    /**
     * Starts from the spec found for the label. When its first intersect holds one where, every
     * single-where intersect in the visualization with the same first category and an equivalent
     * variable contributes its spec, the found spec included. Otherwise the array is empty.
     */
    public static SetCellPropertiesSpecification[] findSetCellPropertiesSpecifications(IPvtSelectItem item, String  theLabel, ArrayList<WhereSpecification> wheres, PTInfo ptInfo) {
        Vector<SetCellPropertiesSpecification> vSetCellPropertySpec = new Vector<SetCellPropertiesSpecification>();
        SetCellPropertiesSpecification cps = findSetCellPropertiesSpecification(item, theLabel, wheres, ptInfo);
        if( null != cps )
        {
            IntersectSpecification[] IntersectSpecs = (IntersectSpecification[])ptInfo.getVisualizationSpecification().findDescendantsOfType(IntersectSpecification.class);
            WhereSpecification[] whereSpecs = (WhereSpecification[])cps.getUnionChild().getIntersectSpecifications()[0].findDescendantsOfType(WhereSpecification.class);
            if( 1 == whereSpecs.length )
            {
                for (IntersectSpecification intersect : IntersectSpecs) {
                	WhereSpecification[] where = (WhereSpecification[])intersect.findDescendantsOfType(WhereSpecification.class);
                	if( (1 == where.length) &&
                	     (whereSpecs[0].getIncludeCategories()[0].equals( where[0].getIncludeCategories()[0] ) && 
                	      whereSpecs[0].getVariableSpecification().equivalent( where[0].getVariableSpecification() )) )
                	{
                		SetCellPropertiesSpecification spec = (SetCellPropertiesSpecification)where[0].findAncestorOfType( SetCellPropertiesSpecification.class );
                        vSetCellPropertySpec.add(spec);
                	}
                }
            }
        }
        SetCellPropertiesSpecification[] result = new SetCellPropertiesSpecification[vSetCellPropertySpec.size()];
        vSetCellPropertySpec.toArray(result);
        return result;
    }
    
    /**
     * Passes no class filter, so any spec that matches the label is accepted.
     */
    public static SetCellPropertiesSpecification findSetCellPropertiesSpecification(IPvtSelectItem item, String  theLabel, ArrayList<WhereSpecification> wheres, PTInfo ptInfo) {
    	return EditorUtil.findSetCellPropertiesSpecification(item, theLabel, wheres, ptInfo, null);
    }

    /**
     * The item must name an axis that sits directly under a facet level with a number, or null is
     * returned.
     */
    public static SetCellPropertiesSpecification findSetCellPropertiesSpecification(IPvtSelectItem item, String  theLabel, ArrayList<WhereSpecification> wheres, PTInfo ptInfo, Class<?> classObjFormatSpecTarget) {
				SetCellPropertiesSpecification result = null;
    	String aixsId=item.getName();
    	Specification spec = ptInfo.getVisualizationSpecification().getSpecification(aixsId);
    	if (!(spec instanceof AxisSpecification)) return result;
    	
    	Integer levelIndex = null;
    	if (!(spec.getParent() instanceof FacetLevelSpecification)) return result;
        levelIndex = ((FacetLevelSpecification)spec.getParent()).getLevel();
        if (levelIndex==null) return result;
        
        ArrayList<VariableSpecification> referenceVariables = EditorUtil.getReferenceVariables(ptInfo);
        
        for (WhereSpecification where : wheres) {
        	VariableSpecification varSpec = where.getVariableSpecification();
        	String[] categories = where.getIncludeCategories();
        	// Only single-category wheres count, and the variable's position must equal the axis
        	// level minus one. Level 2 needs the reference variable at index 1.
        	if ((categories.length!=1)) continue;
        	int varIndex = referenceVariables.indexOf(varSpec);
        	if (varIndex<0 || varIndex>=referenceVariables.size()) continue;
        	if (!(levelIndex.intValue()==varIndex+1)) continue;
        	
            for (String category : categories) {
                if (theLabel.equals(category)) {
                    result = (SetCellPropertiesSpecification)where.findAncestorOfType(SetCellPropertiesSpecification.class);
                    // With a filter, the first SetFormat's target must have exactly the given
                    // runtime class; a subclass does not match. A rejected spec leaves result null
                    // and the search goes on.
                    if (classObjFormatSpecTarget != null) {
			        	SetFormatSpecification[] formatSpecs = (SetFormatSpecification[])result.findDescendantsOfType(SetFormatSpecification.class);
			        	if (formatSpecs.length>0) {
			        		Object objSpecTarget = formatSpecs[0].getTarget();
			        		Class classFormatSpecTarget = objSpecTarget.getClass();
			        		if (classFormatSpecTarget!=classObjFormatSpecTarget) {
			        			result = null;
			        		}
			        	}        		
                    }
                	if (result != null) return result;
                }
            }
        }
                
        return result;
    }

    public static ArrayList<WhereSpecification> getLabelWhereArray(PTInfo ptInfo) {
        VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
        ArrayList<WhereSpecification> result = new ArrayList<WhereSpecification>();
        if (visSpec == null) return result;
        
        
        IntersectSpecification[] intersects = (IntersectSpecification[])visSpec.findDescendantsOfType(IntersectSpecification.class);
        for (IntersectSpecification  intersect : intersects) {
            WhereSpecification[] wheres = (WhereSpecification[])intersect.findDescendantsOfType(WhereSpecification.class);
            // Wheres are kept unless their set-cell-properties aim any property at an interval, so
            // data-cell wheres are left out.
            if (wheres != null && !EditorUtil.isDataCellSetCellProperties (intersect)) result.addAll(Arrays.asList(wheres));
        }
        return result;
    }
	
    /**
     * Returns null when the visualization has no graph.
     */
    public static GraphSpecification getFirstGraphSpec(VisualizationSpecification vizSpec) {
        
        GraphSpecification result = null;
        GraphSpecification[] graphSpecs = (GraphSpecification[])vizSpec.findDescendantsOfType(GraphSpecification.class);
        if (graphSpecs.length > 0) {
            result = graphSpecs[0];
        }
        return result;
    }
    
    public static ContainerFrameSpecification findContainer(VisualizationSpecification vizSpec) {
    	return BaseTableProperties.findContainer(vizSpec);
    }
    
    /**
     * Returns the first facet level whose number equals anInt. A null anInt throws once a facet
     * level is reached.
     */
    public static FacetLevelSpecification getFacetLevelSpec(VisualizationSpecification vizSpec, Integer anInt) {
        FacetLevelSpecification result = null;
        FacetLevelSpecification[] facetLevelSpecs = (FacetLevelSpecification[])vizSpec.findDescendantsOfType(FacetLevelSpecification.class);
        if (facetLevelSpecs.length > 0) {
            for (FacetLevelSpecification spec : facetLevelSpecs) {
                if (anInt.equals(spec.getLevel())) {
                    return spec;
                }
            }
        }
        return result;
    }
    
    /**
     * A true hideShow shows the dimension labels of the level. Row-header levels also toggle the
     * corner label the opposite way.
     */
    public static void showOrHideDimensionLabels(PTInfo ptInfo, GraphSpecification graphSpec, FacetLevelSpecification facetLevelSpec, boolean hideShow) {
    	if (facetLevelSpec == null) return;
    	
    	// for a facet level on the row header, update the corner layout and the corner label visibility
    	if (BaseTableProperties.isFacetLevelOnRowHeader(facetLevelSpec)) {
    		// get the corner label from the layout spec
    		// but skip this when the title is not in the corner and vertical titles in the corner are already set
    		FacetLayoutSpecification facetLayoutSpec = (FacetLayoutSpecification)facetLevelSpec.findAncestorOfType(FacetLayoutSpecification.class);
    		// The level's facet layout must have a corner table layout.
    		TableLayoutSpecification tableLayoutSpec = (TableLayoutSpecification)facetLayoutSpec.getCornerChild();
    		boolean isTitleInCorner = BaseTableProperties.isTitleInCorner(graphSpec);
    		// Corner handling runs when the title is in the corner, or when the
    		// vertical-titles-in-corner setting is still unset.
    		if (isTitleInCorner || tableLayoutSpec.getVerticalTitlesInCorner()==null) {
	    		// default to vertical titles in the corner when no visible dimension label is there yet
	    		boolean hasVertLabelInCorner = EditorUtil.hasVisibleDimensionLabelInCorner(graphSpec);
	    		// Fills in vertical corner titles only when no dimension label in the corner is
	    		// visible and the setting is unset.
	    		if (!hasVertLabelInCorner && tableLayoutSpec.getVerticalTitlesInCorner() == null) {
	    			tableLayoutSpec.setVerticalTitlesInCorner(true);
	    		}
	    		// the corner label is shown when the dimension labels are hidden, and hidden when they are shown
	    		//
		    	LabelSpecification cornerLabelSpec = tableLayoutSpec.getCornerLabelChild();
		    	if (cornerLabelSpec != null) {
		    		TextStyle style = cornerLabelSpec.getStyle();
		    		if (style == null) {
		    			style = new StyleSpecification();
		        		cornerLabelSpec.setStyle(style);
		    		} 
		    		// The corner label shows when dimension labels are hidden and hides when they
		    		// are shown.
		    		style.setVisible(!hideShow);
		    	}
    		}
    	}

    	LabelSpecification labelSpec = BaseTableProperties.getLabelSpec(facetLevelSpec);
    	if (labelSpec != null) {
    		StyleSpecification style = (StyleSpecification)labelSpec.getStyle("");
    		if (style == null) {
    			style = new StyleSpecification();
    		}
    		// A missing style is created here and then set on the label, so the visibility flag is
    		// never lost.
    		style.setVisible(hideShow);
    		labelSpec.setStyle(style);
    		// Footnote markers defined in the label follow its visibility. Afterwards the corner
    		// label's vertical location is applied from table properties, but only when the labels
    		// are shown.
    		showOrHideFootnoteDenoteForLabelSpec(graphSpec.getTop(), labelSpec, hideShow);
    	}
			
        // adjust the corner label location for the new label visibility
    	EditorUtil.adjustCornerLabelLocVertIfNeeded(ptInfo, labelSpec, hideShow);

    }

    // generalized utility to find first descendant specification of a given type, starting at a given spec
    public static Specification findFirstDescendantOfType(Specification aSpec, Class<? extends Specification> aClass) {
        // Returns the first match in findDescendantsOfType order, or null.
        Specification result = null;
        Specification[] specs = aSpec.findDescendantsOfType(aClass);
        if (specs.length > 0) {
            result = specs[0];
        }
        return result;
    }

    public static LabelFrameSpecification getLastFootnote(ContainerFrameSpecification containerFrameSpec) {
		LabelFrameSpecification result = null;
		// look for a LocationSpecification with part=bottom that isn't attached to any other frame.
		LocationSpecification[] locationSpecs = (LocationSpecification[])containerFrameSpec.findDescendantsOfType(LocationSpecification.class);
		// A bottom location that is attached to nothing marks the end of the footnote chain. The
		// loop does not stop, so the last such location in descendant order decides.
		for (LocationSpecification spec : locationSpecs) {
			if (spec.getPart() == LocationPartType.BOTTOM) {
				if (spec.getAttachedTo() == null) {
					// this is the last frame since nothing is attached to it 
					result = (LabelFrameSpecification)spec.findAncestorOfType(LabelFrameSpecification.class);
				}
			}
		}
		// Fallback: the first label frame that has no bottom location at all.
		if (result == null) {
			// find a label frame with a bottom location that's empty 
			LabelFrameSpecification[] labelFrameSpecs = (LabelFrameSpecification[])containerFrameSpec.findDescendantsOfType(LabelFrameSpecification.class);
			for (LabelFrameSpecification spec : labelFrameSpecs) {
				if (spec.getLocation(LocationPartType.BOTTOM)==null) {
					result = spec;
					break;
				}
			}
		}

		return result;
	}

	public static LabelFrameSpecification getFirstFootnote(ContainerFrameSpecification containerFrameSpec) {
		LabelFrameSpecification result = null;
		// find the label frame that has no label frames above it, aka, not attached to any other frame.
		// -> for a frame to be attached to, another frame will have a bottom/attachedTo
		// -> find a frame that has no other frame bottom/attachedTo it
		//
		ArrayList<LabelFrameSpecification> labelFrames = EditorUtil.findLabelFrames(containerFrameSpec, BaseTableProperties.FramePurposeType.FOOTNOTE);
		// A frame is first when no footnote frame's bottom location is attached to it. Each frame
		// is checked against all others, so the cost grows with the square of the count.
		for (LabelFrameSpecification frame : labelFrames) {
			boolean isAttachedTo = false;
			for (LabelFrameSpecification attachingFrame : labelFrames) {
				LocationSpecification attachLocation = attachingFrame.getLocation(LocationPartType.BOTTOM);
				if (attachLocation != null) {
					if (attachLocation.getAttachedTo() == frame) {
						isAttachedTo = true;
						break;
					}
				}
			}
			if (!isAttachedTo) {
				result = frame;
				break;
			}
		}
		return result;
	}

	// serializes the vis spec to XML, optionally converting the external data sources to embedded ones first
	//
    public static String visSpecToString(PTInfo ptInfo, boolean bEmbed) throws Exception {
    	// With bEmbed set, external sources are converted into embedded data inside the live
    	// specification, not a copy. The returned XML therefore carries the data.
    	VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
    	
	    VizDataProcessor dataProcessor = ptInfo.getExternalDataSource();
		if (bEmbed && dataProcessor!=null) {
			Collection inputDataSources = dataProcessor.getSources();
			if (inputDataSources.size()>0) {
		    	ConvertToEmbeddedAction efflectEmbedAction = new ConvertToEmbeddedAction(inputDataSources);
		    	efflectEmbedAction.modify(visSpec);
			}
		}

		StringWriter sw = new StringWriter();
		visSpec.writeXml(sw);
		StringBuffer buffer = sw.getBuffer();
		sw.close();
		
		return buffer.toString();
    }

	public static String visSpecStringEmbedded(Visualization viz) {
        VisualizationSpecification vizspec = viz.getSpecification();
        Map userSources = viz.getUserSources();
        // Conversion failures are printed, and the XML is still produced from the specification as
        // it stands.
        if (userSources.size() > 0) {
            try {
                ConvertToEmbeddedAction embeddedEnforcer = new ConvertToEmbeddedAction(userSources.values());
                embeddedEnforcer.modify(vizspec);
            }
            catch (VisualizationException ex) {
                ex.printStackTrace();
            }
        }
        return vizspec.toXml();
    }

    /**
     * Returns null, not an empty array, when there is no faceting spec.
     */
    public static LayerSpecification[] getLayerSpecs(VisualizationSpecification visSpec) {
        LayerSpecification[] layerSpecs = null;
        FacetingSpecification facetSpec = (FacetingSpecification)EditorUtil.findFirstDescendantOfType(visSpec, FacetingSpecification.class);
        if (facetSpec != null) {
            layerSpecs = (LayerSpecification[])facetSpec.findDescendantsOfType(LayerSpecification.class);
        }
        return layerSpecs;
    }

    /**
     * Sets the layer label frame's height to 10 plus one combo-box height for each line of every
     * labeled source-variable layer. A combo height of 22 with labels of 1 and 2 lines gives 10 +
     * 22 + 44 = 76.
     */
    public static void setLayerHeight(VisualizationSpecification vs) {
        JComboBox<String> c = new JComboBox<>(new String[]{"MY"});//$NON-NLS-1$
        int maxLayerHeight = 10;
        // The sample combo exists only to measure a single-line control height.
        int stringHeight = c.getPreferredSize().height;
        LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(vs);
        if (layerSpecs != null && layerSpecs.length > 0) {
            for (LayerSpecification layerSpecification : layerSpecs) {
                VariableSpecification variableSpec = layerSpecification.getVariable();
                if (variableSpec instanceof SourceVariableSpecification && variableSpec.getLabel() != null) {
                    String[] splitStrings = variableSpec.getLabel().split("\\n");//$NON-NLS-1$
                    int labelHeight = stringHeight * splitStrings.length;
                    maxLayerHeight += labelHeight;
                }
            }
            setLayerLabelHeight(vs, maxLayerHeight);
        }
    }

    /**
     * Sizes the layer area from the real combo boxes, wrapping long labels to the output width.
     * Returns early when there are no layers.
     */
    public static void setLayerHeightConsideringControlWidth(Visualization vis, PTInfo info) throws VisualizationException {
        VisualizationSpecification vs = vis.getSpecification();
        LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(vs);
        if (layerSpecs == null) {
            return;
        }
        if (layerSpecs.length < 1) {
            return;
        }
        List<VariableSpecification> varSpecs = new ArrayList<VariableSpecification>();
        Map<VariableSpecification, List<VariableSpecification>> varSpecMap = new HashMap<VariableSpecification, List<VariableSpecification>>();
        Map<VariableSpecification, List<LayerSpecification>> layerSpecMap = new HashMap<VariableSpecification, List<LayerSpecification>>();
        populateVariableAndLayerMaps(layerSpecs, varSpecs, varSpecMap, layerSpecMap);
        int maxWidth;
        // The output width is read while holding the visualization's lock.
        synchronized (vis) {
            maxWidth = vis.getOutputWidth(info.getFontRenderContext());
        }
        int maxLayerHeight = 8;
        Font font = new JLabel().getFont();
        for (VariableSpecification variableSpec : varSpecs) {
            Dimension dim = findComboSize(info, varSpecMap, layerSpecMap, variableSpec);
            int nrTempRows = 1;
            // A label whose width plus 30 exceeds the output width is wrapped at that width minus
            // 30. A 400-pixel label with width 300 is wrapped at 270, and its line count
            // multiplies the combo height.
            if (font.getStringBounds(variableSpec.getLabel(), info.getFontRenderContext()).getWidth() + 30 > maxWidth) {
				nrTempRows = splitString(maxWidth - 30, variableSpec.getLabel(), font, Locale.getDefault()).length;
            }
            // Each variable adds one pixel on top of its rows, and the total starts from 8.
            int labelHeight = dim.height * nrTempRows + 1;
            maxLayerHeight += labelHeight;
        }
        setLayerLabelHeight(vs, maxLayerHeight);
    }

    private static void populateVariableAndLayerMaps(LayerSpecification[] layerSpecs, List<VariableSpecification> varSpecs,
            Map<VariableSpecification, List<VariableSpecification>> varSpecMap, Map<VariableSpecification, List<LayerSpecification>> layerSpecMap) {
        // Labeled source variables each start a group keyed by themselves. Any other variable
        // joins the group of the variable it depends on, but only if that group was created
        // earlier in array order.
        for (LayerSpecification layerSpecification : layerSpecs) {
            VariableSpecification variableSpec = layerSpecification.getVariable();
            String label = variableSpec.getLabel();
            if (label != null && label.length() > 0 && variableSpec instanceof SourceVariableSpecification) {
                List<VariableSpecification> varList = new Vector<VariableSpecification>();
                varList.add(variableSpec);
                varSpecMap.put(variableSpec, varList);
                List<LayerSpecification> layerSpecList = new Vector<LayerSpecification>();
                layerSpecList.add(layerSpecification);
                layerSpecMap.put(variableSpec, layerSpecList);
                varSpecs.add(variableSpec);
            } else {
                if (variableSpec.getDependsOn() != null) {
                    // add the dependent variable and its layer to the lists of the variable it depends on
                    List<VariableSpecification> varList = varSpecMap.get(variableSpec.getDependsOn());
                    List<LayerSpecification> layerSpecList = layerSpecMap.get(variableSpec.getDependsOn());
                    if (varList != null && layerSpecList != null) {
                        varList.add(variableSpec);
                        layerSpecList.add(layerSpecification);
                    }
                }
            }
        }
    }

    /**
     * Builds a throwaway combo of the group's labels purely to read its preferred size.
     */
    private static Dimension findComboSize(PTInfo info, Map<VariableSpecification, List<VariableSpecification>> varSpecMap,
            Map<VariableSpecification, List<LayerSpecification>> layerSpecMap, VariableSpecification variableSpec) {
        Dimension dim;
        Map<String, GroupValueLabel> table = createLayerLabelMap(varSpecMap.get(variableSpec), layerSpecMap.get(variableSpec), info);
        Vector<String> comboLabels = new Vector<String>();
        Set<String> keySet = table.keySet();
        for (String key : keySet) {
            GroupValueLabel groupValueLabel = table.get(key);
            comboLabels.add(groupValueLabel.getLabel());
        }
        JComboBox<?> combo = new JComboBox(comboLabels);
        dim = combo.getPreferredSize();
        return dim;
    }

    /**
     * When the first variable has relabels, the labels come from them, prefixed by the layer's
     * grouping label, in ascending key order. Otherwise they come from the data.
     */
    private static Map<String, GroupValueLabel> createLayerLabelMap(List<VariableSpecification> varList,
            List<LayerSpecification> layerSpecList, PTInfo info) {
        Map<String, GroupValueLabel> table;
        VariableSpecification variableSpec = varList.get(0);
        Specification[] relabelSpecs = variableSpec.findDescendantsOfType(RelabelSpecification.class);
        if (relabelSpecs.length > 0) {
            String layersLabel = EditorUtil.getLayerGroupsLabel(layerSpecList.get(0));
            table = new TreeMap<String, GroupValueLabel>(StringComparator.ASCENDING);
            for (Specification spec : relabelSpecs) {
                RelabelSpecification relabel = (RelabelSpecification) spec;
                GroupValueLabel groupValueLabel = new GroupValueLabel();
                groupValueLabel.addValueLabel(relabel.getFrom(), layersLabel + relabel.getTo());
                table.put(relabel.getFrom(), groupValueLabel);
            }
        } else {
            table = EditorUtil.getRelabelsMap(info, varList, layerSpecList);
        }
        return table;
    }

    /**
     * Fixes the layer label frame's height, hides the label text, and always fires a redraw. The
     * frame must already have a HEIGHT location.
     */
    public static void setLayerLabelHeight(VisualizationSpecification vs, int maxHeight) {
        LabelSpecification layerLabel = EditorUtil.getLayerLabel(vs);
        if (layerLabel != null) {
            Specification parent = layerLabel.getParent();
            if (parent instanceof LabelFrameSpecification) {
                LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification) parent;
                LocationSpecification locationHeight = labelFrameSpec.getLocation(LocationPartType.HEIGHT);
                locationHeight.setFixedValue(new Length(String.valueOf(maxHeight)));
            }
            StyleSpecification styleSpec = layerLabel.getStyle("");//$NON-NLS-1$
            if (styleSpec == null) {
                styleSpec = new StyleSpecification();
                layerLabel.setStyle(styleSpec);
            }
            styleSpec.setVisible(false);
        }
        vs.fireSpecificationChangedEvent(new SpecificationChangeEvent(vs, "redraw chart"));//$NON-NLS-1$
    }

    /**
     * The last location with the given part wins, because the loop does not stop.
     */
    public static LocationSpecification getLocationByPart(FrameSpecification spec, LocationPartType partType) {
        LocationSpecification locationSpecification;
        locationSpecification = null;
        for (LocationSpecification currentLocationSpec : spec.getLocations()) {
            if (currentLocationSpec.getPart() == partType) {
                locationSpecification = currentLocationSpec;
            }
        }
        return locationSpecification;
    }

    /**
     * The given variable comes first, followed by variables whose getDependsOn returns that same
     * object. Only direct dependents are found.
     */
    public static ArrayList<VariableSpecification> getDependsOnVars(VisualizationSpecification vs, VariableSpecification dependsOnVar) {
        ArrayList<VariableSpecification> dependsOnVars = new ArrayList<VariableSpecification>();
        VariableSpecification[] variableSpecs = (VariableSpecification[]) vs.findDescendantsOfType(VariableSpecification.class);
        dependsOnVars.add(dependsOnVar);
        for (VariableSpecification vc : variableSpecs) {
            if (vc.getDependsOn() == dependsOnVar) {
                dependsOnVars.add(vc);
            }
        }
        return dependsOnVars;
    }

    /**
     * Creates the facet levels that are missing for the current reference variables. With 4
     * references and existing levels 1 and 3, levels 2 and 4 are added.
     */
    public static void ensureFacetLevels(PTInfo info) {
        ArrayList<Specification> facetRefVars = DataManager.getFacetReferenceVariables(info);
        int nLevels = facetRefVars.size();
        ArrayList<Integer> levels = new ArrayList<Integer>();
        for (int i = 1; i <= nLevels; i++) {
            levels.add(Integer.valueOf(i));
        }
        VisualizationSpecification vs = info.getVisualizationSpecification();
        FacetLevelSpecification[] facetLevels = (FacetLevelSpecification[]) vs.findDescendantsOfType(FacetLevelSpecification.class);
        for (FacetLevelSpecification facetLevelSpecification : facetLevels) {
            Integer level = facetLevelSpecification.getLevel();
            if (level != null) {
                // List.remove(Object) removes the level number by value, not by index, because
                // level is an Integer.
                levels.remove(level);
            }
        }
        HashMap<Specification, FacetLevelSpecification> varFacetLevelMap = info.getVarFacetLevelMap();
        FacetLayoutSpecification facetLayout = EditorUtil.getFirstGraphSpec(vs).getFacetLayoutChild();
        for (Integer level : levels) {
            Specification refVar = facetRefVars.get(level.intValue() - 1);
            if (refVar instanceof VariableSpecification) {
                // A cached level for the variable is reused before a default one is built.
                // References that are not variables get no level.
                FacetLevelSpecification facetLevelSpec = (FacetLevelSpecification) varFacetLevelMap.get(refVar);
                if (facetLevelSpec == null) {
                    facetLevelSpec = createDefaultFacetLevel(level, refVar);
                }
                facetLayout.addFacetLevel(facetLevelSpec);
            }
        }
    }

    public static FacetLevelSpecification createDefaultFacetLevel(Integer level, Specification refVar) {
        FacetLevelSpecification facetLevelSpec = new FacetLevelSpecification(level);
        // A default level has no gap, an axis with empty styles, zero-length unrotated ticks and
        // an empty tick frame style.
        facetLevelSpec.setGap(new Length("0pt")); //$NON-NLS-1$
        AxisSpecification axis = new AxisSpecification(true);
        facetLevelSpec.addAxis(axis);
        StyleSpecification axisStyle = new StyleSpecification();
        axis.setStyle(axisStyle);
        MajorTicksSpecification majorTicks = new MajorTicksSpecification();
        StyleSpecification style = new StyleSpecification();
        majorTicks.setStyle(style);
        majorTicks.setTickFrameStyle(new StyleSpecification());
        majorTicks.setMarkStyle(new StyleSpecification());
        majorTicks.setLabelAngle(0.0);
        majorTicks.setLength(new Length("0")); //$NON-NLS-1$
        axis.setMajorTickChild(majorTicks);
        // A categorical derived variable whose value starts with "constant" gets the default
        // dimension label, and its tick text is hidden.
        if (refVar instanceof DerivedVariableSpecification) {
            DerivedVariableSpecification dVar = (DerivedVariableSpecification) refVar;
            if (dVar.getCategorical() != null && dVar.getCategorical() == Boolean.TRUE && dVar.getValue() != null
                    && dVar.getValue().startsWith("constant")) { //$NON-NLS-1$
                String label = PTResUtil.getString("DefaultDimensionLabele"); //$NON-NLS-1$
                LabelSpecification titleLabel = new LabelSpecification(label);
                StyleSpecification sStyle = new StyleSpecification();
                titleLabel.setStyle(sStyle);
                titleLabel.setTextFrameStyle(new StyleSpecification());
                axis.setLabel(titleLabel);
                style.setVisible(false);
            }
        }
        return facetLevelSpec;
    }

    public static ArrayList<SetCellPropertiesSpecification> getAllHiddenSetCellPropForRowAndCol(GraphSpecification gs) {
        ArrayList<SetCellPropertiesSpecification> zeroBases = new ArrayList<SetCellPropertiesSpecification>();
        ArrayList<SetCellPropertiesSpecification> retVals = EditorUtil.findSetCellPropertiesSpecsForRowOrCol(gs);
        for (SetCellPropertiesSpecification setCellPropertiesSpecification : retVals) {
            SetStyleSpecification setStyleSpec = BaseTableProperties.findSetStyleWithTarget(setCellPropertiesSpecification, gs);
            StyleSpecification style = setStyleSpec.getStyle();
            // Only specs whose graph-aimed style has visibility explicitly set to false count. An
            // unset visibility does not.
            if (style.getVisible() != null) {
                if (!style.getVisible()) {
                    zeroBases.add(setCellPropertiesSpecification);
                }
            }
        }
        return zeroBases;
    }

    /**
     * Hides the category selected on an axis by setting visible false in a set-cell-properties
     * style aimed at the first graph.
     */
    public static void hideCategory(VisualizationSpecification vs, SelectionMgr selMgr) {
        GraphSpecification rowOrColGraphSpec = EditorUtil.getFirstGraphSpec(vs);
        // Level 0 means no selected axis sits under a numbered facet level, so nothing is hidden.
        int level = getCurrentFacetLevel(selMgr);
        if (level < 1) {
            return;
        }
        String[] category = getCurrentCategory(selMgr);
        ArrayList<SetCellPropertiesSpecification> setPropSpecs = EditorUtil.findSetCellPropertiesSpecsForRowOrCol(rowOrColGraphSpec);
        SetCellPropertiesSpecification requiredSetPropSpec = null;
        int setPropVisibilityIndex = -1;
        int requiredRowColIndex = -1;
        ArrayList<VariableSpecification> facetRefVars = BaseTableProperties.getReferenceVariables(vs);
        // Scans the row and column specs. A match at the same level and category is remembered,
        // the last one winning. Any spec at another level records its index.
        for (int i = 0; i < setPropSpecs.size(); i++) {
            SetCellPropertiesSpecification setPropSpec = setPropSpecs.get(i);
            WhereSpecification whereSpec = (WhereSpecification) BaseTableProperties.findFirstDescendantOfType(setPropSpec, WhereSpecification.class);
            VariableSpecification varSpec = whereSpec.getVariableSpecification();
            int facetLevel = facetRefVars.indexOf(varSpec) + 1;
            String[] cat = whereSpec.getIncludeCategories();
            if (facetLevel == level) {
                if (BaseTableProperties.isMatch(cat, category)) {
                    requiredSetPropSpec = setPropSpec;
                    setPropVisibilityIndex = i;
                }
            } else {
                requiredRowColIndex = i;
            }
        }
        // A new spec is created when no match exists or when a spec from another level comes after
        // the match. Specs [level-2 match at 0, level-1 at 1] give 1 > 0, so a new one is made.
        if (requiredSetPropSpec == null || requiredRowColIndex > setPropVisibilityIndex) {
            requiredSetPropSpec = BaseTableProperties.createSetCellProperties(rowOrColGraphSpec, level, category);
        }
        SetStyleSpecification requiredSetStyleSpec = BaseTableProperties.findSetStyleWithTarget(requiredSetPropSpec, rowOrColGraphSpec);
        if (requiredSetStyleSpec != null) {
            StyleSpecification styleSpec = requiredSetStyleSpec.getStyle();
            styleSpec.setVisible(false);
        }
    }

    /**
     * Any label-frame ancestor counts, at any depth.
     */
    public static boolean isLabelFrameParent(AbstractSpecification spec) {
        boolean labelFrameParent;
        labelFrameParent = false;
        Specification parent = spec.findAncestorOfType(LabelFrameSpecification.class);
        if (parent instanceof LabelFrameSpecification) {
            labelFrameParent = true;
        }
        return labelFrameParent;
    }

    // Maps the index of a row among the rows passing all category filters to its index in the full data.
    public static int getDataRowNumber(PTInfo info, int righClickedRowNumber) {
        // Maps the clicked index among filtered rows back to a raw row. With filter category "2"
        // and raw values [1,2,2,3,2], index 1 is the second match and maps to raw row 2.
        VizDataProcessor vizDataProcessor = info.getExternalDataSource();
        if (vizDataProcessor != null) {
            VisualizationSpecification visSpec = info.getVisualizationSpecification();
            UserSourceSpecification[] sourceSpecs = (UserSourceSpecification[]) visSpec.findDescendantsOfType(UserSourceSpecification.class);
            for (UserSourceSpecification userSourceSpecification : sourceSpecs) {
                // Only filters that have a domain take part. Each contributes its first fixed
                // category.
                FilterSpecification[] filterSpecs = userSourceSpecification.getFilters();
                ArrayList<FilterSpecification> filters = new ArrayList<FilterSpecification>();
                ArrayList<String> filterCategories = new ArrayList<String>();
                for (FilterSpecification filterSpecification : filterSpecs) {
                    if (filterSpecification.getDomain() != null) {
                        filters.add(filterSpecification);
                        filterCategories.add(getDomainCategory(filterSpecification));
                    }
                }
                // With no filters, the clicked index already is the raw row.
                if (filters.size() == 0) {
                    return righClickedRowNumber;

                }
                Collection<VizDataSource> dataSources = vizDataProcessor.getSources();
                if (dataSources.size() > 0) {
                    VizDataSource dataSource = dataSources.iterator().next();
                    ArrayList<double[]> columns = new ArrayList<double[]>();
                    for (FilterSpecification f : filters) {
                        columns.add(dataSource.getDoubleColumn(f.getSourceName()));
                    }
                    // Starts at -1 so that the first matching row becomes index 0. Only the first
                    // external source is searched.
                    int validRowCount = -1;
                    boolean match;
                    int categoriesSize = ((double[]) columns.get(0)).length;
                    for (int i = 0; i < categoriesSize; i++) {
                        match = true;
                        for (int j = 0; j < columns.size(); j++) {
                            // External values are read as doubles, cast to int and compared as
                            // text. 2.0 becomes "2" and matches the category "2".
                            match = match && filterCategories.get(j).equals(String.valueOf((int) ((double[]) columns.get(j))[i]));
                        }
                        if (match) {
                            validRowCount++;
                        }
                        if (righClickedRowNumber == validRowCount) {
                            return i;
                        }
                    }
                }
            }
        } else {

            Object[] data;
            int validRowCount;
            int dataLength;
            VisualizationSpecification vs = info.getVisualizationSpecification();
            List<DataSpecification> dataSpecs = Arrays.asList(vs.getDataSpecifications());
            for (DataSpecification dataSpec : dataSpecs) {
                if ((Object) dataSpec instanceof EmbeddedSourceSpecification) {
                    EmbeddedSourceSpecification esSpec = (EmbeddedSourceSpecification) (Object) dataSpec;
                    FilterSpecification[] filterSpecs = esSpec.getFilters();
                    ArrayList<FilterSpecification> filters = new ArrayList<FilterSpecification>();
                    ArrayList<String> filterCategories = new ArrayList<String>();
                    for (FilterSpecification filterSpecification : filterSpecs) {
                        if (filterSpecification.getDomain() != null) {
                            filters.add(filterSpecification);
                            filterCategories.add(getDomainCategory(filterSpecification));
                        }
                    }
                    if (filters.size() == 0) {
                        return righClickedRowNumber;
                    }

                    int matchingColumnIndexes[] = new int[filters.size()];
                    for (int i = 0; i < matchingColumnIndexes.length; i++) {
                        matchingColumnIndexes[i] = DataManager.getColumnBySourceName(esSpec, ((FilterSpecification) filters.get(i)).getSourceName());
                    }
                    data = esSpec.getData();
                    boolean match;
                    validRowCount = -1;
                    dataLength = ((Object[]) data[0]).length;
                    for (int i = 0; i < dataLength; i++) {
                        match = true;
                        for (int j = 0; j < matchingColumnIndexes.length; j++) {
                            // Embedded values are compared to the category with equals on the
                            // stored objects, without numeric conversion.
                            match = match && filterCategories.get(j).equals(((Object[]) data[matchingColumnIndexes[j]])[i]);
                        }
                        if (match) {
                            validRowCount++;
                        }
                        if (righClickedRowNumber == validRowCount) {
                            return i;
                        }
                    }
                }
            }
        }
        // A clicked index beyond the matching rows is returned unchanged.
        return righClickedRowNumber;
    }

    public static String getDomainCategory(FilterSpecification fs) {
        String category = null;
        // The domain is cast to a categorical domain. Only the first category of its first child
        // counts, and only when that child is a fixed category list.
        CategoricalDomainSpecification cds = (CategoricalDomainSpecification) fs.getDomain();
        if (cds != null) {
            Specification[] children = cds.getChildren();
            if (children.length > 0 && children[0] instanceof FixedCategorySpecification) {
                FixedCategorySpecification fcs = (FixedCategorySpecification) children[0];
                String[] categories = fcs.getCategories();
                if (categories != null && categories.length > 0) {
                    category = categories[0];
                }
            }
        }
        return category;
    }

    public static ArrayList<VariableSpecification> getReferenceVariables(PTInfo info) {
        VisualizationSpecification vs = info.getVisualizationSpecification();
        return BaseTableProperties.getReferenceVariables(vs);
    }

	public static void setMajorTicksVisibility(AbstractSpecification spec, boolean visible){
		MajorTicksSpecification majorTicks = (MajorTicksSpecification) findFirstDescendantOfType(spec, MajorTicksSpecification.class);
		if (majorTicks != null){
			StyleSpecification style = majorTicks.getStyle(""); //$NON-NLS-1$
			if (style != null){
				style.setVisible(visible);
			}
		}
	}

	/**
	 * Passes true, so relabeled numeric values show their "to" text.
	 */
	public static String getDataCellValue(PTInfo info, IPvtSelectItem pvtSelectItem) {
	       return getDataCellValue(info, pvtSelectItem, true);
	}

	/**
	 * Uses the first case index, or -1 when there is none. The column is the source name of the
	 * first labeling spec's variable, and stays null when that variable is not a source variable.
	 * The boolean then chooses between a relabel's "to" text (true) and its "from" text (false).
	 */
	public static String getDataCellValue(PTInfo info, IPvtSelectItem pvtSelectItem, boolean stripEndingPeriod) {
		VisualizationSpecification vs = info.getVisualizationSpecification();
		int[] dataCases = (int[]) pvtSelectItem.getItemInfo().get(ItemInfo.CASES_KEY);
		int dataCase = -1;
		if (dataCases != null && dataCases.length > 0) {
			dataCase = dataCases[0];
		}
		String dimensionId = null;
		Specification[] layerSpecs = vs.findDescendantsOfType(LabelingSpecification.class);
		if (layerSpecs.length > 0) {
			VariableSpecification varSpec = ((LabelingSpecification) layerSpecs[0]).getVariable();
			if (varSpec instanceof SourceVariableSpecification) {
				dimensionId = ((SourceVariableSpecification) varSpec).getSourceName();
			}
		}
		return getDataCellValue(info, dimensionId, dataCase, stripEndingPeriod);
	}

	public static String getDimensionTitleValue(IPvtSelectItem pvtSelectItem, ArrayList<Specification> rowOrColVars, String dimensionTitle, PTInfo info) {
		String value = null;
		int rowOrColVarSize = rowOrColVars.size();
		String[] refVarScopeElements = (String[]) pvtSelectItem.getItemInfo().get(ItemInfo.FACET_KEY);
		// Picks the variable for the title's level by counting back from the end of the list. With
		// 3 variables and 1 facet value the index is 3 - 1 - 1 = 1, and the result is clamped at
		// 0.
		int rowOrColFacetLevel = (refVarScopeElements == null) ? 0: refVarScopeElements.length;
		int rowOrColRefLevel = (rowOrColVarSize - rowOrColFacetLevel - 1 >= 0) ? (rowOrColVarSize - rowOrColFacetLevel - 1): 0 ;
		Specification refVar = rowOrColVars.get(rowOrColRefLevel);
		if (refVar instanceof SourceVariableSpecification) {
			SourceVariableSpecification sourceVarSpec = (SourceVariableSpecification) refVar;
			// Relabels on the variable win. Without any, source variables fall back to labels
			// taken from the data, and derived variables yield null.
			RelabelSpecification[] relabelSpecs = (RelabelSpecification[]) sourceVarSpec.findDescendantsOfType(RelabelSpecification.class);
			if (relabelSpecs != null && relabelSpecs.length > 0) {
				for (RelabelSpecification relabelSpecification : relabelSpecs) {
					if (relabelSpecification.getFrom() != null && relabelSpecification.getFrom().equals(dimensionTitle)) {
						return relabelSpecification.getTo();
					}
				}
			} else {
				Map<String, String> relabelsMap = getRelabelsMap(info, sourceVarSpec);
				String labelValue = (relabelsMap != null) ? relabelsMap.get(dimensionTitle) : null;
				if (labelValue != null) {
					value = labelValue;
				}
			}
		} else if (refVar instanceof DerivedVariableSpecification) {
			DerivedVariableSpecification dVarSpec = (DerivedVariableSpecification) refVar;
			RelabelSpecification[] relabelSpecs = (RelabelSpecification[]) dVarSpec.findDescendantsOfType(RelabelSpecification.class);
			if (relabelSpecs != null && relabelSpecs.length > 0) {
				for (RelabelSpecification relabelSpecification : relabelSpecs) {
					if (relabelSpecification.getFrom() != null && relabelSpecification.getFrom().equals(dimensionTitle)) {
						return relabelSpecification.getTo();
					}
				}
			} else {
				String constantValue = dVarSpec.getValue();
				if (constantValue != null && constantValue.length() > 0 && constantValue.startsWith("constant(")) { //$NON-NLS-1$
				}
			}
		}
		return value;
	}

	public static String getCornerCellValue(PTInfo ptInfo, IPvtSelectItem item) {
		String value = null;
		VisualizationSpecification spec = ptInfo.getVisualizationSpecification();
		Specification underSpec = spec.getSpecification(item.getName());
		if (underSpec instanceof LabelSpecification) {
			// A label cell shows its first text.
			TextSpecification[] texts = (TextSpecification[]) underSpec.findDescendantsOfType(TextSpecification.class);
			if (texts.length > 0) {
				value = texts[0].getText();
			}
		} else if (underSpec instanceof TableLayoutSpecification) {
			TableLayoutSpecification corner = (TableLayoutSpecification) underSpec;
			// A table-layout corner shows the first text of the last facet level under its parent
			// when vertical titles are unset or true. Otherwise it yields null.
			if (corner.getVerticalTitlesInCorner() == null || corner.getVerticalTitlesInCorner() == Boolean.TRUE) {
				Specification parent = underSpec.getParent();
				FacetLevelSpecification[] levels = (FacetLevelSpecification[]) parent
						.findDescendantsOfType(FacetLevelSpecification.class);
				if (levels.length > 0) {
					TextSpecification[] texts = (TextSpecification[]) levels[levels.length - 1]
							.findDescendantsOfType(TextSpecification.class);
					if (texts.length > 0) {
						value = texts[0].getText();
					}
				}
			}
		}

		return value;
	}

	public static void removeSetCellPropsWithSetStyle(VisualizationSpecification visualization) {
		// Only specs under the first graph's facet layout that have a union are considered. Their
		// style objects are removed, and then the spec itself when it had any style or frame
		// style.
		SetCellPropertiesSpecification[] setCellPropsSpecs = (SetCellPropertiesSpecification[]) getFirstGraphSpec(visualization)
				.getFacetLayoutChild().findDescendantsOfType(SetCellPropertiesSpecification.class);
		for (int i = 0; i < setCellPropsSpecs.length; i++) {
			SetCellPropertiesSpecification setCellPropsSpec = setCellPropsSpecs[i];
			if (setCellPropsSpec.getUnionChild() != null) {
				SetStyleSpecification[] setStyleSpecs = (SetStyleSpecification[]) setCellPropsSpec
						.findDescendantsOfType(SetStyleSpecification.class);
				SetFrameStyleSpecification[] setFrameStyleSpecs = (SetFrameStyleSpecification[]) setCellPropsSpec
						.findDescendantsOfType(SetFrameStyleSpecification.class);
				for (SetStyleSpecification setStyleSpec : setStyleSpecs) {
					visualization.remove(setStyleSpec.getStyle());
				}
				for (SetFrameStyleSpecification setFrameStyleSpec : setFrameStyleSpecs) {
					visualization.remove(setFrameStyleSpec.getStyle());
				}
				if (setStyleSpecs.length > 0 || setFrameStyleSpecs.length > 0) {
					setCellPropsSpec.getParent().remove(setCellPropsSpec);
				}
			}
		}
	}

	/**
	 *  Get the last variable spec associated with the specified item. The strategy is to count the
	 * number of variables on the table, or to take the first one. We subtract 1 from the number of variables
	 * because the IDs start from 0 index. Then count the number of facet keys associated with this item. A
	 * field row or column title may have multiple facet keys (same number as the number of nesting columns
	 * or rows). This corresponds to the number of the Facet Level to review.
	 */
	public static VariableSpecification getAssociatedVariableSpec(VisualizationSpecification vizSpec,
			IPvtSelectItem item) {
		ArrayList varSpecs = BaseTableProperties.getReferenceVariables(vizSpec);
		int varIndex = varSpecs.size();
		String[] keys = (String[]) item.getItemInfo().get(ItemInfo.FACET_KEY);
		int keyLength = keys != null ? keys.length : 0;
		// Counts back from the last variable by the number of facet keys. With 5 variables and 2
		// keys, 5 - 1 - 2 = 2 picks index 2, and a negative result is clamped to 0.
		varIndex--;  // Subtract 1 for index (IDs start at zero).
		varIndex -= keyLength; // Adjust for nested variables
		Integer intVarIndex = Integer.valueOf(varIndex);
		if (varIndex < 0) {
			intVarIndex = Integer.valueOf(0);
		}

		return (VariableSpecification) varSpecs.get(intVarIndex.intValue());
	}
	
	
	public static boolean isGroupVariable (VariableSpecification varSpec){
		boolean isGroup = false; 
		if(varSpec instanceof DerivedVariableSpecification){
			DerivedVariableSpecification d = (DerivedVariableSpecification) varSpec;
			ValueMapEntrySpecification[] vmes = d.getValueMapChildren();
			// A derived variable counts as grouped when it has value-map entries, or failing that,
			// relabels.
			if (vmes != null && vmes.length > 0) { // there are grouped values 
				isGroup = true;
			} else {
				RelabelSpecification[] rls = (RelabelSpecification[]) varSpec.findDescendantsOfType(RelabelSpecification.class);
				if (rls.length > 0) { // there are grouped values 
					isGroup = true;
				}
				
			}
		}
		return isGroup;
	}
	
	/**
	 * Returns the label that holds the first description group aimed at a FacetingSpecification,
	 * or null.
	 */
	public static LabelSpecification getLayerLabel(VisualizationSpecification visSpec) {
		DescriptionGroupSpecification[] dgs = (DescriptionGroupSpecification[]) visSpec
				.findDescendantsOfType(DescriptionGroupSpecification.class);
		LabelSpecification label = null;
		for (DescriptionGroupSpecification next : dgs) {
			if (next.getTarget() instanceof FacetingSpecification) {
				Specification parent = next.getParent();
				if (parent instanceof LabelSpecification) {
					return (LabelSpecification) parent;
				}
			}
		}
		return label;
	}
	
	    public static String[] getLayerVariableLabels( PTInfo ptInfo )
        {
            return getLayerVariableLabels( ptInfo, "" ); //$NON-NLS-1$
        }
        
        
        /**
         * Only source-variable layers with a non-empty label count. endChar is appended to each,
         * so ":" turns "Region" into "Region:".
         */
        public static String[] getLayerVariableLabels( PTInfo ptInfo, String endChar )
        {
            ArrayList vdList = new ArrayList();
            
            VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
            
            LayerSpecification[] layerSpecs = getLayerSpecs( visSpec );
            
            for ( LayerSpecification layerSpec : layerSpecs )
            {
                VariableSpecification varSpec = layerSpec.getVariable();
                if (varSpec instanceof SourceVariableSpecification){
					String varLabel = varSpec.getLabel();
                    if ( varLabel != null && varLabel.length() > 0 )
                    {
                        varLabel += endChar;
                        vdList.add( varLabel );
                    }
				}
            }
            
            String[] labelArray = new String[vdList.size()];
            vdList.toArray( labelArray );
            
            return labelArray;
        }
        
        /**
         * Collects the ids of source-variable layers, in layer order, skipping empty ids.
         */
        public static String[] getLayerVariableIDs( PTInfo ptInfo )
        {
            ArrayList varList = new ArrayList();
            
            VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
            
            LayerSpecification[] layerSpecs = getLayerSpecs( visSpec );
            
            for ( LayerSpecification layerSpec : layerSpecs )
            {
                VariableSpecification varSpec = layerSpec.getVariable();
                if (varSpec instanceof SourceVariableSpecification){
					String varID = varSpec.getId();
                    if ( varID != null && varID.length() > 0 )
                    {
                        varList.add( varID );
                    }
				}
            }
            
            String[] idArray = new String[varList.size()];
            varList.toArray( idArray );
            
            return idArray;
        }
        
        /**
         * Keeps only layers whose variable is a source variable, in layer order.
         */
        public static LayerSpecification[] getLayerWithSourceVariable( PTInfo ptInfo )
        {
            ArrayList sourceList = new ArrayList();
            
            VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
            
            LayerSpecification [] layerSpecs= getLayerSpecs(visSpec);
            
            for ( LayerSpecification layerSpec : layerSpecs)
            {
                if(layerSpec.getVariable() instanceof SourceVariableSpecification){
					sourceList.add(layerSpec);
				}
            }
            
            LayerSpecification[] sourceArray = new LayerSpecification[sourceList.size()];
            sourceList.toArray(sourceArray);
            
            return sourceArray;
        }
        
        /**
         * Gets the layer grouping label, such as "Very Satisfied Customers All subgroup" for displaying 
         * within the Layer dialog pull list
         * 
         * @param layerSpec the layer whose grouping label is built
         * @return the grouping labels of the layers that depend on its variable, separated by spaces
         */
        public static String getLayerGroupsLabel(LayerSpecification layerSpec)
        {
            String result = ""; //$NON-NLS-1$
            VariableSpecification varSpec = layerSpec.getVariable();
            DerivedVariableSpecification groupedVar = null;
            
            // Looks at sibling layers under the same parent whose derived variable depends on this
            // layer's variable.
            LayerSpecification[] layerSpecs = (LayerSpecification[]) layerSpec.getParent().findDescendantsOfType( LayerSpecification.class );
            
            for ( LayerSpecification tmpLayerSpec : layerSpecs )
            {
                if ( tmpLayerSpec != layerSpec )
                {
                    VariableSpecification tmpVarSpec = tmpLayerSpec.getVariable();
                    
                    if ( tmpVarSpec.getDependsOn() == varSpec && tmpVarSpec instanceof DerivedVariableSpecification )
                    {
                        groupedVar = (DerivedVariableSpecification) tmpVarSpec;
                        
                        //now that we found the grouped variable in the dependency chain,
                        //now do the relabel loop
                        RelabelSpecification [] relabels = (RelabelSpecification[])groupedVar.findDescendantsOfType(RelabelSpecification.class);
                        if(relabels.length > 0){
                            String tValue = tmpLayerSpec.getValue();
                            for(RelabelSpecification tmpRSpec: relabels){
                                String tmpValue = tmpRSpec.getFrom();
                                if(tValue.equals(tmpValue)){
                                    // Each relabel whose "from" equals the sibling layer's value
                                    // is prepended with a trailing space. A single match "Top"
                                    // gives "Top ", and later matches appear first.
                                    result = tmpRSpec.getTo() + " " + result; //$NON-NLS-1$
                                }
                            }//end for
                        }//end inner if
                    }//end if
                }
            }
            
            return result;
        }
	
	/** Finds or creates the object that matches value label to a value in one or more variables.
	 * @param ptInfo
	 * @param varSpecs - the variable whose labels will be used 
	 * @param layerSpecs - the layers whose values select the labels of derived variables
	 * @return Object that holds the label keyed by value.  Null if there are no data labels.
	 */
	public static Map<String, GroupValueLabel> getRelabelsMap(PTInfo ptInfo, List<VariableSpecification> varSpecs, List<LayerSpecification> layerSpecs){
		// Keys are the first variable's raw values in ascending order. The first row seen for a
		// key wins, and later duplicates are ignored.
		Map<String, GroupValueLabel> idfLabelMap = new TreeMap<String, GroupValueLabel>(StringComparator.ASCENDING);
		int size = varSpecs.size();
		SourceVariableSpecification sourceVar1 = (SourceVariableSpecification)varSpecs.get(0); 
		// The locale comes from the top specification, with the component's language locale as the
		// fallback.
		Locale labelLocale = sourceVar1.getTop().getLocale();  // Formatting specs probably don't have a locale so top will check the hierarchy after that.
		if( labelLocale == null ){
			labelLocale = ComponentState.getOLangLocale();
		}
		Format format = new Format(sourceVar1.getDisplayFormatChild(), labelLocale, null);
		String srcName1 = sourceVar1.getSourceName();
		String labelName1 = (sourceVar1.getLabelVariable()!=null)?(sourceVar1.getLabelVariable()).getId():null;
		// Without a label variable id there is nothing to map, so null is returned instead of an
		// empty map.
		if(labelName1 == null || labelName1.length() == 0){
			return null;
		}
		VizDataProcessor vdp = ptInfo.getExternalDataSource();
		if( vdp != null ){
			Collection sources = vdp.getSources();
			if(sources.size() > 0){
				VizDataSource source = (VizDataSource) sources.iterator().next();
				Iterator it;
				try {
					// Only the first external source is read, row by row, and iterator failures
					// are logged.
					it = source.iterator(null);
					while( it.hasNext() ) {
						Row row = (Row) it.next();
						String s = row.getString(srcName1);
						if( s != null ){
							if (!idfLabelMap.containsKey(s)) {
								GroupValueLabel group = new GroupValueLabel();
								group.addValueLabel( s, format.format(row.getString(labelName1)).toString());
								// Variable i after the first pairs with layer i. Source variables
								// add their own value and label from the same row, and derived
								// variables take their label from layer i's current value.
								for (int i = 1;i < size;i++){
									VariableSpecification nextVar = varSpecs.get(i);
									if ( nextVar instanceof SourceVariableSpecification){
										SourceVariableSpecification nextVarSpec = (SourceVariableSpecification)varSpecs.get(i);
										group.addValueLabel(row.getString(nextVarSpec.getSourceName()), row.getString(nextVarSpec.getLabelVariable().getId()));
									} else if (nextVar instanceof DerivedVariableSpecification ){
										setDerivedVarLabel(group, (DerivedVariableSpecification) nextVar, layerSpecs, i);
									}
								}
								idfLabelMap.put(s,group);
							}
						}
					}
				}
				catch( VisualizationException e ) {
					PvtLogger.printStackTrace(e);
				}
			}
		}
		else {
			DataSpecification source = sourceVar1.getSource();
			if( (Object)source instanceof EmbeddedSourceSpecification ){
				EmbeddedSourceSpecification embeddedSource = (EmbeddedSourceSpecification)(Object)source;
				if (srcName1 != null) {
					Object[] data = embeddedSource.getData();
					int colIndex1 = DataManager.getColumnBySourceName(embeddedSource, srcName1);
					int colIndex2 = DataManager.getColumnBySourceName(embeddedSource, labelName1);
					// Both columns must exist and hold String arrays. Otherwise the map stays
					// empty.
					if ( colIndex1 >= 0 && colIndex1 < data.length &&  colIndex2 >= 0 && colIndex2 < data.length){
						Object data1 = data[colIndex1];
						Object data2 = data[colIndex2];
						if( data1 instanceof String[] && data2 instanceof String []){
							String[] aIn = (String [])data1;
							String[] aLabels = (String [])data2;
							for( int i = 0;i < aIn.length;i++ ){
								if( !idfLabelMap.containsKey(aIn[i]) ){
									GroupValueLabel group = new GroupValueLabel();
									group.addValueLabel( aIn[i], aLabels[i]);
									for (int v = 1;v < size;v++){
										VariableSpecification nextVar = varSpecs.get(v);
										if ( nextVar instanceof SourceVariableSpecification){
											SourceVariableSpecification nextVarSpec = (SourceVariableSpecification)varSpecs.get(v);
											int colIndex3 = DataManager.getColumnBySourceName(embeddedSource, nextVarSpec.getSourceName());
											int colIndex4 = DataManager.getColumnBySourceName(embeddedSource, nextVarSpec.getLabelVariable().getId());
											String[] aIn2 = (String [])data[colIndex3];
											String[] aLabels2 = (String [])data[colIndex4];
											group.addValueLabel(aIn2[i], aLabels2[i]);
										} else if (nextVar instanceof DerivedVariableSpecification ){
											setDerivedVarLabel(group, (DerivedVariableSpecification) nextVar, layerSpecs, v);
										}
									}
									idfLabelMap.put(aIn[i],group);
								}
							}
						}
					}
				}
			}
		}
		return idfLabelMap;
	}
	
	private static void setDerivedVarLabel(GroupValueLabel groupLabel, DerivedVariableSpecification d, List<LayerSpecification> layerSpecs, int v){
		// Layer index v must exist. An empty or null layer value adds nothing.
		if (layerSpecs.size() > v){ // make sure there is no index out of bounds issue
			LayerSpecification ls = layerSpecs.get(v);
			String tValue = ls.getValue();
			if(tValue != null && tValue.length() > 0){
				ValueMapEntrySpecification[] vmes = d.getValueMapChildren();
				// Value-map entries win: those whose first "from" equals the layer value add their
				// "to". Without entries, matching relabels add theirs.
				if(vmes.length > 0){
					for (ValueMapEntrySpecification vmes1 : vmes) {
						String[] ff = vmes1.getFrom();
						if (ff != null && ff.length > 0 && tValue.equals(ff[0])) {
							groupLabel.addLabel(vmes1.getTo());
						}
					}
				} else {
					RelabelSpecification[] rls = (RelabelSpecification[])d.findDescendantsOfType(RelabelSpecification.class);
					for(RelabelSpecification tmpRSpec: rls){
						String tmpValue = tmpRSpec.getFrom();
						if (tValue.equals(tmpValue)) {
							groupLabel.addLabel(tmpRSpec.getTo());
						}
					}//end for
				}// end  else
			}
		}
	}

	/** automatically handles prepending correct separator to markers
	 * and removing a separator if previous marker is removed
	 * 
	 * @param affixSpec - the affixspec for whose value is set, and will be removed
	 * @param isAdd - if true, called from add marker
	 */
	public static void addOrRemoveMarkerSeparatorAsNeeded(AffixSpecification affixSpec, boolean isAdd) {
		
		AffixSpecification[] allAffixes 
			= (AffixSpecification[]) affixSpec.getParent().findDescendantsOfType(AffixSpecification.class);
		if (isAdd){
			// When adding, every affix after the first among its siblings gets the separator
			// prepended. A lone affix or the first one gets none.
			if (affixSpec != allAffixes[0] && allAffixes.length > 1) {
				String currValue = affixSpec.getValue();
				String sep = PTResUtil.getString("FootnoteSeparator"); //$NON-NLS-1$
				currValue = sep + currValue;
				affixSpec.setValue(currValue);
			} 
		} else { // removing if we are removing first marker of 2, also remove the seperator from the second, if it exists
			// When removing the first of several affixes, the separator is stripped from the
			// second. With separator S, the second "Sb" becomes "b".
			if (affixSpec == allAffixes[0] && allAffixes.length > 1){
				String nValue = allAffixes[1].getValue();
				String sep = PTResUtil.getString("FootnoteSeparator"); //$NON-NLS-1$
				if (nValue != null && nValue.startsWith(sep)){
					 nValue = nValue.substring(sep.length());
					 allAffixes[1].setValue(nValue);
				}
			}
		}
	}
	
	/** automatically handles prepending correct separator to markers
	 * and removing a separator if previous marker is removed
	 * 
	 * @param affixSpec - the text spec whose text is set, and will be removed
	 * @param isAdd - if true, called from add marker
	 */
	public static void addOrRemoveMarkerSeparatorAsNeeded(TextSpecification affixSpec, boolean isAdd) {
		TextSpecification[] sa = (TextSpecification[])affixSpec.getParent().findDescendantsOfType(TextSpecification.class);
        ArrayList allTextList = new ArrayList();
		for(TextSpecification tmp: sa){
		    // Only texts that define a reference take part in the ordering. The list must end up
		    // with at least one entry.
		    if(tmp.getDefinesReference()!=null){
		        allTextList.add(tmp);
		    }
	    }
		if (isAdd){
			if (affixSpec != allTextList.get(0) && allTextList.size() > 1) {
				String currValue = affixSpec.getText();
				String sep = PTResUtil.getString("FootnoteSeparator"); //$NON-NLS-1$
				currValue = sep + currValue;
				affixSpec.setText(currValue);
			} 
		} else { // removing if we are removing first marker of 2, also remove the seperator from the second, if it exists
			if (affixSpec == (TextSpecification)allTextList.get(0) && allTextList.size() > 1){
				TextSpecification tmp = (TextSpecification)allTextList.get(1);
                String nValue = tmp.getText();
				String sep = PTResUtil.getString("FootnoteSeparator"); //$NON-NLS-1$
				if (nValue != null && nValue.startsWith(sep)){
					 nValue = nValue.substring(sep.length());
					 tmp.setText(nValue);
				}
			}
		}
	}

	public static void removeAffixFromParent(AffixSpecification affixSpec) {
		FormatSpecification parent = (FormatSpecification)affixSpec.getParent();
		AffixSpecification[] allAffixes = parent.getAffixes();
		// All affixes are removed and the others re-added in their original order, so the
		// remaining ones keep their sequence.
		for(int j = allAffixes.length -1;j >= 0;j--){
			parent.remove(allAffixes[j]);
		}
		for(int j = 0;j < allAffixes.length;j++){
			AffixSpecification tmp = allAffixes[j];
			if (tmp != affixSpec){
				parent.addAffix(tmp);
			}
		}
	}
	
	public static void removeTextFromParent(TextSpecification textSpec) {
		Specification uglySpec = textSpec.getParent();
		// Texts are removed and re-added the same way. A parent that is not a label is left
		// unchanged.
		if( uglySpec instanceof LabelSpecification ){
			LabelSpecification parent = (LabelSpecification)uglySpec;
			TextSpecification[] allText = parent.getTextSpecifications();
			for(int j = allText.length -1;j >= 0;j--){
				parent.remove(allText[j]);
			}
			for(int j = 0;j < allText.length;j++){
				TextSpecification tmp = allText[j];
				if (tmp != textSpec){
					parent.addText(tmp);
				}
			}
		}
	}

	public static CategoricalDomainSpecification findCatDomainByVarRef(VisualizationSpecification visSpec, VariableSpecification selectedVariableSpec) {
		CategoricalDomainSpecification catDomain = null;
		CategoricalDomainSpecification[] allDomains = (CategoricalDomainSpecification[]) visSpec.findDescendantsOfType( CategoricalDomainSpecification.class );
		
		for ( CategoricalDomainSpecification cds : allDomains )
		{
			VariableReferenceSpecification     referencedVariables[] = cds.getVariableReferences();
			
			// The break leaves only the inner loop, so the last domain that references the
			// variable by identity wins.
			for(VariableReferenceSpecification varRef : referencedVariables){
				if (varRef.getReference() == selectedVariableSpec){
					catDomain = cds;
					break;
				}
			}
		}
		return catDomain;
	}

	public static void createOrModifyCatDomain(PTInfo ptInfo, String[] sortedItems) {
		VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
		VariableSpecification selectedVariableSpec = ptInfo.getSelectionMgr().getSelectedVariableSpec( ptInfo.getVisualizationSpecification() );
		CategoricalDomainSpecification catDomain = findCatDomainByVarRef(visSpec, selectedVariableSpec);
		// A new domain references the selected variable and is added to the visualization.
		if (catDomain == null) {
			catDomain = new CategoricalDomainSpecification();
			catDomain.addVariableReference(selectedVariableSpec);
			visSpec.addDomain(catDomain);
		}
		SimpleSortSpecification ss = (SimpleSortSpecification) catDomain.getSortChild();
		// A missing sort becomes a custom sort. An existing sort child must be a
		// SimpleSortSpecification.
		if (ss == null){
			ss = new SimpleSortSpecification(SortMethodType.CUSTOM);
			catDomain.setSortChild(ss);
		}
		ss.setCategoryOrder(sortedItems);
		// Links the variable to the domain, so the custom order applies to it.
		selectedVariableSpec.setDomain(catDomain);
	}

	/**
	 * Determines the "to" relabel value corresponding to the specified from corresponding value if possible.
	 * @param specification
	 * @param from
	 * @param ptInfo
	 * @return the "to" value, or null if none is found
	 */
	public static String getRelabelToValue(VariableSpecification specification, String from, PTInfo ptInfo) {
		String to = null;
		FormatSpecification formatSpecification = specification.getDisplayFormatChild();
		if (formatSpecification == null) {
			return to;
		}
		RelabelSpecification[] relabeling = formatSpecification.getRelabeling();
		// Relabels on the display format win, and the first matching "from" decides. Source
		// variables without relabels use the data-driven label map. Without a display format, null
		// is returned.
		if (relabeling.length > 0) {
			for (RelabelSpecification relabelSpecification : relabeling) {
				if (relabelSpecification.getFrom().equals(from)) {
					to = relabelSpecification.getTo();
					break;
				}
			}
		} else if (specification instanceof SourceVariableSpecification) {
			Map<String, String> map = getRelabelsMap(ptInfo, (SourceVariableSpecification) specification);
			String string = (map != null) ? map.get(from) : null;
			if (string != null) {
				to = string;
			}
		}
		return to;
	}

	/**
	 * Determines the "from" relabel value corresponding to the specified to corresponding value if possible.
	 * @param specification
	 * @param to
	 * @param ptInfo
	 * @return the "from" value, or null if none is found
	 */
	public static String getRelabelFromValue(VariableSpecification specification, String to, PTInfo ptInfo) {
		String from = null;
		FormatSpecification formatSpecification = specification.getDisplayFormatChild();
		if (formatSpecification == null) {
			return from;
		}
		RelabelSpecification[] relabeling = formatSpecification.getRelabeling();
		// The reverse lookup finds the first relabel whose "to" equals the given text.
		if (relabeling.length > 0) {
			for (RelabelSpecification relabelSpecification : relabeling) {
				if (relabelSpecification.getTo().equals(to)) {
					from = relabelSpecification.getFrom();
					break;
				}
			}
		} else if (specification instanceof SourceVariableSpecification) {
			Map<String, String> map = getRelabelsMap(ptInfo, (SourceVariableSpecification) specification);
			if (map == null) {
				return from;
			}
			// The map is searched in ascending key order, so when several values share a label,
			// the lowest key wins.
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String string = map.get(key);
				if (string != null && string.equals(to)) {
					from = key;
					break;
				}
			}
		}
		return from;
	}


    public static String getNextFootnoteUsesRef(ContainerFrameSpecification vs) {
        ArrayList<String> usesRefs = new ArrayList<String>();

        // Collects every uses reference, "s_" ones included, and returns the largest number plus
        // one. References "1", "s_4" and "2" give "5", while any non-numeric remainder throws
        // NumberFormatException.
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
            // Converts to letters in bijective base 26 with at most two letters. 1 gives "a", 26
            // "z", 27 "aa", 52 "az", 53 "ba", and 702 "zz".
            int idx = Integer.parseInt(usesRef);
            int res = idx % 26;
            int exp = idx / 26;
            // A remainder of 0 stands for "z" and borrows one from the leading digit, so 52 gives
            // remainder 26 and leading 1.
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

        // References starting with "s_" are left out. The set keeps each reference once, and the
        // next number is then shown as a marker.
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
        // Starts one past the set size and counts up. {"1","2","x"} starts at 4 and returns "4".
        int value = values.size() + 1;
        String s = String.valueOf(value);
        while (values.contains(s)) {
            value++;
            s = String.valueOf(value);
        }

        return s;
    }

    /**
     * An empty set starts at "1".
     */
    private static String findNextValue(final Set<String> values) {
        if (values.isEmpty()) {
            return String.valueOf(1);
        }

        // take the first value in descending order and add one; if it is not a number, fall back and return any
        // unused value not present in the values set
        String[] list = values.toArray(new String[values.size()]);
        // The first string in descending comparator order plus one is returned when it parses as
        // an int. Otherwise the first number not in the set is used.
        Arrays.sort(list, StringComparator.DESCENDING);
        String s = list[0];
        try {
            return String.valueOf(Integer.valueOf(s).intValue() + 1);
        } catch (NumberFormatException e) {
            // not a number
        }
        return findUnusedValue(values);
    }


    /**
     * Shared with export code so that both sides treat the same markers as special.
     */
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

    /**
     * The next frame is the one this frame's bottom location is attached to. A missing bottom
     * location gives null.
     */
    public static FrameSpecification getNextFootnoteFrame(LabelFrameSpecification parent) {
        FrameSpecification nextFN = null;
        LocationSpecification loc = parent.getLocation(LocationPartType.BOTTOM);
        if (loc != null) {
            nextFN = loc.getAttachedTo();
        }
        return nextFN;
    }

    /**
     * The previous frame is the one whose bottom location is attached to parent. Returns null
     * without a container or with no such frame.
     */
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

    /**
     * The last frame is the first one whose bottom location is attached to nothing. Frames without
     * a bottom location are skipped.
     */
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

    /**
     * The first frame is one that no other frame's bottom is attached to. Frames without a bottom
     * location stay candidates, and the first candidate in descendant order wins.
     */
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
        // Removing every attached-to id leaves only the frames that start a chain.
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
        // Types are tested in order: data cell, corner cell, dimension title, footnote, title. The
        // first match decides, and other items give an empty string.
        String value = ""; //$NON-NLS-1$
        Specification spec = info.getVisualizationSpecification().getSpecification(item.getName());
        if (isDataCell(item)) {
            value = getDataCellValue(info, item);
        } else if (isCornerCell(item)) {
            value = getCornerCellValue(info, item);
        } else if (isDimensionTitle(item)) {
            // Dimension titles show the relabel text of their first tick value.
            ArrayList<Specification> facetRefVars = DataManager.getFacetReferenceVariables(info);
            String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
            if (ticks != null && ticks.length > 0) {
                value = getDimensionTitleValue(item, facetRefVars, ticks[0], info);
            }
        } else if (isFootnote(info, item)) {
            // Non-marker texts are joined with no separator.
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
        // Data cells with a format aesthetic use the mapping for the cell's value. Other cells use
        // the first SetFormat in their set-cell-properties. Either way, any affix on the format
        // means a marker.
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
            // The footnote variable's value for the cell has dashes removed and is split on
            // commas. "1-a,2" gives "1a" and "2", and each is matched against the mappings'
            // defines references.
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
        // Reads the footnote variable's value at the item's case as text.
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
        // The item's cached cell property is used first. Otherwise the spec is looked up by the
        // first tick value, restricted to formats aimed at major ticks.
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
        // A marker means at least one text in the label defines a reference.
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

    /**
     * Keeps texts that define a reference, in label order.
     */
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


    /**
     * Inserts a footnote and fires a redraw, so that the new frame exists. The frame that is then
     * last is moved to position rank.
     */
    public static void insertSharedFootnote(PTInfo info, IPvtSelectItem item, int rank) {
        String name = " " + PTResUtil.getString("InsertTableFootnote"); //$NON-NLS-1$
        InsertFootnoteAction.insertFootnoteForItem(info, name, item);
        VisualizationSpecification vs = info.getVisualizationSpecification();
        vs.fireSpecificationChangedEvent(new SpecificationChangeEvent(vs, "redraw chart")); //$NON-NLS-1$
        FrameSpecification parent = EditorUtil.getLastFootnoteFrame(vs);   // the added footnote will be the last footnote frame
        EditorUtil.moveFootnoteToPos(parent, rank);
    }

    /**
     * Moves parent, expected to be the last frame, to position pos in the chain. Chain A→B→C→P
     * with pos 1 becomes A→P→B→C, and C becomes the new end.
     */
    public static void moveFootnoteToPos(FrameSpecification parent, int pos) {
        VisualizationSpecification top = parent.getTop();
        LabelFrameSpecification oldLastFootnote = (LabelFrameSpecification) getLastFootnoteFrame(top);
        // When parent is last, the new end is the frame before it.
        if (oldLastFootnote == parent) {
            oldLastFootnote = (LabelFrameSpecification) getPrevFootnoteFrame(oldLastFootnote, top);
        }
        LabelFrameSpecification first = (LabelFrameSpecification) getFirstFootnoteFrame(top);
        // walk pos steps along the bottom attachments, starting at the first footnote
        LabelFrameSpecification target = null;
        // Walks pos steps from the first frame. Running off the end stops at the last frame, and
        // pos 0 keeps the first frame.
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
        // The frame before the target is attached to parent. With no such frame, parent becomes
        // first and its top is pinned at 0%.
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
            // The new end gets a bottom fixed at 100%, and its top location is removed when
            // present.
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
            // Keeps the first text for each distinct uses reference, in list order.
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
        // One undo snapshot covers the changes to all selected items.
        info.getUndoManager().addSpecUndo();
        for (IPvtSelectItem item : selectionMgr) {
            if (isDataCell(item)) {
                // A data cell without its own set-cell-properties gets a new spec, whose label
                // style is copied from the nearest spec that holds a format.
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


    /**
     * Only derived variables can be constant, and their value must start with "constant" once
     * leading spaces are trimmed.
     */
    public static boolean notConstant(VariableSpecification vs) {
        if (vs instanceof DerivedVariableSpecification) {
            if (((DerivedVariableSpecification)vs).getValue().trim().startsWith("constant")) { //$NON-NLS-1$
                return false;
            }
        }
        return true;
    }

    /**
     * Identifiers that are already specs are used directly. Otherwise the info's id is looked up
     * in the visualization.
     */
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

    /**
     * Announces the first selected item's text by firing an accessible-name change on the canvas,
     * with " " as the old value.
     */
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
        // A label frame has no text of its own, so its first inner item is read instead.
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


	/** Returns a map from the values of the layer variable to their labels.
	 * @param xVar the layer variable
	 */
	public static Map<String, String> getRelabelsMap (PTInfo data, SourceVariableSpecification xVar) {
		// ordered map without duplicates
		Map<String,String> labelsHash = new TreeMap<String,String>(StringComparator.ASCENDING);

		// Returns null when the variable has no label variable or its id is empty. Otherwise the
		// first row for each raw value supplies its label.
		String sourceName = xVar.getSourceName();
		VariableSpecification rv = xVar.getLabelVariable();
		if (rv == null)
			return null;
		String targetSourceName = rv.getId();
		if (targetSourceName == null || targetSourceName.length() == 0)
			return null;
		
		VizDataProcessor vizDP = data.getExternalDataSource();
		if (vizDP != null) {
			Collection<VizDataSource> c = vizDP.getSources();
			if (c.size() > 0) {			
				Iterator<VizDataSource> it = c.iterator();
				VizDataSource vds = it.next();			
				Iterator<?> vdsIt;
				try {
					vdsIt = vds.iterator(null);
					while (vdsIt.hasNext()) {
						Row r = (Row) vdsIt.next();
						String relabelKey = r.getString(sourceName);
						// Later rows with the same key do not replace the first label.
						if (!labelsHash.containsKey(relabelKey)) 
							labelsHash.put(relabelKey, r.getString(targetSourceName));
					}
				} catch (VisualizationException e) {
					PvtLogger.printStackTrace(e);
				}
			}
		}
		else {
			DataSpecification ds = xVar.getSource();
			if (ds instanceof EmbeddedSourceSpecification) {	
				EmbeddedSourceSpecification ess = (EmbeddedSourceSpecification) ds;
				if (sourceName != null) {
					Object [] dataArray = ess.getData();
					int sourceCol = DataManager.getColumnBySourceName(ess, sourceName);
					int targetCol = DataManager.getColumnBySourceName(ess, targetSourceName);
					if ( sourceCol >= 0 &&
							sourceCol < dataArray.length &&
							targetCol >= 0 &&
							targetCol < dataArray.length ) {		
						Object keys = dataArray [sourceCol];
						Object vals = dataArray [targetCol];
						if (keys instanceof String[] && vals instanceof String[]) {
							String [] keysArray = (String []) keys;
							String [] valsArray = (String []) vals;
							for (int i=0; i < keysArray.length; i++) {
								if (!labelsHash.containsKey (keysArray[i])) 
									labelsHash.put (keysArray[i], valsArray[i]);
							}
						}
					}
				}				
			}
		}
		
		return labelsHash;
	}
	/**
	 * Replaces the label stored for the value oldString. Without a label variable or with an empty
	 * id nothing changes.
	 */
	public static void setLabelValue (PTInfo data, SourceVariableSpecification xVar, String oldString, String newString) {

		String sourceName = xVar.getSourceName();
		VariableSpecification rv = xVar.getLabelVariable();
		if (rv == null)
			return;
		String targetSourceName = rv.getId();

		if (targetSourceName == null || targetSourceName.length() == 0)
			return;
	
		VizDataProcessor vizDP = data.getExternalDataSource();
		if (vizDP != null) {
			Collection<VizDataSource> c = vizDP.getSources();
			if (c.size() > 0) {			
				Iterator<VizDataSource> it = c.iterator();
				VizDataSource vds = it.next();			
				// The external source is updated through changeAllStringValues with oldString
				// parsed as a Double. Text that is not a number throws NumberFormatException.
				vds.changeAllStringValues(xVar.getId(), Double.valueOf(oldString), rv.getId(), newString);
			}
		}
		else {
			DataSpecification ds = xVar.getSource();
			if (ds instanceof EmbeddedSourceSpecification) {	
				EmbeddedSourceSpecification ess = (EmbeddedSourceSpecification) ds;
				if (sourceName != null) {
					Object [] dataArray = ess.getData();
					int sourceCol = DataManager.getColumnBySourceName(ess, sourceName);
					int targetCol = DataManager.getColumnBySourceName(ess, targetSourceName);
					if ( sourceCol >= 0 &&
							sourceCol < dataArray.length &&
							targetCol >= 0 &&
							targetCol < dataArray.length ) {		
						Object keys = dataArray [sourceCol];
						Object vals = dataArray [targetCol];
						if (keys instanceof String[] && vals instanceof String[]) {
							String [] keysArray = (String []) keys;
							String [] valsArray = (String []) vals;
							for (int i=0; i < keysArray.length; i++) {
								// Embedded data is edited in the array returned by getData. Every
								// row whose key equals oldString gets the new label.
								if (oldString.equals(keysArray[i]))
									valsArray[i] = newString;
							}
						}
					}
				}				
			}
		}
	}

	
	/**
	 * Get the Variable for this axis.
	 */
	public static VariableSpecification getVariableForTheAxis(AxisSpecification axis){
		VariableSpecification theVar = null;
		// The axis must be inside a graph and sit directly under a facet level with a number, or
		// null is returned.
		GraphSpecification graphSpec = (GraphSpecification)axis.findAncestorOfType(GraphSpecification.class);
		if (graphSpec == null)
			return theVar;
		Specification axisParent = axis.getParent();
		if (!(axisParent instanceof FacetLevelSpecification))
			return theVar;
		Integer levelsObj = ((FacetLevelSpecification) axisParent).getLevel();
		if (levelsObj == null)
			return theVar;
		
		ArrayList<Specification> vars = new ArrayList<Specification>();
		FacetingSpecification [] facets = (FacetingSpecification []) graphSpec.findDescendantsOfType(FacetingSpecification.class);
		if (facets.length > 0){
			CrossSpecification cross = (CrossSpecification) EditorUtil.findFirstDescendantOfType(facets[0], CrossSpecification.class);
			if (cross != null){
				Specification[] nests = cross.getChildren();
				if (nests != null && nests.length > 0){
					for (int i=0; i < nests.length; i++){
						if (nests[i] instanceof NestSpecification){
							// Operands of every nest under the first cross are appended in order,
							// unlike findFacetLevelSpecForVariable, which keeps only the last
							// nest.
							vars.addAll(referencesToVariables(((NestSpecification)nests[i]).getOperands()));
						}
					}
					
				}
			}
		}
		// Facet levels are 1-based, so level 2 picks the variable at index 1. Out-of-range levels
		// yield null.
		int level = levelsObj.intValue() - 1;
		if (level >=0 && level < vars.size()){
			return (VariableSpecification) vars.get(level);
		}
		
		return theVar;
	}

	/** Returns true if the OS is Mac OS X.
	 * @return true / false
	 */
	public static boolean isMacOS () {
		boolean isMac = false;
		// A missing os.name property defaults to "Windows", so the check is false.
		String osName = System.getProperty("os.name", "Windows");
		if (osName.toLowerCase().startsWith("mac os x")) {
			isMac = true;
		}

		return isMac;
	}

	/** Returns true if Mac version is leopard or later
	 */
	public static boolean isMacOSXLeopardOrLater( ) {
		boolean isMacOSXLeopardOrLater = false;
		if (isMacOS() == true) {
			String osVersion = System.getProperty("os.version", "");

			// Versions are trimmed to major.minor. "10.5.8" becomes "10.5", while a version with
			// one dot is left as is.
			int lastDotPosition = osVersion.lastIndexOf(".");
			if (lastDotPosition != osVersion.indexOf(".")) {
				osVersion = osVersion.substring(0, lastDotPosition);
			}

			lastDotPosition = osVersion.lastIndexOf(".");
			// Counts the digits after the last dot. One digit compares numerically, so 10.4 fails
			// and 10.5 passes. Two or more compare as text, so "10.12" >= "10.10" passes.
			int version = osVersion.length() - lastDotPosition - 1;
			if (version == 1 && Double.valueOf(osVersion).doubleValue() >= 10.5)
				isMacOSXLeopardOrLater = true;
			
			// Versions with more than one digit after the last dot are compared as strings
			if (version > 1 && osVersion.compareTo("10.10") >= 0) {
				isMacOSXLeopardOrLater = true;
			}
		}
		return isMacOSXLeopardOrLater;
	}
	
	/** Returns true if the SPSS plastic look and feel is loaded
	 */
	public static boolean isSPSSLookAndFeel() {
		boolean isSPSSLookAndFeel = false;
		// True when the current look-and-feel name contains either of two fixed substrings.
		String laf = UIManager.getLookAndFeel().getName();
		if(laf.contains("Plastic") || laf.contains("Cobalt")) isSPSSLookAndFeel = true;
		return isSPSSLookAndFeel;
	}
	
	
	/**
	 * This function marks a JButton as a help button.  If the OS is Mac OSX Leopard or later and the SPSS look and feel
	 * is not used, the button label is removed and the accessible name is set
	 * @param jb	the JButton
	 */
	public static void setupMacHelpButton (JButton jb) {
		// The client property is always set. On qualifying macOS look-and-feels the caption is
		// cleared and an accessible name takes its place.
		jb.putClientProperty( "JButton.buttonType", "help" );
		if (EditorUtil.isMacOS() && EditorUtil.isMacOSXLeopardOrLater() && !EditorUtil.isSPSSLookAndFeel()) {
			jb.setText("");
			jb.getAccessibleContext().setAccessibleName(PTResUtil.getString("Help"));

		}
	
	}
	/**
	 * convenience method to get the footnote specification
	 * @param data
	 * @return
	 */
	public static FootnotesSpecification getFootnotesSpecification(PTInfo data){
		return BaseTableProperties.getFootnotesSpecification(data.getVisualizationSpecification());
	}
		
	/**
	 * convenience method 
	 * @param derivedVar
	 * @return the variable named between the parentheses of the derived value, or null
	 */
	public static VariableSpecification getMapValueVariable(DerivedVariableSpecification derivedVar)
	{
		VariableSpecification theVar = null;
		String exp = derivedVar.getValue();
		// Takes the text between the first "(" and the first ")" as a specification id. "f(abc)"
		// resolves the id "abc", and missing parentheses give null.
		int index1 = exp.indexOf('(');
		int index2 = exp.indexOf(')');
		if (index1 <= -1 || index2 <= -1)
			return theVar;
		theVar = 
			(VariableSpecification)derivedVar.getTop().getSpecification(exp.substring(index1 + 1, index2));
		return theVar;
	}
	
	public static String getVarValue2ForVarValue1InDataSource (PTInfo data, SourceVariableSpecification xVar, SourceVariableSpecification yVar, String xValue) {
		String relabelLayer = null;
		String sourceName = xVar.getSourceName();
		String targetSourceName = yVar.getSourceName();
		if (sourceName == null || targetSourceName == null)
			return null;
		
		VizDataProcessor vizDP = data.getExternalDataSource();
		if (vizDP != null) {
			Collection<VizDataSource> c = vizDP.getSources();
			if (c.size() > 0) {			
				Iterator<VizDataSource> it = c.iterator();
				VizDataSource vds = it.next();			
				Iterator<?> vdsIt;
				try {
					// The external path needs both source names in the first source. The first row
					// whose x value equals xValue supplies the y value.
					if (vds.hasSourceName(sourceName) && vds.hasSourceName(targetSourceName)) {
						vdsIt = vds.iterator(null);
						while (vdsIt.hasNext()) {
							Row r = (Row) vdsIt.next();
							String xLabel = r.getString(sourceName);
							if (xLabel.equals(xValue)) {
								relabelLayer = r.getString(targetSourceName);
								break;
							}
						}
					}
				} catch (VisualizationException e) {
					PvtLogger.printStackTrace(e);
				}
			}
		}
		else {
			DataSpecification ds = xVar.getSource();
			if (ds instanceof EmbeddedSourceSpecification) {	
				EmbeddedSourceSpecification ess = (EmbeddedSourceSpecification) ds;
				Object [] dataArray = ess.getData();
				int sourceCol = DataManager.getColumnBySourceName(ess, sourceName);
				int targetCol = DataManager.getColumnBySourceName(ess, targetSourceName);
				if ( sourceCol >= 0 &&
						sourceCol < dataArray.length &&
						targetCol >= 0 &&
						targetCol < dataArray.length ) {		
					Object keys = dataArray [sourceCol];
					Object vals = dataArray [targetCol];
					if (keys instanceof String[] && vals instanceof String[]) {
						String [] keysArray = (String []) keys;
						String [] valsArray = (String []) vals;
						// The embedded path needs both columns to be String arrays, and the first
						// matching row wins.
						for (int i=0; i < keysArray.length; i++) {
							if (keysArray[i].equals(xValue)) {
								relabelLayer = valsArray[i];
								break;
							}			
						}
					}
				}	
			}
		}

		return relabelLayer;
	}
	

	/** Finds the parent cell using itemInfo and the current visual specification
	 * 
	 * @param selectItem 	the selected item
	 * @param ptInfo	the PivotTables object
	 * @return the cell properties holding a format, or null
	 */
	public static SetCellPropertiesSpecification findParentCellWithFormat( IPvtSelectItem selectItem, PTInfo ptInfo ) {
		SetCellPropertiesSpecification returnCellSpec = null;
		ItemInfo itemInfo = selectItem.getItemInfo();
		VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
		GraphSpecification graphSpec = getFirstGraphSpec(visSpec);
		// The item's own set-cell-properties are used when they hold a SetFormat. Otherwise the
		// graph's global set-cell-properties are used when they hold one. If neither does, null is
		// returned.
		Specification spec = ItemInfoUtils.findSetCellProperties(itemInfo, ptInfo, true, false);
		
		if (spec != null) {
			SetFormatSpecification formatSpec = (SetFormatSpecification)EditorUtil.findFirstDescendantOfType(spec, SetFormatSpecification.class);
			if (formatSpec != null) {
				returnCellSpec = (SetCellPropertiesSpecification) spec;
			}

		}	
		if (returnCellSpec == null) {
			SetCellPropertiesSpecification globalCellSpec = BaseTableProperties.findGlobalSetCellPropertiesSpec (graphSpec);
			if (globalCellSpec != null) {
				SetFormatSpecification formatSpec = (SetFormatSpecification)EditorUtil.findFirstDescendantOfType(globalCellSpec, SetFormatSpecification.class);
				if (formatSpec != null) {

					returnCellSpec = globalCellSpec;
				}						
			}
		}
		
		return returnCellSpec;
	}
	/** returns true if there is a descendant FormatSpecification that is a number format
	 * 
	 * @param spec  A specification
	 * @return true / false
	 */
	public static boolean hasNumberFormat(Specification spec) {
		boolean returnValue = false;
		// True as soon as any descendant format passes isNumberFormat.
		FormatSpecification[] formatSpec = (FormatSpecification[]) spec.findDescendantsOfType(FormatSpecification.class);
		for ( FormatSpecification fs : formatSpec ) {
			if (isNumberFormat(fs)) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
		
	/** Returns true if the format has no base format and no relabeling
	 * @param format
	 * @return
	 */
	public static boolean isNumberFormat(FormatSpecification format) {	
		boolean returnValue = false;
		// A format counts as numeric when it is not null, has no base format and has no relabels.
		if (format != null && format.getBaseFormat() == null) {
			RelabelSpecification[] repl = format.getRelabeling();

			if (repl.length == 0) {
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	public static String removeLocale(DecimalFormatSymbols dfs, String orig) {
		String returnValue = null;
		
		if (orig != null) {
			// Only the decimal separator and the minus sign are normalised. With a comma separator
			// "1,5" becomes "1.5", grouping characters are left in, and surrounding spaces are
			// trimmed.
			returnValue = orig.replace(dfs.getDecimalSeparator(), '.').replace(dfs.getMinusSign(), '-').trim();
		}
		
		return returnValue;
	}
		//returns the first FormatMapping with a matching key or null if no match
	public static FormatMappingSpecification findFormatMappingByFrom(FormatAestheticSpecification aesSpec, String fromStr){
		FormatMappingSpecification spec = null;
		if (fromStr == null)
			return spec;
		FormatMappingSpecification [] mappings = aesSpec.getAestheticMappings();
		String fromNStr = null;
		try {
			// Normalises the key to integer text. "3" and "3.0" both give "3", "3.7" truncates to
			// "3", and text that is not a number throws from Double.valueOf.
			fromNStr = Integer.valueOf(fromStr).toString();
		} catch (NumberFormatException nfe) {
			//handle case of Double that is really an integer
			Double val = Double.valueOf(fromStr);
			fromNStr = String.valueOf(val.intValue());
		}

		for (int i=0; i < mappings.length; i++){
			// Compares against each mapping's "from" as text, and the first equal one wins.
			String spefStr = mappings[i].getFrom().toString();
			if (fromNStr.equals(spefStr))
				return mappings[i];
		}
		return spec;
	}
	
	public static FormatAestheticSpecification getFormatAesSpecForItem(IPvtSelectItem selectedItem){
		FormatAestheticSpecification formatAesSpec = null;
		if (selectedItem != null){
			ItemInfo itemInfo = selectedItem.getItemInfo();
			formatAesSpec = getFormatAesSpecForItem(itemInfo);
		}
		return formatAesSpec;
	}
	
	/**
	 * Only interval identifiers have a format aesthetic. It comes from the interval's first
	 * labeling spec.
	 */
	public static FormatAestheticSpecification getFormatAesSpecForItem(ItemInfo itemInfo){
		FormatAestheticSpecification formatAesSpec = null;
		Specification spec = null;
		if (itemInfo != null){
			Identifier identifier = itemInfo.getIdentifier();
			if (identifier instanceof IntervalSpecification){
				spec = (Specification)findFirstDescendantOfType((IntervalSpecification)identifier, LabelingSpecification.class);
				formatAesSpec = ((LabelingSpecification)spec).getFormatAestheticChild();
			}
		}
		return formatAesSpec;
	}
	/**
	* Gets the FormatMappingSpecification corresponding to a selectedItem - and updates the datasource if necessary
	 * @param selectedItem
	 * @param ptInfo
	 * @return
	 */
	public static FormatMappingSpecification getFormatMappingForItem(IPvtSelectItem selectedItem, PTInfo ptInfo, FormatAestheticSpecification formatAesSpec, boolean createNewValues) {
		ItemInfo itemInfo = selectedItem.getItemInfo(); 
		return getFormatMappingForItem(itemInfo, ptInfo, formatAesSpec, createNewValues);
	}

	//Gets the FormatSpecification for an itemInfo from formatAesSpec object
	//this method may update the formatAesSpec as well as the Data source but does not add the FormatAesSpec to the visual spec
	public static FormatSpecification getFormatSpecForItem(IPvtSelectItem selectedItem, PTInfo ptInfo, FormatAestheticSpecification formatAesSpec, boolean createNewValues) {
		FormatSpecification formatSpec = null;
		// When no mapping matches, the labeling spec's default format is used, as long as a format
		// aesthetic exists.
		FormatMappingSpecification formatMapSpec = getFormatMappingForItem(selectedItem, ptInfo, formatAesSpec, createNewValues);
		if (formatAesSpec != null ){
			if (formatMapSpec != null){
				formatSpec = formatMapSpec.getFormatChild();
			} else {
				Specification parent = formatAesSpec.getParent();
				if (parent instanceof LabelingSpecification){
					formatSpec = ((LabelingSpecification) parent).getFormatChild();
				}
			}
		}
		return formatSpec;
	}

	/**
	* Gets the FormatMappingSpecification corresponding to an itemInfo - and updates the datasource if necessary
	 * @param itemInfo
	 * @param ptInfo
	 * @return
	 */
	public static FormatMappingSpecification getFormatMappingForItem(ItemInfo itemInfo, PTInfo ptInfo, FormatAestheticSpecification formatAesSpec, boolean createNewValues) {
		// Finds, and when asked creates, the format mapping for the cell's value. A null item info
		// gives null.
		if (itemInfo == null)
			return null;
		FormatMappingSpecification aesMap = null;

		int[] casesArray;
		int caseCell = -1;
		casesArray = (int[]) itemInfo.get(ItemInfo.CASES_KEY);
		if (casesArray != null && casesArray.length > 0){
			caseCell = casesArray[0];
		}

		SourceVariableSpecification var = (SourceVariableSpecification)formatAesSpec.getVariable();
		// The value is read at the first case, or at -1 when there are no cases. A null value
		// means no mapping is returned.
		String dataStr = DataProcessor.getStringValue(caseCell, ptInfo, var);

		FormatMappingSpecification mapSpec = null;

		if (dataStr != null && dataStr.length() > 0 ){
		    mapSpec = findFormatMappingByFrom(formatAesSpec, dataStr);
		}
		if (dataStr != null){
		    			
			boolean valueInSource = false;
			// valueInSource is true when another row, this row excluded, holds the same value.
			if (dataStr.length() > 0){
				String sourceName = var.getSourceName();
				valueInSource = hasCellFormatValueInSource(ptInfo, sourceName, dataStr, caseCell);
			}
			// The existing mapping is reused unless new values are requested and the value is
			// shared with other rows. A shared value would let one edit change other cells too.
			if (!createNewValues || !valueInSource){
				aesMap = mapSpec;
			}
			
			// Creating a mapping writes a fresh value into this cell's row using its facet
			// context. With mappings from 100 and no affixes the new value is 200, so this cell
			// stops sharing a format with the other rows.
			if (createNewValues && aesMap == null){
				ArrayList<Specification> facetVars = DataManager.getFacetReferenceVariables(ptInfo);
				String[] facetVals = (String[]) itemInfo.get(ItemInfo.FACET_KEY);
				Map<String,String> nameValMap = DataManager.getNameValMap(facetVars, facetVals);
				String sourceName = var.getSourceName();
				String varValue = getNextFormatMappingFromValue(ptInfo, formatAesSpec, dataStr, var);
				DataProcessor.setSourceValueAt(ptInfo, sourceName, caseCell, nameValMap, varValue);
				aesMap = new FormatMappingSpecification();
				aesMap.setFrom(new DataValue(varValue));
				formatAesSpec.addAestheticMapping(aesMap);
				//get the format object from the source format object or create new format specification
				FormatSpecification formatSpec = null;
				// The new format starts as a clone of the old mapping's format when there was one.
				if (mapSpec != null){
					formatSpec = (FormatSpecification)mapSpec.getFormatChild().clone();
				} else {
					formatSpec = new FormatSpecification();
				}
				aesMap.setFormatChild(formatSpec);
			}
		}

		return aesMap;
	}
	
	public static void updateLayerWhenEditEnd(VisualizationSpecification visSpec){
		LabelSpecification labelSpec = getLayerLabel(visSpec);
		if (labelSpec != null ){
			TextStyle textStyle = labelSpec.getStyle();
			if (textStyle != null){
				textStyle.setVisible(true);
			}
			FrameStyle frameStyle = labelSpec.getTextFrameStyle();
			if (frameStyle != null){
				// The secondary frame color becomes fully transparent black.
				frameStyle.setSecondaryColor(new Color(0,0,0,0));
			}
			
			if (labelSpec.getParent() instanceof LabelFrameSpecification){
				LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification)labelSpec.getParent();
				//If both the right and the width locations are set, the width location is removed
				LocationSpecification locationSpecWidth = labelFrameSpec.getLocation(LocationPartType.WIDTH);
				LocationSpecification locationSpecRight = labelFrameSpec.getLocation(LocationPartType.RIGHT);
				// When both right and width are set, the width location is removed, and height
				// becomes size-to-content.
				if (locationSpecRight !=null && locationSpecWidth != null){
					labelFrameSpec.remove(locationSpecWidth);
				}
				//Height should always be size to content
				LocationSpecification locationSpecHeight = labelFrameSpec.getLocation(LocationPartType.HEIGHT);
				if (locationSpecHeight != null){
					locationSpecHeight.setSizeToContent();
				}
			}	
				
		}		
	}
	/*
	 * Finds the label frames of the given purpose in the container.
	 */
	public static ArrayList<LabelFrameSpecification> findLabelFrames(ContainerFrameSpecification container, BaseTableProperties.FramePurposeType type){
		return BaseTableProperties.findLabelFrames(container, type);

	}

	/**
	 * Delegates to the shared table-properties code so that frame purposes are decided in one
	 * place.
	 */
	public static ArrayList<LabelFrameSpecification> findLabelFrames(VisualizationSpecification viz, BaseTableProperties.FramePurposeType type){
		return BaseTableProperties.findLabelFrames(viz, type);
	}

	public static boolean isSelectedItemOnRowHeader(IPvtSelectItem displayedItem) {
		ItemInfo itemInfo0 = displayedItem.getItemInfo(); 
		Identifier id = itemInfo0.getIdentifier();
		return isRowHeader(id);
	}
	
	public static boolean isRowHeader(Identifier ident) {

		boolean rowHeader = false;
		
		// Only axes count as row headers, and only when a facet-level ancestor is on the row side.
		if (ident instanceof AxisSpecification){
			Specification  levelSpec = ((AxisSpecification)ident).findAncestorOfType(FacetLevelSpecification.class);
			if (levelSpec != null){
				rowHeader = BaseTableProperties.isFacetLevelOnRowHeader((FacetLevelSpecification) levelSpec);
			}
		}
		return rowHeader;
	}
	
	public static boolean isColumnHeader(Identifier ident) {
		boolean rowHeader = false;
		
		if (ident instanceof AxisSpecification){
			// The inverse test for axes under a facet level. An axis with no facet level is
			// neither a row nor a column header.
			Specification  levelSpec = ((AxisSpecification)ident).findAncestorOfType(FacetLevelSpecification.class);
			if (levelSpec != null){
				rowHeader = !BaseTableProperties.isFacetLevelOnRowHeader((FacetLevelSpecification) levelSpec);
				
			}
		}
		return rowHeader;
	}

	/**
	 * Reports whether a row other than skipRowIndex holds targetValue for targetVariable.
	 */
	public static boolean hasCellFormatValueInSource(PTInfo ptInfo, String targetVariable, String targetValue, int skipRowIndex) {
		boolean 
			result = false;

		VizDataSource
			vds;
		
		VizDataProcessor
			dp;

		dp = ptInfo.getExternalDataSource();
		if (dp != null)
		{
			Collection<VizDataSource> sources = dp.getSources();
			
			if (sources.size() > 0)
			{
				// Only the first external source is checked
				vds = sources.iterator().next();
				int numRows = vds.size();
				for (int i=0; i<numRows; i++)
				{
					// The external path compares integer forms, so "2" and "2.0" match. A string
					// value is preferred, and the numeric value is used only when it is not NaN.
					if (i!= skipRowIndex)
					{
						String source;
						
						// Prefer the string value
						source = vds.getStringValueOffset(targetVariable, i);
						
						// Otherwise fall back to the numeric value
						if (source == null)
						{
							double val = vds.getDoubleValue(targetVariable, i);
							if (!Double.isNaN(val))
							{
								source = String.valueOf(val);
							}
						}
									
						if (source!= null && intStrValueOf(source).equals(intStrValueOf(targetValue)))
						{
							result = true;
							break;
						}
					}
				}

			}
		}
		else
		{
			Collection<DataSpecification> dataSpecs = Arrays.asList(ptInfo.getVisualizationSpecification().getDataSpecifications());
			for (DataSpecification dataSpec : dataSpecs) {
				if (dataSpec instanceof EmbeddedSourceSpecification) {
					EmbeddedSourceSpecification src = (EmbeddedSourceSpecification)dataSpec;
					// The embedded path takes the row count from each source's first column and
					// compares the text exactly.
					Object[] col = (Object[])src.getData()[0];
					int numRows = col.length;
					for (int i = 0; i<numRows; i++) {
						if (i != skipRowIndex) {
							String source = DataManager.getDataValue(src, targetVariable, i, ptInfo);
							if (source!=null && source.equals(targetValue)) {
								return true;
							}							
						}
					}
				}
			}
		}
	
		return result;
	}
	
    /**
	 * gather the selections from layers, if any
	 * @param ptInfo
	 * @param vItemInfo list to add the itemInfo items to
	 * @param vSelectItems a list to add the new selections items to
	 */
	public static void addLayerDataSelections(PTInfo ptInfo, ArrayList<ItemInfo> vItemInfo, ArrayList<IPvtSelectItem> vSelectItems){
		ArrayList<String> alLayerValues = ptInfo.getImageComponent().getActiveLayerValues();
		// Without active layer values there is nothing to gather.
		if( alLayerValues==null )
			return;
		ArrayList<Vector<String>> alLayerVectors = ptInfo.getImageComponent().getLayerVectors();
		ArrayList<Vector<LayerSpecification>> alLayerSpecs = ptInfo.getImageComponent().getLayerSpecs();
		// Visits every combination of up to three layers' values except the one currently active,
		// and collects the selections for each. With one layer of values [A, B] and A active, only
		// B is visited.
		if( alLayerVectors!=null && alLayerValues.size()==alLayerVectors.size() ){
			// we are potentially modifying these
			VisualizationSpecification spec = ptInfo.getVisualizationSpecification();
			if( alLayerVectors.size()>0 && alLayerSpecs.size()>0 ){
				String layer1Val = (String)alLayerValues.get(0);
				Vector<LayerSpecification> layer1Spec = (Vector<LayerSpecification>)alLayerSpecs.get(0);
				for(String val1:(Vector<String>)alLayerVectors.get(0) ){
					setActiveLayer(ptInfo, spec, layer1Spec, val1);
					if( alLayerVectors.size()>1 && alLayerSpecs.size()>1 ){
						String layer2Val = (String)alLayerValues.get(1);
						Vector<LayerSpecification> layer2Spec = (Vector<LayerSpecification>)alLayerSpecs.get(1);
						for(String val2:(Vector<String>)alLayerVectors.get(1) ){
							// if we passed over the already processed value, skip ahead
							if( val1.equals(layer1Val) && val2.equals(layer2Val) )
								continue;
							setActiveLayer(ptInfo, spec, layer2Spec, val2);
							if( alLayerVectors.size()>2 && alLayerSpecs.size()>2 ){
								String layer3Val = (String)alLayerValues.get(2);
								Vector<LayerSpecification> layer3Spec = (Vector<LayerSpecification>)alLayerSpecs.get(2);
								for(String val3:(Vector<String>)alLayerVectors.get(2) ){
									// if we passed over the already processed value, skip ahead
									if( val1.equals(layer1Val) && val2.equals(layer2Val) && val3.equals(layer3Val) )
										continue;
									setActiveLayer(ptInfo, spec, layer3Spec, val3);
									addLayerDataSelection(ptInfo, vItemInfo, vSelectItems);
								}
							}else{
								addLayerDataSelection(ptInfo, vItemInfo, vSelectItems);
							}
						}
					}else{
						// if we passed over the already processed value, skip ahead
						if( val1.equals(layer1Val) )
							continue;
						addLayerDataSelection(ptInfo, vItemInfo, vSelectItems);
					}
				}
			}
			// restore the current selected layer values
			for( int i=0; i<alLayerVectors.size(); i++ ){
				// Restores the active value of each layer after the walk, which redraws once per
				// layer.
				String layVal = (String)alLayerValues.get(i);
				setActiveLayer(ptInfo, spec, (Vector<LayerSpecification>)alLayerSpecs.get(i), layVal);
			}
		}
	}

	public static ArrayList<VariableSpecification> referencesToVariables(Specification[] specs) {
		// A null or empty input gives null rather than an empty list.
		if (specs == null || specs.length == 0)
			return null;
		ArrayList<VariableSpecification> vars = new ArrayList<VariableSpecification>();
		for (Specification spec : specs) {
			// Variable references are replaced by the variables they point to, and other specs are
			// dropped.
			if (spec instanceof VariableSpecification)
				vars.add((VariableSpecification)spec);
			else if (spec instanceof VariableReferenceSpecification)
				vars.add(((VariableReferenceSpecification)spec).getReference());
		}
		return vars;
	}

	public static void realizeSelectionShape(PTInfo ptInfo) {
		SelectionMgr sm = ptInfo.getSelectionMgr();
		ArrayList<IPvtSelectItem> selectionShapeUnderItems = new ArrayList<IPvtSelectItem>();
		ArrayList<IPvtSelectItem> selectShapeItems = new ArrayList<IPvtSelectItem>();
		for (IPvtSelectItem item : sm)
		{
			if (item.getSelectionShape() != null)
			{
				selectionShapeUnderItems.addAll(item.getSelectedItemsUnderShape(ptInfo));
				selectShapeItems.add(item);
			}
		}
		// Items that carry a selection shape are replaced by the items under their shapes.
		sm.removeAll(selectShapeItems);
		sm.addAll(selectionShapeUnderItems);
	}

	/**
	 * Get the row variable names specified in a visualization specification.
	 * 
	 * <P>
	 * The following is a pattern of the specification: nest([variables for row], nest([variables
	 * for row], variables for column])).
	 * 
	 * <P>
	 * The following is an example.
	 * <table border="1" cellpadding="3" cellspacing="2">
	 * <tr>
	 * <td>aesthetics</td>
	 * </tr>
	 * <tr>
	 * <td>nest
	 * <table border="1" cellpadding="3" cellspacing="2">
	 * <tr>
	 * <td>variable reference</td>
	 * </tr>
	 * <tr>
	 * <td>source variable : <b>row1</b></td>
	 * </tr>
	 * </table>
	 * nest
	 * <table border="1" cellpadding="3" cellspacing="2">
	 * <tr>
	 * <td>variable reference</td>
	 * </tr>
	 * <tr>
	 * <td>source variable : row2</td>
	 * </tr>
	 * </table>
	 * <table border="1" cellpadding="3" cellspacing="2">
	 * <tr>
	 * <td>variable reference</td>
	 * </tr>
	 * <tr>
	 * <td>source variable : column</td>
	 * </tr>
	 * </table>
	 * </td>
	 * </tr>
	 * </table>
	 * 
	 * <P>
	 * This method supports only the two-depth case above. It collects the IDs of source variables
	 * referenced under the second nest statement.
	 * 
	 * @param spec
	 *            a visualization specification.
	 * @return IDs of rows variables.
	 */
	public static String[] getRowVariables(VisualizationSpecification spec) {
		List<String> rows = new ArrayList<String>();
		NestSpecification[] specs = (NestSpecification[]) spec.findDescendantsOfType(NestSpecification.class);
		// Only a specification with exactly two nests is read. The source variables referenced
		// under the second nest, in descendant order, are the rows.
		if (specs.length == 2) {
			Specification[] descendants = specs[1]
					.findDescendantsOfType(VariableReferenceSpecification.class);
			for (Specification var : descendants) {
				if (var instanceof VariableReferenceSpecification) {
					VariableReferenceSpecification var2 = (VariableReferenceSpecification)var;
					VariableSpecification spec2 = var2.getReference();
					if (spec2 instanceof SourceVariableSpecification) {
						rows.add((var2.getReference()).getId());
					}
				}
			}
		}
		return rows.toArray(new String[rows.size()]);
	}
	
	/**
	 * Return current memory usage in kilobyte.
	 */
	public static long getUsedMemory() {
		Runtime runtime = Runtime.getRuntime();
		// Divides by 1000, not 1024.
		long usedMemory = (runtime.totalMemory() - runtime.freeMemory())/1000;
		return usedMemory;
	}
	
	private static void setActiveLayer(PTInfo ptInfo, VisualizationSpecification spec, Vector<LayerSpecification> layerSpecSet, String values){
		// Values split on ";" and match layers by position, and extra entries on either side are
		// ignored. "A;B" with three layers sets only the first two.
		String[] valArray = values.split(";");
		int maxIndex = Math.min(layerSpecSet.size(), valArray.length);  // be safe
		LayerSpecification layerSpec;
		for (int i = 0; i < maxIndex; i++) {
			// Layers are resolved by id in the given specification before their value is set.
			layerSpec = (LayerSpecification) spec.getSpecification(layerSpecSet.get(i).getId());
			if( layerSpec!=null )
				layerSpec.setValue(valArray[i]);
		}
		// Fires a redraw on every call, with ptInfo as the event source.
		spec.fireSpecificationChangedEvent(new SpecificationChangeEvent(ptInfo, "redraw chart"));
	}
	
	private static void addLayerDataSelection(PTInfo ptInfo, ArrayList<ItemInfo> vItemInfo, ArrayList<IPvtSelectItem> vSelectItems){
		SelectionMgr selectionManager = ptInfo.getSelectionMgr();

		// build a separate set of infos from the given one, with the item part set to tickLabel
		ArrayList<ItemInfo> vInfos = new ArrayList<ItemInfo>();
		try{
			for( ItemInfo item:vItemInfo ){
				// Builds a query for the tick label with a blank facet array of the same length,
				// so the header is matched on its tick values.
				Map<Object,Object> filteredItemParts = new HashMap<Object,Object>();
				filteredItemParts.put(ItemInfo.PART_KEY, "tickLabel");
				int facetCount;
				String[] facets = (String[])item.get(ItemInfo.FACET_KEY);
				if( facets==null )
					facetCount = 0;
				else
					facetCount = facets.length;
				filteredItemParts.put(ItemInfo.FACET_KEY, new String[facetCount]);
				filteredItemParts.put(ItemInfo.TICKS_KEY, item.get(ItemInfo.TICKS_KEY));
				ItemInfo filteredItem = ItemInfo.makeItemInfo(item.getIdentifier().getId(), filteredItemParts);
				ItemInfo[] foundInfo;

				foundInfo = SelectionMgr.getInfo(filteredItem, ptInfo, true);
				if( foundInfo!=null && foundInfo.length>0 ){
					vInfos.add(foundInfo[0]);
				}
			}
		}catch(VisualizationException ve){
			ve.printStackTrace();
			return;
		}
		
		// The XML-dirty flag is forced on while the header shape is computed and then restored to
		// its previous value.
		boolean scd = ptInfo.isXmlDirty();
		ptInfo.setXmlDirty(true);
		Shape headerShape = selectionManager.getSelectedDataShapeFromHeaderShape(ptInfo, vInfos, null, null, false, false);
		ptInfo.setXmlDirty(scd);
		// Items under the header's data shape become the new selection items.
		ItemInfo[] pickedInfos = ItemPicker.getPickedItems(headerShape, ptInfo);
		ArrayList<IPvtSelectItem> selItems = selectionManager.getUpdatedSelectionItems(pickedInfos, ptInfo);
		vSelectItems.addAll(selItems);
	}
	
	private static void addSelectedShape(EditorHitInfo item, Rectangle selShape,
			Rectangle rectangle, ArrayList<Shape> shapeArray) {
		Rectangle bounds = item.getRectangle();
		if( bounds!=null ){
			// Regions without bounds are ignored. A region is kept only when its bounds meet both
			// the drag rectangle and its grown copy.
			if( !bounds.intersects(selShape) ) return;
			if( !rectangle.intersects(bounds) ) return;
			shapeArray.add(bounds);
		}
	}
	
	private static String getDataCellValue(PTInfo ptInfo, String data, int dataIndex, boolean showTo){
		String cellValue = null;
		VizDataProcessor dp;

		dp = ptInfo.getExternalDataSource();
		if (dp != null)
		{
			Collection<VizDataSource> sources = dp.getSources();
			if (sources.size() > 0)
			{
				// Only the first external source is used
				VizDataSource vds = sources.iterator().next();
				RelabelSpecification[] relabelSpecs;
				double[] col = vds.getDoubleColumn(data);
				// Only indices inside the first source's numeric column are read.
				if (dataIndex > -1 && dataIndex < col.length )
				{
					// Prefer the string value
					cellValue = vds.getStringValueOffset(data, dataIndex);
					
					// Otherwise fall back to the numeric column
					if (cellValue == null)
					{
						// The string lookup takes the filtered index directly, while the numeric
						// read maps it to a raw row first.
						double num = col[vds.getRawRowIndex(dataIndex)];
						// If the data is relabeled, use that 
						VariableSpecification varSpec = 
							(VariableSpecification)ptInfo.getVisualizationSpecification().getSpecification(data);
						relabelSpecs = (RelabelSpecification[])varSpec.findDescendantsOfType(RelabelSpecification.class);
						if (relabelSpecs.length > 0) {
							for (RelabelSpecification relabelSpec : relabelSpecs) {
								// Relabels are matched by parsing "from" as a double. showTo
								// chooses between the "to" and "from" text of the first match.
								if ( num == (double)Double.parseDouble(relabelSpec.getFrom())) {
									if (showTo)
										cellValue = relabelSpec.getTo();
									else
										cellValue = relabelSpec.getFrom();
									break;
								}
							}
						}
						// Otherwise, pull the value
						if (cellValue == null) {
							cellValue = getStringValue(ptInfo.getVisualizationSpecification().getLocale(), num);							
						}
					}
				}
			}
		}
		else
		{
			Collection<DataSpecification> dataSpecs = Arrays.asList(ptInfo.getVisualizationSpecification().getDataSpecifications());
			// Every embedded source is read, so the last one's value wins.
			for (DataSpecification dataSpec : dataSpecs) {
				if (dataSpec instanceof EmbeddedSourceSpecification) {
					EmbeddedSourceSpecification src = (EmbeddedSourceSpecification)dataSpec;
					if (data != null)
					{
						cellValue = DataManager.getDataValue(src, data, dataIndex, ptInfo);
					}
				}
			}
		}

		return cellValue;
	}
	
	private static String getStringValue(Locale loc, double num) {
		String stringVal = null;
		// Finite whole values are printed without decimals, so 21.0 gives "21". Values outside the
		// int range fail the equality test and use the general form.
		if ( !Double.isNaN(num) && !Double.isInfinite(num)) {
			// truncate the double value into int (ex. 21.0 into 21)
			int intVal = (int)num;
			if (intVal == num) {
				stringVal = String.valueOf(intVal);
			}
		}
		if( stringVal==null ){
			if( loc!=null ){
				// With a locale, "%f" gives six decimals, so 2.5 becomes "2.500000" or "2,500000"
				// depending on the locale.
				String numFormat = "%f";
				stringVal = String.format(loc, numFormat, num);
			}
			else
				stringVal = String.valueOf(num);
		}
		return stringVal;
	}
	
	private static int getCurrentFacetLevel(SelectionMgr sm){
		int level = 0;
		// Uses the first selected axis that sits directly under a facet level with a number. It
		// returns 0 when there is none.
		for(IPvtSelectItem spvtItem:sm){
			Identifier identifier = spvtItem.getItemInfo().getIdentifier();
			if( !(identifier instanceof AxisSpecification))
				continue;
			Specification parent = ((AxisSpecification)identifier).getParent();
			if( !(parent instanceof FacetLevelSpecification))
				continue;
			Integer faLev = ((FacetLevelSpecification)parent).getLevel();
			if( faLev!=null ){
				level = faLev.intValue();
				break;
			}
		}
		return level;
	}

	private static String[] getCurrentCategory(SelectionMgr sm){
		String[] category = null;
		for(IPvtSelectItem spvtItem:sm){
			ItemInfo iinfo = spvtItem.getItemInfo();
			// The ticks of the first selected axis are its category. Null means no axis is
			// selected.
			if( iinfo.getIdentifier() instanceof AxisSpecification ){
				category = (String[])iinfo.get(ItemInfo.TICKS_KEY);
				break;
			}
		}
		return category;
	}

	private static void adjustCornerLabelLocVertIfNeeded(PTInfo ptInfo, LabelSpecification lSpec, boolean isCorner){
		if( isCorner ){
			String CVal = ptInfo.getDisplayedTableProperties().getLabelLocVertForCorner();
			if( lSpec!=null ){
				StyleSpecification style = lSpec.getStyle("");
				// The corner label's vertical location is set from the stored text "positive",
				// "negative" or "center". Other text leaves it alone.
				if( style!=null ){
					if( CVal.equals("positive") )
						style.setTextLocationVertical(RelativeLocationType.POSITIVE);
					else if( CVal.equals("negative") )
						style.setTextLocationVertical(RelativeLocationType.NEGATIVE);
					else if( CVal.equals("center") )
						style.setTextLocationVertical(RelativeLocationType.CENTER);
				}
			}
		}
	}

	private static boolean hasSingleInclude(WhereSpecification[] whereSpecs){
		boolean yes = true;
		// an include may hold more than one value
		for( WhereSpecification whereSpec:whereSpecs ){
			// An empty array counts as single-include.
			if( whereSpec.getIncludeCategories().length>1 ){
				yes = false;
				break;
			}
		}
		return yes;
	}

	private EditorUtil() {
		// instances not allowed
	}

	private static String intStrValueOf(String strVal) {
		String intStr = null;

		try 
		{
			// Integer text is returned as is, and decimal text truncates, so "7.9" gives "7".
			// Non-numbers such as "1 - 2" are logged and give null.
			intStr = Integer.valueOf(strVal).toString();
		}
		catch (NumberFormatException e)
		{
			// Not an int; try a String representation of a double (e.g., "1.0")
			
			try
			{
				double d = Double.valueOf(strVal).doubleValue();
				intStr = String.valueOf((int) d);
			}
			catch (NumberFormatException e2)
			{
				// Not a number at all (e.g., "1 - 2")
				
				PvtLogger.printStackTrace(e2);
			}
		}

		return intStr;
	}

	private static boolean isDataCellSetCellProperties(IntersectSpecification itcSpec) {
		CellPropertySpecification[] specs;
		SetCellPropertiesSpecification scp;
		boolean result = false;
		
		// The intersect must have a set-cell-properties ancestor. The test then asks whether any
		// property of that ancestor aims at an interval.
		scp = (SetCellPropertiesSpecification)itcSpec.findAncestorOfType(SetCellPropertiesSpecification.class);
		specs = scp.getCellProperties();

		for (CellPropertySpecification spec : specs )
		{
			if (spec.getTarget() instanceof IntervalSpecification)
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private static boolean isDataCellSetCellProperties(SetCellPropertiesSpecification scpSpec) {
		CellPropertySpecification[] specs;
		boolean result = false;
		
		// Same test as the intersect overload, applied to the spec directly.
		specs = scpSpec.getCellProperties();

		for (CellPropertySpecification spec : specs )
		{
			if (spec.getTarget() instanceof IntervalSpecification)
			{
				result = true;
				break;
			}
		}
		
		return result;
	}

	public static boolean isTableCaption(PTInfo ptInfo, IPvtSelectItem selectItem) {
		
		boolean 
			isTitle = false;
		
		AbstractSpecification 
			spec;
		
		LabelFrameSpecification 
			frameSpec;

		// Identify a specification
		spec = (AbstractSpecification)ptInfo.
						   getVisualizationSpecification().
						   getSpecification(selectItem.getName());
		
		if (spec != null)
		{
			// Can be more than one ancestor of this type (e.g., footnote frame contains two 
			// LabelFrameSpecifications)
			frameSpec = (LabelFrameSpecification)spec.findAncestorOfType(LabelFrameSpecification.class);
			if (frameSpec != null)
			{
				// A caption frame's parent is a container frame and the frame is not a footnote
				// frame.
				isTitle = (frameSpec.getParent() instanceof ContainerFrameSpecification) && 
						  !isFootnoteFrame(frameSpec);
			}
		}
		
		return isTitle;
	}
	
	public static String[] splitString(int width, String labelValue, Font font, Locale locale){
		String[] split;
		FontRenderContext frc = new FontRenderContext(null, true, false); 
		TextContext tc = new TextContext(font, locale, frc);
		// Embedded new lines still break lines. The remaining fixed argument is passed to
		// TextWrapping unchanged.
		tc.setIgnoreNewLines(false);
		TextWrapping tw = new TextWrapping(labelValue, tc, width, 1000);
		split = tw.getResult();
		return split;
	}
	
	public static LocationSpecification createFixedLocationSpec(LocationPartType partType,
			String value) {
		// The value must parse as a Length.
		LocationSpecification locSpec = new LocationSpecification(partType);
		locSpec.setFixedValue(new Length(value));
		return locSpec;
	}
	
	public static void addFixedLocation(FrameSpecification frameSpec, LocationPartType partType,
			String value) {
		frameSpec.addLocation(createFixedLocationSpec(partType, value));
	}
	
	public static FormatMappingSpecification createFormatMappingSpec(ItemInfo itemInfo, PTInfo ptInfo,
			FormatAestheticSpecification faSpec, int sourceRow, SourceVariableSpecification srcVarSpec, 
			String srcVar, FormatMappingSpecification mappingTemplate) {
		FormatMappingSpecification newRelMapping;
		FormatSpecification tmpFmtSpec;
		String tmpStr; 
		
		// Adds a mapping with the next free "from" value and writes that value into the source
		// row, so the cell is detached from any shared format.
		tmpStr = getNextFormatMappingFromValue(ptInfo, faSpec, srcVar, srcVarSpec);

		// Create a new format mapping specification
		newRelMapping = new FormatMappingSpecification(); 
		newRelMapping.setFrom(new DataValue(tmpStr));
		faSpec.addAestheticMapping(newRelMapping);
		
		tmpFmtSpec = null;
		// The format is cloned from the template mapping first, then from the labeling spec's
		// default format, and is otherwise empty.
		if (mappingTemplate != null)
		{
			// Create clone from the template
			tmpFmtSpec = (FormatSpecification)(mappingTemplate.getFormatChild().clone());
		}
		else
		{
			// Create clone from parent template
			Specification parent = faSpec.getParent();
			if (parent instanceof LabelingSpecification)
			{
				LabelingSpecification labeling = (LabelingSpecification)parent;
				FormatSpecification parentTemplate = labeling.getFormatChild();
				if (parentTemplate != null)
				{
					tmpFmtSpec = (FormatSpecification)parentTemplate.clone();
				}
			}
			if (tmpFmtSpec == null) {
				tmpFmtSpec = new FormatSpecification();
			}
		}
		
		newRelMapping.setFormatChild(tmpFmtSpec);

		// Write the new value into the source data
		Map<String, String> nameValMap;
		
		// The facet values give the row context used when the new value is written.
		nameValMap = DataManager.getNameValMap(DataManager.getFacetReferenceVariables(ptInfo), 
											   (String[])itemInfo.get(ItemInfo.FACET_KEY));
		
		DataProcessor.setSourceValueAt(ptInfo, srcVarSpec.getSourceName(), 
														sourceRow, nameValMap, tmpStr); 
		return newRelMapping;
	}
	
	public static String getNextFormatMappingFromValue(PTInfo ptInfo, FormatAestheticSpecification faSpec, 
			String srcVar, SourceVariableSpecification srcVarSpec) {
		int min = 100;
		FormatMappingSpecification[] mappingSpecs;

		mappingSpecs = faSpec.getAestheticMappings();
		// With mappings present, the next value follows the largest "from": one more when the
		// aesthetic has affixes, otherwise 100 more. Values 100 and 250 give 251 or 350, and every
		// "from" must parse as an int.
		if (mappingSpecs.length > 0) {
			int[] values = new int[mappingSpecs.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = Integer.parseInt(mappingSpecs[i].getFrom().toString());
			}
			Arrays.sort(values);
			if (faSpec.findDescendantsOfType(AffixSpecification.class).length > 0) {
				min = values[values.length-1] + 1;
			}
			else {
				min = values[values.length-1] + 100;
			}
		}
		else {
			// Without mappings, 100 is added to the truncated value of row 0. "3.7" gives 103, and
			// a null value gives 100.
			String sourceVarVal = DataProcessor.getStringValue(0, ptInfo, srcVarSpec);
			if (sourceVarVal != null) {
				min += (int)Double.parseDouble(sourceVarVal);
			}
		}
		
		return String.valueOf(min);
	}
		
}
