/* Replacement for the visualization library's specification model (com.qualara.vis.specification): change listener. */
package com.qualara.vis.specification;

/** Told by VisualizationSpecification.fireSpecificationChangedEvent after each edit. */
public interface SpecificationChangeListener {
    void specificationChanged(SpecificationChangeEvent e);
}
