/*
 * Autofits the pivot table. It switches the corner table layout to autofit BOTH, then writes
 * bounded widths into the cell style, the global and per-column set-cell-properties specs, and the
 * major-tick styles of the facet levels found, and finally refreshes the canvas if asked. The menu
 * action records an undo snapshot before calling the static autofit; the static entry points
 * record none themselves.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.facet.AutoFitType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class AutofitAction extends PTBaseAction
    {
    
    /**
     * Cap, in points, on the width given to data cells.
     */
    private static final int MAX_DATA_COLUMN_WIDTH = 300;
    
    public AutofitAction(PTInfo pInfo)
        {
        super("Autofit", pInfo);
        } 
    
    public void actionPerformed(ActionEvent e)
        {
        // The snapshot is taken before any spec is modified, so Undo restores the widths as they
        // were before the autofit.
        mEditorInfo.getUndoManager().addSpecUndo(); // for 'Undo'
        autofit(mEditorInfo);
        }
    
    /**
     * Sets both table and cell width
     */
    public static void autofit(PTInfo pInfo)
        {
        // Convenience overload that always refreshes the canvas afterwards.
        autofit(pInfo, true);
        }
        
    /**
     * Sets both table and cell width
     */        
    public static void autofit(PTInfo pInfo, boolean refreshCanvas)
        {
        // The bound named columnWidth is built from the row-width limits: 100 percent clamped
        // between the displayed minimum and maximum row width, and it is applied to the
        // facet-level tick styles.
        final Length minRowWidth = pInfo.getMinMaxWidthForDisplayed("minimumRowWidth");
        final Length maxRowWidth = pInfo.getMinMaxWidthForDisplayed("maximumRowWidth");
        // constrained to the minimum and maximum row width
        final BoundedLength columnWidth = new BoundedLength(BoundedLength.PERCENT_100, minRowWidth, maxRowWidth);
        
        final Length minColumnWidth = pInfo.getMinMaxWidthForDisplayed("minimumColumnWidth");
        // The cap becomes a Length by appending the unit, so 300 gives "300pt".
        final Length maxColumnWidth = new Length(MAX_DATA_COLUMN_WIDTH + "pt"); // NON-NLS-1
        // constrained to the minimum column width and the maximum data column width
        final BoundedLength rowWidth = new BoundedLength(BoundedLength.PERCENT_100, minColumnWidth, maxColumnWidth);
        
        // Only the first graph specification beneath the visualization spec is autofitted, and the
        // result is used without a null check, so such a spec must be present.
        GraphSpecification graphSpec = (GraphSpecification)BaseTableProperties.findFirstDescendantOfType(
            pInfo.getVisualizationSpecification(),
            GraphSpecification.class
            );
        FacetLayoutSpecification facetLayoutSpec = graphSpec.getFacetLayoutChild();
        
        // first do table autofit by preferred sizes
        TableLayoutSpecification cornerSpec = facetLayoutSpec.getCornerChild();
        // A missing corner layout is created and attached so that the autofit setting can be
        // stored on it.
        if (cornerSpec == null)
            {
            cornerSpec = new TableLayoutSpecification();
            facetLayoutSpec.setCornerChild(cornerSpec);
            }
        cornerSpec.setAutoFit(AutoFitType.BOTH);
        
        // StyleSpecs
        // give data cells width from the smaller of display size and max data col width
        StyleSpecification cellProps = (StyleSpecification)graphSpec.getCellStyle();
        if (null != cellProps)
            {
            // Data cells get rowWidth, which is bounded by the minimum column width and the 300pt
            // cap.
            cellProps.setWidth(rowWidth);
            }

        // Global SetCellProperty spec
        SetCellPropertiesSpecification globalSetCellProp = BaseTableProperties.findGlobalSetCellPropertiesSpec(graphSpec);
        if (null != globalSetCellProp)
            {
            BaseTableProperties.setColumnWidthForSetCellProp(graphSpec, globalSetCellProp, rowWidth);
            }

        // SetCellProperty spec
        ArrayList cellPropSpecs = BaseTableProperties.findSetCellPropertiesSpecsForCol(graphSpec);
        // Each column-level set-cell-properties spec gets the same bounded width as the global
        // one.
        for (int i = 0; i < cellPropSpecs.size(); i++)
            {
            SetCellPropertiesSpecification cellPropSpec = (SetCellPropertiesSpecification)cellPropSpecs.get(i);
            BaseTableProperties.setColumnWidthForSetCellProp(graphSpec, cellPropSpec, rowWidth);
            }

        // FacetLevels
        ArrayList facetLevelSpecs = BaseTableProperties.findDimensionAllFacetLevels(graphSpec, true, true, true, true);
        FacetLevelSpecification facetLevelSpec;
        StyleSpecification majorTicksStyleSpec;
        for (int i = 0; i < facetLevelSpecs.size(); i++)
            {
            facetLevelSpec = (FacetLevelSpecification)facetLevelSpecs.get(i);
            // Only the style of each level's first major-ticks spec is resized; a level whose
            // style is null is skipped.
            majorTicksStyleSpec = (StyleSpecification)BaseTableProperties.getFirstMajorTicksSpec(facetLevelSpec).getStyle("");
            if (null != majorTicksStyleSpec)
                {
                majorTicksStyleSpec.setSize(columnWidth);
                }
            }

        // With refreshCanvas false, the specs are changed but the canvas is not refreshed here.
        if (refreshCanvas)
            {
            PTCanvas.refreshCanvas(pInfo);   
            }
        }
    }
