package com.qualara.pivottable.selection;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The selection item of the editor: wraps the item info of a picked (or constructed) table part.
 */
public class ItemWrapper implements IPvtSelectItem {
    private String mName;
    private ItemInfo mItemInfo;
    private ItemInfo[] mItemInfos;
    private ItemInfo[] mRawItemInfos;
    private ItemInfo[] mHighlightItemInfos;
    private ItemInfo mMetaItemInfo;
    private Rectangle mBounds;
    private Shape mSelectionShape;
    private Point2D mClickPoint;
    private int mCase = -1;
    private SetCellPropertiesSpecification mCellProperty;
    private boolean mColumnSelect;

    /**
     * @param id the id of the specification the item belongs to (the item name)
     * @param parentId the id of its parent specification (ids are unique, so the item is found without it)
     * @param selectionShape the area of a multi-cell selection, or null
     * @param itemInfo the item info
     * @param bounds the bounds on the canvas, or null to take them from the item's shapes
     */
    public ItemWrapper(String id, String parentId, Shape selectionShape, ItemInfo itemInfo, Rectangle bounds) {
        mName = id;
        mSelectionShape = selectionShape;
        mItemInfo = itemInfo;
        mBounds = bounds;
    }

    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        mItemInfo = itemInfo;
    }

    /** The item infos set for the selection; until then a drawn item's own info (an undrawn one gives null). */
    public ItemInfo[] getItemInfos() {
        if (mItemInfos == null && mItemInfo != null && mItemInfo.get(ItemInfo.SHAPE_KEY) != null) {
            return new ItemInfo[] {mItemInfo};
        }
        return mItemInfos;
    }

    public void setItemInfos(ItemInfo[] itemInfos) {
        mItemInfos = itemInfos;
    }

    public ItemInfo getItemInfoById(String id) {
        for (ItemInfo[] infos : new ItemInfo[][] {mRawItemInfos, mItemInfos, mHighlightItemInfos, {mItemInfo}}) {
            if (infos == null) {
                continue;
            }
            for (ItemInfo info : infos) {
                if (info != null && id != null && id.equals(info.getId())) {
                    return info;
                }
            }
        }
        // not drawn with this item: an id-only info, resolved when its shapes are looked up
        return ItemInfo.makeItemInfo(id, new HashMap<ItemInfo.Key, Object>());
    }

    public ItemInfo getMetaItemInfo() {
        if (mMetaItemInfo == null) {
            for (ItemInfo[] infos : new ItemInfo[][] {mItemInfos, mRawItemInfos, {mItemInfo}}) {
                if (infos == null) {
                    continue;
                }
                for (ItemInfo info : infos) {
                    if (info != null && info.get(ItemInfo.META_KEY) != null) {
                        return info;
                    }
                }
            }
        }
        return mMetaItemInfo;
    }

    public void setMetaItemInfo(ItemInfo metaItemInfo) {
        mMetaItemInfo = metaItemInfo;
    }

    public void setHighlightItemInfos(ItemInfo[] itemInfos) {
        mHighlightItemInfos = itemInfos;
    }

    public void setRawItemInos(ItemInfo[] itemInfos) {
        mRawItemInfos = itemInfos;
    }

    public Rectangle getBounds() {
        if (mBounds == null && mItemInfo != null) {
            Shape[] shapes = (Shape[]) mItemInfo.get(ItemInfo.SHAPE_KEY);
            if (shapes != null) {
                for (Shape shape : shapes) {
                    mBounds = (mBounds == null) ? shape.getBounds() : mBounds.union(shape.getBounds());
                }
            }
        }
        return mBounds;
    }

    public void setBounds(Rectangle bounds) {
        mBounds = bounds;
    }

    public Shape getSelectionShape() {
        return mSelectionShape;
    }

    public void setSelectionShape(Shape shape) {
        mSelectionShape = shape;
    }

    public Point2D getClickPoint() {
        return mClickPoint;
    }

    public void setClickPoint(Point2D clickPoint) {
        mClickPoint = clickPoint;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /** The case set for a new data row, else the first case of the item. */
    public int getCase() {
        if (mCase < 0 && mItemInfo != null) {
            int[] cases = (int[]) mItemInfo.get(ItemInfo.CASES_KEY);
            if (cases != null && cases.length > 0) {
                return cases[0];
            }
        }
        return mCase;
    }

    public void setCase(int dataCase) {
        mCase = dataCase;
    }

    public SetCellPropertiesSpecification getCellProperty() {
        return mCellProperty;
    }

    public void setCellProperty(SetCellPropertiesSpecification cellProperty) {
        mCellProperty = cellProperty;
    }

    public void setColumnSelect(boolean columnSelect) {
        mColumnSelect = columnSelect;
    }

    /**
     * Picks the table parts under the selection shape: one item per data cell for a data-cell selection,
     * else the labels and frames under it. Without a selection shape, the item itself.
     */
    public ArrayList<IPvtSelectItem> getSelectedItemsUnderShape(PTInfo info) {
        ArrayList<IPvtSelectItem> result = new ArrayList<IPvtSelectItem>();
        if (mSelectionShape == null) {
            result.add(this);
            return result;
        }
        ItemInfo[] picked = ItemPicker.getPickedItems(mSelectionShape, info);
        boolean dataCells = mItemInfo != null && EditorUtil.isDataCell(this);
        Map<String, IPvtSelectItem> cells = new LinkedHashMap<String, IPvtSelectItem>();
        for (IPvtSelectItem item : info.getSelectionMgr().getUpdatedSelectionItems(picked, info)) {
            if (EditorUtil.isDataCell(item) != dataCells) {
                continue;
            }
            if (!dataCells) {
                result.add(item);
                continue;
            }
            // a data cell is drawn as a graph cell and an interval part: keep one, the interval if present
            String key = EditorUtil.arrayToString((String[]) item.getItemInfo().get(ItemInfo.FACET_KEY));
            IPvtSelectItem known = cells.get(key);
            if (known == null || "graph".equals(known.getItemInfo().getIdentifier().getIdType())) {
                cells.put(key, item);
            }
        }
        result.addAll(cells.values());
        return result;
    }
}
