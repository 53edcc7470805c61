/* Replacement for the visualization library's specification model (com.qualara.vis.specification): holder for XML elements
   the model has no class for, kept with their element name, attributes and children so they survive a round trip. */
package com.qualara.vis.specification;

/** An element of unknown kind. */
public class UnknownSpecification extends AbstractSpecification {
    private final String elementName;

    public UnknownSpecification() {
        this("unknown");
    }

    public UnknownSpecification(String elementName) {
        this.elementName = elementName;
    }

    @Override
    public String getIdType() {
        return elementName;
    }
}
