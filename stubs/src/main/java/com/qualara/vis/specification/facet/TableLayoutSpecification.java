/* Replacement for the visualization library's specification model (com.qualara.vis.specification.facet): the table corner and table-wide
   layout settings. */
package com.qualara.vis.specification.facet;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

/** Corner of the table: fit, vertical titles in the corner, the corner label and style. */
public class TableLayoutSpecification extends AbstractSpecification {
    public TableLayoutSpecification() {
    }

    public LabelSpecification getCornerLabelChild() {
        return child(LabelSpecification.class);
    }

    public void setCornerLabelChild(LabelSpecification label) {
        setChild(LabelSpecification.class, label);
    }

    public Boolean getVerticalTitlesInCorner() {
        return boolAttr("verticalTitlesInCorner");
    }

    public void setVerticalTitlesInCorner(Boolean vertical) {
        setAttr("verticalTitlesInCorner", vertical);
    }

    /**
     * The one default of the stand-ins (table look and engine): the row dimension titles are in the corner unless the
     * layout says verticalTitlesInCorner="false".
     */
    public static boolean isTitlesInCorner(TableLayoutSpecification layout) {
        return layout == null || !Boolean.FALSE.equals(layout.getVerticalTitlesInCorner());
    }

    public void setAutoFit(AutoFitType fit) {
        setAttr("fitCells", fit);
    }

    public StyleSpecification getStyle() {
        return (StyleSpecification) ref("style");
    }

    public void setStyle(StyleSpecification style) {
        setRef("style", style);
    }
}
