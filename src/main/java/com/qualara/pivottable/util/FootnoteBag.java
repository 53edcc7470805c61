/*
 * Carries one footnote's reference, marker, text and styles, together with flags for visibility,
 * special marker and newly inserted state. The constructor derives visibility from the given text
 * style and keeps its own clone of that style.
 */
package com.qualara.pivottable.util;

import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

public class FootnoteBag {
	private String mUseReference;
	private String mMarker;
	private String mFootnoteTxt;
	/**
	 * Defaults to visible; only an explicit false in the text style clears it.
	 */
	private boolean mVisible=true;
	private boolean mSpecialMarker;
	private TextStyle mTxtStyleSpec;
	private TextStyle mParentStyleSpec;
	/**
	 * Changed only through setIsNewByInsert.
	 */
	private boolean mIsNewByInsert = false;
	
	public FootnoteBag(
			String pUseReference, 
			String pMarker, 
			String pFootnoteTxt,
			TextStyle pTxtStyleSpec,
			TextStyle pParentStyle,
			boolean pSpecialMarker) {
		mUseReference = pUseReference;
		mMarker = pMarker;
		mFootnoteTxt = pFootnoteTxt;
		// A null style or a null visible value both leave the footnote visible.
		if ( pTxtStyleSpec != null
				&& pTxtStyleSpec.getVisible() != null
				&& pTxtStyleSpec.getVisible() == false) {
			mVisible = false;
		}
		if (pTxtStyleSpec != null) {
			// The clone means later edits to the caller's style do not reach this bag; a null
			// style leaves mTxtStyleSpec null.
			mTxtStyleSpec = (TextStyle)((StyleSpecification)pTxtStyleSpec).clone();
		}
		mSpecialMarker = pSpecialMarker;
		// The parent style is stored as given, not cloned.
		mParentStyleSpec = pParentStyle;
	}
	
	/**
	 * The use reference is the display text, so a null reference prints as "null" in string
	 * concatenation.
	 */
	public String toString() {
		return mUseReference;
	}

	public String getUseReference() {
		return mUseReference;
	}
	public void setUseReference(String useReference) {
		mUseReference = useReference;
	}
	public String getMarker() {
		return mMarker;
	}
	public void setMarker(String marker) {
		mMarker = marker;
	}
	public String getFootnoteTxt() {
		return mFootnoteTxt;
	}
	public void setFootnoteTxt(String footnoteTxt) {
		mFootnoteTxt = footnoteTxt;
	}
	public Boolean getVisible() {
		return mVisible;
	}
	/**
	 * The argument is unboxed into a primitive, so passing null throws NullPointerException.
	 */
	public void setVisible(Boolean visible) {
		mVisible = visible;
	}
	public boolean isSpecialMarker() {
		return mSpecialMarker;
	}
	public void setSpecialMarker(boolean specialMarker) {
		mSpecialMarker = specialMarker;
	}
	public TextStyle getTxtStyleSpec() {
		return mTxtStyleSpec;
	}


	public TextStyle getParentStyleSpec() {
		return mParentStyleSpec;
	}

	/** Return true if this footnote was marked as newly inserted, the default is false.
	 * @return the isNewByInsert
	 */
	public boolean isNewByInsert() {
		return mIsNewByInsert;
	}

	/**
	 * @param pIsNewByInsert the isNewByInsert to set
	 */
	public void setIsNewByInsert(boolean pIsNewByInsert) {
		mIsNewByInsert = pIsNewByInsert;
	}
	
}
