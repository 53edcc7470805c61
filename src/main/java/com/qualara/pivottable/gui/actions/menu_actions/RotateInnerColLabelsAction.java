/*
 * Toggles the label rotation of the innermost column category facet between upright and vertical,
 * and resizes data cells to suit. getMenuItemCheckStatus finds that facet level, caches its first
 * major-ticks spec and whether it is rotated, and returns the flag for the menu check mark.
 * actionPerformed acts only on those cached values, so the status must be computed before the
 * action runs. Each toggle records an undo snapshot and ends with an autofit.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.SetDataCellWidthDlg;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.ActionEvent;

/**
 * RotateInnerColLabelsAction.
 * <p/>
 * Rotates/unrotates labels in inner column category facet.
 * <p/>
 */
public class RotateInnerColLabelsAction extends PTBaseAction {

    /**
     * Both fields are set only by getMenuItemCheckStatus; when no facet level is found they keep
     * their earlier values.
     */
    private boolean mIsRotated;
    private MajorTicksSpecification mInnerFacetMajorTicks;

    /** Constructor.
     * @param editorInfo Editor Info.
     */
    public RotateInnerColLabelsAction(PTInfo editorInfo) {
        super("RotateInnerColumnLabels", editorInfo); //$NON-NLS-1$
    }

    /**
     * getMenuItemCheckStatus.
     * @param tef TableEditorFrame
     * @return true/false
     */
    public boolean getMenuItemCheckStatus(TableEditorFrame tef) {
        VisualizationSpecification vizSpec = mEditorInfo.getVisualizationSpecification();
        int catInnerColLevel = BaseTableProperties.getMinimumFacetLevel(EditorUtil.getFirstGraphSpec(vizSpec), true);
        FacetLevelSpecification flSpec = EditorUtil.getFacetLevelSpec(vizSpec, catInnerColLevel);
        if (flSpec != null ) {
            mInnerFacetMajorTicks = BaseTableProperties.getFirstMajorTicksSpec(flSpec);
            Double labelAngle = mInnerFacetMajorTicks.getLabelAngle();
            // Either -90 or 270 degrees counts as rotated, since both give the same vertical
            // orientation; a missing angle counts as unrotated.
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
        mEditorInfo.getUndoManager().addSpecUndo();
        if (mInnerFacetMajorTicks != null ) {
            // The angle and both styles flip together. Rotated labels return to 0 degrees,
            // NEGATIVE vertical placement, no horizontal placement and no size. Unrotated labels
            // turn to -90 degrees, centred, with POSITIVE vertical placement and a 100 percent
            // size bounded by 50pt and 300pt.
            mInnerFacetMajorTicks.setLabelAngle(mIsRotated ? 0.0 : -90.0);
            StyleSpecification style = (StyleSpecification) mInnerFacetMajorTicks.getStyle(""); //$NON-NLS-1$
            if (style != null) {
                style.setTextLocationVertical(mIsRotated ? RelativeLocationType.NEGATIVE : RelativeLocationType.POSITIVE);
                style.setTextLocationHorizontal(mIsRotated ? null : RelativeLocationType.CENTER);
            }
            style = (StyleSpecification)mInnerFacetMajorTicks.getStyle();
            if (style != null) {
                if (mIsRotated) {
                    //remove style
                    style.setSize(null);
                } else {
                    //set style
                    style.setSize(new BoundedLength(BoundedLength.PERCENT_100, new Length("50pt"), new Length("300pt")));
                }
            }

            // mIsRotated still holds the state from before this toggle, so newly rotated columns
            // get the narrow 30pt width and newly unrotated ones get 54pt.
            if (!mIsRotated ) { // narrow rotated columns
                SetDataCellWidthDlg.setCellWidth(mEditorInfo, new Length("30pt"));
            } else { // widen unrotated columns
                SetDataCellWidthDlg.setCellWidth(mEditorInfo, new Length("54pt"));
            }
        }
        // Runs even when no ticks spec is cached, so the table is refitted on every call.
        AutofitAction.autofit(mEditorInfo);
    }
}
