/* Plain stand-in for the visualization engine (com.qualara.vis): makes visualizations from specs. */
package com.qualara.vis;

import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.specification.VisualizationSpecification;

public class VisualizationFactory {
    private static final VisualizationFactory INSTANCE = new VisualizationFactory();

    public static VisualizationFactory getInstance() {
        return INSTANCE;
    }

    public Visualization makeVisualization(VisualizationSpecification spec) {
        return new VisualizationImplementation(spec);
    }
}
