/*
 * Menu action that starts in-place text editing of the single selected item. Editing is enabled
 * only for exactly one selected item whose item info has an id type of graph, interval, axis,
 * label or labelFrame. The action finds an edit handler for that item through SelectionProcessor
 * and opens an InPlaceEditor at the caret position SelectionProcessor computes.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.gui.editing.InPlaceEditHandler;
import com.qualara.pivottable.gui.editing.InPlaceEditor;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.selection.SelectionProcessor;
import com.qualara.vis.ItemInfo;

import java.awt.event.ActionEvent;

public class EditTextAction extends PTBaseAction
{
    public EditTextAction(PTInfo edInfo)
    {
        super("EditText", edInfo);
    }
    
    
    public boolean getMenuItemEnableStatus(TableEditorFrame edFrame)
    {
        boolean isEnabled = false;
        
        // Without editor info the item stays disabled.
        if (mEditorInfo != null)
        {
            SelectionMgr selMgr = mEditorInfo.getSelectionMgr();
            if (selMgr.size() != 1)  // if no selection or multiple selections...
                return(isEnabled);
            
            isEnabled = true;
            for (IPvtSelectItem selItem : selMgr)     // single selected item on the selMgr will always be returned on the iterator
            {
                // An item with no item info has no id type to check, so editing is disabled.
                ItemInfo itemInfo = selItem.getItemInfo();
                if (itemInfo == null)
                {
                    isEnabled = false;
                    break;
                }
                String idType = itemInfo.getIdentifier().getIdType();
                if (!"graph".equals(idType) &&
                    !"interval".equals(idType) &&
                    !"axis".equals(idType) &&
                    !"label".equals(idType) &&
                    !"labelFrame".equals(idType))
                {
                    isEnabled = false;
                    break;
                }
            }
        }
        
        return(isEnabled);
    }
    
    
    public void actionPerformed(ActionEvent e)
    {
        SelectionMgr selMgr = mEditorInfo.getSelectionMgr();
        // The size is checked again here because the action can be invoked without going through
        // the enable check.
        if (selMgr.size() == 1) // for only single selection menu must have been enabled
        {
            IPvtSelectItem curSelItem = selMgr.get(0);
            InPlaceEditHandler editHandler = SelectionProcessor.getEditHandler(mEditorInfo, curSelItem);
            // An item without an edit handler is left unedited.
            if (editHandler != null)
            {
                InPlaceEditor inPlaceTextEditor = new InPlaceEditor(curSelItem, mEditorInfo, editHandler);
                ItemInfo selectedItem = curSelItem.getItemInfo();
                int initialCaretPosition = SelectionProcessor.getCaretLocation(selectedItem);
                inPlaceTextEditor.handleEdit(initialCaretPosition, 2);
            }
        }
    }
}
