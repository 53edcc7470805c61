/*
 * Offers and performs removal of a keep-together page break from the cell properties of a selected
 * dimension header range. Both the enable check and actionPerformed rebuild the same lookup from
 * the live selection. The break type is top for a row header selection and left otherwise. The
 * cell properties come from KeepTogetherAction when several ticks are selected and from EditorUtil
 * when one is. Enabling also requires a contiguous run of ticks on a source or group variable,
 * which isContinuousTicksSelected checks. The action detaches the matching breaks, then clears the
 * selection and refreshes the canvas.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.PTCanvas;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * RemoveKeepTogetherAction
 */
public class RemoveKeepTogetherAction extends PTBaseAction
{
  /** Constructor: Remove keep together action */
  public RemoveKeepTogetherAction(PTInfo pinfo)
  {
    super("RemoveKeepTogether", pinfo);
  }

  /** get action enable status */
  public boolean getMenuItemEnableStatus(TableEditorFrame editorFrame)
  {
    boolean blnEnableStatus = false;
    // Contiguity is checked first, so a scattered tick selection leaves the item disabled before
    // any cell properties are looked up.
    if (isContinuousTicksSelected())
    {
      SelectionMgr selmgr = mEditorInfo.getSelectionMgr();
      //check selected dimension item
      if (selmgr.size() > 0 && selmgr.isDimensionHeaderSelected(false))
      {
        //get pvt select item
        IPvtSelectItem selectedItem = selmgr.get(0);
        //get where array
        ArrayList labelWhereArray = EditorUtil.getLabelWhereArray(mEditorInfo);
        //build tempile for current selection
        SetCellPropertiesSpecification currentCellProp = null;
        String[] ticksArray = selmgr.getSelectedTicks(); //get ticks
        boolean selectionIsOnRow = selmgr.isSelectedItemOnRowHeader();//selection is on row
        //get pageBreakType
        PageBreakType tempBreakType = PageBreakType.KEEP_TOGETHER_LEFT;
        // Row header selections pair with KEEP_TOGETHER_TOP and all others with
        // KEEP_TOGETHER_LEFT, so a top break on a column selection does not enable the item.
        if (selectionIsOnRow)
        {
          tempBreakType = PageBreakType.KEEP_TOGETHER_TOP;
        }
        //support multiple ticks selection
        if (ticksArray.length > 1)
        {
          // Several ticks share one cell properties spec found by KeepTogetherAction, and a single
          // tick uses the EditorUtil label lookup. With zero ticks currentCellProp stays null, so
          // the item stays disabled.
          currentCellProp = KeepTogetherAction.findSetCellPropForMultipleTicks(mEditorInfo, ticksArray);
        }
        else if (ticksArray.length == 1)
        {
          String ticksLabel = ticksArray[0];
          currentCellProp = EditorUtil.findSetCellPropertiesSpecification(selectedItem, ticksLabel, labelWhereArray, mEditorInfo);
        }
        //get page break spec
        if (currentCellProp != null)
        {
          SetPageBreakSpecification[] pageBreakArray = (SetPageBreakSpecification[])currentCellProp.findDescendantsOfType(SetPageBreakSpecification.class);
          if (pageBreakArray.length > 0)
          {
            for (SetPageBreakSpecification spec : pageBreakArray)
            {
              // Any one matching spec enables the item; the loop keeps going but cannot turn it
              // off again.
              if (spec.getPageBreakType().equals(tempBreakType))
              {
                blnEnableStatus = true;
              }
            }
          }
        }
      }
    }
    return blnEnableStatus;
  }

  /** Action performed */
  public void actionPerformed(ActionEvent evt)
  {
    boolean blnRefresh = false;

    // The lookup is rebuilt from the live selection rather than cached, repeating the enable
    // check's tick and break-type logic without its contiguity test.
    SelectionMgr selmgr = mEditorInfo.getSelectionMgr();
    //get pvt select item
    IPvtSelectItem selectedItem = selmgr.get(0);
    //get where array
    ArrayList labelWhereArray = EditorUtil.getLabelWhereArray(mEditorInfo);
    //build tempile for current selection
    SetCellPropertiesSpecification currentCellProp = null;
    String[] ticksArray = selmgr.getSelectedTicks(); //get ticks
    boolean selectionIsOnRow = selmgr.isSelectedItemOnRowHeader();//selection is on row
    //get pageBreakType
    PageBreakType tempBreakType = PageBreakType.KEEP_TOGETHER_LEFT;
    if (selectionIsOnRow)
    {
      tempBreakType = PageBreakType.KEEP_TOGETHER_TOP;
    }
    //support multiple ticks selection    
    boolean bMultiple = false;
    if (ticksArray.length > 1)
    {
      // bMultiple records that the spec came from the multi-tick lookup, and it decides below
      // whether the whole spec is deleted.
      bMultiple = true;
      currentCellProp = KeepTogetherAction.findSetCellPropForMultipleTicks(mEditorInfo, ticksArray);
    }
    else if (ticksArray.length == 1)
    {
      String ticksLabel = ticksArray[0];
      currentCellProp = EditorUtil.findSetCellPropertiesSpecification(selectedItem, ticksLabel, labelWhereArray, mEditorInfo);
    }
    //get page break spec
    if (currentCellProp != null)
    {
      SetPageBreakSpecification[] pageBreakArray = (SetPageBreakSpecification[])currentCellProp.findDescendantsOfType(SetPageBreakSpecification.class);
      if (pageBreakArray.length > 0)
      {
        for (SetPageBreakSpecification spec : pageBreakArray)
        {
          if (spec.getPageBreakType().equals(tempBreakType))
          {
            // Each spec whose type matches is removed, so duplicates of the same keep-together
            // break all go.
            spec.getParent().remove(spec);
            blnRefresh = true;
          }
        }
      }
    }

    if (blnRefresh)
    {
      //delete
      if(bMultiple){
        // For a multi-tick selection the whole cell properties spec is also detached from its
        // parent once its break is gone.
        currentCellProp.getParent().remove(currentCellProp);
      }
      //clear selectionMgr selected item
      mEditorInfo.getSelectionMgr().clear();
      //refresh the canvas
      PTCanvas.refreshCanvas(mEditorInfo);
    }
  }

  /** isContinuousTicksSelected */
  private boolean isContinuousTicksSelected()
  {
    boolean blnContinuous = false;
    SelectionMgr selmgr = mEditorInfo.getSelectionMgr();
    //check selectin mgr is empty or not
    if (!selmgr.isEmpty() && selmgr.isDimensionHeaderSelected(false))
    {
      VisualizationSpecification spec = mEditorInfo.getVisualizationSpecification();
      VariableSpecification varbSpec = selmgr.getSelectedVariableSpec(spec);
      //only support source or group variable
      if (varbSpec instanceof SourceVariableSpecification || EditorUtil.isGroupVariable(varbSpec))
      {
        //check selectin continuous
        String[] selTicks = selmgr.getSelectedTicks();
        // allTicks is the full tick list the selection is measured against; a null result makes
        // the selection count as not contiguous.
        String[] allTicks = GroupUngroupHelper.getGroupAllTicks(selmgr);
        //continuous when a selected item has item info and the selected ticks are continuous
        for (Iterator iter = selmgr.iterator(); iter.hasNext();)
        {
          IPvtSelectItem pvtSelectItem = (IPvtSelectItem)iter.next();
          // The tick test does not depend on the item, so the loop only needs one selected item
          // with item info for the contiguity result to decide.
          if(pvtSelectItem.getItemInfo() != null)
          {
            if(allTicks != null && selTicks != null && GroupUngroupHelper.isIncludedContinuousTicks(selTicks, allTicks))
            {
              blnContinuous = true;
              break;
            }
          }
        }
      }
    }

    return blnContinuous;
  }
}
