/* Replacement for the visualization library's specification model (com.qualara.vis.specification.data): base of the data sources (embedded or user source). */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;

/** A data source; its filter children restrict the rows. */
public abstract class DataSpecification extends AbstractSpecification {
    public FilterSpecification[] getFilters() {
        return children(FilterSpecification.class);
    }
}
