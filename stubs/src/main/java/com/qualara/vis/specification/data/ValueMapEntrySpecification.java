/* Replacement for the visualization library's specification model (com.qualara.vis.specification.data): one entry of a value map: the values
   in from map to the value to. */
package com.qualara.vis.specification.data;

import com.qualara.vis.specification.AbstractSpecification;

/** Maps the values in from (';'-separated in the XML) to one value. */
public class ValueMapEntrySpecification extends AbstractSpecification {
    public ValueMapEntrySpecification() {
    }

    public ValueMapEntrySpecification(String[] from, String to) {
        setFrom(from);
        setTo(to);
    }

    public String[] getFrom() {
        String[] from = arrayAttr("from");
        return from == null ? new String[0] : from;
    }

    public void setFrom(String[] from) {
        setAttr("from", from);
    }

    public String getTo() {
        return attr("to");
    }

    public void setTo(String to) {
        setAttr("to", to);
    }
}
