/* Plain stand-in for the visualization engine (com.qualara.vis.processors.table): the table as a grid of items
 * (filled by the engine when a table processor is run). */
package com.qualara.vis.processors.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TableLayer {
    private float[] rowHeights = new float[0];
    private float[] columnWidths = new float[0];
    private final List<TableItem> items = new ArrayList<>();

    /** Called by the engine: the grid sizes (points) and its items, then finish() once all are added. */
    public void begin(float[] rowHeights, float[] columnWidths) {
        this.rowHeights = rowHeights;
        this.columnWidths = columnWidths;
        items.clear();
    }

    public void addItem(TableItem item) {
        items.add(item);
    }

    /** Called by the engine after the last item. */
    public void finish() {
    }

    public float[] getRowHeights() {
        return rowHeights;
    }

    public float[] getColumnWidths() {
        return columnWidths;
    }

    public Iterator<TableItem> getTableItems() {
        return items.iterator();
    }

    protected List<TableItem> getItemList() {
        return items;
    }
}
