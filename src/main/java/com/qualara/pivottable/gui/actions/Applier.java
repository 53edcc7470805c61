package com.qualara.pivottable.gui.actions;

import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;

import java.util.ArrayList;

/**
 * Perform an action on a cell using the Specifications
 * 
 *
 */

interface Applier {
    /**
     * Apply an operator to the Data Cell Specification
     * 
     * @param spec     a Specification
     */
    void applyToDataCell(SetCellPropertiesSpecification spec);
	
    /**
     * Apply an operator to the Corner Cell Specification
     * 
     * @param spec     a Specification
     */
    void applyToCornerCell(AbstractSpecification spec);

    /**
     * Apply an operator to the Dimension Cell Specification
     * 
     * @param item     a selected item
     * @param labelWhereArray a list of Where Specifications 
     */
    void applyToDimensionCell(IPvtSelectItem item, ArrayList<WhereSpecification> labelWhereArray);

    /**
     * Apply an operator to the Label Frame Cell Specification
     * 
     * @param spec     a Specification
     */
    void applyToLabelFrame(LabelFrameSpecification spec);
}
