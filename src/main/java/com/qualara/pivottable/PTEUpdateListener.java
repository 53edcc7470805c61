/*
 * Callback told whether an update came from undo or redo.
 */
package com.qualara.pivottable;

 public  interface  PTEUpdateListener {
	public void update(boolean isUndoRedo);
}
