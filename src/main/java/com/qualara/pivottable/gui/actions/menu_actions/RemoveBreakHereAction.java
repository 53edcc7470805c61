/*
 * Offers and performs removal of the below or right page breaks on the cell properties of a
 * selected dimension header tick. The enable check finds the SetCellPropertiesSpecification and
 * caches it in a field. actionPerformed then works only on that cached spec, so the enable check
 * must run for the current selection before the action fires. Breaks are removed in place in the
 * specification tree, and the canvas is then refreshed.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 * RemoveBreakHereAction
 */
public class RemoveBreakHereAction extends PTBaseAction
{
  /** mTargetSetCellProp */
  private SetCellPropertiesSpecification mTargetSetCellProp;

  /** Constructor: Create remove page break action */
  public RemoveBreakHereAction(PTInfo pinfo)
  {
    super("RemoveBreakHere", pinfo);
  }

  /** getMenuItemEnableStatus */
  public boolean getMenuItemEnableStatus(TableEditorFrame editorFrame)
  {
    boolean enableStatus = false;
    SelectionMgr selmgr = mEditorInfo.getSelectionMgr();
    if (selmgr.size() > 0 && selmgr.isDimensionHeaderSelected(false))
    {
      //get ticksLabel
      IPvtSelectItem selItem = selmgr.get(0);
      String[] ticksArray = selmgr.getSelectedTicks();
      // With several ticks selected, only the last one is used to find the cell properties; for
      // ticks A, B, C it is C.
      String ticksLabel = ticksArray[ticksArray.length - 1];//get the last one
      //get targetSetcellProperties
      mTargetSetCellProp = selItem.getCellProperty();
      ArrayList labelWhereArray = EditorUtil.getLabelWhereArray(mEditorInfo);
      if (mTargetSetCellProp == null)
      {
        mTargetSetCellProp = EditorUtil.findSetCellPropertiesSpecification(selItem, ticksLabel, labelWhereArray, mEditorInfo);
      }
      //enable status
      if (mTargetSetCellProp != null)
      {
        SetPageBreakSpecification[] pageBreakSpecArray =
            (SetPageBreakSpecification[])mTargetSetCellProp.findDescendantsOfType(SetPageBreakSpecification.class);
        for (SetPageBreakSpecification pageBreakSpec : pageBreakSpecArray)
        {
          // One BELOW or RIGHT break is enough to enable the item, while other break types such as
          // keep-together leave it disabled.
          if (pageBreakSpec.getPageBreakType().equals(PageBreakType.BELOW) ||
              pageBreakSpec.getPageBreakType().equals(PageBreakType.RIGHT))
          {
            enableStatus = true;
            break;
          }
        }
      }
    }
    return enableStatus;
  }

  /** actionPerformed */
  public void actionPerformed(ActionEvent evt)
  {
    boolean needRefresh = false;
    if (mTargetSetCellProp != null)
    {
      SetPageBreakSpecification[] pageBreakSpecArray =
          (SetPageBreakSpecification[])mTargetSetCellProp.findDescendantsOfType(SetPageBreakSpecification.class);
      for (SetPageBreakSpecification pageBreakSpec : pageBreakSpecArray)
      {
        if (pageBreakSpec.getPageBreakType().equals(PageBreakType.BELOW) ||
            pageBreakSpec.getPageBreakType().equals(PageBreakType.RIGHT))
        {
          // Every matching break is detached from its parent, not just the first, so a spec
          // holding both a BELOW and a RIGHT break loses both.
          pageBreakSpec.getParent().remove(pageBreakSpec);
          needRefresh = true;
        }
      }
    }
    // The canvas is redrawn only when something was actually removed.
    if (needRefresh)
    {
      PTCanvas.refreshCanvas(mEditorInfo);
    }
  }
}
