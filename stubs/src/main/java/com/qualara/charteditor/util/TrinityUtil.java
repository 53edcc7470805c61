/* Plain stand-in for the chart editor's specification helpers (com.qualara.charteditor.util.TrinityUtil): find the
 * graph and the legend container of a chart, and give a specification its style. */
package com.qualara.charteditor.util;

import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

public class TrinityUtil {
    /** The chart's first graph, or null. */
    public static GraphSpecification getGraphSpec(VisualizationSpecification vis) {
        GraphSpecification[] graphs = vis.findDescendantsOfType(GraphSpecification.class);
        return graphs.length > 0 ? graphs[0] : null;
    }

    /** The container frame that holds the chart's first legend, or null. */
    public static ContainerFrameSpecification getLengendContainer(VisualizationSpecification vis) {
        LegendSpecification[] legends = vis.findDescendantsOfType(LegendSpecification.class);
        return legends.length > 0 ? legends[0].findAncestorOfType(ContainerFrameSpecification.class) : null;
    }

    /** Sets the label's style. The selector names a sub-part style ("" = the main style); only ticks have sub-parts. */
    public static void setStyleForSpecification(VisualizationSpecification vis, LabelSpecification label,
            StyleSpecification style, String selector) {
        label.setStyle(style);
    }

    public static void setStyleForSpecification(VisualizationSpecification vis, MajorTicksSpecification ticks,
            StyleSpecification style, String selector) {
        ticks.setStyle(selector, style);
    }

    public static void setStyleForSpecification(VisualizationSpecification vis, LabelFrameSpecification frame,
            StyleSpecification style, String selector) {
        frame.setStyle(style);
    }

    /** Sets the chart's own (root) style. */
    public static void setStyleForSpecification(VisualizationSpecification vis, VisualizationSpecification target,
            StyleSpecification style, String selector) {
        target.setStyle(style);
    }
}
