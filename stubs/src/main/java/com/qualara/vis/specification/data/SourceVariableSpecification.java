/* Replacement for the visualization library's specification model (com.qualara.vis.specification.data): a variable that is a column
   (sourceName) of a data source. */
package com.qualara.vis.specification.data;

/** A column of a data source. */
public class SourceVariableSpecification extends VariableSpecification {
    public DataSpecification getSource() {
        return (DataSpecification) ref("source");
    }

    public String getSourceName() {
        return attr("sourceName");
    }
}
