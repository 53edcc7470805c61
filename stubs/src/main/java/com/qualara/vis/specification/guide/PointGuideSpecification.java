/* Replacement for the visualization library's specification model (com.qualara.vis.specification.guide): a PointGuide guide; the project only tests for its type. */
package com.qualara.vis.specification.guide;

public class PointGuideSpecification extends GuideSpecification {
}
