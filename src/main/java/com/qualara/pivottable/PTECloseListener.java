/*
 * Callback with a single no-argument close method.
 */
package com.qualara.pivottable;

 public  interface PTECloseListener {
	public void close();
}
