package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;

public class SelectTableExAction extends SelectTableAction
{
    /**
     * Creates a SelectTableExAction for a table editor frame with the
     * key in the resouces file.
     *
     * @param info the info for the relevant pivot table.
     */
	public SelectTableExAction(PTInfo info) 
	{
		super("ContextSelectTable", info);
	}
}
