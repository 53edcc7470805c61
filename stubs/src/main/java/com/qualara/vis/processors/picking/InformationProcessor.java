/* Plain stand-in for the visualization engine (com.qualara.vis.processors.picking): collects the emitted items that
 * match a query (an id plus attributes) or a filter. */
package com.qualara.vis.processors.picking;

import com.qualara.vis.ItemInfo;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InformationProcessor {
    /** The attributes a query is matched on; other query attributes are ignored. */
    private static final ItemInfo.Key[] MATCHED_KEYS = {
        ItemInfo.PART_KEY, ItemInfo.FACET_KEY, ItemInfo.TICKS_KEY, ItemInfo.CASES_KEY};

    private final InformationProcessorFilter filter;
    private String id;
    private Map<?, ?> query;
    private boolean processInvisibles;
    private Rectangle2D viewRect;
    private final List<ItemInfo> items = new ArrayList<>();

    public InformationProcessor(InformationProcessorFilter filter, Object unused) {
        this.filter = filter;
    }

    /** A processor returning every item of the specification with this id. */
    public static InformationProcessor getInfoProcessor(Object id) {
        return getInfoProcessor(id, null);
    }

    /** A processor returning the items of the specification with this id whose attributes match the query. */
    public static InformationProcessor getInfoProcessor(Object id, Object query) {
        InformationProcessor p = new InformationProcessor(null, null);
        p.id = id == null ? null : id.toString();
        p.query = query instanceof Map ? (Map<?, ?>) query : null;
        return p;
    }

    public void setProcessInvisibles(boolean processInvisibles) {
        this.processInvisibles = processInvisibles;
    }

    public boolean isProcessingInvisibles() {
        return processInvisibles;
    }

    public void setViewRect(Rectangle2D viewRect) {
        this.viewRect = viewRect;
    }

    public Rectangle2D getViewRect() {
        return viewRect;
    }

    /** Called by the engine for each emitted item. */
    public void process(ItemInfo item) {
        Shape[] shapes = (Shape[]) item.get(ItemInfo.SHAPE_KEY);
        Shape shape = shapes != null && shapes.length > 0 ? shapes[0] : null;
        if (filter != null ? filter.matches(item, shape) : matches(item)) {
            items.add(item);
        }
    }

    /** Called by the engine before a new run. */
    public void clear() {
        items.clear();
    }

    public ItemInfo[] getItems() {
        return items.toArray(new ItemInfo[0]);
    }

    private boolean matches(ItemInfo item) {
        if (id != null && !id.equals(item.getId())) {
            return false;
        }
        if (query == null) {
            return true;
        }
        for (ItemInfo.Key key : MATCHED_KEYS) {
            Object wanted = query.get(key);
            if (wanted != null && !valueMatches(wanted, item.get(key))) {
                return false;
            }
        }
        return true;
    }

    /** String[]: element-wise, null elements (on either side) match anything; int[]: equal; String: ignoring case. */
    private static boolean valueMatches(Object wanted, Object actual) {
        if (wanted instanceof String[]) {
            String[] w = (String[]) wanted;
            boolean allNull = Arrays.stream(w).allMatch(s -> s == null);
            if (!(actual instanceof String[])) {
                return allNull;
            }
            String[] a = (String[]) actual;
            for (int i = 0; i < w.length; i++) {
                if (w[i] != null && (i >= a.length || (a[i] != null && !w[i].equals(a[i])))) {
                    return false;
                }
            }
            return true;
        }
        if (wanted instanceof int[]) {
            return actual instanceof int[] && Arrays.equals((int[]) wanted, (int[]) actual);
        }
        if (wanted instanceof String && actual instanceof String) {
            return ((String) wanted).equalsIgnoreCase((String) actual);
        }
        return wanted.equals(actual);
    }
}
