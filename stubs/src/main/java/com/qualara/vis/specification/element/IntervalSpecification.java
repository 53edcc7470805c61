/* Replacement for the visualization library's specification model (com.qualara.vis.specification.element): the interval element; its labeling
   child labels the data cells. */
package com.qualara.vis.specification.element;

/** The interval element of the table graph. */
public class IntervalSpecification extends ElementSpecification {
}
