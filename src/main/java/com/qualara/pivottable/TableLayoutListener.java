package com.qualara.pivottable;

 /**
 * A table layout listener 
 */
public interface TableLayoutListener {
	
    /**
     * Causes relayout action.
     */
	public void relayout();

}
