/*
 * Menu action that opens the footnote editor. It is enabled only when the visualization spec
 * contains a label frame that EditorUtil recognizes as a footnote frame. An undo snapshot is taken
 * before editing, and the table is redrawn afterward if anything changed.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.gui.editing.FootnoteEditHandler;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.LabelFrameSpecification;

import java.awt.event.ActionEvent;

public class EditFootnotesAction extends PTBaseAction
{
    public EditFootnotesAction(PTInfo edInfo)
    {
        super("EditFootnotes", edInfo);
    }
    
    
    public boolean getMenuItemEnableStatus(TableEditorFrame edFrame)
    {
        return(hasFootnoteFrame());
    }
    

    public void actionPerformed(ActionEvent e)
    {
        FootnoteEditHandler footnoteEditHandler = new FootnoteEditHandler(mEditorInfo);
        // The snapshot is taken even if the edit is later cancelled.
        mEditorInfo.getUndoManager().addSpecUndo();  // Before invoking the footnote editor
        
        // A pre-conversion done by the handler also changes the spec, so it triggers a redraw even
        // when the edit itself reports no update.
        boolean updateDone = footnoteEditHandler.handleFootnoteEdit();
        if (updateDone || footnoteEditHandler.isPreconversionHappened())
            mEditorInfo.redrawTable();
    }
    
    
    /**
     * Stops at the first footnote frame found; false when the spec has no label frames.
     */
    private boolean hasFootnoteFrame()
    {
        boolean hasFrame = false;
        LabelFrameSpecification[] labelFrameSpecs = 
                (LabelFrameSpecification[])mEditorInfo.getVisualizationSpecification().findDescendantsOfType(LabelFrameSpecification.class);
        for (LabelFrameSpecification labelFrameSpec : labelFrameSpecs)
        {
            if (EditorUtil.isFootnoteFrame(labelFrameSpec))
            {
                hasFrame = true;
                break;
            }
        }
        return(hasFrame);
    }
}
