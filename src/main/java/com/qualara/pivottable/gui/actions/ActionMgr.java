/*
 * Builds a registry that maps action id strings to menu and toolbar action objects, all sharing
 * the PTInfo passed to the constructor. The constructor stores that info and then creates every
 * action once, keying each one by its own getActionId. getAction looks an id up in that map. A
 * registered id returns the same instance on every call. An unknown id gets a new PTBaseAction
 * built from that id and the same info, and that fallback is not stored in the map.
 */
package com.qualara.pivottable.gui.actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyBoldAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyCenterAlignAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyColorAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyFontFamilyAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyFontSizeAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyItalicAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyLeftAlignAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyMixedAlignAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyRightAlignAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyUnderlineAction;
import com.qualara.pivottable.gui.actions.menu_actions.AutofitAction;
import com.qualara.pivottable.gui.actions.menu_actions.BookmarksAction;
import com.qualara.pivottable.gui.actions.menu_actions.BreakHereAction;
import com.qualara.pivottable.gui.actions.menu_actions.CaseStudiesAction;
import com.qualara.pivottable.gui.actions.menu_actions.CellPropertiesAction;
import com.qualara.pivottable.gui.actions.menu_actions.ClearAction;
import com.qualara.pivottable.gui.actions.menu_actions.CloseAction;
import com.qualara.pivottable.gui.actions.menu_actions.CopyAction;
import com.qualara.pivottable.gui.actions.menu_actions.CreateAreaAction;
import com.qualara.pivottable.gui.actions.menu_actions.CreateBarAction;
import com.qualara.pivottable.gui.actions.menu_actions.CreateDotAction;
import com.qualara.pivottable.gui.actions.menu_actions.CreateDropLineAction;
import com.qualara.pivottable.gui.actions.menu_actions.CreateLineAction;
import com.qualara.pivottable.gui.actions.menu_actions.CreatePieAction;
import com.qualara.pivottable.gui.actions.menu_actions.CreateRibbonAction;
import com.qualara.pivottable.gui.actions.menu_actions.CutAction;
import com.qualara.pivottable.gui.actions.menu_actions.DeleteFootnotesAction;
import com.qualara.pivottable.gui.actions.menu_actions.DisplayTableByRowsAction;
import com.qualara.pivottable.gui.actions.menu_actions.DragCopyAction;
import com.qualara.pivottable.gui.actions.menu_actions.EditFootnotesAction;
import com.qualara.pivottable.gui.actions.menu_actions.EditTextAction;
import com.qualara.pivottable.gui.actions.menu_actions.FindInTableAction;
import com.qualara.pivottable.gui.actions.menu_actions.FindNextInTableAction;
import com.qualara.pivottable.gui.actions.menu_actions.FontAction;
import com.qualara.pivottable.gui.actions.menu_actions.FootnoteMarkerAction;
import com.qualara.pivottable.gui.actions.menu_actions.GoFirstRowsAction;
import com.qualara.pivottable.gui.actions.menu_actions.GoLastRowsAction;
import com.qualara.pivottable.gui.actions.menu_actions.GoNextRowsAction;
import com.qualara.pivottable.gui.actions.menu_actions.GoPrevRowsAction;
import com.qualara.pivottable.gui.actions.menu_actions.GotoLayerAction;
import com.qualara.pivottable.gui.actions.menu_actions.GridlinesAction;
import com.qualara.pivottable.gui.actions.menu_actions.GroupAction;
import com.qualara.pivottable.gui.actions.menu_actions.HelpResultsCoachAction;
import com.qualara.pivottable.gui.actions.menu_actions.HelpTopicsAction;
import com.qualara.pivottable.gui.actions.menu_actions.HideAction;
import com.qualara.pivottable.gui.actions.menu_actions.HideAllCategoryLabelsAction;
import com.qualara.pivottable.gui.actions.menu_actions.HideCategoryAction;
import com.qualara.pivottable.gui.actions.menu_actions.HideDimensionLabelAction;
import com.qualara.pivottable.gui.actions.menu_actions.HideFootnotesAction;
import com.qualara.pivottable.gui.actions.menu_actions.InsertCaptionAction;
import com.qualara.pivottable.gui.actions.menu_actions.InsertFootnoteAction;
import com.qualara.pivottable.gui.actions.menu_actions.InsertFootnoteExAction;
import com.qualara.pivottable.gui.actions.menu_actions.InsertTitleAction;
import com.qualara.pivottable.gui.actions.menu_actions.KeepTogetherAction;
import com.qualara.pivottable.gui.actions.menu_actions.MoveLayersToColumnsAction;
import com.qualara.pivottable.gui.actions.menu_actions.MoveLayersToRowsAction;
import com.qualara.pivottable.gui.actions.menu_actions.NavigateRowsAction;
import com.qualara.pivottable.gui.actions.menu_actions.PasteAction;
import com.qualara.pivottable.gui.actions.menu_actions.PasteSpecialAction;
import com.qualara.pivottable.gui.actions.menu_actions.PivotingTraysAction;
import com.qualara.pivottable.gui.actions.menu_actions.RedoAction;
import com.qualara.pivottable.gui.actions.menu_actions.RemoveBreakHereAction;
import com.qualara.pivottable.gui.actions.menu_actions.RemoveKeepTogetherAction;
import com.qualara.pivottable.gui.actions.menu_actions.RenumberFootnotesAction;
import com.qualara.pivottable.gui.actions.menu_actions.ReplaceInTableAction;
import com.qualara.pivottable.gui.actions.menu_actions.ResetPivotsDefaultAction;
import com.qualara.pivottable.gui.actions.menu_actions.RotateInnerColLabelsAction;
import com.qualara.pivottable.gui.actions.menu_actions.RotateOuterRowLabelsAction;
import com.qualara.pivottable.gui.actions.menu_actions.SaveToXmlAction;
import com.qualara.pivottable.gui.actions.menu_actions.SelectDataCellsAction;
import com.qualara.pivottable.gui.actions.menu_actions.SelectDataLabelCellsAction;
import com.qualara.pivottable.gui.actions.menu_actions.SelectTableAction;
import com.qualara.pivottable.gui.actions.menu_actions.SelectTableBodyAction;
import com.qualara.pivottable.gui.actions.menu_actions.SelectTableExAction;
import com.qualara.pivottable.gui.actions.menu_actions.SetCellWidthsAction;
import com.qualara.pivottable.gui.actions.menu_actions.SetRowsDisplayAction;
import com.qualara.pivottable.gui.actions.menu_actions.ShowAllAction;
import com.qualara.pivottable.gui.actions.menu_actions.ShowAllCategoriesAction;
import com.qualara.pivottable.gui.actions.menu_actions.ShowAllFootnotesAction;
import com.qualara.pivottable.gui.actions.menu_actions.TableLooksAction;
import com.qualara.pivottable.gui.actions.menu_actions.TablePropertiesAction;
import com.qualara.pivottable.gui.actions.menu_actions.ToolBarAction;
import com.qualara.pivottable.gui.actions.menu_actions.TransposeRowColAction;
import com.qualara.pivottable.gui.actions.menu_actions.UndoAction;
import com.qualara.pivottable.gui.actions.menu_actions.UngroupAction;
import com.qualara.pivottable.gui.actions.menu_actions.WhatIsThisAction;

import java.util.HashMap;

/**
 * Manages action objects. All requests are made to this class, which provides a
 * single point of control for the system in that each action is created once.
 * 
 */
public class ActionMgr {

	/**
	 * Static instance of the action manager
	 */
	private static ActionMgr sActionMgr = null;

	/**
	 * Map which holds all of the processed menu & toolbar actions
	 */
	private HashMap<String, PTBaseAction> mActionsMap;

	/**
	 * Editor state handed to every registered action and to every fallback action that getAction
	 * creates. Actions get it at construction, so they see whatever this reference points to at
	 * that moment.
	 */
	private PTInfo   mEditorInfo;
	
	/**
	 * Creates a new instance of an action mgr object
	 */
	public ActionMgr(PTInfo aPptInfo) {
		// initialize the map
		mActionsMap = new HashMap<String, PTBaseAction>(150);
		// Must be assigned before registerActions runs, because every action constructor there
		// receives mEditorInfo. If the two steps were swapped, all 86 registered actions would be
		// built with a null info.
		mEditorInfo = aPptInfo;

		// Register all of the actions
		registerActions();

		// Construction is complete at this point, with the map holding one entry per distinct
		// action id.
		return;
	}

	/**
	 * Retrieves the action associated with the passed action id
	 * 
	 * @param aActionId
	 *            command for which to get the action object
	 * 
	 * @return the action object ( if its located, if not a default action
	 *         object is returned).
	 */
	public PTBaseAction getAction(String aActionId) {
		// Registration is the only code that fills the map, so a hit always returns the single
		// shared instance created in the constructor. A miss returns null and falls through to the
		// fallback below.
		PTBaseAction action = (PTBaseAction) mActionsMap.get(aActionId);

		// if there is no action registered to handle the action id then create
		// a default pivot action ( note that this action should do nothing ).
		if (action == null) {

			// A new fallback object is created on every miss and is never put in the map. Two
			// calls with the same unregistered id therefore return two distinct objects, and state
			// set on one is not seen through the other.
			action = new PTBaseAction(aActionId, mEditorInfo);
		}

		// The result is never null, since a miss is replaced by the fallback above.
		return (action);
	}

	/**
	 * Registers all of the actions
	 */
	private void registerActions() {

		// Each action is constructed eagerly here, once per ActionMgr, with the shared editor
		// info. The array order only matters when two actions report the same id: the later one in
		// the list wins. The map's requested capacity of 150 is rounded up by HashMap to a
		// 256-slot table with a resize threshold of 192. The 86 entries added here therefore fit
		// without any rehashing.
		PTBaseAction[] actions = { 
				new CloseAction(mEditorInfo), 
				new SaveToXmlAction(mEditorInfo), 
				new UndoAction(mEditorInfo),
				new RedoAction(mEditorInfo), 
				new CutAction(mEditorInfo),
				new CopyAction(mEditorInfo), 
				new PasteAction(mEditorInfo),
				new PasteSpecialAction(mEditorInfo), 
				new EditTextAction(mEditorInfo),
				new ClearAction(mEditorInfo), 
				new SelectTableAction(mEditorInfo), 
				new SelectTableBodyAction(mEditorInfo),
				new SelectDataCellsAction(mEditorInfo),
				new SelectDataLabelCellsAction(mEditorInfo), 
				new UngroupAction(mEditorInfo),
				new GroupAction(mEditorInfo), 
				new DragCopyAction(mEditorInfo),
				new FindInTableAction(mEditorInfo), 
				new FindNextInTableAction(mEditorInfo),
				new ReplaceInTableAction(mEditorInfo),
				new CreateBarAction(mEditorInfo), 
				new CreateDotAction(mEditorInfo),
				new CreateLineAction(mEditorInfo), 
				new CreateRibbonAction(mEditorInfo),
				new CreateDropLineAction(mEditorInfo), 
				new CreateAreaAction(mEditorInfo),
				new CreatePieAction(mEditorInfo), 
				new ToolBarAction(mEditorInfo),
				new HideAction(mEditorInfo), 
				new HideDimensionLabelAction(mEditorInfo),
				new HideAllCategoryLabelsAction(mEditorInfo), 
				new ShowAllCategoriesAction(mEditorInfo),
				new ShowAllFootnotesAction(mEditorInfo),
				new ShowAllAction(mEditorInfo), 
				new GridlinesAction(mEditorInfo),
				new GoFirstRowsAction(mEditorInfo), 
				new GoPrevRowsAction(mEditorInfo),
				new GoNextRowsAction(mEditorInfo), 
				new GoLastRowsAction(mEditorInfo),
				new NavigateRowsAction(mEditorInfo), 
				new DisplayTableByRowsAction(mEditorInfo),
				new SetRowsDisplayAction(mEditorInfo), 
				new InsertTitleAction(mEditorInfo),
				new InsertCaptionAction(mEditorInfo), 
				new InsertFootnoteAction(mEditorInfo),
				new BookmarksAction(mEditorInfo), 
				new TransposeRowColAction(mEditorInfo),
				new MoveLayersToRowsAction(mEditorInfo),
				new MoveLayersToColumnsAction(mEditorInfo),
				new ResetPivotsDefaultAction(mEditorInfo),
				new PivotingTraysAction(mEditorInfo), 
				new GotoLayerAction(mEditorInfo),
				new CellPropertiesAction(mEditorInfo), 
				new TablePropertiesAction(mEditorInfo),
				new TableLooksAction(mEditorInfo), 
				new FontAction(mEditorInfo),
				new FootnoteMarkerAction(mEditorInfo),
				new EditFootnotesAction(mEditorInfo), 
				new SetCellWidthsAction(mEditorInfo),
				new AutofitAction(mEditorInfo), 
				new RenumberFootnotesAction(mEditorInfo),
				new RotateInnerColLabelsAction(mEditorInfo),
				new RotateOuterRowLabelsAction(mEditorInfo),
				new KeepTogetherAction(mEditorInfo), 
				new BreakHereAction(mEditorInfo),
				new RemoveKeepTogetherAction(mEditorInfo),
				new RemoveBreakHereAction(mEditorInfo), 
				new HelpTopicsAction(mEditorInfo),
				new HelpResultsCoachAction(mEditorInfo), 
				new SelectTableExAction(mEditorInfo),
				new HideCategoryAction(mEditorInfo), 
				new InsertFootnoteExAction(mEditorInfo),
				new DeleteFootnotesAction(mEditorInfo), 
				new HideFootnotesAction(mEditorInfo),
				new CaseStudiesAction(mEditorInfo), 
				new WhatIsThisAction(mEditorInfo),
				new ApplyBoldAction(mEditorInfo), 
				new ApplyCenterAlignAction(mEditorInfo),
				new ApplyColorAction(mEditorInfo), 
				new ApplyFontFamilyAction(mEditorInfo),
				new ApplyFontSizeAction(mEditorInfo),
				new ApplyItalicAction(mEditorInfo),
				new ApplyLeftAlignAction(mEditorInfo),
				new ApplyMixedAlignAction(mEditorInfo),
				new ApplyRightAlignAction(mEditorInfo), 
				new ApplyUnderlineAction(mEditorInfo) };
		
		// Register all of the action objects in the map
		for (PTBaseAction action : actions) {

			// The key comes from each action itself, not from this class. HashMap.put replaces any
			// earlier entry with an equal id, so a duplicate id leaves only the last action
			// reachable through getAction.
			mActionsMap.put(action.getActionId(), action);
		}

	}

}
