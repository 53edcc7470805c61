/*
 * Makes Enter click a focused button: when the key event comes from a JButton, it is clicked and
 * the event consumed.
 */
package com.qualara.pivottable.dialogs;

import java.awt.event.KeyEvent;

import javax.swing.JButton;

public class PTDialogKeyPressListener implements IPTDialogKeyPressListener {

	public void dialogKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		Object source = event.getSource();
		if(source instanceof JButton && keyCode == KeyEvent.VK_ENTER){
			((JButton)source).doClick();
			event.consume();
		}
	}

}
