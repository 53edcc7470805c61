/*
 * Shows every footnote label frame, and reports for menu enabling whether any footnote text is
 * hidden. The enable check scans the texts in each footnote frame's label child. The action and
 * the static showAllFootnotes turn all footnote frames on, then redraw using the same thread rule
 * as the other show actions.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.ScriptDataUtil;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class ShowAllFootnotesAction extends PTBaseAction{
    public ShowAllFootnotesAction(PTInfo editorInfo) {
        super("ShowFootnotes", editorInfo);
    }
    
    /**
     *  Returns the enable status of the action.
     *
     *  @return     true if any footnote is hidden; false otherwise
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame editorFrame) {
        ArrayList<LabelFrameSpecification> enabledLabelFrames = EditorUtil.findLabelFrames(mEditorInfo.getVisualizationSpecification(), BaseTableProperties.FramePurposeType.FOOTNOTE);
        return hasHiddenFootnote(enabledLabelFrames);
    }

    /**
     *  Causes action to be performed. Will show all the footnotes.
     *
     *  @param event    Triggered Event
     */
    public void actionPerformed(ActionEvent event) {
        showAllFootnotes(mEditorInfo);
    }
    
    public static void showAllFootnotes(PTInfo editorInfo) {
        VisualizationSpecification vis = editorInfo.getVisualizationSpecification();
        EditorUtil.showOrHideLabelFrames(vis, LabelPurposeType.FOOTNOTE, true);
        // On the event dispatch thread the canvas is always refreshed; off it, only when the
        // update-screen flag is set.
        if (!SwingUtilities.isEventDispatchThread()) {
            if (ScriptDataUtil.getUpdateScreen()) {
                PTCanvas.refreshCanvas(editorInfo);
            }
        } else {
            PTCanvas.refreshCanvas(editorInfo);
        }
    }
    
    
    /**
     * A text counts as hidden only when it has a style and that style's visible flag is explicitly
     * false. A null style or a null flag counts as visible. The break leaves only the inner loop,
     * so later frames are still scanned, but the result stays true once it is set.
     */
    private boolean hasHiddenFootnote(ArrayList<LabelFrameSpecification> enabledLabelFrames) {
        boolean containsHiddenFootnote = false;
        for (LabelFrameSpecification labelFrame : enabledLabelFrames) {
            TextSpecification[] textSpecArray = labelFrame.getLabelChild().getTextSpecifications();
            for (TextSpecification textSpec : textSpecArray) {
                TextStyle textStyle = textSpec.getStyle();
                if (textStyle != null && textStyle.getVisible() != null && !textStyle.getVisible()) {
                    containsHiddenFootnote = true;
                    break;
                }
            }
        }
        return containsHiddenFootnote;
    }
}
