/*
 * Footnote tab of a table properties dialog: two pairs of radio buttons choose the footnote
 * numbering format (alphabetic or numeric) and the marker position (superscript or subscript), and
 * an HTML label previews the result. The constructor builds the widgets. initTab then loads the
 * current choices from the table properties and only afterwards starts listening to the radios.
 * Selection changes refresh the preview and mark the tab modified. applyTab reads the radios, may
 * rewrite the footnotes in the visualization spec, and records old and new footnote properties as
 * an undoable edit.
 */
package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.BasePropTabPanel;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.shared.export.table_look.FootnotesProperties;
import com.qualara.shared.export.table_look.TableProperties;
import com.qualara.shared.export.table_look.undo.TablePropertiesEdit;
import com.qualara.uitools.controls.WindowsButtonGroup;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.undo.CompoundEdit;

/**
 * Panel with properties of footnotes (numbering format and superscript or subscript).
 */
public class TablePropFootnotesPanel extends BasePropTabPanel implements ItemListener {

	/** the number (without marker) for the sample footnote */
	private static final String SAMPLE_NUMBER = "12345.67";
	
		/** sample footnote */
	private JLabel mSampleLabel;

	/** Radio buttons for numbering format */
	private JRadioButton mAlphabeticRadio, mNumericRadio;

	/** Button group for numbering format */
	private WindowsButtonGroup mNumberGroup;

	/** Radio buttons for superscript and subscript */
	private JRadioButton mSuperscriptRadio, mSubscriptRadio;

	/** Button group for marker position */
	private WindowsButtonGroup mMarkerGroup;
	
	/**
	 * buildTab must run before setComponentOrder, because the two button groups that
	 * setComponentOrder registers are created inside buildTab.
	 */
	public TablePropFootnotesPanel(PTBasePropDialog parent, PTInfo editorInfo) {
		super(parent, editorInfo);
		buildTab ();
		setComponentOrder();
	}

	/**
	 * Loads the radio selections and the sample from the table properties, so it needs the widgets
	 * that buildTab created.
	 */
	protected void initTab() {
		TableProperties tableProp = mTableUIProp.getTableProp();
		//mAlphabeticRadio/mNumericRadio
		boolean alphabetic = tableProp.isAlphabeticFootnote();
		(alphabetic ? mAlphabeticRadio : mNumericRadio).setSelected(true);
		//mSuperscriptRadio/mSubscriptRadio
		boolean superscript = tableProp.isSuperscriptFootnote();
		(superscript ? mSuperscriptRadio : mSubscriptRadio).setSelected(true);
		//sample footnote
		updateSample(alphabetic, superscript);
		
		// Listeners are added only after the selections and sample above are set, so those
		// programmatic setSelected calls do not reach itemStateChanged and the tab does not start
		// out modified.
		mAlphabeticRadio.addItemListener(this);
		mNumericRadio.addItemListener(this);
		mSubscriptRadio.addItemListener(this);
		mSuperscriptRadio.addItemListener(this);
	}
	
	/**
	 * The radio states are read once at the start, so the spec update and the recorded edit below
	 * both use the same choices.
	 */
	protected void applyTab(CompoundEdit edit, boolean applyToCurrentSheetOnly) {
		boolean alphabetic = mAlphabeticRadio.isSelected();
		boolean superscript = mSuperscriptRadio.isSelected();
		
		// When the change is not limited to the current sheet, a spec undo entry is added before
		// updateFootnotes alters the spec and redraws the table.
		if (!applyToCurrentSheetOnly) {
			//add a spec edit to undo manager and update the footnotes
			mEditorInfo.getUndoManager().addSpecUndo();
			updateFootnotes(mTableUIProp.getVisSpec());
		}
		
		//Add the other edit to be undone
		Hashtable originalProperties =  mTableUIProp.getTableProp().getFootnoteProperties();
		
		// For example, numeric with subscript gives numberFormat=numeric and
		// markerPosition=subscript, paired with the original footnote properties in the edit
		// below.
		HashMap newProperties = new HashMap();
		newProperties.put("numberFormat", 
				alphabetic ? "alphabetic" : "numeric");
		newProperties.put("markerPosition", 
				superscript ? 	"superscript"
						: 	"subscript");
		
		// The edit is only constructed with the compound edit passed in; the new object is not
		// kept in this method.
		new TablePropertiesEdit(edit, 
								originalProperties, 
								newProperties,
								PTResUtil.getString("TablePropUndoEditPresName"));
	}

	protected void launchHelp() {
		StatsHelp.getStatsHelp()
		.showHelp( StatsHelp.Book.BASE,
		"idh_idd_tableprop_footnotes" );
	}

/**
 * The number format group is added before the marker group, matching their top-to-bottom order in
 * the layout.
 */
protected void setComponentOrder() {
	mComponentOrder.add(mNumberGroup);
	mComponentOrder.add(mMarkerGroup);
}

	/**
	 * The three sub-panels are built first because building them also creates the radio and label
	 * fields that initTab and the listeners use.
	 */
	private void buildTab () {
		JPanel format = createNumberFormatPanel();
		JPanel marker = createMarkerPositionPanel();
		JPanel sample = createFootnoteSamplePanel();
		
		setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
		setLayout(new GridBagLayout());
	
		GridBagConstraints gbConstraints = new GridBagConstraints();
		// The two option panels stretch across column 0 with weightx 1; the right inset of 50
		// keeps space beside them.
		gbConstraints.weightx = 1.0;
		gbConstraints.fill = GridBagConstraints.BOTH;
		PTBaseDialog.addUsingGBL(this, format, gbConstraints, 0, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(5, 5, 5, 50));
		PTBaseDialog.addUsingGBL(this, marker, gbConstraints, 0, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 50));
	
		gbConstraints.weightx = 0;
		// The sample sits in column 1, row 2. weighty 1 gives it the spare height, and fill NONE
		// keeps it at its preferred size instead of stretching.
		gbConstraints.weighty = 1.0;
		gbConstraints.fill = GridBagConstraints.NONE;
		PTBaseDialog.addUsingGBL(this, sample, gbConstraints, 1, 2, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 0, 5, 5));
	
	}

	/**
	 * Creates footnote sample panel at the bottom right
	 */
	private JPanel createFootnoteSamplePanel() {
		JPanel sample = new JPanel(new BorderLayout());
		sample.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("SampleTitle")));
		// The fixed preferred size of 150 by 120 is what the NONE fill in buildTab leaves the
		// sample at.
		sample.setPreferredSize(new Dimension(150, 120));

		// in order to use sample in html we need use Label
		JPanel samplePanel = new JPanel();
		samplePanel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		// updateSample writes into this label, so it must not be called before this panel is
		// built.
		mSampleLabel = new JLabel();
		mSampleLabel.setOpaque(true);
		mSampleLabel.setBackground(Color.white);
		// The preview font is derived at 16 points from the label's default font.
		mSampleLabel.setFont(mSampleLabel.getFont().deriveFont(16f));
		samplePanel.add(mSampleLabel);
		sample.add(samplePanel, BorderLayout.CENTER);

		return sample;
	}
	
	/**
	 * Updates the sample with parameters passed
	 * @param alphabetic - true = a, false = 1
	 * @param superscript - true = superscript marker, false = subscript marker
	 */
	private void updateSample(boolean alphabetic, boolean superscript) {
		// Builds the preview HTML. For example, alphabetic and superscript give
		// <html><p>12345.67<sup>a</sup></p></html>, while numeric and subscript give the same text
		// with <sub>1</sub>.
		final String MARKER_POSITION_TAG_BEGIN_HTML = superscript ? "<sup>" : "<sub>";
		final String MARKER_POSITION_TAG_END_HTML = superscript ? "</sup>" : "</sub>";
		final String NUMBERING_STRING = alphabetic ? "a" : "1";

		String  sample = 
			"<html><p>" 
			+ SAMPLE_NUMBER
			+ MARKER_POSITION_TAG_BEGIN_HTML 
			+ NUMBERING_STRING
			+ MARKER_POSITION_TAG_END_HTML
			+ "</p></html>";
		
		mSampleLabel.setText(sample);
	}
	
	/**
	 * Create panel with two radio buttons alphanumeric and numeric
	 * @return panel with two radio buttons
	 */
	private JPanel createNumberFormatPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("TablePropFootnotesNumFormat")));
		
		mAlphabeticRadio = new JRadioButton(PTResUtil.getString("TablePropFootnotesAlphabetic"));
		// The mnemonic resource is cast to Integer, so a resource of another type makes this throw
		// ClassCastException.
		mAlphabeticRadio.setMnemonic(((Integer)PTResUtil.getObject("TablePropFootnotesAlphabetic_KEY")).intValue());
		mNumericRadio = new JRadioButton(PTResUtil.getString("TablePropFootnotesNumeric"));
		mNumericRadio.setMnemonic(((Integer)PTResUtil.getObject("TablePropFootnotesNumeric_KEY")).intValue());
		
		// The group is kept in a field because setComponentOrder registers it.
		mNumberGroup = new WindowsButtonGroup();
		mNumberGroup.add(mAlphabeticRadio);
		mNumberGroup.add(mNumericRadio);
		
		GridBagConstraints gbConstraints = new GridBagConstraints();
		PTBaseDialog.addUsingGBL(panel, mAlphabeticRadio, gbConstraints, 0, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));
		// The same constraints object is reused, and weightx is raised only before the second
		// button is added.
		gbConstraints.weightx = 1.0;
		PTBaseDialog.addUsingGBL(panel, mNumericRadio, gbConstraints, 0, 1, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 0, 5));

		return panel;
	}
	
	/**
	 * Create panel with two radio buttons for marker positions superscript and subscript
	 * @return panel with two radio buttons
	 */
	private JPanel createMarkerPositionPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("TablePropFootnotesMarkerPos")));
		
		mSuperscriptRadio = new JRadioButton(PTResUtil.getString("TablePropFootnotesSuperscript"));
		mSuperscriptRadio.setMnemonic(((Integer)PTResUtil.getObject("TablePropFootnotesSuperscript_KEY")).intValue());
		mSubscriptRadio = new JRadioButton(PTResUtil.getString("TablePropFootnotesSubscript"));
		mSubscriptRadio.setMnemonic(((Integer)PTResUtil.getObject("TablePropFootnotesSubscript_KEY")).intValue());
		
		mMarkerGroup = new WindowsButtonGroup();
		mMarkerGroup.add(mSuperscriptRadio);
		mMarkerGroup.add(mSubscriptRadio);
		
		GridBagConstraints gbConstraints = new GridBagConstraints();
		PTBaseDialog.addUsingGBL(panel, mSuperscriptRadio, gbConstraints, 0, 0, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));
		// As in the number format panel, only the second button is added with weightx 1.
		gbConstraints.weightx = 1.0;
		PTBaseDialog.addUsingGBL(panel, mSubscriptRadio, gbConstraints, 0, 1, 1, 1, GridBagConstraints.FIRST_LINE_START,  new Insets(0, 5, 0, 5));

		return panel;
	}
	
	/**
	 * Updates footnotes with new numbering and positions.
	 */
	public static void updateFootnotes(
			VisualizationSpecification spec,
			PTInfo pivotTableInfo,
			boolean superscript,
			boolean alphabetic) {

		// modify the footnotes associated with the table
		FootnotesProperties.updateFootnotes(spec, superscript, alphabetic);

		// redraw the table to get the footnote spec changes into effect
		pivotTableInfo.redrawTable();
	}
	
	/**
	 * Passes the current radio states to the static overload. Note its argument order: superscript
	 * comes before alphabetic, the reverse of updateSample.
	 */
	private void updateFootnotes(VisualizationSpecification spec) {
		updateFootnotes(spec, mEditorInfo, mSuperscriptRadio.isSelected(), mAlphabeticRadio.isSelected());
	}

	/**
	 * One click on a radio fires a DESELECTED event for one button and a SELECTED event for the
	 * other.
	 */
	public void itemStateChanged(ItemEvent e) {
		// The sample is rebuilt only on the SELECTED event, so once per change, and it reads both
		// groups again rather than using the event source.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			updateSample(mAlphabeticRadio.isSelected(), mSuperscriptRadio.isSelected());
		}
		// This runs on both SELECTED and DESELECTED events, so any change of choice marks the tab
		// modified.
		setModifiedState(true);
	}
}
