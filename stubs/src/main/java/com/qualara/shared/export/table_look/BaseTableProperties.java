/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): the base of the
   table-look property classes, and the helpers that find and change the parts of a pivot-table spec (label frames by
   purpose, facet levels of the row and column headers, dimension labels, set-cell-properties, footnote parts).
   Facet level n is the n-th variableReference under the graph's faceting (document order); cross operand 0 holds the
   column variables, operand 1 the row variables; a faceting with one nest and no cross has rows only. */
package com.qualara.shared.export.table_look;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Base of the table-look property classes, with the spec helpers.
 */
public class BaseTableProperties {

    /** The kinds of label frames a table has. */
    public enum FramePurposeType { TITLE, CAPTION, FOOTNOTE, LAYER }

    /** The table spec the properties are read from and applied to. */
    protected VisualizationSpecification mVisSpec;
    /** The table look's settings of this part (general, cell formats or borders). */
    protected Hashtable mTableLook;

    protected BaseTableProperties(VisualizationSpecification visSpec, Hashtable tableLook) {
        mVisSpec = visSpec;
        mTableLook = tableLook == null ? new Hashtable() : tableLook;
    }

    // ---------------------------------------------------------------- generic navigation

    /** @return the first descendant (the spec itself included) of the class, or null */
    public static Specification findFirstDescendantOfType(Specification spec, Class<? extends Specification> cls) {
        if (spec == null) {
            return null;
        }
        Specification[] found = spec.findDescendantsOfType(cls);
        return found.length > 0 ? found[0] : null;
    }

    /** @return the first graph of the table, or null */
    static GraphSpecification getGraph(Specification vis) {
        return (GraphSpecification) findFirstDescendantOfType(vis, GraphSpecification.class);
    }

    /** @return the container of the caption and footnote frames (not the one that frames the graph), or null */
    public static ContainerFrameSpecification findContainer(VisualizationSpecification vis) {
        for (ContainerFrameSpecification container : vis.findDescendantsOfType(ContainerFrameSpecification.class)) {
            if (getGraph(container) == null) {
                return container;
            }
        }
        return null;
    }

    /** @return the first footnotes aesthetic (footnotes mapped from a variable), or null */
    public static FootnotesSpecification getFootnotesSpecification(VisualizationSpecification vis) {
        return (FootnotesSpecification) findFirstDescendantOfType(vis, FootnotesSpecification.class);
    }

    // ---------------------------------------------------------------- label frames

    public static ArrayList<LabelFrameSpecification> findLabelFrames(VisualizationSpecification vis, FramePurposeType type) {
        return labelFrames(vis, type);
    }

    public static ArrayList<LabelFrameSpecification> findLabelFrames(ContainerFrameSpecification container, FramePurposeType type) {
        return labelFrames(container, type);
    }

    /** @return the first label frame of the purpose in the table, or null */
    public static LabelFrameSpecification findFirstLabelFrame(VisualizationSpecification vis, FramePurposeType type) {
        ArrayList<LabelFrameSpecification> frames = labelFrames(vis, type);
        return frames.isEmpty() ? null : frames.get(0);
    }

    private static ArrayList<LabelFrameSpecification> labelFrames(Specification root, FramePurposeType type) {
        ArrayList<LabelFrameSpecification> result = new ArrayList<LabelFrameSpecification>();
        if (root == null) {
            return result;
        }
        for (LabelFrameSpecification frame : root.findDescendantsOfType(LabelFrameSpecification.class)) {
            LabelSpecification label = frame.getLabelChild();
            LabelPurposeType purpose = label == null ? null : label.getLabelPurpose();
            boolean match;
            switch (type) {
            case TITLE:
                match = purpose == LabelPurposeType.TITLE || purpose == LabelPurposeType.SUB_TITLE;
                break;
            case LAYER:
                match = purpose == LabelPurposeType.LAYER || purpose == LabelPurposeType.SUB_SUB_TITLE;
                break;
            case FOOTNOTE:
                match = purpose == LabelPurposeType.FOOTNOTE && isFootnoteFrame(frame);
                break;
            default:
                match = purpose == LabelPurposeType.FOOTNOTE && !isFootnoteFrame(frame);
                break;
            }
            if (match) {
                result.add(frame);
            }
        }
        return result;
    }

    /**
     * A footnote label lists footnotes: its texts use references (marker text, footnote text). A caption is a
     * footnote-purpose label without them.
     */
    public static boolean isFootnoteLabel(LabelSpecification label) {
        if (label == null) {
            return false;
        }
        for (TextSpecification text : label.findDescendantsOfType(TextSpecification.class)) {
            if (text.getUsesReference() != null) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the frame holds footnotes (a new, still empty footnote frame counts too) */
    public static boolean isFootnoteFrame(LabelFrameSpecification frame) {
        LabelSpecification label = frame == null ? null : frame.getLabelChild();
        if (label == null || label.getLabelPurpose() != LabelPurposeType.FOOTNOTE) {
            return false;
        }
        return isFootnoteLabel(label) || label.findDescendantsOfType(TextSpecification.class).length == 0;
    }

    /** @return whether a text of the list uses the reference */
    public static boolean containUsesReference(ArrayList<TextSpecification> texts, String usesRef) {
        for (TextSpecification text : texts) {
            if (usesRef != null && usesRef.equals(text.getUsesReference())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the label frames of the container in the order they are shown, top to bottom: a frame whose bottom is
     *         attached to another frame (or another frame's top to it) comes before that frame
     */
    public static List<FrameSpecification> getOrderedLabelFrameSpecs(ContainerFrameSpecification container) {
        List<FrameSpecification> ordered = new ArrayList<FrameSpecification>();
        if (container == null) {
            return ordered;
        }
        LabelFrameSpecification[] frames = container.findDescendantsOfType(LabelFrameSpecification.class);
        Map<FrameSpecification, FrameSpecification> next = new LinkedHashMap<FrameSpecification, FrameSpecification>();
        List<FrameSpecification> all = Arrays.<FrameSpecification>asList(frames);
        for (LabelFrameSpecification frame : frames) {
            LocationSpecification bottom = frame.getLocation(LocationPartType.BOTTOM);
            if (bottom != null && all.contains(bottom.getAttachedTo())) {
                next.put(frame, bottom.getAttachedTo());
            }
        }
        for (LabelFrameSpecification frame : frames) {
            LocationSpecification top = frame.getLocation(LocationPartType.TOP);
            if (top != null && all.contains(top.getAttachedTo()) && !next.containsKey(top.getAttachedTo())
                    && !next.containsValue(frame)) {
                next.put(top.getAttachedTo(), frame);
            }
        }
        for (FrameSpecification head : frames) {
            if (next.containsValue(head) || ordered.contains(head)) {
                continue;
            }
            for (FrameSpecification f = head; f != null && !ordered.contains(f); f = next.get(f)) {
                ordered.add(f);
            }
        }
        for (FrameSpecification f : frames) {
            if (!ordered.contains(f)) {
                ordered.add(f);
            }
        }
        return ordered;
    }

    /** @return the texts of the container's label frames, frame by frame in the order shown */
    public static ArrayList<TextSpecification> getOrderedTextSpecs(ContainerFrameSpecification container) {
        ArrayList<TextSpecification> texts = new ArrayList<TextSpecification>();
        for (FrameSpecification frame : getOrderedLabelFrameSpecs(container)) {
            texts.addAll(Arrays.asList(frame.findDescendantsOfType(TextSpecification.class)));
        }
        return texts;
    }

    // ---------------------------------------------------------------- facet levels

    private static Specification[] crossOperands(GraphSpecification graph) {
        FacetingSpecification faceting = graph == null ? null : graph.getFacetingChild();
        if (faceting == null) {
            return new Specification[0];
        }
        CrossSpecification[] crosses = faceting.findDescendantsOfType(CrossSpecification.class);
        if (crosses.length > 0) {
            return crosses[0].getOperands();
        }
        NestSpecification[] nests = faceting.findDescendantsOfType(NestSpecification.class);
        return nests.length > 0 ? new Specification[] {null, nests[0]} : new Specification[0];
    }

    /**
     * @param rows include the row variables (cross operand 1)
     * @param columns include the column variables (cross operand 0)
     * @return the variable references of the header levels, columns first, each side inner level first
     */
    public static ArrayList<VariableReferenceSpecification> getDimensionRefs(GraphSpecification graph, boolean rows, boolean columns) {
        ArrayList<VariableReferenceSpecification> refs = new ArrayList<VariableReferenceSpecification>();
        Specification[] ops = crossOperands(graph);
        if (columns && ops.length > 0 && ops[0] != null) {
            refs.addAll(Arrays.asList(ops[0].findDescendantsOfType(VariableReferenceSpecification.class)));
        }
        if (rows && ops.length > 1 && ops[1] != null) {
            refs.addAll(Arrays.asList(ops[1].findDescendantsOfType(VariableReferenceSpecification.class)));
        }
        return refs;
    }

    /** @return the variables of the facet levels; index + 1 = level */
    public static ArrayList<VariableSpecification> getReferenceVariables(VisualizationSpecification vis) {
        ArrayList<VariableSpecification> vars = new ArrayList<VariableSpecification>();
        for (VariableReferenceSpecification ref : getDimensionRefs(getGraph(vis), true, true)) {
            vars.add(ref.getReference());
        }
        return vars;
    }

    /**
     * @param columns true for the column header, false for the row header
     * @return the number of the innermost level of that header (the first row level follows the column levels)
     */
    public static int getMinimumFacetLevel(GraphSpecification graph, boolean columns) {
        return columns ? 1 : getDimensionRefs(graph, false, true).size() + 1;
    }

    /** @return whether the level's variable is in the row header (cross operand 1) */
    public static boolean isFacetLevelOnRowHeader(FacetLevelSpecification level) {
        GraphSpecification graph = level.findAncestorOfType(GraphSpecification.class);
        return level.getLevel() != null && level.getLevel().intValue() >= getMinimumFacetLevel(graph, false);
    }

    private static VariableSpecification levelVariable(FacetLevelSpecification level) {
        GraphSpecification graph = level.findAncestorOfType(GraphSpecification.class);
        ArrayList<VariableReferenceSpecification> refs = getDimensionRefs(graph, true, true);
        int index = level.getLevel() == null ? -1 : level.getLevel().intValue() - 1;
        return index >= 0 && index < refs.size() ? refs.get(index).getReference() : null;
    }

    /** @return whether the variable only supplies a dimension label (a derived constant, one category = the label) */
    public static boolean isDimensionLabelVariable(VariableSpecification var) {
        if (!(var instanceof DerivedVariableSpecification)) {
            return false;
        }
        String value = ((DerivedVariableSpecification) var).getValue();
        return value != null && value.trim().startsWith("constant(");
    }

    /** @return whether the level shows categories (its variable is not a dimension label variable) */
    public static boolean isCategoryFacetLevel(FacetLevelSpecification level) {
        return level != null && !isDimensionLabelVariable(levelVariable(level));
    }

    /** @return the level's first axis's major ticks (the category labels), or null */
    public static MajorTicksSpecification getFirstMajorTicksSpec(FacetLevelSpecification level) {
        AxisSpecification[] axes = level == null ? new AxisSpecification[0] : level.getAxis();
        return axes.length > 0 ? axes[0].getMajorTickChild() : null;
    }

    /** @return the level's first axis's label (the dimension title), or null */
    public static LabelSpecification getLabelSpec(FacetLevelSpecification level) {
        AxisSpecification[] axes = level == null ? new AxisSpecification[0] : level.getAxis();
        return axes.length > 0 ? axes[0].getLabel() : null;
    }

    /** @return the facet levels of the graph, by level number */
    static List<FacetLevelSpecification> sortedLevels(GraphSpecification graph) {
        List<FacetLevelSpecification> levels = new ArrayList<FacetLevelSpecification>();
        if (graph != null) {
            levels.addAll(Arrays.asList(graph.findDescendantsOfType(FacetLevelSpecification.class)));
        }
        levels.removeIf(l -> l.getLevel() == null);
        levels.sort(Comparator.comparingInt(l -> l.getLevel().intValue()));
        return levels;
    }

    /**
     * @param rows take row header levels
     * @param categories take levels that show categories
     * @param columns take column header levels
     * @param dimensions take levels that carry a dimension label (a dimension label variable, or an axis label)
     * @return the matching levels, by level number
     */
    public static ArrayList<FacetLevelSpecification> findDimensionAllFacetLevels(GraphSpecification graph, boolean rows,
            boolean categories, boolean columns, boolean dimensions) {
        ArrayList<FacetLevelSpecification> result = new ArrayList<FacetLevelSpecification>();
        for (FacetLevelSpecification level : sortedLevels(graph)) {
            boolean onRow = isFacetLevelOnRowHeader(level);
            if (onRow ? !rows : !columns) {
                continue;
            }
            boolean category = isCategoryFacetLevel(level);
            if ((categories && category) || (dimensions && (!category || getLabelSpec(level) != null))) {
                result.add(level);
            }
        }
        return result;
    }

    /** @return the category levels of one header, innermost first */
    static List<FacetLevelSpecification> categoryLevels(GraphSpecification graph, boolean rows) {
        return findDimensionAllFacetLevels(graph, rows, true, !rows, false);
    }

    /** @return the dimension titles (axis labels) of one header's levels */
    public static ArrayList<LabelSpecification> findLabelSpecsForDimensionFacetLevels(VisualizationSpecification vis, boolean rows) {
        ArrayList<LabelSpecification> labels = new ArrayList<LabelSpecification>();
        for (FacetLevelSpecification level : findDimensionAllFacetLevels(getGraph(vis), rows, true, !rows, true)) {
            if (getLabelSpec(level) != null) {
                labels.add(getLabelSpec(level));
            }
        }
        return labels;
    }

    /** @return the category labels (major ticks) and dimension titles of one header */
    public static AbstractSpecification[] getDimensionLabelSpecs(GraphSpecification graph, boolean rows) {
        List<AbstractSpecification> specs = new ArrayList<AbstractSpecification>();
        for (FacetLevelSpecification level : findDimensionAllFacetLevels(graph, rows, true, !rows, true)) {
            if (getFirstMajorTicksSpec(level) != null) {
                specs.add(getFirstMajorTicksSpec(level));
            }
            if (getLabelSpec(level) != null) {
                specs.add(getLabelSpec(level));
            }
        }
        return specs.toArray(new AbstractSpecification[0]);
    }

    /** @return the major ticks of all category levels of one header (their frames draw the category lines) */
    public static AbstractSpecification[] getHeaderCatGroupMajorTicks(GraphSpecification graph, boolean rows) {
        return ticks(categoryLevels(graph, rows));
    }

    /** @return the major ticks of the outer category levels of one header (their frames separate the levels) */
    public static AbstractSpecification[] getHeaderDimensionCatGroupMajorTicks(GraphSpecification graph, boolean rows) {
        List<FacetLevelSpecification> levels = categoryLevels(graph, rows);
        return ticks(levels.isEmpty() ? levels : levels.subList(1, levels.size()));
    }

    /** @return the gridlines of the outer category levels of one header (lines between category groups) */
    public static AbstractSpecification[] getOuterGridlineSpecs(GraphSpecification graph, boolean rows) {
        List<FacetLevelSpecification> levels = categoryLevels(graph, rows);
        return gridlines(levels.isEmpty() ? levels : levels.subList(1, levels.size()), false);
    }

    private static AbstractSpecification[] ticks(List<FacetLevelSpecification> levels) {
        List<AbstractSpecification> ticks = new ArrayList<AbstractSpecification>();
        for (FacetLevelSpecification level : levels) {
            if (getFirstMajorTicksSpec(level) != null) {
                ticks.add(getFirstMajorTicksSpec(level));
            }
        }
        return ticks.toArray(new AbstractSpecification[0]);
    }

    /** @return the gridlines of the levels' major ticks, created when asked to */
    static AbstractSpecification[] gridlines(List<FacetLevelSpecification> levels, boolean create) {
        List<AbstractSpecification> lines = new ArrayList<AbstractSpecification>();
        for (FacetLevelSpecification level : levels) {
            MajorTicksSpecification ticks = getFirstMajorTicksSpec(level);
            if (ticks == null) {
                continue;
            }
            if (ticks.getGridLinesChild() == null && create) {
                ticks.setGridLinesChild(new GridlineSpecification());
            }
            if (ticks.getGridLinesChild() != null) {
                lines.add(ticks.getGridLinesChild());
            }
        }
        return lines.toArray(new AbstractSpecification[0]);
    }

    // ---------------------------------------------------------------- corner and dimension labels

    /** @return the corner table layout of the graph, created when asked to and missing */
    static TableLayoutSpecification corner(GraphSpecification graph, boolean create) {
        FacetLayoutSpecification layout = graph == null ? null : graph.getFacetLayoutChild();
        if (layout == null) {
            return null;
        }
        if (layout.getCornerChild() == null && create) {
            layout.setCornerChild(new TableLayoutSpecification());
        }
        return layout.getCornerChild();
    }

    /** @return whether the row dimension titles are shown in the corner */
    public static boolean isTitleInCorner(GraphSpecification graph) {
        return TableLayoutSpecification.isTitlesInCorner(corner(graph, false));
    }

    /** @return whether one header has a dimension title that is not hidden */
    public static boolean hasVisibleDimensionLabel(GraphSpecification graph, boolean rows) {
        for (FacetLevelSpecification level : sortedLevels(graph)) {
            LabelSpecification label = getLabelSpec(level);
            if (label != null && isFacetLevelOnRowHeader(level) == rows) {
                StyleSpecification style = SpecAccess.style(label, "style");
                if (style == null || !Boolean.FALSE.equals(style.getVisible())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean hasVisibleTitleInCorner(GraphSpecification graph) {
        return isTitleInCorner(graph) && hasVisibleDimensionLabel(graph, true);
    }

    /**
     * Puts the row dimension titles in the corner, or nested in the row header.
     * @param inCorner true for the corner
     */
    public static void applyRowDimensionLabel(VisualizationSpecification vis, boolean inCorner) {
        TableLayoutSpecification corner = corner(getGraph(vis), true);
        if (corner != null) {
            corner.setVerticalTitlesInCorner(inCorner);
        }
    }

    // ---------------------------------------------------------------- set cell properties

    /** @return the set-cell-properties of the graph that applies to every cell (it has no where condition), or null */
    public static SetCellPropertiesSpecification findGlobalSetCellPropertiesSpec(GraphSpecification graph) {
        if (graph == null) {
            return null;
        }
        for (SetCellPropertiesSpecification scp : graph.findDescendantsOfType(SetCellPropertiesSpecification.class)) {
            if (scp.findDescendantsOfType(WhereSpecification.class).length == 0) {
                return scp;
            }
        }
        return null;
    }

    /** @return the set-style of the set-cell-properties that targets the graph (cell shape: width, visibility), or null */
    public static SetStyleSpecification findSetStyleWithTarget(SetCellPropertiesSpecification scp, GraphSpecification graph) {
        if (scp == null) {
            return null;
        }
        for (CellPropertySpecification prop : scp.getCellProperties()) {
            if (prop instanceof SetStyleSpecification && prop.getTarget() == graph) {
                return (SetStyleSpecification) prop;
            }
        }
        return null;
    }

    /** @return the set-cell-properties (not the global one) that give columns a width */
    public static ArrayList<SetCellPropertiesSpecification> findSetCellPropertiesSpecsForCol(GraphSpecification graph) {
        ArrayList<SetCellPropertiesSpecification> result = new ArrayList<SetCellPropertiesSpecification>();
        SetCellPropertiesSpecification global = findGlobalSetCellPropertiesSpec(graph);
        for (SetCellPropertiesSpecification scp : graph.findDescendantsOfType(SetCellPropertiesSpecification.class)) {
            SetStyleSpecification setStyle = findSetStyleWithTarget(scp, graph);
            if (scp != global && setStyle != null && setStyle.getStyle() != null && setStyle.getStyle().getWidth() != null) {
                result.add(scp);
            }
        }
        return result;
    }

    /** Sets the cell width of the set-cell-properties (its set-style on the graph, created when missing). */
    public static void setColumnWidthForSetCellProp(GraphSpecification graph, SetCellPropertiesSpecification scp, Length width) {
        SetStyleSpecification setStyle = findSetStyleWithTarget(scp, graph);
        if (setStyle == null) {
            setStyle = new SetStyleSpecification();
            setStyle.setTarget(graph);
            scp.addCellProperty(setStyle);
        }
        if (setStyle.getStyle() == null) {
            setStyle.setStyle(new StyleSpecification());
        }
        setStyle.getStyle().setWidth(width);
    }

    /**
     * Creates a set-cell-properties for the categories of one facet level (the cells of a row or column), with a
     * set-style on the graph, and adds it to the facet layout.
     */
    public static SetCellPropertiesSpecification createSetCellProperties(GraphSpecification graph, int level, String[] categories) {
        ArrayList<VariableReferenceSpecification> refs = getDimensionRefs(graph, true, true);
        IntersectSpecification intersect = new IntersectSpecification();
        if (level >= 1 && level <= refs.size()) {
            intersect.addWhere(new WhereSpecification(refs.get(level - 1).getReference(), categories));
        }
        UnionSpecification union = new UnionSpecification();
        union.addIntersect(intersect);
        SetCellPropertiesSpecification scp = new SetCellPropertiesSpecification(union);
        SetStyleSpecification setStyle = new SetStyleSpecification();
        setStyle.setTarget(graph);
        setStyle.setStyle(new StyleSpecification());
        scp.addCellProperty(setStyle);
        graph.getFacetLayoutChild().addSetCellProperties(scp);
        return scp;
    }

    /** @return whether both hold the same categories (in any order) */
    public static boolean isMatch(String[] a, String[] b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.length == b.length && new HashSet<String>(Arrays.asList(a)).equals(new HashSet<String>(Arrays.asList(b)));
    }

    // ---------------------------------------------------------------- styles and units

    /** Style attributes of text: font, colour, alignment, margins, visibility. */
    static final String[] TEXT_ATTRIBUTES = {"font-family", "font-size", "font-weight", "font-style", "text-decoration",
        "color", "textAlignment", "labelLocationHorizontal", "labelLocationVertical", "margin", "margin-top",
        "margin-bottom", "margin-left", "margin-right", "visible"};
    /** Style attributes of frames: colours, visibility, borders. */
    static final String[] FRAME_ATTRIBUTES = {"color", "color2", "visible", "alternateColor",
        "border-top", "border-top-color", "border-top-fake", "border-left", "border-left-color", "border-left-fake",
        "border-bottom", "border-bottom-color", "border-bottom-fake", "border-right", "border-right-color", "border-right-fake"};

    /** Copies the text attributes (font, colour, alignment, margins, visibility) of the source to the target. */
    public static void cloneTextStyle(StyleSpecification target, StyleSpecification source) {
        copy(target, source, TEXT_ATTRIBUTES);
    }

    /** Copies the frame attributes (colours, visibility, borders) of the source to the target. */
    public static void cloneFrameStyle(StyleSpecification target, StyleSpecification source) {
        copy(target, source, FRAME_ATTRIBUTES);
    }

    static void copy(StyleSpecification target, StyleSpecification source, String[] names) {
        if (target == null || source == null) {
            return;
        }
        for (String name : names) {
            SpecAccess.set(target, name, SpecAccess.get(source, name));
        }
    }

    /**
     * @param length a length
     * @param measureStr the user's measurement system (points, inches or centimeters)
     * @return the length in that unit, as shown in a spinner (whole points, or two decimals)
     */
    public static Object convertToUserUnitValue(Length length, String measureStr) {
        UnitType unit = measureUnit(measureStr);
        double v = length.getValueInUnits(unit, 0f);
        return unit == UnitType.PT ? Double.valueOf(Math.round(v)) : Double.valueOf(Math.round(v * 100) / 100.0);
    }

    static UnitType measureUnit(String measureStr) {
        String m = measureStr == null ? "" : measureStr.toLowerCase(Locale.ROOT);
        if (m.startsWith("in") || m.equals("\"")) {
            return UnitType.IN;
        }
        if (m.startsWith("c")) {
            return UnitType.CM;
        }
        return UnitType.PT;
    }

    /** @return a length read from a look value ("36pt", or a plain number of points), or null */
    static Length lookLength(Object value) {
        if (!(value instanceof String) || ((String) value).trim().isEmpty()) {
            return null;
        }
        String s = ((String) value).trim();
        return new Length(Character.isDigit(s.charAt(s.length() - 1)) ? s + "pt" : s);
    }

    /** @return a bounded length with the given limits, 100% preferred */
    static BoundedLength bounded(Length min, Length max) {
        return new BoundedLength(BoundedLength.PERCENT_100, min, max);
    }
}
