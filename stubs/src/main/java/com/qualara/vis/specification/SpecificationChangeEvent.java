/* Replacement for the visualization library's specification model (com.qualara.vis.specification): change event value object. */
package com.qualara.vis.specification;

/** Who changed the spec and a short description of the change. */
public class SpecificationChangeEvent {
    private final Object source;
    private final String description;

    public SpecificationChangeEvent(Object source, String description) {
        this.source = source;
        this.description = description;
    }

    public Object getSource() {
        return source;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return description == null ? "change" : description;
    }
}
