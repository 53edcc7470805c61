/* Replacement for the visualization library's specification model (com.qualara.vis.specification.label): a description item of a description
   group, naming what it describes (e.g. filterVariable, filterDomain, variable). */
package com.qualara.vis.specification.label;

import com.qualara.vis.specification.AbstractSpecification;

/** Stands for a generated text, named by name. */
public class DescriptionSpecification extends AbstractSpecification {
    public DescriptionSpecification() {
    }

    public DescriptionSpecification(String name) {
        setAttr("name", name);
    }

    public String getName() {
        return attr("name");
    }
}
