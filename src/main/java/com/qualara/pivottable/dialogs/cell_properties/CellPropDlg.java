package com.qualara.pivottable.dialogs.cell_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.dialogs.BaseDialog;

import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 *         This creates the cell properties dialog with three tabs: the Font tab, 
 *         the Format tab, and the Alignment tab.
 */
public class CellPropDlg extends PTBasePropDialog
{   
    private static int sLastShownTab = 0;
    

    /**
     * Creates the dialog with a frame as parent and shows it immediately.
     */
    public CellPropDlg(JFrame parent, ResourceBundle bundle, String helpfile,
            PTInfo basicInfo)
    {
        super(parent, PTResUtil.getString("CellPropTitle"), bundle, helpfile, basicInfo, null);
        setVisible(true);
    }
    
    /**
     * Creates the dialog with another dialog as parent; it is not shown here.
     * 
     * @param parent -- the calling dialog
     * @param bundle
     * @param helpfile
     * @param basicInfo
     */
    public CellPropDlg(BaseDialog parent, ResourceBundle bundle, String helpfile,
            PTInfo basicInfo)
    {
        super(parent, PTResUtil.getString("CellPropTitle"), bundle, helpfile, basicInfo, null);
    }
    
    
    /**
     * Resets the names held by <code>CellFormatPanel</code>.
     */
    public static void reset()
    {
        CellFormatPanel.nullNames();
    }
    
    
    @Override
    protected void buildTabbedPane()
    {
    	// Handles fonts format for cells
        CellFontPanel fontHandler = new CellFontPanel(this, mEditorInfo);
        
        // Handles cell formats
        CellFormatPanel formatHandler = new CellFormatPanel(this, mEditorInfo);
        
        // Handles cell alignments
        CellAlignmentPanel alignHandler = new CellAlignmentPanel(this, mEditorInfo);
        
        fontHandler.setTabID(0);
        formatHandler.setTabID(1);
        alignHandler.setTabID(2);
        
        mTabbedPane.addTab(PTResUtil.getString("CellFontTitle"), fontHandler);
        mTabbedPane.addTab(PTResUtil.getString("CellFormatTitle"), formatHandler);
        mTabbedPane.addTab(PTResUtil.getString("CellAlignmentTitle"), alignHandler);
        mTabbedPane.setSelectedIndex(sLastShownTab);
    }
    
    @Override
    protected void setLastShowedTab(int tabIndex)
    {
        sLastShownTab = tabIndex;
    }
    
}
