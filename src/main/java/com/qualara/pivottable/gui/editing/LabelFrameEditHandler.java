package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;

/**
 * <pre>
 * InPlaceEditHandler for handling editing of a LabelFrame
 * 
 *          </pre>
 *
 *
 */
public class LabelFrameEditHandler implements InPlaceEditHandler {
    
    public static LabelFrameEditHandler TEXT_HANDLER = new LabelFrameEditHandler();

    /**
     * The InPlaceEditor handles getting the text from the mSelItem if we're
     * editing, canceling, etc... that is 'generic' - From here the update() is
     * the most generic code we can put here for editing labelframes, and then
     * the PvtUndoManager would do the rest.
     *
     *  @param text
     * @throws Exception 
     * @see  com.qualara.pivottable.gui.editing.InPlaceEditHandler#update(java.lang.String, com.qualara.pivottable.PTInfo,
     *      com.qualara.pivottable.selection.IPvtSelectItem)
     */
    public void update(String text, PTInfo info, IPvtSelectItem selItem) throws Exception {
               
        //Protect from undo notification before there is anything selected
        if (info.getSelectionMgr().size()==0) {
            return;
        }

        //The InPlaceEditor knows the item name, but the sub-class implementation needs to know how to do the update
        //The item could be a label frame
        info.getUndoManager().addLabelFrameUndoEdit(selItem, text);
    }

}
