/* Replacement for the visualization library's specification model (com.qualara.vis.specification.interaction): a line guide controller; the project only tests for its type. */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.AbstractSpecification;

public class LineGuideControllerSpecification extends AbstractSpecification {
}
