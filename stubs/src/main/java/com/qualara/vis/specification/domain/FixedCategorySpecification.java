/* Replacement for the visualization library's specification model (com.qualara.vis.specification.domain): a fixed list of
   categories, written as <categories>a;b</categories> (as in the project's GeneralPreview sample). */
package com.qualara.vis.specification.domain;

import com.qualara.vis.specification.AbstractSpecification;

/** Fixed categories: the ';'-separated element text. */
public class FixedCategorySpecification extends AbstractSpecification {
    public FixedCategorySpecification() {
    }

    public FixedCategorySpecification(String[] categories) {
        setCategories(categories);
    }

    public String[] getCategories() {
        String t = getText();
        return t == null ? new String[0] : t.split(";", -1);
    }

    public void setCategories(String[] categories) {
        setText(categories == null ? null : String.join(";", categories));
    }
}
