/*
 * Declares a single no-argument callback that implementers provide for redrawing a table.
 */
package com.qualara.pivottable.dialogs;

public interface ITableUpdate {
    
    public void tableRedraw();
}
