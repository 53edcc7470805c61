/*
 * Opens the cell properties dialog for the current editor and decides when that menu item is
 * enabled. The item is enabled only for a non-empty selection in which every item has item info
 * whose identifier type is one of six accepted kinds. The dialog is built with the frame that owns
 * the event source as its parent.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.cell_properties.CellPropDlg;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.vis.ItemInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JFrame;

/**
 * <code>CellPropertiesAction</code> displays cell property attributes in a dialog for the current selection.
 */
public class CellPropertiesAction extends PTBaseAction
    {

    /**
     * Constructor
     * @param pInfo PTInfo
     */
    public CellPropertiesAction(PTInfo pInfo)
        {
        super("CellProperties", pInfo); // NON-NLS
        }

    /**
     * Return true if every selected item is graph, interval, axis, label, labelFrame or tableLayout
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame tableWindow)
        {
        // Stays false when there is no editor info or when the selection is empty.
        boolean enabled = false;

        PTInfo editorInfo = tableWindow.getEditorInfo();
        if (editorInfo != null)
            {
            SelectionMgr selMgr = editorInfo.getSelectionMgr();
            if (selMgr.size() > 0)
                {
                // Enabled for now; the loop below can still clear it.
                enabled = true;
                }
            IPvtSelectItem selectedItem = null;
            ItemInfo itemInfo;
            for (Iterator iter = selMgr.iterator(); iter.hasNext();)
                {
                selectedItem = (IPvtSelectItem)iter.next();
                itemInfo = selectedItem.getItemInfo();

                if (itemInfo == null)
                    {
                    // A single item without item info disables the menu item at once.
                    return false;
                    }
                String idType = itemInfo.getIdentifier().getIdType();
                if("graph".equals(idType) || "interval".equals(idType) ||
                   "axis".equals(idType) || "label".equals(idType) ||
                   "labelFrame".equals(idType) || "tableLayout".equals(idType)) // NON-NLS
                    {
                    continue;
                    }
                else
                    {

                    // The first item of a type not accepted above disables the menu item; for
                    // example, selecting a label together with one item of any other type gives
                    // false.
                    enabled = false;
                    break;
                    }
                }
            }

        return enabled;
        }

    /**
     * Called when action is invoked.
     */
    public void actionPerformed(ActionEvent e)
        {
        // get parent frame for all modal dialogs
        JFrame parentFrame = getFrame((Component)e.getSource());

        // The dialog is built with the default resource bundle and a null third argument, and no
        // reference to it is kept here.
        new CellPropDlg(parentFrame, PTResUtil.getDefaultResourceBundle(),
                        null, mEditorInfo);
        }
    }
