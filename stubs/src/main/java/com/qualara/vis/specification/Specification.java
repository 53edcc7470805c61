/* Replacement for the visualization library's specification model (com.qualara.vis.specification): the navigation interface
   of every spec node; AbstractSpecification implements it. */
package com.qualara.vis.specification;

import com.qualara.vis.Identifier;

/** A node of the visualization specification tree. */
public interface Specification extends Identifier {
    Specification getParent();

    /** The root of the tree, or null when this node is detached. */
    VisualizationSpecification getTop();

    Specification[] getChildren();

    /** All nodes of the subtree (receiver included) of the given class, depth first in document order. */
    <T extends Specification> T[] findDescendantsOfType(Class<T> cls);

    /** As findDescendantsOfType, without the receiver. */
    <T extends Specification> T[] findTrueDescendantsOfType(Class<T> cls);

    /** The nearest ancestor (not the receiver) of the given class, or null. */
    <T extends Specification> T findAncestorOfType(Class<T> cls);

    boolean remove(Specification child);

    void addChild(Specification child);

    void insertChild(int index, Specification child);

    String getAttribute(String xmlName);

    boolean equivalent(Object o);
}
