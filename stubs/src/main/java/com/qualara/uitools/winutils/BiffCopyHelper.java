/* Plain stand-in for the Windows native clipboard helper (com.qualara.uitools.winutils.BiffCopyHelper): the real one
   puts BIFF (Excel) bytes on the Windows clipboard through native code; nothing native exists here, so these calls
   only log. The text and RTF flavours reach the clipboard through AppClipboard. */
package com.qualara.uitools.winutils;

import java.util.logging.Logger;

/**
 * Native clipboard access (Windows only).
 */
public class BiffCopyHelper
{
    private static final Logger LOG = Logger.getLogger("com.qualara.uitools.winutils");

    /** Empties the native clipboard before a copy (no native clipboard here). */
    public static void emptyClipboard()
    {
        LOG.fine("emptyClipboard: no native clipboard");
    }

    /**
     * Puts BIFF bytes on the native clipboard (no native clipboard here).
     *
     * @param bytes the BIFF stream
     * @param format the native format index
     */
    public static void setImageToClipboard(byte[] bytes, int format)
    {
        LOG.fine("setImageToClipboard: " + (bytes == null ? 0 : bytes.length) + " bytes, format " + format + " not placed: no native clipboard");
    }
}
