/* Replacement for the qualara UI toolkit's multi-flavour Transferable (com.qualara.uitools.clipboard): holds one
   object per data flavour and hands it back for that flavour. */
package com.qualara.uitools.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A <code>Transferable</code> offering several flavours at once.
 */
public class ClipboardTransfer implements Transferable
{
    private final Map<DataFlavor, Object> mItems = new LinkedHashMap<>();

    /**
     * Adds (or replaces) the data for a flavour.
     *
     * @param flavor the flavour
     * @param data the data handed out for it
     */
    public void addItem(DataFlavor flavor, Object data)
    {
        mItems.put(flavor, data);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        return mItems.keySet().toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        return mItems.containsKey(flavor);
    }

    /**
     * @param flavor the flavour asked for
     * @return the data stored for it (a buffer as a view of its own, so that every reader gets all of it), or null if
     *         this transfer does not offer the flavour
     */
    @Override
    public Object getTransferData(DataFlavor flavor)
    {
        // An unoffered flavour gives null here; the Transferable contract calls for
        // UnsupportedFlavorException instead.
        Object data = mItems.get(flavor);
        return data instanceof ByteBuffer ? ((ByteBuffer) data).duplicate() : data;
    }
}
