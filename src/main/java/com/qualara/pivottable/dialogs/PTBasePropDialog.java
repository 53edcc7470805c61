package com.qualara.pivottable.dialogs;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.table_properties.GeneralPreview;
import com.qualara.pivottable.dialogs.table_properties.TableUIProperties;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.uitools.dialogs.BaseDialog;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.undo.CompoundEdit;

/**
 * Base Properties dialog used by PivotTable and Layer Properties dialogs
 */
abstract public class PTBasePropDialog extends BaseDialog implements ActionListener
{
	
    /**
     * Tabs holding the property panels.
     */
    protected JTabbedPane mTabbedPane;

    /**
     * Flag for how we should handle OK/Continue.
     * If true, the dialog is disposed when OK is pressed and the Apply
     * button may be enabled.<br><br>
     * If false, the dialog is only hidden when OK is pressed and the
     * Apply button stays disabled.
     */
	private boolean mDisposeOnOK = true;
	private boolean mIsOKOption;

    private JPanel mButtonsPanel;
    private JButton mOkBtn;
    private JButton mCancelBtn;
    private JButton mApplyBtn;
    private JButton mHelpBtn;
    
    protected PTInfo mEditorInfo;
    
    /** 
     * info concerning the current table's look/layout
     */
    protected TableUIProperties mTableUIProp;
    
    private VisualizationSpecification mVisSpec;
    
    //----------------------------------------------------------
    
	/**
	 * Constructor
	 * 
	 * @param parent the parent frame.
	 * @param title title
	 * @param resourceBundle caller's resource bundle
	 * @param helpContext the string for context sensitive help
	 * @param editorInfo the associated pivot table editor info
	 * @param tableUIProp the encapsulated properties of the table
	 * (passed in, for editors where they are remembered later)
	 */
	public PTBasePropDialog(JFrame parent,String title,ResourceBundle resourceBundle,
	    String helpContext,PTInfo editorInfo,TableUIProperties tableUIProp)
	{
		super(parent,title,true,resourceBundle,helpContext);

        init(editorInfo, tableUIProp);
 
		pack();
		setLocationRelativeTo(parent);
    }

	public PTBasePropDialog(BaseDialog parent,String title,ResourceBundle resourceBundle,
		    String helpContext,PTInfo editorInfo,TableUIProperties tableUIProp)
	{
		super(parent,title,true,resourceBundle,helpContext);

        init(editorInfo, tableUIProp);
 
		pack();
		setLocationRelativeTo(parent);
    }
	
	
	//----------------------------------------------------------

	/** 
         * @return TableUIProperties the table format ui settings
         */
        public TableUIProperties getTableUIProp() {
            return mTableUIProp;
        }
    
	/**
	 * Fetch OK/Continue option the user chose
	 * 
	 * @return boolean true if OK chosen, false otherwise
	 */
	public boolean isOKOption()
	{
	   return mIsOKOption;
	}

	/**
	 * Set flag whether to use default "dispose on OK/Continue button press"
	 * or not 
	 * 
	 * @param disposeOnOK true to always dispose on OK/Continue button press,
	 * false otherwise 
	 */
	public void setDisposeOnOK(boolean disposeOnOK)
	{
	    mDisposeOnOK = disposeOnOK;
	}
	
	/**
	 * get the state of the entire panel
	 */ 
	public boolean getModifiedState()
	{
	    boolean modified = false;
	    
	    for (int i = 0; i < mTabbedPane.getTabCount(); i++)
	    {
	        Component comp = mTabbedPane.getComponentAt(i);
	        
	        if (comp instanceof BasePropTabPanel)
	        {
	            BasePropTabPanel tab = (BasePropTabPanel)comp;
	            
	            if (tab.getModifiedState())
	            {  
	                modified = true;
	                break;
	            }
	        }
	    }
	    
	    return modified;
	}
	
	/**
	 * set the state of the tabs
	 */ 
	public void setModifiedState(boolean modified)
	{
	    for (int i = 0; i < mTabbedPane.getTabCount(); i++)
	    {
	        Component comp = mTabbedPane.getComponentAt(i);
	        
	        if (comp instanceof BasePropTabPanel)
	        {
	            BasePropTabPanel tab = (BasePropTabPanel)comp;
	            
	            tab.setModifiedState(modified);
	        }
	    }
	}

	/**
	 * @return The visualization specification associated with this dialog
	 */
	public VisualizationSpecification getVisSpec()
	{
		return mVisSpec;
	}
	
	/**
	 * @param visSpec The visualization specification associated with this dialog
	 */
	public void setVisSpec(VisualizationSpecification visSpec)
	{
		mVisSpec = visSpec;
	}
	
	/**
	 * @return OK button
	 */
	protected JButton getOKButton()
	{
	    return mOkBtn;
	}
	
	/**
	 * Create lower command button panel
	 * 
	 * @return JPanel command button panel
	 */
	protected JPanel setupCmdButtonPanel()
	{
		mButtonsPanel = new JPanel();
		mButtonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		mButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		mOkBtn = createOkButton();
		mCancelBtn = new JButton(PTResUtil.getString("PropertyCancel"));
		mApplyBtn = new JButton(PTResUtil.getString("PropertyApply"));
		mApplyBtn.setMnemonic(
			((Integer) PTResUtil.getObject("PropertyApply_KEY")).intValue());
		mHelpBtn = new JButton(PTResUtil.getString("PropertyHelp"));
	    EditorUtil.setupMacHelpButton(mHelpBtn);
	    
		mButtonsPanel.add(mOkBtn);
		mButtonsPanel.add(mCancelBtn);
		mButtonsPanel.add(mApplyBtn);
		mButtonsPanel.add(mHelpBtn);

		mOkBtn.addActionListener(this);
		mCancelBtn.addActionListener(this);
		mApplyBtn.addActionListener(this);
		mHelpBtn.addActionListener(this);

		mApplyBtn.setEnabled(false);
		return mButtonsPanel;
	}

	/**
	 * Create the "OK" button.
	 * 
	 * @return JButton the "OK" button
	 */
	protected JButton createOkButton()
	{
		return new JButton(PTResUtil.getString("PropertyOK"));
	}

	/**
	 * Init all the tabs so that the data in the panel is retrieved
	 * from the pivot table, then clear their modified flags.
	 */
	protected void initTabs()
	{
	    for (int i = 0; i < mTabbedPane.getTabCount(); i++)
		{
	        Component comp = mTabbedPane.getComponentAt(i);
	        
	        if (comp instanceof BasePropTabPanel)
	        {
	            BasePropTabPanel tab = (BasePropTabPanel)comp;
	            
	            // initialize the tab
	            tab.initTab();
	            
	            // now reset the state
	            tab.setModifiedState(false);
	        }
		}
	}
	
	/**
	 * Apply options in all modified tabs to the pivot table.
	 * 
	 * @param deferRedraw Flag set true if redraw of table deferred until
	 * later (e.g., subsequent hiddens dialog), or false if immediate refresh occurs.
	 * @return boolean true if something invalid was found, false if
	 * everything should have been able to be applied.
	 */
	protected boolean doApply(boolean deferRedraw)
	{
	    boolean invalidTabFound = false, valuesChanged = false;
	    
	    Component selectedTab = mTabbedPane.getSelectedComponent();
	    CompoundEdit edit = new CompoundEdit();
	    mEditorInfo.getUndoManager().addEdit(edit);
	    
	    // first apply our data and get the presentation updated...
		for (int i = 0; i < mTabbedPane.getTabCount(); i++)
		{
	        Component comp = mTabbedPane.getComponentAt(i);
	        
	        if (comp instanceof BasePropTabPanel)
	        {
	            BasePropTabPanel tab = (BasePropTabPanel)comp;
	        
	            // apply each modified tab, stopping at the first invalid one
	            if (tab.getModifiedState())
	            {
	                if (tab.isValidTab())
	                {  
	                    tab.applyTab(edit, deferRedraw);
	    				if (selectedTab == tab)
	    				{
	    					setLastShowedTab(tab.getTabID());
	    				}
	                    
	                    valuesChanged = true;
	                }
	                else
	                {
	                    invalidTabFound = true;
	                    break;
	                }
	            }
	        }
		}

		try
		{
    		edit.end();
    		if(!invalidTabFound && valuesChanged)
    		{
    			refreshTargetTable(deferRedraw);
    		}
		}
		
		catch (Exception e)
		{
		    PvtLogger.printStackTrace(e);
		}
		
		return invalidTabFound;
	}

	/**
	 * refresh canvas of main pivot table window. Protected in case of
	 * extensions to
	 * open another window (e.g., layer editor) 
	 * @param deferRedraw Flag set true if redraw of table deferred until
	 * later (e.g., subsequent hiddens dialog), or false if immediate refresh occurs.
	 */
	protected void refreshTargetTable(boolean deferRedraw)
	{
	    if (!deferRedraw)
	    {
	        mEditorInfo.redrawTable();
	    }
	}
	
    /**
     * Bring up context-sensitive help in response to a button click.
     */
    public void doHelp()
    {
        Component comp = mTabbedPane.getSelectedComponent();
        
        if (comp instanceof BasePropTabPanel)
        {
            BasePropTabPanel tab = (BasePropTabPanel)comp;

            // launch our context-sensitive help
            tab.launchHelp();
        }
    }

    /**
     * Respond to cancel, apply, OK, and help button clicks
     */
    public void actionPerformed(ActionEvent ae)
    {
        Object o = ae.getSource();

        if (o == mOkBtn || o == mApplyBtn)
        {
		    boolean isContinueWaitDialog = mOkBtn.getText().equals(PTResUtil.getString("PropertyContinue"));

		    // redraw is deferred when the dialog is not disposed on OK or acts as "Continue"
		    boolean invalidTabFound = doApply((!mDisposeOnOK || isContinueWaitDialog));
		    if (!invalidTabFound)
		    {
		        if (o == mOkBtn)
		        {
					mIsOKOption = true;
			        if (mDisposeOnOK)
					{
			            // reset our state if we are exiting...
			            setModifiedState(false);
			        
						dispose();
					}
					else
					{
					    setVisible(false);
					}
		        }
		        else
		        {
		            // changes are applied, so the tabs are no longer modified
		            setModifiedState(false);
		        }
		    }
        }
        else if (o == mCancelBtn)
        {
            // with wysiwyg preview need to go back to original settings when cancel is hit
            GeneralPreview.reset();


            dispose();
        }
        else if (o == mHelpBtn)
        {
            doHelp();
        }
    } 
    
    /**
     * Enable or disable Apply button, depending on whether client says something applicable has
     * changed.
     * 
     * @param enable true to enable Apply button, false to disable.
     */
    public void enableApply(boolean enable)
    {
        // Apply stays disabled unless the dialog is disposed on OK/Continue press.
        if (mDisposeOnOK)
        {
            mApplyBtn.setEnabled(enable);
        }
    }
    
	/**
	 * Tell a dialog to save its id to a member variable.  
	 * The default action is to do nothing.
	 *
	 * @param tabUsed The id of the tab used.
	 */
	protected void setLastShowedTab(int tabUsed)
	{
	}
    
    //----------------------------------------------------------
    // private methods

	/**
	 * One-time common initialization
	 * @param editorInfo pivot table editorInfo (with already-updated copy
	 * of table look ui properties if for layer properties)
	 * @param tableUIProp information about table format look that only
	 * the layer dialog needs
	 */
	private void init(PTInfo editorInfo, TableUIProperties tableUIProp)
	{
		mEditorInfo = editorInfo;
		mTableUIProp = tableUIProp;
		
		Container cont = getContentPane();

        mTabbedPane = new JTabbedPane();
    
        buildTabbedPane();
            
        cont.add(mTabbedPane, BorderLayout.CENTER);

        cont.add(mButtonsPanel, BorderLayout.SOUTH);
    
        initTabs();
	}

    //----------------------------------------------------------
    // abstract methods

    abstract protected void buildTabbedPane();
} // PTBasePropDialog
