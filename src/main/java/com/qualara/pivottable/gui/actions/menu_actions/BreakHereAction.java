package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 * <code>BreakHereAction</code> allows a page break to be inserted at a specified point in a table.
 */
public class BreakHereAction extends PTBaseAction
    {

    private IPvtSelectItem mTargetItem;
    private SetCellPropertiesSpecification mTargetSetCellProp;
    private String mLastSelectedTick;
    /** <code>true</code> if the selected item is on the table's row header, i.e. a "BELOW" break. */
    private boolean mIsOnRowHeader;

    /**
     * Constructor
     * @param pInfo PTInfo
     */
    public BreakHereAction(PTInfo pInfo)
        {
        super("BreakHere", pInfo); // NON-NLS
        }

    /**
     * If dimension labels (dimension, column var, or single label, but not <b>cat</b> for a category label) is
     * selected anywhere in the table and no existing break is found, the menu will be enabled.
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame frame)
        {
        boolean enable = false;

        SelectionMgr sm = mEditorInfo.getSelectionMgr();
        if (sm.size() > 0)
            {
            if (sm.isDimensionHeaderSelected(false))
                {
                enable = true; // start with, and can revise later
                mIsOnRowHeader = sm.isSelectedItemOnRowHeader();

                mTargetItem = (IPvtSelectItem)sm.get(0);
                // the last selected tick marks the break position
                String[] ticks = sm.getSelectedTicks();
                mLastSelectedTick = ticks[ticks.length - 1];

                // see if we have an existing setCellPropertyspec at the same placement
                mTargetSetCellProp = mTargetItem.getCellProperty();
                ArrayList whereArray = EditorUtil.getLabelWhereArray(mEditorInfo);
                if (mTargetSetCellProp == null)
                    {
                    mTargetSetCellProp = EditorUtil.findSetCellPropertiesSpecification(mTargetItem, mLastSelectedTick, whereArray,
                                                                                       mEditorInfo);
                    }
                // if we already have pageBreak at this place then no sense navigating further
                if (mTargetSetCellProp != null)
                    {
                    SetPageBreakSpecification[] pageBreak = (SetPageBreakSpecification[])mTargetSetCellProp.findDescendantsOfType(SetPageBreakSpecification.class);
                    enable = pageBreak.length == 0;
                    }
                }
            }
        return enable;
        }

    /**
     * Called when the action is invoked.
     */
    public void actionPerformed(ActionEvent e)
        {
        mEditorInfo.getUndoManager().addSpecUndo();
        // if we already have a current cell prop, we can just use that
        if (mTargetSetCellProp == null)
            {
            mTargetSetCellProp = EditorUtil.createSetCellPropertiesForLabel(mTargetItem, mLastSelectedTick, mEditorInfo, true);
            }
        addPageBreak(mTargetSetCellProp, mIsOnRowHeader ? PageBreakType.BELOW : PageBreakType.RIGHT);

        PTCanvas.refreshCanvas(mEditorInfo);
        }

    public static void addPageBreak(SetCellPropertiesSpecification cp, PageBreakType type)
        {
        SetPageBreakSpecification setPageBreak = new SetPageBreakSpecification();
        setPageBreak.setPageBreakType(type);
        WhereSpecification target[] = (WhereSpecification[])cp.findDescendantsOfType(WhereSpecification.class);
        if (target.length > 0)
            {
            setPageBreak.setTarget(target[0].findAncestorOfType(GraphSpecification.class));
            }
        cp.addCellProperty(setPageBreak);
        }
    }
