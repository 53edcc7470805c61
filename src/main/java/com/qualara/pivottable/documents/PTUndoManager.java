package com.qualara.pivottable.documents;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.undo.DataCellUndoEdit;
import com.qualara.pivottable.gui.actions.SetCornerTextAction;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The editor's undo manager. Spec changes are recorded by a snapshot of the specification taken before the
 * change ({@link #addSpecUndo()}); the in-place text editors hand their whole edit to the add*Undo methods,
 * which apply the new text and record the change.
 */
@SuppressWarnings("serial")
public class PTUndoManager extends UndoManager {
    private final PTInfo mInfo;

    public PTUndoManager(PTInfo info) {
        mInfo = info;
    }

    /**
     * Records the specification as it is now, before a change: Undo restores it, Redo restores the state
     * the change led to.
     */
    public void addSpecUndo() {
        String xml = specXml();
        if (xml != null) {
            addEdit(new SpecUndoEdit(xml));
        }
    }

    /** Sets the value of a data cell (data source or embedded data), with undo. */
    public void addDataCellUndo(IPvtSelectItem item, String newText, ArrayList<Specification> facetRefVars) {
        DataCellUndoEdit.update(Collections.singletonMap(item, newText), mInfo, facetRefVars);
    }

    /** Sets the text of the corner cell (or of the dimension title label edited there), with undo. */
    public void addCornerCellUndo(IPvtSelectItem item, String newText) {
        Specification spec = getSpec(item);
        addSpecUndo();
        if (spec instanceof LabelSpecification) {
            setLabelText((LabelSpecification) spec, newText);
        } else {
            SetCornerTextAction.setCornerText(mInfo, newText);
        }
    }

    /**
     * Relabels one category of a dimension, with undo.
     *
     * @param item the selected category label
     * @param newText the new label
     * @param facetRefVars the facet variables
     * @param tick the category value to relabel
     */
    public void addDimentionTitleUndoEdit(IPvtSelectItem item, String newText, ArrayList<Specification> facetRefVars,
            String tick) {
        Specification spec = EditorUtil.getSpecFromItemInfo(item.getItemInfo(), mInfo);
        VariableSpecification var = null;
        if (spec != null && !(spec instanceof AxisSpecification)) {
            spec = spec.findAncestorOfType(AxisSpecification.class);
        }
        if (spec instanceof AxisSpecification) {
            var = EditorUtil.getVariableForTheAxis((AxisSpecification) spec);
        }
        if (var == null || tick == null || newText == null) {
            return;
        }
        addSpecUndo();
        FormatSpecification format = var.getDisplayFormatChild();
        if (format == null) {
            format = new FormatSpecification();
            var.setDisplayFormatChild(format);
        }
        for (RelabelSpecification relabel : format.getRelabeling()) {
            if (tick.equals(relabel.getFrom())) {
                relabel.setTo(newText);
                return;
            }
        }
        format.addRelabeling(new RelabelSpecification(tick, newText));
    }

    /** Sets the text of a caption or footnote, with undo. */
    public void addFootnoteUndo(IPvtSelectItem item, String newText) {
        LabelSpecification label = getLabel(item);
        if (label == null || newText == null) {
            return;
        }
        addSpecUndo();
        ArrayList<TextSpecification> bodies = EditorUtil.isFootnote(mInfo, item)
                ? EditorUtil.getNoneMarkerTextSpecs(label) : new ArrayList<TextSpecification>();
        if (bodies.isEmpty()) {
            setLabelText(label, newText);
            return;
        }
        // one footnote text per line, each kept with its trailing newline
        String[] lines = newText.split("\n");
        for (int i = 0; i < bodies.size(); i++) {
            String text = (i < lines.length) ? lines[i] : "";
            if (i == bodies.size() - 1) {
                for (int j = i + 1; j < lines.length; j++) {
                    text += "\n" + lines[j];
                }
            }
            bodies.get(i).setText(text + "\n");
        }
    }

    /** Sets the text of a title (or other frame directly under the visualization), with undo. */
    public void addLabelFrameUndoEdit(IPvtSelectItem item, String newText) {
        LabelSpecification label = getLabel(item);
        if (label == null || newText == null) {
            return;
        }
        addSpecUndo();
        setLabelText(label, newText);
    }

    private Specification getSpec(IPvtSelectItem item) {
        VisualizationSpecification vis = mInfo.getVisualizationSpecification();
        return (vis == null || item.getName() == null) ? null : vis.getSpecification(item.getName());
    }

    /** The label of a selected frame or label. */
    private LabelSpecification getLabel(IPvtSelectItem item) {
        Specification spec = getSpec(item);
        if (spec instanceof LabelFrameSpecification) {
            return ((LabelFrameSpecification) spec).getLabelChild();
        }
        return (spec instanceof LabelSpecification) ? (LabelSpecification) spec : null;
    }

    /** Replaces the first plain text of the label (not a footnote marker), or adds one. */
    private static void setLabelText(LabelSpecification label, String text) {
        for (TextSpecification ts : label.getTextSpecifications()) {
            if (ts.getDefinesReference() == null && ts.getUsesReference() == null
                    && (ts.getPosition() == null || ts.getPosition() == TextPositionType.NORMAL)) {
                ts.setText(text);
                return;
            }
        }
        label.addText(new TextSpecification(text));
    }

    private String specXml() {
        VisualizationSpecification vis = mInfo.getVisualizationSpecification();
        return (vis == null) ? null : vis.toXml();
    }

    /**
     * Puts the saved specification in place of the current one: the children of the live root are replaced by
     * those read from the XML (ids are kept), so the visualization, its sources and listeners stay as they are.
     */
    private void restore(String xml) {
        VisualizationSpecification live = mInfo.getVisualizationSpecification();
        if (live == null || xml == null) {
            return;
        }
        try {
            VisualizationSpecification saved =
                    new VisualizationSpecification(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            synchronized (mInfo.getVisualization()) {
                for (Specification child : live.getChildren()) {
                    live.remove(child);
                }
                for (Specification child : saved.getChildren()) {
                    saved.remove(child);
                    live.addChild(child);
                }
                live.checkReferentialIntegrity();
            }
            mInfo.setVisualizationSpecification(live);
            refreshSelection(live);
        } catch (Exception e) {
            PvtLogger.printStackTrace(e);
        }
    }

    /** Points the selected items at the restored specs; items whose spec is gone are dropped. */
    private void refreshSelection(VisualizationSpecification live) {
        SelectionMgr selMgr = mInfo.getSelectionMgr();
        for (IPvtSelectItem item : new ArrayList<IPvtSelectItem>(selMgr)) {
            ItemInfo old = item.getItemInfo();
            Specification spec = (old == null || old.getId() == null) ? null : live.getSpecification(old.getId());
            if (spec == null) {
                selMgr.remove(item);
            } else {
                item.setItemInfo(ItemInfo.makeItemInfo(spec, old.getAll()));
            }
        }
    }

    /** A spec change: the XML before it, and the XML after it once undone. */
    private class SpecUndoEdit extends AbstractUndoableEdit {
        private final String mBefore;
        private String mAfter;

        SpecUndoEdit(String before) {
            mBefore = before;
        }

        @Override
        public void undo() {
            super.undo();
            mAfter = specXml();
            restore(mBefore);
        }

        @Override
        public void redo() {
            super.redo();
            restore(mAfter);
        }

        /** A second snapshot taken before anything changed adds nothing. */
        @Override
        public boolean addEdit(UndoableEdit edit) {
            return mAfter == null && edit instanceof SpecUndoEdit && mBefore.equals(((SpecUndoEdit) edit).mBefore);
        }
    }
}
