/* Plain stand-in for the visualization engine (com.qualara.vis.implementation): lays a pivot-table spec out as one
 * grid (frames above, column headers, corner, row headers, data cells, frames below), with the cell values taken
 * from the data (embedded, or the user sources), filtered by the facet categories and the current layer, formatted
 * by the effective format, and the looks taken from the styles. Built once per spec change. */
package com.qualara.vis.implementation;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.table.TableItemType;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationMethodType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.BorderStyleType;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.format.Format;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TableModel {
    static final float DEFAULT_FONT_PX = 12f;
    static final String DEFAULT_FAMILY = "SansSerif";

    /** One drawn element of an item: a fill (with borders) and/or the text, for one identity. */
    static final class Emit {
        final Identifier id;
        final String part;
        final boolean fill;
        final boolean text;
        ItemInfo info;

        Emit(Identifier id, String part, boolean fill, boolean text) {
            this.id = id;
            this.part = part;
            this.fill = fill;
            this.text = text;
        }
    }

    /** One cell-like part of the grid. */
    static final class Part {
        TableItemType type;
        int col;
        int row;
        int colSpan = 1;
        int rowSpan = 1;
        Rectangle2D rect;
        boolean visible = true;
        boolean textVisible = true;
        float fixedHeight = -1f;
        Length width;
        /** Bounds the text's extent: the column width, or the row height when the text is turned. */
        Length size;
        AttributedString text;
        Font font;
        Color fg = Color.black;
        Color bg;
        int alignX = TextAlignment.LEFT.getValue();
        int alignY = 2;
        boolean numeric;
        float[] padding = {3f, 2f, 3f, 2f};
        BorderStyleType[] borders = new BorderStyleType[4];
        Color[] borderColors = new Color[4];
        /** Text rotation in degrees (a multiple of 90 swaps the text's width and height). */
        double angle;
        /** The level's gridline style: its border-bottom (rows) / border-right (columns) closes each group of the level. */
        StyleSpecification groupLine;
        Specification exportSpec;
        String[] facet;
        String raw;
        final Map<ItemInfo.Key, Object> attrs = new HashMap<>();
        final List<Emit> emits = new ArrayList<>();
        float textWidth;
        float textHeight;
        List<TextLayout> lines;
        List<AttributedString> lineTexts;
    }

    /** Border sides (top, left, bottom, right) drawn around a rectangle, after all fills; exported as a LINE item. */
    static final class Box {
        Rectangle2D rect;
        Rectangle grid;
        final BorderStyleType[] types = new BorderStyleType[4];
        final Color[] colors = new Color[4];
    }

    /** A facet level (a variable shown in the column or row headers). */
    static final class Level {
        int number;
        VariableSpecification var;
        FacetLevelSpecification spec;
        AxisSpecification axis;
        MajorTicksSpecification ticks;
        LabelSpecification title;
        boolean column;
        List<String> cats;
    }

    private final VisualizationSpecification vis;
    private final Map<String, Source> sources;
    private final FontRenderContext frc;
    private final Locale locale;

    // data
    private String[] names = new String[0];
    private final List<String[]> rows = new ArrayList<>();
    private int[] caseIds = new int[0];
    private final Map<VariableSpecification, String[]> valueCache = new HashMap<>();

    // structure
    GraphSpecification graph;
    private IntervalSpecification interval;
    private LabelingSpecification labeling;
    private final List<Level> colLevels = new ArrayList<>();
    private final List<Level> rowLevels = new ArrayList<>();
    private final List<Level> allLevels = new ArrayList<>();
    private final List<LayerSpecification> layers = new ArrayList<>();
    private final List<String> layerValues = new ArrayList<>();
    private SetCellPropertiesSpecification[] cellProps = new SetCellPropertiesSpecification[0];
    List<String[]> colCombos = new ArrayList<>();
    List<String[]> rowCombos = new ArrayList<>();
    private final Map<String, List<Integer>> cellCases = new HashMap<>();

    // layout
    final List<Part> parts = new ArrayList<>();
    final List<Box> boxes = new ArrayList<>();
    final Map<String, Part> dataParts = new HashMap<>();
    final Map<Integer, Part> titleParts = new HashMap<>();
    float[] colWidths = new float[0];
    float[] rowHeights = new float[0];
    int width;
    int height;
    Graphic top;
    private int nRows;
    private int nCols;
    private int firstDataRow;
    /** Grid columns left of the data: the row levels' category columns and the nested row dimension titles. */
    private int headCols;

    TableModel(VisualizationSpecification vis, Map<String, Source> sources, FontRenderContext frc) {
        this.vis = vis;
        this.sources = sources;
        this.frc = frc;
        this.locale = vis.getLocale() == null ? Locale.getDefault() : vis.getLocale();
        readData();
        readStructure();
        build();
        measure();
        place();
    }

    // ------------------------------------------------------------------ data

    private void readData() {
        for (DataSpecification ds : vis.getDataSpecifications()) {
            if (ds instanceof EmbeddedSourceSpecification) {
                EmbeddedSourceSpecification es = (EmbeddedSourceSpecification) ds;
                names = es.getNames() == null ? new String[0] : es.getNames();
                Object[] data = es.getData();
                int n = data == null || data.length == 0 ? 0 : ((Object[]) data[0]).length;
                caseIds = new int[n];
                for (int r = 0; r < n; r++) {
                    String[] row = new String[names.length];
                    for (int c = 0; c < names.length && c < data.length; c++) {
                        Object[] col = (Object[]) data[c];
                        row[c] = r < col.length && col[r] != null ? col[r].toString() : null;
                    }
                    rows.add(row);
                    caseIds[r] = r;
                }
                return;
            }
            Source src = sources.get(ds.getId());
            if (src == null && sources.size() == 1) {
                src = sources.values().iterator().next();
            }
            if (src != null) {
                names = src.getColumnNames() == null ? new String[0] : src.getColumnNames();
                List<Integer> ids = new ArrayList<>();
                for (Iterator<Row> it = src.iterator(); it.hasNext(); ) {
                    Row row = it.next();
                    String[] values = new String[names.length];
                    for (int c = 0; c < names.length; c++) {
                        values[c] = row.getString(names[c]);
                    }
                    rows.add(values);
                    ids.add(row.getIndex());
                }
                caseIds = ids.stream().mapToInt(Integer::intValue).toArray();
                return;
            }
        }
    }

    private static int indexOf(String[] a, String s) {
        for (int i = 0; s != null && i < a.length; i++) {
            if (s.equals(a[i])) {
                return i;
            }
        }
        return -1;
    }

    /** The values of a variable for every case (null where missing). */
    String[] values(VariableSpecification v) {
        String[] cached = valueCache.get(v);
        if (cached != null) {
            return cached;
        }
        String[] result = new String[rows.size()];
        valueCache.put(v, result);
        if (v instanceof DerivedVariableSpecification) {
            DerivedVariableSpecification d = (DerivedVariableSpecification) v;
            String expr = d.getValue() == null ? "" : d.getValue().trim();
            String arg = expr.indexOf('(') >= 0 && expr.endsWith(")") ? expr.substring(expr.indexOf('(') + 1, expr.length() - 1) : expr;
            if (expr.startsWith("map")) {
                Specification base = vis.getSpecification(arg.trim());
                VariableSpecification bv = base instanceof VariableSpecification ? (VariableSpecification) base : d.getDependsOn();
                String[] in = bv == null ? new String[rows.size()] : values(bv);
                ValueMapEntrySpecification[] maps = d.getValueMapChildren();
                for (int i = 0; i < result.length; i++) {
                    result[i] = in[i];
                    for (ValueMapEntrySpecification m : maps) {
                        if (in[i] != null && m.getFrom() != null && Arrays.asList(m.getFrom()).contains(in[i])) {
                            result[i] = m.getTo();
                            break;
                        }
                    }
                }
            } else {
                Arrays.fill(result, arg);
            }
        } else {
            String column = v instanceof SourceVariableSpecification ? ((SourceVariableSpecification) v).getSourceName() : null;
            int c = indexOf(names, column != null ? column : v.getId());
            if (c < 0) {
                c = indexOf(names, v.getId());
            }
            for (int i = 0; c >= 0 && i < result.length; i++) {
                result[i] = rows.get(i)[c];
            }
        }
        return result;
    }

    /** Distinct values of a variable in category order (domain sort order first, then data order). */
    List<String> categories(VariableSpecification v) {
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        for (String s : values(v)) {
            if (s != null) {
                seen.add(s);
            }
        }
        List<String> cats = new ArrayList<>(seen);
        String[] order = categoryOrder(v);
        if (order != null) {
            List<String> sorted = new ArrayList<>();
            for (String o : order) {
                if (cats.contains(o) && !sorted.contains(o)) {
                    sorted.add(o);
                }
            }
            for (String c : cats) {
                if (!sorted.contains(c)) {
                    sorted.add(c);
                }
            }
            cats = sorted;
        }
        return cats;
    }

    private String[] categoryOrder(VariableSpecification v) {
        CategoricalDomainSpecification dom = v.getDomain();
        if (dom == null) {
            for (CategoricalDomainSpecification d : vis.findDescendantsOfType(CategoricalDomainSpecification.class)) {
                for (VariableReferenceSpecification r : d.getVariableReferences()) {
                    if (r.getReference() == v) {
                        dom = d;
                    }
                }
            }
        }
        if (dom != null && dom.getSortChild() instanceof SimpleSortSpecification) {
            return ((SimpleSortSpecification) dom.getSortChild()).getCategoryOrder();
        }
        return null;
    }

    /** The shown label of a category: the label variable's value, then the display format's relabeling. */
    String label(VariableSpecification v, String category) {
        if (category == null) {
            return "";
        }
        String result = category;
        VariableSpecification lv = v.getLabelVariable();
        if (lv != null) {
            String[] vals = values(v);
            String[] labels = values(lv);
            for (int i = 0; i < vals.length; i++) {
                if (category.equals(vals[i]) && labels[i] != null) {
                    result = labels[i];
                    break;
                }
            }
        }
        FormatSpecification fs = v.getDisplayFormatChild();
        if (fs != null) {
            for (RelabelSpecification r : fs.getRelabeling()) {
                if (category.equals(r.getFrom())) {
                    return r.getTo() == null ? "" : r.getTo();
                }
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ structure

    private void readStructure() {
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        graph = graphs.length > 0 ? graphs[0] : null;
        if (graph == null) {
            colCombos.add(new String[0]);
            rowCombos.add(new String[0]);
            return;
        }
        IntervalSpecification[] intervals = graph.findDescendantsOfType(IntervalSpecification.class);
        interval = intervals.length > 0 ? intervals[0] : null;
        LabelingSpecification[] labelings = graph.findDescendantsOfType(LabelingSpecification.class);
        labeling = labelings.length > 0 ? labelings[0] : null;
        FacetLayoutSpecification layout = graph.getFacetLayoutChild();
        if (layout != null) {
            cellProps = layout.getSetCellProperties();
        }
        FacetingSpecification faceting = graph.getFacetingChild();
        FacetDimensionAssignment a = new FacetDimensionAssignment(faceting);
        for (int i = 1; i <= a.getFacetCount(); i++) {
            FacetType t = a.facetIndexToFacetType(i);
            VariableSpecification v = a.facetIndexToVariable(i);
            if (t == FacetType.LAYER || v == null) {
                continue;
            }
            Level l = new Level();
            l.number = i;
            l.var = v;
            l.column = t == FacetType.COLUMN;
            l.cats = categories(v);
            if (layout != null) {
                for (FacetLevelSpecification fl : layout.getFacetLevels()) {
                    if (fl.getLevel() != null && fl.getLevel() == i) {
                        l.spec = fl;
                        l.axis = fl.getAxis().length > 0 ? fl.getAxis()[0] : null;
                    }
                }
            }
            if (l.axis != null) {
                l.ticks = l.axis.getMajorTickChild();
                l.title = l.axis.getLabel();
            }
            (l.column ? colLevels : rowLevels).add(l);
            allLevels.add(l);
        }
        if (faceting != null) {
            for (LayerSpecification layer : faceting.getLayers()) {
                if (layer.getVariable() == null) {
                    continue;
                }
                List<String> cats = categories(layer.getVariable());
                String value = layer.getValue();
                if (value == null || !cats.contains(value)) {
                    value = cats.isEmpty() ? value : cats.get(0);
                }
                layers.add(layer);
                layerValues.add(value);
            }
        }
        colCombos = combos(colLevels);
        rowCombos = combos(rowLevels);
        int n = allLevels.size();
        for (int i = 0; i < rows.size(); i++) {
            if (!inLayer(i)) {
                continue;
            }
            String[] key = new String[n];
            for (int k = 0; k < n; k++) {
                key[k] = values(allLevels.get(k).var)[i];
            }
            cellCases.computeIfAbsent(String.join("\u0001", nullSafe(key)), x -> new ArrayList<>()).add(i);
        }
        // Table Properties > General > hide empty rows: a row whose data cells all show nothing is not laid out
        TableLayoutSpecification tl = layout == null ? null : layout.getCornerChild();
        VariableSpecification cellVar = labeling == null ? null : labeling.getVariable();
        if (tl != null && "true".equals(tl.getAttribute("hideEmptyRows")) && !rowLevels.isEmpty()) {
            rowCombos.removeIf(rc -> colCombos.stream().allMatch(cc -> {
                List<Integer> cases = casesOf(facet(cc, rc));
                String v = cases.isEmpty() || cellVar == null ? null : values(cellVar)[cases.get(0)];
                return v == null || v.trim().isEmpty();
            }));
        }
    }

    private boolean inLayer(int caseNo) {
        for (int k = 0; k < layers.size(); k++) {
            String v = values(layers.get(k).getVariable())[caseNo];
            if (v == null || !v.equals(layerValues.get(k))) {
                return false;
            }
        }
        return true;
    }

    /** The combinations of the levels' values present in the data, ordered outer level first (index = inner first). */
    private List<String[]> combos(List<Level> levels) {
        List<String[]> result = new ArrayList<>();
        if (levels.isEmpty()) {
            result.add(new String[0]);
            return result;
        }
        Map<String, String[]> seen = new LinkedHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            String[] key = new String[levels.size()];
            boolean complete = true;
            for (int k = 0; k < key.length; k++) {
                key[k] = values(levels.get(k).var)[i];
                complete &= key[k] != null;
            }
            if (complete) {
                seen.putIfAbsent(String.join("\u0001", key), key);
            }
        }
        result.addAll(seen.values());
        result.sort((x, y) -> {
            for (int k = x.length - 1; k >= 0; k--) {
                List<String> cats = levels.get(k).cats;
                int d = Integer.compare(cats.indexOf(x[k]), cats.indexOf(y[k]));
                if (d != 0) {
                    return d;
                }
            }
            return 0;
        });
        return result;
    }

    /** FACET_KEY of a data cell: index = level - 1. */
    String[] facet(String[] colCombo, String[] rowCombo) {
        String[] f = new String[allLevels.size()];
        for (int k = 0; k < allLevels.size(); k++) {
            Level l = allLevels.get(k);
            int ci = colLevels.indexOf(l);
            f[k] = ci >= 0 ? colCombo[ci] : rowCombo[rowLevels.indexOf(l)];
        }
        return f;
    }

    /** Cases (data row numbers) of the current layer that fall into the cell. */
    List<Integer> casesOf(String[] facet) {
        List<Integer> c = cellCases.get(String.join("\u0001", nullSafe(facet)));
        return c == null ? Collections.emptyList() : c;
    }

    private static String[] nullSafe(String[] a) {
        String[] r = new String[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i] == null ? "" : a[i];
        }
        return r;
    }

    Level level(int number) {
        for (Level l : allLevels) {
            if (l.number == number) {
                return l;
            }
        }
        return null;
    }

    /** Variable id to value, for the facet values known at an item plus the current layer values. */
    private Map<String, String> known(String[] facet) {
        Map<String, String> m = new HashMap<>();
        for (int k = 0; k < layers.size(); k++) {
            m.put(layers.get(k).getVariable().getId(), layerValues.get(k));
        }
        for (int k = 0; facet != null && k < facet.length && k < allLevels.size(); k++) {
            if (facet[k] != null) {
                m.put(allLevels.get(k).var.getId(), facet[k]);
            }
        }
        return m;
    }

    // ------------------------------------------------------------------ cell properties

    private boolean matches(SetCellPropertiesSpecification scp, Map<String, String> known) {
        UnionSpecification u = scp.getUnionChild();
        if (u == null || u.getIntersectSpecifications().length == 0) {
            return true;
        }
        for (IntersectSpecification is : u.getIntersectSpecifications()) {
            boolean all = true;
            for (WhereSpecification w : is.getWhereSpecifications()) {
                all &= whereMatches(w, known);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private boolean whereMatches(WhereSpecification w, Map<String, String> known) {
        VariableSpecification v = w.getVariableSpecification();
        if (v == null && w.getAttribute("facetLevel") != null) {
            try {
                Level l = level(Integer.parseInt(w.getAttribute("facetLevel").trim()));
                v = l == null ? null : l.var;
            } catch (NumberFormatException e) {
                v = null;
            }
        }
        String value = v == null ? null : known.get(v.getId());
        if (value == null) {
            return false;
        }
        String[] inc = w.getIncludeCategories();
        String[] exc = w.getExcludeCategories();
        return (inc == null || inc.length == 0 || Arrays.asList(inc).contains(value))
                && (exc == null || !Arrays.asList(exc).contains(value));
    }

    /** The matching cell properties of the given class whose target is one of the targets, in document order. */
    private <T extends CellPropertySpecification> List<T> cellProperties(Class<T> cls, Map<String, String> known,
                                                                       List<SetCellPropertiesSpecification> used,
                                                                       Specification... targets) {
        List<T> result = new ArrayList<>();
        for (SetCellPropertiesSpecification scp : cellProps) {
            boolean scpMatches = false;
            for (CellPropertySpecification cp : scp.getCellProperties()) {
                if (!cls.isInstance(cp)) {
                    continue;
                }
                Specification t = cp.getTarget();
                boolean targeted = false;
                for (Specification s : targets) {
                    targeted |= s != null && (t == s || (t != null && t.getId().equals(s.getId())));
                }
                if (targeted) {
                    if (!scpMatches && !matches(scp, known)) {
                        break;
                    }
                    scpMatches = true;
                    result.add(cls.cast(cp));
                }
            }
            if (scpMatches && used != null && !used.contains(scp)) {
                used.add(scp);
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ building the grid

    private void build() {
        int r0 = 0;
        int R = rowLevels.size();
        TableLayoutSpecification tl = graph == null || graph.getFacetLayoutChild() == null ? null
                : graph.getFacetLayoutChild().getCornerChild();
        // row dimension titles in the corner (verticalTitlesInCorner true or unset), or nested: a column left of the level's
        // categories, one cell per group of the outer levels
        boolean nested = !TableLayoutSpecification.isTitlesInCorner(tl);
        int[] titleCol = new int[R];
        int[] catCol = new int[R];
        headCols = 0;
        for (int j = 0; j < R; j++) {
            Level l = rowLevels.get(R - 1 - j);
            titleCol[R - 1 - j] = nested && l.title != null && visible(l.title.getStyle("")) && visible(l.title.getMainStyle())
                    ? headCols++ : -1;
            // a level whose category labels are hidden (a dimension label's level) shares the column of the next inner one
            catCol[R - 1 - j] = categoriesShown(l) || j == R - 1 ? headCols++ : headCols;
        }
        nCols = Math.max(1, headCols + colCombos.size());
        // frames above the graph: the visualization's own labelFrames, a frame attached to another one below it
        for (LabelFrameSpecification lf : framesInOrder()) {
            parts.add(framePart(lf, null, r0++));
        }
        int headerStart = r0;
        List<Part> rowTitleParts = new ArrayList<>();
        // column headers: per level outer to inner, a dimension-title row and a category row
        for (int k = colLevels.size() - 1; k >= 0; k--) {
            Level l = colLevels.get(k);
            if (l.title != null) {
                addSpans(l, k + 1, r0, true);
                r0++;
            }
            addSpans(l, k, r0, false);
            if (categoriesShown(l) || k == 0) {
                r0++;
            }
        }
        boolean anyRowTitle = !nested && rowLevels.stream().anyMatch(l -> l.title != null);
        if (r0 == headerStart && anyRowTitle) {
            r0++;
        }
        // row dimension titles in the last header row, each over its level's column (a dimension label's level: the
        // column of the variable it labels), corner above them
        for (int j = 0; j < R; j++) {
            Level l = rowLevels.get(R - 1 - j);
            if (anyRowTitle && l.title != null && r0 > headerStart) {
                Part p = labelPart(l.title, TableItemType.CORNER_LABEL, catCol[R - 1 - j], r0 - 1, 1, 1);
                p.exportSpec = l.title;
                if (allLevels.size() > l.number) {
                    p.attrs.put(ItemInfo.FACET_KEY, new String[allLevels.size() - l.number]);
                }
                titleParts.put(l.number, p);
                rowTitleParts.add(p);
            }
        }
        int cornerRows = (r0 - headerStart) - (anyRowTitle ? 1 : 0);
        if (R > 0 && cornerRows > 0 && tl != null) {
            parts.add(cornerPart(tl, headerStart, headCols, cornerRows));
        }
        parts.addAll(rowTitleParts);
        firstDataRow = r0;
        if (graph == null) {
            rowCombos.clear();
        }
        // row headers (and the nested row dimension titles)
        for (int j = 0; j < 2 * R; j++) {
            int k = R - 1 - j / 2;
            Level l = rowLevels.get(k);
            boolean title = j % 2 == 0;
            if (title && titleCol[k] < 0) {
                continue;
            }
            int start = 0;
            for (int i = 1; i <= rowCombos.size(); i++) {
                if (i == rowCombos.size() || !samePrefix(rowCombos.get(start), rowCombos.get(i), title ? k + 1 : k)) {
                    if (title) {
                        parts.add(titleSpan(l, rowLevels, rowCombos.get(start),
                                labelPart(l.title, TableItemType.ROW_HEADER, titleCol[k], r0 + start, 1, i - start)));
                    } else {
                        parts.add(tickPart(l, rowCombos.get(start), k, true, catCol[k], r0 + start, 1, i - start));
                    }
                    start = i;
                }
            }
        }
        // data cells
        for (int r = 0; r < rowCombos.size(); r++) {
            for (int c = 0; c < colCombos.size(); c++) {
                Part p = dataPart(colCombos.get(c), rowCombos.get(r), headCols + c, r0 + r);
                parts.add(p);
                dataParts.put(r + "," + c, p);
            }
        }
        r0 += rowCombos.size();
        // frames below: the container's labelFrames
        for (Specification child : vis.getChildren()) {
            if (child instanceof ContainerFrameSpecification) {
                ContainerFrameSpecification cf = (ContainerFrameSpecification) child;
                // document order, except that a frame whose bottom is attached to another frame goes just above it
                List<LabelFrameSpecification> below = new ArrayList<>(Arrays.asList(cf.findDescendantsOfType(LabelFrameSpecification.class)));
                for (LabelFrameSpecification lf : new ArrayList<>(below)) {
                    LocationSpecification bottom = lf.getLocation(LocationPartType.BOTTOM);
                    Specification target = bottom == null ? null : bottom.getAttachedTo();
                    if (target != null && below.indexOf(target) >= 0 && below.indexOf(target) < below.indexOf(lf)) {
                        below.remove(lf);
                        below.add(below.indexOf(target), lf);
                    }
                }
                for (LabelFrameSpecification lf : below) {
                    parts.add(framePart(lf, cf, r0++));
                }
            }
        }
        nRows = r0;
    }

    /** The visualization's labelFrames, each after the frame its top is attached to (document order otherwise). */
    private List<LabelFrameSpecification> framesInOrder() {
        List<LabelFrameSpecification> todo = new ArrayList<>();
        for (Specification child : vis.getChildren()) {
            if (child instanceof LabelFrameSpecification) {
                todo.add((LabelFrameSpecification) child);
            }
        }
        List<LabelFrameSpecification> done = new ArrayList<>();
        while (!todo.isEmpty()) {
            LabelFrameSpecification next = todo.get(0);
            for (LabelFrameSpecification lf : todo) {
                LocationSpecification top = lf.getLocation(LocationPartType.TOP);
                Specification target = top == null ? null : top.getAttachedTo();
                if (target == null || done.contains(target) || !todo.contains(target)) {
                    next = lf;
                    break;
                }
            }
            todo.remove(next);
            done.add(next);
        }
        return done;
    }

    /** Whether the level's category labels are shown: neither its ticks' style nor its axis style hides them. */
    private static boolean categoriesShown(Level l) {
        return visible(l.ticks == null ? null : l.ticks.getStyle("")) && visible(l.axis == null ? null : l.axis.getStyle(""));
    }

    private static boolean samePrefix(String[] a, String[] b, int from) {
        for (int k = a.length - 1; k >= from; k--) {
            if (!a[k].equals(b[k])) {
                return false;
            }
        }
        return true;
    }

    /**
     * A dimension title repeated for one group of the outer levels: its FACET_KEY holds those levels' categories.
     *
     * @param l the level whose title it is
     * @param levels the row or the column levels, inner first as in combo
     * @param combo the categories of the group's first row or column
     * @param p the title part laid out for the group
     */
    private Part titleSpan(Level l, List<Level> levels, String[] combo, Part p) {
        p.exportSpec = l.title;
        String[] outer = new String[allLevels.size() - l.number];
        for (int o = levels.indexOf(l) + 1; o < levels.size(); o++) {
            outer[levels.get(o).number - l.number - 1] = combo[o];
        }
        if (outer.length > 0) {
            p.attrs.put(ItemInfo.FACET_KEY, outer);
        }
        titleParts.putIfAbsent(l.number, p);
        return p;
    }

    /** Column header cells of a level (title=false: categories; title=true: dimension titles grouped by outer levels). */
    private void addSpans(Level l, int prefixFrom, int row, boolean title) {
        int R = headCols;
        int k = colLevels.indexOf(l);
        int start = 0;
        for (int i = 1; i <= colCombos.size(); i++) {
            if (i == colCombos.size() || !samePrefix(colCombos.get(start), colCombos.get(i), prefixFrom)) {
                if (title) {
                    parts.add(titleSpan(l, colLevels, colCombos.get(start),
                            labelPart(l.title, TableItemType.COLUMN_HEADER, R + start, row, i - start, 1)));
                } else {
                    parts.add(tickPart(l, colCombos.get(start), k, false, R + start, row, i - start, 1));
                }
                start = i;
            }
        }
    }

    private Part tickPart(Level l, String[] combo, int k, boolean isRow, int col, int row, int colSpan, int rowSpan) {
        Part p = new Part();
        p.type = isRow ? TableItemType.ROW_HEADER : TableItemType.COLUMN_HEADER;
        p.col = col;
        p.row = row;
        p.colSpan = colSpan;
        p.rowSpan = rowSpan;
        String category = combo[k];
        // FACET_KEY of a tick label: the values of the outer levels (level+1 .. n), unknown ones null
        String[] outer = new String[allLevels.size() - l.number];
        String[] full = new String[allLevels.size()];
        List<Level> same = isRow ? rowLevels : colLevels;
        for (int j = k; j < same.size(); j++) {
            full[same.get(j).number - 1] = combo[j];
        }
        System.arraycopy(full, l.number, outer, 0, outer.length);
        Map<String, String> known = known(full);
        List<SetCellPropertiesSpecification> used = new ArrayList<>();
        StyleSpecification style = merge(l.ticks == null ? null : l.ticks.getStyle(""),
                cellProperties(SetStyleSpecification.class, known, used, l.ticks, l.axis));
        Text t = new Text();
        Font font = font(style);
        Color fg = color(style.getColor(), Color.black);
        t.append(label(l.var, category), font, fg, null, false, Boolean.TRUE.equals(style.getFontUnderline()));
        for (SetFormatSpecification sf : cellProperties(SetFormatSpecification.class, known, used, l.ticks, l.axis)) {
            addMarkers(t, sf.getFormatChild(), font, fg);
        }
        apply(p, style, t, font);
        p.alignX = alignment(style, TextAlignment.LEFT);
        StyleSpecification frame = null;
        for (SetFrameStyleSpecification fs : cellProperties(SetFrameStyleSpecification.class, known, used, l.ticks, l.axis)) {
            frame = fs.getStyle();
        }
        p.bg = background(frame, l.ticks == null ? null : l.ticks.getTickFrameStyle());
        borders(p, l.ticks == null ? null : l.ticks.getTickFrameStyle(), frame);
        if (l.ticks != null) {
            p.angle = l.ticks.getLabelAngle() == null ? 0 : l.ticks.getLabelAngle();
            p.groupLine = l.ticks.getGridLinesChild() == null ? null : l.ticks.getGridLinesChild().getStyle();
        }
        p.visible = !Boolean.FALSE.equals(style.getVisible()) && visible(l.axis == null ? null : l.axis.getStyle(""));
        // a category hidden by a graph style (View > Hide) takes its label along
        p.visible &= visible(merge(null, cellProperties(SetStyleSpecification.class, known, null, graph)));
        p.width = style.getWidth();
        p.size = style.getSize();
        p.exportSpec = l.axis != null ? l.axis : l.spec;
        p.attrs.put(ItemInfo.TICKS_KEY, new String[] {category});
        // all categories of the level along its axis from the origin: a column axis left to right, a row axis bottom up
        List<String> allTicks = new ArrayList<>(l.cats);
        if (!l.column) {
            Collections.reverse(allTicks);
        }
        p.attrs.put(ItemInfo.ALL_TICKS_KEY, allTicks.toArray(new String[0]));
        p.attrs.put(ItemInfo.FACET_KEY, outer); // empty for the outermost level (callers read its length unchecked)
        p.attrs.put(ItemInfo.META_KEY, meta(used, known));
        Identifier axisId = l.axis != null ? l.axis : (l.spec != null ? l.spec : graph);
        p.emits.add(new Emit(axisId, "majorTicks", true, false));
        p.emits.add(new Emit(axisId, "tickLabel", false, true));
        return p;
    }

    private Part dataPart(String[] colCombo, String[] rowCombo, int col, int row) {
        Part p = new Part();
        p.type = TableItemType.DATA;
        p.col = col;
        p.row = row;
        String[] facet = facet(colCombo, rowCombo);
        p.facet = facet;
        List<Integer> cases = casesOf(facet);
        int[] ids = new int[cases.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = caseIds[cases.get(i)];
        }
        Map<String, String> known = known(facet);
        List<SetCellPropertiesSpecification> used = new ArrayList<>();
        Specification[] targets = {labeling, interval, graph};
        StyleSpecification style = merge(labeling == null ? null : labeling.getStyle(),
                cellProperties(SetStyleSpecification.class, known, used, labeling));
        Font font = font(style);
        Color fg = color(style.getColor(), Color.black);
        int first = cases.isEmpty() ? -1 : cases.get(0);
        VariableSpecification cellVar = labeling == null ? null : labeling.getVariable();
        String raw = first < 0 || cellVar == null ? null : values(cellVar)[first];
        p.raw = raw;
        // the effective format: matching setFormat (with number settings), format aesthetic mapping, labeling format
        List<SetFormatSpecification> setFormats = cellProperties(SetFormatSpecification.class, known, used, targets);
        FormatSpecification fs = null;
        List<FormatSpecification> markerFormats = new ArrayList<>();
        for (SetFormatSpecification sf : setFormats) {
            FormatSpecification f = sf.getFormatChild();
            if (f != null) {
                markerFormats.add(f);
                if (f.getAttributeNames().length > 0) {
                    fs = f;
                }
            }
        }
        FormatAestheticSpecification fa = labeling == null ? null : labeling.getFormatAestheticChild();
        if (fa != null && fa.getVariable() != null && first >= 0) {
            String v = values(fa.getVariable())[first];
            for (FormatMappingSpecification m : fa.getAestheticMappings()) {
                if (m.getFormatChild() != null && sameValue(m.getFrom(), v)) {
                    markerFormats.add(0, m.getFormatChild());
                    if (fs == null) {
                        fs = m.getFormatChild();
                    }
                    break;
                }
            }
        }
        if (labeling != null && labeling.getFormatChild() != null) {
            markerFormats.add(0, labeling.getFormatChild());
            if (fs == null) {
                fs = labeling.getFormatChild();
            }
        }
        Double number = toNumber(raw);
        p.numeric = number != null;
        String shown = raw == null ? "" : fs == null ? raw : new Format(fs, locale, null).format(number != null ? number : raw);
        Text t = new Text();
        boolean underline = Boolean.TRUE.equals(style.getFontUnderline());
        List<AffixSpecification> prefixes = new ArrayList<>();
        for (FormatSpecification f : markerFormats) {
            for (AffixSpecification a : f.getAffixes()) {
                if (a.getDefinesReference() != null && !a.isSuffix() && a.getValue() != null) {
                    prefixes.add(a);
                }
            }
        }
        for (AffixSpecification a : prefixes) {
            t.append(a.getValue(), font, fg, a.getDefinesReference(), a.getPosition() == TextPositionType.SUPERSCRIPT, false);
        }
        t.append(shown == null ? "" : shown, font, fg, null, false, underline);
        for (FormatSpecification f : markerFormats) {
            addMarkers(t, f, font, fg);
        }
        FootnotesSpecification fn = labeling == null ? null : labeling.getFootnotesChild();
        if (fn != null && fn.getVariable() != null && first >= 0 && values(fn.getVariable())[first] != null) {
            for (String token : values(fn.getVariable())[first].split("[,; ]+")) {
                for (FootnoteMappingSpecification m : fn.getAestheticMappings()) {
                    if (!token.isEmpty() && (token.equals(m.getDefinesReference()) || sameValue(m.getFrom(), token))) {
                        if (m.getToAesthetic() != null && !m.getToAesthetic().isEmpty()) {
                            t.append(m.getToAesthetic(), font, fg, m.getDefinesReference(), true, false);
                        }
                        break;
                    }
                }
            }
        }
        apply(p, style, t, font);
        p.alignX = alignment(style, TextAlignment.MIXED);
        StyleSpecification frame = null;
        for (SetFrameStyleSpecification f : cellProperties(SetFrameStyleSpecification.class, known, used, targets)) {
            frame = f.getStyle();
        }
        StyleSpecification cellBg = merge(null, cellProperties(SetStyleSpecification.class, known, used, interval, graph));
        Color bg = cellBg.getColor();
        p.width = cellBg.getWidth();
        p.bg = bg != null ? opaqueOrNull(bg) : background(frame, interval == null ? null : interval.getStyle(""),
                graph == null ? null : graph.getCellStyle());
        borders(p, graph == null ? null : graph.getCellStyle(), frame);
        p.visible = visible(interval == null ? null : interval.getStyle("")) && visible(cellBg);
        p.exportSpec = interval;
        p.attrs.put(ItemInfo.FACET_KEY, facet);
        p.attrs.put(ItemInfo.CASES_KEY, ids);
        p.attrs.put(ItemInfo.META_KEY, meta(used, known));
        if (graph != null) {
            p.emits.add(new Emit(graph, "cell", true, false));
        }
        if (interval != null) {
            p.emits.add(new Emit(interval, "main", true, false));
            p.emits.add(new Emit(interval, "Labeling", false, true));
        }
        return p;
    }

    private static Color opaqueOrNull(Color c) {
        return c.getAlpha() == 0 ? null : c;
    }

    private Map<String, Object> meta(List<SetCellPropertiesSpecification> used, Map<String, String> known) {
        Map<String, Object> meta = new HashMap<>();
        List<String> ids = new ArrayList<>();
        for (SetCellPropertiesSpecification scp : used) {
            ids.add(scp.getId());
        }
        for (SetCellPropertiesSpecification scp : cellProps) {
            if (matches(scp, known)) {
                for (CellPropertySpecification cp : scp.getCellProperties()) {
                    if (cp instanceof SetMetaDataSpecification) {
                        for (String name : cp.getAttributeNames()) {
                            if (name.startsWith("meta.")) {
                                meta.put(name.substring(5), cp.getAttribute(name));
                            }
                        }
                    }
                }
            }
        }
        meta.put("setCellProperties", ids.toArray(new String[0]));
        return meta;
    }

    private static boolean sameValue(DataValue from, String value) {
        if (from == null || value == null) {
            return false;
        }
        if (from.toString().equals(value)) {
            return true;
        }
        Double d = toNumber(value);
        return d != null && !Double.isNaN(from.toDouble()) && from.toDouble() == d;
    }

    private static Double toNumber(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void addMarkers(Text t, FormatSpecification f, Font font, Color fg) {
        if (f == null) {
            return;
        }
        for (AffixSpecification a : f.getAffixes()) {
            if (a.getDefinesReference() != null && a.isSuffix() && a.getValue() != null) {
                t.append(a.getValue(), font, fg, a.getDefinesReference(), a.getPosition() == TextPositionType.SUPERSCRIPT, false);
            }
        }
    }

    /** A dimension title or corner label cell. */
    private Part labelPart(LabelSpecification label, TableItemType type, int col, int row, int colSpan, int rowSpan) {
        Part p = new Part();
        p.type = type;
        p.col = col;
        p.row = row;
        p.colSpan = colSpan;
        p.rowSpan = rowSpan;
        StyleSpecification style = merge(label.getStyle(""), null);
        Text t = labelText(label, style, false);
        Font font = font(style);
        apply(p, style, t, font);
        p.alignX = alignment(style, TextAlignment.LEFT);
        p.angle = style.getTextAngle() == null ? 0 : style.getTextAngle();
        p.bg = background(label.getTextFrameStyle());
        // a main style with visible=false hides the label too (scripting's Dimension.HideLabel sets it)
        p.visible = !Boolean.FALSE.equals(style.getVisible()) && visible(label.getMainStyle());
        p.emits.add(new Emit(label, null, true, true));
        return p;
    }

    private Part cornerPart(TableLayoutSpecification tl, int row, int cols, int rowSpan) {
        Part p = new Part();
        p.type = TableItemType.CORNER_LABEL;
        p.row = row;
        p.colSpan = cols;
        p.rowSpan = rowSpan;
        LabelSpecification corner = tl.getCornerLabelChild();
        StyleSpecification style = merge(corner == null ? null : corner.getStyle(""), null);
        Font font = font(style);
        Text t = corner == null || Boolean.FALSE.equals(style.getVisible()) ? new Text() : labelText(corner, style, false);
        apply(p, style, t, font);
        p.bg = background(tl.getStyle());
        p.visible = visible(tl.getStyle());
        p.exportSpec = corner != null ? corner : tl;
        p.emits.add(new Emit(tl, null, true, corner == null));
        if (corner != null) {
            p.emits.add(new Emit(corner, null, false, true));
        }
        return p;
    }

    /** A title, layer, caption or footnote frame: one full-width row. */
    private Part framePart(LabelFrameSpecification lf, ContainerFrameSpecification container, int row) {
        LabelSpecification label = lf.getLabelChild();
        Part p = new Part();
        p.col = 0;
        p.row = row;
        p.colSpan = Math.max(1, nCols);
        LocationSpecification h = lf.getLocation(LocationPartType.HEIGHT);
        if (h != null && h.getMethod() == LocationMethodType.FIXED && h.getFixedValue() != null && !h.getFixedValue().isPercentage()) {
            p.fixedHeight = h.getFixedValue().getValueInUnits(UnitType.PX, 0f);
        }
        if (label == null) {
            // an empty frame (e.g. room for a control over the table) only keeps its fixed height
            p.type = TableItemType.LAYER_LABEL;
            p.text = new AttributedString("");
            p.font = font(new StyleSpecification());
            p.textVisible = false;
            p.visible = p.fixedHeight >= 0 && visible(lf.getStyle());
            p.bg = background(lf.getStyle());
            borders(p, lf.getStyle());
            p.emits.add(new Emit(lf, null, true, false));
            return p;
        }
        LabelPurposeType purpose = label.getLabelPurpose();
        boolean footnote = purpose == LabelPurposeType.FOOTNOTE;
        if (container != null) {
            p.type = TableItemType.FOOTNOTE;
        } else if (purpose == LabelPurposeType.LAYER || label.getDescriptionGroupSpecification().length > 0) {
            p.type = TableItemType.LAYER_LABEL;
        } else if (purpose == LabelPurposeType.SUB_TITLE) {
            p.type = TableItemType.SUB_TITLE;
        } else if (purpose == LabelPurposeType.SUB_SUB_TITLE) {
            p.type = TableItemType.SUB_SUB_TITLE;
        } else {
            p.type = TableItemType.TITLE;
        }
        StyleSpecification style = merge(container == null ? null : container.getStyle(), Arrays.asList(label.getStyle("")));
        Text t = labelText(label, style, footnote);
        Font font = font(style);
        apply(p, style, t, font);
        p.alignX = alignment(style, p.type == TableItemType.TITLE ? TextAlignment.CENTER : TextAlignment.LEFT);
        p.bg = background(lf.getStyle(), label.getTextFrameStyle());
        borders(p, lf.getStyle());
        p.visible = visible(lf.getStyle()) && (container == null || visible(container.getStyle()));
        p.textVisible = !Boolean.FALSE.equals(style.getVisible()) && !(p.type == TableItemType.LAYER_LABEL && t.length() == 0);
        if (p.fixedHeight < 0 && !p.textVisible) {
            p.visible = false;
        }
        p.exportSpec = label;
        p.emits.add(new Emit(lf, null, true, false));
        p.emits.add(new Emit(label, null, false, true));
        return p;
    }

    /** The texts of a label: text runs (markers carry REFERENCE), layer descriptions; footnote pairs on their own lines. */
    private Text labelText(LabelSpecification label, StyleSpecification base, boolean footnote) {
        Text t = new Text();
        int usesCount = 0;
        for (Specification child : label.getChildren()) {
            if (child instanceof TextSpecification) {
                TextSpecification ts = (TextSpecification) child;
                StyleSpecification s = merge(base, Arrays.asList(ts.getStyle()));
                if (Boolean.FALSE.equals(s.getVisible()) || ts.getText() == null) {
                    continue;
                }
                if (footnote && ts.getUsesReference() != null) {
                    if (usesCount % 2 == 0 && t.length() > 0 && !t.endsWithNewline()) {
                        t.append("\n", font(s), color(s.getColor(), Color.black), null, false, false);
                    }
                    usesCount++;
                }
                t.append(ts.getText(), font(s), color(s.getColor(), Color.black), ts.getDefinesReference(),
                        ts.getPosition() == TextPositionType.SUPERSCRIPT, Boolean.TRUE.equals(s.getFontUnderline()));
            } else if (child instanceof DescriptionGroupSpecification) {
                layerDescription((DescriptionGroupSpecification) child, t, font(base), color(base.getColor(), Color.black));
            }
        }
        t.trimTrailingNewlines();
        return t;
    }

    /** One line per layer: the variable's label, the group's texts and the shown category. */
    private void layerDescription(DescriptionGroupSpecification dg, Text t, Font font, Color fg) {
        String sep = dg.getSeparator() == null ? " " : dg.getSeparator();
        for (int k = 0; k < layers.size(); k++) {
            VariableSpecification v = layers.get(k).getVariable();
            StringBuilder sb = new StringBuilder();
            for (Specification child : dg.getChildren()) {
                String piece;
                if (child instanceof TextSpecification) {
                    piece = ((TextSpecification) child).getText();
                } else if (child instanceof DescriptionSpecification) {
                    String name = ((DescriptionSpecification) child).getName();
                    piece = "filterDomain".equals(name) || "value".equals(name)
                            ? label(v, layerValues.get(k)) : (v.getLabel() != null ? v.getLabel() : v.getId());
                    if (sb.length() > 0 && !Character.isWhitespace(sb.charAt(sb.length() - 1))) {
                        sb.append(' ');
                    }
                } else {
                    continue;
                }
                sb.append(piece == null ? "" : piece);
            }
            if (k > 0) {
                t.append(sep.contains("\n") ? "\n" : sep, font, fg, null, false, false);
            }
            t.append(sb.toString().trim(), font, fg, null, false, false);
        }
    }

    // ------------------------------------------------------------------ styles

    /** A detached style holding base's attributes overridden by the others' (later ones win). */
    private static StyleSpecification merge(StyleSpecification base, List<? extends Object> more) {
        StyleSpecification s = new StyleSpecification();
        if (base != null) {
            s.addStyle(base);
        }
        if (more != null) {
            for (Object o : more) {
                StyleSpecification m = o instanceof StyleSpecification ? (StyleSpecification) o
                        : o instanceof SetStyleSpecification ? ((SetStyleSpecification) o).getStyle() : null;
                if (m != null) {
                    s.addStyle(m);
                }
            }
        }
        return s;
    }

    Font font(StyleSpecification s) {
        String family = s.getFontFamily() == null ? DEFAULT_FAMILY : s.getFontFamily();
        float px = DEFAULT_FONT_PX;
        Length size = s.getFontSize();
        if (size != null) {
            px = size.getValueInUnits(UnitType.PX, DEFAULT_FONT_PX);
        }
        int st = (Boolean.TRUE.equals(s.getFontBold()) ? Font.BOLD : 0) | (Boolean.TRUE.equals(s.getFontItalic()) ? Font.ITALIC : 0);
        return new Font(family, st, 12).deriveFont(px > 0 ? px : DEFAULT_FONT_PX);
    }

    private static Color color(Color c, Color def) {
        return c == null ? def : c;
    }

    /** The fill of the first style that sets a colour (color, else color2); transparent means none. */
    private static Color background(StyleSpecification... styles) {
        for (StyleSpecification s : styles) {
            if (s == null) {
                continue;
            }
            Color c = s.getColor() != null ? s.getColor() : s.getSecondaryColor();
            if (c != null) {
                return opaqueOrNull(c);
            }
        }
        return null;
    }

    private static boolean visible(StyleSpecification s) {
        return s == null || !Boolean.FALSE.equals(s.getVisible());
    }

    private static void borders(Part p, StyleSpecification... styles) {
        String[] sides = SIDES;
        for (StyleSpecification s : styles) {
            for (int i = 0; s != null && i < 4; i++) {
                BorderStyleType b = s.getBorder(sides[i]);
                if (b != null) {
                    p.borders[i] = b;
                    p.borderColors[i] = s.getBorderColor(sides[i]);
                }
            }
        }
    }

    private static int alignment(StyleSpecification s, TextAlignment def) {
        TextAlignmentType t = s.getTextAlignment();
        if (t == null) {
            RelativeLocationType h = s.getTextLocationHorizontal();
            if (h == RelativeLocationType.CENTER) {
                return TextAlignment.CENTER.getValue();
            }
            if (h == RelativeLocationType.POSITIVE) {
                return TextAlignment.RIGHT.getValue();
            }
            if (h == RelativeLocationType.NEGATIVE) {
                return TextAlignment.LEFT.getValue();
            }
            return def.getValue();
        }
        switch (t) {
            case LEFT: return TextAlignment.LEFT.getValue();
            case RIGHT: return TextAlignment.RIGHT.getValue();
            case CENTER: return TextAlignment.CENTER.getValue();
            case DECIMAL: return TextAlignment.DECIMAL.getValue();
            default: return TextAlignment.MIXED.getValue();
        }
    }

    /** Fills text, font, colours, padding and vertical alignment of a part from its effective style. */
    private void apply(Part p, StyleSpecification style, Text t, Font font) {
        p.font = font;
        p.fg = color(style.getColor(), Color.black);
        p.text = t.build(font);
        p.padding = new float[] {
            px(style.getMarginLeft(), 3f), px(style.getMarginTop(), 2f), px(style.getMarginRight(), 3f), px(style.getMarginBottom(), 2f)};
        RelativeLocationType v = style.getTextLocationVertical();
        p.alignY = v == RelativeLocationType.POSITIVE ? 0 : v == RelativeLocationType.NEGATIVE ? 1 : 2;
    }

    private static float px(Length l, float def) {
        return l == null ? def : l.getValueInUnits(UnitType.PX, 100f);
    }

    // ------------------------------------------------------------------ sizes and positions

    private void measure() {
        colWidths = new float[nCols];
        rowHeights = new float[nRows];
        for (Part p : parts) {
            p.lines = new ArrayList<>();
            p.lineTexts = new ArrayList<>();
            String plain = plain(p.text);
            int start = 0;
            float w = 0;
            float h = 0;
            for (int i = 0; i <= plain.length(); i++) {
                if (i == plain.length() || plain.charAt(i) == '\n') {
                    AttributedString line = i > start ? new AttributedString(p.text.getIterator(), start, i) : null;
                    TextLayout tl = line == null ? null : new TextLayout(line.getIterator(), frc);
                    p.lineTexts.add(line);
                    p.lines.add(tl);
                    float lh = p.font.getLineMetrics("Xg", frc).getHeight();
                    w = Math.max(w, tl == null ? 0 : tl.getAdvance());
                    h += tl == null ? lh : Math.max(lh, tl.getAscent() + tl.getDescent() + tl.getLeading());
                    start = i + 1;
                }
            }
            boolean turned = Math.abs(p.angle % 180) == 90;
            p.textWidth = p.textVisible ? (turned ? h : w) : 0f;
            p.textHeight = p.textVisible ? (turned ? w : h) : 0f;
        }
        // widths: single-column parts first, then the spanning ones widen their last column
        for (int pass = 0; pass < 2; pass++) {
            for (Part p : parts) {
                    if (!p.visible || isFrame(p) || (pass == 0) != (p.colSpan == 1)) {
                    continue;
                }
                float need = p.textWidth + p.padding[0] + p.padding[2];
                float have = 0;
                for (int c = p.col; c < p.col + p.colSpan; c++) {
                    have += colWidths[c];
                }
                if (need > have) {
                    colWidths[p.col + p.colSpan - 1] += need - have;
                }
            }
        }
        StyleSpecification cellStyle = graph == null ? null : graph.getCellStyle();
        for (int c = headCols; c < nCols; c++) {
            colWidths[c] = clamp(colWidths[c], cellStyle == null ? null : cellStyle.getWidth());
        }
        for (Part p : parts) {
            if (p.visible && p.colSpan == 1 && p.width != null) {
                colWidths[p.col] = clamp(colWidths[p.col], p.width);
            }
            if (p.visible && p.colSpan == 1 && p.size != null && Math.abs(p.angle % 180) != 90) {
                colWidths[p.col] = clamp(colWidths[p.col], p.size);
            }
        }
        for (Part p : parts) {
            if (p.visible && p.rowSpan == 1) {
                float h = p.textHeight + p.padding[1] + p.padding[3];
                rowHeights[p.row] = Math.max(rowHeights[p.row], p.fixedHeight >= 0 ? p.fixedHeight
                        : p.size != null && Math.abs(p.angle % 180) == 90 ? clamp(h, p.size) : h);
            }
        }
        for (Part p : parts) {
            if (p.visible && p.rowSpan > 1) {
                float have = 0;
                for (int r = p.row; r < p.row + p.rowSpan; r++) {
                    have += rowHeights[r];
                }
                float need = p.textHeight + p.padding[1] + p.padding[3];
                if (need > have) {
                    rowHeights[p.row + p.rowSpan - 1] += need - have;
                }
            }
        }
    }

    /** A fixed (absolute) width sets the column; a bounded one clamps it. */
    private static float clamp(float w, Length l) {
        if (l == null) {
            return w;
        }
        if (!l.isPercentage() && l.getValue() > 0) {
            w = l.getValueInUnits(UnitType.PX, w);
        }
        if (l instanceof BoundedLength) {
            Length min = ((BoundedLength) l).getMin();
            Length max = ((BoundedLength) l).getMax();
            if (min != null && !min.isPercentage()) {
                w = Math.max(w, min.getValueInUnits(UnitType.PX, w));
            }
            if (max != null && !max.isPercentage()) {
                w = Math.min(w, max.getValueInUnits(UnitType.PX, w));
            }
        }
        return w;
    }

    private void place() {
        float[] xs = new float[nCols + 1];
        for (int c = 0; c < nCols; c++) {
            xs[c + 1] = xs[c] + colWidths[c];
        }
        float[] ys = new float[nRows + 1];
        for (int r = 0; r < nRows; r++) {
            ys[r + 1] = ys[r] + rowHeights[r];
        }
        float frameWidth = xs[nCols];
        for (Part p : parts) {
            if (p.visible && isFrame(p)) {
                frameWidth = Math.max(frameWidth, p.textWidth + p.padding[0] + p.padding[2]);
            }
        }
        width = (int) Math.ceil(frameWidth) + 1;
        height = (int) Math.ceil(ys[nRows]) + 1;
        for (Part p : parts) {
            p.rect = new Rectangle2D.Float(xs[p.col], ys[p.row], isFrame(p) ? frameWidth : xs[p.col + p.colSpan] - xs[p.col],
                    ys[p.row + p.rowSpan] - ys[p.row]);
            if (!p.visible) {
                p.rect = new Rectangle2D.Float((float) p.rect.getX(), (float) p.rect.getY(), 0f, 0f);
            }
            p.attrs.put(ItemInfo.SHAPE_KEY, new Shape[] {p.rect});
            p.attrs.put(ItemInfo.CONTENT_KEY_STYLED, p.text.getIterator());
            p.attrs.put(ItemInfo.FONT_KEY, p.font);
            p.attrs.put(ItemInfo.FOREGROUND_COLOR_KEY, p.fg);
            if (p.bg != null) {
                p.attrs.put(ItemInfo.BACKGROUND_COLOR_KEY, p.bg);
            }
            p.attrs.put(ItemInfo.ALIGNMENT_X_KEY, p.alignX);
            p.attrs.put(ItemInfo.ALIGNMENT_Y_KEY, p.alignY);
            p.attrs.put(ItemInfo.PADDING_KEY, p.padding.clone());
            for (Emit e : p.emits) {
                Map<ItemInfo.Key, Object> a = new HashMap<>(p.attrs);
                if (e.part != null) {
                    a.put(ItemInfo.PART_KEY, e.part);
                }
                e.info = ItemInfo.makeItemInfo(e.id, a);
            }
        }
        // the graphic tree: frames, the graph (its first child: one graphic per axis, over its labels), the container
        top = new Graphic(vis, new Rectangle2D.Float(0, 0, width, height));
        Graphic graphG = null;
        Graphic coords = null;
        Graphic containerG = null;
        Map<Identifier, Graphic> axes = new HashMap<>();
        for (Part p : parts) {
            Identifier owner = p.emits.get(0).id;
            if (owner instanceof LabelFrameSpecification && !(((LabelFrameSpecification) owner).getParent() instanceof VisualizationSpecification)) {
                if (containerG == null) {
                    containerG = new Graphic(((LabelFrameSpecification) owner).getParent(), containerBounds(xs, ys));
                    top.addChild(containerG);
                }
                containerG.addChild(new Graphic(owner, p.rect));
            } else if (owner instanceof LabelFrameSpecification) {
                top.addChild(new Graphic(owner, p.rect));
            } else if (graph != null) {
                if (graphG == null) {
                    graphG = new Graphic(graph, new Rectangle2D.Float(0, ys[rowOfGraph()], xs[nCols], ys[firstDataRow + rowCombos.size()] - ys[rowOfGraph()]));
                    CoordinatesSpecification[] cs = graph.findDescendantsOfType(CoordinatesSpecification.class);
                    coords = new Graphic(cs.length > 0 ? cs[0] : graph, graphG.getBounds());
                    graphG.addChild(coords);
                    top.addChild(graphG);
                }
                if (p.type == TableItemType.ROW_HEADER && !(owner instanceof LabelSpecification)
                        || p.type == TableItemType.COLUMN_HEADER && owner instanceof AxisSpecification) {
                    Graphic axisG = axes.get(owner);
                    if (axisG == null) {
                        axes.put(owner, axisG = new Graphic(owner, (Rectangle2D) p.rect.clone()));
                        coords.addChild(axisG);
                    } else {
                        axisG.getBounds().add(p.rect);
                    }
                }
            }
        }
        placeBorders(xs, ys, frameWidth);
    }

    /** The drawn borders: each part's, the group lines of the levels' gridlines, the data area edges (corner style),
     *  the inner frame (graph style) and the outer frame (visualization style). */
    private void placeBorders(float[] xs, float[] ys, float frameWidth) {
        int top = rowOfGraph();
        int end = firstDataRow + rowCombos.size();
        for (Part p : parts) {
            if (!p.visible) {
                continue;
            }
            box(p.rect, new Rectangle(p.col, p.row, p.colSpan, p.rowSpan), p.borders, p.borderColors);
            if (p.groupLine != null && p.type == TableItemType.ROW_HEADER) {
                box(new Rectangle2D.Float(xs[p.col], ys[p.row], xs[nCols] - xs[p.col], ys[p.row + p.rowSpan] - ys[p.row]),
                        new Rectangle(p.col, p.row, nCols - p.col, p.rowSpan), p.groupLine, 2);
            } else if (p.groupLine != null) {
                box(new Rectangle2D.Float(xs[p.col], ys[p.row], xs[p.col + p.colSpan] - xs[p.col], ys[end] - ys[p.row]),
                        new Rectangle(p.col, p.row, p.colSpan, end - p.row), p.groupLine, 3);
            }
        }
        Rectangle body = new Rectangle(0, top, nCols, end - top);
        TableLayoutSpecification tl = graph == null || graph.getFacetLayoutChild() == null ? null
                : graph.getFacetLayoutChild().getCornerChild();
        if (tl != null) {
            box(new Rectangle2D.Float(0, ys[top], xs[headCols], ys[end] - ys[top]), body, tl.getStyle(), 3);
            box(new Rectangle2D.Float(0, ys[top], xs[nCols], ys[firstDataRow] - ys[top]), body, tl.getStyle(), 2);
        }
        if (graph != null) {
            box(new Rectangle2D.Float(0, ys[top], xs[nCols], ys[end] - ys[top]), body, graph.getStyle(), 0, 1, 2, 3);
        }
        box(new Rectangle2D.Float(0, 0, frameWidth, ys[nRows]), new Rectangle(0, 0, nCols, nRows), vis.getStyle(), 0, 1, 2, 3);
    }

    private static final String[] SIDES = {"top", "left", "bottom", "right"};

    /** A box with the given sides (0 top, 1 left, 2 bottom, 3 right) of a style. */
    private void box(Rectangle2D r, Rectangle grid, StyleSpecification s, int... sides) {
        BorderStyleType[] types = new BorderStyleType[4];
        Color[] colors = new Color[4];
        for (int i = 0; s != null && i < sides.length; i++) {
            types[sides[i]] = s.getBorder(SIDES[sides[i]]);
            colors[sides[i]] = s.getBorderColor(SIDES[sides[i]]);
        }
        box(r, grid, types, colors);
    }

    /** Adds a box for the sides that draw a line (not unset, not none). */
    private void box(Rectangle2D r, Rectangle grid, BorderStyleType[] types, Color[] colors) {
        Box b = new Box();
        b.rect = r;
        b.grid = grid;
        boolean any = false;
        for (int i = 0; i < 4; i++) {
            if (types[i] != null && types[i] != BorderStyleType.NONE) {
                b.types[i] = types[i];
                b.colors[i] = colors[i] == null ? Color.black : colors[i];
                any = true;
            }
        }
        if (any) {
            boxes.add(b);
        }
    }

    static boolean isFrame(Part p) {
        return p.emits.get(0).id instanceof LabelFrameSpecification;
    }

    private int rowOfGraph() {
        int r = nRows;
        for (Part p : parts) {
            if (!(p.emits.get(0).id instanceof LabelFrameSpecification)) {
                r = Math.min(r, p.row);
            }
        }
        return Math.min(r, firstDataRow);
    }

    private Rectangle2D containerBounds(float[] xs, float[] ys) {
        int r = firstDataRow + rowCombos.size();
        return new Rectangle2D.Float(0, ys[r], xs[nCols], ys[nRows] - ys[r]);
    }

    static String plain(AttributedString s) {
        StringBuilder sb = new StringBuilder();
        AttributedCharacterIterator it = s.getIterator();
        for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) {
            sb.append(c);
        }
        return sb.toString();
    }

    /** Builds an attributed string run by run; every character carries a FONT. */
    static final class Text {
        private final StringBuilder sb = new StringBuilder();
        private final List<Object[]> runs = new ArrayList<>();

        void append(String s, Font font, Color fg, String reference, boolean superscript, boolean underline) {
            if (s == null || s.isEmpty()) {
                return;
            }
            runs.add(new Object[] {sb.length(), sb.length() + s.length(), font, fg, reference, superscript, underline});
            sb.append(s);
        }

        int length() {
            return sb.length();
        }

        boolean endsWithNewline() {
            return sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n';
        }

        void trimTrailingNewlines() {
            while (endsWithNewline()) {
                sb.setLength(sb.length() - 1);
            }
            runs.removeIf(r -> (int) r[0] >= sb.length());
            for (Object[] r : runs) {
                r[1] = Math.min((int) r[1], sb.length());
            }
        }

        AttributedString build(Font defaultFont) {
            AttributedString as = new AttributedString(sb.toString());
            if (sb.length() == 0) {
                return as;
            }
            as.addAttribute(TextAttribute.FONT, defaultFont);
            for (Object[] r : runs) {
                int b = (int) r[0];
                int e = (int) r[1];
                if (b >= e) {
                    continue;
                }
                Font f = (Font) r[2];
                if ((boolean) r[5]) {
                    Map<TextAttribute, Object> sup = new HashMap<>();
                    sup.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
                    f = f.deriveFont(sup);
                }
                as.addAttribute(TextAttribute.FONT, f, b, e);
                if (r[3] != null) {
                    as.addAttribute(TextAttribute.FOREGROUND, r[3], b, e);
                }
                if (r[4] != null) {
                    as.addAttribute(TextAlignment.REFERENCE, r[4], b, e);
                }
                if ((boolean) r[6]) {
                    as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON, b, e);
                }
            }
            return as;
        }
    }
}
