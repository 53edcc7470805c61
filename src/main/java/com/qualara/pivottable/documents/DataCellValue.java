package com.qualara.pivottable.documents;

/**
 * 
 * is a cell value with some attributes
 *
 */
public class DataCellValue
{
	public String mValue = "";
	public boolean mNewLine = false;
	public String mFacetRowIndex = "";
}
