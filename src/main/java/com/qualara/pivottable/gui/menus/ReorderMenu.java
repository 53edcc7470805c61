/*
 * Offers two submenus listing the other categories of the single selected category in the selected
 * dimension; choosing an entry runs an insert-before or a swap reorder action. The submenus are
 * rebuilt each time this menu is selected while enabled. update stores the selected tick and its
 * variable for the shared listeners to read on click.
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.menu_actions.AbstractReorderAction;
import com.qualara.pivottable.gui.actions.menu_actions.GroupUngroupHelper;
import com.qualara.pivottable.gui.actions.menu_actions.ReorderInsertBeforeAction;
import com.qualara.pivottable.gui.actions.menu_actions.ReorderSwapAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.data.VariableSpecification;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * 
 * Menu for reordering the categories of the selected dimension,
 * either by inserting the selected category before another one or by swapping them.
 *    
 */
public class ReorderMenu extends JMenu implements MenuListener {

  private PTInfo mPtInfo;
  
  private JMenu mInsertBeforeMenu;
  private JMenu mSwapMenu;
  
  private ReorderItemListener mInsertBeforeListener;
  private ReorderItemListener mSwapListener;
    
  /**
   * Both fields are written by update and read by ReorderItemListener, so they hold whatever the
   * last rebuild found.
   */
  private String mSelectedTick;
  private VariableSpecification mAssociatedVar;
  
  public ReorderMenu(PTInfo info) {
    
    super(PTResUtil.getString("ReorderCat"));
    
    mPtInfo = info;
    
    mInsertBeforeListener = new ReorderItemListener(new ReorderInsertBeforeAction(mPtInfo));
    mSwapListener = new ReorderItemListener(new ReorderSwapAction(mPtInfo));
    
    setMnemonic(PTResUtil.getAccessKey("ReorderCat"));
    
    mInsertBeforeMenu = new JMenu(PTResUtil.getString("InsertBefore"));
    mInsertBeforeMenu.setMnemonic(PTResUtil.getAccessKey("InsertBefore"));
    add(mInsertBeforeMenu);
    
    mSwapMenu = new JMenu(PTResUtil.getString("Swap"));
    mSwapMenu.setMnemonic(PTResUtil.getAccessKey("Swap"));
    add(mSwapMenu);
         
    addMenuListener(this);
    
  } // ReorderMenu(PTInfo)

  /**
   * True only when the selection is non-empty, a dimension header is selected and exactly one tick
   * is selected; zero or several ticks give false.
   */
  public boolean needEnabled() {
    boolean enable = false;
    SelectionMgr sm = mPtInfo.getSelectionMgr();
    if (sm.size() > 0 && sm.isDimensionHeaderSelected(false))
    {
          String[] selectedTicks = sm.getSelectedTicks();
          if (selectedTicks.length == 1)
          {
                  enable = true;
          }
    }
    return enable;
  }
    
  private void update() {
    
    // Clearing first keeps entries from an earlier selection from piling up across openings.
    mInsertBeforeMenu.removeAll();
    mSwapMenu.removeAll();
    
    SelectionMgr sm = mPtInfo.getSelectionMgr();
    
    mAssociatedVar = sm.getSelectedVariableSpec(mPtInfo.getVisualizationSpecification());
    
    String[] allTicks = GroupUngroupHelper.getAllTicks(mPtInfo, mAssociatedVar);
    String[] selectedTicks = sm.getSelectedTicks();
    
    // With any other count the submenus stay empty and mSelectedTick keeps its earlier value.
    if (selectedTicks.length == 1)
    {
          ArrayList<String> al = new ArrayList<String>();
          al.addAll(Arrays.asList(allTicks));
          mSelectedTick = selectedTicks[0];
          // ArrayList.remove(Object) drops the first equal entry, so with ticks A, B, C and B
          // selected, each submenu lists A and C.
          al.remove(mSelectedTick);
          
          for (String tick : al)
          {
            // Entries show the relabeled display text, and the listener maps this text back to a
            // tick, so the label is the only link between an entry and its tick.
            String label = EditorUtil.getRelabelToValue(mAssociatedVar, tick, mPtInfo);
            JMenuItem menuItem = new JMenuItem(label);
             menuItem.addActionListener(mInsertBeforeListener);
             mInsertBeforeMenu.add(menuItem);
            
             JMenuItem menuItem2 = new JMenuItem(label);
             menuItem2.addActionListener(mSwapListener);
             mSwapMenu.add(menuItem2);
          }
    }
  } // update()

  @Override
  public void menuSelected(MenuEvent e) {
    // Skipping the rebuild while disabled leaves the submenus as last built.
    if (isEnabled())
      update();
  }
  
  @Override
  public void menuCanceled(MenuEvent e) {    
  }

  @Override
  public void menuDeselected(MenuEvent e) {
      
  }
  
  class ReorderItemListener implements ActionListener {

    private AbstractAction mAgentAction;
    
    public ReorderItemListener(AbstractAction agentAction) {
      mAgentAction = agentAction;
    }

    /**
     * Before the action runs, its target tick is recovered from the clicked item's text and its
     * current tick set to the stored selection; actions that are not AbstractReorderAction run
     * without this. Events from anything other than a JMenuItem are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if (source instanceof JMenuItem) {
        JMenuItem menuItem = (JMenuItem) source;
        
        if (mAgentAction instanceof AbstractReorderAction) {
          String tick = EditorUtil.getRelabelFromValue(mAssociatedVar, menuItem.getText(), mPtInfo);
          ((AbstractReorderAction)mAgentAction).setTargetTick(tick);
          ((AbstractReorderAction)mAgentAction).setCurrentTick(mSelectedTick);
        }
        
        mAgentAction.actionPerformed(event);
      }
    }
    
  } // class ReorderItemListener
  
}
