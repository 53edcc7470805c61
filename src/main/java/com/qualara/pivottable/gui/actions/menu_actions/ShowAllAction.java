/*
 * Makes hidden parts of a pivot table visible again: row and column dimension labels, the title,
 * subtitle and footnote frames, hidden row and column cell styles, category tick labels of source
 * variables, and a variable entry in the first description group. Both the menu handler and
 * outside callers go through the static showAll, which registers one spec undo before editing the
 * shared VisualizationSpecification held by PTInfo. The canvas is redrawn last: always on the
 * Swing event dispatch thread, and off it only when ScriptDataUtil's update-screen flag is set.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.ScriptDataUtil;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.DescriptionSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public class ShowAllAction extends PTBaseAction{
    public ShowAllAction(PTInfo editorInfo) {
        super("ShowAll", editorInfo);
    }

    /**
     *  Causes action to be performed. ShowAll will show all labels and categories.
     *
     *  @param event    Triggered Event
     */
    public void actionPerformed(ActionEvent event) {
        showAll(mEditorInfo);
    }
    
    public static void showAll(PTInfo editorInfo) {
        VisualizationSpecification vis = editorInfo.getVisualizationSpecification();
        GraphSpecification gspec = (GraphSpecification)BaseTableProperties.findFirstDescendantOfType(vis, GraphSpecification.class);
        // Registered before the first edit, so the undo entry comes ahead of every change this
        // method makes.
        editorInfo.getUndoManager().addSpecUndo();
        
        // Called once with true for the row side and once with false for the column side.
        showDimensionLabel(editorInfo, gspec, true);
        showDimensionLabel(editorInfo, gspec, false);
        EditorUtil.showOrHideLabelFrames(vis, LabelPurposeType.TITLE, true);
        EditorUtil.showOrHideLabelFrames(vis, LabelPurposeType.SUB_TITLE, true);
        EditorUtil.showOrHideLabelFrames(vis, LabelPurposeType.FOOTNOTE, true);
        
        
        // For each hidden row or column set-cell property, the set-style in gspec that targets it
        // has its style flagged visible.
        ArrayList<SetCellPropertiesSpecification> setCellProps = EditorUtil.getAllHiddenSetCellPropForRowAndCol(gspec);
        for (SetCellPropertiesSpecification setCellProp : setCellProps) {
            BaseTableProperties.findSetStyleWithTarget(setCellProp, gspec).getStyle().setVisible(true);
        }
        showAllCategoryLabels(vis);
        showVariableDescription(vis);
       
        
        // Off the event dispatch thread the redraw depends on the update-screen flag; on the
        // dispatch thread it always happens.
        if (!SwingUtilities.isEventDispatchThread()) {
            if (ScriptDataUtil.getUpdateScreen()) {
                PTCanvas.refreshCanvas(editorInfo);
            }
        } else {
            PTCanvas.refreshCanvas(editorInfo);
        }
    }
    
    
    /**
     *  Causes the row or column label to be shown.
     */
    private  static void showDimensionLabel(PTInfo editorInfo, GraphSpecification gspec, boolean showRowLabel) {
        // When neither side has a facet level carrying the dimension label, nothing is changed for
        // that side.
        FacetLevelSpecification facetLevel = EditorUtil.findFirstFacetLevelOfDimensionLabel(gspec, showRowLabel);
        if (facetLevel != null) {
            EditorUtil.showOrHideDimensionLabels(editorInfo, gspec, facetLevel, true);
        }
    }
    
    /**
     * Reference variables are matched to facet levels by position: the reference at zero-based
     * index i maps to facet level number i+1. For example, a source variable at index 2 turns on
     * major ticks for every facet level whose level is 3. References that are not
     * SourceVariableSpecification are skipped, but they still use up an index.
     */
    private static void showAllCategoryLabels(VisualizationSpecification vis) {
        FacetLevelSpecification[] allFacetLevels = (FacetLevelSpecification[])vis.findDescendantsOfType(FacetLevelSpecification.class);
        ArrayList references = BaseTableProperties.getReferenceVariables(vis);
        for (int i = 0; i < references.size(); ++i) {
            Object obj = references.get(i);
            if (obj instanceof SourceVariableSpecification) { // excluded scale var because it does not have category labels.
                for (FacetLevelSpecification facetLevel : allFacetLevels) {
                    if (facetLevel.getLevel().intValue() == i+1) {
                        EditorUtil.setMajorTicksVisibility(facetLevel, true);
                    }
                }
            }
        }
    }
    
    /**
     * Only the first description group is changed. With exactly one description, the group is
     * rebuilt so it holds the new "variable" description, then the separator text, then the
     * original description. For example, a group holding "label" becomes "variable", ": ",
     * "label". With two or more descriptions, only the separator text is reset.
     */
    private static void showVariableDescription(VisualizationSpecification vis) {
        DescriptionGroupSpecification[] descriptorGroups = (DescriptionGroupSpecification[]) vis.findDescendantsOfType(DescriptionGroupSpecification.class);
        if (descriptorGroups.length > 0) {
            DescriptionSpecification[] descSpecArray = descriptorGroups[0].getDescriptionSpecification();
            if (descSpecArray.length > 0) {
                TextSpecification textSpec = null;
                TextSpecification[] textSpecArray = descriptorGroups[0].getTextSpecification();
                if (textSpecArray.length > 0) {
                    // The first text is set to ": " whenever the group has at least one
                    // description, before the single-description check.
                    textSpecArray[0].setText(": ");
                    textSpec = textSpecArray[0];
                }
                if (descSpecArray.length == 1) {
                    DescriptionSpecification descSpec = descSpecArray[0];
                    // Removing the original description and separator lets them be added back
                    // after the new variable entry, which gives the order variable, separator,
                    // original description.
                    descriptorGroups[0].remove(descSpec);
                    if (textSpec != null) {
                        descriptorGroups[0].remove(textSpec);
                    }
                    DescriptionSpecification replaceDescSpec = new DescriptionSpecification("variable");
                    descriptorGroups[0].addDescription(replaceDescSpec);
                    if (textSpec != null) {
                        descriptorGroups[0].addText(textSpec);
                    }
                    descriptorGroups[0].addDescription(descSpec);
                }
            }
        }
    }
}
