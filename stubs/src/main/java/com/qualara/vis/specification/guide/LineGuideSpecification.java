/* Replacement for the visualization library's specification model (com.qualara.vis.specification.guide): a LineGuide guide; the project only tests for its type. */
package com.qualara.vis.specification.guide;

public class LineGuideSpecification extends GuideSpecification {
}
