/* Replacement for the visualization library's specification model (com.qualara.vis.specification.format): <relabel>, shows the
   value "from" as the text "to". */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.AbstractSpecification;

public class RelabelSpecification extends AbstractSpecification {

    public RelabelSpecification() {
    }

    public RelabelSpecification(String from, String to) {
        setFrom(from);
        setTo(to);
    }

    public String getFrom() { return attr("from"); }
    public void setFrom(String from) { setAttr("from", from); }
    public String getTo() { return attr("to"); }
    public void setTo(String to) { setAttr("to", to); }
}
