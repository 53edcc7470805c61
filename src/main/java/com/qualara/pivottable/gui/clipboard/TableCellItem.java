package com.qualara.pivottable.gui.clipboard;

import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;

/**
 * Container class for storing info on a single table cell entry.
 */
public class TableCellItem {

	// display information
	private Rectangle mBound;
	private Color mForegroundColor;
	private Color mBackgroundColor;
	private Font mFont;
	
	// justification information
	private TextAlignmentType mHorzAlign;
	private RelativeLocationType mVertAlign;
	private Length mLeftMargin;
	private Length mRightMargin;
	private Length mTopMargin;
	private Length mBottomMargin;
	private Length mDecimalOffset;
	
	// data and format information
	private String mText;    // displayed string
    private String mValue;   // raw string value
    private FormatSpecification mFormatSpec;

    /**
     * Default Constructor
     */
    public TableCellItem() {
    	super();
    }
    
    
	/**
	 * @return the backgroundColor for this cell.
	 */
	public Color getBackgroundColor() {
		return mBackgroundColor;
	}
	
	/**
	 * @param aBackgroundColor the backgroundColor to set
	 */
	public void setBackgroundColor( Color aBackgroundColor ) {
		mBackgroundColor = aBackgroundColor;
	}
	
	/**
	 * @return the foreground color for this cell.
	 */
	public Color getForegroundColor() {
		return mForegroundColor;
	}
	
	/**
	 * @param aForegroundColor the foreground color to set
	 */
	public void setForegroundColor( Color aForegroundColor ) {
		mForegroundColor = aForegroundColor;
	}

	/**
	 * Returns the bounds for this table cell.
	 */
	public Rectangle getBound() {
		return mBound;
	}
	
	/** 
	 * Set the bounds for this table cell.
	 */
	public void setBound(Rectangle aBound) {
		mBound = aBound;
	}
	
	/**
	 * @return the font for this cell.
	 */
	public Font getFont() {
	      return mFont;
	}
	  
	/**
	 * @param aFont the font to set
	 */
	public void setFont( Font aFont ) {
	    mFont = aFont;
	}
	
	
	/**
	 * @return the horzAlign
	 */
	public TextAlignmentType getHorzAlign() {
		return mHorzAlign;
	}
	/**
	 * @param aHorzAlign the horzAlign to set
	 */
	public void setHorzAlign(TextAlignmentType aHorzAlign) {
		mHorzAlign = aHorzAlign;
	}
	
	
	/**
	 * @return the vertAlign
	 */
	public RelativeLocationType getVertAlign() {
		return mVertAlign;
	}
	
	/**
	 * @param aVertAlign the vertAlign to set
	 */
	public void setVertAlign(RelativeLocationType aVertAlign) {
		mVertAlign = aVertAlign;
	}
	
	/**
	 * @return the left margin for this cell.
	 */
	public Length getMarginLeft() {
		return mLeftMargin;
	}
	
	/**
	 * @param aLeftMargin the left margin to set
	 */
	public void setMarginLeft( Length aLeftMargin ) {
		mLeftMargin = aLeftMargin;
	}
	
	/**
	 * @return the right margin for this cell
	 */
	public Length getMarginRight() {
		return mRightMargin;
	}
	
	/**
	 * @param aRightMargin the right margin to set
	 */
	public void setMarginRight( Length aRightMargin ) {
		mRightMargin = aRightMargin;
	}
	
	/**
	 * @return the top margin for this cell
	 */
	public Length getMarginTop() {
		return mTopMargin;
	}
	
	/**
	 * @param aTopMargin the top margin to set
	 */
	public void setMarginTop( Length aTopMargin ) {
		mTopMargin = aTopMargin;
	}
	
	/**
	 * @return the bottom margin for this cell
	 */
	public Length getMarginBottom() {
		return mBottomMargin;
	}
	
	/**
	 * @param aBottomMargin the bottom margin to set
	 */
	public void setMarginBottom( Length aBottomMargin ) {
		mBottomMargin = aBottomMargin;
	}
	
	/**
	 * @return the decimal offset value for this cell.
	 */
	public Length getDecimalOffset() {
		return mDecimalOffset;
	}
	
	/**
	 * @param  aDecimalOffset the decimal offset value to set
	 */
	public void setDecimalOffset( Length aDecimalOffset ) {
		mDecimalOffset = aDecimalOffset;
	}
	
	
	/**
	 * Returns the text that is displayed in the table cell, stripped of
	 * any prefix or suffix that may have been specified by formatting.
	 */
	public String getCellText() {
		return getCellText(false);
	}

	/**
	 * Returns the visible text contents of this cell item.  The flag 
	 * determines whether or not the display text should be stripped of
	 * any affixes.  When this method is called with a value of false, 
	 * any prefix or suffix that would have been applied to the cell 
	 * entry will be stripped before being returned.
	 */
	public String getCellText(boolean fetchRaw) {
		if (fetchRaw) {
			return mText;
		} else {
			return EditorUtil.stripPrefixSuffix(mText, mFormatSpec);
		}
	}

	  /**
	   * Sets the displayed text of the cell.  The specified string
	   * can have prefix or suffix elements appended.
	   * @param aText cell text
	   */
	  public void setCellText( String aText ) {
	    mText = aText;
	  }

	  /**
	   * Returns the "raw" value of the cell item.  This contents can 
	   * differ from the displayed text if formatting has been applied.
	   */
	  public String getCellValue() {
	    if ( mValue != null )
	      return mValue;
	    else
	      return mText;
	  }

	  /**
	   * Sets the "raw" value of the cell item.  
	   * @param aValue string containing the actual value of the cell
	   */
	  public void setCellValue( String aValue ) {
	    mValue = aValue;
	  }

	  /**
	   * Returns the format specification that belongs with this 
	   * cell content.
	   */
	  public FormatSpecification getFormatSpecification() {
	    return mFormatSpec;
	  }

	  /**
	   * Sets the format specification for this cell entry.
	   */
	  public void setFormatSpecification( FormatSpecification spec ) {
	    mFormatSpec = spec;
	  }
}
