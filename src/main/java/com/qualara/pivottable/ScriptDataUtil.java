/*
 * Holds three process-wide static values through plain getters and setters: a string, a
 * screen-update flag and a structure-changed flag. Every caller shares one copy with no
 * synchronization. The defaults are an empty string, true and false.
 */
package com.qualara.pivottable;

public class ScriptDataUtil{
  	private static String mStringData ="";
  	private static boolean mUpdateScreen = true;
  	private static boolean structureChanged = false;
	
	public static void setStringData(String stringData){
  		mStringData = stringData;
  	}
  	public static String getStringData(){
  		return mStringData;
  	}
  	public static void setUpdateScreen(boolean updateScreen){
  		mUpdateScreen = updateScreen;
  	}

	public static boolean getUpdateScreen(){
  		return mUpdateScreen;
  	}
	
	public static boolean isStructureChanged() {
		return structureChanged;
	}
	
	public static void setStructureChanged(boolean structureChanged) {
		ScriptDataUtil.structureChanged = structureChanged;
	}
}
