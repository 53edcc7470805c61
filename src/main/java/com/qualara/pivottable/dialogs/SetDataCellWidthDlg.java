package com.qualara.pivottable.dialogs;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.controls.NumberSpinner;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.uitools.util.IOptionConstants;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Set Data Cell Width input dialog.
 */
public class SetDataCellWidthDlg extends PTBaseDialog
{
    private static final int DEFAULT_VALUE_IN_PT = 54; // must correspond to IN and CM
    private static final float DEFAULT_VALUE_IN_IN = 0.75f;
    private static final float DEFAULT_VALUE_IN_CM = 1.91f;
    private static final int MIN_IN_PT = 18; // must correspond to IN and CM
    private static final float MIN_IN_IN = 0.25f;
    private static final float MIN_IN_CM = 0.64f;
    private static final int MAX_IN_PT = 200; // must correspond to IN and CM
    private static final float MAX_IN_IN = (float)2.78;
    private static final float MAX_IN_CM = (float)7.06;

    private PTInfo mEditorInfo;
    private NumberSpinner mNumberSpinner; // cell width number spinner
    private Action mOkAction;
    private String mUnit;

    //----------------------------------------------------------------------

    /**
     * Constructs the Set Data Cell Width dialog.
     *
     * @param parent Parent frame
     * @param resourceBundle Resource bundle
     * @param helpContext contextual help key id
     * @param editorInfo PTInfo
     */
    public SetDataCellWidthDlg(JFrame parent, ResourceBundle resourceBundle, 
        String helpContext, PTInfo editorInfo)
    {
        super(parent, PTResUtil.getString("DataCellWidthDlgTitle"), true,
            resourceBundle, helpContext);

        mEditorInfo = editorInfo;

        JLabel msgLabel = new JLabel(PTResUtil.getString("WidthForAllCells"));

        mUnit = EditorUtil.getMeasurementUnit(mEditorInfo);

        mNumberSpinner = createProperSpinner(
            EditorUtil.getMeasurementStr(mEditorInfo));

        JLabel unitLabel = new JLabel(mUnit);

        mViewPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 8, 8));

        mViewPanel.add(msgLabel);
        mViewPanel.add(mNumberSpinner);
        mViewPanel.add(unitLabel);

        pack();
        setLocationRelativeTo(parent);
    }

    //----------------------------------------------------------------------

    /** 
     * Context-sensitive help for this dialog
     **/
    public void doHelp()
    {
        StatsHelp helpInstance = StatsHelp.getStatsHelp();
        helpInstance.showHelp(StatsHelp.Book.BASE, "idh_idd_columnwidth");
    }


    /**
     * Creates the panel containing the command buttons.
     *
     * @return JPanel component containing command buttons
     */
    protected JPanel setupCmdButtonPanel()
    {
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel.setLayout(new FlowLayout(FlowLayout.CENTER));
        mOkAction = new OKAction();
        JButton okBtn = new JButton(mOkAction);
        JButton cancelBtn = new JButton(createCancelAction());
        JButton helpBtn = new JButton(createHelpAction());
        EditorUtil.setupMacHelpButton(helpBtn);

        panel.add(okBtn);
        panel.add(cancelBtn);
        panel.add(helpBtn);

        return panel;
    }

    //----------------------------------------------------------------------

    /**
     * Creates a NumberSpinner for the proper measurement unit (points, inches, or centimeters).
     *
     * @param measurement String containing the measurement to be used points, inches or, centimeters
     * @return NumberSpinner of the proper type  
     */
    private NumberSpinner createProperSpinner(String measurement)
    {
        NumberSpinner spinner = null;

        Length length = getCurrentCellWidth();

        boolean percent =
            (length == null || length.isPercentage()) ? true : false;

        if (measurement.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[0])) // points
        {
            int defValue = DEFAULT_VALUE_IN_PT;
            if (!percent)
            {
                defValue = (int)Math.ceil(length.getValueInUnits(
                    com.qualara.vis.specification.UnitType.PT, length.getValue()));
            }

            spinner = new NumberSpinner(defValue, MIN_IN_PT, MAX_IN_PT, true, 1)
            {
                protected void onNumberChanged(NumberSpinner obj)
                {
                    updateOK();
                }

            };
        }
        else if (measurement.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[1])) // inches
        {
            float defValue = DEFAULT_VALUE_IN_IN;
            if (!percent)
            {
                defValue = (float)length.getValueInUnits(
                    com.qualara.vis.specification.UnitType.IN, length.getValue());
            }

            spinner = new NumberSpinner(defValue, MIN_IN_IN, MAX_IN_IN, 2, true, .01)
            {
                protected void onNumberChanged(NumberSpinner obj)
                {
                    updateOK();
                }

            };
        }
        else if (measurement.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[2])) // centimeters
        {
            float defValue = DEFAULT_VALUE_IN_CM;
            if (!percent)
            {
                defValue = (float)length.getValueInUnits(
                    com.qualara.vis.specification.UnitType.CM, length.getValue());
            }

            spinner = new NumberSpinner(defValue, MIN_IN_CM, MAX_IN_CM, 2, true, .01)
            {
                protected void onNumberChanged(NumberSpinner obj)
                {
                    updateOK();
                }

            };
        }
        return spinner;
    }

    //----------------------------------------------------------------------

    /**
     * Enables OK button if the spinner text is not empty and disables it otherwise.
     */
    private void updateOK() 
    {
        JTextField textField = (JTextField)mNumberSpinner.getEditor();
        mOkAction.setEnabled(textField.getText().length() > 0); 
    }
    
    //----------------------------------------------------------------------

    /**
     * This action sets the cell width in the vis spec and applies it to the table.
     *
     */
    class OKAction extends AbstractAction
    {
        OKAction()
        {
            putValue(Action.NAME, PTResUtil.getString("PropertyOK"));
        }

        public void actionPerformed(ActionEvent ae)
        {
            mEditorInfo.getUndoManager().addSpecUndo();
            setCellWidth(mEditorInfo, 
                new Length(mNumberSpinner.getValue().toString() + mUnit));
            PTCanvas.refreshCanvas(mEditorInfo);
            dispose();
        }
    }

    //----------------------------------------------------------------------

    /**
     * Sets cell width on entire table, including existing set cells 
     * @param editorInfo PTInfo object.
     * @param length the length object of what to set the cell width to. 
     */
    public static void setCellWidth(PTInfo editorInfo, Length length)
    {
        GraphSpecification gSpec = 
            (GraphSpecification)BaseTableProperties.findFirstDescendantOfType(
                editorInfo.getVisualizationSpecification(),
                GraphSpecification.class);
        StyleSpecification cellStyle =
            (StyleSpecification)gSpec.getCellStyle();
        if (cellStyle == null) {
            cellStyle = new StyleSpecification();
            gSpec.setCellStyle(cellStyle);
        }
        cellStyle.setWidth(length);
        
        // We need to fix up shape styles for set cell properties to reflect the new cell width.
        ArrayList<?> setcellproplist =
            BaseTableProperties.findSetCellPropertiesSpecsForCol(gSpec);
        for (Iterator<?> it=setcellproplist.iterator(); it.hasNext();)
        {
            SetCellPropertiesSpecification setCellProp =
                (SetCellPropertiesSpecification)it.next();
            BaseTableProperties.setColumnWidthForSetCellProp(gSpec, setCellProp,
                length);
        }
    }


    /**
     * Get current cell width from the cell style in the vis spec.
     * @return Length current cell width, or null if no cell style is set
     */
    private Length getCurrentCellWidth()
    {
        Length length = null;
        GraphSpecification gSpec = 
            (GraphSpecification)BaseTableProperties.findFirstDescendantOfType(
                mEditorInfo.getVisualizationSpecification(),
                GraphSpecification.class);
        StyleSpecification cellStyle =
            (StyleSpecification)gSpec.getCellStyle();
        if (cellStyle != null)
        {
            length = cellStyle.getWidth();
        }
        return length;
    }
}
