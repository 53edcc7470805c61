/*
 * Edits the text alignment, the four cell margins and the decimal offset of the items selected in
 * a pivot table, and shows a live preview of the pending settings. The constructor lays out the
 * controls and gets a preview visualization spec that the dialog's subtabs share. initTab then
 * creates spinners for the user's measurement unit, reads the first selected item's stored style
 * into the controls, and only at the end registers the radio-button listeners. Each user edit sets
 * a per-property dirty flag and repaints the preview; painting writes the current choices into the
 * preview spec's "labelingStyle". applyTab then walks every selected item, chooses a style target
 * by item kind, writes the properties flagged dirty, and clears the decimal offset when the offset
 * field is disabled.
 */
package com.qualara.pivottable.dialogs.cell_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.BasePropTabPanel;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.export.table_export.BaseImageRenderer;
import com.qualara.shared.export.table_look.CellFormatsProperties;
import com.qualara.shared.export.table_look.VizXMLTableCellStyle;
import com.qualara.uitools.controls.NumberSpinner;
import com.qualara.uitools.controls.WindowsButtonGroup;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.uitools.util.IOptionConstants;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.CompoundEdit;

/**
 * Acts as the listener for its own controls. ActionListener handles the eight alignment radio
 * buttons and ChangeListener handles the five spinners. Both handlers set dirty flags, repaint the
 * preview and call setModifiedState.
 */
public class CellAlignmentPanel extends BasePropTabPanel implements ActionListener, ChangeListener {

	/**
	 * Preview spec shared with the dialog's other subtabs through getVisSpec/setVisSpec.
	 * updateSampleSpec mutates its "labelingStyle" on every paint of the preview, so changes made
	 * by any subtab persist between paints.
	 */
	private VisualizationSpecification mPreviewVisSpec;
	/**
	 * actionPerformed and stateChanged repaint it after every control change, so the sample image
	 * reflects the pending, not yet applied, values.
	 */
	private JPanel mPreviewPanel;  // 预览区域面板
	private JRadioButton mLeftAlign;
	private JRadioButton mHorzCenterAlign;
	private JRadioButton mRightAlign;
	/**
	 * "Mixed" is never rendered literally in the preview: updateSampleSpec turns it into right
	 * alignment when mIsNumber is set and into left alignment otherwise.
	 */
	private JRadioButton mMixedAlign;
	private JRadioButton mDecimalAlign;
	/**
	 * The offset spinner is first built in points (0 to 36, step 1) by createHorzAlignPanel.
	 * createSpinnersByUnit replaces it during initTab with one that matches the unit preference,
	 * and refreshMarginPanel puts the replacement into mOffSetSpinnerPanel.
	 */
	private NumberSpinner mSpinner;
	private JRadioButton mTopAlign;
	private JRadioButton mVertCenterAlign;
	private JRadioButton mBottomAlign;
	/**
	 * The margin spinners exist only after createSpinnersByUnit has run in initTab. The preview
	 * and apply paths read their editor text fields (mTopTextField and so on), not the spinner
	 * values.
	 */
	private NumberSpinner mMarginTop;
	private NumberSpinner mMarginLeft;
	private NumberSpinner mMarginRight;
	private NumberSpinner mMarginBottom;

	/**
	 * Current horizontal choice, kept in step with the radio buttons by actionPerformed, the load
	 * methods and setHorAlign. setNewAlignment turns it into the style strings that are written to
	 * specs.
	 */
	private HorzAlignType mHorzAlign = HorzAlignType.Center;
	private VerticalAlignmentType mVertAlign = VerticalAlignmentType.Center;
	private boolean isAlignModified = false;
	/**
	 * Editor of the offset spinner. Its enabled state, not a separate flag, decides in the preview
	 * and apply paths whether a decimal offset is written or cleared.
	 */
	private JTextField mDecimalTextField;
	private JTextField mTopTextField;
	private JTextField mBottomTextField;
	private JTextField mLeftTextField;
	private JTextField mRightTextField;
	private JPanel mMarginPanel;

	/**
	 * Holds the offset spinner and its unit label. refreshMarginPanel refills it whenever the
	 * spinners are recreated. It is enabled only while Decimal alignment is selected.
	 */
	private JPanel mOffSetSpinnerPanel;
	private JLabel mOffsetLbl;
	/**
	 * Set in initTab when the first selected data cell has a number format, or when no cell spec
	 * can be found for it. Read only when the preview resolves Mixed alignment.
	 */
	private boolean mIsNumber = false;
	/**
	 * applyTab() sets this to true around its call of applyTab(null, true), so that call records
	 * no spec undo; any other caller of applyTab(edit, inTabSwitch) gets one undo per call.
	 */
	private boolean mIsUndoDiabled = false;// To know whether to create an undo
											// or not.

	/*
	 * If the Horizontal Align Radio button is selected.
	 */
	private boolean mIsHorzAlignDirty = false;

	/*
	 * If the Verical Align Radio button is selected.
	 */
	private boolean mIsVertAlignDirty = false;

	/*
	 * If the Marginn Top, Bottom, etc has changed.
	 */
	private boolean mIsMarginTopDirty = false;
	/**
	 * Creating the spinners in initTab registers this panel as their change listener. The later
	 * setValue calls that load stored margins therefore fire stateChanged and set these flags,
	 * which is why initTab resets them before returning.
	 */
	private boolean mIsMarginBottomDirty = false;
	private boolean mIsMarginLeftDirty = false;
	private boolean mIsMarginRightDirty = false;

	/*
	 * If the user as Chnaged the Offest value.
	 */
	private boolean mIsOffSetDirty = false;

	/**
	 * setNewAlignment maps each constant to a style string ("left", "center", "right", "mixed",
	 * "decimal"). setHorAlign uses its own integer codes, which differ from this declaration
	 * order: 1 is Right and 2 is Center.
	 */
	enum HorzAlignType {
		Left, Center, Right, Mixed, Decimal
	};

	/**
	 * Builds the controls first, then reuses or creates the shared preview spec. IOException and
	 * VisualizationException from parsing are only logged, so construction still completes.
	 */
	public CellAlignmentPanel(final PTBasePropDialog dialog, final PTInfo editorInfo) {
		super(dialog, editorInfo);

		buildTab();

		try {
			if (dialog.getVisSpec() == null) {
				/*
				 * init the Preview vis.
				 */
				final String strXML = CellPreviewString.sChartXMLPattern1 + CellFormatPanel.sCellValue
						+ CellPreviewString.sChartXMLPattern2;
				// The preview document is the sample cell value placed between the two fixed XML
				// pattern strings.
				mPreviewVisSpec = new VisualizationSpecification(new StringReader(strXML));
				// Storing the spec on the dialog sends every later subtab constructed with this
				// dialog into the else branch, so all of them edit and draw the same preview spec.
				dialog.setVisSpec(mPreviewVisSpec);
			} else {
				// the subtabs need to share a common Preview Vis spec
				mPreviewVisSpec = dialog.getVisSpec();
			}
		} catch (final IOException e) {
			PvtLogger.printStackTrace(e);
		} catch (final VisualizationException e) {
			PvtLogger.printStackTrace(e);
		}

	}
	
	/**
	 * Creates the panel without building its controls.
	 */
	public CellAlignmentPanel(final PTInfo editorInfo) {
		// Only the base state is set up. No radio buttons, spinners or preview spec exist, so
		// methods such as initTab, applyTab and the event handlers need an instance built with the
		// two-argument constructor.
		super(null, editorInfo);
	}

	/*
	 * This method is used to create the controls
	 */
	private void buildTab() {
		// The panels are stacked in this order, one per GridBagLayout row, from top to bottom:
		// preview, horizontal alignment, vertical alignment, margins.
		mPreviewPanel = createPreviewPanel();

		final JPanel horzAlignPanel = createHorzAlignPanel();

		final JPanel vertAlignPanel = createVertAlignPanel();

		// Created empty here. refreshMarginPanel fills it during initTab, once the measurement
		// unit and the spinners for it are known.
		mMarginPanel = createMarginPanel();

		setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
		setLayout(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.00;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		int row = 0;

		PTBaseDialog.addUsingGBL(this, mPreviewPanel, gbc, 0, row++, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(5, 5, 5, 5));
		PTBaseDialog.addUsingGBL(this, horzAlignPanel, gbc, 0, row++, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(
				0, 5, 5, 5));
		PTBaseDialog.addUsingGBL(this, vertAlignPanel, gbc, 0, row++, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(
				0, 5, 5, 5));

		// Only the last row gets vertical weight, so the margin panel takes all extra height and
		// the three panels above stay at their preferred heights at the top.
		gbc.weighty = 1.00;
		PTBaseDialog.addUsingGBL(this, mMarginPanel, gbc, 0, row++, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0,
				5, 5, 5));
	}

	/*
	 * Cretaes the Preview panel, and its components.
	 */
	private JPanel createPreviewPanel() {
		final JPanel previewPanel = new JPanel();
		previewPanel.setLayout(new GridBagLayout());
		previewPanel.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("CellFontPreview")));

		// Regenerates the sample image on every paint from the current control state, so it needs
		// no cached image; repaint() alone is enough to refresh it.
		final JPanel preview = new JPanel() {
			@Override
			protected void paintComponent(final Graphics g) {
				super.paintComponent(g);

				final Graphics2D g2 = (Graphics2D) g;
				// updateSampleSpec returns true on every path that completes, so this test does
				// not skip drawing in the shown code.
				if (updateSampleSpec()) {
					try {
						final Visualization vis = VisualizationFactory.getInstance().makeVisualization(
								mPreviewVisSpec);
						final Dimension size = getSize();
						// The width keeps a 10-pixel margin but is never below 150: a 400-pixel
						// panel renders at 390, a 120-pixel panel at 150. The height is fixed at
						// 50 to match the preferred size set below.
						size.width = Math.max(size.width - 10, 150);
						vis.setOutputSize(size.width, 50);
						vis.setRenderingHints(BaseImageRenderer.getRendingHints());
						g2.drawImage(vis.makeImage(), 0, 0, null);
					} catch (final Exception ve) {
						PvtLogger.printStackTrace(ve);
					}

				}

			}
		};
		preview.setPreferredSize(new Dimension(150, 50));
		preview.setBorder(BorderFactory.createLineBorder(Color.black));
		previewPanel.add(preview);
		return previewPanel;
	}

	/*
	 * Creates the Horz Align panel, and its components.
	 */
	private JPanel createHorzAlignPanel() {
		final JPanel horzAlignPanel = new JPanel();
		horzAlignPanel.setLayout(new GridBagLayout());
		horzAlignPanel.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("CellFontHorzAlign")));

		mLeftAlign = new JRadioButton(PTResUtil.getString("CellFontLeft"));
		// The mnemonic resources are cast to Integer, so a resource stored as any other type fails
		// here with ClassCastException when the panel is built.
		mLeftAlign.setMnemonic(((Integer) PTResUtil.getObject("CellFontLeft_KEY")).intValue());

		mHorzCenterAlign = new JRadioButton(PTResUtil.getString("CellFontHCenter"));
		mHorzCenterAlign.setMnemonic(((Integer) PTResUtil.getObject("CellFontHCenter_KEY")).intValue());

		mRightAlign = new JRadioButton(PTResUtil.getString("CellFontRight"));
		mRightAlign.setMnemonic(((Integer) PTResUtil.getObject("CellFontRight_KEY")).intValue());

		mMixedAlign = new JRadioButton(PTResUtil.getString("CellFontMixed"));
		mMixedAlign.setMnemonic(((Integer) PTResUtil.getObject("CellFontMixed_KEY")).intValue());

		mDecimalAlign = new JRadioButton(PTResUtil.getString("CellFontDecimal"));
		mDecimalAlign.setMnemonic(((Integer) PTResUtil.getObject("CellFontDecimal_KEY")).intValue());

		// Groups the five horizontal choices. Only actionPerformed and the load methods keep
		// mHorzAlign in step with whichever button is selected.
		final WindowsButtonGroup horzGroup = new WindowsButtonGroup();
		horzGroup.add(mLeftAlign);
		horzGroup.add(mHorzCenterAlign);
		horzGroup.add(mRightAlign);
		horzGroup.add(mMixedAlign);
		horzGroup.add(mDecimalAlign);

		mOffsetLbl = new JLabel(PTResUtil.getString("CellFontOffset"));
		mOffsetLbl.setDisplayedMnemonic(((Integer) PTResUtil.getObject("CellFontOffset_KEY")).intValue());

		// Placeholder spinner in points, which createSpinnersByUnit replaces during initTab.
		// setLabelFor binds the offset mnemonic to this first spinner.
		mSpinner = new NumberSpinner(0, 0, 36, true, 1);
		mOffsetLbl.setLabelFor(mSpinner);
		final FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		flowLayout.setVgap(0);
		flowLayout.setHgap(10);

		mOffSetSpinnerPanel = new JPanel(flowLayout);
		mOffSetSpinnerPanel.add(mSpinner);
		mOffSetSpinnerPanel.add(new JLabel(PTResUtil.getString("CellFontPt")));

		// Grid layout: row 0 holds Left, Center and Right; row 1 holds Mixed and Decimal; row 2
		// holds the offset label, indented 25 pixels under the Decimal column, with the spinner
		// panel in column 3.
		int row = 0;

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		PTBaseDialog.addUsingGBL(horzAlignPanel, mLeftAlign, gbc, 0, row, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 5, 5, 5));
		PTBaseDialog.addUsingGBL(horzAlignPanel, mHorzCenterAlign, gbc, 1, row, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 5, 5, 5));
		PTBaseDialog.addUsingGBL(horzAlignPanel, mRightAlign, gbc, 2, row++, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 5, 5, 5));

		PTBaseDialog.addUsingGBL(horzAlignPanel, mMixedAlign, gbc, 0, row, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 5, 5, 5));
		PTBaseDialog.addUsingGBL(horzAlignPanel, mDecimalAlign, gbc, 1, row++, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 5, 5, 5));

		PTBaseDialog.addUsingGBL(horzAlignPanel, mOffsetLbl, gbc, 1, row, 2, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 25, 5, 5));
		// Only the spinner panel's column gets horizontal weight, so extra width goes to the right
		// of the controls and the radio buttons keep their positions.
		gbc.weightx = 1.0;
		PTBaseDialog.addUsingGBL(horzAlignPanel, mOffSetSpinnerPanel, gbc, 3, row, 1, 1,
				GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 0, 5));

		return horzAlignPanel;
	}

	/*
	 * Cretes the Vert align panel
	 */
	private JPanel createVertAlignPanel() {
		final JPanel vertAlignPanel = new JPanel();
		vertAlignPanel.setLayout(new GridBagLayout());
		vertAlignPanel.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("CellFontVertAlign")));

		mTopAlign = new JRadioButton(PTResUtil.getString("CellFontTop"));
		mTopAlign.setMnemonic(((Integer) PTResUtil.getObject("CellFontTop_KEY")).intValue());

		mVertCenterAlign = new JRadioButton(PTResUtil.getString("CellFontVCenter"));
		mVertCenterAlign.setMnemonic(((Integer) PTResUtil.getObject("CellFontVCenter_KEY")).intValue());

		mBottomAlign = new JRadioButton(PTResUtil.getString("CellFontBottom"));
		mBottomAlign.setMnemonic(((Integer) PTResUtil.getObject("CellFontBottom_KEY")).intValue());

		final WindowsButtonGroup vertGroup = new WindowsButtonGroup();
		vertGroup.add(mTopAlign);
		vertGroup.add(mVertCenterAlign);
		vertGroup.add(mBottomAlign);

		int row = 0;
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;

		PTBaseDialog.addUsingGBL(vertAlignPanel, mTopAlign, gbc, 0, row++, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 5, 5, 5));
		PTBaseDialog.addUsingGBL(vertAlignPanel, mVertCenterAlign, gbc, 0, row++, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 5, 5, 5));
		// The bottom button gets the weight, so its column takes the extra width, and it gets a
		// zero bottom inset to close the group.
		gbc.weightx = 1.0;
		PTBaseDialog.addUsingGBL(vertAlignPanel, mBottomAlign, gbc, 0, row++, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 5, 0, 5));

		return vertAlignPanel;
	}

	/*
	 * Creates the Margins panel.
	 */
	private JPanel createMarginPanel() {
		// Returns only a titled, empty container. Its contents depend on the unit and are built
		// later by refreshMarginPanel.
		final JPanel marginPanel = new JPanel();
		marginPanel.setLayout(new GridBagLayout());
		marginPanel.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("CellFontMargins")));
		return marginPanel;
	}

	/*
	 * Initializes a sample vis.
	 */
	private boolean updateSampleSpec() {
		// This is the cheapest way to operate on the previewvis spec styling.
		// We could otherwise use FormatPropertiesUtil to iterate through the
		// the specs.
		final StyleSpecification style = (StyleSpecification) mPreviewVisSpec
				.getSpecification("labelingStyle");

		// Uses the same setNewAlignment mapping as the apply path, so the preview and the stored
		// specs use identical alignment strings.
		final HashMap<String, String> alignInfo = new HashMap<String, String>();
		setNewAlignment(alignInfo);

		final String horAlignStr = alignInfo.get("textAlignment");
		final String verAlignStr = alignInfo.get("labelLocationVertical");

		// Mixed is resolved here, and no horizontal label location is set for it. For example, a
		// numeric first cell shows as "right" and a text cell as "left".
		if ("mixed".equals(horAlignStr)) {
			if (mIsNumber) {
				EditorUtil.setValue(style, "textAlignment", "right", false, false);
			} else {
				EditorUtil.setValue(style, "textAlignment", "left", false, false);
			}
		} else {
			EditorUtil.setValue(style, "textAlignment", horAlignStr, false, false);
			// Only left ("negative") and right ("positive") produce a horizontal location. For
			// center and decimal the style keeps whatever horizontal location an earlier paint
			// wrote.
			final String align = alignInfo.get("labelLocationHorizontal");
			if (align != null && align.length() > 0) {
				EditorUtil.setValue(style, "labelLocationHorizontal", align, false, false);
			}
		}
		EditorUtil.setValue(style, "labelLocationVertical", verAlignStr, false, false);

		// The unit suffix is added to the raw editor text, for example "4" + "pt" gives "4pt" and
		// "0.25" + "in" gives "0.25in". This requires the text fields that initTab attaches.
		final String mUnit = EditorUtil.getMeasurementUnit(mEditorInfo);
		// Unlike the apply path, the preview writes all four margins on every paint, whether or
		// not they are dirty, so it always shows the full current state.
		EditorUtil.setValue(style, "margin-left", mLeftTextField.getText() + mUnit, false, false);
		EditorUtil.setValue(style, "margin-right", mRightTextField.getText() + mUnit, false, false);
		EditorUtil.setValue(style, "margin-top", mTopTextField.getText() + mUnit, false, false);
		EditorUtil.setValue(style, "margin-bottom", mBottomTextField.getText() + mUnit, false, false);

		// An enabled offset field (Decimal chosen) writes its value; otherwise the decimal offset
		// is removed from the preview style.
		if (mDecimalTextField.isEnabled()) {
			EditorUtil
					.setValue(style, "decimal-offset", mDecimalTextField.getText() + mUnit, false, false);
		} else {
			style.setDecimalOffset(null);
		}

		return true;

	}

	/*
	 * Sets the new align to the Map.
	 */
	private void setNewAlignment(final HashMap<String, String> map) {

		// Each null starts a value that stays null if the matching enum field holds no listed
		// constant; callers then pass null on to EditorUtil.setValue.
		String horzAlignStr = null;
		String vertAlignStr = null;

		if (mHorzAlign == HorzAlignType.Left) {
			horzAlignStr = "left";
		} else if (mHorzAlign == HorzAlignType.Center) {
			horzAlignStr = "center";
		} else if (mHorzAlign == HorzAlignType.Right) {
			horzAlignStr = "right";
		} else if (mHorzAlign == HorzAlignType.Mixed) {
			horzAlignStr = "mixed";
		} else if (mHorzAlign == HorzAlignType.Decimal) {
			horzAlignStr = "decimal";
		}

		// Vertical choices map to relative locations: Top to "positive", Center to "center",
		// Bottom to "negative". The load methods apply the reverse mapping from
		// RelativeLocationType.
		if (mVertAlign == VerticalAlignmentType.Top) {
			vertAlignStr = "positive";
		} else if (mVertAlign == VerticalAlignmentType.Center) {
			vertAlignStr = "center";
		} else if (mVertAlign == VerticalAlignmentType.Bottom) {
			vertAlignStr = "negative";
		}

		// Both keys are put on every call. "labelLocationHorizontal" is added only for left and
		// right, so every caller checks it for null or empty before writing it.
		map.put("textAlignment", horzAlignStr);
		map.put("labelLocationVertical", vertAlignStr);
		if ("left".equals(horzAlignStr)) {
			map.put("labelLocationHorizontal", "negative");
		} else if ("right".equals(horzAlignStr)) {
			map.put("labelLocationHorizontal", "positive");
		}

	}

	protected boolean isAlignModified() {
		return isAlignModified;
	}

	/**
	 * Called at the end of initTab, after the defaults and load methods have used doClick and
	 * setSelected. When no listener was registered earlier, those programmatic selections do not
	 * reach actionPerformed or mark alignment dirty.
	 */
	private void addListeners() {
		mLeftAlign.addActionListener(this);
		mHorzCenterAlign.addActionListener(this);
		mRightAlign.addActionListener(this);
		mMixedAlign.addActionListener(this);
		mDecimalAlign.addActionListener(this);

		mTopAlign.addActionListener(this);
		mVertCenterAlign.addActionListener(this);
		mBottomAlign.addActionListener(this);

	}

	@Override
	protected void initTab() {
		// Must run first: it creates the margin and offset spinners and their text fields, which
		// the load methods and the preview use, and it registers the change listeners that make
		// the dirty-flag reset below necessary.
		createSpinnersByUnit();
		final String mUnit = EditorUtil.getMeasurementUnit(mEditorInfo);

		// Defaults
		mIsNumber = false;
		// Defaults shown when nothing is stored for the selection: Mixed horizontal, vertical
		// center, and the offset group disabled. The load methods below overwrite them.
		mMixedAlign.doClick();
		mVertCenterAlign.setSelected(true);
		setEnabledForOffsetGroup(false);

		final ArrayList<WhereSpecification> labelWhere = EditorUtil.getLabelWhereArray(mEditorInfo);
		final VisualizationSpecification visSpec = mEditorInfo.getVisualizationSpecification();
		final SelectionMgr selectionMgr = mEditorInfo.getSelectionMgr();
		// Only the first selected item seeds the controls. Other selected items may hold different
		// values and are overwritten by apply only for the properties the user changes.
		if (selectionMgr.size() > 0) {

			// Read data from the first cell ,and use it in the init state for
			// the subtab
			final IPvtSelectItem selItem = selectionMgr.get(0);
			// Data cells try a chain of specs: the script-specific one, replaced by the data
			// area's common cell when it is not a data-cell spec; the common cell if none was
			// found; and finally getSetCellPropertySpec.
			if (EditorUtil.isDataCell(selItem)) {
				SetCellPropertiesSpecification cellSpec = selectionMgr.getSetCellPropertySpecForScript(selItem,
						mEditorInfo);
				if (cellSpec != null) {
					if (!selectionMgr.isDataCell(cellSpec)) {
						cellSpec = selectionMgr.getCommonCellForDataArea(mEditorInfo);
					}

				}
				if (null == cellSpec) {
					cellSpec = selectionMgr.getCommonCellForDataArea(mEditorInfo);
				}

				if (null == cellSpec) {
					cellSpec = selectionMgr.getSetCellPropertySpec(selItem, mEditorInfo);
				}

				// A found spec is loaded and marks the cell numeric only if it has a number
				// format. When no spec exists at all, the cell is treated as numeric, so Mixed
				// previews right-aligned.
				if (cellSpec != null) {
					loadDataCellProperty(cellSpec, mUnit);

					if (EditorUtil.hasNumberFormat(cellSpec)) {
						mIsNumber = true;
					}
				} else {
					mIsNumber = true;
				}

			} else if (EditorUtil.isCornerCell(selItem)) {
				// Corner cells, footnotes and table titles are looked up by item name in the live
				// visualization spec. A missing spec leaves the defaults in place.
				final AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(selItem.getName());
				if (spec != null) {
					loadCornerCellProperty(spec, mUnit);
				}
			} else if (EditorUtil.isDimensionTitle(selItem)) {
				loadDimensionCellProperty(selItem, mUnit, labelWhere);
			} else if (EditorUtil.isFootnote(mEditorInfo, selItem)) {
				final AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(selItem.getName());
				if (spec != null) {
					loadLabelFrameProperty(spec, mUnit);
				}
			} else if (EditorUtil.isTableTitle(mEditorInfo, selItem)) {
				final AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(selItem.getName());
				if (spec != null) {
					loadLabelFrameProperty(spec, mUnit);
				}
			}
		}

		// Loading values into the spinners is not a user edit.
		mIsMarginTopDirty = false;
		mIsMarginBottomDirty = false;
		mIsMarginLeftDirty = false;
		mIsMarginRightDirty = false;
		mIsOffSetDirty = false;

		// Registered last, so the programmatic selections made above are not treated as user edits
		// on a first init.
		addListeners();
	}

	/**
	 * Applies with no compound edit and inTabSwitch set, suppressing the undo, then clears only
	 * the two alignment dirty flags. The margin and offset flags stay set after this call.
	 */
	public void applyTab() {
		mIsUndoDiabled = true;// After the apply we dont want to create many
								// undoes
		applyTab(null, true);
		mIsUndoDiabled = false;
		mIsVertAlignDirty = false;
		mIsHorzAlignDirty = false;
	}

	/*
	 * Sets the vertical align to Dirty state.
	 */
	public void setVerAlign(final VerticalAlignmentType verAlign) {
		// Updates only the field and the flag. The radio buttons and the preview are not changed
		// here, so they can show another value until the next load or repaint.
		mVertAlign = verAlign;
		mIsVertAlignDirty = true;
	}

	/*
	 * Sets the hroizontal align to Dirty state.
	 * 0 = left, 1 = right, 2 = center, 3 = mixed, 4 = decimal.
	 */
	public void setHorAlign(final int newname) {
		// A code outside 0 to 4 throws before the dirty flag is set, so mIsHorzAlignDirty stays
		// unchanged on bad input.
		switch (newname) {
		case 0:
			mHorzAlign = HorzAlignType.Left;
			break;
		case 1:
			mHorzAlign = HorzAlignType.Right;
			break;
		case 2:
			mHorzAlign = HorzAlignType.Center;
			break;
		case 3:
			mHorzAlign = HorzAlignType.Mixed;
			break;
		case 4:
			mHorzAlign = HorzAlignType.Decimal;
			break;

		default:
			throw new IllegalArgumentException();
		}
		mIsHorzAlignDirty = true;
	}

	/**
	 * Writes the pending values into every selected item. One spec-level undo is recorded before
	 * any change, and only when the selection is not empty and mIsUndoDiabled is false.
	 */
	@Override
	protected void applyTab(final CompoundEdit edit, final boolean inTabSwitch) {
		ArrayList<WhereSpecification> labelWhere = EditorUtil.getLabelWhereArray(mEditorInfo);
		final VisualizationSpecification visSpec = mEditorInfo.getVisualizationSpecification();

		// In pt, in, cm
		final String mUnit = EditorUtil.getMeasurementUnit(mEditorInfo);

		final SelectionMgr selectionMgr = mEditorInfo.getSelectionMgr();
		if (selectionMgr.size() > 0 && !mIsUndoDiabled) {
			mEditorInfo.getUndoManager().addSpecUndo();
		}

		// Each item is dispatched by kind, in the same order of tests as initTab uses: data cell,
		// corner cell, dimension title, footnote, table title. Items of any other kind are
		// skipped.
		for (final IPvtSelectItem selItem : selectionMgr) {
			if (EditorUtil.isDataCell(selItem)) {

				// Items with a selection shape are resolved by facet context: with no facet
				// context the lookup and creation use flag 0, otherwise flag 1.
				if (selItem.getSelectionShape() != null) {
					final String[] context = (String[]) selItem.getItemInfo().get(ItemInfo.FACET_KEY);

					// Flag 0 when the item has no facet context, 1 otherwise.
					if (context == null) {
						// The exact matching spec is looked up while related specs are collected
						// into the list. A new spec is created if none matches, and the same
						// alignment goes to that spec and to every spec in the list.
						final ArrayList<SetCellPropertiesSpecification> list = new ArrayList<SetCellPropertiesSpecification>();
						SetCellPropertiesSpecification cellSpec = EditorUtil.getExactSetCellPropertySpecForDataCell(
								selItem, mEditorInfo, list, 0);

						if (cellSpec == null) {
							cellSpec = EditorUtil.createSetCellPropertiesSpec(selItem, mEditorInfo, 0);
						}

						applyDataCellProperty(cellSpec, mUnit);

						for (final SetCellPropertiesSpecification item : list) {
							applyDataCellProperty(item, mUnit);
						}
					} else {
						final ArrayList<SetCellPropertiesSpecification> list = new ArrayList<SetCellPropertiesSpecification>();
						SetCellPropertiesSpecification cellSpec = EditorUtil.getExactSetCellPropertySpecForDataCell(
								selItem, mEditorInfo, list, 1);

						if (cellSpec == null) {
							cellSpec = EditorUtil.createSetCellPropertiesSpec(selItem, mEditorInfo, 1);
						}

						applyDataCellProperty(cellSpec, mUnit);

						for (final SetCellPropertiesSpecification item : list) {
							applyDataCellProperty(item, mUnit);
						}
					}

				} else {
					// Items without a shape use the selection manager's spec. When it is missing
					// or not a data-cell spec, a new spec is created from a formatted parent cell
					// or, failing that, from the data area's common cell.
					SetCellPropertiesSpecification cellSpec = selectionMgr.getSetCellPropertySpec(selItem, mEditorInfo);
					if (cellSpec == null || !selectionMgr.isDataCell(cellSpec)) {
						cellSpec = EditorUtil.findParentCellWithFormat(selItem, mEditorInfo);
						if (cellSpec == null) {
							cellSpec = selectionMgr.getCommonCellForDataArea(mEditorInfo);
						}
						// This overload takes the template spec found above, not the integer flag
						// used for shaped items.
						cellSpec = EditorUtil.createSetCellPropertiesSpec(selItem, mEditorInfo, cellSpec);
					}

					applyDataCellProperty(cellSpec, mUnit);
				}

			} else if (EditorUtil.isCornerCell(selItem)) {
				// Corner cells store their style on a LabelSpecification named after the item.
				// applyCornerCellProperty ignores specs of any other type.
				final AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(selItem.getName());
				if (spec != null) {
					applyCornerCellProperty(spec, mUnit);
				}
			} else if (EditorUtil.isDimensionTitle(selItem)) {
				applyDimensionCellProperty(selItem, mUnit, labelWhere);

				// update lablewhere in case adding new Where should be applied
				// for next selection
				labelWhere = EditorUtil.getLabelWhereArray(mEditorInfo);
			} else if (EditorUtil.isFootnote(mEditorInfo, selItem)) {
				final AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(selItem.getName());
				if (spec != null) {
					applyLabelFrameProperty(spec, mUnit);
				}
			} else if (EditorUtil.isTableTitle(mEditorInfo, selItem)) {
				final AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(selItem.getName());
				if (spec != null) {
					applyLabelFrameProperty(spec, mUnit);
				}
			}
		}
	}

	/**
	 * Load alignment values for a data cell.
	 *
	 * @param cellSpec
	 * @param mUnit
	 */
	private void loadDataCellProperty(final SetCellPropertiesSpecification cellSpec, final String mUnit) {
		// Only style settings that target a LabelingSpecification are read. If several exist, each
		// one overwrites the controls, so the last one wins.
		final SetStyleSpecification[] styleSpecs = cellSpec.findDescendantsOfType(SetStyleSpecification.class);
		for (final SetStyleSpecification styleSpec : styleSpecs) {
			if (styleSpec.getTarget() instanceof LabelingSpecification) {
				final StyleSpecification styleSpec1 = styleSpec.getStyle();
				final TextAlignmentType textAlign = styleSpec1.getTextAlignment();
				final RelativeLocationType verAlign = styleSpec1.getTextLocationVertical();
				final Length marginLength = styleSpec1.getMarginLeft();
				final Length marginRightLength = styleSpec1.getMarginRight();
				final Length marginTopLength = styleSpec1.getMarginTop();
				final Length marginBottomLength = styleSpec1.getMarginBottom();
				final Length offsetLength = styleSpec1.getDecimalOffset();

				// A null or unlisted text alignment leaves the current radio selection and
				// mHorzAlign unchanged. This branch enables the offset group for Decimal but never
				// disables it.
				if (textAlign == TextAlignmentType.LEFT) {
					mHorzAlign = HorzAlignType.Left;
					mLeftAlign.setSelected(true);
				} else if (textAlign == TextAlignmentType.RIGHT) {
					mHorzAlign = HorzAlignType.Right;
					mRightAlign.setSelected(true);
				} else if (textAlign == TextAlignmentType.CENTER) {
					mHorzAlign = HorzAlignType.Center;
					mHorzCenterAlign.setSelected(true);
				} else if (textAlign == TextAlignmentType.MIXED) {
					mHorzAlign = HorzAlignType.Mixed;
					mMixedAlign.setSelected(true);
				} else if (textAlign == TextAlignmentType.DECIMAL) {
					mHorzAlign = HorzAlignType.Decimal;
					// Decimal uses doClick and also enables the offset group directly, because
					// during initTab actionPerformed, which would otherwise enable it, is not yet
					// registered.
					mDecimalAlign.doClick();
					setEnabledForOffsetGroup(true);
				}

				if (verAlign == RelativeLocationType.NEGATIVE) {
					mVertAlign = VerticalAlignmentType.Bottom;
					mBottomAlign.setSelected(true);
				} else if (verAlign == RelativeLocationType.POSITIVE) {
					mVertAlign = VerticalAlignmentType.Top;
					mTopAlign.setSelected(true);
				} else if (verAlign == RelativeLocationType.CENTER) {
					mVertAlign = VerticalAlignmentType.Center;
					mVertCenterAlign.setSelected(true);
				}

				// Each stored margin is converted into the panel's unit. A null result
				// (unrecognised unit) leaves the spinner as it was, and setValue fires
				// stateChanged, which marks the margin dirty.
				if (marginTopLength != null) {
					final Object newVal = getValueForSpinner(marginTopLength, mUnit);
					if (newVal != null) {
						mMarginTop.setValue(newVal);
					}
				}

				if (marginLength != null) {
					final Object newVal = getValueForSpinner(marginLength, mUnit);
					if (newVal != null) {
						mMarginLeft.setValue(newVal);
					}
				}

				if (marginRightLength != null) {
					final Object newVal = getValueForSpinner(marginRightLength, mUnit);
					if (newVal != null) {
						mMarginRight.setValue(newVal);
					}
				}

				if (marginBottomLength != null) {
					final Object newVal = getValueForSpinner(marginBottomLength, mUnit);
					if (newVal != null) {
						mMarginBottom.setValue(newVal);
					}
				}

				if (offsetLength != null) {
					final Object newVal = getValueForSpinner(offsetLength, mUnit);
					if (newVal != null) {
						mSpinner.setValue(newVal);
					}
				}
			}
		}
	}

	/**
	 * Load alignment values for a dimension title.
	 *
	 * @param selItem
	 * @param mUnit
	 * @param labelWhere
	 */
	private void loadDimensionCellProperty(final IPvtSelectItem selItem, final String mUnit,
			final ArrayList<WhereSpecification> labelWhere) {
		// Tick strings are converted to integers and sorted ascending, and each tick's style is
		// loaded in turn, so the values of the highest tick that has a style end up in the
		// controls.
		final String[] ticks = (String[]) selItem.getItemInfo().get(ItemInfo.TICKS_KEY);
		if (ticks != null && ticks.length > 0) {
			final int[] sorted = EditorUtil.string2IntArray(ticks);
			Arrays.sort(sorted);
			for (int i = 0; i < ticks.length; i++) {
				SetCellPropertiesSpecification cellPropSpec = EditorUtil.findSetCellPropertiesSpecification(selItem,
						String.valueOf(sorted[i]), labelWhere, mEditorInfo);

				// A tick with no cell-properties spec falls back to the table-wide "rowLabels" or
				// "columnLabels" style, depending on which header holds the selected item.
				if (cellPropSpec != null) {
					loadLabelStyles(cellPropSpec, mUnit);
				} else {
					final boolean rowHeader = EditorUtil.isSelectedItemOnRowHeader(selItem);
					final VizXMLTableCellStyle labelStyle = mEditorInfo
							.getTableCellFormatStyle(rowHeader ? "rowLabels" : "columnLabels");

					loadLabelStyles(labelStyle, mUnit);
				}
			}

		}

	}

	/**
	 * Converts the table cell style into a StyleSpecification so the shared loadStyles mapping can
	 * read it. A null style leaves the controls untouched.
	 */
	private void loadLabelStyles(final VizXMLTableCellStyle labelStyle, final String mUnit) {
		if (null != labelStyle) {
			final StyleSpecification spec = new StyleSpecification();
			CellFormatsProperties.setupTextStyle(spec, labelStyle);
			loadStyles(spec, mUnit);
		}
	}

	/**
	 * Reads the first style setting whose target is the axis major ticks; a dimension title's
	 * labels are styled there. If there is none, nothing is loaded.
	 */
	private void loadLabelStyles(final SetCellPropertiesSpecification cellPropSpec, final String tUnit) {
		final SetStyleSpecification[] styleSpecs = cellPropSpec.findDescendantsOfType(SetStyleSpecification.class);
		SetStyleSpecification labelingStyle = null;
		for (final SetStyleSpecification styleSpec : styleSpecs) {
			if (styleSpec.getTarget() instanceof MajorTicksSpecification) {
				labelingStyle = styleSpec;
				break;
			}
		}
		if (labelingStyle != null) {
			loadStyles(labelingStyle.getStyle(), tUnit);
		}

	}

	/**
	 * Load alignment values for footnotes and table titles.
	 *
	 * @param spec
	 * @param mUnit
	 */
	private void loadLabelFrameProperty(final AbstractSpecification spec, final String mUnit) {
		// Labels with LAYER purpose keep their spacing as padding, so they go through
		// loadSytlesOfLayer; all other labels read margins directly.
		if (spec instanceof LabelFrameSpecification) {
			final LabelSpecification labelSpec = ((LabelFrameSpecification) spec).getLabelChild();
			if (labelSpec != null) {
				if (labelSpec.getLabelPurpose() == LabelPurposeType.LAYER) {
					loadSytlesOfLayer(labelSpec.getStyle(""), mUnit);
				} else {
					loadStyles(labelSpec.getStyle(""), mUnit);
				}
			}
		}
	}

	/**
	 * Load alignment values for corner cells.
	 *
	 * @param spec
	 * @param mUnit
	 */
	private void loadCornerCellProperty(final AbstractSpecification spec, final String mUnit) {
		// Guarded by the no-argument getStyle(), but the values are read from getStyle(""), the
		// same overload the apply path uses.
		if (spec instanceof LabelSpecification) {
			final LabelSpecification labelSpec = (LabelSpecification) spec;
			if (labelSpec.getStyle() != null) {
				loadStyles(labelSpec.getStyle(""), mUnit);
			}

		}
	}

	/**
	 * Used to load the from the StyleSpecification for Label Styles.
	 */
	private void loadStyles(final StyleSpecification labelSpec, final String mUnit) {
		// Same mapping as loadDataCellProperty: listed alignments select buttons, and lengths in a
		// recognised unit set the spinners. Anything else leaves the controls as they were.
		final TextAlignmentType textAlign = labelSpec.getTextAlignment();
		final RelativeLocationType verAlign = labelSpec.getTextLocationVertical();
		final Length marginLength = labelSpec.getMarginLeft();
		final Length marginRightLength = labelSpec.getMarginRight();
		final Length marginTopLength = labelSpec.getMarginTop();
		final Length marginBottomLength = labelSpec.getMarginBottom();
		final Length offsetLength = labelSpec.getDecimalOffset();

		if (textAlign == TextAlignmentType.LEFT) {
			mHorzAlign = HorzAlignType.Left;
			mLeftAlign.setSelected(true);
		} else if (textAlign == TextAlignmentType.RIGHT) {
			mHorzAlign = HorzAlignType.Right;
			mRightAlign.setSelected(true);
		} else if (textAlign == TextAlignmentType.CENTER) {
			mHorzAlign = HorzAlignType.Center;
			mHorzCenterAlign.setSelected(true);
		} else if (textAlign == TextAlignmentType.MIXED) {
			mHorzAlign = HorzAlignType.Mixed;
			mMixedAlign.setSelected(true);
		} else if (textAlign == TextAlignmentType.DECIMAL) {
			mHorzAlign = HorzAlignType.Decimal;
			mDecimalAlign.doClick();
			setEnabledForOffsetGroup(true);
		}

		if (verAlign == RelativeLocationType.NEGATIVE) {
			mVertAlign = VerticalAlignmentType.Bottom;
			mBottomAlign.setSelected(true);
		} else if (verAlign == RelativeLocationType.POSITIVE) {
			mVertAlign = VerticalAlignmentType.Top;
			mTopAlign.setSelected(true);
		} else if (verAlign == RelativeLocationType.CENTER) {
			mVertAlign = VerticalAlignmentType.Center;
			mVertCenterAlign.setSelected(true);
		}

		if (marginTopLength != null) {
			final Object newVal = getValueForSpinner(marginTopLength, mUnit);
			if (newVal != null) {
				mMarginTop.setValue(newVal);
			}
		}

		if (marginLength != null) {
			final Object newVal = getValueForSpinner(marginLength, mUnit);
			if (newVal != null) {
				mMarginLeft.setValue(newVal);
			}
		}

		if (marginRightLength != null) {
			final Object newVal = getValueForSpinner(marginRightLength, mUnit);
			if (newVal != null) {
				mMarginRight.setValue(newVal);
			}
		}

		if (marginBottomLength != null) {
			final Object newVal = getValueForSpinner(marginBottomLength, mUnit);
			if (newVal != null) {
				mMarginBottom.setValue(newVal);
			}
		}

		if (offsetLength != null) {
			final Object newVal = getValueForSpinner(offsetLength, mUnit);
			if (newVal != null) {
				mSpinner.setValue(newVal);
			}
		}
	}

	/**
	 * Load values for layer labels, preferring padding over margin.
	 * 
	 * @param labelSpec
	 * @param mUnit
	 */
	private void loadSytlesOfLayer(final StyleSpecification labelSpec, final String mUnit) {
		// Each side prefers padding and falls back to margin. For example, with no left padding
		// and a left margin of 3pt, the left spinner shows the margin converted to the current
		// unit.
		final TextAlignmentType textAlign = labelSpec.getTextAlignment();
		final RelativeLocationType verAlign = labelSpec.getTextLocationVertical();
		final Length marginLength = labelSpec.getPaddingLeft();
		final Length marginRightLength = labelSpec.getPaddingRight();
		final Length marginTopLength = labelSpec.getPaddingTop();
		final Length marginBottomLength = labelSpec.getPaddingBottom();
		final Length offsetLength = labelSpec.getDecimalOffset();
		loadstyleUtil(mUnit, textAlign, verAlign, (null == marginLength ? labelSpec.getMarginLeft() : marginLength),
				(null == marginRightLength ? labelSpec.getMarginRight() : marginRightLength),
				(null == marginTopLength ? labelSpec.getMarginTop() : marginTopLength),
				(null == marginBottomLength ? labelSpec.getMarginBottom() : marginBottomLength), offsetLength);
	}

	/**
	 * Shared loader for the resolved lengths. A null length or an unrecognised unit leaves its
	 * spinner unchanged, as in loadStyles.
	 */
	private void loadstyleUtil(final String mUnit, final TextAlignmentType textAlign,
			final RelativeLocationType verAlign, final Length marginLength, final Length marginRightLength,
			final Length marginTopLength, final Length marginBottomLength, final Length offsetLength) {
		if (textAlign == TextAlignmentType.LEFT) {
			mHorzAlign = HorzAlignType.Left;
			mLeftAlign.setSelected(true);
		} else if (textAlign == TextAlignmentType.RIGHT) {
			mHorzAlign = HorzAlignType.Right;
			mRightAlign.setSelected(true);
		} else if (textAlign == TextAlignmentType.CENTER) {
			mHorzAlign = HorzAlignType.Center;
			mHorzCenterAlign.setSelected(true);
		} else if (textAlign == TextAlignmentType.MIXED) {
			mHorzAlign = HorzAlignType.Mixed;
			mMixedAlign.setSelected(true);
		} else if (textAlign == TextAlignmentType.DECIMAL) {
			mHorzAlign = HorzAlignType.Decimal;
			mDecimalAlign.doClick();
			setEnabledForOffsetGroup(true);
		}

		if (verAlign == RelativeLocationType.NEGATIVE) {
			mVertAlign = VerticalAlignmentType.Bottom;
			mBottomAlign.setSelected(true);
		} else if (verAlign == RelativeLocationType.POSITIVE) {
			mVertAlign = VerticalAlignmentType.Top;
			mTopAlign.setSelected(true);
		} else if (verAlign == RelativeLocationType.CENTER) {
			mVertAlign = VerticalAlignmentType.Center;
			mVertCenterAlign.setSelected(true);
		}

		if (marginTopLength != null) {
			final Object newVal = getValueForSpinner(marginTopLength, mUnit);
			if (newVal != null) {
				mMarginTop.setValue(newVal);
			}
		}

		if (marginLength != null) {
			final Object newVal = getValueForSpinner(marginLength, mUnit);
			if (newVal != null) {
				mMarginLeft.setValue(newVal);
			}
		}

		if (marginRightLength != null) {
			final Object newVal = getValueForSpinner(marginRightLength, mUnit);
			if (newVal != null) {
				mMarginRight.setValue(newVal);
			}
		}

		if (marginBottomLength != null) {
			final Object newVal = getValueForSpinner(marginBottomLength, mUnit);
			if (newVal != null) {
				mMarginBottom.setValue(newVal);
			}
		}

		if (offsetLength != null) {
			final Object newVal = getValueForSpinner(offsetLength, mUnit);
			if (newVal != null) {
				mSpinner.setValue(newVal);
			}
		}
	}

	/*
	 * Apply the property for a SetCellPropertiesSpecification
	 */
	private void applyDataCellProperty(SetCellPropertiesSpecification cellSpec, final String mUnit) {
		SetStyleSpecification labelingStyle = null;
		SetStyleSpecification[] styleSpecs = cellSpec.findDescendantsOfType(SetStyleSpecification.class);
		// A cell spec with no style settings gets a new one that targets the first labeling spec
		// under the first interval of the first graph. If no such labeling spec exists, nothing is
		// attached and the loop below writes nothing.
		if (styleSpecs.length == 0) {
			final VisualizationSpecification visSpec = mEditorInfo.getVisualizationSpecification();
			LabelingSpecification labeling = null;
			final GraphSpecification[] graphSpecs = visSpec.findDescendantsOfType(GraphSpecification.class);
			if (graphSpecs.length > 0) {
				final IntervalSpecification[] intervalSpecs = graphSpecs[0]
						.findDescendantsOfType(IntervalSpecification.class);
				if (intervalSpecs.length > 0) {
					final LabelingSpecification[] labelingSpecs = intervalSpecs[0]
							.findDescendantsOfType(LabelingSpecification.class);
					if (labelingSpecs.length > 0) {
						labeling = labelingSpecs[0];
					}
				}
			}

			labelingStyle = new SetStyleSpecification();
			labelingStyle.setStyle(new StyleSpecification());
			if (labeling != null) {
				labelingStyle.setTarget(labeling);
				cellSpec.addCellProperty(labelingStyle);

				styleSpecs = new SetStyleSpecification[1];
				styleSpecs[0] = labelingStyle;
			}
		}
		// Only settings that target a LabelingSpecification receive values. Settings for other
		// targets in the same cell spec are left alone.
		for (final SetStyleSpecification styleSpec : styleSpecs) {
			if (styleSpec.getTarget() instanceof LabelingSpecification) {
				final StyleSpecification styleSpec1 = styleSpec.getStyle();
				final HashMap<String, String> newAlignment = new HashMap<String, String>();
				setNewAlignment(newAlignment);
				final String horzAlign = newAlignment.get("textAlignment");
				final String verAlign = newAlignment.get("labelLocationVertical");

				// Only properties flagged dirty are written, so when several cells are selected,
				// values the user did not touch keep each cell's own setting.
				if (mIsHorzAlignDirty) {
					EditorUtil.setValue(styleSpec1, "textAlignment", horzAlign, false, false);

					final String align = newAlignment.get("labelLocationHorizontal");
					if (align != null && align.length() > 0) {
						EditorUtil.setValue(styleSpec1, "labelLocationHorizontal", align, false,
								false);
					}
				}

				if (mIsVertAlignDirty) {
					EditorUtil.setValue(styleSpec1, "labelLocationVertical", verAlign, false, false);
				}

				/*
				 * if margin left,right... is dirty, apply this property to
				 * selected Value Only if the user changes the value.
				 */
				if (mIsMarginLeftDirty) {
					// The stored string is the editor text plus the unit, for example "0.25" +
					// "in" gives "0.25in". It reflects what the field currently shows.
					EditorUtil.setValue(styleSpec1, "margin-left",
							mLeftTextField.getText() + mUnit, false, false);
				}
				if (mIsMarginRightDirty) {
					EditorUtil.setValue(styleSpec1, "margin-right", mRightTextField.getText() + mUnit,
							false, false);
				}
				if (mIsMarginTopDirty) {
					EditorUtil.setValue(styleSpec1, "margin-top", mTopTextField.getText() + mUnit,
							false, false);
				}
				if (mIsMarginBottomDirty) {
					EditorUtil.setValue(styleSpec1, "margin-bottom", mBottomTextField.getText() + mUnit,
							false, false);
				}

				// With the offset field enabled (Decimal), the offset is written only when it is
				// dirty. With it disabled, any stored offset is cleared whether or not it is
				// dirty.
				if (mDecimalTextField != null && mDecimalTextField.isEnabled()) {
					// Apply it only if it is Dirty.
					if (mIsOffSetDirty) {
						EditorUtil.setValue(styleSpec1, "decimal-offset", mDecimalTextField.getText()
								+ mUnit, false, false);
					}
				} else {
					styleSpec1.setDecimalOffset(null);
				}

			}
		}

	}

	/*
	 * Apply the property for a Dimension Title
	 */
	private void applyDimensionCellProperty(final IPvtSelectItem selItem, final String mUnit,
			final ArrayList<WhereSpecification> labelWhere) {
		// Unlike loading, ticks are used in their stored order and as strings. Every tick gets a
		// spec, created when missing, so all labels of the dimension receive the same alignment.
		final String[] ticks = (String[]) selItem.getItemInfo().get(ItemInfo.TICKS_KEY);
		if (ticks != null && ticks.length > 0) {

			for (int i = 0; i < ticks.length; i++) {
				SetCellPropertiesSpecification cellPropSpec = EditorUtil.findSetCellPropertiesSpecification(selItem,
						ticks[i], labelWhere, mEditorInfo);
				if (cellPropSpec == null) {
					cellPropSpec = EditorUtil.createSetCellPropertiesForLabel(selItem, ticks[i], mEditorInfo, true);
				}

				applyLabelStyles(selItem, cellPropSpec, mUnit);
			}
		}
	}

	private void applyLabelStyles(final IPvtSelectItem selItem, final SetCellPropertiesSpecification cellPropSpec,
			final String mUnit) {
		// Reuses the first style setting that targets the major ticks. Otherwise a new one is
		// created that targets the major-tick child of the axis named by the item.
		final SetStyleSpecification[] styleSpecs = cellPropSpec.findDescendantsOfType(SetStyleSpecification.class);
		SetStyleSpecification labelingStyle = null;
		for (final SetStyleSpecification styleSpec : styleSpecs) {
			if (styleSpec.getTarget() instanceof MajorTicksSpecification) {
				labelingStyle = styleSpec;
				break;
			}
		}
		if (labelingStyle == null) {
			labelingStyle = new SetStyleSpecification();
			final VisualizationSpecification visSpec = mEditorInfo.getVisualizationSpecification();
			// The spec found by item name is cast to AxisSpecification, so a spec of another type
			// would fail here with ClassCastException.
			final AxisSpecification axisSpec = (AxisSpecification) visSpec.getSpecification(selItem.getName());
			final MajorTicksSpecification targetSpec = axisSpec.getMajorTickChild();
			labelingStyle.setTarget(targetSpec);
			cellPropSpec.addCellProperty(labelingStyle);

		}

		// A style setting without a style gets an empty StyleSpecification first, so applyStyles
		// always has an object to write into.
		StyleSpecification style = labelingStyle.getStyle();
		if (style == null) {
			style = new StyleSpecification();
			labelingStyle.setStyle(style);
		}

		applyStyles(style, mUnit);

	}

	/*
	 * Apply the property for a LabelFrameSpecification styles
	 */
	private void applyLabelFrameProperty(final AbstractSpecification spec, final String mUnit) {
		// Only LabelFrameSpecification specs with a label child are styled. A missing style is
		// created on the label before the values are written.
		if (spec instanceof LabelFrameSpecification) {
			final LabelSpecification labelSpec = ((LabelFrameSpecification) spec).getLabelChild();
			if (labelSpec != null) {
				StyleSpecification style = labelSpec.getStyle("");

				if (style == null) {
					style = new StyleSpecification();
					labelSpec.setStyle(style);
				}

				applyStyles(style, mUnit);
			}
		}
	}

	/*
	 * Apply the property for a corner cell LabelSpecification style
	 */
	private void applyCornerCellProperty(final AbstractSpecification spec, final String mUnit) {
		// Corner cells are styled directly on their LabelSpecification, creating an empty style
		// when getStyle("") returns null.
		if (spec instanceof LabelSpecification) {
			final LabelSpecification labelSpec = (LabelSpecification) spec;
			StyleSpecification style = labelSpec.getStyle("");
			if (style == null) {
				style = new StyleSpecification();
				labelSpec.setStyle(style);
			}
			applyStyles(style, mUnit);
		}
	}

	/*
	 * Apply the styles for the selected item.
	 */
	private void applyStyles(final StyleSpecification styleSpec1, final String mUnit) {
		// Follows the same dirty-flag rules as applyDataCellProperty, so corner, title, footnote
		// and dimension labels behave the same as data cells.
		final HashMap<String, String> newAlignment = new HashMap<String, String>();
		setNewAlignment(newAlignment);
		final String horzAlign = newAlignment.get("textAlignment");
		final String verAlign = newAlignment.get("labelLocationVertical");

		if (mIsHorzAlignDirty) {
			EditorUtil.setValue(styleSpec1, "textAlignment", horzAlign, false, false);

			final String align = newAlignment.get("labelLocationHorizontal");
			if (align != null && align.length() > 0) {
				EditorUtil.setValue(styleSpec1, "labelLocationHorizontal", align, false, false);
			}

		}
		if (mIsVertAlignDirty) {
			EditorUtil.setValue(styleSpec1, "labelLocationVertical", verAlign, false, false);
		}

		if (mIsMarginLeftDirty) {
			EditorUtil.setValue(styleSpec1, "margin-left", mLeftTextField.getText() + mUnit, false,
					false);
		}
		if (mIsMarginRightDirty) {
			EditorUtil.setValue(styleSpec1, "margin-right", mRightTextField.getText() + mUnit, false,
					false);
		}
		if (mIsMarginTopDirty) {
			EditorUtil.setValue(styleSpec1, "margin-top", mTopTextField.getText() + mUnit, false,
					false);
		}
		if (mIsMarginBottomDirty) {
			EditorUtil.setValue(styleSpec1, "margin-bottom", mBottomTextField.getText() + mUnit, false,
					false);
		}

		// With the offset field enabled, the offset is written only when dirty. With it disabled,
		// any stored offset is removed.
		if (mDecimalTextField != null && mDecimalTextField.isEnabled()) {
			if (mIsOffSetDirty) {
				EditorUtil.setValue(styleSpec1, "decimal-offset", mDecimalTextField.getText() + mUnit,
						false, false);
			}
		} else {
			styleSpec1.setDecimalOffset(null);
		}
	}

	@Override
	protected void launchHelp() {
		// Opens the help topic for cell alignment in the base help book.
		StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_cell_alignment");
	}

	/**
	 * Records which alignment changed and marks it dirty. Left, Center, Right and Mixed disable
	 * the offset group and Decimal enables it; vertical buttons leave the offset group as it is.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		final Object source = e.getSource();
		if (source == mLeftAlign) {
			mHorzAlign = HorzAlignType.Left;
			mIsHorzAlignDirty = true;
		} else if (source == mHorzCenterAlign) {
			mHorzAlign = HorzAlignType.Center;
			mIsHorzAlignDirty = true;
		} else if (source == mRightAlign) {
			mHorzAlign = HorzAlignType.Right;
			mIsHorzAlignDirty = true;
		} else if (source == mMixedAlign) {
			mHorzAlign = HorzAlignType.Mixed;
			mIsHorzAlignDirty = true;
		} else if (source == mDecimalAlign) {
			mHorzAlign = HorzAlignType.Decimal;
			mIsHorzAlignDirty = true;
		} else if (source == mTopAlign) {
			mVertAlign = VerticalAlignmentType.Top;
			mIsVertAlignDirty = true;
		} else if (source == mVertCenterAlign) {
			mVertAlign = VerticalAlignmentType.Center;
			mIsVertAlignDirty = true;
		} else if (source == mBottomAlign) {
			mVertAlign = VerticalAlignmentType.Bottom;
			mIsVertAlignDirty = true;
		}

		if (source == mLeftAlign || source == mHorzCenterAlign || source == mRightAlign || source == mMixedAlign) {
			setEnabledForOffsetGroup(false);

		} else if (source == mDecimalAlign) {
			setEnabledForOffsetGroup(true);
		}

		// Repainting regenerates the preview from the new state, and setModifiedState marks the
		// tab as modified.
		mPreviewPanel.repaint();
		setModifiedState(true);
	}

	@Override
	public void stateChanged(final ChangeEvent e) {
		final Object source = e.getSource();
		// Only the five spinners are handled. Events from any other source change nothing and do
		// not repaint the preview.
		if (source == mSpinner || source == mMarginTop || source == mMarginLeft || source == mMarginRight
				|| source == mMarginBottom) {

			if (source == mSpinner) {
				// Offset has been changed
				mIsOffSetDirty = true;
			} else if (source == mMarginTop) {
				mIsMarginTopDirty = true;
			} else if (source == mMarginLeft) {
				mIsMarginLeftDirty = true;
			} else if (source == mMarginRight) {
				mIsMarginRightDirty = true;
			} else {
				// Margin Bottom
				mIsMarginBottomDirty = true;
			}

			mPreviewPanel.repaint();
			setModifiedState(true);

		}
	}

	/**
	 * Creates the UnitsSpinner based on teh mesaurmnet uniits in the Pref file
	 * value.
	 */
	private void createSpinnersByUnit() {
		// Reads options/general/measurement_system from the user preferences. With no preferences
		// the first listed system is assumed. A missing key yields "", which matches none of the
		// values and falls to the points branch.
		final Preferences prefs = mEditorInfo.getUIUserPrefs();
		String unit = IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[0];
		if (prefs != null) {
			unit = prefs.node("options").node("general")
					.get("measurement_system", "");
		}

		String label;
		// Each unit gets the same physical range: 0 to 36 points, 36/72 = 0.5 inch and 0.5 × 2.54
		// = 1.27 cm, with steps of 1 point or 0.01 of the larger units.
		if (unit.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[0])) {
			mSpinner = new NumberSpinner(0, 0, 36, true, 1);
			mMarginTop = new NumberSpinner(0, 0, 36, true, 1);
			mMarginLeft = new NumberSpinner(0, 0, 36, true, 1);
			mMarginRight = new NumberSpinner(0, 0, 36, true, 1);
			mMarginBottom = new NumberSpinner(0, 0, 36, true, 1);
			label = "CellFontPt";
		} else if (unit.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[1])) {
			mSpinner = new NumberSpinner(0.0, 0.00, 0.5, 2, true, 0.01);
			mMarginTop = new NumberSpinner(0.0, 0.00, 0.5, 2, true, 0.01);
			mMarginLeft = new NumberSpinner(0.0, 0.00, 0.5, 2, true, 0.01);
			mMarginRight = new NumberSpinner(0.0, 0.00, 0.5, 2, true, 0.01);
			mMarginBottom = new NumberSpinner(0.0, 0.00, 0.5, 2, true, 0.01);
			label = "CellFontIn";
		} else if (unit.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[2])) {
			mSpinner = new NumberSpinner(0.0, 0.00, 1.27, 2, true, 0.01);
			mMarginTop = new NumberSpinner(0.0, 0.00, 1.27, 2, true, 0.01);
			mMarginLeft = new NumberSpinner(0.0, 0.00, 1.27, 2, true, 0.01);
			mMarginRight = new NumberSpinner(0.0, 0.00, 1.27, 2, true, 0.01);
			mMarginBottom = new NumberSpinner(0.0, 0.00, 1.27, 2, true, 0.01);
			label = "CellFontCm";
		} else {
			mSpinner = new NumberSpinner(0, 0, 36, true, 1);
			mMarginTop = new NumberSpinner(0, 0, 36, true, 1);
			mMarginLeft = new NumberSpinner(0, 0, 36, true, 1);
			mMarginRight = new NumberSpinner(0, 0, 36, true, 1);
			mMarginBottom = new NumberSpinner(0, 0, 36, true, 1);
			label = "CellFontPt";
		}

		// Must run after the spinners are recreated, because it lays out these new instances and
		// attaches their text fields and listeners.
		refreshMarginPanel(label);
	}

	/**
	 * Attaches the Spinner TextFields to all the class variable so that the
	 * preview can use it.
	 */
	private void attachTextFields() {
		// The editors are cast to JTextField, and their text is what the preview and apply paths
		// store. The change listeners are added to the newly created spinners.
		mTopTextField = (JTextField) mMarginTop.getEditor();
		mBottomTextField = (JTextField) mMarginBottom.getEditor();
		mLeftTextField = (JTextField) mMarginLeft.getEditor();
		mRightTextField = (JTextField) mMarginRight.getEditor();
		mDecimalTextField = (JTextField) mSpinner.getEditor();

		mSpinner.addChangeListener(this);
		mMarginTop.addChangeListener(this);
		mMarginLeft.addChangeListener(this);
		mMarginRight.addChangeListener(this);
		mMarginBottom.addChangeListener(this);

	}

	/**
	 * Refreshes the MarginPanel for the specified Unit.
	 */
	private void refreshMarginPanel(final String unitKEy) {
		// removeAll keeps repeated calls from stacking a second set of controls. The margin
		// controls form a cross: top in column 2, left in column 0, right in column 4, and bottom
		// below the others.
		mMarginPanel.removeAll();
		final JLabel topLbl = new JLabel(PTResUtil.getString("CellFontMarginTop"));
		final JLabel leftLbl = new JLabel(PTResUtil.getString("CellFontMarginLeft"));
		final JLabel rightLbl = new JLabel(PTResUtil.getString("CellFontMarginRight"));
		final JLabel bottomLbl = new JLabel(PTResUtil.getString("CellFontMarginBottom"));

		final JLabel topUnitsLbl = new JLabel(PTResUtil.getString(unitKEy));
		final JLabel leftUnitsLbl = new JLabel(PTResUtil.getString(unitKEy));
		final JLabel rightUnitsLbl = new JLabel(PTResUtil.getString(unitKEy));
		final JLabel bottomUnitsLbl = new JLabel(PTResUtil.getString(unitKEy));

		final JPanel pnl = new JPanel(new GridBagLayout());
		int row = 0;

		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		// A single inner grid, placed at the top left with a 60-pixel indent, holds all margin
		// controls, so the cross keeps its shape while the outer panel stretches.
		PTBaseDialog.addUsingGBL(mMarginPanel, pnl, gbc, 0, row, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 60, 0, 0));

		// Gridbag constraints
		final GridBagConstraints gbc1 = new GridBagConstraints();
		gbc1.fill = GridBagConstraints.NONE;
		gbc1.weightx = 0.0;
		gbc1.weighty = 0.0; // reset to the default

		PTBaseDialog.addUsingGBL(pnl, topLbl, gbc1, 2, row, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 0, 5));
		PTBaseDialog.addUsingGBL(pnl, leftLbl, gbc1, 0, row + 1, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(10, 5, 0, 5));
		PTBaseDialog.addUsingGBL(pnl, mMarginTop, gbc1, 2, row + 1, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 10,
				0));
		PTBaseDialog.addUsingGBL(pnl, topUnitsLbl, gbc1, 3, row + 1, 1, 1, GridBagConstraints.FIRST_LINE_START,
				new Insets(0, 2, 5, 5));
		PTBaseDialog.addUsingGBL(pnl, rightLbl, gbc1, 4, row + 1, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(10, 5, 0, 5));

		gbc1.weighty = 1.00;
		PTBaseDialog.addUsingGBL(pnl, mMarginLeft, gbc1, 0, row + 2, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5,
				0));
		PTBaseDialog.addUsingGBL(pnl, leftUnitsLbl, gbc1, 1, row + 2, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 2, 5,
				5));

		gbc1.weighty = 0.0;
		PTBaseDialog.addUsingGBL(pnl, bottomLbl, gbc1, 2, row + 2, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(5, 5, 0, 5));

		gbc1.weighty = 1.00;
		PTBaseDialog.addUsingGBL(pnl, mMarginRight, gbc1, 4, row + 2, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5,
				0));
		PTBaseDialog.addUsingGBL(pnl, rightUnitsLbl, gbc1, 5, row + 2, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 2, 5,
				5));

		gbc1.weighty = 1.00;
		PTBaseDialog.addUsingGBL(pnl, mMarginBottom, gbc1, 2, row + 4, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5,
				0));
		PTBaseDialog.addUsingGBL(pnl, bottomUnitsLbl, gbc1, 3, row + 4, 1, 1, GridBagConstraints.FIRST_LINE_START, new Insets(0, 2,
				5, 5));

		// OffSet
		final JLabel offsetUnitsLbl = new JLabel(PTResUtil.getString(unitKEy));
		// Replaces the placeholder spinner from createHorzAlignPanel with the unit-specific one
		// and a label for the same unit.
		mOffSetSpinnerPanel.removeAll();
		mOffSetSpinnerPanel.add(mSpinner);
		mOffSetSpinnerPanel.add(offsetUnitsLbl);

		attachTextFields();
	}

	/**
	 * Converts a stored length into the panel's unit. Points give a truncated int and inches or
	 * centimetres give a double: for example, 18pt becomes 0.25 in or 0.635 cm, and 1cm becomes
	 * (int) 28.35 = 28 pt. An unrecognised source or target unit returns null.
	 */
	private Object getValueForSpinner(final Length length, final String toUnit) {
		Number newVal = null;
		final UnitType model = length.getUnit();
		if (model == UnitType.PT) {
			if (toUnit.equals("pt")) {
				newVal = (int) length.getValue();
			} else if (toUnit.equals("in")) {
				newVal = length.getValue() / 72.0;
			} else if (toUnit.equals("cm")) {
				newVal = length.getValue() * 2.54 / 72.0;
			}

		} else if (model == UnitType.IN) {
			if (toUnit.equals("pt")) {
				// Inches to points multiplies by 72 and truncates: 0.3in × 72 = 21.6, shown as 21.
				newVal = (int) (length.getValue() * 72.0F);
			} else if (toUnit.equals("in")) {
				newVal = (double) length.getValue();
			} else if (toUnit.equals("cm")) {
				newVal = length.getValue() * 2.54;
			}
		} else if (model == UnitType.CM) {
			if (toUnit.equals("pt")) {
				newVal = (int) (length.getValue() * 72.0F / 2.54);
			} else if (toUnit.equals("in")) {
				newVal = length.getValue() / 2.54;
			} else if (toUnit.equals("cm")) {
				newVal = (double) length.getValue();
			}
		}
		return newVal;
	}

	/**
	 * Set Enable/Disable for {@link #mOffSetSpinnerPanel} and {@link #mOffsetLbl}
	 * @param enabled
	 */
	private void setEnabledForOffsetGroup(final boolean enabled) {
		// Toggles both the offset label and the spinner panel. The preview and apply paths test
		// mDecimalTextField.isEnabled() to decide whether to write or clear the decimal offset.
		setComponentEnableState(mOffsetLbl, enabled);
		setComponentEnableState(mOffSetSpinnerPanel, enabled);
	}	
}
