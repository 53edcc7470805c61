package com.qualara.pivottable.dialogs;

import java.awt.event.KeyEvent;

/**
 * Listener interface to intercept key events from a 
 * <code>PTBaseDialog</code>.  Implementers should override the 
 * <code>dialogKeyEvent</code> method.
 * 
 */
public interface IPTDialogKeyPressListener
{
    /**
     * Notification method invoked when a key event occurs for some
     * <code>PTBaseDialog</code>.
     * 
     * @param e the key event to process.
     */
    public void dialogKeyEvent(KeyEvent e);
}
