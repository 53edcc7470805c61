/*
 * Carries one tray label through a drag and drop inside the same JVM. The constructor captures the
 * component the drag started in, the dragged IconText and its index there, and the drop side reads
 * them back through the getters. Only the single static FLAVOUR is offered and matched.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;

public class DimensionLabelTransfer implements Transferable {

	public static DataFlavor FLAVOUR;
    
    static {
        try {
            FLAVOUR = new DataFlavor ("application/x-java-jvm-local-objectref");  // MIME type
        } 
        catch     (Exception ex)       {  ex.printStackTrace ();          }
    }
       
	
	private JComponent mDragSource;
	private IconText mIconText;
	private int mSelectedIndex;
	
	public DimensionLabelTransfer(JComponent source, IconText node, int selectedIndex){
		mDragSource = source;
		mIconText = node;
		mSelectedIndex = selectedIndex; 
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] {
	            FLAVOUR
	        };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOUR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {       
        // Returns the transfer itself whatever flavor is passed, so the receiver gets all three
        // captured values from one object.
        return this;
	}
	
	public JComponent getDragSource(){
		return mDragSource;
	}
	
	public IconText getIconText(){
		return mIconText;
	}
	
	public int getSelectedIndex(){
		return mSelectedIndex;
	}
}
