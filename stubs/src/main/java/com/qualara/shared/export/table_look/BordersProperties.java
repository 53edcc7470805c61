/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): the Borders part of
   the table look. The 19 borders of the Borders tab (0 title/layer separator, 1-4 inner frame left/right/top/bottom, 5-8
   outer frame left/right/top/bottom, 9/10 data area left/top, 11-14 row lines: horizontal category, horizontal dimension,
   vertical category, vertical dimension, 15-18 the same for columns) fall into 12 areas; each area is a set of spec parts
   whose style carries the border sides as border-top|left|bottom|right (BorderStyleType) and border-<side>-color:
   outer frame = visualization style, inner frame = graph style, layer separator = layer label frame, data area edges =
   corner table layout, header lines = major-tick frame styles of the category levels, lines between all data rows and
   columns = the graph's cell style, lines between outer category groups = gridlines of the outer levels' major ticks.
   Gridlines (View > Gridlines) draw the sides that have no border as light "fake" borders, marked
   border-<side>-fake="true". */
package com.qualara.shared.export.table_look;

import com.qualara.shared.export.table_look.undo.TablePropertiesEdit;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.style.BorderStyleType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.swing.undo.CompoundEdit;

/**
 * Border properties of a table.
 */
public class BordersProperties extends BaseTableProperties {

    /** Number of borders in the Borders tab. */
    public static final int OBJECT_COUNT = 19;
    /** Side names by side index (the index BorderStyleHolder uses). */
    static final String[] SIDE_NAMES = {"top", "left", "bottom", "right"};

    public static final int OUTER_FRAME = 0;
    public static final int LAYER_FRAME = 1;
    public static final int INNER_FRAME = 2;
    public static final int DATA_BORDER = 3;
    public static final int ROW_CATEGORY_HEADER = 4;
    public static final int COLUMN_CATEGORY_HEADER = 5;
    public static final int ROW_DIMENSION_HEADER = 6;
    public static final int COLUMN_DIMENSION_HEADER = 7;
    public static final int ROW_CATEGORY_DATA = 8;
    public static final int COLUMN_CATEGORY_DATA = 9;
    public static final int ROW_DIMENSION_DATA = 10;
    public static final int COLUMN_DIMENSION_DATA = 11;
    private static final int AREA_COUNT = 12;

    /** Area of each border. */
    private static final int[] OBJECT_AREA = {LAYER_FRAME, INNER_FRAME, INNER_FRAME, INNER_FRAME, INNER_FRAME,
        OUTER_FRAME, OUTER_FRAME, OUTER_FRAME, OUTER_FRAME, DATA_BORDER, DATA_BORDER,
        ROW_CATEGORY_DATA, ROW_DIMENSION_DATA, ROW_CATEGORY_HEADER, ROW_DIMENSION_HEADER,
        COLUMN_CATEGORY_HEADER, COLUMN_DIMENSION_HEADER, COLUMN_CATEGORY_DATA, COLUMN_DIMENSION_DATA};
    /** Side of each border: 0 top, 1 left, 2 bottom, 3 right. */
    private static final int[] OBJECT_SIDE = {0, 1, 3, 0, 2, 1, 3, 0, 2, 3, 2, 2, 2, 1, 3, 0, 2, 3, 3};

    /** How gridlines show a side without a border. */
    private static final BorderStyleType FAKE_TYPE = BorderStyleType.DASHED;
    private static final Color FAKE_COLOR = new Color(0xc0, 0xc0, 0xc0);

    /** The areas, indexed by the area constants. */
    protected BordersPropArea[] mBorderAreas = new BordersPropArea[AREA_COUNT];

    /**
     * @param visSpec the table spec
     * @param borders the look's borders (key objectKey(i), value "style #rrggbb")
     */
    public BordersProperties(VisualizationSpecification visSpec, Hashtable borders) {
        super(visSpec, borders);
    }

    static String objectKey(int objectId) {
        return "border" + objectId;
    }

    static String encode(BorderStyleType type, Color color) {
        return AbstractSpecification.enumToXml(type) + " " + ColorDecoder.toString(color);
    }

    /** Loads every area from the table spec (and the look where the spec sets no border). */
    public void initLoad() {
        GraphSpecification graph = getGraph(mVisSpec);
        mBorderAreas[OUTER_FRAME] = loadOuterFrame(mVisSpec);
        mBorderAreas[LAYER_FRAME] = loadLayerFrame(mVisSpec);
        mBorderAreas[INNER_FRAME] = loadInnerFrame(mVisSpec);
        mBorderAreas[DATA_BORDER] = loadForDataBorder(mVisSpec);
        mBorderAreas[ROW_CATEGORY_HEADER] = loadForCatHeaderBorder(graph, true);
        mBorderAreas[COLUMN_CATEGORY_HEADER] = loadForCatHeaderBorder(graph, false);
        mBorderAreas[ROW_DIMENSION_HEADER] = loadForDimensionHeaderBorder(graph, true);
        mBorderAreas[COLUMN_DIMENSION_HEADER] = loadForDimensionHeaderBorder(graph, false);
        mBorderAreas[ROW_CATEGORY_DATA] = loadForDataCatBorder(graph, true);
        mBorderAreas[COLUMN_CATEGORY_DATA] = loadForDataCatBorder(graph, false);
        mBorderAreas[ROW_DIMENSION_DATA] = loadForDataDimBorder(graph, true);
        mBorderAreas[COLUMN_DIMENSION_DATA] = loadForDataDimBorder(graph, false);
    }

    public BordersPropArea[] getBorderAreas() {
        return mBorderAreas;
    }

    /** @return the area of a border of the Borders tab */
    public int getObjectArea(int objectId) {
        return OBJECT_AREA[objectId];
    }

    // ---------------------------------------------------------------- load hooks

    protected BordersPropArea loadOuterFrame(VisualizationSpecification vis) {
        return loadArea(OUTER_FRAME, targets(vis, OUTER_FRAME, false));
    }

    protected BordersPropArea loadLayerFrame(VisualizationSpecification vis) {
        return loadArea(LAYER_FRAME, targets(vis, LAYER_FRAME, false));
    }

    protected BordersPropArea loadInnerFrame(VisualizationSpecification vis) {
        return loadArea(INNER_FRAME, targets(vis, INNER_FRAME, false));
    }

    protected BordersPropArea loadForDataBorder(VisualizationSpecification vis) {
        return loadArea(DATA_BORDER, targets(vis, DATA_BORDER, false));
    }

    protected BordersPropArea loadForCatHeaderBorder(GraphSpecification graph, boolean rows) {
        int area = rows ? ROW_CATEGORY_HEADER : COLUMN_CATEGORY_HEADER;
        return loadArea(area, targets(graph, area, false));
    }

    protected BordersPropArea loadForDimensionHeaderBorder(GraphSpecification graph, boolean rows) {
        int area = rows ? ROW_DIMENSION_HEADER : COLUMN_DIMENSION_HEADER;
        return loadArea(area, targets(graph, area, false));
    }

    protected BordersPropArea loadForDataCatBorder(GraphSpecification graph, boolean rows) {
        int area = rows ? ROW_CATEGORY_DATA : COLUMN_CATEGORY_DATA;
        return loadArea(area, targets(graph, area, false));
    }

    protected BordersPropArea loadForDataDimBorder(GraphSpecification graph, boolean rows) {
        int area = rows ? ROW_DIMENSION_DATA : COLUMN_DIMENSION_DATA;
        return loadArea(area, targets(graph, area, false));
    }

    /** Reads each side of the area from the first part that sets it, else from the look. */
    private BordersPropArea loadArea(int area, AbstractSpecification[] targets) {
        BordersPropArea result = new BordersPropArea(area);
        for (int id = 0; id < OBJECT_COUNT; id++) {
            if (OBJECT_AREA[id] != area) {
                continue;
            }
            int side = OBJECT_SIDE[id];
            String look = (String) mTableLook.get(objectKey(id));
            if (look != null) {
                String[] parts = look.split(" ");
                result.mHolder.set(side, ColorDecoder.getColor(parts.length > 1 ? parts[1] : null),
                        AbstractSpecification.enumFromXml(BorderStyleType.class, parts[0]));
            }
            for (AbstractSpecification target : targets) {
                StyleSpecification style = SpecAccess.style(target, styleRef(target, area));
                BorderStyleType type = style == null ? null : style.getBorder(SIDE_NAMES[side]);
                if (type != null) {
                    boolean fake = "true".equals(SpecAccess.get(style, "border-" + SIDE_NAMES[side] + "-fake"));
                    Color color = style.getBorderColor(SIDE_NAMES[side]);
                    result.mHolder.set(side, fake ? Color.black : color, fake ? BorderStyleType.NONE : type);
                    break;
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- the parts of each area

    private AbstractSpecification[] targets(VisualizationSpecification vis, int area, boolean create) {
        if (area == OUTER_FRAME) {
            return new AbstractSpecification[] {vis};
        }
        if (area == LAYER_FRAME) {
            return findLabelFrames(vis, FramePurposeType.LAYER).toArray(new AbstractSpecification[0]);
        }
        return targets(getGraph(vis), area, create);
    }

    private static AbstractSpecification[] targets(GraphSpecification graph, int area, boolean create) {
        if (graph == null) {
            return new AbstractSpecification[0];
        }
        boolean rows = area % 2 == 0;
        List<FacetLevelSpecification> levels = categoryLevels(graph, rows);
        switch (area) {
        case INNER_FRAME:
            return new AbstractSpecification[] {graph};
        case DATA_BORDER:
            return corner(graph, create) == null ? new AbstractSpecification[0]
                    : new AbstractSpecification[] {corner(graph, create)};
        case ROW_CATEGORY_HEADER:
        case COLUMN_CATEGORY_HEADER:
            return getHeaderCatGroupMajorTicks(graph, rows);
        case ROW_DIMENSION_HEADER:
        case COLUMN_DIMENSION_HEADER:
            return getHeaderDimensionCatGroupMajorTicks(graph, rows);
        case ROW_CATEGORY_DATA:
        case COLUMN_CATEGORY_DATA:
            return new AbstractSpecification[] {graph};   // the cell style: lines between all data rows / columns
        default:
            return gridlines(levels.isEmpty() ? levels : levels.subList(1, levels.size()), create);
        }
    }

    /** @return the style reference of the part that carries the area's borders */
    private static String styleRef(AbstractSpecification spec, int area) {
        if (spec instanceof MajorTicksSpecification) {
            return "tickFrameStyle";
        }
        boolean dataLines = area == ROW_CATEGORY_DATA || area == COLUMN_CATEGORY_DATA;
        return dataLines && spec instanceof GraphSpecification ? "cellStyle" : "style";
    }

    /** Writes one border side onto the spec's (frame) style. */
    private static void write(AbstractSpecification spec, int area, int side, BorderStyleType type, Color color, boolean fake) {
        if (!fake && (type == null || type == BorderStyleType.NONE)) {
            StyleSpecification current = SpecAccess.style(spec, styleRef(spec, area));
            if (current == null || current.getBorder(SIDE_NAMES[side]) == null) {
                return;   // no border to take away
            }
        }
        StyleSpecification style = SpecAccess.ownStyle(spec, styleRef(spec, area));
        String name = "border-" + SIDE_NAMES[side];
        style.setBorder(SIDE_NAMES[side], type == null ? BorderStyleType.NONE : type);
        style.setBorderColor(SIDE_NAMES[side], color);
        SpecAccess.set(style, name + "-fake", fake ? "true" : null);
    }

    // ---------------------------------------------------------------- apply

    /**
     * Writes the area's sides from the holder onto the specs.
     * @param area the area (gives the sides)
     * @param specs the parts to write on
     * @param holder the border styles
     * @param includeNone also write the sides that have no border
     * @param fakeOnly write only the holder's fake (gridline) sides
     */
    public void applyToSpecs(BordersPropArea area, AbstractSpecification[] specs, BorderStyleHolder holder, boolean includeNone,
            boolean fakeOnly) {
        if (specs == null || holder == null) {
            return;
        }
        for (AbstractSpecification spec : specs) {
            if (spec == null) {
                continue;
            }
            for (int side : area.sides()) {
                if ((fakeOnly && !holder.mFake[side]) || (!includeNone && holder.mTypes[side] == BorderStyleType.NONE)) {
                    continue;
                }
                write(spec, area.mArea, side, holder.mTypes[side], holder.mColors[side], holder.mFake[side]);
            }
        }
    }

    /** Writes the border of the Borders tab onto one spec. */
    public void updateTargetStyle(int objectId, AbstractSpecification spec, Color color, BorderStyleType type) {
        if (spec != null) {
            write(spec, OBJECT_AREA[objectId], OBJECT_SIDE[objectId], type, color, false);
        }
    }

    /** Applies the holder's borders to the area's parts of the table spec (gridlines stay shown if they were). */
    public void applyArea(int areaIndex, BorderStyleHolder holder) {
        boolean gridlines = hasFakeBorders();
        BordersPropArea area = mBorderAreas[areaIndex];
        boolean visible = gridlines;
        for (int side : area.sides()) {
            visible |= holder.mTypes[side] != BorderStyleType.NONE;
        }
        AbstractSpecification[] targets = targets(mVisSpec, areaIndex, visible);
        applyToSpecs(area, targets, holder, true, false);
        if (gridlines) {
            applyToSpecs(area, targets, fake(area, holder), false, true);
        }
    }

    /** @return the area's borders with the sides that have none drawn as gridlines */
    public BorderStyleHolder createFakeBorders(int areaIndex) {
        return fake(mBorderAreas[areaIndex], mBorderAreas[areaIndex].mHolder);
    }

    private static BorderStyleHolder fake(BordersPropArea area, BorderStyleHolder holder) {
        BorderStyleHolder result = holder.copy();
        for (int side : area.sides()) {
            if (result.mTypes[side] == BorderStyleType.NONE) {
                result.mTypes[side] = FAKE_TYPE;
                result.mColors[side] = FAKE_COLOR;
                result.mFake[side] = true;
            }
        }
        return result;
    }

    /** Shows gridlines: every side of the table without a border gets a light line. */
    public void applyFakeBorderDecoration() {
        for (int i = 0; i < AREA_COUNT; i++) {
            applyToSpecs(mBorderAreas[i], targets(mVisSpec, i, true), createFakeBorders(i), false, true);
        }
    }

    /** Hides gridlines: the sides drawn as gridlines get their real (no) border back. */
    public void removeFakeBorderDecoration() {
        for (int i = 0; i < AREA_COUNT; i++) {
            BordersPropArea area = mBorderAreas[i];
            for (AbstractSpecification spec : targets(mVisSpec, i, false)) {
                StyleSpecification style = SpecAccess.style(spec, styleRef(spec, i));
                for (int side : area.sides()) {
                    String name = "border-" + SIDE_NAMES[side];
                    if (style == null || !"true".equals(SpecAccess.get(style, name + "-fake"))) {
                        continue;
                    }
                    if (area.mHolder.mTypes[side] == BorderStyleType.NONE) {
                        style.setBorder(SIDE_NAMES[side], null);
                        style.setBorderColor(SIDE_NAMES[side], null);
                        SpecAccess.set(style, name + "-fake", null);
                    } else {
                        write(spec, i, side, area.mHolder.mTypes[side], area.mHolder.mColors[side], false);
                    }
                }
            }
        }
    }

    private boolean hasFakeBorders() {
        for (int i = 0; i < AREA_COUNT; i++) {
            for (AbstractSpecification spec : targets(mVisSpec, i, false)) {
                StyleSpecification style = SpecAccess.style(spec, styleRef(spec, i));
                for (String side : SIDE_NAMES) {
                    if (style != null && "true".equals(SpecAccess.get(style, "border-" + side + "-fake"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Records the area's borders in the look, undoably. */
    public void updateTableLookHashtable(CompoundEdit edit, int areaIndex, String name) {
        BorderStyleHolder holder = mBorderAreas[areaIndex].mHolder;
        HashMap<String, String> values = new HashMap<String, String>();
        for (int id = 0; id < OBJECT_COUNT; id++) {
            if (OBJECT_AREA[id] == areaIndex) {
                values.put(objectKey(id), encode(holder.mTypes[OBJECT_SIDE[id]], holder.mColors[OBJECT_SIDE[id]]));
            }
        }
        new TablePropertiesEdit(edit, mTableLook, values, name);
    }

    /** Applies the look's borders to the table spec. */
    void applyLook() {
        for (int i = 0; i < AREA_COUNT; i++) {
            mBorderAreas[i] = loadArea(i, new AbstractSpecification[0]);
        }
        for (int i = 0; i < AREA_COUNT; i++) {
            applyArea(i, mBorderAreas[i].mHolder);
        }
    }

    /**
     * Colour and style of the four sides (0 top, 1 left, 2 bottom, 3 right) of an area's borders.
     */
    public static class BorderStyleHolder {
        private final BorderStyleType[] mTypes = {BorderStyleType.NONE, BorderStyleType.NONE, BorderStyleType.NONE,
            BorderStyleType.NONE};
        private final Color[] mColors = {Color.black, Color.black, Color.black, Color.black};
        private final boolean[] mFake = new boolean[4];

        public BorderStyleType getBorderType(int side) {
            return mTypes[side];
        }

        public Color getColor(int side) {
            return mColors[side];
        }

        /** Sets the side of a border of the Borders tab. */
        public void update(int objectId, Color color, BorderStyleType type) {
            set(OBJECT_SIDE[objectId], color, type);
        }

        void set(int side, Color color, BorderStyleType type) {
            mColors[side] = color == null ? Color.black : color;
            mTypes[side] = type == null ? BorderStyleType.NONE : type;
            mFake[side] = false;
        }

        BorderStyleHolder copy() {
            BorderStyleHolder c = new BorderStyleHolder();
            System.arraycopy(mTypes, 0, c.mTypes, 0, 4);
            System.arraycopy(mColors, 0, c.mColors, 0, 4);
            System.arraycopy(mFake, 0, c.mFake, 0, 4);
            return c;
        }
    }

    /**
     * One area of borders: its style holder, the preview parts it is shown on, and whether it was changed.
     */
    public static class BordersPropArea {
        private final int mArea;
        private final BorderStyleHolder mHolder = new BorderStyleHolder();
        private AbstractSpecification[] mSampleSpecs;
        private AbstractSpecification[] mDecoSampleSpecs;
        private boolean mDirty;

        BordersPropArea(int area) {
            mArea = area;
        }

        /** @return the sides that the area's borders use */
        List<Integer> sides() {
            List<Integer> sides = new ArrayList<Integer>();
            for (int id = 0; id < OBJECT_COUNT; id++) {
                if (OBJECT_AREA[id] == mArea && !sides.contains(OBJECT_SIDE[id])) {
                    sides.add(OBJECT_SIDE[id]);
                }
            }
            return sides;
        }

        public BorderStyleHolder getBorderStyleHolder() {
            return mHolder;
        }

        public void setSampleSpecs(AbstractSpecification[] specs, AbstractSpecification[] decoSpecs) {
            mSampleSpecs = specs;
            mDecoSampleSpecs = decoSpecs;
        }

        public AbstractSpecification[] getSampleSpecs() {
            return mSampleSpecs;
        }

        public AbstractSpecification[] getDecoSampleSpecs() {
            return mDecoSampleSpecs;
        }

        public boolean isDirty() {
            return mDirty;
        }

        public void setDirty(boolean dirty) {
            mDirty = dirty;
        }
    }
}
