/*
 * Reads and writes text and cell styling (font family, size, bold, italic, underline, foreground
 * and background color, alignment, visibility) for four kinds of pivot table cell: data cells,
 * dimension tick labels, corner cells, and label frames such as titles and footnotes. The load
 * methods pull values from item infos or style specifications into a CellPropInfo, and
 * loadFontInfo merges family and size across several inputs, marking disagreement with a "mixed"
 * value. The set and toggle methods find the style node that targets the cell's text and change it
 * in place, creating any missing SetStyleSpecification, StyleSpecification or set-cell-properties
 * node first. setCellTextAlign shows the full write path: undo entry, then a per-item dispatch by
 * cell kind, then one redraw.
 */
package com.qualara.pivottable.util;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.TextAlignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * provide methods for setting cell properties: font/alignment/color etc
 */
public class CellPropUtil {
    /**
     * load item properties into cellpropinfo
     */
    public static void loadFullItemProperty(IPvtSelectItem item, CellPropInfo cellpropinfo) {
        // An item may carry several infos when it covers more than one cell; a null array falls
        // back to the single info so the loop below always has at least one entry to read.
        ItemInfo[] infos = item.getItemInfos();
        if(infos == null)
            infos = new ItemInfo[]{item.getItemInfo()};

        // Each info is applied in turn. Colors and alignment from a later info overwrite earlier
        // ones, while family and size go through loadFontInfo, which collapses differing values
        // into its mixed markers.
        for(ItemInfo info : infos) {         
            Color fore = (Color)info.get(ItemInfo.FOREGROUND_COLOR_KEY);
            Color back = (Color)info.get(ItemInfo.BACKGROUND_COLOR_KEY);
            Integer align = (Integer)info.get(ItemInfo.ALIGNMENT_X_KEY);

            Font font = null;
            // Styled content takes precedence over the plain FONT_KEY font. first() moves the
            // iterator to the start so the attributes read are those of the first character only;
            // later runs with another font are not examined.
            AttributedCharacterIterator at = (AttributedCharacterIterator)info.get(ItemInfo.CONTENT_KEY_STYLED);
            if(at != null) {
                at.first();
                font = (Font)at.getAttribute(TextAttribute.FONT);

                // Underline is detected from the presence of the attribute, whatever its value.
                if (at.getAttribute(TextAttribute.UNDERLINE)!=null)
                    cellpropinfo.mIsUnderline = true;
            }

            // Falls back to the plain font when the styled content is absent or its first
            // character carries no FONT attribute.
            if(font == null) {
                font = (Font)info.get(ItemInfo.FONT_KEY);
            }

                    
            if(fore != null) cellpropinfo.mForgroundColor = fore;
            if(back != null) cellpropinfo.mBackgroundColor = back;
            // The size is the integer point size of the AWT font turned into a string for Length,
            // so a 12 point font gives Length("12"); bold and italic come straight from the font's
            // style flags.
            if(font != null) loadFontInfo(font.getFamily(), new Length(String.valueOf(font.getSize())),
                                        font.isBold(), font.isItalic(), false, cellpropinfo);

            // The integer is compared with each TextAlignment value in turn; a value that matches
            // none of the five leaves mAlignment as it was from earlier infos or the caller.
            if(align != null) {
                if(align.intValue() == TextAlignment.LEFT.getValue())
                    cellpropinfo.mAlignment = TextAlignmentType.LEFT;
                if(align.intValue() == TextAlignment.RIGHT.getValue())
                    cellpropinfo.mAlignment = TextAlignmentType.RIGHT;
                if(align.intValue() == TextAlignment.CENTER.getValue())
                    cellpropinfo.mAlignment = TextAlignmentType.CENTER;

                if (align.intValue() == TextAlignment.MIXED.getValue()) 
                    cellpropinfo.mAlignment = TextAlignmentType.MIXED; 

                if (align.intValue() == TextAlignment.DECIMAL.getValue()) 
                    cellpropinfo.mAlignment = TextAlignmentType.DECIMAL; 
            }
        }
    } // loadFullItemProperty(IPvtSelectItem)

    /**
     * load data cell specific properties into cellpropinfo
     */
    /*
     * This method differs from loadFullItemProperty(IPvtSelectItem item)
     * in the sense that all values of the attributes from item.getItemInfos()
     * will be considered in loadFullItemProperty(IPvtSelectItem)
     * while only cell specific properties from item.getItemInfos()[0] will be
     * considered in loadDataCellProperty(IPvtSelectItem).
     */
    public static void loadDataCellProperty(IPvtSelectItem item, CellPropInfo cellpropinfo) {
        // Only the first info is read, and only its font; colors and alignment are not loaded
        // here. A null or empty array leaves cellpropinfo untouched.
        ItemInfo[] infos = item.getItemInfos();
        if(infos != null && infos.length > 0) {
            Font font = (Font)(infos[0].get(ItemInfo.FONT_KEY));
            if(font != null) {
                String family = font.getFamily();
                // The AWT size is taken as pixels and converted to points, so CellPropInfo gets a
                // point value here, unlike loadFullItemProperty, which passes the raw font size
                // unconverted.
                Length fontSizePX = new Length(font.getSize2D(), UnitType.PX);
                float fontSizePT = (float) fontSizePX.getValueInUnits(UnitType.PT, Float.NaN); 
                Length size = new Length(fontSizePT, UnitType.PT);
                // Passing a non-null false means loadFontInfo always clears mIsUnderline on this
                // path whenever a font is present.
                boolean ul = false;

                loadFontInfo(family, size, font.isBold(), font.isItalic(), ul, cellpropinfo);
            }
        }
    } // loadDataCellProperty(IPvtSelectItem)

        /**
         * Walks every SetStyleSpecification under the set-cell spec and splits by target: an
         * interval target supplies the cell background, a labeling target supplies text color,
         * alignment and font. With several matching nodes the last one's color and alignment win,
         * while font family and size are merged by loadFontInfo.
         */
        public static void loadDataCellProperty(SetCellPropertiesSpecification setCellSpec, CellPropInfo cellpropinfo) {
        SetStyleSpecification[] setSytleSpecs = (SetStyleSpecification[])setCellSpec.findDescendantsOfType(SetStyleSpecification.class);          
        SetStyleSpecification setStyle = null;
        for(SetStyleSpecification s : setSytleSpecs) {
            Specification target = s.getTarget();
            // Only the background color is taken from an interval target; other interval style
            // values are not read.
            if(target instanceof IntervalSpecification) { 
                setStyle = s;
                Color bkColor = setStyle.getStyle().getColor();
                if(bkColor != null)
                    cellpropinfo.mBackgroundColor = bkColor;

            } else if(target instanceof LabelingSpecification) {
                StyleSpecification style = s.getStyle();
                    
                        Color foreColor = style.getColor();
                Length size = style.getFontSize();
                String family = style.getFontFamily();

                Boolean bBold = style.getFontBold();
                Boolean bItalic = style.getFontItalic();
                Boolean bUnderline = style.getFontUnderline();
                TextAlignmentType align = style.getTextAlignment();

                // Null style values mean "not set" and leave the existing cellpropinfo value in
                // place.
                if(foreColor != null) {
                    cellpropinfo.mForgroundColor = foreColor;
                }

                if(align != null) {
                    cellpropinfo.mAlignment = align;
                }
  
                loadFontInfo(family, size, bBold, bItalic, bUnderline, cellpropinfo);
            }
        }
    }
        
    /**
     * load dimension cell specific properties into cellpropinfo
     */
    public static void loadDimensionCellProperty(IPvtSelectItem item, ArrayList<WhereSpecification> allWheres, PTInfo datadesc, CellPropInfo cellpropinfo) {
        // Only the item's single info is read here. Each tick names one dimension cell; the
        // matching set-cell-properties spec, if any, is loaded with loadLabelStyles, so when
        // several ticks are selected the later ones overwrite colors and alignment.
        ItemInfo info = item.getItemInfo();
        String[] ticks = (String[])info.get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            // A single tick is looked up by its string as is, with no numeric conversion.
            if(ticks.length == 1) {
                SetCellPropertiesSpecification setCellSpec = EditorUtil.findSetCellPropertiesSpecification(item, ticks[0], allWheres, datadesc);
                if(setCellSpec != null) {
                    loadLabelStyles(setCellSpec, cellpropinfo);
                }
            } else {
                // Several ticks are converted to integers and sorted ascending so they are applied
                // in numeric order; for ticks {"3","1"} tick 1 is loaded first and tick 3 last, so
                // tick 3's colors and alignment end up in cellpropinfo.
                int[] iticks = EditorUtil.string2IntArray(ticks);
                Arrays.sort(iticks);
                // The loop bound is the string array length, and each lookup re-creates the tick
                // string from the sorted integer.
                for(int i = 0; i < ticks.length; i++) {
                    SetCellPropertiesSpecification setCellSpec = EditorUtil.findSetCellPropertiesSpecification( item, String.valueOf(iticks[i]), allWheres, datadesc);
                    if(setCellSpec != null) {
                        loadLabelStyles(setCellSpec, cellpropinfo);
                    }
                }
            }
        }
    }

    /**
     * Background comes from the label cell lookup in EditorUtil; text properties come only from
     * the first SetStyleSpecification that targets major ticks, which is where dimension label
     * styling is stored by getLabelStyleSpecification.
     */
    public static void loadLabelStyles(SetCellPropertiesSpecification setCellSpec, CellPropInfo cellpropinfo) {
        Color cellcolor = EditorUtil.getLabelCellBackgrdColor(setCellSpec, null);
        if(cellcolor != null) {
            cellpropinfo.mBackgroundColor = cellcolor;
        }

        SetStyleSpecification[] setSytleSpecs = (SetStyleSpecification[])setCellSpec.findDescendantsOfType(SetStyleSpecification.class);          
        SetStyleSpecification setStyle = null;
        for(SetStyleSpecification s : setSytleSpecs) {
            Specification target = s.getTarget();
            // The loop stops at the first match; further major tick style nodes in the same spec
            // are ignored.
            if(target instanceof MajorTicksSpecification) {
                setStyle = s;
                break;
            }
        }
        // With no major tick style node only the background, if any, is loaded.
        if(setStyle != null) {
            StyleSpecification style = setStyle.getStyle();
            Color foreColor = style.getColor();
            Length size = style.getFontSize();
            String family = style.getFontFamily();
            Boolean bBold = style.getFontBold();
            Boolean bItalic = style.getFontItalic();
            Boolean bUnderline = style.getFontUnderline();
            TextAlignmentType align = style.getTextAlignment();

                
            if(foreColor != null) {
                cellpropinfo.mForgroundColor = foreColor;
            }

            if(align != null) {
                cellpropinfo.mAlignment = align;
            }
  
            loadFontInfo(family, size, bBold, bItalic, bUnderline, cellpropinfo);                
        }
    } // loadLabelStyles(SetCellPropertiesSpecification, CellPropInfo)

    /**
     * load label/captions/footnotes properties into cellpropinfo
     */
    public static void loadLabelFrameProperty(AbstractSpecification spec, CellPropInfo cellpropinfo) {
        // Only a LabelFrameSpecification is handled; any other spec type, or a frame with no label
        // child, leaves cellpropinfo untouched, including its background.
        LabelSpecification labelspec = null;
        LabelFrameSpecification frame = null;
        if(spec instanceof LabelFrameSpecification) {
            frame = (LabelFrameSpecification)spec;
            labelspec = frame.getLabelChild();
            if(labelspec != null) {
                // The frame's own style supplies the background and the label child's style
                // supplies the text properties.
                loadStyles(frame.getStyle(), labelspec.getStyle(), cellpropinfo);    
            }
        }
    } // loadLabelFrameProperty(AbstractSpecification)

    /**
     * load corner cell properties into cellpropinfo
     */
    public static void loadCornerCellProperty(AbstractSpecification spec, CellPropInfo cellpropinfo) {
        // A corner cell is expected to be a LabelSpecification; other types are ignored. A label
        // without a text style loads nothing, not even the background held in its text frame
        // style.
        if(spec instanceof LabelSpecification) {
            LabelSpecification label = (LabelSpecification)spec;
            if(label.getStyle() != null)
                loadStyles(label.getTextFrameStyle(), label.getStyle(), cellpropinfo);
        }
    } // loadCornerCellProperty(AbstractSpecification)


    /**
     * set font properties of data cell
     */
    public static void toggleDataCellFontBold(SetCellPropertiesSpecification setCellSpec, PTInfo datadesc) {
        // All data cell setters share this pattern: fetch or create the style nodes, then change
        // only those whose target is a LabelingSpecification. A node whose target is the interval
        // or null is skipped, so nothing changes when no labeling spec exists in the first graph.
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                // A node with no style gets a fresh empty StyleSpecification attached before it is
                // changed, so the change persists in the tree.
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                // An unset bold flag counts as off, so the first toggle turns bold on; a set flag
                // is inverted.
                Boolean bBold = style.getFontBold();
                if (bBold !=null)
                    style.setFontBold(!bBold);
                else
                    style.setFontBold(true);
            }
        }
    } 

    /**
     * Sets bold on every labeling style node of the data cell, creating the nodes if the set-cell
     * spec has none.
     */
    public static void setDataCellFontBold(SetCellPropertiesSpecification setCellSpec, PTInfo datadesc, boolean bBold) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                style.setFontBold(bBold);
            }
        }
    } 

    /**
     * Toggles italic on each labeling style node independently; an unset flag becomes true.
     */
    public static void toggleDataCellFontItalic(SetCellPropertiesSpecification setCellSpec, PTInfo datadesc) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                Boolean bItalic = style.getFontItalic(); 
                if (bItalic !=null)
                    style.setFontItalic(!bItalic);
                else
                    style.setFontItalic(true);
            }
        }
    } 

    /**
     * Writes the given italic flag to each labeling style node, replacing any earlier value.
     */
    public static void setDataCellFontItalic(SetCellPropertiesSpecification setCellSpec, PTInfo datadesc, boolean bItalic) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                style.setFontItalic(bItalic);
            }
        }
    } 

    /**
     * Toggles underline on each labeling style node; unset counts as off, so the first toggle
     * turns underline on.
     */
    public static void toggleDataCellFontUnderline(SetCellPropertiesSpecification setCellSpec, PTInfo datadesc) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                Boolean bUnderline = style.getFontUnderline(); 
                if (bUnderline !=null)
                    style.setFontUnderLine(!bUnderline);
                else
                    style.setFontUnderLine(true);
            }
        }
    } 

    /**
     * Writes the given underline flag to each labeling style node.
     */
    public static void setDataCellFontUnderline(SetCellPropertiesSpecification setCellSpec, PTInfo datadesc, boolean bUnderline) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                style.setFontUnderLine(bUnderline);
            }
        }
    } 

    /**
     * The family string is stored as given on each labeling style node.
     */
    public static void setDataCellFontFamily(SetCellPropertiesSpecification setCellSpec, String fontFamily, PTInfo datadesc) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                style.setFontFamily(fontFamily);
            }
        }
    } 

    /**
     * The size Length is stored as given, in whatever unit it carries.
     */
    public static void setDataCellFontSize(SetCellPropertiesSpecification setCellSpec, Length fontsize, PTInfo datadesc) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                style.setFontSize(fontsize);
            }
        }
    } 

    /**
     * Sets the text color on labeling nodes only; the interval node, which holds the cell
     * background, is left alone.
     */
    public static void setDataCellTextColor(SetCellPropertiesSpecification setCellSpec, Color color, PTInfo datadesc) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                style.setColor(color);
            }
        }
    } 

    /**
     * Sets the alignment of data cell text through the labeling style node.
     */
    public static void setDataCellTextAlignment(SetCellPropertiesSpecification setCellSpec, TextAlignmentType align, PTInfo datadesc) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                style.setTextAlignment(align);
            }
        }
    } 

    /**
     * set font properties of corner cell
     */
    public static void toggleCornerCellFontBold(AbstractSpecification spec) {
        // Corner setters all rely on getCornerCellTextStyle, which returns null for anything but a
        // LabelSpecification; in that case the call is a no-op.
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null) {
            // Unset bold counts as off, so the first toggle turns it on.
            Boolean bBold = style.getFontBold();
            if (bBold !=null)
                style.setFontBold(!bBold);
            else
                style.setFontBold(true);
        }
    } 

    /**
     * Stores the given bold flag on the corner label's text style, creating that style first if
     * missing.
     */
    public static void setCornerCellFontBold(AbstractSpecification spec, boolean bBold) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null) {
            style.setFontBold(bBold);
        }
    } 

    /**
     * Inverts italic on the corner label, treating an unset value as off.
     */
    public static void toggleCornerCellFontItalic(AbstractSpecification spec) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null) {
            Boolean bItalic = style.getFontItalic();
            if (bItalic !=null)
                style.setFontItalic(!bItalic);
            else
                style.setFontItalic(true);
        }
    } 

    /**
     * Stores the given italic flag on the corner label's text style.
     */
    public static void setCornerCellFontItalic(AbstractSpecification spec, boolean bItalic) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null) 
            style.setFontItalic(bItalic);
    } 

    /**
     * Inverts underline on the corner label, treating an unset value as off.
     */
    public static void toggleCornerCellFontUnderline(AbstractSpecification spec) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null) {
            Boolean bUnderline = style.getFontUnderline();
            if (bUnderline !=null)
                style.setFontUnderLine(!bUnderline);
            else
                style.setFontUnderLine(true);
        }
    } 

    /**
     * Stores the given underline flag on the corner label's text style.
     */
    public static void setCornerCellFontUnderline(AbstractSpecification spec, boolean bUnderline) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null) 
            style.setFontUnderLine(bUnderline);
    } 

    /**
     * Stores the family string as given on the corner label.
     */
    public static void setCornerCellFontFamily(AbstractSpecification spec, String fontFamily) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null)
            style.setFontFamily(fontFamily);
    } 

    /**
     * Stores the size Length as given on the corner label.
     */
    public static void setCornerCellFontSize(AbstractSpecification spec, Length fontsize) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null)
            style.setFontSize(fontsize);
    } 

    /**
     * Sets the corner label's text color; its background is held in the text frame style and is
     * not changed here.
     */
    public static void setCornerCellTextColor(AbstractSpecification spec, Color color) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null)
            style.setColor(color);
    } 

    /**
     * Stores the given alignment on the corner label's text style.
     */
    public static void setCornerCellTextAlignment(AbstractSpecification spec, TextAlignmentType align) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null)
            style.setTextAlignment(align);
    } 

    /**
     * set font properties of dimension cell
     */
    public static void toggleDimensionCellFontBold(IPvtSelectItem item, ArrayList<WhereSpecification> allWheres, PTInfo datadesc) {
        // Dimension setters read the selected ticks from the item's info and style each tick's
        // label separately. This toggle only looks up existing set-cell specs and creates none, so
        // a tick without one is skipped.
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = ItemInfoUtils.getSetCellProperties(item, datadesc, new String[]{tick}, false, true);
                if (setCellSpec!=null) {

                    // getLabelStyleSpecification always returns a style, creating the major tick
                    // style node when needed, so no null check is required.
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    //check if bold is turned on or off
                    Boolean bBold = style.getFontBold();
                    // Each tick is toggled on its own, so a mixed selection stays mixed: with one
                    // bold tick and one unset tick, the first becomes false and the second true.
                    if (bBold !=null)
                        style.setFontBold(!bBold);
                    else
                        style.setFontBold(true);
                }
            }
        }
    } 

    /**
     * Unlike the bold toggle, this goes through getSetCellSpecForDimensionCell, which creates a
     * set-cell spec for a tick that has none, so every selected tick gets the flag.
     */
    public static void setDimensionCellFontBold(IPvtSelectItem item, ArrayList<WhereSpecification> allWheres, PTInfo datadesc, boolean bBold) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    style.setFontBold(bBold);
                }
            }
        }
    } 

    /**
     * Toggles italic per tick, creating missing set-cell specs; an unset flag becomes true.
     */
    public static void toggleDimensionCellFontItalic(IPvtSelectItem item, ArrayList<WhereSpecification> allWheres, PTInfo datadesc) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    //check if italic is turned on or off
                    Boolean bItalic = style.getFontItalic();
                    if (bItalic !=null)
                        style.setFontItalic(!bItalic);
                    else
                        style.setFontItalic(true);
                }
            }
        }
    } 

    /**
     * Writes the same italic flag to the label style of every selected tick.
     */
    public static void setDimensionCellFontItalic(IPvtSelectItem item, ArrayList<WhereSpecification> allWheres, PTInfo datadesc, boolean bItalic) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    style.setFontItalic(bItalic);
                }
            }
        }
    } 

    /**
     * Toggles underline per tick, creating missing set-cell specs first.
     */
    public static void toggleDimensionCellFontUnderline(IPvtSelectItem item, ArrayList<WhereSpecification> allWheres, PTInfo datadesc) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    //check if underline is turned on or off
                    Boolean bUnderline = style.getFontUnderline();
                    if (bUnderline !=null)
                        style.setFontUnderLine(!bUnderline);
                    else
                        style.setFontUnderLine(true);
                }
            }
        }
    } 

    /**
     * Writes the same underline flag to the label style of every selected tick.
     */
    public static void setDimensionCellFontUnderline(IPvtSelectItem item, ArrayList<WhereSpecification> allWheres, PTInfo datadesc, boolean bUnderline) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    style.setFontUnderLine(bUnderline);
                }
            }
        }
    } 

    /**
     * Stores the family string on the major tick style of each selected tick.
     */
    public static void setDimensionCellFontFamily(IPvtSelectItem item, String fontFamily, ArrayList<WhereSpecification> allWheres, PTInfo datadesc) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    style.setFontFamily(fontFamily);
                }
            }
        }
    } 

    /**
     * Stores the size Length as given on the major tick style of each selected tick.
     */
    public static void setDimensionCellFontSize(IPvtSelectItem item, Length fontsize, ArrayList<WhereSpecification> allWheres, PTInfo datadesc) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    style.setFontSize(fontsize);
                }
            }
        }
    } 

    /**
     * Sets the text color of each selected dimension label; the label cell background is kept
     * elsewhere and is not touched.
     */
    public static void setDimensionCellTextColor(IPvtSelectItem item, Color color, ArrayList<WhereSpecification> allWheres, PTInfo datadesc) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    style.setColor(color);
                }
            }
        }
    } 


    /**
     * Stores the alignment on the major tick style of each selected tick; a null or empty tick
     * list leaves everything unchanged.
     */
    public static void setDimensionCellTextAlignment(IPvtSelectItem item, TextAlignmentType align, ArrayList<WhereSpecification> allWheres, PTInfo datadesc) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);

                    style.setTextAlignment(align);
                }
            }
        }
    }


    /**
     * set font properties of labels
     */
    public static void toggleLabelFrameFontBold(AbstractSpecification spec) {
        // Label frame setters act only on a LabelFrameSpecification with a label child; they style
        // the child label's text and create its style if missing, while the frame's own style,
        // which holds the background, is left unchanged.
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }

                // Unset bold counts as off, so the first toggle turns it on.
                Boolean bBold = style.getFontBold() ;
                if (bBold !=null)
                    style.setFontBold(!bBold);
                else
                    style.setFontBold(true);
            }
        }
    } 

    /**
     * Stores the given bold flag on the frame's label child.
     */
    public static void setLabelFrameFontBold(AbstractSpecification spec, boolean bBold) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }
                style.setFontBold(bBold);
            }
        }
    } 

    /**
     * Inverts italic on the frame's label child, treating unset as off.
     */
    public static void toggleLabelFrameFontItalic(AbstractSpecification spec) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }
                Boolean bItalic = style.getFontItalic() ;
                if (bItalic !=null)
                    style.setFontItalic(!bItalic);
                else
                    style.setFontItalic(true);
            }
        }
    } 

    /**
     * Stores the given italic flag on the frame's label child.
     */
    public static void setLabelFrameFontItalic(AbstractSpecification spec, boolean bItalic) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }
                style.setFontItalic(bItalic);
            }
        }
    } 

    /**
     * Inverts underline on the frame's label child, treating unset as off.
     */
    public static void toggleLabelFrameFontUnderline(AbstractSpecification spec) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }
                Boolean bUnderline = style.getFontUnderline() ;
                if (bUnderline !=null)
                    style.setFontUnderLine(!bUnderline);
                else
                    style.setFontUnderLine(true);
            }
        }
    } 

    /**
     * Stores the given underline flag on the frame's label child.
     */
    public static void setLabelFrameFontUnderline(AbstractSpecification spec, boolean bUnderline) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }
                style.setFontUnderLine(bUnderline);
            }
        }
    } 

    /**
     * Stores the family string as given on the frame's label child.
     */
    public static void setLabelFrameFontFamily(AbstractSpecification spec, String fontFamily) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }
                style.setFontFamily(fontFamily);
            }
        }
    } 

    /**
     * Stores the size Length as given on the frame's label child.
     */
    public static void setLabelFrameFontSize(AbstractSpecification spec, Length fontsize) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }
                style.setFontSize(fontsize);
            }
        }
    } 

    /**
     * Unlike the other label frame setters, the color setter also accepts a bare
     * LabelSpecification and styles it directly.
     */
    public static void setLabelFrameTextColor(AbstractSpecification spec, Color color) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            setLabelTextColor(labelspec, color);
        }else if (spec instanceof LabelSpecification){
            LabelSpecification labelSpec = (LabelSpecification)spec;
            setLabelTextColor(labelSpec, color);
        }
    } 

    /**
     * A null label is ignored; otherwise its text style is created if missing and its color set.
     */
    public static void setLabelTextColor(LabelSpecification labelspec, Color color) {
        if(labelspec != null) {
            TextStyle style = labelspec.getStyle();
            if (style==null) {
                style = new StyleSpecification();
                labelspec.setStyle(style);
            }
            style.setColor(color);
        }
    } 
    /**
     * Stores the given alignment on the frame's label child; any other spec type is ignored.
     */
    public static void setLabelFrameTextAlignment(AbstractSpecification spec, TextAlignmentType align) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }
                style.setTextAlignment(align);
            }
        }
    }

    /**
     * set table cells align
     */
    public static void setCellTextAlignment(TextAlignmentType align, PTInfo datadesc) {
        // Uses the interactive set-cell lookup rather than the script one.
        setCellTextAlign(align, datadesc, false);
    } // setCellTextAlignment(TextAlignmentType, PTInfo)

    /**
     * Applies one alignment to every selected item according to its cell kind. An empty selection
     * returns before the undo entry, so no empty undo step is recorded and nothing is redrawn.
     */
    public static void setCellTextAlign(TextAlignmentType align, PTInfo datadesc, boolean forScript) {
        VisualizationSpecification vspec = datadesc.getVisualizationSpecification();
        SelectionMgr selectionmgr = datadesc.getSelectionMgr();
        if (selectionmgr.size()==0)
            return;
        // The label where list is built once and rebuilt after each dimension title, so later
        // items see the list as it stands after that change.
        ArrayList<WhereSpecification> allwheres = EditorUtil.getLabelWhereArray(datadesc);

        // The undo entry is recorded before any specification changes, so all alignment changes
        // made in this call follow a single entry.
        datadesc.getUndoManager().addSpecUndo();

        for (IPvtSelectItem item : selectionmgr) {
            if (EditorUtil.isDataCell(item)) {
                SetCellPropertiesSpecification setCellSpec = null; 
                // forScript selects which SelectionMgr lookup finds the existing set-cell spec;
                // when neither finds one, a new spec is created from the nearest parent cell that
                // has a format.
                if(forScript) {
                    setCellSpec = selectionmgr.getSetCellPropertySpecForScript(item, datadesc);
                } else {
                    setCellSpec = selectionmgr.getSetCellPropertySpec(item, datadesc);
                }
                if(setCellSpec == null) {
                    setCellSpec = EditorUtil.createSetCellPropertiesSpec(item,  datadesc, EditorUtil.findParentCellWithFormat(item, datadesc));
                }
                setDataCellTextAlignment(setCellSpec, align, datadesc);

            }else if (EditorUtil.isCornerCell(item)) {
                // Corner cells, footnotes and table titles are found in the visualization spec by
                // the item's name; an unknown name gives null and the item is skipped.
                AbstractSpecification spec = (AbstractSpecification) vspec.getSpecification(item.getName());
                if (spec!=null)
                    setCornerCellTextAlignment(spec, align);

            }else if (EditorUtil.isDimensionTitle(item)) {
                setDimensionCellTextAlignment(item, align, allwheres, datadesc);
                allwheres = EditorUtil.getLabelWhereArray(datadesc);
            } else if (EditorUtil.isFootnote(datadesc, item)) {
                // Footnotes and titles share the label frame setter, which only acts when the
                // found spec is a LabelFrameSpecification.
                AbstractSpecification spec = (AbstractSpecification)vspec.getSpecification(item.getName());
                if (spec!=null)
                    setLabelFrameTextAlignment(spec, align);
            } else if (EditorUtil.isTableTitle(datadesc, item)) {
                AbstractSpecification spec = (AbstractSpecification)vspec.getSpecification(item.getName());
                if (spec!=null)
                    setLabelFrameTextAlignment(spec, align);
            }
        }
        // The table is redrawn once, after all items are changed, not per item.
        datadesc.redrawTable();        
    } // setCellTextAlign(TextAlignmentType, PTInfo, boolean)

    /**
     * Returns every SetStyleSpecification under the set-cell spec, whatever its target; callers
     * filter for labeling targets. When there are none it creates a pair targeting the first
     * interval of the first graph and that interval's first labeling, adds both to the spec, and
     * returns them, so the next call finds them. A missing graph, interval or labeling leaves the
     * matching target null.
     */
    private static SetStyleSpecification[] getDataCellSetStyleSpecifications(SetCellPropertiesSpecification setCellSpec, PTInfo datadesc) {
        SetStyleSpecification[] setSytleSpecs = (SetStyleSpecification[])setCellSpec.findDescendantsOfType(SetStyleSpecification.class);          
        if (setSytleSpecs.length==0) {
            VisualizationSpecification vspec = datadesc.getVisualizationSpecification();
            IntervalSpecification interval = null;
            IntervalSpecification[] tmpintervals = null;
            LabelingSpecification labeling = null;
            LabelingSpecification[] tmplabelings = null;

            GraphSpecification[] graphs = (GraphSpecification[])vspec.findDescendantsOfType(GraphSpecification.class);
            if (graphs.length>0) {
                tmpintervals = (IntervalSpecification[])graphs[0].findDescendantsOfType(IntervalSpecification.class);
                if (tmpintervals.length>0) {
                    interval = (IntervalSpecification)tmpintervals[0];
                    tmplabelings = (LabelingSpecification[])interval.findDescendantsOfType(LabelingSpecification.class);
                    if (tmplabelings.length>0)
                        labeling = (LabelingSpecification)tmplabelings[0];
                }
            }

            // Index 0 targets the interval, holding the cell background; index 1 targets the
            // labeling, holding the text style.
            setSytleSpecs = new SetStyleSpecification[2];        
            SetStyleSpecification setStyle = new SetStyleSpecification();
            setStyle.setStyle(new StyleSpecification());
            setStyle.setTarget(interval);
            setCellSpec.addCellProperty(setStyle);
            setSytleSpecs[0] = setStyle;

            setStyle = new SetStyleSpecification();
            setStyle.setStyle(new StyleSpecification());
            setStyle.setTarget(labeling);
            setCellSpec.addCellProperty(setStyle);
            setSytleSpecs[1] = setStyle;
        }
        return setSytleSpecs;
    } //  getDataCellSetStyleSpecifications(SetCellPropertiesSpecification, PTInfo)

    /**
     * load font info into CellPropInfo
     */
    private static void loadFontInfo(String family, Length size, Boolean bold, Boolean italic, Boolean underline, CellPropInfo cellpropinfo) {
        // A null family means "not given" and changes nothing. The first family is stored; a later
        // differing one turns it into the empty string, which marks mixed and then stays, because
        // the length check stops further comparisons: "Arial", "Arial", "Courier" gives "", and a
        // later "Arial" keeps "".
        if(family != null) {
            if(cellpropinfo.mFontFamily == null) {
                cellpropinfo.mFontFamily = family;
            } else {
                if(cellpropinfo.mFontFamily.length() > 0 && !cellpropinfo.mFontFamily.equals(family)) {
                    cellpropinfo.mFontFamily = "";
                }
            }
        }

        // -1 is treated as "no size yet" and the first size is taken as is. After that only
        // positive sizes are compared, and a mismatch sets 0, meaning mixed: 10 then 12 gives 0,
        // and a later 12 still compares unequal to 0 and keeps it 0.
        if(size != null) {
            // Only the numeric value is used; the unit of the Length is not checked, so sizes in
            // different units are compared as plain numbers.
            float sz = size.getValue();
            if(cellpropinfo.mFontSize == -1) {
                cellpropinfo.mFontSize = sz;
            } else if(sz > 0) {
                if(cellpropinfo.mFontSize != sz) {
                    cellpropinfo.mFontSize = 0;
                }
            }
        }

        // Bold, italic and underline have no mixed state; the last non-null value passed in wins.
        if(bold != null) {
            cellpropinfo.mIsBold = bold.booleanValue();
        }

        if(italic != null) {
            cellpropinfo.mIsItalic = italic.booleanValue();
        }

        if(underline != null) {
            cellpropinfo.mIsUnderline = underline.booleanValue();
        }
    } // loadFontInfo(String, Length, Boolean, Boolean, Boolean, CellPropInfo)

    /**
     * load style info into CellPropInfo
     */
    private static void loadStyles(FrameStyle frameStyle, TextStyle style, CellPropInfo cellpropinfo) {
        // The frame style supplies the background; the text style supplies text color, alignment
        // and font, with null values leaving cellpropinfo unchanged.
        if(frameStyle != null) {
            Color color = frameStyle.getColor();
            if(color != null) {
                cellpropinfo.mBackgroundColor = color;
            }
        }

        if (style!=null){
            Color foreColor = style.getColor();
            Length size = style.getFontSize();
            String family = style.getFontFamily();

            Boolean bBold = style.getFontBold();
            Boolean bItalic = style.getFontItalic();
            Boolean bUnderline = style.getFontUnderline();
            TextAlignmentType align = style.getTextAlignment();

            if(foreColor != null) {
                cellpropinfo.mForgroundColor = foreColor;
            }

            if(align != null) {
                cellpropinfo.mAlignment = align;
            }
  
            loadFontInfo(family, size, bBold, bItalic, bUnderline, cellpropinfo);
        }
    }

    /**
     * Get cell text style of corner cell
     */
    private static TextStyle getCornerCellTextStyle(AbstractSpecification spec) {
        // Returns the corner label's text style for the setters, or null for anything but a
        // LabelSpecification. As a side effect it gives the label an empty text frame style and an
        // empty text style when they are missing, so even a lookup changes the specification tree.
        TextStyle style = null;
        if (spec instanceof LabelSpecification) {
            LabelSpecification labelspec = (LabelSpecification)spec;
            
            FrameStyle frameStyle = labelspec.getTextFrameStyle();
            if (frameStyle==null)
                labelspec.setTextFrameStyle(new StyleSpecification());
            style = labelspec.getStyle();
            if (style==null) {
                style = new StyleSpecification();
                labelspec.setStyle(style);
            }
        } 

        return style;
    } // getCornerCellTextStyle(AbstractSpecification)

    /**
     * Get style specification from set cell specification
     */
    private static StyleSpecification getLabelStyleSpecification(IPvtSelectItem item, SetCellPropertiesSpecification setCellSpec, PTInfo datadesc) {
        // Returns the style of the first set-style node that targets major ticks. If none exists,
        // a node is created targeting the major tick child of the axis named by the item and added
        // to the spec; this requires the item name to resolve to an AxisSpecification.
        SetStyleSpecification[] setSytleSpecs = (SetStyleSpecification[])setCellSpec.findDescendantsOfType(SetStyleSpecification.class);          
        SetStyleSpecification setStyle = null;
        for(SetStyleSpecification s : setSytleSpecs) {
            Specification target = s.getTarget();
            if(target instanceof MajorTicksSpecification) {
                setStyle = s;

                break;
            }
        }
        if(setStyle == null) {
            setStyle = new SetStyleSpecification();
            AxisSpecification axisSpec = (AxisSpecification) datadesc.getVisualizationSpecification().getSpecification(item.getName());
            setStyle.setTarget(axisSpec.getMajorTickChild());
            setCellSpec.addCellProperty(setStyle);
        }
        StyleSpecification style = setStyle.getStyle();
        // A new node has no style yet, and an existing one may lack it, so an empty style is
        // attached here; the caller's change then lands in the tree.
        if(style == null) {
            style = new StyleSpecification();
            setStyle.setStyle(style);
        }
        return style;
    } // getLabelStyleSpecification(IPvtSelectItem, SetCellPropertiesSpecification, PTInfo)


    /**
     * Finds the style node whose target is the very same object as the given target, compared by
     * reference and not by equals. With no match a new node with an empty style is added to the
     * spec, so repeated calls with one target reuse it.
     */
    public static StyleSpecification getLabelStyle(SetCellPropertiesSpecification setCellSpec, Specification target) {
        SetStyleSpecification[] setSytleSpecs = (SetStyleSpecification[])setCellSpec.findDescendantsOfType(SetStyleSpecification.class);          

        for(SetStyleSpecification ss : setSytleSpecs) {
            if(ss.getTarget() == target) {
                return ss.getStyle();
            }
        }
        //Create a new style spec
        SetStyleSpecification setStyle = new SetStyleSpecification();
        setStyle.setTarget(target);
        StyleSpecification style = new StyleSpecification();
        setStyle.setStyle(style);
        setCellSpec.addCellProperty(setStyle);

        return style;
    }

    /**
     * Same lookup for frame styles: identity match on target, otherwise a new
     * SetFrameStyleSpecification with an empty style is added and returned.
     */
    public static StyleSpecification getLabelFrameStyle(SetCellPropertiesSpecification setCellSpec, Specification target) {
        SetFrameStyleSpecification[] spec = (SetFrameStyleSpecification[])setCellSpec.findDescendantsOfType(SetFrameStyleSpecification.class);          

        for(SetFrameStyleSpecification ss : spec) {
            if(ss.getTarget() == target) {
                return ss.getStyle();
            }
        }
        SetFrameStyleSpecification frame = new SetFrameStyleSpecification();
        frame.setTarget(target);
        StyleSpecification style = new StyleSpecification();
        frame.setStyle(style);
        setCellSpec.addCellProperty(frame);

        return style;
    }

    /**
     * Returns the format child of the SetFormatSpecification whose target is the same object as
     * the given one.
     */
    public static FormatSpecification getLabelFormat(SetCellPropertiesSpecification setCellSpec, Specification target) {
        SetFormatSpecification[] spec = (SetFormatSpecification[])setCellSpec.findDescendantsOfType(SetFormatSpecification.class);          

        for(SetFormatSpecification ss : spec) {
            if(ss.getTarget() == target) {
                return ss.getFormatChild();
            }
        }

        // A newly created format node has reset set and an empty FormatSpecification child, which
        // the caller fills in.
        SetFormatSpecification setFormat = new SetFormatSpecification();
        setFormat.setReset(true);
        setFormat.setTarget(target);
        FormatSpecification format = new FormatSpecification();
        setFormat.setFormatChild(format);
        setCellSpec.addCellProperty(setFormat);

        return format;
    }

    /**
     * Hidden is stored as visibility, so bHidden true writes visible false; only labeling style
     * nodes are changed.
     */
    public static void setDataCellTextHidden(SetCellPropertiesSpecification setCellSpec, PTInfo datadesc, boolean bHidden) {
        SetStyleSpecification[] setStyleSpecs = getDataCellSetStyleSpecifications(setCellSpec, datadesc);
        for(SetStyleSpecification setStyle : setStyleSpecs) {
            if (setStyle.getTarget() instanceof LabelingSpecification){
                StyleSpecification style = setStyle.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    setStyle.setStyle(style);
                }

                style.setVisible(!bHidden);
            }
        }
    }

    /**
     * Hides or shows the corner label's text through its text style; non-label specs are ignored.
     */
    public static void setCornerCellTextHidden(AbstractSpecification spec, boolean bHidden) {
        TextStyle style = getCornerCellTextStyle(spec);
        if (style!=null)
            style.setVisible(!bHidden);
    }

    /**
     * Applies the visibility to each selected tick's major tick style, creating set-cell specs for
     * ticks that have none.
     */
    public static void setDimensionCellTextHidden(IPvtSelectItem item, ArrayList<WhereSpecification> allWheres, PTInfo datadesc, boolean bHidden) {
        String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
        if(ticks != null && ticks.length > 0) {
            for(String tick : ticks) {
                SetCellPropertiesSpecification setCellSpec = getSetCellSpecForDimensionCell(item, tick, allWheres, datadesc);
                if(setCellSpec != null) {
                    StyleSpecification style = getLabelStyleSpecification(item, setCellSpec, datadesc);
                    style.setVisible(!bHidden);
                }
            }
        }
    }

    /**
     * Hides or shows the label child of a label frame; other spec types and frames without a child
     * are ignored.
     */
    public static void setLabelFrameTextHidden(AbstractSpecification spec, boolean bHidden) {
        if(spec instanceof LabelFrameSpecification) {
            LabelFrameSpecification labelframe = (LabelFrameSpecification)spec;
            LabelSpecification labelspec = labelframe.getLabelChild();
            if(labelspec != null) {
                TextStyle style = labelspec.getStyle();
                if (style==null) {
                    style = new StyleSpecification();
                    labelspec.setStyle(style);
                }
                style.setVisible(!bHidden);
            }
        }
    }

    /**
     * Looks up the set-cell spec for one tick and creates one for the label if none exists.
     */
    private static SetCellPropertiesSpecification getSetCellSpecForDimensionCell(IPvtSelectItem item, String tick, ArrayList<WhereSpecification> allWheres, PTInfo datadesc) {
            SetCellPropertiesSpecification setCellSpec = ItemInfoUtils.getSetCellProperties(item, datadesc, new String[]{tick}, false, true);
            if (setCellSpec==null)
                setCellSpec = EditorUtil.createSetCellPropertiesForLabel(item, tick, datadesc, true);
            return setCellSpec;
    }

}
