package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

/**
 * Results Coach menu action; handling it performs no operation.
 *
 */
@SuppressWarnings("serial")
public class HelpResultsCoachAction extends PTBaseAction {
	/**
	 * Creates an instance of this action and stores the <code>PTInfo</code>
	 * reference, used in action handling.
	 *
	 * @param editorInfo <code>PTInfo</code> reference
	 */
	public HelpResultsCoachAction(PTInfo editorInfo) {
		super("ResultsCoach", editorInfo);
	}

	/**
	 * Handles this action.
	 *
	 * @param ev the triggering action event
	 *
	 */
	public void actionPerformed(ActionEvent ev) {
	}

}
