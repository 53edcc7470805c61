/* Replacement for the qualara UI toolkit's dialog layout helpers (com.qualara.uitools.dialogs). */
package com.qualara.uitools.dialogs;

/**
 * Dialog layout preferences.
 */
public class UIToolDialogUtil
{
    /**
     * @return true if dialog command buttons go in a row below the content (the default), false if in a column to
     *         its right (system property <code>qualara.dialog.buttons=right</code>)
     */
    public static boolean areCommandButtonsBelow()
    {
        return !"right".equalsIgnoreCase(System.getProperty("qualara.dialog.buttons", "below"));
    }
}
