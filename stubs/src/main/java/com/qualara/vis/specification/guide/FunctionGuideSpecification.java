/* Replacement for the visualization library's specification model (com.qualara.vis.specification.guide): a FunctionGuide guide; the project only tests for its type. */
package com.qualara.vis.specification.guide;

public class FunctionGuideSpecification extends GuideSpecification {
}
