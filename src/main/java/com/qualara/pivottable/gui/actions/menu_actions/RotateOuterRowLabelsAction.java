package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * RotateOuterRowLabelsAction.
 * <p/>
 * The "Rotate outer row labels" command is available only if there is an
 * outer row category facet.
 * <p/>
 * Toggles the rotated state.
 * <p/>
 */
public class RotateOuterRowLabelsAction extends PTBaseAction {

    private boolean mIsRotated;
    private FacetLevelSpecification mOuterCatFacetLevel;

    /** Constructor.
     * @param editorInfo Editor Info.
     */
    public RotateOuterRowLabelsAction(PTInfo editorInfo) {
        super("RotateOuterRowLabels", editorInfo); //$NON-NLS-1$
    }

    /**
     * Enable the menu item if there are more than one category facet levels
     * @param tef TableEditorFrame
     * @return true/false
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame tef) {
        boolean enable = false;
        VisualizationSpecification vizSpec = mEditorInfo.getVisualizationSpecification();
        ArrayList flSpecs = BaseTableProperties.findDimensionAllFacetLevels(
                EditorUtil.getFirstGraphSpec(vizSpec), true, true, false, false);

        if (flSpecs.size() > 1) {
            mOuterCatFacetLevel = (FacetLevelSpecification) flSpecs.get(flSpecs.size()-1);
            enable = true;
        }
        return enable;
    }

    /**
     * get the check status of the menu item.
     * @param tableEditorFrame TableEditorFrame
     * @return the check status.
     */
    public boolean getMenuItemCheckStatus(TableEditorFrame tableEditorFrame) {
        if (mOuterCatFacetLevel != null) {
            Double labelAngle = BaseTableProperties.getFirstMajorTicksSpec(mOuterCatFacetLevel).getLabelAngle();
            mIsRotated = (labelAngle != null &&
                    (labelAngle.doubleValue() == -90.0 ||
                     labelAngle.doubleValue() == 270.0));
        }
        return mIsRotated;
    }

    /**
     * actionPerformed.
     * @param evt ActionEvent
     */
    public void actionPerformed(ActionEvent evt) {
        VisualizationSpecification vizSpec = mEditorInfo.getVisualizationSpecification();
        ArrayList flSpecs = BaseTableProperties.findDimensionAllFacetLevels(EditorUtil.getFirstGraphSpec(vizSpec), true, true, true, true);
        mEditorInfo.getUndoManager().addSpecUndo();
        Double newAngle = mIsRotated ?
                0.0 :
                -90.0;
        for (Iterator it = flSpecs.iterator(); it.hasNext(); ) {
            FacetLevelSpecification spec = (FacetLevelSpecification) it.next();
            if (spec.getLevel().intValue() >= mOuterCatFacetLevel.getLevel().intValue()) {
                MajorTicksSpecification majorTicksSpec = BaseTableProperties.getFirstMajorTicksSpec(spec);
                majorTicksSpec.setLabelAngle(newAngle);
            }
        }
        PTCanvas.refreshCanvas(mEditorInfo);
    }
}
