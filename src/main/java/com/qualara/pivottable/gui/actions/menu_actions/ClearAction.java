package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.vis.specification.LabelFrameSpecification;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;

/**
 * Implements "Edit | Clear" menu item
 */
public class ClearAction extends PTBaseAction
    {

    private final String sDeleteText = PTResUtil.getString("Clear_DELETE");
    private final String sClearText = PTResUtil.getString("Clear");

    /**
     * Constructor
     */
    public ClearAction(PTInfo pInfo)
        {
        super("Clear", pInfo);
        }

    /**
     * Enables "Clear/Delete" if there is at least one item selected.
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame tableWindow)
        {
        return mEditorInfo.getSelectionMgr().size() > 0;
        }

    /**
     * When an item is selected, the label is "Clear" unless the selection includes Labels frame content, in which
     * case the label is "Delete"
     */
    public String updateMenuItemText()
        {
        boolean wantDeleteText = false;

        SelectionMgr sm = mEditorInfo.getSelectionMgr();
        Iterator iter = sm.iterator();
        IPvtSelectItem item;
        while (iter.hasNext())
            {
            item = (IPvtSelectItem)iter.next();
            if (item.getItemInfo().getIdentifier() instanceof LabelFrameSpecification)
                {
                wantDeleteText = true;
                break;
                }
            }
        String label = wantDeleteText ? sDeleteText : sClearText;
        putValue(Action.NAME, label);
        putValue(Action.SHORT_DESCRIPTION, label);
        return label;
        }

    /**
     * Called when an action is invoked.
     */
    public void actionPerformed(ActionEvent e)
        {
        mEditorInfo.getEditorFrame().doClear();
        }
    }
