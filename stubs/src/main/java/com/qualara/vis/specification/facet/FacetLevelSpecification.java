/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): the layout of one facet level (level n
   = n-th variable reference under faceting), with its axis. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.axis.AxisSpecification;

/** One facet level: its number, gap and axis. */
public class FacetLevelSpecification extends AbstractSpecification {
    public FacetLevelSpecification() {
    }

    public FacetLevelSpecification(Integer level) {
        setLevel(level);
    }

    public Integer getLevel() {
        return intAttr("level");
    }

    public void setLevel(Integer level) {
        setAttr("level", level);
    }

    public void setGap(Length gap) {
        setAttr("gap", gap);
    }

    public AxisSpecification[] getAxis() {
        return children(AxisSpecification.class);
    }

    public void addAxis(AxisSpecification axis) {
        addChild(axis);
    }
}
