/*
 * Public mutable holder for a cell's font family, size, bold/italic/underline flags, colours and
 * alignment, starting at null, -1, false and MIXED.
 */
package com.qualara.pivottable.util;

import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;

public class CellPropInfo {
	public String mFontFamily = null;
	public float mFontSize = -1;
	public boolean mIsBold = false;
	public boolean mIsItalic = false;
	public boolean mIsUnderline = false;
	public Color mForgroundColor = null;
	public Color mBackgroundColor = null;
	public TextAlignmentType mAlignment = TextAlignmentType.MIXED;
}
