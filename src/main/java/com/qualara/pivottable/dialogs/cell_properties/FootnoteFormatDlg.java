package com.qualara.pivottable.dialogs.cell_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.dialogs.BaseDialog;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.vis.specification.style.TextStyle;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.JButton;

/**
 *         This class creates a dialog with one tab: The Font Tab.
 *         The OK button is replaced by a Continue button.
 */
public class FootnoteFormatDlg extends CellPropDlg
{
	/** The table component that contains all selected elements to update and render */
	private EditFootnotesDlg.FootnotesTable mTargetTable;
	
	/**
	 * Creates a footnote cell properties dialog that contains one tab
	 * with just a Font tab.
	 * 
	 * @param parent -- the parent dialog
	 * @param bundle -- the properties file object instance that contains the Table Editor items
	 * @param helpfile -- the help file
	 * @param basicInfo -- the information required to create the current configuration 
	 */
	public FootnoteFormatDlg(BaseDialog parent, ResourceBundle bundle, String helpfile, PTInfo basicInfo)
	{
	    super(parent, bundle, helpfile, basicInfo);
	    
	    // The footnotes table of the parent is repainted after changes
	    if (parent instanceof EditFootnotesDlg)
	        mTargetTable = ((EditFootnotesDlg)parent).getTable();
	}
	
	@Override
	public void doHelp()
    {
        StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_edit_footnotes_format");
    }
	
	/**
	 * This will load the given text styles into the font tab, if there is one.
	 *   
	 * @param styles -- the list of fonts associated with the selected element
	 */
	public void loadStyle(ArrayList<TextStyle> styles)
	{
		if (mTabbedPane.getTabCount() == 0)
			return;
		
		FootnoteCellPanel panel = (FootnoteCellPanel)mTabbedPane.getComponentAt(0);
		panel.loadStyle(styles);
	}

	/**
	 * Replaces the OK button with the Continue button.
	 * 
	 * @return -- the customized Continue button
	 */
	@Override
	protected JButton createOkButton()
    {
        return new JButton(PTResUtil.getString("PropertyContinue"));
    }
    
    @Override
    protected void buildTabbedPane()
    {
        FootnoteCellPanel fontHandler = new FootnoteCellPanel(this, mEditorInfo);
        mTabbedPane.addTab(PTResUtil.getString("CellPropeFont"), fontHandler);
    }
    
	/**
     * Repaints the footnotes table instead of the pivot table.
     * 
	 * @param renderTable -- the flag passed in by the parent <code>CellPropDlg</code> class (unused here).
	 */
	@Override
	protected void refreshTargetTable(boolean renderTable)
	{
		mTargetTable.repaint();
	}
}
