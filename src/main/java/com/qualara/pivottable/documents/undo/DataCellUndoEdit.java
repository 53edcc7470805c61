package com.qualara.pivottable.documents.undo;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.PTUndoManager;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

/**
 * The change of data cell values. Values in an external data source are recorded here (the old value of each
 * changed case and the old number of cases); embedded data lives in the spec and is recorded by a spec snapshot
 * taken in the same compound edit.
 */
@SuppressWarnings("serial")
public class DataCellUndoEdit extends AbstractUndoableEdit {
    private final PTInfo mInfo;
    private final Map<IPvtSelectItem, String> mNewValues;
    private final String mSourceName;
    private final ArrayList<Specification> mFacetVars;
    private final boolean mExternal;
    private final Map<IPvtSelectItem, Integer> mOldCases = new HashMap<IPvtSelectItem, Integer>();
    private final Map<Integer, String> mOldStrings = new HashMap<Integer, String>();
    private final Map<Integer, Double> mOldDoubles = new HashMap<Integer, Double>();
    private int mOldSize;

    private DataCellUndoEdit(PTInfo info, Map<? extends IPvtSelectItem, String> newValues, String sourceName,
            ArrayList<Specification> facetVars) {
        mInfo = info;
        mNewValues = new HashMap<IPvtSelectItem, String>(newValues);
        mSourceName = sourceName;
        mFacetVars = facetVars;
        VizDataSource source = getSource(info);
        mExternal = source != null;
        if (mExternal) {
            mOldSize = source.size();
            for (IPvtSelectItem item : mNewValues.keySet()) {
                int dataCase = item.getCase();
                // Case numbers are kept so redo can reset each item to the case it had before the
                // first apply.
                mOldCases.put(item, dataCase);
                // Only cases inside the old source are recorded; cases past the end are new and
                // are removed by shrinking the source on undo.
                if (dataCase >= 0 && dataCase < mOldSize) {
                    mOldStrings.put(dataCase, source.getStringValueOffset(sourceName, dataCase));
                    mOldDoubles.put(dataCase, source.getDoubleValue(sourceName, dataCase));
                }
            }
        }
    }

    /**
     * Sets the values of data cells and records the change for undo.
     *
     * @param newValues the data cells and their new values (null clears a cell)
     * @param info the pivot table info
     * @param facetRefVars the facet variables (DataManager.getFacetReferenceVariables)
     */
    @SuppressWarnings("unchecked")
    public static void update(Map<? extends IPvtSelectItem, String> newValues, PTInfo info, ArrayList facetRefVars) {
        String sourceName = getDataSourceName(info);
        // An empty map or a spec without a labeling variable records nothing.
        if (newValues.isEmpty() || sourceName == null) {
            return;
        }
        PTUndoManager undoMgr = info.getUndoManager();
        // Order matters: the compound edit is registered first, the spec snapshot is taken before
        // any value changes, and the data edit records old values before apply, so undo restores
        // the state from before the call.
        CompoundEdit edit = new CompoundEdit();
        undoMgr.addEdit(edit);
        // embedded data and relabels added for new values are part of the spec
        undoMgr.addSpecUndo();
        DataCellUndoEdit dataEdit = new DataCellUndoEdit(info, newValues, sourceName, facetRefVars);
        dataEdit.apply();
        undoMgr.addEdit(dataEdit);
        edit.end();
    }

    @Override
    public void undo() {
        super.undo();
        VizDataSource source = getSource(mInfo);
        // mExternal is fixed at construction; the source is looked up again because it may be gone
        // by now.
        if (mExternal && source != null) {
            // Both old-value maps have the same keys; a stored string wins over the double value.
            for (Map.Entry<Integer, Double> old : mOldDoubles.entrySet()) {
                String oldString = mOldStrings.get(old.getKey());
                if (oldString != null) {
                    source.setStringValue(mSourceName, old.getKey(), oldString);
                } else {
                    source.setDoubleValue(mSourceName, old.getKey(), old.getValue());
                }
            }
            // cases appended for new cells are dropped
            if (source.size() != mOldSize) {
                source.setSize(mOldSize);
            }
        }
    }

    @Override
    public void redo() {
        super.redo();
        // embedded data comes back with the spec snapshot of the same compound edit
        if (mExternal) {
            for (Map.Entry<IPvtSelectItem, Integer> old : mOldCases.entrySet()) {
                old.getKey().setCase(old.getValue());
            }
            apply();
        }
    }

    private void apply() {
        mInfo.getDataProcessor().setDataValues(mInfo, mNewValues, mSourceName, mFacetVars);
        mInfo.getVisualizationSpecification().fireSpecificationChangedEvent(
                new SpecificationChangeEvent(this, "data changed"));
    }

    private static VizDataSource getSource(PTInfo info) {
        VizDataProcessor vdp = info.getExternalDataSource();
        if (vdp == null) {
            return null;
        }
        Collection<VizDataSource> sources = vdp.getSources();
        // Only the first source is used; an empty collection counts as no external source.
        return sources.isEmpty() ? null : sources.iterator().next();
    }

    /** The source name of the variable shown in the data cells (the labeling variable). */
    private static String getDataSourceName(PTInfo info) {
        LabelingSpecification[] labelings = info.getVisualizationSpecification()
                .findDescendantsOfType(LabelingSpecification.class);
        // Only the first labeling spec counts; a source variable gives its source name, any other
        // variable its id.
        VariableSpecification var = (labelings.length > 0) ? labelings[0].getVariable() : null;
        if (var instanceof SourceVariableSpecification) {
            return ((SourceVariableSpecification) var).getSourceName();
        }
        return (var == null) ? null : var.getId();
    }
}
