/* Replacement for the visualization library's specification model (com.qualara.vis.specification): free key/value settings
   (e.g. showGridline), kept as the element's attributes. */
package com.qualara.vis.specification;

/** Key/value settings. */
public class ExtensionSpecification extends AbstractSpecification {
    public ExtensionSpecification() {
    }

    public String get(String key) {
        return attr(key);
    }

    public void put(String key, String value) {
        setAttr(key, value);
    }
}
