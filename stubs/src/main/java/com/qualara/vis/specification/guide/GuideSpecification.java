/* Replacement for the visualization library's specification model (com.qualara.vis.specification.guide): base of the guides; the project only tests for the types. */
package com.qualara.vis.specification.guide;

import com.qualara.vis.specification.AbstractSpecification;

public abstract class GuideSpecification extends AbstractSpecification {
}
