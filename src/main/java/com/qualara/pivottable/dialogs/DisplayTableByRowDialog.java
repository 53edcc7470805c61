/*
 * Runs a small dialog that asks for how many table rows to display and an orphan tolerance. A
 * caller presets the two values through the setters, calls showDialog, which builds the fields and
 * then shows the dialog, and reads the getters once it returns true. The OK, Cancel and Help
 * buttons come from setupCmdButtonPanel and all report to actionPerformed, which saves the field
 * values only when validateDialog accepts them. A key listener enables or disables OK as the
 * fields are typed in and caches the latest rows text, and validateDialog reads that cache instead
 * of the field.
 */
package com.qualara.pivottable.dialogs;

import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.uitools.controls.IntTextField;
import com.qualara.uitools.dialogs.UIToolDialogUtil;
import com.qualara.uitools.help.StatsHelp;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Display a dialog for specifying display table row by row
 *
 */


public class DisplayTableByRowDialog extends PTBaseDialog implements ActionListener 
{
	
	// Dialog Buttons	
	protected JPanel                    mButtonsPanel;
	private JButton                     mOkBtn;
	private JButton                     mCancelBtn;
	private JButton                     mHelpBtn;

	// Dialog options
    private IntTextField                mRowToDisplayTxt;
    private IntTextField                mOrphanToleranceTxt;
    /**
     * Serves as both the preset and the result: a value set before showDialog fills the field, and
     * it is overwritten from the field only on a successful OK.
     */
    private int                         mRowsDisplay;
    private int                         mOrphanTolerance;
    
	/**
	 * Holds the outcome returned by showDialog; it becomes true only on a successful OK.
	 */
	private boolean                     mOK;
	
	/**
	 * Holds only the key "rows", written on key release in the rows field and dropped when
	 * validation finds the value out of range.
	 */
	private Map<String,String> mCacheValues = new HashMap<String, String>();
	
	//constructors
    public DisplayTableByRowDialog(JFrame parent, ResourceBundle resourceBundle, String helpID) {
		super(parent, PTResUtil.getString("DisplayTableByRowsTitle"),
			  true, resourceBundle, helpID);
    }
    public boolean showDialog()
    {
        //create display table by row dialog
        JLabel rowAreaLbl = new JLabel(PTResUtil.getString("IDS_PIVOT_TABLE_ROWS"));
        JLabel orphanLbl  = new JLabel(PTResUtil.getString("IDS_PIVOT_TABLE_TOLERANCE"));            
        InputKeyAdapter keyAdapter = new InputKeyAdapter();
        
        // The bounds passed here are 10–10000 for rows and 1–10000 for the tolerance, and
        // validateDialog enforces the rows range again.
        mRowToDisplayTxt = new IntTextField(10, 10000, true);
        mRowToDisplayTxt.addKeyListener(keyAdapter);
        mRowToDisplayTxt.setColumns(3);
        mOrphanToleranceTxt = new IntTextField(1, 10000, true);
        mOrphanToleranceTxt.addKeyListener(keyAdapter);
        
        // Zero, the default, leaves a field empty, so only values set beforehand through the
        // setters are shown.
        if (mRowsDisplay > 0) {
           mRowToDisplayTxt.setText(String.valueOf(mRowsDisplay));
        } 
        
        if (mOrphanTolerance > 0) {
           mOrphanToleranceTxt.setText(String.valueOf(mOrphanTolerance));
        }
        
        rowAreaLbl.setLabelFor(mRowToDisplayTxt);
        orphanLbl.setLabelFor(mOrphanToleranceTxt);
        
        // The mnemonic resources must hold Integer objects; any other type makes this cast throw.
        rowAreaLbl.setDisplayedMnemonic(((Integer)PTResUtil.getObject("IDK_PIVOT_TABLE_ROWS_KEY")).intValue());
        orphanLbl.setDisplayedMnemonic(((Integer)PTResUtil.getObject("IDK_PIVOT_TABLE_TOLERANCE_KEY")).intValue());
        
        // Layout the Dialog
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.NONE;
        int anchor = GridBagConstraints.FIRST_LINE_START;
        Insets insets = new Insets(0, 5, 0, 5);

        mViewPanel.setLayout(new GridBagLayout());

        JPanel row1 = new JPanel();
        JPanel row2 = new JPanel();
        row1.add(rowAreaLbl);
        row1.add(mRowToDisplayTxt);
        row2.add(orphanLbl);
        row2.add(mOrphanToleranceTxt);
        addUsingGBL(mViewPanel, row1, gbc, 0, 0, 1, 1, anchor, insets);


        // Set only after the first row has been added, so only the second addUsingGBL call
        // receives the horizontal weight.
        gbc.weightx = 1.0;

        addUsingGBL(mViewPanel, row2, gbc, 0, 1, 1, 1, anchor, insets);

        // mOK is read after setVisible returns, and it holds whatever the button handlers
        // recorded.
        pack();
        setLocationRelativeTo( null );
        setVisible(true);
        
        return(mOK);            
    }
    
    public int getRowsDisplay() {
    	return mRowsDisplay;
    }
    
    public void setRowsDisplay(int rowsDisplay) {
        mRowsDisplay = rowsDisplay;
    }

    public int getOrphanTolerance() {
        return mOrphanTolerance;
    }

    public void setOrphanTolerance (int orphanTolerance) {
            mOrphanTolerance = orphanTolerance;
    }
    /**
     * Show the help associated with the panel UI components.
     */
    public void doHelp() {
        StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_tableprop_general_rows");
    }
//------------------------------------------------------------------------------
//                 Protected Methods
//------------------------------------------------------------------------------
    /**
     * Layout and initialize all of the command buttons.
     * @return Container The container with all the buttons.
     */
    protected JPanel setupCmdButtonPanel() {
        // Control buttons
        mButtonsPanel = new JPanel();
        mButtonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        mOkBtn = new JButton( PTResUtil.getString("PropertyOK") );
        mCancelBtn = new JButton( PTResUtil.getString("PropertyCancel") );
        mHelpBtn = new JButton( PTResUtil.getString("PropertyHelp") );
        EditorUtil.setupMacHelpButton (mHelpBtn);

        // The platform setting decides whether the buttons sit in a centred row below the content
        // or in a vertical column with 5-pixel gaps.
        if ( UIToolDialogUtil.areCommandButtonsBelow() ) {
            mButtonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            mButtonsPanel.add(mOkBtn);
            mButtonsPanel.add(mCancelBtn);
            mButtonsPanel.add(mHelpBtn);
        } else {
            BoxLayout bl = new BoxLayout(mButtonsPanel, BoxLayout.Y_AXIS);
            mButtonsPanel.setLayout(bl);
            int DefaultDialogButtonSpacing = 5;
            mButtonsPanel.add(mOkBtn);
            mButtonsPanel.add(Box.createVerticalStrut(DefaultDialogButtonSpacing));
            mButtonsPanel.add(mCancelBtn);
            mButtonsPanel.add(Box.createVerticalStrut(DefaultDialogButtonSpacing));
            mButtonsPanel.add(mHelpBtn);
        }

        // Set the default button
        getRootPane().setDefaultButton(mOkBtn);
        mOkBtn.addActionListener(this);
        mCancelBtn.addActionListener(this);
        mHelpBtn.addActionListener(this);
        return mButtonsPanel;
    }

    /**
     * Handles the OK, Cancel and Help buttons. OK saves the values only
     * when validateDialog returns true.
     */
    public void actionPerformed(ActionEvent e){

        Object source = e.getSource();
        if (source == mOkBtn){
            if (validateDialog()){
                // Both values are parsed from the text fields, not from the cache, once validation
                // has passed.
                mRowsDisplay = Integer.parseInt(mRowToDisplayTxt.getText());
                mOrphanTolerance = Integer.parseInt(mOrphanToleranceTxt.getText());
                mOK = true;
                dispose();
            } else {
                // On a failed validation the dialog stays open so the user can correct the
                // entries.
                mOK = false;
            }

        }
        else if (source == mCancelBtn){
            mOK = false;
            dispose();

        }
        else if (source == mHelpBtn){
            doHelp();
        }
    }
    /**
     * Checks the entered values. Warns when the row count is not
     * greater than the orphan tolerance.
     */
    public boolean validateDialog(){
        // An empty field fails silently, without any warning.
        if (mRowToDisplayTxt.getText().length() == 0 || mOrphanToleranceTxt.getText().length() == 0){
        	return false;
        }
        int val = 0;
        // Prefers the rows text cached by the key listener and falls back to the field only when
        // nothing is cached.
        if ( mCacheValues.get("rows") == null){
        	val = Integer.parseInt(mRowToDisplayTxt.getText());
        } else{
        	val = Integer.parseInt(mCacheValues.get("rows"));
        }
        
        // An out-of-range row count, for example 9, clears the cache and returns false without a
        // message.
        if (val < 10 || val > 10000 ){
        	mCacheValues.remove("rows");
            
            return false;
        }
        // The row count must exceed the tolerance: 20 rows with a tolerance of 20 shows the
        // warning and moves focus to the tolerance field.
        if ( val <= Integer.parseInt(mOrphanToleranceTxt.getText())){
        	JOptionPane.showMessageDialog (null, 
                PTResUtil.getString("rows_tolerance_warning"),
                PTResUtil.getString("WarningMessageTitle"),
                JOptionPane.WARNING_MESSAGE);
        	  mOrphanToleranceTxt.requestFocus();
        	return false;
        }
        return true;
    }
    


    //-------------------------------------------------------------------------------------------
    //    Private Classes
    //-------------------------------------------------------------------------------------------

    /**
     *  Private Inner Class.  Handles the user keystrokes in the
     *  rows and tolerance text fields.
     */
    private class InputKeyAdapter extends KeyAdapter {

        /**
         * OK is enabled whenever the field that received the key is non-empty and disabled when it
         * is empty; only the rows field's text is cached.
         */
        public void keyReleased(KeyEvent ke){
            IntTextField src = (IntTextField)ke.getSource();
            if ( src.getText().length() > 0  ){
                mOkBtn.setEnabled(true);
                if (src == mRowToDisplayTxt){
                	mCacheValues.put("rows", mRowToDisplayTxt.getText());
                }
            } else {
                mOkBtn.setEnabled(false);
            }

        }
    }
}
