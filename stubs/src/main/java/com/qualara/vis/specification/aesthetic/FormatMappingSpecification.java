/* Replacement for the visualization library's specification model (com.qualara.vis.specification.aesthetic): one value (from) and the format used for it. */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.format.FormatSpecification;

/** The format for cells whose format variable has the value from. */
public class FormatMappingSpecification extends AbstractSpecification {
    public FormatMappingSpecification() {
    }

    public DataValue getFrom() {
        String v = attr("from");
        return v == null ? null : new DataValue(v);
    }

    public void setFrom(DataValue from) {
        setAttr("from", from);
    }

    public FormatSpecification getFormatChild() {
        return child(FormatSpecification.class);
    }

    public void setFormatChild(FormatSpecification format) {
        setChild(FormatSpecification.class, format);
    }
}
