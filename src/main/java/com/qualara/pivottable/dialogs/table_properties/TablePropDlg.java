package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.BasePropTabPanel;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.dialogs.BaseDialog;
import com.qualara.uitools.dialogs.DlgFocusTraversalPolicy;

import java.awt.Component;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.FocusTraversalPolicy;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The Table Properties dialog.
 */
public class TablePropDlg extends PTBasePropDialog implements ChangeListener 
{
	/**
	 * Panel with general table properties.
	 */
	private TablePropGeneralPanel mGeneral;

	/**
	 * Panel with cell properties.
	 */
	private TablePropCellFormatsPanel mCellFormat;

	/**
	 * Panel with border properties.
	 */
	private TablePropBordersPanel mBorder;
	
	/**
	 * Panel with printing properties.
	 */
	private TablePropPrintingPanel mPrinting;
	
	/** stores last showed tab */
	private static int mLastShowedTab = 0;

	/** vector with all change listeners */
	protected Vector<IPreviewChangeConnector> mChangeListeners = new Vector<IPreviewChangeConnector>();

	/** 
	 * Constructs a Table Properties dialog.
	 * @param parent the parent frame
	 * @param xliffBundle xliff resources
	 * @param helpRef the help reference
	 * @param info the base information class
	 * @param tableUIProp the table UI properties
	 */
	public TablePropDlg(JFrame parent,ResourceBundle xliffBundle, String helpRef, 
				PTInfo info, TableUIProperties tableUIProp) 
	{
		super(parent, PTResUtil.getString( "TablePropTitle" ), xliffBundle, helpRef, info,
				tableUIProp);

		addChangeConnector( mGeneral );
		addChangeConnector(mCellFormat);
		addChangeConnector(mBorder);
		addChangeConnector(mPrinting);
	}

	/** 
	 * Constructs a Table Properties dialog.
	 * @param parent the parent base dialog
	 * @param xliffBundle xliff resources
	 * @param helpRef the help reference
	 * @param info the base information class
	 * @param tableUIProp the table UI properties
	 */
	public TablePropDlg(BaseDialog parent,ResourceBundle xliffBundle, String helpRef, 
			PTInfo info, TableUIProperties tableUIProp) 
	{
		super(parent, PTResUtil.getString( "TablePropTitle" ), xliffBundle, helpRef, info,
				tableUIProp);

		addChangeConnector( mGeneral );
		addChangeConnector(mCellFormat);
		addChangeConnector(mBorder);
		addChangeConnector(mPrinting);
	}
	
	/**
	 *  Builds the Table Properties tabbed pane.
	 */
	protected void buildTabbedPane()
	{
		/* instantiate each of the Table Properties panels */
		mGeneral = new TablePropGeneralPanel( this, mEditorInfo);		
		TablePropFootnotesPanel footnotes = 
			new TablePropFootnotesPanel(this, mEditorInfo);
		mCellFormat = new TablePropCellFormatsPanel( this, mEditorInfo);
		mBorder = new TablePropBordersPanel( this, mEditorInfo );
		mPrinting = new TablePropPrintingPanel( this, mEditorInfo);
		
		/* enumerate pages */
		mGeneral.setTabID(0);
		footnotes.setTabID(1);
		mCellFormat.setTabID(2);
		mBorder.setTabID(3);
		mPrinting.setTabID(4);

		/* add each tab to container */
		mTabbedPane.addTab( PTResUtil.getString( "TableGeneralTitle"), mGeneral );
		mTabbedPane.addTab( PTResUtil.getString("TableFootnotesTitle"), footnotes);
		mTabbedPane.addTab( PTResUtil.getString( "TableCellFormatsTitle"), mCellFormat );
		mTabbedPane.addTab( PTResUtil.getString( "TableBordersTitle"), mBorder );
		mTabbedPane.addTab( PTResUtil.getString("TablePrintingTitle"), mPrinting);
		
		/* set the last showed tab as it was selected previously */
		mTabbedPane.setSelectedIndex(mLastShowedTab);
		
		mTabbedPane.addChangeListener(this);

	}
	
	/**
	 * Adds a {@link IPreviewChangeConnector} to a vector with all listeners
	 * @param listener
	 */
	public void addChangeConnector( IPreviewChangeConnector listener )
	{
		if( !mChangeListeners.contains( listener ))
			mChangeListeners.add( listener );
	}
		
	/**
	 * Removes a {@link IPreviewChangeConnector} from a vector with all listeners
	 * @param listener
	 */
	public void removeChangeConnector( IPreviewChangeConnector listener )
	{
		mChangeListeners.remove( listener );
	}
	
	/**
	 * Notifies all listeners registered for scale changes
	 */	
	public void firePreviewScaleChangeEvent()
	{
		for( IPreviewChangeConnector listener : mChangeListeners )
			listener.scaleChanged();
	}
	
	/**
	 * Notifies all listeners registered for xml changes
	 */
	public void firePreviewXmlChangeEvent()
	{
		for( IPreviewChangeConnector listener : mChangeListeners )
			listener.xmlChanged();
	}

	/* Sets up the focus traversal order for the selected tab, followed by the
	 * command buttons and the tabbed pane.
	 */
	public void stateChanged( ChangeEvent e )
	{
		BasePropTabPanel tab = (BasePropTabPanel)mTabbedPane.getSelectedComponent();
		Vector components = tab.getComponentOrder();
		FocusTraversalPolicy order;

		if( components == null || components.isEmpty() )
			order = new DefaultFocusTraversalPolicy();
		else
		{
			for( Component comp : mCmdButtonPanel.getComponents())
			{
				if( !components.contains( comp ))
					components.add( comp );
			}

			if( !components.contains( mTabbedPane ))
				components.add( mTabbedPane );

			order = new DlgFocusTraversalPolicy( components, false );
		}

		tab.setFocusable( true );

		/* The transfer focus down cycle only works when the container is a cycle root.
		 */
		setFocusCycleRoot( true );

		setFocusTraversalPolicy( order );

		mBorder.hideColorPopup();
	}
	
	/**
	 * sets the last showed tab
	 * @param showedTab
	 */
	protected void setLastShowedTab(int showedTab)
	{
		mLastShowedTab = showedTab;
	}	
}
