/* Replacement for the visualization library's specification model (com.qualara.vis.specification.data): a data source read from outside the spec (a
   data file); the source's id is its name. */
package com.qualara.vis.specification.data;

/** A source whose rows come from outside the spec. */
public class UserSourceSpecification extends DataSpecification {
}
