/* Replacement for the visualization library's specification model (com.qualara.vis.specification.domain): base of the category sorts. */
package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.AbstractSpecification;

public abstract class SortSpecification extends AbstractSpecification {
}
