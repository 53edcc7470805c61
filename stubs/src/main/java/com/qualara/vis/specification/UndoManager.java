/* Replacement for the visualization library's specification model (com.qualara.vis.specification): the spec's undo hook.
   The project keeps its real undo elsewhere (PTUndoManager); this holder records the change events the spec fires. */
package com.qualara.vis.specification;

import java.util.ArrayList;
import java.util.List;

/** Records the change events of the specification it is set on. */
public class UndoManager {
    private final List<SpecificationChangeEvent> events = new ArrayList<>();

    public UndoManager() {
    }

    void record(SpecificationChangeEvent e) {
        events.add(e);
    }

    /** The change events recorded so far, oldest first. */
    public List<SpecificationChangeEvent> getEvents() {
        return new ArrayList<>(events);
    }
}
