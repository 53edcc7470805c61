/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look.undo): an undoable
   change of table-look settings. Creating it puts the new values into the look's hashtable and adds the edit to the
   given compound edit; undo restores the values it replaced. */
package com.qualara.shared.export.table_look.undo;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CompoundEdit;

/**
 * Undoable edit of a table-look hashtable.
 */
public class TablePropertiesEdit extends AbstractUndoableEdit {

    private final Hashtable mTable;
    private final HashMap<Object, Object> mNewValues;
    private final HashMap<Object, Object> mOldValues = new HashMap<Object, Object>();
    private final String mName;

    /**
     * Applies the new values to the table and registers the edit.
     * @param compound the compound edit to add to (may be null)
     * @param table the table-look hashtable that is changed
     * @param newValues key to new value
     * @param name presentation name
     */
    @SuppressWarnings("unchecked")
    public TablePropertiesEdit(CompoundEdit compound, Hashtable table, HashMap newValues, String name) {
        mTable = table;
        mNewValues = new HashMap<Object, Object>(newValues);
        mName = name;
        for (Object key : mNewValues.keySet()) {
            mOldValues.put(key, table.get(key));
        }
        put(mNewValues);
        if (compound != null) {
            compound.addEdit(this);
        }
    }

    @SuppressWarnings("unchecked")
    private void put(Map<Object, Object> values) {
        for (Map.Entry<Object, Object> e : values.entrySet()) {
            if (e.getValue() == null) {
                mTable.remove(e.getKey());
            } else {
                mTable.put(e.getKey(), e.getValue());
            }
        }
    }

    @Override
    public void undo() {
        super.undo();
        put(mOldValues);
    }

    @Override
    public void redo() {
        super.redo();
        put(mNewValues);
    }

    @Override
    public String getPresentationName() {
        return mName == null ? "" : mName;
    }
}
