/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): the Cell Formats
   part of the table look: a text style and a frame (background) style for each area of the table (title, layers, corner
   labels, row labels, column labels, data, caption, footnotes) and the alternating row colour of the data. Read from the
   table spec, falling back to the look; applied to the spec and recorded in the look. */
package com.qualara.shared.export.table_look;

import com.qualara.shared.export.table_look.undo.TablePropertiesEdit;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.undo.CompoundEdit;

/**
 * Cell formats of the table areas.
 */
public class CellFormatsProperties extends BaseTableProperties {

    public static final int TITLE = 0;
    public static final int LAYERS = 1;
    public static final int CORNER_LABELS = 2;
    public static final int ROW_LABELS = 3;
    public static final int COLUMN_LABELS = 4;
    public static final int DATA = 5;
    public static final int CAPTION = 6;
    public static final int FOOTNOTES = 7;
    /** The look's key of each area (index = area). */
    public static final String[] AREA_KEYS = {"title", "layers", "cornerLabels", "rowLabels", "columnLabels", "data",
        "caption", "footnotes"};

    /** Text attributes a cell format sets (all but visibility). */
    private static final String[] FORMAT_TEXT = Arrays.copyOf(TEXT_ATTRIBUTES, TEXT_ATTRIBUTES.length - 1);
    /** Frame attributes a cell format sets: the fill. */
    private static final String[] FORMAT_FRAME = {"color2"};

    /** The areas, indexed by the area constants. */
    protected CellFormatsPropArea[] mFormatAreas = new CellFormatsPropArea[AREA_KEYS.length];

    /**
     * @param visSpec the table spec
     * @param cellFormats the look's cell styles by area key
     */
    public CellFormatsProperties(VisualizationSpecification visSpec, Hashtable cellFormats) {
        super(visSpec, cellFormats);
    }

    /** Loads every area from the table spec (and the look). */
    public void initLoad() {
        mFormatAreas[TITLE] = loadLabelFrameArea(mVisSpec, FramePurposeType.TITLE, TITLE);
        mFormatAreas[LAYERS] = loadLabelFrameArea(mVisSpec, FramePurposeType.LAYER, LAYERS);
        mFormatAreas[CORNER_LABELS] = loadCornerLabelArea(mVisSpec);
        mFormatAreas[ROW_LABELS] = loadDimensionLabelArea(mVisSpec, true);
        mFormatAreas[COLUMN_LABELS] = loadDimensionLabelArea(mVisSpec, false);
        mFormatAreas[DATA] = loadDataArea(mVisSpec);
        mFormatAreas[CAPTION] = loadLabelFrameArea(mVisSpec, FramePurposeType.CAPTION, CAPTION);
        mFormatAreas[FOOTNOTES] = loadLabelFrameArea(mVisSpec, FramePurposeType.FOOTNOTE, FOOTNOTES);
    }

    // ---------------------------------------------------------------- load hooks

    protected CellFormatsPropArea loadLabelFrameArea(VisualizationSpecification vis, FramePurposeType purpose, int areaType) {
        return loadArea(areaType, new ArrayList<Specification>(findLabelFrames(vis, purpose)));
    }

    protected CellFormatsPropArea loadDataArea(VisualizationSpecification vis) {
        return loadArea(DATA, targets(vis, DATA));
    }

    protected CellFormatsPropArea loadDimensionLabelArea(VisualizationSpecification vis, boolean rows) {
        int area = rows ? ROW_LABELS : COLUMN_LABELS;
        return loadArea(area, targets(vis, area));
    }

    protected CellFormatsPropArea loadCornerLabelArea(VisualizationSpecification vis) {
        return loadArea(CORNER_LABELS, targets(vis, CORNER_LABELS));
    }

    private CellFormatsPropArea loadArea(int area, List<Specification> targets) {
        VizXMLTableCellStyle look = lookStyle(area);
        CellFormatsPropArea result = new CellFormatsPropArea();
        setupTextStyle(result.mTextStyle, look);
        setupFrameStyle(result.mFrameStyle, look);
        result.mAlternating = look.mAlternating && (area == DATA || area == ROW_LABELS);
        result.mAlternateColor = look.mAlternateBackground;
        for (Specification target : targets) {
            StyleSpecification text = textStyleOf(target, false);
            if (text != null) {
                overlay(result.mTextStyle, text, FORMAT_TEXT);
                break;
            }
        }
        for (Specification target : targets) {
            StyleSpecification frame = frameStyleOf(target, false);
            if (frame != null) {
                overlay(result.mFrameStyle, frame, FORMAT_FRAME);
                String alternate = SpecAccess.get(frame, "alternateColor");
                if (alternate != null) {
                    result.mAlternating = true;
                    result.mAlternateColor = ColorDecoder.getColor(alternate);
                }
                break;
            }
        }
        return result;
    }

    private VizXMLTableCellStyle lookStyle(int area) {
        Object style = mTableLook.get(AREA_KEYS[area]);
        return style instanceof VizXMLTableCellStyle ? (VizXMLTableCellStyle) style : new VizXMLTableCellStyle();
    }

    /** @return the specs of the table that make up the area */
    List<Specification> targets(VisualizationSpecification vis, int area) {
        List<Specification> targets = new ArrayList<Specification>();
        GraphSpecification graph = getGraph(vis);
        switch (area) {
        case TITLE:
            targets.addAll(findLabelFrames(vis, FramePurposeType.TITLE));
            break;
        case LAYERS:
            targets.addAll(findLabelFrames(vis, FramePurposeType.LAYER));
            break;
        case CAPTION:
            targets.addAll(findLabelFrames(vis, FramePurposeType.CAPTION));
            break;
        case FOOTNOTES:
            targets.addAll(findLabelFrames(vis, FramePurposeType.FOOTNOTE));
            break;
        case CORNER_LABELS:
            if (corner(graph, false) != null) {
                targets.add(corner(graph, false));
            }
            if (hasVisibleTitleInCorner(graph)) {
                targets.addAll(findLabelSpecsForDimensionFacetLevels(vis, true));
            }
            break;
        case ROW_LABELS:
        case COLUMN_LABELS:
            targets.addAll(Arrays.asList(getDimensionLabelSpecs(graph, area == ROW_LABELS)));
            break;
        default:
            targets.addAll(Arrays.asList(vis.findDescendantsOfType(IntervalSpecification.class)));
            break;
        }
        return targets;
    }

    // ---------------------------------------------------------------- styles of the parts

    /** @return the style of the spec's text, created when asked to and missing (null if the spec has no text) */
    private static StyleSpecification textStyleOf(Specification spec, boolean create) {
        Specification holder = spec;
        if (spec instanceof LabelFrameSpecification) {
            holder = ((LabelFrameSpecification) spec).getLabelChild();
        } else if (spec instanceof IntervalSpecification) {
            holder = findFirstDescendantOfType(spec, LabelingSpecification.class);
        } else if (spec instanceof TableLayoutSpecification) {
            holder = ((TableLayoutSpecification) spec).getCornerLabelChild();
        }
        if (holder == null) {
            return null;
        }
        return create ? SpecAccess.ownStyle(holder, "style") : SpecAccess.style(holder, "style");
    }

    /** @return the style of the spec's frame (cell background), created when asked to and missing */
    private static StyleSpecification frameStyleOf(Specification spec, boolean create) {
        String ref = spec instanceof MajorTicksSpecification ? "tickFrameStyle"
                : spec instanceof LabelSpecification ? "textFrameStyle" : "style";
        return create ? SpecAccess.ownStyle(spec, ref) : SpecAccess.style(spec, ref);
    }

    /** Copies the attributes the source has (and only those) to the target. */
    private static void overlay(StyleSpecification target, StyleSpecification source, String[] names) {
        for (String name : names) {
            String value = SpecAccess.get(source, name);
            if (value != null) {
                SpecAccess.set(target, name, value);
            }
        }
    }

    /** Overlays the text attributes of the style on the text style of a part (label, interval, major ticks). */
    public void updateTextStyle(Specification spec, int areaType, StyleSpecification textStyle) {
        updateText(spec, textStyle);
    }

    /** Overlays the frame attributes of the style on the frame style of a part (label frame, interval, ticks, corner). */
    public void updateFrameStyle(Specification spec, int areaType, StyleSpecification frameStyle) {
        updateFrame(spec, frameStyle);
    }

    private static void updateText(Specification spec, StyleSpecification textStyle) {
        if (spec != null && textStyle != null) {
            StyleSpecification target = textStyleOf(spec, true);
            if (target != null) {
                overlay(target, textStyle, FORMAT_TEXT);
            }
        }
    }

    private static void updateFrame(Specification spec, StyleSpecification frameStyle) {
        if (spec != null && frameStyle != null) {
            overlay(frameStyleOf(spec, true), frameStyle, FORMAT_FRAME);
        }
    }

    // ---------------------------------------------------------------- apply

    /**
     * Applies text and frame style to every part of the area in the table spec.
     */
    public void applyArea(int areaType, StyleSpecification textStyle, StyleSpecification frameStyle) {
        for (Specification target : targets(mVisSpec, areaType)) {
            updateText(target, textStyle);
            if (!(target instanceof LabelSpecification)) {
                updateFrame(target, frameStyle);
            }
        }
    }

    /** Applies the area's alternating row colour to the table spec. */
    public void applyAlternatingColor(int areaType) {
        if (mFormatAreas[areaType] != null) {
            updateAlternatingColor(mVisSpec, mFormatAreas[areaType]);
        }
    }

    /**
     * Sets or removes the alternating row colour of the data cells (attribute alternateColor of the interval's style).
     * @param vis the table spec to change
     * @param area the area (only the data area alternates)
     */
    public void updateAlternatingColor(Object vis, CellFormatsPropArea area) {
        if (!(vis instanceof VisualizationSpecification) || area != mFormatAreas[DATA]) {
            return;
        }
        for (IntervalSpecification interval : ((VisualizationSpecification) vis).findDescendantsOfType(IntervalSpecification.class)) {
            SpecAccess.set(frameStyleOf(interval, true), "alternateColor",
                    area.mAlternating ? ColorDecoder.toString(area.mAlternateColor) : null);
        }
    }

    /** Records the area's styles in the look, undoably. */
    public void updateTableLookHashtable(CompoundEdit edit, int areaType, String name) {
        CellFormatsPropArea area = mFormatAreas[areaType];
        VizXMLTableCellStyle cell = lookStyle(areaType).clone();
        StyleSpecification t = area.mTextStyle;
        cell.mFontFamily = t.getFontFamily() != null ? t.getFontFamily() : cell.mFontFamily;
        cell.mFontSize = t.getFontSize() != null ? t.getFontSize().getValueInUnits(UnitType.PT, 0f) : cell.mFontSize;
        cell.mBold = Boolean.TRUE.equals(t.getFontBold());
        cell.mItalic = Boolean.TRUE.equals(t.getFontItalic());
        cell.mUnderline = Boolean.TRUE.equals(t.getFontUnderline());
        cell.mTextColor = t.getColor() != null ? t.getColor() : cell.mTextColor;
        cell.mAlignment = t.getTextAlignment() != null ? AbstractSpecification.enumToXml(t.getTextAlignment()) : cell.mAlignment;
        cell.mVerticalAlignment = t.getTextLocationVertical() != null
                ? AbstractSpecification.enumToXml(t.getTextLocationVertical()) : cell.mVerticalAlignment;
        Length[] margins = {t.getMarginTop(), t.getMarginBottom(), t.getMarginLeft(), t.getMarginRight()};
        for (int i = 0; i < margins.length; i++) {
            cell.mMargins[i] = margins[i] != null ? margins[i].getValueInUnits(UnitType.PT, 0f) : cell.mMargins[i];
        }
        Color background = area.mFrameStyle.getSecondaryColor();
        cell.mBackground = background == null || background.getAlpha() == 0 ? null : background;
        cell.mAlternating = area.mAlternating;
        cell.mAlternateBackground = area.mAlternateColor;
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put(AREA_KEYS[areaType], cell);
        new TablePropertiesEdit(edit, mTableLook, values, name);
    }

    /** Applies the look's style of the area to the table spec. */
    void applyLook(int areaType) {
        VizXMLTableCellStyle look = lookStyle(areaType);
        StyleSpecification text = new StyleSpecification();
        StyleSpecification frame = new StyleSpecification();
        setupTextStyle(text, look);
        setupFrameStyle(frame, look);
        applyArea(areaType, text, frame);
    }

    /**
     * Sets a text style from a table look's cell style: font, size, weight, slant, underline, colour, alignment,
     * vertical location and margins.
     */
    public static void setupTextStyle(StyleSpecification style, VizXMLTableCellStyle cell) {
        if (style == null || cell == null) {
            return;
        }
        style.setFontFamily(cell.mFontFamily);
        style.setFontSize(new Length(cell.mFontSize, UnitType.PT));
        style.setFontBold(cell.mBold);
        style.setFontItalic(cell.mItalic);
        style.setFontUnderLine(cell.mUnderline);
        style.setColor(cell.mTextColor);
        style.setTextAlignment(AbstractSpecification.enumFromXml(TextAlignmentType.class, cell.mAlignment));
        style.setTextLocationVertical(AbstractSpecification.enumFromXml(RelativeLocationType.class, cell.mVerticalAlignment));
        style.setMarginTop(new Length(cell.mMargins[0], UnitType.PT));
        style.setMarginBottom(new Length(cell.mMargins[1], UnitType.PT));
        style.setMarginLeft(new Length(cell.mMargins[2], UnitType.PT));
        style.setMarginRight(new Length(cell.mMargins[3], UnitType.PT));
    }

    /** Sets a frame style from a table look's cell style: the background (transparent when none). */
    static void setupFrameStyle(StyleSpecification style, VizXMLTableCellStyle cell) {
        style.setSecondaryColor(cell.mBackground != null ? cell.mBackground : new Color(0, 0, 0, 0));
    }

    /**
     * The styles of one table area.
     */
    public static class CellFormatsPropArea {
        StyleSpecification mTextStyle = new StyleSpecification();
        StyleSpecification mFrameStyle = new StyleSpecification();
        boolean mAlternating;
        Color mAlternateColor;
        private AbstractSpecification[] mSampleSpecs;
        private AbstractSpecification[] mDecoSampleSpecs;

        public StyleSpecification getTextStyle() {
            return mTextStyle;
        }

        public StyleSpecification getFrameStyle() {
            return mFrameStyle;
        }

        public boolean isAlternatingColor() {
            return mAlternating;
        }

        public void setSampleSpecs(AbstractSpecification[] specs, AbstractSpecification[] decoSpecs) {
            mSampleSpecs = specs;
            mDecoSampleSpecs = decoSpecs;
        }
    }
}
