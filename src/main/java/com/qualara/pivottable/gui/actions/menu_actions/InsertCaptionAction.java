/*
 * Inserts a table caption into the visualization specification and looks it up again. The menu
 * action is enabled by scanning the container's label frames, and actionPerformed calls
 * insertCaption with a resource string. insertCaption records undo, creates a bottom container
 * frame when none exists, and adds a label frame. That frame runs from the top down to the first
 * footnote, or to 100%, and its horizontal span matches the first graph. It attaches the graph's
 * bottom to the container, then redraws, selecting the new caption when on the event thread.
 * getCaption commits any open text edit and returns the main text of the first caption frame.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.ScriptDataUtil;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.shared.export.table_look.CellFormatsProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;

/**
 * insert table caption 
 * 
 */
public class InsertCaptionAction extends PTBaseAction {
	
	// Constructor
	public InsertCaptionAction(PTInfo editorInfo) {
		super("Caption", editorInfo);
	}
	
	@Override
	public boolean getMenuItemEnableStatus(TableEditorFrame editor) {
		// ret stays true when there are no label frames. Each frame resets it to false and sets it
		// back to true only if one of its texts has a non-null usesReference. The first frame
		// without such a text ends the loop. Example: with two frames, where only the first has a
		// referencing text, the result is false.
		boolean ret = true;
		ContainerFrameSpecification cfs = EditorUtil.findContainer(mEditorInfo.getVisualizationSpecification());
		if(cfs == null)
			return true;
		LabelFrameSpecification[] lfs = cfs.findDescendantsOfType(LabelFrameSpecification.class);
		for(LabelFrameSpecification lf : lfs) {
			ret = false;
			TextSpecification[] allText = lf.findDescendantsOfType(TextSpecification.class);
			if(allText.length > 0) {
				for(TextSpecification ts : allText) {
					if(ts.getUsesReference() != null) {
						ret = true;
						break;
					}
				}
			}
			if(!ret)
				break;
		}
		return ret;
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		insertCaption(mEditorInfo, PTResUtil.getString("InsertTableCaption"));
	}
	
	/**
	 * insert table caption
	 * 
	 * @param mEI
	 *            The EditorInfo of the document
	 * @param captionText
	 *            The string of caption
	 */
	public static void insertCaption(PTInfo mEI, String captionText) {
		VisualizationSpecification vs = mEI.getVisualizationSpecification();
		GraphSpecification gs = EditorUtil.getFirstGraphSpec(vs);
		// add undo record of spec
		mEI.getUndoManager().addSpecUndo();
		ContainerFrameSpecification cfs = EditorUtil.findContainer(vs);
		if (cfs == null) {
			// No container yet, so one is created that is sized to its content and has its bottom
			// fixed at 100%.
			cfs = new ContainerFrameSpecification();
			cfs.setStyle(new StyleSpecification());
			vs.addFrame(cfs);

			// height
			LocationSpecification ls1 = new LocationSpecification(
					LocationPartType.HEIGHT);
			ls1.setSizeToContent();

			// bottom
			// set bottom as fixed value
			LocationSpecification ls = new LocationSpecification(
					LocationPartType.BOTTOM);
			ls.setFixedValue(new Length("100%"));

			cfs.addLocation(ls1);
			cfs.addLocation(ls);
		}

		LabelFrameSpecification lfs = new LabelFrameSpecification();
		lfs.setStyle(new StyleSpecification());

		// the first footnote frame; the caption's bottom is attached to it
		LabelFrameSpecification afterFootNoteFrame = EditorUtil
				.getFirstFootnote(cfs);

		// the last footnote frame
		LabelFrameSpecification beforeFootNoteFrame = EditorUtil
				.getLastFootnote(cfs);

		cfs.addFrame(lfs);

		// If the last footnote has no bottom location, it is given a fixed bottom of 100%.
		if (beforeFootNoteFrame != null) {
			LocationSpecification ls = EditorUtil.getLocationByPart(
					beforeFootNoteFrame, LocationPartType.BOTTOM);
			if (ls == null) {
				EditorUtil.addFixedLocation(beforeFootNoteFrame,
						LocationPartType.BOTTOM, "100%");
			}
		}

		// top
		LocationSpecification ls = new LocationSpecification(LocationPartType.TOP);
		ls.setFixedValue(new Length("0%"));
		// height
		LocationSpecification ls1 = new LocationSpecification(LocationPartType.HEIGHT);
		ls1.setSizeToContent();
		// bottom
		LocationSpecification ls2 = new LocationSpecification(LocationPartType.BOTTOM);
		// The caption starts at 0% and is sized to its content. Its bottom rests on the first
		// footnote when one exists, otherwise at 100%.
		if (afterFootNoteFrame != null) {
			ls2.setAttachedTo(afterFootNoteFrame);
		} else {
			ls2.setFixedValue(new Length("100%"));
		}
		// left
		LocationSpecification ls3 = new LocationSpecification(LocationPartType.LEFT);
		// Left and right edges copy those of the first graph, so the caption spans the same width
		// as the table.
		ls3.setSameAs(gs);
		// right
		LocationSpecification ls4 = new LocationSpecification(LocationPartType.RIGHT);
		ls4.setSameAs(gs);

		lfs.addLocation(ls);
		lfs.addLocation(ls1);
		lfs.addLocation(ls2);
		lfs.addLocation(ls3);
		lfs.addLocation(ls4);

		LabelSpecification label = new LabelSpecification(captionText);

		StyleSpecification textStyle = new StyleSpecification();

		// set the spss text style.
		CellFormatsProperties.setupTextStyle(textStyle, mEI
				.getTableCellFormatStyle("caption"));

		StyleSpecification frameStyle = new StyleSpecification();
		// Alpha 0 makes the text frame's secondary color fully transparent.
		frameStyle.setSecondaryColor(new Color(0, 0, 0, 0));
		// This is set after setupTextStyle, so it overrides any horizontal text location taken
		// from the caption cell format.
		textStyle.setTextLocationHorizontal(RelativeLocationType.NEGATIVE);

		label.setStyle(textStyle);
		label.setTextFrameStyle(frameStyle);
		label.setLabelPurpose(LabelPurposeType.FOOTNOTE);

		lfs.setLabelChild(label);

		// The graph's bottom is attached to the container, reusing an existing bottom location or
		// adding a new one.
		if (gs != null) {
			LocationSpecification pls = gs
					.getLocation(LocationPartType.BOTTOM);
			if (pls != null) {
				pls.setAttachedTo(cfs);
			} else {
				pls = new LocationSpecification(LocationPartType.BOTTOM);
				pls.setAttachedTo(cfs);
				gs.addLocation(pls);
			}
		}

		// On the event thread, the change event is fired before the highlight rectangles for the
		// new label are computed. sm.clear runs inside the loop, so each rectangle's picked items
		// replace the previous selection.
		if (SwingUtilities.isEventDispatchThread()) {
			SelectionMgr sm = mEI.getSelectionMgr();
			String id = label.getId();
			ItemInfo ii = ItemInfo.makeItemInfo(id, new HashMap());
			ItemWrapper iw = new ItemWrapper(id, lfs.getId(), null, ii, null);
			ArrayList items = new ArrayList<ItemWrapper>();
			items.add(iw);

			vs.fireSpecificationChangedEvent(new SpecificationChangeEvent(
					new Object(), "redraw chart"));
			// select the new caption
			for (Iterator iterator = sm.getTotalSelectedlRect(
					sm.getItemInfosForHighlightShapes(mEI, items)).iterator(); iterator.hasNext();) {
				Rectangle r = (Rectangle) iterator.next();
				ItemInfo[] infos = ItemPicker.getPickedItems(r, mEI);
				sm.clear();
				sm.addAll(sm.getUpdatedSelectionItems(infos, mEI));
			}

			mEI.redrawTable();
		} else {
			// Off the event thread, no selection is made, and the table is redrawn only when
			// script screen updates are on.
			if (ScriptDataUtil.getUpdateScreen())
				mEI.redrawTable();
		}
	}

	/**
	 * get table caption
	 */
	public static TextSpecification getCaption(PTInfo mEI) {
		// Any open text edit is committed first, so the returned text includes it.
		if (mEI.getTextEditor() != null) {
			mEI.getTextEditor().commitEdit();
		}

		VisualizationSpecification vs = mEI.getVisualizationSpecification();
		ContainerFrameSpecification cfs = EditorUtil.findContainer(vs);

		if (cfs != null) {
			ArrayList fns = EditorUtil.findLabelFrames(cfs,
					BaseTableProperties.FramePurposeType.CAPTION);
			LabelFrameSpecification fnfs = null;
			// Only the first caption frame is examined; with none, the method returns null.
			if (fns.size() != 0) {
				fnfs = (LabelFrameSpecification) fns.get(0);

			}
			if (fnfs != null) {

				for (TextSpecification ts : fnfs.getLabelChild()
						.getTextSpecifications()) {
					// A null position counts as NORMAL, and the first such text is returned.
					if (ts.getPosition() == null
							|| ts.getPosition() == TextPositionType.NORMAL) {
						return ts;
					}
				}
			}
		}

		return null;
	}
}
