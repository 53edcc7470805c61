/* Replacement for the visualization library's Identifier (com.qualara.vis): the identity every spec and drawn item carries. */
package com.qualara.vis;

/** Something with an id, a type name and an optional parent. */
public interface Identifier {
    String getId();

    /** The kind of identified thing; for specifications the XML element name. */
    String getIdType();

    Identifier getParentIdentifier();
}
