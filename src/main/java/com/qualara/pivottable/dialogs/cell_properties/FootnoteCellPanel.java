package com.qualara.pivottable.dialogs.cell_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.style.TextStyle;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.undo.CompoundEdit;

/**
 * This class extends to <code>CellFontPanel</code>  and implements the operations expected while editing footnote properties
 *
 */
public class FootnoteCellPanel extends CellFontPanel
{
    /** The list of text styles to apply to the selected footnotes */
    private ArrayList<TextStyle> mTextStyles;
    
    
    /**
     * Create an instance of the footnote tab with the background style area hidden.
     * 
     * @param parent -- the parent <code>PTBasePropDialog</code> object
     * @param basicInfo -- the <code>PTInfo</code> object
     */
    public FootnoteCellPanel(PTBasePropDialog parent, PTInfo basicInfo)
    {
        super(parent, basicInfo);
        hideBgStyleArea();
    }
    
    
    /**
     * This loads the text style information into the current element as given
     *  
     * @param styles -- the array list of font styles that contains the selected font attribute
     */
    void loadStyle(ArrayList<TextStyle> styles)
    {
        mTextStyles = styles;
        
        TextStyle last = mTextStyles.get(mTextStyles.size()-1);
        
        // Default any unset font attributes of the last style
        if (last.getColor() == null)
            last.setColor(Color.black);
        if (last.getFontSize() == null)
            last.setFontSize(new Length("9pt"));
        if (last.getFontFamily() == null)
            last.setFontFamily("SansSerif");
        if (last.getFontBold() == null)
            last.setFontBold(false);
        if (last.getFontItalic() == null)
            last.setFontItalic(false);
        
        loadStyles(null, styles.get(styles.size()-1));
        addListeners();
        updateSample();
        updateColorSwatchRGBs();
    }
    
    
    @Override
    protected void initTab()
    {
        mSizeComboBox.setSelectedString("8");
        mFontFamilyComboBox.setSelectedIndex(1);
        mColorSwatchButtons[0].setBackground(Color.black);
    }
    
	/**
	 * This will apply the changes made to the selected footnote text styles 
	 * 
	 * @param edit -- the compound edit (unused here)
	 * @param cancel -- unused here
	 */
    @Override
    protected void applyTab(CompoundEdit edit, boolean cancel)
    {
        if (isAnyDirty() == false)
            return;
        
        Length size = new Length(mSizeComboBox.getSelectedItem() + "pt");
        String font = (String)mFontFamilyComboBox.getSelectedItem();
        Boolean bold = false;
        Boolean italic = false;

        switch (mStyleComboBox.getSelectedIndex()) {
           	case 1: bold = true; break;
			case 2: italic = true; break;
			case 3: bold = true; italic = true;	break;
			default: break;
        }
        for (TextStyle style : mTextStyles)
        	applyStyles(null, style, size, font, bold, italic);
    }

}
