/*
 * Attaches one adapter as key listener to a dialog and every component inside it, and keeps that
 * coverage current as children are added or removed through container events. A key pressed in any
 * covered component reaches keyPressed, which closes the dialog on Escape and then passes the
 * event to each registered listener.
 */
package com.qualara.pivottable.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JDialog;

public class PTDialogKeyAdapter implements KeyListener, ContainerListener {

	protected JDialog mDialog = null;
	protected Vector<IPTDialogKeyPressListener> mListeners = new Vector<IPTDialogKeyPressListener>();
	
	public PTDialogKeyAdapter(JDialog dialog){
		mDialog = dialog;
		// This walk covers only the components present now; ones added later are picked up through
		// componentAdded.
		addKeyAndContainerListenerRecursively(mDialog);
	}
	
	public void addDialogKeyPressListener(IPTDialogKeyPressListener listener){
		mListeners.add(listener);
	}
	public void removeDlgKeyPressListener(IPTDialogKeyPressListener listener){
		mListeners.remove(listener);
	}
	
	public void keyTyped(KeyEvent e) {

	}
	public void keyPressed(KeyEvent event) {
		if(event.getKeyCode() == KeyEvent.VK_ESCAPE){
			// The loop below still runs after dispose, so listeners also receive the Escape event.
			mDialog.dispose();
		}
		
		for(IPTDialogKeyPressListener listener:mListeners){
			listener.dialogKeyEvent(event);
		}
	}
	public void keyReleased(KeyEvent e) {

	}
	public void componentAdded(ContainerEvent e) {
		Component comp = e.getChild();
		addKeyAndContainerListenerRecursively(comp);
	}
	public void componentRemoved(ContainerEvent e) {
		Component comp = e.getChild();
		removeKeyAndContainerListenerRecursively(comp);
	}
	
	private void addKeyAndContainerListenerRecursively(Component comp){
		// Removing before adding keeps a subtree that is walked again from holding the adapter
		// twice, which would deliver each key press twice.
		comp.removeKeyListener(this);
		comp.addKeyListener(this);
		
		if(comp instanceof Container){
			Container container = (Container)comp;
			container.removeContainerListener(this);
			container.addContainerListener(this);
			
			Component[] components = container.getComponents();
			for(Component child:components){
				addKeyAndContainerListenerRecursively(child);
			}
		}
	}
	
	/**
	 * Undoes the add walk for a removed subtree, so its components no longer report key presses to
	 * this dialog.
	 */
	private void removeKeyAndContainerListenerRecursively(Component comp){
		comp.removeKeyListener(this);
		
		if(comp instanceof Container){
			Container container = (Container)comp;
			container.removeContainerListener(this);
			
			Component[] components = container.getComponents();
			for(Component child:components){
				removeKeyAndContainerListenerRecursively(child);
			}
		}
	}
}
