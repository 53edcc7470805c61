/* Replacement for the visualization library's specification model (com.qualara.vis.specification.style): base of the
   properties a setCellProperties applies (setStyle, setFormat, setFrameStyle, setMetaData, setPageBreak); its target is a
   reference attribute "target" naming the spec whose cells it changes. */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;

public class CellPropertySpecification extends AbstractSpecification {

    public Specification getTarget() {
        return ref("target");
    }

    public void setTarget(Specification target) {
        setRef("target", target);
    }
}
