/*
 * A modal dialog that lets the user choose, for each faceting (layer) dimension of a pivot table,
 * which category is shown, and writes that choice back into the visualization specification. The
 * constructor reads the current layer values and groups the layer variables. It then fills a
 * dimension list whose entries read "label category". Choosing a dimension refills the category
 * list, and choosing a category records its index and retitles the dimension entry. OK and Apply
 * run applyLayer, which does nothing unless the selection changed. The arrays and lists indexed by
 * dimension position are assumed to line up entry for entry.
 */
package com.qualara.pivottable.dialogs;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.GroupValueLabel;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.uitools.dialogs.UIToolDialogUtil;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.util.StringComparator;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The dialog is its own listener for all four command buttons and for both lists, so each handler
 * branches on the event source.
 */
public class GotoLayerDialog extends PTBaseDialog implements ActionListener,ListSelectionListener
{
	private PTInfo 						mEditorInfo;
    // List variables
   	private JList 						mDimensionList;
    private JList 						mCategoryList;
    
    // GoTo layer dialog buttons.    
    protected JPanel mButtonsPanel;
    private JButton mOkBtn;	    
    private JButton mCancelBtn;
    private JButton mApplyBtn;
    private JButton mHelpBtn;
    
    // GoTo Layer dialog labels.    
	private JLabel						mDynmLbl;
    
    // Layer variable data structure
    private String[] 						mLayerLabelsArray;    
    /**
     * Holds one category position per dimension. It is used as an index into the category list's
     * values and, converted to a string, as the key into that dimension's label map in applyLayer.
     */
    private int[]							mCategorySelectionArray;
    private LayerVariableListModel	mModel;
    private boolean							mIsDirty;		// set when the selection changed and has not been applied yet.
    /**
     * Holds one label map per grouped source variable. The iteration order of each map's values is
     * the order of the category list.
     */
    private ArrayList<Map<String, GroupValueLabel>>
    										mLayerLabelList;
    /**
     * Holds, for each group, the layer specs of the source variable first, followed by the specs
     * of its dependents.
     */
    private ArrayList<Vector<LayerSpecification>>
    										mDimensionLayers;
    									
    /**
     * Creates the layer panel for displaying categories of variables employed as
	 * faceting variables.
     * 
     * @param ownerFrame The owner of the dialog
     * @param bundle The resource Bundle
     * @param helpID The help ID to identify in the help system
     * @param PTInfo The table which is used to modify
     */
    public GotoLayerDialog (JFrame ownerFrame, ResourceBundle bundle, String helpID, PTInfo PTInfo) 
	{
        super(ownerFrame, PTResUtil.getString("GoToLayerCategory"), true, bundle, helpID);	

        mEditorInfo = PTInfo;
		
        // create the layer variable labels array and selection array.
        mLayerLabelsArray = EditorUtil.getLayerVariableLabels(mEditorInfo, PTResUtil.getString("GoToLayerStatSuffix"));
        // Entries that loadLayer does not overwrite stay 0, which selects the first category.
        mCategorySelectionArray = new int[mLayerLabelsArray.length];
        // The order matters: loadLayer needs the selection array allocated, and getLayerData must
        // fill mLayerLabelList before getDimensionListItems reads it.
        loadLayer();
        getLayerData();
        
    	mModel = new LayerVariableListModel(getDimensionListItems());
    	mDimensionList = new JList(mModel);
    	mCategoryList = new JList();
    	mDimensionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	mCategoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	JLabel lbDimension = new JLabel(PTResUtil.getString("GoToLayerDim"));
    	lbDimension.setDisplayedMnemonic(((Integer) PTResUtil.getObject("GoToLayerDim_KEY")).intValue());
    	lbDimension.setLabelFor(mDimensionList);
    	JLabel lbCategory = new JLabel(PTResUtil.getString("GoToLayerStat"));
    	lbCategory.setDisplayedMnemonic(((Integer) PTResUtil.getObject("GoToLayerStat_KEY")).intValue());
    	lbCategory.setLabelFor(mCategoryList);
    	// For example, a label 70 wide gives w=120, w1=96 and h1=96*15/14=102. The dimension pane
    	// is then 120x51 and the category pane 96x102.
    	int w = lbDimension.getPreferredSize().width + 50;
    	int w1 = w * 4 / 5;
    	int h1 = w1 * 15 / 14;
    	JScrollPane scrollDimem = new JScrollPane(mDimensionList);
    	JScrollPane scrollCategory = new JScrollPane(mCategoryList);
    	scrollDimem.setPreferredSize(new Dimension(w, h1 / 2));    	
    	scrollCategory.setPreferredSize(new Dimension(w1, h1));    	        
    	    	
    	mViewPanel.setLayout(new GridBagLayout());
    	// This single constraints object is reused across calls, so weightx and weighty set below
    	// carry over to every later component.
    	GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        int anchor = GridBagConstraints.FIRST_LINE_START;
        Insets insets = new Insets(4, 5, 4, 5);
        
    	// interacting. 
    	mDimensionList.addListSelectionListener(this);
    	mCategoryList.addListSelectionListener(this);
    	
    	// layout. 
    	mDynmLbl = new JLabel();
    	// Selecting the first dimension also sets mIsDirty, which is why it is cleared again after
    	// layout.
    	mDimensionList.setSelectedIndex(0);
    	gbc.weightx = 0.0;
    	addUsingGBL(mViewPanel, lbDimension, gbc, 0, 0, 1, 1, anchor, insets);
    	addUsingGBL(mViewPanel, lbCategory, gbc, 1, 0, 1, 1, anchor, new Insets(4, 15, 4, 0));
    	gbc.weightx = 1.0; 
    	addUsingGBL(mViewPanel, mDynmLbl, gbc, 2, 0, 1, 1, anchor, new Insets(4, 0, 4, 5));    	
    	addUsingGBL(mViewPanel, scrollDimem, gbc, 0, 1, 1, 1, anchor, insets);
    	gbc.weighty = 1.0;
    	// The category pane spans the label's column and the dynamic label's column, and it is the
    	// only component that takes extra height.
    	addUsingGBL(mViewPanel, scrollCategory, gbc, 1, 1, 2, 1, anchor, new Insets(4, 15, 4, 5));
    	    
    	mIsDirty = false;
    	pack();
		setLocationRelativeTo(ownerFrame);
        // The dialog is modal, so this call blocks until the dialog is disposed.
        setVisible(true);
        
    }

    /**
     * Overrides this method to invoke some documentation.
     */
    public void doHelp() 
	{
		StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_goto_layer" );		
    }
    
	/**
	 * Builds OK, Cancel, Apply and Help. They sit in a centred row when buttons go below,
	 * otherwise in a vertical stack separated by 5-pixel struts.
	 */
	protected JPanel setupCmdButtonPanel() 
	{
	    mButtonsPanel = new JPanel();
	    mButtonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

	    mOkBtn = new JButton(PTResUtil.getString("PropertyOK"));	    
	    mCancelBtn = new JButton(PTResUtil.getString("PropertyCancel"));
	    mApplyBtn = new JButton(PTResUtil.getString("PropertyApply"));
	    mApplyBtn.setMnemonic(((Integer) PTResUtil.getObject("PropertyApply_KEY")).intValue());

	    mHelpBtn = new JButton(PTResUtil.getString("PropertyHelp"));
	    EditorUtil.setupMacHelpButton(mHelpBtn);

		if ( UIToolDialogUtil.areCommandButtonsBelow() )
		{
		    mButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));				    
		   	mButtonsPanel.add(mOkBtn);		    
		   	mButtonsPanel.add(mCancelBtn);
		   	mButtonsPanel.add(mApplyBtn);
		   	mButtonsPanel.add(mHelpBtn);
		}
		else
		{
		    int gap = 5;
		    BoxLayout madialogBoxLayout = new BoxLayout(mButtonsPanel, BoxLayout.Y_AXIS);
		    mButtonsPanel.setLayout(madialogBoxLayout);			    
		   	mButtonsPanel.add(mOkBtn);
		   	mButtonsPanel.add( Box.createVerticalStrut(gap) );
		   	mButtonsPanel.add(mCancelBtn);
		   	mButtonsPanel.add( Box.createVerticalStrut(gap) );
		   	mButtonsPanel.add(mApplyBtn);
		   	mButtonsPanel.add( Box.createVerticalStrut(gap) );
		   	mButtonsPanel.add(mHelpBtn);
		}

	    // Making OK the default button means Enter applies the selection and closes the dialog.
	    getRootPane().setDefaultButton(mOkBtn);

	    mOkBtn.addActionListener(this);
	    mCancelBtn.addActionListener(this);
	    mApplyBtn.addActionListener(this);
	    mHelpBtn.addActionListener(this);
	    		    
	    return mButtonsPanel;
	}

    /**
     * Handle action event occurrences.
     * 
     * @param e The action event in question.
     */
    public void actionPerformed(ActionEvent e) 
	{
		Object source = e.getSource();		
		// Cancel only disposes, so changes already written by Apply remain in effect.
		if (source == mOkBtn) 
		{
			applyLayer();
			dispose();
		}
		else if (source == mCancelBtn) 
		{
			dispose();
		}
		else if (source == mApplyBtn) 
		{
		    applyLayer();
		}
		else if (source == mHelpBtn)
		{
			doHelp();
		}

    }
	    
	public void valueChanged(ListSelectionEvent e) 
	{
		// Intermediate adjusting events are skipped, so each selection is handled once.
		if (!e.getValueIsAdjusting()) 
		{
			Object my = e.getSource();
			if (my == mDimensionList) 
			{
				int index = mDimensionList.getSelectedIndex();
				if (index >= 0) 
				{
					mDynmLbl.setText(mLayerLabelsArray[index]);
					Map lablesMap = mLayerLabelList.get(index);
					// The position of a label in this vector is the value stored in
					// mCategorySelectionArray.
					Vector lablesVector = new Vector(lablesMap.values());
					// The listener is detached while the list is refilled. Otherwise setListData
					// and setSelectedIndex would fire the category branch and overwrite the stored
					// index for this dimension.
					mCategoryList.removeListSelectionListener(this);
					mCategoryList.setListData(lablesVector);					
					mCategoryList.setSelectedIndex(mCategorySelectionArray[index]);
					mCategoryList.addListSelectionListener(this);						
					mIsDirty = true;					
				}
			} 
			else if (my == mCategoryList) 
			{				
				int dimensionIndex = mDimensionList.getSelectedIndex();
				int categoryIndex = mCategoryList.getSelectedIndex();
				// If the selection is cleared (index -1), the stored index is reselected. That
				// re-enters this method with a valid index.
				if (categoryIndex < 0) 
				{
					mCategoryList.setSelectedIndex(mCategorySelectionArray[dimensionIndex]);
					return;
				}
				mCategorySelectionArray[dimensionIndex] = categoryIndex;
				Object currentCategoryObj = mCategoryList.getSelectedValue();
				// The model's setElementAt writes straight into its vector without firing a change
				// event, so the list is repainted explicitly.
				mModel.setElementAt(mLayerLabelsArray[dimensionIndex] + " " + currentCategoryObj, dimensionIndex);
				mDimensionList.repaint();		
				mIsDirty = true;				
			}
		}		
	}
	
	/**
	 * Pairs layer specs with dimensions by position and parses each spec's value as an integer.
	 * For example, values "2" and "0" select the third and first categories. A non-numeric value
	 * throws NumberFormatException out of the constructor.
	 */
	private void loadLayer()
	{
		
		LayerSpecification[] layerSpecs = EditorUtil.getLayerWithSourceVariable(mEditorInfo);
		int m = Math.min(layerSpecs.length, mCategorySelectionArray.length);
		for (int i = 0; i < m; ++i) 
		{
			mCategorySelectionArray[i] = Integer.parseInt(layerSpecs[i].getValue());				
		}
	}
	
	/**
	 * Groups the layer variables with their dependents and loads the label data for each group.
	 * 
	 */
	private void getLayerData() 
	{
		LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(mEditorInfo.getVisualizationSpecification());
		if (layerSpecs != null) 
		{
			ArrayList<SourceVariableSpecification> sourceVars = new ArrayList<SourceVariableSpecification>();
			Map<SourceVariableSpecification, Vector<VariableSpecification>> variblesMap = new HashMap<SourceVariableSpecification, Vector<VariableSpecification>>();
			Map<SourceVariableSpecification, Vector<LayerSpecification>> layersMap = new HashMap<SourceVariableSpecification, Vector<LayerSpecification>>();
			for (LayerSpecification layerSpec : layerSpecs) 
			{
				VariableSpecification var = layerSpec.getVariable();
				String label = var.getLabel();
				// A labelled source variable starts a new group, with its own layer spec first.
				if (label != null && label.length() > 0 && var instanceof SourceVariableSpecification) 
				{
					SourceVariableSpecification sourceVar = (SourceVariableSpecification) var;
					Vector<VariableSpecification> vector = new Vector<VariableSpecification>();
					vector.add(sourceVar);
					variblesMap.put(sourceVar, vector);
					Vector<LayerSpecification> vector2 = new Vector<LayerSpecification>();
					vector2.add(layerSpec);
					layersMap.put(sourceVar, vector2);
					sourceVars.add(sourceVar);
				} 
				else if (var.getDependsOn() != null) 
				{
					Object pVariable = var.getDependsOn();
					Vector<VariableSpecification> vector = variblesMap.get(pVariable);
					Vector<LayerSpecification> vector2 = layersMap.get(pVariable);
					if ((vector != null) && (vector2 != null)) 
					{
						vector.add(var);
						vector2.add(layerSpec);
					}					
				}
			}
			mLayerLabelList = new ArrayList<Map<String, GroupValueLabel>>();
			mDimensionLayers = new ArrayList<Vector<LayerSpecification>>();
			// Groups are loaded in the order their source variables were met, and that order
			// defines the dimension index. If getLayerSpecs returned null, both lists stay null.
			for (SourceVariableSpecification v : sourceVars) 
			{	
				loadLayerData(variblesMap.get(v), layersMap.get(v));
			}
		}
	}
	
	/**
	 * Extract the data for a given SourceVariableSpecification and it's dependents.
	 * 
	 * @param variableSpecs
	 *            list of variables.
	 * @param layerSpecs
	 *            list of layer specs.
	 */
	private void loadLayerData(Vector<VariableSpecification> variableSpecs, Vector<LayerSpecification> layerSpecs) 
	{
		// An empty group adds no entry, so later groups shift down one index.
		if (variableSpecs.size() == 0) 
		{
			return;
		}
		Map<String, GroupValueLabel> lableMap;
		RelabelSpecification[] relabelSpecs = variableSpecs.get(0).findDescendantsOfType(RelabelSpecification.class);
		// When relabel specs exist under the first variable, the map is keyed by each relabel's
		// "from" value in ascending string order. Each label is the group label prefix followed by
		// the "to" text.
		if (relabelSpecs.length > 0) 
		{
			String groupLbl = EditorUtil.getLayerGroupsLabel(layerSpecs.get(0));
			lableMap = new TreeMap<String, GroupValueLabel>(StringComparator.ASCENDING);
			for (RelabelSpecification relabelSpec : relabelSpecs) 
			{
				GroupValueLabel gvl = new GroupValueLabel();
				gvl.addValueLabel(relabelSpec.getFrom(), groupLbl + relabelSpec.getTo());				
				lableMap.put(relabelSpec.getFrom(), gvl);
			}
		}
		else 
		{
			lableMap = EditorUtil.getRelabelsMap(mEditorInfo, variableSpecs, layerSpecs);			
		}			
		// Both lists are appended together so an index refers to the same group in each.
		mLayerLabelList.add(lableMap);
		mDimensionLayers.add(layerSpecs);
	}

    private void applyLayer()
    {
    	if (!mIsDirty) 
		{
			return;
		}
		for (int i = 0; i < mDimensionLayers.size(); ++i) 
		{
			Vector<LayerSpecification> layerSpecs = mDimensionLayers.get(i);
			Map<String, GroupValueLabel> lableMap = mLayerLabelList.get(i);
			// With exactly one group, values go to the image component's current layer rather than
			// into the layer specs.
			boolean isLayer = mDimensionLayers.size() != 1;
			// The selected position becomes the map key, for example index 3 becomes "3".
			GroupValueLabel gvl = lableMap.get(String.valueOf(mCategorySelectionArray[i]));
			setLayerValues(layerSpecs, isLayer, gvl.getValue());
		}
		// The change event is fired after every group's values are set, so the chart redraws once.
		mEditorInfo.getVisualizationSpecification().fireSpecificationChangedEvent(new SpecificationChangeEvent(this, "redraw chart"));		
		if (mDimensionLayers.size() > 1) 
		{
			// With more than one group, the layer panel is removed before drawLayerAsNeeded
			// rebuilds it as needed.
			mEditorInfo.getImageComponent().removeLayerPanel();
		}
		mEditorInfo.getImageComponent().drawLayerAsNeeded();
		try 
		{
			EditorUtil.setLayerHeightConsideringControlWidth(mEditorInfo.getVisualization(), mEditorInfo);
		} 
		catch (VisualizationException e)
		{
			// A layout failure is only printed, and the table is still redrawn.
			e.printStackTrace();
		}
		mEditorInfo.redrawTable();
		// Clearing the flag makes a repeat OK or Apply with no new selection do nothing.
		mIsDirty = false;
    }
	
	/**
	 * Set the layer values.
	 * 
	 * @param layerSpecs
	 *            layer specs.
	 * @param isLayer
	 *            layer flag.
	 * @param valueStr
	 *            value strings, separated by ';'.
	 */
	private void setLayerValues(Vector<LayerSpecification> layerSpecs, boolean isLayer, String valueStr) 
	{		
		if (valueStr == null || valueStr.length() == 0) 
		{
			return;
		}			
		if(layerSpecs == null)
		{
			return;
		}
		
		// For example, "1;4" splits into ["1","4"]. In the layer case the source spec gets "1" and
		// its first dependent gets "4"; extra values or specs are ignored.
		String[] values = valueStr.split(";");
		if (isLayer) 
		{
			int m = Math.min(layerSpecs.size(), values.length);
			for (int i = 0; i < m; ++i) 
			{
				// The live spec is looked up by id in the current visualization specification
				// rather than using the stored object. Its variable's layer selection is removed
				// before the new value is set.
				LayerSpecification ls = (LayerSpecification) mEditorInfo.getVisualizationSpecification().getSpecification((layerSpecs.get(i)).getId());
				if (ls != null) 
				{
					mEditorInfo.removeLayerSelection(ls.getVariable().getId());
					ls.setValue(values[i]);
				}
			}
		}		
		else
		{
			mEditorInfo.getImageComponent().setCurrentLayer(values);
		}
	}
	
	private Vector<String> getDimensionListItems()
	{
		Vector<String> v = new Vector<String>();
		for(int i = 0; i<mLayerLabelsArray.length; i++)
		{				
			// Each entry pairs a dimension label with its currently selected category.
			v.add(mLayerLabelsArray[i] + " " + getACategoryLabel(i));
		}
		return v;
	}
	
	private String getACategoryLabel(int index)
	{
		String aCategoryLabel = null;
		Map lablesMap = mLayerLabelList.get(index);
		Vector lablesVector = new Vector(lablesMap.values());
		// The category is taken by position in the label map's value order, the same order the
		// category list shows.
		Object valueObj = lablesVector.get(mCategorySelectionArray[index]);
		GroupValueLabel categoryLabel = (GroupValueLabel)valueObj;
		aCategoryLabel = categoryLabel.toString();
		return aCategoryLabel;
	}
	
	/*
	 * customized inner class for handle the Layer display
	 * */
	class LayerVariableListModel extends DefaultListModel
	{		
		/**
		 * This is the vector built by getDimensionListItems. Updates from valueChanged go straight
		 * into it.
		 */
		Vector<String> mData;
		
		public LayerVariableListModel(Vector<String> data)
		{
			mData = data;
		}
			
		@Override
		public int getSize() 
		{
			// The size comes from the labels array, so mData must hold exactly that many entries,
			// as getDimensionListItems builds it.
			return mLayerLabelsArray.length;
		}

		@Override
		public Object getElementAt(int index) 
		{
			return mData.get(index);			
		}
		
		@Override
		public void setElementAt(Object object, int index) 
		{
			mData.setElementAt((String)object, index);
		}
	}
}
