/*
 * Edits the general look of a pivot table inside a properties dialog: hiding empty rows, where row
 * dimension labels go (in the corner or nested), minimum and maximum row and column label widths,
 * and how many rows are displayed per break. The constructor builds the widgets, then registers
 * keyboard order, then wraps the dialog's table UI properties in a GeneralUIProperties holder.
 * initTab copies stored values into the widgets with listening off and then attaches item
 * listeners. User events set modified and dirty flags. isValidTab checks each minimum against its
 * maximum. applyTab writes only the changed settings into the visualization spec and ends the
 * caller's compound edit.
 */
package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.BasePropTabPanel;
import com.qualara.pivottable.dialogs.DisplayTableByRowDialog;
import com.qualara.pivottable.dialogs.PTBaseDialog;
import com.qualara.pivottable.dialogs.PTBasePropDialog;
import com.qualara.pivottable.dialogs.components.PreviewCanvas;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.controls.NumberSpinner;
import com.qualara.uitools.controls.WindowsButtonGroup;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.uitools.util.AccessibilityUtil;
import com.qualara.uitools.util.DrawUtil;
import com.qualara.uitools.util.IOptionConstants;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vizimager.DataFilterInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.undo.CompoundEdit;

/**
 * The panel is itself the item listener for both row-label radio buttons and both checkboxes, so
 * itemStateChanged tells sources apart by comparing the event item against these fields.
 */
public class TablePropGeneralPanel extends BasePropTabPanel implements ItemListener {

  private JCheckBox mHideEmptyRow;
  /**
   * Holds the in-corner and nested radio buttons so that selecting one deselects the other;
   * setComponentOrder registers the group as a single focus stop.
   */
  private WindowsButtonGroup mRowLabelsGroup;
  private JRadioButton mInCornerRadio;
  private JRadioButton mNestedRadio;
  /**
   * The four width spinners show values in the unit chosen by createSpinnerByUnit, not in the
   * fixed base values used to create them.
   */
  private NumberSpinner mMinColumnWidth;
  private NumberSpinner mMaxColumnWidth;
  private NumberSpinner mMinRowWidth;
  private NumberSpinner mMaxRowWidth;
  // record if any user event has occurred on these components so
  // re-calculation will be necessary
  private boolean mIsColumnLabelWidthDirty;
  /**
   * Like the column flag, this is cleared only when setModifiedState(false) is called; setting the
   * state to true leaves both flags as they are.
   */
  private boolean mIsRowLabelWidthDirty;
  /**
   * Built after buildTab, so it is still null while the widgets are being created. After initLoad
   * it keeps the stored values that applyTab compares against the current widget state.
   */
  private GeneralUIProperties mGeneralProperties;
  
  /**
   * Set by the display-rows checkbox or by an accepted change in the rows dialog. setModifiedState
   * does not clear it.
   */
  private boolean mIsRowsDisplayDirty;
  /**
   * Copied from the data filter info in initTab, edited through DisplayTableByRowDialog, and
   * written back in applyTab; it stays 0 if no filter info was ever present.
   */
  private int mRowsDisplay;
  private int mOrphanTolerance;
  private JCheckBox mDisplayRowsChk;
  
  /**
   * buildTab must run before setComponentOrder, because setComponentOrder calls getEditor() on the
   * spinner fields that buildTab creates.
   */
  public TablePropGeneralPanel(PTBasePropDialog dialog, PTInfo editorInfo) {
    super(dialog, editorInfo);
    buildTab();
    setComponentOrder();
    mGeneralProperties = new GeneralUIProperties(dialog.getTableUIProp());
  }

  /**
   * Clearing the modified state also resets the label width dirty flags, so a later apply does not
   * rewrite widths the user has not touched again.
   */
  public void setModifiedState(boolean flag) {
    super.setModifiedState(flag);
    
    if (flag == false) {
      mIsRowLabelWidthDirty = flag;
      mIsColumnLabelWidthDirty = flag;
    }
  }

  protected void initTab() {
    // Listening is off while values are loaded so that setSelected calls and spinner updates made
    // here are not taken as user edits.
    mDoListening = false;
    
    mGeneralProperties.initLoad();
    // init nested or in-corner
    if (mGeneralProperties.isInCorner()) {
      mInCornerRadio.setSelected(true);
    } else {
      mNestedRadio.setSelected(true);
    }
    
    // init min and max row width
    loadMinMaxToSpinners(mGeneralProperties.getMinRowLabelWidth(),
      mGeneralProperties.getMaxRowLabelWidth(), mMinRowWidth, mMaxRowWidth);

    // init min and max column width
    loadMinMaxToSpinners(mGeneralProperties.getMinColumnLabelWidth(),
      mGeneralProperties.getMaxColumnLabelWidth(), mMinColumnWidth, mMaxColumnWidth);

    mHideEmptyRow.setSelected(mGeneralProperties.isHideEmpty());
        
    DataFilterInfo dataInfo = mEditorInfo.getDataFilterInfo();
    // Without filter info the row count, tolerance and display checkbox keep whatever values they
    // already had.
    if (dataInfo != null) {
      mRowsDisplay = dataInfo.getRowBreakNumber();
      mOrphanTolerance = dataInfo.getOrphanTolerance();
      mDisplayRowsChk.setSelected(dataInfo.isDisplayFiltering());
    }

    // Listeners are attached only after the initial selections are made, so loading does not fire
    // itemStateChanged.
    mInCornerRadio.addItemListener(this);
    mNestedRadio.addItemListener(this);
    mHideEmptyRow.addItemListener(this);
    mDisplayRowsChk.addItemListener(this);
    
    mDoListening = true;

  }

  protected void applyTab(CompoundEdit edit, boolean isRefreshed) {
    VisualizationSpecification veditorSpec = mTableUIProp.getVisSpec();

    // One spec undo snapshot is taken before any spec change, and only when a spec-affecting
    // setting differs; row display changes alone do not take a snapshot.
    if (mGeneralProperties.isHideEmpty() != mHideEmptyRow.isSelected()
      || mGeneralProperties.isInCorner() != mInCornerRadio.isSelected()
      || mIsRowLabelWidthDirty || mIsColumnLabelWidthDirty) {
      mEditorInfo.getUndoManager().addSpecUndo();
    }

    // apply hide empty row
    if (mGeneralProperties.isHideEmpty() != mHideEmptyRow.isSelected()) {
      mGeneralProperties.applyHideEmpty(veditorSpec, mHideEmptyRow.isSelected(), isRefreshed);
    }

    // apply in corner (row label)
    if (mGeneralProperties.isInCorner() != mInCornerRadio.isSelected()) {
      mGeneralProperties.applyRowDimensionLabel(veditorSpec, mInCornerRadio.isSelected(), isRefreshed);
    }

    // apply min and max row label width
    if (mIsRowLabelWidthDirty) {
      // The Length is parsed from the spinner number with the measure unit text appended, so the
      // stored width keeps the unit currently shown in the spinners.
      Length minValue = new Length(mMinRowWidth.getValue() + mMeasureUnit);
      Length maxValue = new Length(mMaxRowWidth.getValue() + mMeasureUnit);

      mGeneralProperties.applyRowLabelColumnWidth(veditorSpec, minValue, maxValue,
        mMeasureStr, mMeasureUnit, isRefreshed);
    }

    // apply min and max column label width
    if (mIsColumnLabelWidthDirty) {
      Length minValue = new Length(mMinColumnWidth.getValue() + mMeasureUnit);
      Length maxValue = new Length(mMaxColumnWidth.getValue() + mMeasureUnit);

      mGeneralProperties.applyColumnLabelColumnWidth(veditorSpec, minValue, maxValue,
        mMeasureStr, mMeasureUnit, isRefreshed);
    }

    DataFilterInfo dataInfo = mEditorInfo.getDataFilterInfo();
    // Row break settings are written only when they changed and filter info exists, and pagination
    // runs again only when display filtering ends up enabled.
    if (mIsRowsDisplayDirty && dataInfo != null) {
      dataInfo.setRowBreakNumber(mRowsDisplay);
      dataInfo.setOrphanTolerance(mOrphanTolerance);
      dataInfo.setDisplayFiltering(mDisplayRowsChk.isSelected());
      if (dataInfo.isDisplayFiltering()) {
        mEditorInfo.doDataPagination();
      }
    }

    // The table look update is recorded on every apply, even if nothing changed. end() then closes
    // the caller's compound edit, so no further edits may be added to it.
    mGeneralProperties.updateTableLookHashtable(edit, PTResUtil.getString("TablePropUndoEditPresName"));
    edit.end();

  }

  protected boolean isValidTab() {
    boolean isValid = true;
    Object minRowWidth = mMinRowWidth.getValue();
    Object maxRowWidth = mMaxRowWidth.getValue();
    Object minColumnWidth = mMinColumnWidth.getValue();
    Object maxColumnWidth = mMaxColumnWidth.getValue();
    // If any spinner value is not Comparable, no comparison is made and the tab counts as valid.
    if (minRowWidth instanceof Comparable && maxRowWidth instanceof Comparable &&
    	minColumnWidth instanceof Comparable && maxColumnWidth instanceof Comparable) {
	    boolean rowError = ((Comparable)minRowWidth).compareTo(maxRowWidth) > 0;
	    boolean colError = ((Comparable)minColumnWidth).compareTo(maxColumnWidth) > 0;
	    // For example, a minimum row width of 150 with a maximum of 120 sets rowError; the message
	    // is shown, focus moves to the minimum row spinner, and false is returned. When both pairs
	    // are wrong, the row spinner gets the focus.
	    if (rowError || colError) {
	      showErrorMessage(PTResUtil.getString("TablePropGeneralErrorMsg"), PTResUtil
		.getString("TableEditorFrameTitle"));
	      if (rowError) {
	    	  mMinRowWidth.getEditor().requestFocusInWindow();
	      } else {
	    	  mMinColumnWidth.getEditor().requestFocusInWindow();
	      }
	      isValid = false;
	    }
    }
    return isValid;
  }

  protected void launchHelp() {
    StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_tableprop_general");
  }

  /**
   * Any spinner other than the two column spinners is treated as a row spinner. Changes made while
   * listening is off, as in initTab, are ignored.
   */
  protected void onSpinnerChanged(NumberSpinner spinner) {
    if (mDoListening) {
      setModifiedState(true);
      if (spinner == mMinColumnWidth || spinner == mMaxColumnWidth) {
        mIsColumnLabelWidthDirty = true;
      } else {
        mIsRowLabelWidthDirty = true;
      }
    }
  }

  private void buildTab() {
    // general
    JPanel generalPanel = createGeneralPanel();
    JPanel rowLabelsPanel = createRowDimensionLabelPanel();
    JPanel columnWidthPanel = createColumnWidthPanel();
    mPreviewCanvas = new PreviewCanvas();
    // The sample preview is fixed at 350 by 250 and is built from the base panel's sample spec
    // before mGeneralProperties exists.
    JPanel previewPanel = PTBaseDialog.createSamplePanel(PTResUtil.getString("TablePropGeneralSample"),
      mPreviewCanvas, getSampleVisSpec(), new Dimension(350, 250));

    this.setBorder(BorderFactory.createEmptyBorder(5, 3, 5, 3));
    this.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;

    PTBaseDialog.addUsingGBL(this, generalPanel, gbc, 0, 0, 1, 1, GridBagConstraints.NORTHWEST,
      new Insets(5, 5, 5, 5));

    PTBaseDialog.addUsingGBL(this, rowLabelsPanel, gbc, 0, 1, 1, 1,
      GridBagConstraints.NORTHWEST, new Insets(0, 5, 5, 5));

    PTBaseDialog.addUsingGBL(this, columnWidthPanel, gbc, 0, 2, 1, 1,
      GridBagConstraints.NORTHWEST, new Insets(0, 5, 5, 5));

    // The preview sits in column 1 and spans all three rows, beside the general, row label and
    // width panels stacked in column 0.
    PTBaseDialog.addUsingGBL(this, previewPanel, gbc, 1, 0, 1, 3,
      GridBagConstraints.NORTHWEST, new Insets(5, 0, 5, 5));

  }

  private JPanel createGeneralPanel() {
    // general
    JPanel generalPanel = new JPanel();
    generalPanel.setLayout(new GridBagLayout());
    generalPanel.setBorder(BorderFactory.createTitledBorder(PTResUtil.getString("TablePropGeneralGeneral")));
    mHideEmptyRow = new JCheckBox(PTResUtil.getString("TablePropGeneralHideEmpty"));
    mHideEmptyRow.setMnemonic(((Integer) PTResUtil.getObject("TablePropGeneralHideEmpty_KEY")).intValue());
    
    JButton displayTableRow = new JButton(PTResUtil.getString("SetRowsDisplay"));
    displayTableRow.setMnemonic(((Integer)PTResUtil.getObject("SetRowsDisplay_KEY")).intValue());
    // The rows dialog is given the current count and tolerance. Only when it is confirmed and at
    // least one value differs are the new values kept and the tab marked modified; a cancelled or
    // unchanged dialog changes nothing.
    displayTableRow.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        DisplayTableByRowDialog dlg = new DisplayTableByRowDialog(
            mEditorInfo.getEditorFrame(), PTResUtil.getDefaultResourceBundle(), null);
        dlg.setRowsDisplay(mRowsDisplay);
        dlg.setOrphanTolerance(mOrphanTolerance);
        if (dlg.showDialog()) {
          if (mRowsDisplay != dlg.getRowsDisplay() ||
              mOrphanTolerance != dlg.getOrphanTolerance()) {
            mRowsDisplay = dlg.getRowsDisplay();
            mOrphanTolerance = dlg.getOrphanTolerance();
            mIsRowsDisplayDirty = true;
            setModifiedState(true);
          }
        }
      }
    });
    
    mDisplayRowsChk = new JCheckBox(PTResUtil.getString("DisplayTableRows2"));
    mDisplayRowsChk.setMnemonic(((Integer)PTResUtil.getObject("DisplayTableRows2_KEY")).intValue());
    
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.weightx = 1;
    gbc.weighty = 1;
    PTBaseDialog.addUsingGBL(generalPanel, mHideEmptyRow, gbc, 0, 0, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));
    
    PTBaseDialog.addUsingGBL(generalPanel, mDisplayRowsChk, gbc, 0, 1, 1, 1,
        GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));
    
    // The larger left inset indents the button under the display-rows checkbox.
    PTBaseDialog.addUsingGBL(generalPanel, displayTableRow, gbc, 0, 2, 1, 1,
        GridBagConstraints.FIRST_LINE_START, new Insets(0, 25, 5, 5));
    
    
    return generalPanel;
  }

  private JPanel createRowDimensionLabelPanel() {
    JPanel rowLabelsPanel = new JPanel();
    rowLabelsPanel.setLayout(new GridBagLayout());
    rowLabelsPanel.setBorder(BorderFactory.createTitledBorder(PTResUtil
      .getString("TablePropGeneralRowDim")));
    mInCornerRadio = new JRadioButton(PTResUtil.getString("TablePropGeneralInConer"));
    mInCornerRadio.setMnemonic(((Integer) PTResUtil.getObject("TablePropGeneralInConer_KEY")).intValue());
    mNestedRadio = new JRadioButton(PTResUtil.getString("TablePropGeneralNested"));
    mNestedRadio.setMnemonic(((Integer) PTResUtil.getObject("TablePropGeneralNested_KEY")).intValue());
    mRowLabelsGroup = new WindowsButtonGroup();
    mRowLabelsGroup.add(mInCornerRadio);
    mRowLabelsGroup.add(mNestedRadio);

    GridBagConstraints gbc = new GridBagConstraints();
    PTBaseDialog.addUsingGBL(rowLabelsPanel, mInCornerRadio, gbc, 0, 0, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));

    // Weights are set only for the last radio button, so the spare space falls after it and both
    // buttons stay at the top left.
    gbc.weightx = 1;
    gbc.weighty = 1;
    PTBaseDialog.addUsingGBL(rowLabelsPanel, mNestedRadio, gbc, 0, 1, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 0, 5));

    return rowLabelsPanel;
  }

  private JPanel createColumnWidthPanel() {
    JPanel columnWidthPanel = new JPanel();
    columnWidthPanel.setLayout(new GridBagLayout());
    columnWidthPanel.setBorder(BorderFactory.createTitledBorder(PTResUtil
      .getString("TablePropGeneralColumnWidth")));
    JLabel minColumnWidthLabel = new JLabel(PTResUtil.getString("TablePropGeneralMinColmnWidth"));
    JLabel maxColumnWidthLabel = new JLabel(PTResUtil.getString("TablePropGeneralMaxColmnWidth"));
    JLabel minRowWidthLabel = new JLabel(PTResUtil.getString("TablePropGeneralMinRowWidth"));
    JLabel maxRowWidthLabel = new JLabel(PTResUtil.getString("TablePropGeneralMaxRowWidth"));

    // Defaults and the 15 to 2000 range are given as raw base values and converted to the current
    // measurement system by createSpinnerByUnit.
    int minWidth = 15;
    int maxWidth = 2000;
    mMinColumnWidth = createSpinnerByUnit(36, minWidth, maxWidth);
    mMaxColumnWidth = createSpinnerByUnit(72, minWidth, maxWidth);
    mMinRowWidth = createSpinnerByUnit(36, minWidth, maxWidth);
    mMaxRowWidth = createSpinnerByUnit(120, minWidth, maxWidth);
    
    AccessibilityUtil.makeSpinnerAccessible(mMinColumnWidth, 
        minColumnWidthLabel, "TablePropGeneralMinColmnWidth", 
        PTResUtil.getDefaultResourceBundle());
    AccessibilityUtil.makeSpinnerAccessible(mMaxColumnWidth, 
        maxColumnWidthLabel, "TablePropGeneralMaxColmnWidth", 
        PTResUtil.getDefaultResourceBundle());
    AccessibilityUtil.makeSpinnerAccessible(mMinRowWidth, 
        minRowWidthLabel, "TablePropGeneralMinRowWidth", 
        PTResUtil.getDefaultResourceBundle());
    AccessibilityUtil.makeSpinnerAccessible(mMaxRowWidth, 
        maxRowWidthLabel, "TablePropGeneralMaxRowWidth", 
        PTResUtil.getDefaultResourceBundle());
    



    GridBagConstraints gbc = new GridBagConstraints();
    PTBaseDialog.addUsingGBL(columnWidthPanel, minColumnWidthLabel, gbc, 0, 0, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(5, 5, 5, 5));
    PTBaseDialog.addUsingGBL(columnWidthPanel, maxColumnWidthLabel, gbc, 0, 1, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));
    PTBaseDialog.addUsingGBL(columnWidthPanel, minRowWidthLabel, gbc, 0, 2, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));
    PTBaseDialog.addUsingGBL(columnWidthPanel, maxRowWidthLabel, gbc, 0, 3, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(0, 5, 5, 5));

    PTBaseDialog.addUsingGBL(columnWidthPanel, mMinColumnWidth, gbc, 1, 0, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(5, 10, 5, 10));
    PTBaseDialog.addUsingGBL(columnWidthPanel, mMaxColumnWidth, gbc, 1, 1, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(5, 10, 5, 10));
    PTBaseDialog.addUsingGBL(columnWidthPanel, mMinRowWidth, gbc, 1, 2, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(5, 10, 5, 10));

    // As in the row label panel, only the last spinner carries weight, so the grid stays packed at
    // the top left.
    gbc.weightx = 1;
    gbc.weighty = 1;
    PTBaseDialog.addUsingGBL(columnWidthPanel, mMaxRowWidth, gbc, 1, 3, 1, 1,
      GridBagConstraints.FIRST_LINE_START, new Insets(5, 10, 5, 10));
    
    return columnWidthPanel;

  }

  /**
   * The measurement system string picks one of three known entries. Entry 0, and any unrecognised
   * value, gives an integer spinner stepping by 1. Entries 1 and 2 convert the value, minimum and
   * maximum with DrawUtil using target 1 or 2, show two decimals and step by 0.01.
   */
  private NumberSpinner createSpinnerByUnit(int value, int min, int max) {
    NumberSpinner spinner = null;
    if (mMeasureStr.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[0])) {
      spinner = createNumberSpinner(value, min, max, true, 1);
    } else if (mMeasureStr.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[1])) {
      spinner = createNumberSpinner(DrawUtil.convertToUserValue(value, 0, 1), DrawUtil.convertToUserValue(min, 0,
        1), DrawUtil.convertToUserValue(max, 0, 1), 2, true, 0.01D);
    } else if (mMeasureStr.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[2])) {
      spinner = createNumberSpinner(DrawUtil.convertToUserValue(value, 0, 2), DrawUtil.convertToUserValue(min, 0,
        2), DrawUtil.convertToUserValue(max, 0, 2), 2, true, 0.01D);
    } else {
      spinner = createNumberSpinner(value, min, max, true, 1);
    }

    return spinner;
  }

  /**
   * Each bound is loaded on its own, so a missing minimum does not stop the maximum from loading.
   */
  private void loadMinMaxToSpinners(Length minLength, Length maxLength, 
      NumberSpinner minSpinner, NumberSpinner maxSpinner) {
    if (minLength != null) {
      loadMeasureSpinner(minSpinner, minLength);
    }
    if (maxLength != null) {
      loadMeasureSpinner(maxSpinner, maxLength);
    }
  }

  /**
   * Sets the focus order: the hide-empty checkbox, the radio group, then the editors of the
   * minimum and maximum column spinners and the minimum and maximum row spinners.
   */
  protected void setComponentOrder() {
    mComponentOrder.add(mHideEmptyRow);
    mComponentOrder.add(mRowLabelsGroup);
    mComponentOrder.add(mMinColumnWidth.getEditor());
    mComponentOrder.add(mMaxColumnWidth.getEditor());
    mComponentOrder.add(mMinRowWidth.getEditor());
    mComponentOrder.add(mMaxRowWidth.getEditor());
  }

  public void itemStateChanged(ItemEvent evt) {
	if (!mDoListening) {
		return;
	}
    // getItem() returns the component whose state changed, which is compared by identity with the
    // registered fields.
    Object source = evt.getItem();
    // Both checkboxes mark the tab modified on selection and on deselection, since either one
    // differs from the loaded state.
    if (source == mHideEmptyRow) {
      setModifiedState(true);
    } else if (source == mDisplayRowsChk) {
      mIsRowsDisplayDirty = true;
      setModifiedState(true);
    } else {
      // A radio switch fires a DESELECTED event for the old button and a SELECTED event for the
      // new one; only SELECTED is handled, so the preview specs are updated once per switch.
      if (evt.getStateChange() == ItemEvent.SELECTED) {
        if (source == mInCornerRadio || source == mNestedRadio) {
          // keep the preview specs in step with the row label choice
          BaseTableProperties.applyRowDimensionLabel(mGeneralProperties.getSampleVisSpec(),
              mInCornerRadio.isSelected());
          BaseTableProperties.applyRowDimensionLabel(mGeneralProperties.getDecoSampleVisSpec(),
              mInCornerRadio.isSelected());
          firePreviewScaleChangeEvent();
        } else {
          firePreviewXmlChangeEvent();
        }
        setModifiedState(true);
      } else {
        return;
      }
    }
  }
  
}
