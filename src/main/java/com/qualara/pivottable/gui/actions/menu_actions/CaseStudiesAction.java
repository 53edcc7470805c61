package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;

import java.awt.event.ActionEvent;

/**
 * Action for the "ContextCaseStudies" menu item; invoking it does nothing.
 */
public class CaseStudiesAction extends PTBaseAction
    {

    /**
     * Constructor
     * @param pInfo
     */
    public CaseStudiesAction(PTInfo pInfo)
        {
        super("ContextCaseStudies", pInfo);
        }

    public void actionPerformed(ActionEvent e)
        {
        }
    }
