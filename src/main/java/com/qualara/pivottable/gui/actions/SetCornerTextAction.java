/*
 * Sets the text of the table's corner label, creating the corner layout and label specifications
 * if needed. Any in-progress inline edit is committed first, and the table is redrawn only when
 * screen updates are enabled.
 */
package com.qualara.pivottable.gui.actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.ScriptDataUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;

public class SetCornerTextAction {

	public static void  setCornerText(PTInfo info, String newValue){
		VisualizationSpecification  visSpec = info.getVisualizationSpecification();

		// commit any existing in-line edit
		if ( info.getTextEditor() != null ) {
			// Committing first means a pending inline edit is applied before the corner text is
			// overwritten.
			info.getTextEditor().commitEdit(  );
		}

		overrideSetCornerText(visSpec, newValue);

		// When screen updates are off, the specification is still changed but nothing is redrawn.
		if ( ScriptDataUtil.getUpdateScreen() ) {
			info.redrawTable();
		}
	}
	
	 /**
     * Sets the corner label text. The corner layout and label specifications
     * are created if they don't already exist.
     */
    private static void  overrideSetCornerText(VisualizationSpecification  visSpec, String value) {
    	
        // Uses the first GraphSpecification found beneath the visualization specification; the
        // result is used without a null check.
        GraphSpecification   graphSpec    = (GraphSpecification) BaseTableProperties.findFirstDescendantOfType(visSpec, GraphSpecification.class);

    	FacetLayoutSpecification  facetLayout = graphSpec.getFacetLayoutChild();
		TableLayoutSpecification  tableLayout = facetLayout.getCornerChild();
		if (tableLayout == null) {      			
			tableLayout = new TableLayoutSpecification();
			facetLayout.setCornerChild(tableLayout);
		}

		// Every call resets vertical corner titles to false, whatever they were before.
		tableLayout.setVerticalTitlesInCorner(Boolean.FALSE);
		LabelSpecification  labelSpec = tableLayout.getCornerLabelChild();
		if (labelSpec == null) {
			labelSpec = new LabelSpecification();
			tableLayout.setCornerLabelChild(labelSpec);
		}

		TextSpecification  normalTextSpec = null;
		// The first text entry with no position or a NORMAL position is treated as the corner
		// text. Entries with any other position are left untouched.
		for ( TextSpecification t : labelSpec.getTextSpecifications() ) {
			if ( t.getPosition() == null  ||  t.getPosition() ==  TextPositionType.NORMAL) {
				normalTextSpec = t;
				break;
			}

		}

		// Appending only when no such entry exists means repeated calls update one entry instead
		// of adding duplicates.
		if ( normalTextSpec == null  ) {
			labelSpec.addText(new TextSpecification(value));
		}
		else {
			normalTextSpec.setText(value);
		}
    }

}
