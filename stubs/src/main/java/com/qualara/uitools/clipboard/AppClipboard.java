/* Replacement for the qualara UI toolkit's application clipboard (com.qualara.uitools.clipboard): collects the
   flavours of one copy (text, RTF, ...) and puts them on the system clipboard together, as one Transferable. */
package com.qualara.uitools.clipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;

/**
 * The application's access to the system clipboard. A copy adds its flavours one by one; the call with
 * <code>publish</code> set puts all flavours added since the last publish on the system clipboard at once.
 */
public class AppClipboard
{
    /** Flavour of plain Java strings. */
    public static final DataFlavor STRING_FLAVOR = DataFlavor.stringFlavor;

    private static AppClipboard sInstance;

    /** Flavours collected for the next publish. */
    private ClipboardTransfer mPending = new ClipboardTransfer();
    /** Owner told when another application takes the clipboard. */
    private ClipboardOwner mOwner;
    private final Clipboard mClipboard;

    private AppClipboard(Clipboard clipboard)
    {
        mClipboard = clipboard;
    }

    /** @return the application clipboard (on the system clipboard, or a private one without a display) */
    public static synchronized AppClipboard getAppClipboard()
    {
        if (sInstance == null)
        {
            Clipboard cb;
            try
            {
                cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            }
            catch (java.awt.HeadlessException e)
            {
                cb = new Clipboard("application");
            }
            sInstance = new AppClipboard(cb);
        }
        return sInstance;
    }

    /**
     * Adds the data of one flavour, keeping the clipboard's current owner.
     *
     * @see #addClipboardData(DataFlavor, Object, boolean, ClipboardOwner)
     */
    public void addClipboardData(DataFlavor flavor, Object data, boolean publish)
    {
        addClipboardData(flavor, data, publish, null);
    }

    /**
     * Adds the data of one flavour to the current copy. A string offered as plain text is also offered as
     * {@link #STRING_FLAVOR}.
     *
     * @param flavor the flavour
     * @param data the data (String, ByteBuffer, ...)
     * @param publish true to put all flavours collected so far on the system clipboard now
     * @param owner told when the contents are replaced by another owner (null keeps the previous owner)
     */
    public synchronized void addClipboardData(DataFlavor flavor, Object data, boolean publish, ClipboardOwner owner)
    {
        if (data != null)
        {
            mPending.addItem(flavor, data);
            if (data instanceof String && "text".equals(flavor.getPrimaryType()) && "plain".equals(flavor.getSubType()))
            {
                mPending.addItem(STRING_FLAVOR, data);
            }
        }
        if (owner != null)
        {
            mOwner = owner;
        }
        if (publish)
        {
            mClipboard.setContents(mPending, mOwner);
            mPending = new ClipboardTransfer();
        }
    }
}
