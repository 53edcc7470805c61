/*
 * Base for actions that carry two strings, a current tick and a target tick. Callers fill them
 * through the setters and subclasses read the protected fields; both stay null until set.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

public abstract class AbstractReorderAction extends PTBaseAction {
	protected String mCurrentTick;
	protected String mTargetTick;
	
	public AbstractReorderAction(String name, PTInfo editorInfo) {
		super(name, editorInfo);
	}
	
	public void setCurrentTick(String currentTick) {
		mCurrentTick = currentTick;
	}
	
	public void setTargetTick(String targetTick) {
		mTargetTick = targetTick;
	}
}
