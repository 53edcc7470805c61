/* Replacement for the visualization library's specification model (com.qualara.vis.specification.domain): a sort by method, with a custom
   category order. */
package com.qualara.vis.specification.domain;

/** Sort of a domain's categories; categoryOrder is a ';' list. */
public class SimpleSortSpecification extends SortSpecification {
    public SimpleSortSpecification() {
    }

    public SimpleSortSpecification(SortMethodType method) {
        setSortMethod(method);
    }

    public SortMethodType getSortMethod() {
        return enumAttr("method", SortMethodType.class);
    }

    public void setSortMethod(SortMethodType method) {
        setAttr("method", method);
    }

    public String[] getCategoryOrder() {
        return arrayAttr("categoryOrder");
    }

    public void setCategoryOrder(String[] order) {
        setAttr("categoryOrder", order);
    }
}
