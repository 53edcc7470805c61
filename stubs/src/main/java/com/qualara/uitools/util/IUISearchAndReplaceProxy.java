/* Replacement for the qualara UI toolkit's find/replace proxy interface (com.qualara.uitools.util): implemented by the
   host application, which owns the Find/Replace window; the editor only calls it. */
package com.qualara.uitools.util;

import javax.swing.JFrame;

/**
 * The host's find and replace user interface.
 */
public interface IUISearchAndReplaceProxy
{
    /** Opens the Find (or, with <code>replace</code>, the Replace) window for the frame. */
    void showFindDialog(JFrame frame, boolean replace);

    /** Finds the next occurrence of the last searched text. */
    void doFindAgain(JFrame frame);

    /** @return true if there is a last searched text for Find Next */
    boolean hasFindItem(JFrame frame);

    /** @return true if the Find/Replace window is showing for the frame */
    boolean isSearchWindowVisible(JFrame frame);
}
