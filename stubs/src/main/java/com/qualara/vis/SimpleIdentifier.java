/* Plain stand-in for the visualization engine (com.qualara.vis): an identifier that only knows an id. */
package com.qualara.vis;

public class SimpleIdentifier implements Identifier {
    private final String id;

    public SimpleIdentifier(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getIdType() {
        return "simple";
    }

    public Identifier getParentIdentifier() {
        return null;
    }
}
