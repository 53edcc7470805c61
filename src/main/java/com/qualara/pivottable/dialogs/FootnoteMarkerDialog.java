/*
 * A modal dialog that lets the user choose between the standard footnote marker and a short
 * special marker typed into a text field. A caller presets it with loadDlg, shows it, and then
 * reads isContinuePressed, isSpecialSelected and getSpecialMarker. applyDlg edits the
 * visualization specification directly. It switches the selected footnote's uses-reference between
 * its plain and "s_"-prefixed forms, relinks the frame bottoms, then renumbers the footnotes and
 * redraws the table. When ComponentState reports an RTL or LTR mode, text is prepared for BiDi
 * rendering on load and passed through removeBidiDirectionMarks on read.
 */
package com.qualara.pivottable.dialogs;

import com.qualara.java_client.core.common.ComponentState;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.editing.FootnoteEditHandler;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.FootnoteBag;
import com.qualara.uitools.dialogs.UIToolDialogUtil;
import com.qualara.uitools.help.StatsHelp;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.font.TextAttribute;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/** defines a dialog to set footnote marker options: either the standard marker
 *  or a special marker entered by the user. */
public class FootnoteMarkerDialog extends PTBaseDialog implements ActionListener {
	/**
	 * Supplies the specification, the selection, the action manager and the redraw that applyDlg
	 * uses.
	 */
	private PTInfo mEditorInfo; 
	protected JPanel mButtonsPanel;
	private JButton mContinueBtn;
	private JButton mCancelBtn;
	private JButton mHelpBtn;
	
	private JRadioButton mStandardRadio;
	private JRadioButton mSpecialRadio;
	private JTextField mSpecialTxt;
	/**
	 * Set only by the Continue branch of actionPerformed, so every other way of closing leaves it
	 * false.
	 */
	private boolean mContinuePressed;
	
	public FootnoteMarkerDialog (final JFrame pFrame,
							  	 final ResourceBundle pResourceBundle,
							  	 final String     pHelpId,
							  	 final PTInfo     pEditorInfo) {	
		super (pFrame, PTResUtil.getString ("FootnoteMarkerTitle") , true , pResourceBundle , pHelpId);
		
		mEditorInfo = pEditorInfo;
		
		// Footnotes Markers
		mStandardRadio = new JRadioButton(PTResUtil.getString("FootnoteMarkerStandard")); //$NON-NLS-1$
        // The mnemonic resource is cast to Integer, so a resource of any other type throws
        // ClassCastException here.
        mStandardRadio.setMnemonic( ( (Integer)PTResUtil.getObject("FootnoteMarkerStandard_KEY") ).intValue()); //$NON-NLS-1$
        
        mSpecialRadio = new JRadioButton(PTResUtil.getString("FootnoteMarkerSpecial")); //$NON-NLS-1$
        mSpecialRadio.setMnemonic( ( (Integer)PTResUtil.getObject("FootnoteMarkerSpecial_KEY") ).intValue()); //$NON-NLS-1$
        
        // Grouping makes the two radios mutually exclusive, so isSpecialSelected alone tells which
        // choice was made.
        ButtonGroup group = new ButtonGroup();
        group.add(mStandardRadio);
        group.add(mSpecialRadio);
        
        // The width of 3 columns is only a display hint; LimitInputLengthDocument decides what
        // input is actually kept.
        mSpecialTxt = new JTextField(3);
        mSpecialTxt.setDocument(new LimitInputLengthDocument());
        // Run direction is set only in an RTL or LTR mode: a BTD value of 1 picks right-to-left,
        // and any other value picks left-to-right.
        if (ComponentState.isBtdRtlOrLtr()) {
        	if (ComponentState.getBTD() == 1) {
        		mSpecialTxt.getDocument().putProperty(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_RTL);
        	}
        	else {
        		mSpecialTxt.getDocument().putProperty(TextAttribute.RUN_DIRECTION, TextAttribute.RUN_DIRECTION_LTR);
        	}
        }
        // Focusing the field selects Special, so a marker the user types is not left ignored while
        // Standard is still selected.
        mSpecialTxt.addFocusListener(new FocusAdapter()
        {
            public void focusGained(final FocusEvent event)
            {
                mSpecialRadio.setSelected(true);     
            }
        });
			        
        
		mViewPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.NONE;
		int anchor = GridBagConstraints.FIRST_LINE_START;
		Insets defaultInsets = new Insets(4, 5, 4, 5);	        
		
		// Standard spans both columns of row 0, while Special and the text field share row 1 in
		// columns 0 and 1.
		PTBaseDialog.addUsingGBL(mViewPanel, mStandardRadio, gbc, 0, 0, 2, 1, anchor, defaultInsets);
        PTBaseDialog.addUsingGBL(mViewPanel, mSpecialRadio, gbc, 0, 1, 1, 1, anchor, defaultInsets);
         
        // Weights are set only before adding the text field, so it alone absorbs extra space and
        // the other controls stay at the top-left.
        gbc.weightx = 1;
        gbc.weighty = 1;
        PTBaseDialog.addUsingGBL(mViewPanel, mSpecialTxt, gbc, 1, 1, 1, 1, anchor, defaultInsets);      
        
        // Packing after every control is added sizes the dialog to fit them all.
        pack();		
		setLocationRelativeTo(pFrame);
	}
	
	
	/**
	 * Shows the help topic.
	 */
	public void doHelp () {
		StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "idh_idd_footnote");
	}


	/**
	 * The layout follows UIToolDialogUtil: a centered row when commands go below, otherwise a
	 * vertical stack with 5-pixel struts. Each button routes to actionPerformed, which tells them
	 * apart by source.
	 */
	protected JPanel setupCmdButtonPanel() {
		mButtonsPanel = new JPanel ();
        mButtonsPanel.setBorder(BorderFactory.createEmptyBorder( 5, 5, 5, 5 ));

        // Create buttons
        mContinueBtn = new JButton( PTResUtil.getString("PropertyContinue") ); //$NON-NLS-1$
        mCancelBtn   = new JButton( PTResUtil.getString("PropertyCancel") );   //$NON-NLS-1$
        mHelpBtn     = new JButton( PTResUtil.getString("PropertyHelp") );     //$NON-NLS-1$
        EditorUtil.setupMacHelpButton(mHelpBtn);
        
        // commands either run below the controls or along the side
        if (UIToolDialogUtil.areCommandButtonsBelow())
		{
            mButtonsPanel.setLayout( new FlowLayout( FlowLayout.CENTER ) );
            
            mButtonsPanel.add(mContinueBtn);
            mButtonsPanel.add(mCancelBtn);            
            mButtonsPanel.add(mHelpBtn);
		   
		} else 		// commands run along the side of dialog 
		{
            BoxLayout boxLayout = new BoxLayout(mButtonsPanel, BoxLayout.Y_AXIS);
            mButtonsPanel.setLayout(boxLayout);
            int vertGap = 5; // arbitrary vertical gap between buttons.
            
            mButtonsPanel.add(mContinueBtn);
            mButtonsPanel.add(Box.createVerticalStrut(vertGap));

            mButtonsPanel.add(mCancelBtn);
            mButtonsPanel.add(Box.createVerticalStrut(vertGap));

            mButtonsPanel.add(mHelpBtn);
		}

        // Continue is the default button
        getRootPane().setDefaultButton(mContinueBtn);

        // add our button listener
        mContinueBtn.addActionListener(this);
        mCancelBtn.addActionListener(this);
        mHelpBtn.addActionListener(this);

        return mButtonsPanel;
	}
	
	/**
     * Handles the command buttons.
     *
     * @param pEvent the event to be processed
     */
    public void actionPerformed(ActionEvent pEvent)
    {
        // Buttons are matched by identity against the fields, so only these three buttons trigger
        // any action.
        Object source = pEvent.getSource();

        if (source == mContinueBtn) {
        	mContinuePressed = true;
        	// The flag is set before dispose so that a caller resuming after the modal dialog sees
        	// it already true.
        	dispose();
        } else if (source == mCancelBtn) {
        	dispose();  
        } else if (source == mHelpBtn) {
        	doHelp();
        }
    }
    
    public boolean isContinuePressed() {
    	return mContinuePressed;
    }
    
    /**
     * pMarker must be non-null, because equals is called on it. Example: the bag holds "a", it is
     * not special, and pMarker is "a", so Standard is selected and the text field is untouched.
     * With pMarker "*", Special is selected and the field shows "*".
     */
    public void loadDlg(String pMarker, FootnoteBag pFootnoteBag) {
    	
    	boolean markerIsDifferent = !pMarker.equals(pFootnoteBag.getMarker());
    	
    	if (pFootnoteBag.isSpecialMarker() || markerIsDifferent) {
    		mSpecialRadio.setSelected(true);
    		// Handle BiDi
    		if(ComponentState.isBtdRtlOrLtr() && (pMarker != null && pMarker.length() > 0)) {
    			// The marker is prepared for BiDi rendering only when it is non-empty and
    			// ComponentState reports an RTL or LTR mode.
    			mSpecialTxt.setText(ComponentState.prepareStringForBidiRendering(pMarker));
    		}
    		else{
    			mSpecialTxt.setText(pMarker);
    		}
    	}
    	else {
    		mStandardRadio.setSelected(true);
    	}
    }

    public boolean isSpecialSelected() {
    	return mSpecialRadio.isSelected();
    }
    
    public String getSpecialMarker() {
    	// Handle BiDi characters
    	if(ComponentState.isBtdRtlOrLtr() && (mSpecialTxt.getText() != null && mSpecialTxt.getText().length() > 0)){
    		// Direction marks added by loadDlg are removed here, so callers receive the marker as
    		// stored.
    		return ComponentState.removeBidiDirectionMarks(mSpecialTxt.getText());
    	} 
    	return mSpecialTxt.getText();
    }
    

    private void applyDlg() {
		VisualizationSpecification visSpec = mEditorInfo.getVisualizationSpecification();
		// Only the first selected item is used, and the cast assumes the descendant found is a
		// TextSpecification.
		TextSpecification textSpec = (TextSpecification)EditorUtil.findFirstDescendantOfType(visSpec.getSpecification(mEditorInfo.getSelectionMgr().get(0).getName()), TextSpecification.class);
		
		if (textSpec != null) {
			// Get usesRef before it is changed
			String usesRef = textSpec.getUsesReference();

			// Check the "s_" value to determine if the marker is ordinary or special.
			boolean isSpecialMarker = EditorUtil.isSpecialMarker(usesRef);
			
			// Get the first footnote frame
			FrameSpecification firstFN = EditorUtil.getFirstFootnoteFrame(visSpec);

			// If a marker exists before this one, get its frame
			FrameSpecification prevFN = EditorUtil.getPrevFootnoteFrame(textSpec, visSpec);

			// If a marker exists after this one, get its frame
			FrameSpecification nextFN = EditorUtil.getNextFootnoteFrame(textSpec);

			// The returned frame is discarded, and nothing below depends on this call.
			EditorUtil.getLastFootnoteFrame(visSpec);

			if (mSpecialRadio.isSelected()) {
				// Update label
				String newMarker = mSpecialTxt.getText();
				if(ComponentState.isBtdRtlOrLtr() && (mSpecialTxt.getText() != null && mSpecialTxt.getText().length() > 0)){
					newMarker = ComponentState.removeBidiDirectionMarks(newMarker);
				}
				// The label stores the marker with a trailing period, so "*" becomes "*.".
				textSpec.setText(newMarker + "."); //$NON-NLS-1$

				// Update the marker
				FootnoteEditHandler.updateMarker(mEditorInfo, usesRef, newMarker, true, true);

				// References and layout change only when the marker switches from ordinary to
				// special; a special marker that stays special is only relabelled.
				if (!isSpecialMarker) {
					// Change all markers linked to this frame to special.
					TextSpecification[] txtSpecs = ((LabelSpecification)textSpec.getParent()).getTextSpecifications();
					for (TextSpecification tSpec : txtSpecs) {
						// The "s_" prefix is what EditorUtil.isSpecialMarker checks, so "fn3"
						// becomes "s_fn3" for every text in the parent label.
						tSpec.setUsesReference("s_" + usesRef); //$NON-NLS-1$
					}

					// When this frame sits between two others, the previous frame's bottom is
					// attached to the next one so the chain closes over the gap.
					if (prevFN != null && nextFN != null) {
						LocationSpecification prevFNBottom = prevFN.getLocation(LocationPartType.BOTTOM);
						if (prevFNBottom != null) {
							prevFNBottom.setAttachedTo(nextFN);
						}
					}

					// The cast and the later getLocation call assume a LabelFrameSpecification
					// ancestor exists.
					LabelFrameSpecification targetFrame = 
					(LabelFrameSpecification)textSpec.findAncestorOfType(LabelFrameSpecification.class);


					LocationSpecification targetBottom = targetFrame.getLocation(LocationPartType.BOTTOM);
					if (targetBottom != null) {
						// An unattached target bottom marks the end of the chain, so the previous
						// frame's bottom is fixed at 100% to take that place.
						if (targetBottom.getAttachedTo() == null && prevFN != null) {
							prevFN.getLocation(LocationPartType.BOTTOM).setFixedValue(new Length("100%")); //$NON-NLS-1$
						}
						// The target is attached to the first footnote frame unless it is that
						// frame, which keeps a frame from attaching to itself.
						if (firstFN != targetFrame) {
							targetBottom.setAttachedTo(firstFN);
						}
					}					
				}
			}
			else {
				if (isSpecialMarker){
					// Update label
					String regText = EditorUtil.convertUsesRefToMarker(usesRef.replace("s_",""), mEditorInfo);  //$NON-NLS-1$
					textSpec.setText(regText + "."); //$NON-NLS-1$

					// Update the marker
					FootnoteEditHandler.updateMarker(mEditorInfo, usesRef, regText, false, true);


					// Change all markers linked to this frame to ordinary.
					TextSpecification[] txtSpecs = ((LabelSpecification)textSpec.getParent()).getTextSpecifications();
					for (TextSpecification tSpec : txtSpecs) {
						tSpec.setUsesReference(usesRef.replace("s_","")); //$NON-NLS-1$
					}
				}
			}
		
		}
		// Renumber the footnotes and redraw the table.
		mEditorInfo.getActionManager().getAction("RenumberFootnotes").actionPerformed(null); //$NON-NLS-1$
		// Renumbering and the redraw both run even when no TextSpecification was found.
		mEditorInfo.redrawTable();
    }
    
    /**
     * The length limit checks only the insertion offset, not the length of the inserted text.
     */
    class LimitInputLengthDocument extends PlainDocument {
        public  void insertString(int off, String str, AttributeSet attr) throws BadLocationException {
           // Any insertion at offset 2 or beyond is dropped silently, so typing stops after two
           // characters.
           if (off >=2) {
              return;
           } else {
              super.insertString(off,str,attr);
           }
        }
     }
}
