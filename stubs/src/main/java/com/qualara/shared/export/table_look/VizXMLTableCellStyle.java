/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): the cell style that a
   table look gives one area of a table (title, layers, corner, row labels, column labels, data, caption, footnotes):
   font, text colour, background, alignment, margins and alternating row colour. */
package com.qualara.shared.export.table_look;

import java.awt.Color;

/**
 * Cell style of one table area in a table look.
 */
public class VizXMLTableCellStyle implements Cloneable {

    String mFontFamily = "SansSerif";
    /** Font size in points. */
    float mFontSize = 9f;
    boolean mBold;
    boolean mItalic;
    boolean mUnderline;
    Color mTextColor = Color.black;
    /** Background of the cell; null = transparent. */
    Color mBackground;
    /** Horizontal alignment, as written in the spec: left, right, center, mixed, decimal. */
    String mAlignment = "mixed";
    /** Vertical location, as written in the spec: positive (top), center, negative (bottom). */
    String mVerticalAlignment = "center";
    /** Margins in points: top, bottom, left, right. */
    float[] mMargins = {0f, 0f, 6f, 6f};
    /** Alternating row colour (data and row labels only). */
    boolean mAlternating;
    Color mAlternateBackground = new Color(0xf0, 0xf0, 0xf0);

    VizXMLTableCellStyle() {
    }

    VizXMLTableCellStyle(String family, float size, boolean bold, String alignment, String vertical, float[] margins) {
        mFontFamily = family;
        mFontSize = size;
        mBold = bold;
        mAlignment = alignment;
        mVerticalAlignment = vertical;
        mMargins = margins.clone();
    }

    @Override
    public VizXMLTableCellStyle clone() {
        try {
            VizXMLTableCellStyle c = (VizXMLTableCellStyle) super.clone();
            c.mMargins = mMargins.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
