/*
 * Applies an in-place corner cell text edit by handing the item and text to the undo manager.
 */
package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;

public class CornerCellEditHandler implements InPlaceEditHandler
    {
    public static CornerCellEditHandler TEXT_HANDLER = new CornerCellEditHandler();
    
    /**
     * The three-argument form passes allLayers as true, and the recorded edit does not depend on
     * that flag.
     */
    public void update( String newText, PTInfo pti, IPvtSelectItem item ){ update( newText, pti, item, true ); }
    public void update( String newText, PTInfo pti, IPvtSelectItem item, boolean allLayers )
        {
        pti.getUndoManager().addCornerCellUndo(item, newText );
        }
    }
