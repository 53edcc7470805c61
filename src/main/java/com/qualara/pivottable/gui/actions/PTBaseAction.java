package com.qualara.pivottable.gui.actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * Main pivot table action that all other actions should inherit from, it
 * contains the read of the Locale specific resource information for an action
 * and the basic contract that all actions must follow.
 */
public class PTBaseAction extends AbstractAction {

	// typically an actionEvent is an action name
	protected String mActionId = null;

	protected PTInfo mEditorInfo;

	/**
	 * Creates a new instance of the PTBaseAction class
	 */
	public PTBaseAction(String aActionId, PTInfo aEditorInfo) {

		this(aActionId, aEditorInfo, false);
	}

	public PTBaseAction(String aActionId, PTInfo aEditorInfo, boolean hasIcon) {

		mActionId = aActionId;
		mEditorInfo = aEditorInfo;

		configureAction(hasIcon);
	}


	/**
	 * finds and returns the action id for this action
	 * 
	 * @return the id associated with the action
	 */
	public String getActionId() {

		return (mActionId);
	}

	/**
	 * finds and returns the actions label
	 * 
	 * @return the label associated with the action
	 */
	public String getActionLabel() {

		return (PTResUtil.getString(mActionId));
	}

	/**
	 * loads and configures the action from the resource bundle
	 */
	protected void configureAction(boolean hasIcon) {

		try {
			// get the small icon if one is available
			if (hasIcon) {
				URL url = PTResUtil.getImageURL(mActionId);
				if (url != null) {

					putValue(SMALL_ICON, new ImageIcon(url));
				}
			}

			// get the action name
			String name = PTResUtil.getString(mActionId);
			if (name != null) {

				putValue(NAME, name);
			}

			// get the mnemonic key if one is available
			Integer value = PTResUtil.getAccessKey(mActionId);
			if (value != null) {

				putValue(MNEMONIC_KEY, value);
			}

			// get the accelerator key if one is available
			KeyStroke key = PTResUtil.getShortcut(mActionId);
			if (key != null) {

				putValue(ACCELERATOR_KEY, key);
			}

			return;
		} 
		catch (Exception ex) {

			ex.printStackTrace();
		}

		return;
	}

	/**
	 * Retrieves the frame for the passed component
	 * 
	 * @param aComp
	 *            the component for which to search
	 * 
	 * @return the frame found for the passed components, null if none is found
	 */
	public JFrame getFrame(Component aComp) {

		JFrame frame = null;

		// Search up the parent chain until we find a frame
		while ((aComp != null) && (!(aComp instanceof JFrame))) {

			if (aComp instanceof JPopupMenu) {

				aComp = (((JPopupMenu) aComp).getInvoker());
			} else {

				aComp = aComp.getParent();
			}
		}

		if (aComp != null) {
			frame = (JFrame) aComp;
		}

		return (frame);
	}

	/**
	 * Retrieves the current menu item check status for the passed editor
	 * 
	 * @param aEditorInfo
	 *            the TableEditorFrame for which the status should be obtained
	 * 
	 * @return the check status or false by default
	 */
	public boolean getMenuItemCheckStatus(TableEditorFrame aEditorInfo) {

		// by default return false
		return (false);
	}

	/**
	 * Retrieves the current menu item enable status for the passed editor
	 * 
	 * @param aEditorInfo
	 *            the TableEditorFrame for which the status should be obtained
	 * 
	 * @return the enable status or true by default
	 */
	public boolean getMenuItemEnableStatus(TableEditorFrame aEditorInfo) {

		// by default return true
		return (true);
	}

	/**
	 * This method is called by all children in order to update their menu item
	 * text. Doing this allows us to dynamically change the text of a menu item
	 * instead of some boolean status.
	 */
	public String updateMenuItemText() {

		return (getValue(NAME).toString());
	}

	/**
	 * Invoked when an action occurs.
	 */
	public void actionPerformed(ActionEvent aActionEvent) {

		// Do nothing here.. sub classes override this method
	}
	


	protected static IPvtSelectItem createIntervalItem(VisualizationSpecification visSpec ) {
	    // create the item wrapper
	    IntervalSpecification  intervalSpec[] = (IntervalSpecification[]) visSpec.findDescendantsOfType(IntervalSpecification.class);
	    
	    // map handed to ItemInfo.makeItemInfo
	    HashMap idToSpecs = new HashMap();
	    
	    String  idx = intervalSpec[0].getId();
	    
	    ItemInfo  val = ItemInfo.makeItemInfo(intervalSpec[0], idToSpecs);
	    
		ItemWrapper   rval =  new ItemWrapper(idx, null, null, val, null); 

		return rval;
	}

	protected static ArrayList<IPvtSelectItem> createLabelFrameItems( VisualizationSpecification visSpec ) {
		ArrayList<IPvtSelectItem> list = new ArrayList<IPvtSelectItem>();

		LabelFrameSpecification[] labelFrameArray = (LabelFrameSpecification[]) visSpec.findDescendantsOfType(LabelFrameSpecification.class);

		// add each of the LabelFrameSpecifications
		for ( LabelFrameSpecification frame: labelFrameArray ) {

			String	id        = frame.getId();
			ItemInfo  info      = ItemInfo.makeItemInfo(frame, new HashMap());
			IPvtSelectItem   item = new ItemWrapper( id, null, null, info, null );

			list.add(item);
		}

		return list;
	}

}
