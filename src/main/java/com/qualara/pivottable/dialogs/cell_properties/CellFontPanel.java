/*
 * Shows and edits the text font, text color and background color of the selected pivot-table
 * items, and writes the choices back into the visualization specification. initTab reads the first
 * selected item and picks a loader by the item's kind: data cell, corner cell, dimension title,
 * footnote, or title/caption. The loader fills the family, size and style combo boxes and the two
 * color swatch buttons. Listeners then set one dirty flag per property, and applyTab walks every
 * selected item, sending each to an apply method that writes only the dirty properties. The public
 * setters store size, style and color values that the apply methods can use in place of the
 * controls.
 */
package com.qualara.pivottable.dialogs.cell_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.BasePropTabPanel;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.core_tools.utils.FontUtil;
import com.qualara.uitools.controls.ColorRadioButton;
import com.qualara.uitools.controls.ColorWellPanel;
import com.qualara.uitools.controls.FloatComboBox;
import com.qualara.uitools.controls.WindowsButtonGroup;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.uitools.util.AccessibilityUtil;
import com.qualara.uitools.util.DrawUtil;
import com.qualara.uitools.util.XmlStringUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.plaf.FontUIResource;
import javax.swing.undo.CompoundEdit;

/**
 * The Cell Font property sheet panel
 *
 */
@SuppressWarnings("serial")
public class CellFontPanel
            extends BasePropTabPanel
            implements PropertyChangeListener, ItemListener {

/**
 * Point sizes offered by the size combo box; the box is editable, so a typed size outside this
 * list is also accepted.
 */
static final String TEXT_SIZES[] = {"4", "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};

/**
 * Preview label whose font, foreground and background are rebuilt by updateSample after every
 * change.
 */
private JLabel            mPreviewSample  = new JLabel(PTResUtil.getString("CellPropeTextSample"),
                            SwingConstants.CENTER);
/**
 * Filled in createFontPanel with the local font families, in the order the graphics environment
 * returns them.
 */
protected JComboBox       mFontFamilyComboBox = new JComboBox();
/**
 * Editable size box; updateSample reads its text, while applyTab reads its selected item.
 */
protected FloatComboBox   mSizeComboBox = new FloatComboBox(TEXT_SIZES);

/**
 * createFontPanel replaces this instance with a five-entry box; indexes 0 to 3 are normal, bold,
 * italic and bold italic, and these match getFontStyleIndex and the switch in applyTab.
 */
protected JComboBox mStyleComboBox = new JComboBox();
/**
 * Palette created in createColorPanel; setActiveType attaches it to whichever swatch button is
 * active.
 */
private ColorWellPanel    mColorWellPanel;
/**
 * Index 0 (COLOR_TEXT_TYPE) holds the text color and index 1 (COLOR_BACK_TYPE) the background
 * color; the apply methods read the colors to write from each button's background.
 */
protected ColorRadioButton[] mColorSwatchButtons = new ColorRadioButton[2];
private JLabel[]          mColorSwatchLabels = new JLabel[2];
/**
 * Per-swatch labels that updateColorSwatchRGBs fills with the button's color text or the
 * multi-selection text.
 */
private JLabel[]          mColorSwatchRGBs = new JLabel[2];
/**
 * Makes the two swatch buttons mutually exclusive; itemStateChanged uses its selected index to
 * tell which swatch was picked.
 */
private WindowsButtonGroup mColorSwatchGroup = new WindowsButtonGroup();

private static final int  COLOR_TEXT_TYPE = 0;
private static final int  COLOR_BACK_TYPE = 1;
/**
 * Index of the swatch currently attached to the palette; only that swatch's RGB label is shown as
 * enabled.
 */
private int               activeColorType = COLOR_TEXT_TYPE;

/**
 * Each apply method writes a property only while its flag is set, and isAnyDirty makes applyTab
 * return early when none are set.
 */
private boolean mIsFamilyDirty = false;
private boolean mIsStyleDirty = false;
private boolean mIsSizeDirty = false;
private boolean mIsForgroundDirty = false;
private boolean mIsBackgroundDirty = false;
/**
 * Set by the no-argument applyTab so that the shared applyTab skips adding a spec undo entry.
 */
private boolean mIsUndoDiabled = false;

/**
 * Holds the last value written or set by script; the apply methods overwrite both colors from the
 * swatch buttons whenever those buttons exist.
 */
private Color mForegroundColor = Color.BLACK;
private Color mBackgroundColor = Color.WHITE;
private boolean mFontBold = false;
private boolean mFontItalic = false;
/**
 * Written as is when isScriptSetting is true; otherwise it is rebuilt from the size box before
 * each write.
 */
private Length mFontSize = new Length("12pt");

/**
 * Set by setFontBold, setFontItalic and setFontSize, and cleared by the no-argument applyTab;
 * while true, the apply methods write mFontSize, mFontBold and mFontItalic rather than the combo
 * box values.
 */
private boolean isScriptSetting = false;

/**
 * Builds the whole UI, which the control-handling methods below depend on.
 */
public CellFontPanel(PTBasePropDialog parent, PTInfo editorInfo) {
    super(parent, editorInfo);
    buildTab();
}

/**
 * Skips buildTab, so the swatch button entries stay null and the palette is never created; the
 * apply methods check the swatch entries for null before reading their colors.
 */
public CellFontPanel(PTInfo editorInfo) {
    super(null, editorInfo);
}

/**
 * Build the tab component
 */
private void buildTab() {
    JPanel panelPreview = createPreviewPanel();
    JPanel panelFont = createFontPanel();
    JPanel panelColor = createColorPanel();

    // add a border around the panel
    setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));

    // add panels
    setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = constraints.HORIZONTAL;

    PTBaseDialog.addUsingGBL(this,  panelPreview,   constraints,    0, 0,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(5, 5, 5, 5));
    PTBaseDialog.addUsingGBL(this,  panelFont,  constraints,    0, 1,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));

    // Weights are set only before the color panel is added, so any extra space in the tab goes to
    // the color panel.
    constraints.weighty = 1;
    constraints.weightx = 1;
    PTBaseDialog.addUsingGBL(this,  panelColor, constraints,    0, 2,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));

    // Starts the palette on the text swatch's color, which createColorPanel set to black.
    mColorWellPanel.setSelected(mColorSwatchButtons[0].getBackground());
}

/**
 * Create the "Preview" sub-panel
 * @return JPanel - The Preview sub-panel
 */
private JPanel createPreviewPanel() {
    JPanel panelPreview = new JPanel();
    panelPreview.setLayout(new GridBagLayout());
    panelPreview.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("CellPropePreviewPref")));

    mPreviewSample.setOpaque(true);
    // A fixed preferred size keeps the preview box from resizing as the sample font grows or
    // shrinks.
    mPreviewSample.setPreferredSize(new Dimension(300, 50));

    GridBagConstraints  constraints = new GridBagConstraints();
    PTBaseDialog.addUsingGBL(panelPreview,  mPreviewSample,  constraints,  0, 0,   1, 1,   GridBagConstraints.CENTER,   new Insets(0, 0, 0, 0));

    return panelPreview;
}

/**
 * Creates the "Font" sub-panel
 *
 * @return JPanel - The sub-panel
 */
private JPanel createFontPanel() {
    JPanel panelFont = new JPanel();
    panelFont.setLayout(new GridBagLayout());
    panelFont.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("CellPropeFont")));

    JLabel labelFont_ = new JLabel(PTResUtil.getString("CellPropeFamily"));
    JLabel labelStyle_ = new JLabel(PTResUtil.getString("CellPropeStyle"));
    JLabel labelSize_ = new JLabel(PTResUtil.getString("CellPropeSize"));

// populate the font combobox
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    // Family names are localized for PTResUtil's locale and are added without sorting or
    // filtering.
    String fontFamilies[] = ge.getAvailableFontFamilyNames(PTResUtil.getLocale());
    for (String font: fontFamilies)
        mFontFamilyComboBox.addItem(font);

    ResourceBundle res = PTResUtil.getDefaultResourceBundle();
    // Non-editable, so Swing ignores setSelectedItem for a family that is not in the list, and the
    // current selection stays.
    mFontFamilyComboBox.setEditable(false);
    AccessibilityUtil.makeComponentAccessible(mFontFamilyComboBox, labelFont_,
                                  "CellPropeFamily", res);

// populate the combo boxes
    mSizeComboBox.setPreferredSize(new Dimension(40,21));
    // Editable so that any size can be typed; getFontSize returns the typed text even when it is
    // not a listed size.
    mSizeComboBox.setEditable(true);
    mSizeComboBox.setSelectedItem(String.valueOf("12"));
    AccessibilityUtil.makeEditableComboAccessible(mSizeComboBox, labelSize_,
                                   "CellPropeSize", res);

    // The order of these entries fixes the index meanings used by getFontStyleIndex and applyTab.
    // The empty fifth entry maps to index 4, which applyTab treats as neither bold nor italic.
    String[] strings  ={PTResUtil.getString("CellPropeNormal"),
                         PTResUtil.getString("CellPropeBold"),
                         PTResUtil.getString("CellPropeItalics"),
                         PTResUtil.getString("CellPropeBoldItalics"),
                         ""};
    mStyleComboBox = new JComboBox(strings);
    mStyleComboBox.setEditable(false);
    AccessibilityUtil.makeComponentAccessible(mStyleComboBox, labelStyle_,
                                  "CellPropeStyle", res);

// lay out the sub-panel
    GridBagConstraints constraints = new GridBagConstraints();

    PTBaseDialog.addUsingGBL(panelFont,  labelFont_,         constraints,    0, 0,   3, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));
    PTBaseDialog.addUsingGBL(panelFont,  labelStyle_,        constraints,    3, 0,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));
    constraints.fill = constraints.HORIZONTAL;
    constraints.weightx = 1;
    // Only the family box stretches horizontally across its three columns; fill is switched back
    // to NONE for the controls after it.
    PTBaseDialog.addUsingGBL(panelFont,  mFontFamilyComboBox,    constraints,    0, 1,   3, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));
    constraints.fill = constraints.NONE;
    PTBaseDialog.addUsingGBL(panelFont,  labelSize_,         constraints,    0, 2,   2, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));
    constraints.weightx = 0;
    PTBaseDialog.addUsingGBL(panelFont,  mSizeComboBox,          constraints,    0, 3,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5), 10, 0);
    constraints.weightx = 1;
    PTBaseDialog.addUsingGBL(panelFont,  new JLabel(PTResUtil.getString("CellFontPt")),
                                                                      constraints,    1, 3,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));
    // The style box sits in column 3, under its label, to the right of the family box.
    PTBaseDialog.addUsingGBL(panelFont,  mStyleComboBox,         constraints,    3, 1,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));

    return panelFont;
}

/**
 * Creates the "Color" sub-panel
 *
 * @return JPanel - The sub-panel
 */
private JPanel createColorPanel() {
    JPanel  panelColor = new JPanel();
    panelColor.setLayout(new GridBagLayout());
    // set the border
    panelColor.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("CellPropeColor")));

    GridBagConstraints constraints = new GridBagConstraints();

    String[]  colorLocale     = new String[]{PTResUtil.getString("CellColorForground"),
                                            PTResUtil.getString("CellColorBackground")};

    mColorSwatchGroup.wantAllFocusable(true);

    // Builds both swatch buttons, adds them to the exclusive group, and creates their caption and
    // RGB labels.
    for (int nButton = 0; nButton < mColorSwatchButtons.length; nButton++) {
        // instantiate colorSwatch arrays
        mColorSwatchButtons[nButton] = new ColorRadioButton(3);

        // add this button to the group
        mColorSwatchGroup.add(mColorSwatchButtons[nButton]);

        mColorSwatchLabels[nButton]   = new JLabel(colorLocale[nButton]);
        // Starts blank; updateColorSwatchRGBs later sets the real text.
        mColorSwatchRGBs[nButton]   = new JLabel("        ");

        // make components accessible
        ResourceBundle  res = PTResUtil.getDefaultResourceBundle();
        // Accessibility keys are "ColorPalette0" and "ColorPalette1"; updateColorSwatchRGBs uses
        // the same keys with a "_SPEECH" suffix.
        AccessibilityUtil.makeComponentAccessible(mColorSwatchButtons[nButton], mColorSwatchLabels[nButton],
                                  "ColorPalette" + nButton, res);

    }

    // initialize the text color to black
    mColorSwatchButtons[0].setBackground(Color.black);

    // button 1
    PTBaseDialog.addUsingGBL(panelColor,  mColorSwatchButtons[0],  constraints,    0, 0,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));
    PTBaseDialog.addUsingGBL(panelColor,  mColorSwatchLabels[0],   constraints,    1, 0,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));
    PTBaseDialog.addUsingGBL(panelColor,  mColorSwatchRGBs[0],     constraints,    0, 1,   2, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));

    // button 2
    PTBaseDialog.addUsingGBL(panelColor,  mColorSwatchButtons[1],      constraints,    0, 2,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(20, 5, 5, 5));
    // The larger top inset separates the background swatch row from the text swatch rows above it.
    PTBaseDialog.addUsingGBL(panelColor,  mColorSwatchLabels[1],       constraints,    1, 2,   1, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(20, 5, 0, 5));

    // palette
    constraints.weightx = 1;
    mColorWellPanel = new ColorWellPanel();
    mColorWellPanel.initColors(null);
    // The palette sits in column 2 and spans five rows to the right of both swatches, with a wide
    // left inset.
    PTBaseDialog.addUsingGBL(panelColor, mColorWellPanel,  constraints, 2, 0, 1, 5, GridBagConstraints.FIRST_LINE_START, new Insets(0, 80, 5, 5));

    constraints.weightx = 0;

    // RGB text
    constraints.weighty = 1;
    // With weighty 1, this last row takes the leftover vertical space, so the rows above stay
    // packed at the top.
    PTBaseDialog.addUsingGBL(panelColor,  mColorSwatchRGBs[1],     constraints,    0, 3,   2, 1,   GridBagConstraints.FIRST_LINE_START,   new Insets(0, 5, 5, 5));

    // set up initial state of tab
    setActiveType(COLOR_TEXT_TYPE);

    return panelColor;
}

/**
 * Event responder: Color Swatch button has completed making changes to its RGB values.
 * @param evt The PropertyChange fired by the button.
 */
@Override
public void propertyChange(PropertyChangeEvent evt) {
  // Registered only for the swatch buttons' "background" property, so this runs whenever a
  // swatch's color changes. It marks the tab modified directly, without setting a color dirty
  // flag; those flags come from itemStateChanged and the palette mouse listener.
  updateColorSwatchRGBs();
  updateSample();
  setModifiedState(true);
}

/**
 * Called when a Color Swatch button or a font combo box selection changes.
 * @param e ItemEvent Event information when a selection occurs.
 */
@Override
public void itemStateChanged(ItemEvent e) {
    // figure out which button is selected
    if (e.getStateChange() == ItemEvent.SELECTED) {
        // Only SELECTED events are handled, so each change is processed once and the matching
        // deselection is ignored.
        Object  source = e.getSource();
        if (source instanceof ColorRadioButton) {
            ColorRadioButton    selectedButton = (ColorRadioButton)source;
            // The check below acts only when the event's button is the group's selected button at
            // that index.
            int selectedIdx = mColorSwatchGroup.getIndexSelected();

            if (selectedButton.isSelected() && mColorSwatchButtons[selectedIdx] == selectedButton) {
                // set the active color type based on the index of the ColorRadioButton
                setActiveType(selectedIdx);

                // show the selected button's color and type in the palette
                mColorWellPanel.selectColorSimple(selectedButton.getBackground(), selectedButton.getType());
                // Choosing a swatch marks its color dirty even when the color has not changed, so
                // the next apply writes that swatch's current color.
                if (selectedIdx == 0) {
                    mIsForgroundDirty = true;
                } else {
                    mIsBackgroundDirty = true;
                }
            }
        } else if (source == mFontFamilyComboBox) {
            mIsFamilyDirty = true;
        } else if (source == mStyleComboBox) {
            mIsStyleDirty = true;
        } else if (source == mSizeComboBox) {
            mIsSizeDirty = true;
        }

        // Modified state is recomputed from all five flags here; propertyChange instead sets it to
        // true directly.
        updateSample();
        setModifiedState(mIsFamilyDirty | mIsStyleDirty | mIsSizeDirty
                | mIsForgroundDirty | mIsBackgroundDirty);
    }
}

/**
 * Adds listeners to components on this panel.
 */
protected void addListeners(){
  //listen for clicks in color palette
  for (ColorRadioButton btnIterator : mColorSwatchButtons) {
        // initTab calls this only after the initial values are loaded and the text swatch is
        // clicked, so those programmatic changes set no dirty flags.
        btnIterator.addItemListener(this);
    // Listens only for background changes, which is how a palette pick reaches propertyChange.
    btnIterator.addPropertyChangeListener("background", this);
  }

  //listen to stuff in Text
  mFontFamilyComboBox.addItemListener(this);
  mStyleComboBox.addItemListener(this);
  mSizeComboBox.addItemListener(this);

  // Releasing the mouse on any palette well marks only the text color dirty, whichever swatch is
  // active; the background flag is set when the background swatch is selected in itemStateChanged.
  JToggleButton[]  btns = mColorWellPanel.getColorWellButtons();
  for (JToggleButton btnIterator : btns) {
    btnIterator.addMouseListener(new MouseAdapter()
    {
      @Override
            public void mouseReleased(MouseEvent e) {
       mIsForgroundDirty = true;
      }
    });
  }
}

/**
 * Update the preview sample with the current font and color settings.
 */
protected void updateSample() {

    // first pass: default size to 12, otherwise set to current value
    float size = 12f;
    // A null or empty size text keeps the 12 default; otherwise sizeAsFloat turns points into
    // screen pixels.
    String str = getFontSize();

    if (str!=null && str.length() > 0) {
        size = sizeAsFloat(str);
    }

    // second pass: set specified font face and style
    Font fontTemp;
    // Size 1 is a placeholder; the font is built only to get its family and style attributes, and
    // the size is replaced next. Style indexes 0 to 3 match Font.PLAIN, BOLD, ITALIC and
    // BOLD|ITALIC. Font treats index 4, or -1 when nothing is selected, as PLAIN.
    fontTemp = new FontUIResource(getFontName(), getStyleIndex(), 1);

    // third pass: set font size
    HashMap<TextAttribute, Object> hashMap  = new HashMap<TextAttribute, Object>(fontTemp.getAttributes());
    // Overriding TextAttribute.SIZE allows a size that did not come from the integer constructor
    // argument.
    hashMap.put(TextAttribute.SIZE, Float.valueOf(size));

    Font    sample = new Font(hashMap);
    mPreviewSample.setFont(sample);

    // fourth pass: set preview sample color
    Color color = mColorSwatchButtons[COLOR_TEXT_TYPE].getBackground();
    // When the text swatch reports type 4, the preview text takes the label's own current
    // background color instead of the swatch color.
    if (mColorSwatchButtons[COLOR_TEXT_TYPE].getType() == 4) {
        color = mPreviewSample.getBackground();
    }

    mPreviewSample.setForeground(color);

    Color background = mColorSwatchButtons[COLOR_BACK_TYPE].getBackground();

    // The same type 4 check for the background swatch leaves the preview background unchanged.
    if (mColorSwatchButtons[COLOR_BACK_TYPE].getType() == 4) {
        background = mPreviewSample.getBackground();
    }
    mPreviewSample.setBackground(background);

    mPreviewSample.repaint();
}

// Get the font size from the size combo box.

private String getFontSize() {
    // Returns the typed text of the editable size box, which may not be one of TEXT_SIZES.
    return mSizeComboBox.getText();
}

// Take a size string and convert to a float
private float sizeAsFloat(String sizeStr) {
    // Tries an integer parse first and then a float parse; text that is neither returns 0. The
    // result is points times DPI/72, truncated to a whole number. Example at 96 DPI: "12" gives 12
    // × 96/72 = 16, "10.5" gives 14.0 and then 14, and "9" gives 12.
    float fontSize = 0;

    // Try parsing as integer first, then as a float
    boolean isInt = true;
    try {
        fontSize = Integer.parseInt(sizeStr);
    } catch (NumberFormatException e) {
        isInt = false;
    }

    if (!isInt) {
        try {
            fontSize = Float.parseFloat(sizeStr);
        } catch (NumberFormatException e) {
            fontSize = 0;
            return fontSize;
        }
    }

    // At this point, size is valid.  Scale points to screen pixels
    return (int)(fontSize * (DrawUtil.getDPI()/72.0));
}

/**
 * Get the string value of the font name from the font family combo box
 */
private String getFontName() {
    // Null when the family box has no selection.
    return (String)mFontFamilyComboBox.getSelectedItem();
}

/**
 * Get the selected index of the font style combo box
 */
private int getStyleIndex() {
    return mStyleComboBox.getSelectedIndex();
}

/**
 * Set the active ColorRadioButton index.
 * @param typeActive the ColorRadioButton index desired as active.
 */
private void setActiveType(int typeActive) {
    // Hands the chosen swatch to the palette, then refreshes the labels so that only this swatch's
    // RGB text is enabled.
    activeColorType = typeActive;
    mColorWellPanel.attachTargetSwatchButton(mColorSwatchButtons[activeColorType]);
    updateColorSwatchRGBs();
}

/**
 * For each swatch, sets the RGB label and the accessible text. A swatch whose color equals the
 * panel background shows the multi-selection text; otherwise it shows the button's
 * toString(false). The spoken text joins the "_SPEECH" label with toString(true).
 */
protected void updateColorSwatchRGBs() {
  String rgb;
  for (int nElem = 0; nElem < mColorSwatchRGBs.length; nElem++){

      // determine if the color is indeterminate,
      //   which is when the bg of the button == bg of the panel
    if (isIndeterminateColor(nElem)) {
      // indeterminate RGB
      rgb = PTResUtil.getString("ColorPaletteMultiSelection");
    } else {
      // real RGB
      rgb = mColorSwatchButtons[nElem].toString(false);
    }
    mColorSwatchRGBs[nElem].setText(rgb);
    // only the active swatch's color label is enabled
    mColorSwatchRGBs[nElem].setEnabled(nElem == activeColorType);

    String buttonLabel = PTResUtil.getString("ColorPalette" + nElem + "_SPEECH");
    String curColor = mColorSwatchButtons[nElem].toString(true);
    AccessibilityUtil.setAccessibleText(mColorSwatchButtons[nElem], buttonLabel + " " + curColor);
  }
}

/**
 * Determine if the given color is indeterminate.
 * @param typeCheck the ColorRadioButton index to check for indeterminacy.
 * @return boolean True if the button's color equals the panel background.
 */
private boolean isIndeterminateColor(int typeCheck) {
  // A swatch colored exactly like this panel's background counts as indeterminate.
  return (mColorSwatchButtons[typeCheck].getBackground().equals(getBackground()));
}

/**
 * Figure out the index of the font style combo box to select based
 * on the bold and/or italic settings
 */
private int getFontStyleIndex(Boolean fontBold, Boolean fontItalic) {
    // Returns 0 when either value is null. Otherwise (true,false) gives 1, (false,true) gives 2,
    // (true,true) gives 3 and (false,false) gives 0; index 4 is never returned.
    int index = 0;

    if (fontBold != null && fontItalic != null) {
        if (fontBold && !fontItalic) {
            index = 1;
        } else if (!fontBold && fontItalic) {
            index = 2;
        } else if (fontBold && fontItalic) {
            index = 3;
        }
    }

    return index;
}

/**
 * Hides only the background swatch row; the text swatch and the palette stay visible.
 */
protected void hideBgStyleArea() {
    // hide the background style part
    mColorSwatchButtons[1].setVisible(false);
    mColorSwatchLabels[1].setVisible(false);
    mColorSwatchRGBs[1].setVisible(false);
}

@Override
protected void initTab() {
    // The panel counts as having no dialog exactly when mParentDlg is null.
    initTab(mParentDlg == null);
}

protected void initTab(boolean noParentDlg) {

    // With a dialog, the controls are first reset to fixed defaults: size "8", the second font
    // family, a transparent background over white, and black text. The loaders below overwrite
    // only the values the specification or item info provide.
    if (!noParentDlg) {
        mSizeComboBox.setSelectedString("8");
        mFontFamilyComboBox.setSelectedIndex(1);
        mColorSwatchButtons[1].setTransparent(true, Color.white);
        mColorSwatchButtons[0].setBackground(Color.black);
    }

    ArrayList<WhereSpecification> wheres = EditorUtil.getLabelWhereArray(mEditorInfo);

    VisualizationSpecification visSpec  = mEditorInfo.getVisualizationSpecification();
    SelectionMgr selectionMgr = mEditorInfo.getSelectionMgr();
    IPvtSelectItem  selItem;
    String name;
    AbstractSpecification spec;

    // Only the first selected item is loaded into the controls, while applyTab writes to every
    // selected item.
    if (selectionMgr.size()>0)
    {
        selItem = selectionMgr.get(0);

        // Data cells are tried in this order: the script's cell spec; if that is not a data-cell
        // spec, the data area's common cell; if that is null, the selection's own spec; and if
        // still null, the font stored in the item info.
        if (EditorUtil.isDataCell(selItem)) {
            SetCellPropertiesSpecification setCellPropertiesSpec
                                               = selectionMgr.getSetCellPropertySpecForScript(selItem, mEditorInfo);

            if (setCellPropertiesSpec != null && !selectionMgr.isDataCell(setCellPropertiesSpec)) {
                setCellPropertiesSpec = selectionMgr.getCommonCellForDataArea(mEditorInfo);
            }

            if (null == setCellPropertiesSpec) {
                setCellPropertiesSpec = selectionMgr.getSetCellPropertySpec(selItem, mEditorInfo);
            }

            if (setCellPropertiesSpec != null) {
                loadDataCellProperty(setCellPropertiesSpec, selItem);
            } else {
                loadDataCellProperty(selItem);
            }
        } else if (EditorUtil.isCornerCell(selItem)) {
            // Corner cells, footnotes, titles and captions look up their specification by the
            // selected item's name and load nothing when the lookup returns null.
            name = selItem.getName();
            spec = ((AbstractSpecification)visSpec.getSpecification(name));

            if (spec != null)
                loadCornerCellProperty(spec);
        } else if (EditorUtil.isDimensionTitle(selItem)) {
            // Dimension titles are loaded from per-tick cell properties or from the axis's major
            // ticks.
            loadDimensionCellProperty(selItem, wheres);
        } else if (EditorUtil.isFootnote(mEditorInfo, selItem)) {
            name = selItem.getName();
            spec = ((AbstractSpecification)visSpec.getSpecification(name));

            if (spec != null)
                loadLabelFrameProperty(spec);
        } else if (EditorUtil.isTableTitle(mEditorInfo, selItem) || EditorUtil.isCaption(mEditorInfo, selItem)) {
            name = selItem.getName();
            spec = ((AbstractSpecification)visSpec.getSpecification(name));

            if (spec != null)
                loadLabelFrameProperty(spec);
        } else if (EditorUtil.isCaption(mEditorInfo, selItem)) {
            name = selItem.getName();
            spec = ((AbstractSpecification)visSpec.getSpecification(name));

            if (spec != null)
                loadCaptionCellProperty(spec);
        }
    }

    if (!noParentDlg) {
        // The click happens before addListeners, so making the text swatch active does not mark
        // the foreground dirty; afterwards the preview and the labels are refreshed from the
        // loaded values.
        mColorSwatchButtons[0].doClick();
        addListeners();
        updateSample();
        updateColorSwatchRGBs();
    }
}

/**
 * Marks the text color dirty; when the swatch buttons exist, the apply methods replace this value
 * with the text swatch's color before writing.
 */
public void setTextColor(Color color) {
    mIsForgroundDirty = true;
    mForegroundColor = color;
}

/**
 * Marks the background dirty; as with the text color, the apply methods take the background
 * swatch's color instead when that button exists.
 */
public void setBackgroundColor(Color color) {
    mIsBackgroundDirty = true;
    mBackgroundColor = color;
}

/**
 * Puts the apply methods into script mode, in which mFontBold and mFontItalic are written
 * together. Calling only this setter writes the current mFontItalic, false by default.
 */
public void setFontBold(boolean bold) {
    mIsStyleDirty = true;
    mFontBold = bold;
    isScriptSetting = true;
}

public void setFontItalic(boolean italic) {
    mIsStyleDirty = true;
    mFontItalic = italic;
    isScriptSetting = true;
}

/**
 * In script mode this Length is written unchanged, instead of being rebuilt from the size box.
 */
public void setFontSize(Length size) {
    mIsSizeDirty = true;
    mFontSize = size;
    isScriptSetting = true;
}

/**
 * Applies without recording an undo entry, then clears the color, style and size flags and leaves
 * script mode.
 */
public void applyTab() {
    mIsUndoDiabled = true;
    applyTab(null, false);
    mIsUndoDiabled = false;

    mIsForgroundDirty = false;
    mIsBackgroundDirty = false;
    mIsStyleDirty = false;
    mIsSizeDirty = false;

    isScriptSetting = false;
}

protected boolean isAnyDirty(){
    // Non-short-circuit OR over the five flags; true if any one of them is set.
    return (mIsFamilyDirty | mIsStyleDirty | mIsSizeDirty | mIsForgroundDirty | mIsBackgroundDirty);
}

/**
 * apply Tab settings to EditorInfo
 * @param compoundedit
 * @param isRecordMacro
 */
@Override
protected void applyTab(CompoundEdit compoundedit, boolean isRecordMacro) {
    // With nothing dirty, the method returns before the undo snapshot and before touching the
    // specification.
    if (!isAnyDirty()) {
        return;
    }
    // The selected item's text gets "pt" appended; a loader may have selected an Integer such as
    // 10, and concatenation still gives "10pt".
    Length size = new Length(mSizeComboBox.getSelectedItem() + "pt");
    String fontName = (String)mFontFamilyComboBox.getSelectedItem();

    Boolean fontBold = false;
    Boolean fontItalic = false;

    // Indexes 1 to 3 set bold, italic, or both; index 0, the empty index 4, and -1 leave both
    // false.
    switch (mStyleComboBox.getSelectedIndex()) {
    case 1:
        fontBold = true;
        break;

    case 2:
        fontItalic = true;
        break;

    case 3:
        fontBold = true;
        fontItalic = true;
        break;
    }

    ArrayList<WhereSpecification> wheres = EditorUtil.getLabelWhereArray(mEditorInfo);

    VisualizationSpecification visSpec  = mEditorInfo.getVisualizationSpecification();
    SelectionMgr selectionMgr = mEditorInfo.getSelectionMgr();

    // Takes one spec undo snapshot before any item changes, and only when something is selected
    // and undo is not disabled.
    if (selectionMgr.size()>0 && !mIsUndoDiabled) {
         mEditorInfo.getUndoManager().addSpecUndo();
    }

    // Every selected item is routed by kind, in the same test order initTab uses.
    for (IPvtSelectItem selectedItem : selectionMgr) {
        if (EditorUtil.isDataCell(selectedItem)) {
            // Items with a selection shape look up their exact cell spec, and the FACET_KEY entry
            // picks mode 0 or mode 1 for the lookup and the creation. The lookup also fills
            // linkedSetCellProps with related specs, which receive the same settings.
            if (selectedItem.getSelectionShape() != null) {
                String[] facet = (String[])selectedItem.getItemInfo().get(ItemInfo.FACET_KEY);
                if (facet == null) {
                    ArrayList<SetCellPropertiesSpecification> linkedSetCellProps = new ArrayList<SetCellPropertiesSpecification>();
                    SetCellPropertiesSpecification  setCellProperty = EditorUtil.getExactSetCellPropertySpecForDataCell(selectedItem, mEditorInfo, linkedSetCellProps, 0);
                    if (setCellProperty == null) {
                        setCellProperty = EditorUtil.createSetCellPropertiesSpec(selectedItem, mEditorInfo, 0);
                    }
                    applyDataCellProperty(setCellProperty, size, fontName, fontBold, fontItalic);

                    // We need to deal with the repeated set cell property.
                    for (SetCellPropertiesSpecification prop : linkedSetCellProps) {
                        applyDataCellProperty(prop, size, fontName, fontBold, fontItalic);
                    }
                } else { // compare cell content.
                    ArrayList<SetCellPropertiesSpecification> linkedSetCellProps = new ArrayList<SetCellPropertiesSpecification>();
                    SetCellPropertiesSpecification  setCellProperty = EditorUtil.getExactSetCellPropertySpecForDataCell(selectedItem, mEditorInfo, linkedSetCellProps, 1);
                    if (setCellProperty == null) {
                        setCellProperty = EditorUtil.createSetCellPropertiesSpec(selectedItem, mEditorInfo, 1);


                        // Query if there are any bar color inheritance.
                        SetStyleSpecification[] setStyleGroup = (SetStyleSpecification[]) setCellProperty.findDescendantsOfType(SetStyleSpecification.class);
                        GraphSpecification graph = (GraphSpecification) setCellProperty.findAncestorOfType(GraphSpecification.class);
                        for (SetStyleSpecification setStyle : setStyleGroup) {
                            if (setStyle.getTarget() instanceof IntervalSpecification) {
                                SetStyleSpecification mySetStyle = (SetStyleSpecification) setStyle.clone();
                                mySetStyle.setTarget(graph);
                                setCellProperty.addCellProperty(mySetStyle);
                                break;
                            }
                        }
                    }
                    applyDataCellProperty(setCellProperty, size, fontName, fontBold, fontItalic);

                    // We need to deal with the repeated set cell property.
                    for (SetCellPropertiesSpecification prop : linkedSetCellProps) {
                        applyDataCellProperty(prop, size, fontName, fontBold, fontItalic);
                    }
                }
            } else {
                // Without a selection shape, the selection's own spec is used only if it is a
                // data-cell spec. Otherwise a new spec is created from a base: the nearest parent
                // cell with a format, or failing that the data area's common cell.
                SetCellPropertiesSpecification setCellPropertiesSpec
                    = selectionMgr.getSetCellPropertySpec(selectedItem, mEditorInfo);
               if (setCellPropertiesSpec == null || !selectionMgr.isDataCell(setCellPropertiesSpec)) {
                    // Search for parent
                    setCellPropertiesSpec = EditorUtil.findParentCellWithFormat(selectedItem, mEditorInfo);
                    if (setCellPropertiesSpec == null) {
                        setCellPropertiesSpec = selectionMgr.getCommonCellForDataArea(mEditorInfo);
                    }
                    setCellPropertiesSpec = EditorUtil.createSetCellPropertiesSpec(selectedItem, mEditorInfo, setCellPropertiesSpec);
                }
                applyDataCellProperty(setCellPropertiesSpec, size, fontName, fontBold, fontItalic);
            }
        } else if (EditorUtil.isCornerCell(selectedItem)) {
            String name = selectedItem.getName();
            AbstractSpecification spec = ((AbstractSpecification)visSpec.getSpecification(name));

            if (spec != null)
                applyCornerCellProperty(spec, size, fontName, fontBold, fontItalic);
        } else if (EditorUtil.isDimensionTitle(selectedItem)) {
            // Applies the settings to each tick label of the dimension title; the where list is
            // re-read after each one, so the next item gets a list taken after this change.
            applyDimensionCellProperty(selectedItem, size, fontName, fontBold, fontItalic, wheres);
            wheres = EditorUtil.getLabelWhereArray(mEditorInfo);
        } else if (EditorUtil.isFootnote(mEditorInfo, selectedItem)) {
            String name = selectedItem.getName();
            AbstractSpecification spec = ((AbstractSpecification)visSpec.getSpecification(name));

            if (spec != null) {
                applyLabelFrameProperty(spec, size, fontName, fontBold, fontItalic);
            }
        } else if (EditorUtil.isTableTitle(mEditorInfo, selectedItem) || EditorUtil.isCaption(mEditorInfo, selectedItem)) {
            String name = selectedItem.getName();
            AbstractSpecification spec = ((AbstractSpecification)visSpec.getSpecification(name));

            if (spec != null) {
                applyLabelFrameProperty(spec, size, fontName, fontBold, fontItalic);
            }
        } else if (EditorUtil.isCaption(mEditorInfo, selectedItem)) {
            String name = selectedItem.getName();
            AbstractSpecification spec = ((AbstractSpecification)visSpec.getSpecification(name));

            if (spec != null) {
                applyCaptionCellProperty(spec, size, fontName, fontBold, fontItalic);
            }
        }
    }
}

// Load the font settings from the data cell's item info.

private void loadDataCellProperty(IPvtSelectItem item) {
    // Fallback when no cell spec exists: the font comes from the first item info, and its size
    // goes through physicalToLogicalSize and is rounded for the size box.
    ItemInfo[] mItemInfo  = item.getItemInfos();
    if (mItemInfo != null && mItemInfo.length>0) {
        Font font = (Font)mItemInfo[0].get(ItemInfo.FONT_KEY);
        if (font != null) {
            mFontFamilyComboBox.setSelectedItem(font.getFamily());
            mSizeComboBox.setSelectedItem(Math.round(FontUtil.physicalToLogicalSize(font.getSize())));
            int iStyle = getFontStyleIndex(font.isBold(), font.isItalic());
            mStyleComboBox.setSelectedIndex(iStyle);
        }
    }
}

private void loadDataCellProperty(SetCellPropertiesSpecification spec, IPvtSelectItem item) {
    // A style targeting an interval provides the background color and makes the background swatch
    // opaque; a style targeting a labeling provides the text font and color.
    SetStyleSpecification[] sss = (SetStyleSpecification[]) spec.findDescendantsOfType(SetStyleSpecification.class);
    Color color;
    Specification target;
    StyleSpecification style;

    for (SetStyleSpecification ss: sss) {
        target = ss.getTarget();
        if (target instanceof IntervalSpecification) {
            color = ss.getStyle().getColor();
            if (color != null) {
                mColorSwatchButtons[1].setTransparent(false, color);
            }
        } else if (target instanceof LabelingSpecification) {
            style = ss.getStyle();
            if (style != null) {
                loadStyleInfo(style, item);
            }
        }
    }
}

private void loadStyleInfo(StyleSpecification spec, IPvtSelectItem item) {

    // The color loads on its own, but the family, size and style load from the spec only when all
    // four are present; otherwise all three come from the item's font.
    Color color = spec.getColor();
    Length fontSize = spec.getFontSize();
    String fontName = spec.getFontFamily();
    Boolean fontBold = spec.getFontBold();
    Boolean fontItalic = spec.getFontItalic();

    if (color != null) {
        mColorSwatchButtons[0].setBackground(color);
    }

    if (fontName != null && fontSize != null && fontBold != null && fontItalic != null) {
        mFontFamilyComboBox.setSelectedItem(fontName);
        // The size is read in pixels, converted by physicalToLogicalSize and rounded to a whole
        // number before it is selected.
        int size = Math.round(FontUtil.physicalToLogicalSize(fontSize.getValueInUnits(UnitType.PX, 100f)));
        mSizeComboBox.setSelectedItem(size);
        int iStyle = getFontStyleIndex(fontBold, fontItalic);
        mStyleComboBox.setSelectedIndex(iStyle);
    } else {
        ItemInfo[] mItemInfo  = item.getItemInfos();
        if (mItemInfo != null && mItemInfo.length>0) {
            Font font = (Font)mItemInfo[0].get(ItemInfo.FONT_KEY);
            if (font != null) {
                mFontFamilyComboBox.setSelectedItem(font.getFamily());
                mSizeComboBox.setSelectedItem(Math.round(FontUtil.physicalToLogicalSize(font.getSize())));
                int iStyle = getFontStyleIndex(font.isBold(), font.isItalic());
                mStyleComboBox.setSelectedIndex(iStyle);
            }
        }
    }
}

private void loadDimensionCellProperty(IPvtSelectItem item, ArrayList<WhereSpecification> wheres) {
    String[] ticks = (String[])item.getItemInfo().get(ItemInfo.TICKS_KEY);
    boolean isRowHeader = !EditorUtil.isSelectedItemOnRowHeader(item);
    SetCellPropertiesSpecification spec;
    if (ticks != null && ticks.length > 0) {
        Arrays.sort(EditorUtil.string2IntArray(ticks));
        for (int i = 0; i < ticks.length; i++) {

              // When a per-tick cell spec exists, label styles load from it together with the
              // axis's major-tick child. Otherwise they come from the axis's major-tick style and
              // tick frame color.
              spec = ItemInfoUtils.getSetCellProperties(item, mEditorInfo, isRowHeader, false);
            if (spec != null) {
                  loadLabelStyles(spec, ((AxisSpecification)mEditorInfo.getVisualizationSpecification().getSpecification(item.getName())).getMajorTickChild());
            } else {
                String name = item.getName();

                Specification axis = mEditorInfo.getVisualizationSpecification().getSpecification(name);

                if (axis instanceof AxisSpecification) {
                    MajorTicksSpecification majorTs = ((AxisSpecification)axis).getMajorTickChild();

                    if (majorTs != null) {
                        StyleSpecification style = majorTs.getStyle("");

                        if (style != null)
                            loadStyleInfo(style, item);

                        // The tick frame color, when set, becomes the opaque background swatch
                        // color.
                        FrameStyle frame = majorTs.getTickFrameStyle();
                        if (frame.getColor() != null)
                            mColorSwatchButtons[1].setTransparent(false, frame.getColor());
                    }
                }
            }
        }
    }
}

private void loadLabelStyles(SetCellPropertiesSpecification setCellProperties, MajorTicksSpecification majorTicks) {

    // The background color comes from the EditorUtil helper and is applied only when it is
    // non-null.
    Color color = EditorUtil.getLabelCellBackgrdColor(setCellProperties, majorTicks);
    if (color != null) {
        mColorSwatchButtons[1].setTransparent(false, color);
    }

    SetStyleSpecification[] items = (SetStyleSpecification[]) setCellProperties.findDescendantsOfType(SetStyleSpecification.class);
    SetStyleSpecification majorTicksSS = null;

    // Only the first style targeting major ticks is used. Null values leave their controls
    // unchanged, except the style box, which becomes 0 when bold or italic is null.
    for (SetStyleSpecification ss: items) {
        if (ss.getTarget() instanceof MajorTicksSpecification) {
            majorTicksSS = ss;
            break;
        }
    }

    if (majorTicksSS != null) {
        StyleSpecification spec = majorTicksSS.getStyle();
        Color foreColor = spec.getColor();
        Length size = spec.getFontSize();
        String name = spec.getFontFamily();
        Boolean fontBold = spec.getFontBold();
        Boolean fontItalic = spec.getFontItalic();

        if (foreColor != null) {
            mColorSwatchButtons[0].setBackground(foreColor);
        }

        if (name != null) {
            mFontFamilyComboBox.setSelectedItem(name);
        }

        if (size != null) {
            // The point value is truncated to an int, so a 10.5pt size selects 10.
            mSizeComboBox.setSelectedItem((int)size.getValueInUnits(UnitType.PT, 100f));
        }

        int iStyle = getFontStyleIndex(fontBold, fontItalic);
        mStyleComboBox.setSelectedIndex(iStyle);
    }
}

/**
 * The frame's own style provides the background, and its label child's style provides the font and
 * text color; nothing loads when there is no label child.
 */
private void loadLabelFrameProperty(AbstractSpecification spec) {
    if (spec instanceof LabelFrameSpecification) {
        LabelFrameSpecification labelSpec = (LabelFrameSpecification)spec;
        LabelSpecification labelTemp = labelSpec.getLabelChild();

        if (labelTemp != null)
            loadStyles(labelSpec.getStyle(), labelTemp.getStyle());
    }
}

private void loadCaptionCellProperty(AbstractSpecification spec) {
    if (spec instanceof LabelFrameSpecification) {
        LabelFrameSpecification labelSpec = (LabelFrameSpecification)spec;

        // For captions, the background comes from the style of the label frame's parent container
        // rather than from the label frame itself.
        ContainerFrameSpecification containerSpec = (ContainerFrameSpecification)labelSpec.getParent();
        FrameStyle s_style = containerSpec.getStyle();
        LabelSpecification labelTemp = labelSpec.getLabelChild();

        if (labelTemp != null)
            loadStyles(s_style, labelTemp.getStyle());
    }
}

/**
 * Corner labels take the background from their text frame style and load only when they have a
 * text style.
 */
private void loadCornerCellProperty(AbstractSpecification spec) {
    if (spec instanceof LabelSpecification) {
        LabelSpecification labelSpec = (LabelSpecification)spec;
        if (labelSpec.getStyle() != null)
            loadStyles(labelSpec.getTextFrameStyle(), labelSpec.getStyle());
    }
}

/**
 * A null frame style skips the background, but the text style is dereferenced and must be
 * non-null. Null values leave their controls as they are, and the style box becomes 0 when bold or
 * italic is null.
 */
protected void loadStyles(FrameStyle frameStyle, TextStyle style) {

    if (frameStyle != null) {
        Color color = frameStyle.getColor();
        if (color != null) {
            mColorSwatchButtons[1].setTransparent(false, color);
        }
    }

    Color color = style.getColor();
    Length size = style.getFontSize();
    String fontFamily = style.getFontFamily();
    Boolean fontBold = style.getFontBold();
    Boolean fontItalic = style.getFontItalic();

    if (color != null) {
        mColorSwatchButtons[0].setBackground(color);
    }

    if (fontFamily != null) {
        mFontFamilyComboBox.setSelectedItem(fontFamily);
    }

    if (size != null) {
        // The size box receives the Length's string form after XmlStringUtil.getStrippedNumber.
        mSizeComboBox.setSelectedItem(XmlStringUtil.getStrippedNumber(size.toString()));
    }

    int fontStyleIndex = getFontStyleIndex(fontBold, fontItalic);
    mStyleComboBox.setSelectedIndex(fontStyleIndex);
}

/**
 * Writes the dirty settings into the style entries of a cell spec. When the spec has no style
 * entries, two are added: one targets the first interval of the first graph and one targets that
 * interval's first labeling. Either target may be null, and a null target matches neither
 * instanceof test, so nothing is written to it.
 */
private void applyDataCellProperty(SetCellPropertiesSpecification spec, Length size, String fontFamily, Boolean fontBold, Boolean fontItalic) {
    SetStyleSpecification[] sss = (SetStyleSpecification[]) spec.findDescendantsOfType(SetStyleSpecification.class);

    StyleSpecification style;

    IntervalSpecification interval;
    LabelingSpecification labeling;
    Specification         target;

    if (sss.length == 0) {
        VisualizationSpecification visSpec  = mEditorInfo.getVisualizationSpecification();
        interval = null;
        labeling = null;
        GraphSpecification          graphs[] = (GraphSpecification[])visSpec.findDescendantsOfType(GraphSpecification.class);

        if (graphs.length > 0) {
            IntervalSpecification     intervals[] = (IntervalSpecification[])graphs[0].findDescendantsOfType(IntervalSpecification.class);

            if (intervals.length > 0) {
                interval = intervals[0];
                LabelingSpecification     labelings[] = (LabelingSpecification[])interval.findDescendantsOfType(LabelingSpecification.class);

                if (labelings.length > 0) {
                    labeling = labelings[0];
                }
            }
        }

        sss = new SetStyleSpecification[2];
        SetStyleSpecification newStyleSpec = new SetStyleSpecification();
        newStyleSpec.setStyle(new StyleSpecification());
        newStyleSpec.setTarget(interval);
        spec.addCellProperty(newStyleSpec);
        sss[0] = newStyleSpec; // interval

        newStyleSpec = new SetStyleSpecification();
        newStyleSpec.setStyle(new StyleSpecification());
        newStyleSpec.setTarget(labeling);
        spec.addCellProperty(newStyleSpec);
        sss[1] = newStyleSpec; // labeling
    }

    for (SetStyleSpecification ss: sss) {
        target = ss.getTarget();
        // Interval targets, and graph targets such as the clone added in applyTab, receive only
        // the background color.
        if (target instanceof IntervalSpecification || target instanceof GraphSpecification) {
            if (mIsBackgroundDirty) {
                if (mColorSwatchButtons[1] != null) {
                    mBackgroundColor = mColorSwatchButtons[1].getBackground();
                }
                ss.getStyle().setColor(mBackgroundColor);
            }
        } else if (target instanceof LabelingSpecification) {
            style = ss.getStyle();
            if (mIsForgroundDirty) {
                if (mColorSwatchButtons[0] != null) {
                    mForegroundColor = mColorSwatchButtons[0].getBackground();
                }
                style.setColor(mForegroundColor);
            }

            if (mIsSizeDirty) {
                // Not from script
                if (!isScriptSetting) {
                    // Outside script mode, the size is rebuilt from its point value; for example,
                    // a "10pt" Length becomes a new Length built from "10.0pt".
                    mFontSize = new Length(size.getValueInUnits(UnitType.PT, 100f) + "pt");
                }
                style.setFontSize(mFontSize);
            }

            if (mIsFamilyDirty) {
                style.setFontFamily(fontFamily);
            }

            // Style
            if (mIsStyleDirty) {
                // Not from script
                if (!isScriptSetting) {
                    // Outside script mode, bold and italic come from the style box; in script mode
                    // the values from setFontBold and setFontItalic are written.
                    mFontBold = fontBold;
                    mFontItalic = fontItalic;
                }
                style.setFontBold(mFontBold);
                style.setFontItalic(mFontItalic);
            }
        }
    }
}

private void applyDimensionCellProperty(IPvtSelectItem selectedItem, Length size, String fontFamily,
    Boolean fontBold, Boolean fontItalic, ArrayList<WhereSpecification> wheres) {
    // Each tick gets its own cell spec; a label spec is created when none exists, and then the
    // label styles are applied.
    String[] ticks = (String[])selectedItem.getItemInfo().get(ItemInfo.TICKS_KEY);
    SetCellPropertiesSpecification spec;

    if (ticks != null && ticks.length > 0) {
        for (String tick: ticks) {

         spec = ItemInfoUtils.getSetCellProperties(selectedItem, mEditorInfo, new String[]{tick}, false, true);

            if (spec == null) {
                spec = EditorUtil.createSetCellPropertiesForLabel(selectedItem, tick, mEditorInfo, true);
            }

            applyLabelStyles(selectedItem, spec, size, fontFamily, fontBold, fontItalic);
        }
    }
}

private void applyLabelStyles(IPvtSelectItem selectedItem, SetCellPropertiesSpecification spec,
    Length size, String fontFamily, Boolean fontBold, Boolean fontItalic) {
    if (mColorSwatchButtons[1] != null) {
        // A transparent background swatch is passed on as a null color. This background write
        // happens on every call, whatever the background dirty flag says.
        mBackgroundColor = mColorSwatchButtons[1].isTransparent() ? null : mColorSwatchButtons[1].getBackground();
    }
    EditorUtil.applyLabelCellBackgrdColor(selectedItem, spec, mBackgroundColor, mEditorInfo);

    StyleSpecification style;

    SetStyleSpecification[] sss = (SetStyleSpecification[]) spec.findDescendantsOfType(SetStyleSpecification.class);
    SetStyleSpecification majorTicksSS = null;

    // Find out the major ticks.
    for (SetStyleSpecification ss: sss) {
        if (ss.getTarget() instanceof MajorTicksSpecification) {
            majorTicksSS = ss;
            break;
        }
    }

    // When no style targets major ticks, a new entry is created and aimed at the major-tick child
    // of the axis named by the selected item.
    if (majorTicksSS == null) {
        majorTicksSS = new SetStyleSpecification();
        majorTicksSS.setTarget(((AxisSpecification)mEditorInfo.getVisualizationSpecification().getSpecification(selectedItem.getName())).getMajorTickChild());
        spec.addCellProperty(majorTicksSS);
    }

    // A missing style object is created and attached first, so the writes below always have a
    // target.
    style = majorTicksSS.getStyle();
    if (style == null) {
        style = new StyleSpecification();
        majorTicksSS.setStyle(style);
    }

    if (mIsForgroundDirty) {
        if (mColorSwatchButtons[0] != null) {
            mForegroundColor = mColorSwatchButtons[0].getBackground();
        }
        style.setColor(mForegroundColor);
    }

    if (mIsSizeDirty) {
        if (!isScriptSetting) {
            mFontSize = new Length(size.getValueInUnits(UnitType.PT, 100f) + "pt");
        }
        style.setFontSize(mFontSize);
    }

    if (mIsFamilyDirty) {
        style.setFontFamily(fontFamily);
    }

    if (mIsStyleDirty) {
        if (!isScriptSetting) {
            mFontBold = fontBold;
            mFontItalic = fontItalic;
        }
        style.setFontBold(mFontBold);
        style.setFontItalic(mFontItalic);
    }
}

private void applyLabelFrameProperty(AbstractSpecification spec, Length size,
    String fontFamily, Boolean fontBold, Boolean fontItalic) {
    if (spec instanceof LabelFrameSpecification) {
        LabelFrameSpecification labelSpec = (LabelFrameSpecification)spec;
        LabelSpecification labelTemp = labelSpec.getLabelChild();

        if (labelTemp != null)
            applyStyles(labelSpec.getStyle(), labelTemp.getStyle(), size, fontFamily,
                    fontBold, fontItalic);
    }
}

/**
 * A corner LabelSpecification gets any missing text frame or text style created, and then all the
 * dirty settings are applied. A TableLayoutSpecification receives only the background color, on
 * its outermost style.
 */
private void applyCornerCellProperty(AbstractSpecification spec, Length size,
    String fontFamily, Boolean fontBold, Boolean fontItalic) {
    LabelSpecification labelSpec;
    FrameStyle textFrameStyle ;

    if (spec instanceof LabelSpecification) {
        labelSpec = (LabelSpecification)spec;
        textFrameStyle = labelSpec.getTextFrameStyle();

        if (textFrameStyle == null) {
            textFrameStyle = new StyleSpecification();
            labelSpec.setTextFrameStyle(textFrameStyle);
        }

        TextStyle textStyle = labelSpec.getStyle();
        if (textStyle == null) {
            textStyle = new StyleSpecification();
            labelSpec.setStyle(textStyle);
        }

        applyStyles(textFrameStyle, textStyle, size, fontFamily,
                fontBold, fontItalic);
    } else if (spec instanceof TableLayoutSpecification) {
        TableLayoutSpecification layoutSpec = (TableLayoutSpecification)spec;

        // The outmost frame.
        StyleSpecification frame = layoutSpec.getStyle();
        if (frame == null) {
            frame = new StyleSpecification();
            layoutSpec.setStyle(frame);
        }

        if (mIsBackgroundDirty) {
            // Takes background color.
            if (mColorSwatchButtons[1] != null) {
                mBackgroundColor = mColorSwatchButtons[1].getBackground();
            }

            frame.setColor(mBackgroundColor);
        }
    }
}

/**
 * The background goes to the parent container frame's style, created if missing; the font settings
 * go to the label child's style.
 */
private void applyCaptionCellProperty(AbstractSpecification spec, Length size,
    String fontFamily, Boolean fontBold, Boolean fontItalic) {
    if (spec instanceof LabelFrameSpecification) {
        LabelFrameSpecification labelSpec = (LabelFrameSpecification)spec;
        ContainerFrameSpecification frameSpec = (ContainerFrameSpecification)labelSpec.getParent();

        FrameStyle s_style = frameSpec.getStyle();
        if (s_style == null) {
            s_style = new StyleSpecification();
            frameSpec.setStyle(s_style);
        }

        applyStyles(s_style, labelSpec.getLabelChild().getStyle(), size, fontFamily,
                    fontBold, fontItalic);
    }
}

/**
 * Shared writer for the label, corner and caption paths. A null frame style skips the background
 * write, although mBackgroundColor is still updated; the text style is dereferenced and must be
 * non-null.
 */
protected void applyStyles(FrameStyle frameStyle, TextStyle style, Length size,
    String fontFamily, Boolean fontBold, Boolean fontItalic) {
    if (mIsBackgroundDirty) {
        if (mColorSwatchButtons[1] != null) {
            mBackgroundColor = mColorSwatchButtons[1].getBackground();
        }

        if (frameStyle != null) {
            frameStyle.setColor(mBackgroundColor);
        }
    }

    if (mIsForgroundDirty) {
        if (mColorSwatchButtons[0] != null) {
            mForegroundColor = mColorSwatchButtons[0].getBackground();
        }
        style.setColor(mForegroundColor);
    }

    if (mIsSizeDirty) {
        if (!isScriptSetting) {
            mFontSize = new Length(size.getValueInUnits(UnitType.PT, 100f) + "pt");
        }
        style.setFontSize(mFontSize);
    }

    if (mIsFamilyDirty) {
        style.setFontFamily(fontFamily);
    }

    if (mIsStyleDirty) {
        if (!isScriptSetting) {
            mFontBold = fontBold;
            mFontItalic = fontItalic;
        }
        style.setFontBold(mFontBold);
        style.setFontItalic(mFontItalic);
    }
}

/**
 * Used to open the correct help page if the user clicks on the Help button.
 */
@Override
protected void launchHelp() {
    // Opens the help topic for this tab in the base help book.
    StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_cell_shading");
}

}
