package com.qualara.pivottable.selection;

import com.qualara.pivottable.PTInfo;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * One selected thing in the table: a data cell, a category label, a dimension title, the corner,
 * a title, caption or footnote. The name is the id of the specification the item belongs to.
 */
public interface IPvtSelectItem {

    /** The item info the selection was made from. */
    ItemInfo getItemInfo();

    void setItemInfo(ItemInfo itemInfo);

    /**
     * The item infos of all drawn parts of the selection (set when the highlight is computed); until they are set,
     * the item's own info when it is drawn, else null.
     */
    ItemInfo[] getItemInfos();

    void setItemInfos(ItemInfo[] itemInfos);

    /** Among the item infos picked with this item, the one of the given specification id. */
    ItemInfo getItemInfoById(String id);

    /** The picked item carrying the cell meta data (ItemInfo.META_KEY), or null. */
    ItemInfo getMetaItemInfo();

    void setHighlightItemInfos(ItemInfo[] itemInfos);

    /** All item infos picked together with this item. */
    void setRawItemInos(ItemInfo[] itemInfos);

    /** The bounds of the selection on the canvas, or null. */
    Rectangle getBounds();

    void setBounds(Rectangle bounds);

    /** The area of a multi-cell selection (rubber band, whole table or body), or null for a single item. */
    Shape getSelectionShape();

    void setSelectionShape(Shape shape);

    /** The point the item was picked at, or null. */
    Point2D getClickPoint();

    String getName();

    void setName(String name);

    /** The data case (row of the data source) of a data cell, or -1. */
    int getCase();

    void setCase(int dataCase);

    /** The set cell properties to use for this item, when one is given directly; otherwise null. */
    SetCellPropertiesSpecification getCellProperty();

    void setCellProperty(SetCellPropertiesSpecification cellProperty);

    /** Marks a label selection as made on the column labels (true) or row labels (false). */
    void setColumnSelect(boolean columnSelect);

    /** One selection item per table cell lying under the selection shape. */
    ArrayList<IPvtSelectItem> getSelectedItemsUnderShape(PTInfo info);
}
