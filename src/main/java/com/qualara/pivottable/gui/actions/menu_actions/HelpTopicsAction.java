package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.uitools.help.StatsHelp;

import java.awt.event.ActionEvent;

/**
 * Action to bring up the Help Topics.
 *
 */
@SuppressWarnings("serial")
public class HelpTopicsAction extends PTBaseAction {
	/**
	 * Creates an instance of this action and stores the <code>PTInfo</code>
	 * reference, used in action handling.
	 *
	 * @param editorInfo <code>PTInfo</code> reference
	 */
	public HelpTopicsAction(PTInfo editorInfo) {
		super("help_pt_Topics", editorInfo);
	}

	/**
	 * Handles this action.
	 *
	 * @param ev the triggering action event
	 *
	 */
	public void actionPerformed(ActionEvent ev) {
		StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, "overvw_auto_0");
	}

}
