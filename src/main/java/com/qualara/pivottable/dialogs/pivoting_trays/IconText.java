/*
 * Pairs a label string with an icon, with no setters; it is the value the tray tables render and
 * drag.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

import javax.swing.Icon;

public class IconText {
	
	private String mTitle;
	private Icon mIcon;
	
	public IconText(String title, Icon icon){
		mTitle = title;
		mIcon = icon; 
	}
	
	public String getText(){
		return mTitle;
	}
	
	public Icon getIcon(){
		return mIcon;
	}
}
