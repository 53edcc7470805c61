package com.qualara.pivottable.selection;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.processors.picking.InformationProcessorFilter;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Hit-tests the rendered table: finds the drawn items (ItemInfo) under a point or inside an area.
 */
public class ItemPicker {

    private ItemPicker() {
    }

    /** Picks the selectable item at the point. */
    public static IPvtSelectItem pick(Point point, PTInfo info) {
        return pick(new Rectangle(point.x - 1, point.y - 1, 3, 3), point, info);
    }

    /** Picks the selectable item in the hit rectangle, preferring the one containing the point. */
    public static IPvtSelectItem pick(Rectangle hitRect, Point point, PTInfo info) {
        return pick(hitRect, point, info, true);
    }

    /**
     * Picks the selectable item in the hit rectangle: the topmost (last drawn) item containing the point,
     * else the topmost one touching the rectangle.
     *
     * @param hitRect the area around the point
     * @param point the click point
     * @param info the pivot table info
     * @param processInvisibles whether hidden parts may be picked
     * @return the selection item, or null when nothing selectable is there
     */
    public static IPvtSelectItem pick(Rectangle hitRect, Point point, PTInfo info, boolean processInvisibles) {
        ItemInfo[] items = pickItems(hitRect, info, processInvisibles);
        ItemInfo picked = null;
        boolean pickedContains = false;
        // tick marks lie over the labels, so they are picked only when nothing else is there
        for (int pass = 0; pass < 2 && picked == null; pass++) {
            for (ItemInfo item : items) {
                if (!isSelectable(item) || (pass == 0 && isTickMark(item))) {
                    continue;
                }
                boolean contains = contains(item, point);
                if (contains || !pickedContains) {
                    picked = item;
                    pickedContains = contains;
                }
            }
        }
        if (picked == null) {
            return null;
        }
        ItemInfo meta = null;
        for (ItemInfo item : items) {
            if (item.get(ItemInfo.META_KEY) != null && (meta == null || contains(item, point))) {
                meta = item;
            }
        }
        Identifier parent = picked.getIdentifier().getParentIdentifier();
        ItemWrapper wrapper = new ItemWrapper(picked.getId(), parent == null ? null : parent.getId(), null, picked, null);
        wrapper.setClickPoint(point);
        wrapper.setRawItemInos(items);
        wrapper.setItemInfos(EditorUtil.getContainedItemInfos(picked, items).toArray(new ItemInfo[0]));
        wrapper.setMetaItemInfo(meta);
        return wrapper;
    }

    /** All drawn items whose shapes intersect the area, the topmost (last drawn) first. */
    public static ItemInfo[] getPickedItems(Shape area, PTInfo info) {
        List<ItemInfo> items = Arrays.asList(pickItems(area, info, false));
        Collections.reverse(items);
        return items.toArray(new ItemInfo[0]);
    }

    private static ItemInfo[] pickItems(final Shape area, PTInfo info, boolean processInvisibles) {
        Visualization vis = info.getVisualization();
        if (area == null || vis == null) {
            return new ItemInfo[0];
        }
        InformationProcessor processor = new InformationProcessor(new InformationProcessorFilter() {
            public boolean matches(ItemInfo item, Shape shape) {
                Shape[] shapes = (item == null) ? null : (Shape[]) item.get(ItemInfo.SHAPE_KEY);
                if (shapes == null && shape != null) {
                    shapes = new Shape[] {shape};
                }
                if (shapes != null) {
                    for (Shape s : shapes) {
                        if (s != null && hits(area, s.getBounds2D())) {
                            return true;
                        }
                    }
                }
                return false;
            }

            public SubPartInfo getSubPartInfo(ItemInfo item, DrawableText text, AffineTransform transform) {
                return new SubPartInfo(-1, -1);
            }

            public boolean isInterested(Graphic graphic, List path, Rectangle2D bbox) {
                return true;
            }
        }, null);
        processor.setProcessInvisibles(processInvisibles);
        try {
            synchronized (vis) {
                vis.runProcessor(processor);
            }
        } catch (VisualizationException e) {
            PvtLogger.printStackTrace(e);
            return new ItemInfo[0];
        }
        ItemInfo[] items = processor.getItems();
        return (items == null) ? new ItemInfo[0] : items;
    }

    /** Whether the area hits the bounds; an area of no width or height (a line) hits what it crosses. */
    private static boolean hits(Shape area, Rectangle2D bounds) {
        Rectangle2D a = area.getBounds2D();
        if (a.isEmpty()) {
            return a.getMinX() < bounds.getMaxX() && bounds.getMinX() < a.getMaxX() && a.getMinY() < bounds.getMaxY()
                    && bounds.getMinY() < a.getMaxY();
        }
        return area.intersects(bounds);
    }

    /** Whether the item is a part the selection code handles. */
    private static boolean isSelectable(ItemInfo item) {
        String type = item.getIdentifier().getIdType();
        return "interval".equals(type) || "axis".equals(type) || "label".equals(type) || "labelFrame".equals(type)
                || "tableLayout".equals(type) || ("graph".equals(type) && item.get(ItemInfo.FACET_KEY) != null);
    }

    private static boolean isTickMark(ItemInfo item) {
        Object part = item.get(ItemInfo.PART_KEY);
        return "majorTicks".equals(part) || "minorTicks".equals(part);
    }

    private static boolean contains(ItemInfo item, Point point) {
        Shape[] shapes = (Shape[]) item.get(ItemInfo.SHAPE_KEY);
        if (shapes != null && point != null) {
            for (Shape s : shapes) {
                if (s != null && s.contains(point)) {
                    return true;
                }
            }
        }
        return false;
    }
}
