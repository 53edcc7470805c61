package com.qualara.pivottable.selection;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitProcessor;
import com.qualara.pivottable.gui.KeySelectHelper;
import com.qualara.pivottable.gui.editing.CaptionEditHandler;
import com.qualara.pivottable.gui.editing.CornerCellEditHandler;
import com.qualara.pivottable.gui.editing.DataCellEditHandler;
import com.qualara.pivottable.gui.editing.DimensionTitleEditHandler;
import com.qualara.pivottable.gui.editing.FootnoteEditHandler;
import com.qualara.pivottable.gui.editing.InPlaceEditHandler;
import com.qualara.pivottable.gui.editing.InPlaceEditor;
import com.qualara.pivottable.gui.editing.LabelFrameEditHandler;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextPane;

/**
 * Handle the mouse event of selecting something in pivot table editor. It does
 * the following tasks:
 * <ol>
 * <li> pick up the object
 * <li> process the exception for InputMap and similar handlers
 * <li> record the selection status in selection manager
 * <li> change selection status in the selection manager
 * <li> refresh the selection status for the visualization
 * <li> cascade the selection status
 * </ol>
 * 
 */
public class SelectionProcessor {
    /**
     * Process an object selection action through a mouse click event.
     * 
     * If the mouse click operation is from platform, it redirects to this
     * method handles <b>click_count</b> key moderation:<br>
     * process single click, select the object if it wasn't selected before.
     * process double click, jump into inplace editor.
     * 
     * @param pvtInfo
     *          pivot table infomation
     * @param anchorPt
     *          anchor point, where is used to pick up objects
     * @param e
     *          Mouse event
     */
    public void process(PTInfo pvtInfo, Point anchorPt, MouseEvent e) {
        boolean isMultipleSelection = false;
        boolean needAvoidResidualHighlights = false;
        boolean isMultipleSelectionMac = false;
        
        if(EditorUtil.isMacOS()){
            isMultipleSelection = e.isMetaDown();
            isMultipleSelectionMac = e.isControlDown();
        }else{
            isMultipleSelection = e.isControlDown();
        }
        
        SelectionMgr selMgr = pvtInfo.getSelectionMgr();
        Rectangle hitRect = getClickRect(anchorPt);
        IPvtSelectItem newSelectedItem = ItemPicker.pick(hitRect, anchorPt, pvtInfo);
        if (newSelectedItem == null) {
            return;
        } else {
            // The picked item is rewritten before any mode check. A labeling part becomes main, a
            // label inside a frame becomes its frame, and axis tick labels lose their facet
            // values.
            selectionModify(pvtInfo, newSelectedItem);
        }

        /*
         * Shift-click extends the selection from the start point to the clicked
         * point, unless the clicked item repeats over several dimension header areas.
         * This is checked before committing the text editor.
         */
        if (e.isShiftDown()&& !canRepeatSelections(pvtInfo, newSelectedItem, isMultipleSelection)) {
            try {
                EditorHitProcessor processor = new EditorHitProcessor(false, true) {
                    @Override
                    public FontRenderContext getFontRenderContext() {
                        return pvtInfo.getFontRenderContext();
                    }
                };
                // The processor runs while the visualization object is locked, so the traversal
                // does not overlap other code that locks it.
                synchronized (pvtInfo.getVisualization()) {
                    pvtInfo.getVisualization().runProcessor(processor);
                }
                Collection items = processor.getItems();
                // The start and click specifications are looked up first in the items gathered by
                // the processor. ItemPicker is used only when no item lies at the point.
                Specification startSpec = EditorUtil.getSpecAtPoint(items, KeySelectHelper
                        .getStartPoint());
                Specification clickSpec = EditorUtil.getSpecAtPoint(items, anchorPt);
                if(startSpec == null){
                    startSpec = getSpecificationAtPoint(KeySelectHelper.getStartPoint(), pvtInfo);
                }
                if(clickSpec == null){
                    clickSpec = getSpecificationAtPoint(anchorPt, pvtInfo);
                }
                if (canShiftSelect(pvtInfo, startSpec, clickSpec)) {
                    doMultiCellsSelection(pvtInfo, null, anchorPt, null);
                }
            } catch (VisualizationException e1) {
                PvtLogger.printStackTrace(e1);
            }
            // The shift path always ends here, even when canShiftSelect refuses. The text editor
            // is not committed and the selection is left as it was.
            return;
        } else {
            if (pvtInfo.getTextEditor() != null) {
                pvtInfo.getTextEditor().commitEdit();
            }
            
            // Multiple selection without Alt keeps the current selection, so the click toggles one
            // item in or out.
            if (isMultipleSelection && !e.isAltDown()){
                needAvoidResidualHighlights = false;
            }else {
                if(EditorUtil.isMacOS()){
                    // A Control-click on macOS without Meta, or with Alt, returns here. By this
                    // point the text edit has already been committed, but the selection is
                    // unchanged.
                    if(isMultipleSelectionMac){
                        return;
                    }
                    if (!e.isShiftDown()) {
                        // not MS-DOS mode selection mode
                        selMgr.clear();
                    }
                    needAvoidResidualHighlights = false;
                }else{
                    if (!e.isShiftDown()) {
                        // not MS-DOS mode selection mode
                        selMgr.clear();
                    }
                    needAvoidResidualHighlights = false;
                } 
            }
            /*
             * A double click that starts a text or footnote edit ends the
             * selection processing here.
             */
            if (preProcess(pvtInfo, newSelectedItem, e)) {
                return;
            }
            
            if (isMultipleSelection && !e.isAltDown()) {
                //DOS mode
                if(checkSameType(pvtInfo, newSelectedItem)){
                    if(!selMgr.containSameSelection(newSelectedItem)){
                        selMgr.add(newSelectedItem);    
                    }else{
                        selMgr.removeSelection(newSelectedItem);
                    }
                }
            } else {
                // normal selection mode
                selMgr.add(newSelectedItem);
            }

            /*
             * Extend the selection to the other areas of a repeated dimension
             * header before the selections are refreshed.
             */
            checkRepeatSelection(pvtInfo, selMgr, newSelectedItem, isMultipleSelection);
            pvtInfo.getImageComponent().refreshSelections(needAvoidResidualHighlights);
            pvtInfo.getEditorFrame().updateToolbar();
            /*
             * quote to provide the screen reader with the current cell
             */
            if (selMgr.size() == 1) {
                EditorUtil.screenReadACell(pvtInfo);
            }
        }
    }

    /**
     * Process an object selection action which does not follow any moderation
     * from platform.
     * 
     * @param pvtInfo
     *          pivot table infomation
     * @param anchorPt
     *          anchor point, where is used to pick up objects
     */
    public void process(PTInfo pvtInfo, Point anchorPt) {
        process(pvtInfo, anchorPt, true);
    }

    /**
     * Select the object at the given point, replacing the current selection.
     * 
     * @param pvtInfo
     *          pivot table infomation
     * @param anchorPt
     *          anchor point, where is used to pick up objects
     * @param refresh
     *          whether to refresh the selections and the toolbar
     */
    public void process(PTInfo pvtInfo, Point anchorPt, boolean refresh) {
        // Any open edit is committed before the pick, so a failed pick still ends the edit.
        if (pvtInfo.getTextEditor() != null) {
            pvtInfo.getTextEditor().commitEdit();
        }
        IPvtSelectItem selItem = ItemPicker.pick(getClickRect(anchorPt), anchorPt, pvtInfo);
        if (selItem == null) {
            return;
        }
        pvtInfo.getSelectionMgr().clear();
        selectionModify(pvtInfo, selItem);
        pvtInfo.getSelectionMgr().add(selItem);
        if (refresh) {
            try{
                // Refresh errors are logged and not thrown, so the toolbar is still updated.
                pvtInfo.getImageComponent().refreshSelections(false);
            }catch (Exception e) {
                PvtLogger.printStackTrace(e);
            }
            pvtInfo.getEditorFrame().updateToolbar();
        }
    }

    /**
     * Set Specification of objects selected in multi cells mode. The facet key
     * given by {@link ItemInfo} is used to build the selection items.
     * 
     * @param pvtInfo all info related with the pivot table
     * @param rectSelect the original point to use multi-selecte mode
     * @param rectPoint the end point to use multi-selecte mode
     * @param visualRect the selecting area, or null to build it from the two points
     */
    public void doMultiCellsSelection(PTInfo pvtInfo, Point2D rectSelect, Point rectPoint,Rectangle visualRect) {
        /**
         * When no start point is given, use the click point of the last selected
         * item, or the center of its bounds.
         */
        Point2D rectStart = rectSelect;
        int clickedItemCount = pvtInfo.getSelectionMgr().size();
        if (clickedItemCount > 0) {
            IPvtSelectItem lastItem = pvtInfo.getSelectionMgr().get(clickedItemCount - 1);
            // An explicit start point wins. Otherwise the last selected item's click point is
            // used, and failing that the centre of its bounds.
            if (rectStart == null) {
                rectStart = lastItem.getClickPoint();
            }
            if (rectStart == null && lastItem != null && lastItem.getBounds() != null) {
                rectStart = new Point2D.Double(lastItem.getBounds()
                                                                   .getCenterX(), lastItem.getBounds()
                                                                                                     .getCenterY());
            }
        }
        // Without both a start point and an end point nothing is picked, and the existing
        // selection is kept.
        if (rectStart == null || rectPoint == null) {
            return;
        }
        Rectangle rect = visualRect;
        if(rect == null){
            int startx = (int) Math.min(rectStart.getX(), rectPoint.x);
            int starty = (int) Math.min(rectStart.getY(), rectPoint.y);
            int width = (int) Math.abs(rectStart.getX() - rectPoint.x);
            int height = (int) Math.abs(rectStart.getY() - rectPoint.y);

            // A flat drag would give almost no height, so it is raised to at least 4 px to still
            // hit a row. For a start of (50,80) and an end of (20,82), the result is x=20, y=80,
            // w=30, h=4. The width is not padded.
            if(height < 4){
                height = 4;
            }     
            rect = new Rectangle(startx, starty, width, height);
        }else{
            // shrink the given area so items only touching its border are not picked
            rect = new Rectangle(visualRect.x + 3, visualRect.y + 3, visualRect.width - 6,
                    visualRect.height - 6);
        }
        
        ItemInfo[] pickItems = ItemPicker.getPickedItems(rect, pvtInfo);
        for (ItemInfo tempItem : pickItems) {
            // Tick-label facet values are nulled before grouping, so that tick labels from
            // different facets build the same key string.
            nullFacetKeyValueIfNeeded(tempItem);
        }
        ArrayList<IPvtSelectItem> selItemsList = new ArrayList<IPvtSelectItem>();
        // one selection item per facet key
        Map<String, IPvtSelectItem> wrappers = new HashMap<String, IPvtSelectItem>();
        // whether the end point has been found inside a picked shape
        boolean isFindGraphshape = false;
        // The selection is replaced, not extended, by the area pick.
        pvtInfo.getSelectionMgr().clear();

        for (ItemInfo itemInfo : pickItems) {
            // && binds tighter than ||. The accepted items are main parts of intervals, any axis
            // item, and graphs that carry a facet key. Axis items without a facet key are then
            // skipped by the null check below.
            if ("interval".equals(itemInfo.getIdentifier().getIdType()) && "main".equals(itemInfo.get(ItemInfo.PART_KEY))
                    || "axis".equals(itemInfo.getIdentifier().getIdType()) 
                    || "graph".equals(itemInfo.getIdentifier().getIdType()) && itemInfo.get(ItemInfo.FACET_KEY) != null) {
                String[] facetKeys = (String[]) itemInfo.get(ItemInfo.FACET_KEY);
                if (facetKeys != null) {
                    String keyString = EditorUtil.arrayToString(facetKeys);
                    // we have a legal 'fk'
                    if ("graph".equals(itemInfo.getIdentifier().getIdType()) && wrappers.containsKey(keyString)) {
                        continue; // this fk already has selection
                    }else {
                        // The end point is recorded only from the first picked shape that contains
                        // rectPoint. Later items are not tested.
                        if(!isFindGraphshape){
                            Shape[] shapes = (Shape[])itemInfo.get(ItemInfo.SHAPE_KEY);
                            if(shapes != null && shapes.length > 0){
                                for(Shape shape : shapes){
                                    if(shape.contains(rectPoint)){
                                        isFindGraphshape = true;
                                        KeySelectHelper.setEndPoint(rectPoint);
                                        break;
                                    }
                                }
                            }
                        }
                        //we do pick up an itemInfo but without any related object wrapper.
                        ItemWrapper wrapper = new ItemWrapper(itemInfo.getId(), null, null, itemInfo, null);
                        wrapper.setClickPoint(rectStart);
                        selItemsList.add(wrapper);
                        
                        ArrayList<ItemInfo> relatedInfos = EditorUtil.getContainedItemInfos(itemInfo, pickItems);
                        ItemInfo[] relatedInfoArray = new ItemInfo[relatedInfos.size()];
                        relatedInfos.toArray(relatedInfoArray);
                        wrapper.setItemInfos(relatedInfoArray);
                        wrappers.put(keyString, wrapper);
                    }
                }
            }else if("label".equals(itemInfo.getIdentifier().getIdType())
                    || "labelFrame".equals(itemInfo.getIdentifier().getIdType())){
                // Labels and label frames get a wrapper with no related infos and are not grouped
                // by facet key.
                ItemWrapper wrapper = new ItemWrapper(itemInfo.getId(), null, null, itemInfo, null);
                wrapper.setClickPoint(rectStart);
                selItemsList.add(wrapper);
            }
        }
        
        pvtInfo.getSelectionMgr().addAll(selItemsList);
        try{
            // Refresh failures are logged so the new selection stays in the manager.
            pvtInfo.getImageComponent().refreshSelections(true);
        }catch (Exception e) {
            PvtLogger.printStackTrace(e);
        }
    }

    /**
     * Get the proper in-place edit handler for the selected item in editor
     * 
     * @param pvtInfo
     *          pivot table infomation
     * @param selItem
     *          the selected item in the visualization
     * 
     * @return the proper in-place edit handler
     */
    public static InPlaceEditHandler getEditHandler(PTInfo pvtInfo, IPvtSelectItem selItem) {
    
        InPlaceEditHandler handler = null;
        VisualizationSpecification visSpec = pvtInfo.getVisualizationSpecification();
        AbstractSpecification spec = (AbstractSpecification) visSpec.getSpecification(selItem
                .getName());
        if (spec != null) {
            // The order of the checks matters. A data cell is tested before the dimension-title
            // and label-frame checks, so a graph or labeled interval with a facet key always gets
            // the data cell handler.
            if (isDataCell(spec, selItem)) {
                handler = DataCellEditHandler.TEXT_HANDLER;
            } else if (EditorUtil.isDimensionTitle(spec)) {
                handler = DimensionTitleEditHandler.TEXT_HANDLER;
            } else if (isLabelFrame(spec)) {
                LabelFrameSpecification labelFrames = (LabelFrameSpecification)spec.findAncestorOfType(LabelFrameSpecification.class);
                
                // A frame placed directly under the visualization gets the label frame handler.
                // Other frames are editable only as captions or footnotes; any other frame gets no
                // handler.
                if (labelFrames.getParent() instanceof VisualizationSpecification) {
                    
                    handler = LabelFrameEditHandler.TEXT_HANDLER;
                } else if (EditorUtil.isCaption(pvtInfo, selItem)
                        || EditorUtil.isFootnote(pvtInfo, selItem)) {
                    handler = CaptionEditHandler.TEXT_HANDLER;
                }
            } else if (spec instanceof LabelSpecification
                    && (spec.getParent() instanceof AxisSpecification || spec.getParent() instanceof TableLayoutSpecification)) {
                handler = CornerCellEditHandler.TEXT_HANDLER;
            } else if (spec instanceof TableLayoutSpecification) {
                handler = CornerCellEditHandler.TEXT_HANDLER;
            }
        }

        // Null means the item is not editable in place, and the callers then start no editor.
        return handler;
    }

    /**
     * Do text edit and select text
     * 
     * @param pvtInfo
     *          pivot table infomation
     * @param point
     *          the point in where the text will be edited
     * @param selectedStart
     *          the start position of text selection
     * @param selectedLength
     *          the length of text selection
     * @param onlyPerformRelatedEvent
     *          passed to the commit of the current text editor
     */
    public void editAndSelect(PTInfo pvtInfo, Point point, int selectedStart, int selectedLength,
            boolean onlyPerformRelatedEvent) {
        int caretPosition = selectedStart;
        if (pvtInfo.getTextEditor() != null) {
            pvtInfo.getTextEditor().commitEdit(onlyPerformRelatedEvent);
        }
        
        // This is a 4x4 box centred on the point. For example, (10,20) gives (8,18,4,4).
        Rectangle rect = new Rectangle(point.x - 2, point.y - 2, 4, 4);
        IPvtSelectItem selItem = ItemPicker.pick(rect, point, pvtInfo, false);
        if (selItem == null) {
            return;
        }
        pvtInfo.getSelectionMgr().clear();
        pvtInfo.getSelectionMgr().add(selItem);

        InPlaceEditHandler editHandler = getEditHandler(pvtInfo, selItem);
        if (editHandler != null) {
            InPlaceEditor textinlineEditor = new InPlaceEditor(selItem, pvtInfo, editHandler);
            textinlineEditor.handleEdit(caretPosition, 2);
            Component tempEditor = textinlineEditor.getComponent();
            if (tempEditor instanceof JTextPane) {
                JTextPane textPane = (JTextPane) tempEditor;
                String content = textPane.getText();
                // Only the end is clamped to the text length; the start is passed unchanged.
                int end = selectedStart + selectedLength;
                if (end > content.length()) {
                    end = content.length();
                }
                textPane.select(selectedStart, end);
            }
            // The edited item is scrolled into view only when an editor was opened.
            pvtInfo.getImageComponent().scrollRectToVisible(selItem.getBounds().getBounds());
        }
    }

    /**
     * @param pvtInfo all info related with the pivot table
     * @param selctedItem the current user selected object
     */
    private boolean checkSameType(PTInfo pvtInfo, IPvtSelectItem selctedItem) {
        SelectionMgr selMgr = pvtInfo.getSelectionMgr();
        if(selMgr.size() == 0){
            // The first item of a multiple selection is always accepted.
            return true;   // the first item
        }
        boolean isSameType = false;
        String type = selctedItem.getItemInfo().getIdentifier().getIdType();
        // Labels and frames match only when both the new item and the first selected item are
        // footnotes.
        if (type.equalsIgnoreCase("labelFrame") 
                || type.equalsIgnoreCase("label")) {
            if (EditorUtil.isFootnote(pvtInfo, selctedItem)) {
                isSameType = EditorUtil.isFootnote(pvtInfo, selMgr.get(0));
            }
        } else {
            // Other types are compared by name with the first selected item only.
            isSameType = selMgr.get(0).getName().equals(selctedItem.getName());
        }
        return isSameType;
    }

    /**
     * Process the event for specific element of the table includes table title,
     * footnote, etc.
     * 
     * @param pvtInfo
     *          pivot table infomation
     * @param mouseEvent
     *          mouse event
     * 
     * @return true: if the event should be processed by this method only
     */
    private boolean preProcess(PTInfo pvtInfo, IPvtSelectItem item, MouseEvent mouseEvent) {
        boolean valueProcess = false;
        // Only a click count of exactly 2 starts an edit. Higher counts are treated as plain
        // selection.
        if (mouseEvent.getClickCount() == 2) {
            // handle the onetime double click
            if (doTextEdit(pvtInfo, item) || doFootnoteEdit(pvtInfo, item)) {
                valueProcess = true;
            }
        }
        return valueProcess;
    }

    /**
     * Do any modifation to a selection in order to correct shape and its
     * structure in feature.
     * 
     * If the selection is for moving axis out of labeling specification, hand
     * opearting the selection key for changing the selection element to be axis
     * itself, otherwise it would be labeling true element.
     * 
     * @param pvtInfo
     *          pivot table infomation
     * @param selItem
     *          selection
     */
    private void selectionModify(PTInfo pvtInfo, IPvtSelectItem selItem) {
        if (selItem == null) {
            return;
        }
        ItemInfo itemInfo = selItem.getItemInfo();
        if (itemInfo != null) {
            String partKey = (String) itemInfo.get(ItemInfo.PART_KEY);
            // A labeling part is redirected to main, so the selection targets the element and not
            // its labels.
            if ("labeling".equalsIgnoreCase(partKey)) {
                itemInfo.put(ItemInfo.PART_KEY, "main");
            } else if (isLabel(selItem)) {
                VisualizationSpecification visSpec = pvtInfo.getVisualizationSpecification();
                LabelSpecification spec = (LabelSpecification) visSpec
                        .getSpecification(selItem.getName());
                LabelFrameSpecification labelFrame = (LabelFrameSpecification) spec
                        .findAncestorOfType(LabelFrameSpecification.class);

                // A label inside a frame is replaced by the frame itself, taking the frame's id
                // and the ItemInfo for that id.
                if (labelFrame != null) {
                    String specKey = labelFrame.getId();
                    selItem.setName(specKey);
                    selItem.setItemInfo(selItem.getItemInfoById(specKey));
                }
            } else if ("axis".equals(itemInfo.getIdentifier().getIdType())
                    && "tickLabel".equalsIgnoreCase(partKey)) {
                nullFacetKeyValueIfNeeded(itemInfo);
            }
        }
    }

    /**
     * set the facetKey into null
     * @param itemInfo ItemInfo instance relaitve with the equal spec
     */
    private void nullFacetKeyValueIfNeeded(ItemInfo itemInfo) {
        Identifier identifier = itemInfo.getIdentifier();
        String partKey = (String) itemInfo.get(ItemInfo.PART_KEY);
        // Only axis tick labels that already carry a facet key are changed.
        if (identifier instanceof AxisSpecification && "tickLabel".equalsIgnoreCase(partKey) && itemInfo.get(ItemInfo.FACET_KEY) != null) {
            // The array is cloned so that the original array held by the ItemInfo is not written.
            // Only the copy with every entry set to null is stored back.
            String[] facetKeys = ((String[])itemInfo.get(ItemInfo.FACET_KEY)).clone();
            if(facetKeys != null){
                // axis tick labels are matched without their facet values
                for(int index = 0; index < facetKeys.length; index++){
                    facetKeys[index] = null;
                }
                itemInfo.put(ItemInfo.FACET_KEY, facetKeys);
            }
        }
    }
    /**
     * Process in-place text edit triggered by double-click.
     * 
     * @param pvtInfo
     *          pivot table infomation
     * @param selItem
     *          selection
     * @return true: if the in-place edit has been started
     */
    private boolean doTextEdit(PTInfo pvtInfo, IPvtSelectItem selItem) {
        boolean completed = false;
        // Footnotes are left to doFootnoteEdit, so a double click never opens the plain text
        // editor on them.
        if (EditorUtil.isFootnote(pvtInfo, selItem)) {
            return completed;
        }
        
        InPlaceEditHandler editHandler = getEditHandler(pvtInfo, selItem);
        if (editHandler != null) {
            ItemInfo itemInfo = selItem.getItemInfo();
            // This is -1 when the click did not cache a character position.
            int caretPosition = getCaretLocation(itemInfo);
            (new InPlaceEditor(selItem, pvtInfo, editHandler)).handleEdit(caretPosition, 2);
            completed = true;
        }
        return completed;
    }

    /**
     * Process the double-click that makes editable the footnote.
     * 
     * @param pvtInfo
     *          pivot table infomation
     * @param selItem
     *          selection
     * 
     * @return true: if footnote editing is happen.
     */
    private boolean doFootnoteEdit(PTInfo pvtInfo, IPvtSelectItem selItem) {
        boolean completed = false;
        FootnoteEditHandler foonoteHandler = new FootnoteEditHandler(pvtInfo);
        if (EditorUtil.isFootnote(pvtInfo, selItem)) {
            // Undo is recorded before the edit is tried, so it is recorded even if no footnote
            // edit follows.
            pvtInfo.getUndoManager().addSpecUndo();
        } else {
            return completed;
        }
        // The table is redrawn when either the edit or a preconversion happened.
        if (foonoteHandler.handleFootnoteEdit() || foonoteHandler.isPreconversionHappened()) {
            pvtInfo.redrawTable();
            completed = true;
        }
        return completed;
    }

    /**
     * Determines if the selected cell represents a data cell.
     * 
     * @param spec
     *          specification to examine
     * @param item
     *          IPvtSelectItem object
     * 
     * @return true is selected cell is a data cell
     */
    private static boolean isDataCell(AbstractSpecification spec, IPvtSelectItem item) {

        boolean isDataCell = false;
        String type = spec.getIdType();
        // && binds tighter than ||. Intervals qualify only with a labeling descendant, graphs
        // always qualify, and both need a facet key.
        if (type.equalsIgnoreCase("interval")
                && spec.findDescendantsOfType(LabelingSpecification.class).length > 0
                || type.equalsIgnoreCase("graph")) {
            ItemInfo itemInfo = item.getItemInfo();
            if (itemInfo != null && itemInfo.get(ItemInfo.FACET_KEY) != null) {
                isDataCell = true;
            }
        }
        return isDataCell;
    }

    /**
     * Determines whether the selected cell is within any kind of frame, such
     * as, Title or Caption or footnote frame.
     * 
     * @param spec
     *          specification to examine
     * 
     * @return true is selected cell is a under any kind of frame
     * 
     */
    private static boolean isLabelFrame(AbstractSpecification spec) {
        boolean isLabelFrmeText = false;
        String type = spec.getIdType();
        if (spec.findAncestorOfType(LabelFrameSpecification.class) != null
                && (type.equalsIgnoreCase("labelFrame") || type.equalsIgnoreCase("label"))) {
            isLabelFrmeText = true;
        }
        return isLabelFrmeText;
    }

    /**
     * Determines the location of the caret in the in-place editor. If the
     * info for the caret location has been cached in the ItemInfo object
     * from the mouse click, return it, otherwise return -1.
     * 
     * @param info
     *          the selected item
     * 
     * @return the caret position
     */
    public static int getCaretLocation(ItemInfo info) {
        int position = -1;
        // The character position is cached in the ItemInfo by the click. A missing entry yields
        // -1.
        Integer temp = (Integer) info.get(ItemInfo.CHAR_POSITION_KEY);
        if (null != temp) {
            position = temp.intValue();
        }
        return position;
    }

    /**
     * Determines if the selectd item is a label specification.
     * 
     * @param item
     *          the selected item
     * 
     * @return true if the selected item is a label specification.
     */
    private boolean isLabel(IPvtSelectItem item) {
        boolean isLabel = false;
        ItemInfo itemInfo = item.getItemInfo();
        if (itemInfo != null) {
            // Only the identifier type is checked. Label frames do not count as labels here.
            if ("label".equals(itemInfo.getIdentifier().getIdType())) {
                isLabel = true;
            }
        }
        return isLabel;
    }

    /**
     * Create a rectangle for selection.
     * 
     * @param anchorPt
     *          an anchor point
     * 
     * @return rectangle
     */
    private Rectangle getClickRect(Point2D anchorPt) {
        // This is a 3x3 box centred on the point. For example, (10,20) gives (9,19,3,3).
        return new Rectangle((int) anchorPt.getX() - 1, (int) anchorPt.getY() - 1, 3, 3);
    }

    /**
     * Validate the position of given two specifications which is to see if
     * shift selection is supported by those two given specification.
     * 
     * @param pvtInfo
     *          the pivot table information.
     * @param startSpec
     *          the first specification
     * @param clickSpec
     *          the second specification
     * 
     * @return true if shift selection is support on those two item.
     */
    private boolean canShiftSelect(PTInfo pvtInfo, Specification startSpec, Specification clickSpec) {
        boolean isShiftSelectable = false;
        // Shift selection is allowed between two footnotes, within the same specification, or when
        // either end is a graph.
        if ((EditorUtil.isFootnote(startSpec) && EditorUtil.isFootnote(clickSpec))
                || startSpec == clickSpec || startSpec instanceof GraphSpecification
                || clickSpec instanceof GraphSpecification) {
            isShiftSelectable = true;
        }
        if (!isShiftSelectable
                && startSpec instanceof MajorTicksSpecification
                && clickSpec instanceof MajorTicksSpecification) {
            // Facet levels are 1-based indexes into the reference variables. Level 2 reads
            // vars.get(1).
            int startLevel = ((FacetLevelSpecification) startSpec
                    .findAncestorOfType(FacetLevelSpecification.class)).getLevel();
            int endLevel = ((FacetLevelSpecification) clickSpec
                    .findAncestorOfType(FacetLevelSpecification.class)).getLevel();
            ArrayList<VariableSpecification> vars = EditorUtil.getReferenceVariables(pvtInfo);
            VariableSpecification startVarSpec = vars.get(startLevel - 1);
            VariableSpecification endVarSpec = vars.get(endLevel - 1);
            // Tick labels from different levels may be spanned only when either variable is
            // derived.
            if (startVarSpec instanceof DerivedVariableSpecification
                    || endVarSpec instanceof DerivedVariableSpecification) {
                isShiftSelectable = true;
            }
        }
        return isShiftSelectable;
    }

    /**
     * Get the specification wrapped by the selection item picked up on the given point.
     * 
     * @param point
     *           a point needed to be tested.
     * @param pvtInfo
     *            pivot table infomation
     * @return the specification wrapped by selection item on given point, null if there is no item picked.
     */
    private Specification getSpecificationAtPoint(Point point, PTInfo pvtInfo) {
        Specification spec = null;
        IPvtSelectItem item = ItemPicker.pick(point, pvtInfo);
        if (item != null) {
            VisualizationSpecification visSpec = pvtInfo.getVisualizationSpecification();
            spec = visSpec.getSpecification(item.getName());
        }
        return spec;
    }
    
    /**
     * @param pvtInfo pivot table infomation
     * @param selMgr selection manager
     * @param newSelectedItem new selected item
     * @param isMultipleSelection is multiple selection mode
     */
    public static void checkRepeatSelection(PTInfo pvtInfo, SelectionMgr selMgr, IPvtSelectItem newSelectedItem, boolean isMultipleSelection){
        // we need to see whether more areas should be highlighted after updating the selection mgr
        ArrayList<IPvtSelectItem> originSelections = new ArrayList<IPvtSelectItem>(selMgr);
        if(canRepeatSelections(pvtInfo, newSelectedItem, isMultipleSelection)){
            // The new item is taken out of the saved list, so it is not in the selection twice
            // once the updated items for its areas are added.
            originSelections.remove(newSelectedItem);
            selMgr.clear();
            selMgr.add(newSelectedItem);
            
            //ensure the newSelectedItem only adds to selection mgr once
            ArrayList<ItemInfo> totalArea = selMgr.getItemInfosForHighlightShapes(pvtInfo);
            // Areas that appear more than once are dropped entirely by removeDuplicateItemInfos.
            totalArea = removeDuplicateItemInfos(totalArea);
            
            // The earlier selections are restored first, then one selection item is added for each
            // remaining area of the new item.
            selMgr.clear();
            selMgr.addAll(originSelections);
            selMgr.addAll(selMgr.getUpdatedSelectionItems(
                        totalArea.toArray(new ItemInfo[totalArea.size()]), pvtInfo));
        }
    }
    
    /**
     * Checks whether a dimension header is selected and the new item alone
     * covers more than one highlight area, so that its selection has to be
     * repeated over the other areas.
     * 
     * @param pvtInfo all info related with the pivot table
     * @param newItem the newItem which must be selected
     * @param isMultipleSelection is multiple selection mode
     * @return boolean value
     */
    private static boolean canRepeatSelections(PTInfo pvtInfo, IPvtSelectItem newItem, boolean isMultipleSelection){
        SelectionMgr selectMgr = pvtInfo.getSelectionMgr();
        
        // The dimension-header check runs on the current selection, before the manager is swapped
        // to newItem.
        if (!selectMgr.isDimensionHeaderSelected(false)) {
            return false;
        } 
        
        ArrayList<IPvtSelectItem> originSelections = new ArrayList<IPvtSelectItem>(selectMgr);
        
        // The selection manager is briefly loaded with newItem alone so that its own highlight
        // areas can be measured. It is restored before returning, so callers see the same
        // selection afterwards.
        selectMgr.clear();
        selectMgr.add(newItem);

        ArrayList<ItemInfo> infos = selectMgr.getItemInfosForHighlightShapes(pvtInfo);
        selectMgr.clear();
        selectMgr.addAll(originSelections);
        
        // More than one highlight area means the item repeats over several dimension header areas.
        if (infos.size() > 1) {
            return true;
        }
        return false;
    }
    
    /**
     * Each info that has an equal partner is dropped with all its copies, not just reduced to one.
     * For [A, B, A2] where A2 matches A, A is kept on the first pass, A2 puts A into temp, and A
     * is then removed, leaving [B]. Only areas that occur exactly once survive.
     */
    private static ArrayList<ItemInfo> removeDuplicateItemInfos(ArrayList<ItemInfo> infos){
        ArrayList<ItemInfo> temp = new ArrayList<ItemInfo>();
        ArrayList<ItemInfo> itemsWithOutRedundancy = new ArrayList<ItemInfo>();
        for(ItemInfo info : infos){
            ItemInfo existInfo = containsItemInfo(itemsWithOutRedundancy, info);
            if(existInfo == null){
                itemsWithOutRedundancy.add(info);
            }else{
                temp.add(existInfo);
            }
        }
        // we removed the same ones from the normal itemInfos
        for(ItemInfo info : temp){
            itemsWithOutRedundancy.remove(info);
        }
        return itemsWithOutRedundancy;
    }
    
    /**
     * This method can judge whether the itemInfos collection has ItemInfo instance whose
     * facet key, position, size, ticks, part and cases attributes are all 
     * the same with the given ItemInfo instance.
     * @param itemInfos  ArrayList instance for containing ItemInfo elements
     * @param info  the ItemInfo to look for
     * @return if contains, return the first finded existing ItemInfo instance, if not, return null.
     */
    private static ItemInfo containsItemInfo(ArrayList<ItemInfo> itemInfos, ItemInfo info){
        ItemInfo itemInfo = null;
        for(ItemInfo item : itemInfos){
            if(equalItemInfo(item, info)){
                itemInfo = item;
                break;
            }
        }
        return itemInfo;
    }
    
    /**
     * this method can judge whether two ItemInfo instance which has the same info in 
     * rigid following keys - facet key, position, size, ticks, part and cases.
     * @param itemInfo1
     * @param itemInfo2
     * @return true if all compared keys are equal
     */
    private static boolean equalItemInfo(ItemInfo itemInfo1, ItemInfo itemInfo2){
        if(!equalObjects((String[]) itemInfo1.get(ItemInfo.FACET_KEY), (String[]) itemInfo2.get(ItemInfo.FACET_KEY))){
            return false;
        }
        if(!equalObjects((Point) itemInfo1.get(ItemInfo.POSITION_KEY), (Point) itemInfo2.get(ItemInfo.POSITION_KEY))){
            return false;
        }
        if(!equalObjects((Dimension) itemInfo1.get(ItemInfo.SIZE_KEY), (Dimension) itemInfo2.get(ItemInfo.SIZE_KEY))){
            return false;
        }
        if(!equalObjects((String[]) itemInfo1.get(ItemInfo.TICKS_KEY), (String[]) itemInfo2.get(ItemInfo.TICKS_KEY))){
            return false;
        }
        if(!equalObjects((String) itemInfo1.get(ItemInfo.PART_KEY), (String) itemInfo2.get(ItemInfo.PART_KEY))){
            return false;
        }
        if(!equalObjects((int[]) itemInfo1.get(ItemInfo.CASES_KEY), (int[]) itemInfo2.get(ItemInfo.CASES_KEY))){
            return false;
        }
        return true;
    }
    
    /**
     * this method can judge whether two Object instance has the same info, especially if theirs are 
     * Object[] or Map. A null on either side counts as equal.
     * @param object1
     * @param object2
     * @return true if the objects are regarded as equal
     */
    @SuppressWarnings("unchecked")
    private static boolean equalObjects(Object object1, Object object2){
        // A null on either side counts as a match. A key that is missing from one ItemInfo
        // therefore never stops two infos from being treated as the same area.
        if(object1 == null || object2 == null){
            return true;
        }
        if(object1 == object2){
            return true;
        }else if(object1 instanceof int[]){
            return Arrays.equals((int[])object1, (int[])object2);
        }else if(object1 instanceof String[]){
            return Arrays.equals((String[])object1, (String[])object2);
        }else if(object1 instanceof Object[]){
            return Arrays.equals((Object[])object1, (Object[])object2);
        }else if((object1 instanceof Map) && (object2 instanceof Map)){
            boolean check = true;
            Map map1 = (Map)object1;
            Map map2 = (Map)object2;
            // Only the keys of map1 are checked, so extra keys in map2 do not matter. A key
            // missing from map2 gives null and so also counts as equal.
            for(Object key : map1.keySet()){
                if(!equalObjects(map1.get(key), map2.get(key))){
                    check = false;
                    break;
                }
            }
            return check;
        }
        //for normal object
        return object1.equals(object2);
    }
}
