/* Replacement for the visualization library's specification model (com.qualara.vis.specification.data): a row filter of a data source: the rows
   whose column sourceName falls in the categories of a domain. */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;

/** Keeps the rows whose column (sourceName) value is in the domain. */
public class FilterSpecification extends AbstractSpecification {
    public CategoricalDomainSpecification getDomain() {
        return (CategoricalDomainSpecification) ref("domain");
    }

    public String getSourceName() {
        return attr("sourceName");
    }
}
