/*
 * Adds, reveals and reads the title label shown above the first graph of a pivot table's
 * visualization specification. getMenuItemEnableStatus keeps the menu entry enabled only while no
 * visible TITLE label exists. insertTitle records an undo step, then does one of three things: it
 * re-shows existing title frames, reuses the frame attached to the graph's TOP location, or builds
 * a new label frame and attaches it above another frame through that frame's TOP location. It then
 * selects and redraws on the event dispatch thread, or on other threads only redraws when script
 * screen updating is on. getTitle follows that chain of TOP attachments to its last label frame
 * and returns its normal-position text.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.ScriptDataUtil;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.shared.export.table_look.CellFormatsProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.FrameSpecification;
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
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.SwingUtilities;

public class InsertTitleAction extends PTBaseAction {

    public InsertTitleAction(PTInfo info) {
        super("Title", info);
    }

    /**
     * Checks every LabelSpecification in the spec without stopping early, so the result is true
     * only when no TITLE label qualifies; a spec with no labels returns true.
     */
    public boolean getMenuItemEnableStatus(TableEditorFrame ted) {
        boolean enabled = true;

        VisualizationSpecification vspec = mEditorInfo.getVisualizationSpecification();
        LabelSpecification[] labels =
            (LabelSpecification[]) vspec.findDescendantsOfType(LabelSpecification.class);
        for (LabelSpecification label : labels) {
            LabelPurposeType purpose = label.getLabelPurpose();

            // a visible title label disables the action
            if (purpose == LabelPurposeType.TITLE) {
                LabelFrameSpecification lframe =
                                            (LabelFrameSpecification) label.findAncestorOfType(LabelFrameSpecification.class);
                // A missing style or an unset visible flag counts as visible. A title label with
                // no enclosing label frame, or one whose frame is explicitly hidden, leaves the
                // action enabled; for example, a title whose frame style is null gives false.
                if (lframe != null
                    && (lframe.getStyle() == null || lframe.getStyle().getVisible() == null || lframe.getStyle().getVisible())) {
                    enabled = false;
                }
            }
        }
        return enabled;
    }

    /**
     * Menu invocation inserts the localized default text from the InsertTableTitle resource, while
     * the static insertTitle takes any text from its caller.
     */
    public void actionPerformed(ActionEvent cmd) {
        insertTitle(mEditorInfo, PTResUtil.getString("InsertTableTitle"));
    }

    /**
     * API to programatically insert title and set its text.
     * @param info The PTInfo
     * @param title String to set title text to
     */
    public static void insertTitle(PTInfo info, String title) {
        // Holds the frame that the event-dispatch branch below selects after the edit.
        FrameSpecification fr;
        VisualizationSpecification vspec = info.getVisualizationSpecification();
        GraphSpecification gspec = EditorUtil.getFirstGraphSpec(vspec);
        // Called before any edit below, so the undo entry precedes the title changes.
        info.getUndoManager().addSpecUndo();
        ArrayList<LabelFrameSpecification> titleFrames = EditorUtil.findLabelFrames(vspec, BaseTableProperties.FramePurposeType.TITLE);
        if (titleFrames.size() > 0) {
            // If TABLETITLE label exist then just set its visibility
            for (LabelFrameSpecification lframe : titleFrames) {
                StyleSpecification style = lframe.getStyle();
                if (style == null) {
                    style = new StyleSpecification();
                    lframe.setStyle(style);
                }
                style.setVisible(true);
                LabelSpecification lspec = lframe.getLabelChild();
                // Only the first text without a defines reference receives the title; if the label
                // has no such text, the frame is shown but keeps its old text.
                for (TextSpecification txspec : lspec.getTextSpecifications()) {
                    if (txspec.getDefinesReference() == null) {
                        txspec.setText(title);
                        break;
                    }
                }
            }
            // With several title frames, all are shown and retitled but only the first one is
            // selected.
            fr = titleFrames.get(0);
        } else {
            // No title frame exists yet, so the code inspects whatever the first graph has
            // attached to its TOP location.
            LocationSpecification titleLoc = gspec.getLocation(LocationPartType.TOP);
            if (titleLoc != null) {
                FrameSpecification frame = titleLoc.getAttachedTo();
                if (frame != null) {
                    fr = frame;
                    // A label frame holding a non-title label, such as another heading, is kept,
                    // and a new title frame is placed above it; this starts the chain that
                    // getTitleFrame walks.
                    if (frame instanceof LabelFrameSpecification
                        && ((LabelFrameSpecification) frame).getLabelChild() != null
                        && ((LabelFrameSpecification) frame).getLabelChild().getLabelPurpose() != LabelPurposeType.TITLE) {
                        fr = insertTitle(info, vspec, frame);
                    } else {
                        // Any other attached frame, including a label frame with no label or one
                        // already holding a title label, is made visible again. When it holds a
                        // label, all of that label's texts are replaced by the single title
                        // string.
                        StyleSpecification style = frame.getStyle("");
                        if (style == null) {
                            style = new StyleSpecification();
                            frame.setStyle(style);
                        }
                        style.setVisible(true);
                        if (frame instanceof LabelFrameSpecification) {
                            LabelSpecification labelSpec =
                                ((LabelFrameSpecification) frame).getLabelChild();
                            if (labelSpec != null) {
                                removeTextElements(labelSpec);
                                labelSpec.addText(title);
                            }
                        }
                    }
                } else {
                    // if there is no attached to set the attachedTo
                    fr = insertTitle(info, vspec, gspec);
                }
            } else {
                // The graph has no TOP location, so the helper adds one and attaches the new title
                // frame to it.
                fr = insertTitle(info, vspec, gspec);
            }
        }
        // On the interactive path the chart is refreshed, and then the selection is moved onto the
        // title frame.
        if (SwingUtilities.isEventDispatchThread()) {
            SelectionMgr selMgr = info.getSelectionMgr();
            String id = fr.getId();
            ItemInfo itemInfo = ItemInfo.makeItemInfo(id, new HashMap<>());
            ItemWrapper iw = new ItemWrapper(id, null, null, itemInfo, null);
            ArrayList<IPvtSelectItem> list = new ArrayList<IPvtSelectItem>();
            list.add(iw);
            // The change event is fired before highlight rectangles are computed for the title
            // frame's wrapper item.
            vspec.fireSpecificationChangedEvent(new SpecificationChangeEvent(new Object(),
                                                                             "redraw chart"));
            // Each rectangle covering the frame's highlight shapes is hit-tested, and the picked
            // items replace the current selection.
            for (Iterator it = selMgr.getTotalSelectedlRect(selMgr.getItemInfosForHighlightShapes(info, list)).iterator(); it.hasNext();) {
                Rectangle rect = (Rectangle) it.next();
                ItemInfo[] infos = ItemPicker.getPickedItems(rect, info);
                selMgr.clear();
                selMgr.addAll(selMgr.getUpdatedSelectionItems(infos, info));
            }
            info.redrawTable();
        } else {
            // On the scripted path there is no selection change, and the redraw happens only when
            // screen updating is on.
            if (ScriptDataUtil.getUpdateScreen())
                info.redrawTable();
        }
    }

    /**
     * Strips every text specification from the label so the caller can add a single replacement
     * text.
     */
    private static void removeTextElements(LabelSpecification labelSpec) {
        TextSpecification[] textSpec = labelSpec.getTextSpecifications();
        for (TextSpecification spec : textSpec) {
            labelSpec.remove(spec);
        }
    }

    /**
     * Inserts/Adds a new TitleFrame.
     * @param info The PTInfo
     * @param spec VisualizationSpecification
     * @param fr left framespec of title frame
     * @return the new title frame
     */
    private static FrameSpecification insertTitle(PTInfo info, VisualizationSpecification spec,
                                                  FrameSpecification fr) {

        // construct the LabelFrameSpec
        LabelFrameSpecification lfspec = new LabelFrameSpecification();
        lfspec.setStyle(new StyleSpecification());
        spec.addFrame(lfspec);

        // The new frame is pinned at 0% from the top and left and sized to its content in both
        // width and height.
        LocationSpecification topLspec = new LocationSpecification(LocationPartType.TOP);
        Length topFix = new Length("0%");
        topLspec.setFixedValue(topFix);
        LocationSpecification heightLspec = new LocationSpecification(LocationPartType.HEIGHT);
        heightLspec.setSizeToContent();
        LocationSpecification widthLspec = new LocationSpecification(LocationPartType.WIDTH);
        widthLspec.setSizeToContent();
        LocationSpecification leftLocSpec = new LocationSpecification(LocationPartType.LEFT);
        Length leftFix = new Length("0%");
        leftLocSpec.setFixedValue(leftFix);

        lfspec.addLocation(topLspec);
        lfspec.addLocation(heightLspec);
        lfspec.addLocation(widthLspec);
        lfspec.addLocation(leftLocSpec);


        // The label text depends on the thread: off the event dispatch thread it comes from
        // ScriptDataUtil.getStringData(), and on it the text is the localized InsertTableTitle
        // default.
        LabelSpecification titleSpec = null;
        if (!SwingUtilities.isEventDispatchThread()) {
            String title = ScriptDataUtil.getStringData();
            titleSpec = new LabelSpecification(title);
        } else {
            String title = PTResUtil.getString("InsertTableTitle");
            titleSpec = new LabelSpecification(title);
        }

        // The title cell format fills the text style first; the font size of 16 set afterwards
        // overrides whatever size that format supplied.
        StyleSpecification txstyle = new StyleSpecification();
        CellFormatsProperties.setupTextStyle(txstyle, info.getTableCellFormatStyle("title"));
        titleSpec.setStyle(txstyle);
        Length fontSize = new Length("16");
        txstyle.setFontSize(fontSize);
        // getMenuItemEnableStatus looks for the TITLE purpose, so this frame disables the menu
        // entry while it is visible.
        titleSpec.setLabelPurpose(LabelPurposeType.TITLE);
        // Add title as Frame's child.
        lfspec.setLabelChild(titleSpec);
        // The new frame is attached to fr's TOP location, which is created when fr lacks one, so
        // the title sits above fr.
        LocationSpecification tlspec = fr.getLocation(LocationPartType.TOP);
        if (tlspec == null) {
            // if TOP location does not exist add it
            tlspec = new LocationSpecification(LocationPartType.TOP);
            fr.addLocation(tlspec);
        }

        tlspec.setAttachedTo(lfspec);
        return lfspec;
    }

    /**
     * Commits any in-progress text edit first, so the returned specification reflects typed
     * changes. Returns null when the first graph has no TOP location, when the attached frame is
     * not a label frame, or when no text has a null or NORMAL position.
     */
    public static TextSpecification getTitle(PTInfo info) {
        if (info.getTextEditor() != null) {
            info.getTextEditor().commitEdit();
        }
        TextSpecification titleText = null;
        GraphSpecification gspec = EditorUtil.getFirstGraphSpec(info.getVisualizationSpecification());
        LocationSpecification titleLoc = gspec.getLocation(LocationPartType.TOP);
        if (titleLoc != null) {
            FrameSpecification attached = titleLoc.getAttachedTo();
            LabelFrameSpecification fr = attached instanceof LabelFrameSpecification
                ? (LabelFrameSpecification) attached : null;
            if (fr != null) {
                // Skips past any intermediate label frames to the end of the TOP chain.
                fr = getTitleFrame(fr);
                LabelSpecification labelSpec = fr.getLabelChild();
                for (TextSpecification spec : labelSpec.getTextSpecifications()) {
                    // A text with no position set counts as normal-position.
                    if (spec.getPosition() == null || spec.getPosition() == TextPositionType.NORMAL) {
                        titleText = spec;
                        break;
                    }
                }
            }
        }
        return titleText;
    }


    /**
     * Recursive method used to get the label for the main or first title.
     * The original title frame is the last in a chain that follows the locations tree.
     * @param labFr the label frame to check
     * @return the label frame for the first title
     */
    private static LabelFrameSpecification getTitleFrame(LabelFrameSpecification labFr) {
        // For example, the graph's TOP is attached to heading frame A, A's TOP is attached to
        // title frame B, and B has no TOP location; getTitleFrame(A) recurses once and returns B.
        // Recursion also stops at an attached frame that is not a label frame, returning the
        // current one.
        LabelFrameSpecification retFr = labFr;
        LocationSpecification tlspec = labFr.getLocation(LocationPartType.TOP);
        if (tlspec != null) {
            FrameSpecification att = tlspec.getAttachedTo();
            if (att instanceof LabelFrameSpecification) {
                retFr = getTitleFrame((LabelFrameSpecification) att);
            }
        }
        return retFr;
    }

}
