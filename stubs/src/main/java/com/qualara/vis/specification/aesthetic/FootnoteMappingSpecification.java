/* Replacement for the visualization library's specification model (com.qualara.vis.specification.aesthetic): one value (from) and the footnote
   reference it defines (definesReference), shown on the aesthetic toAesthetic. */
package com.qualara.vis.specification.aesthetic;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;

/** The footnote reference for cells whose footnote variable has the value from. */
public class FootnoteMappingSpecification extends AbstractSpecification {
    public FootnoteMappingSpecification() {
    }

    public DataValue getFrom() {
        String v = attr("from");
        return v == null ? null : new DataValue(v);
    }

    public void setFrom(DataValue from) {
        setAttr("from", from);
    }

    public String getDefinesReference() {
        return attr("definesReference");
    }

    public void setDefinesReference(String reference) {
        setAttr("definesReference", reference);
    }

    public String getToAesthetic() {
        return attr("toAesthetic");
    }

    public void setToAesthetic(String aesthetic) {
        setAttr("toAesthetic", aesthetic);
    }
}
