/*
 * Applies one vertical text alignment to the parts of a pivot table selection.
 * setVerticalAlignment builds an Applier with callbacks for data cells, corner cells, dimension
 * (tick) cells and label frames, then hands it to a SelectionIterator over the table info, which
 * drives those callbacks. Each callback finds or creates the style object for its target and
 * passes it to setAlignment, which writes the vertical text location. addStyle supplies a labeling
 * style setter for data cells whose cell properties have none.
 */
package com.qualara.pivottable.gui.actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.cell_properties.VerticalAlignmentType;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;

import java.util.ArrayList;

public class SetVerticalAlignmentAction
{
	public static void setVerticalAlignment(final PTInfo info,
										    final VerticalAlignmentType align)
	{
		Applier applier = new Applier()
		{
			public void applyToDataCell(SetCellPropertiesSpecification set_cell_properties)
			{
				SetStyleSpecification[] set_styles = set_cell_properties.findDescendantsOfType(SetStyleSpecification.class);
				
				// With no style setters present, addStyle tries to create one; if it finds no
				// labeling to target it returns this same empty array, and the loop below then
				// changes nothing.
				if (set_styles.length == 0)
				{
					set_styles = addStyle(set_cell_properties,
										  set_styles,
										  info);
				}
				
				for (SetStyleSpecification set_style : set_styles)
				{
					Object target = set_style.getTarget();
					
					// Only setters aimed at a labeling are aligned; setters with any other target
					// are left as they are.
					if (target instanceof LabelingSpecification)
					{
						StyleSpecification style = set_style.getStyle();
						
						setAlignment(style, align);
					}
				}
			}

			public void applyToCornerCell(AbstractSpecification style)
			{
				if (style instanceof LabelSpecification)
				{
					LabelSpecification label_spec = (LabelSpecification)style;
					TextStyle text_style = label_spec.getStyle();
					
					// A missing style is created and attached to the label first, so the alignment
					// is stored on the label rather than on an object nothing refers to.
					if (text_style == null)
					{
						text_style = new StyleSpecification();
						label_spec.setStyle(text_style);
					}
					
					setAlignment(text_style,
								 align);
				}
			}

			public void applyToDimensionCell(IPvtSelectItem selected_item,
											 ArrayList<WhereSpecification> where_children)
			{
	            ItemInfo 		item_info 			= selected_item.getItemInfo();
	            String[] 		ticks 				= (String[])item_info.get(ItemInfo.TICKS_KEY);
				
				// Items without tick labels are skipped. Each tick gets its own cell properties:
				// an existing one matched by item, tick and where clauses is reused, otherwise a
				// new one is created for that label.
				if ((ticks != null) &&
					(ticks.length > 0))
				{
					for (String tick : ticks)
					{
						// Find an applicable 'SetCellProperties'.
						SetCellPropertiesSpecification set_cell_properties = EditorUtil.findSetCellPropertiesSpecification(selected_item,
																														   tick,
																														   where_children,
																														   info);
						
						if (set_cell_properties == null)
						{
							set_cell_properties = EditorUtil.createSetCellPropertiesForLabel(selected_item,
																							 tick,
																							 info,
																							 true);
						}
						
						applyLabelStyles(selected_item,
										 set_cell_properties);
					}
				}
			}

			private void applyLabelStyles(IPvtSelectItem selected_item, SetCellPropertiesSpecification set_cell_properties)
			{
				SetStyleSpecification[] 		set_styles 			= set_cell_properties.findDescendantsOfType(SetStyleSpecification.class);
				SetStyleSpecification 			set_style_majorTicks = null;

				// Uses the first setter whose target is the major ticks and ignores any later
				// ones.
				for (SetStyleSpecification set_style : set_styles)
				{
					Object style = set_style.getTarget();
					
					if (style instanceof MajorTicksSpecification)
					{
						set_style_majorTicks = set_style;
						break;
					}
				}
				
				// With no such setter, a new one targets the major tick child of the specification
				// named by the selected item, and the cast requires that name to resolve to an
				// axis.
				if (set_style_majorTicks == null)
				{
					set_style_majorTicks = new SetStyleSpecification();
					set_style_majorTicks.setTarget(((AxisSpecification)info.getVisualizationSpecification().getSpecification(selected_item.getName())).getMajorTickChild());
					set_cell_properties.addCellProperty(set_style_majorTicks);
				}
				
				StyleSpecification style = set_style_majorTicks.getStyle();
				
				// The setter may have no style yet, so one is created and attached before the
				// alignment is written.
				if (style == null)
				{
					style = new StyleSpecification();
					set_style_majorTicks.setStyle(style);
				}
				
				setAlignment(style,
							 align);
			}

			public void applyToLabelFrame(LabelFrameSpecification label)
			{
				LabelSpecification label_child = label.getLabelChild();
				
				if (label_child != null)
				{
					// If the label child has no style under this key, a new style is created and
					// set on it.
					StyleSpecification style = label_child.getStyle("");
					
					if (style == null)
					{
						style = new StyleSpecification();
						label_child.setStyle(style);
					}
					
					setAlignment(style,
								 align);
				}
			}
		};
		
		SelectionIterator iterator = new SelectionIterator(info,
														   true);
		
		iterator.apply(applier);
	}

	/**
	 * Looks only at the first graph, its first interval and that interval's first labeling. If any
	 * of these is absent, for example a graph with zero intervals, nothing is added and the passed
	 * array is returned unchanged. Otherwise the new setter, already holding a fresh style, is
	 * added to the cell properties and returned as a one-element array.
	 */
	private static SetStyleSpecification[] addStyle(SetCellPropertiesSpecification set_cell_properties, SetStyleSpecification[] set_styles, final PTInfo info)
	{
		// Target the labeling of the first interval in the first graph, if there is one.
		VisualizationSpecification viz = 					info.getVisualizationSpecification();
		LabelingSpecification visualized_labeling = null;
		
		GraphSpecification[] graphs = viz.findDescendantsOfType(GraphSpecification.class);
		
		if (graphs.length > 0)
		{
			GraphSpecification graph = graphs[0];
			IntervalSpecification[] intervals = graph.findDescendantsOfType(IntervalSpecification.class);
			
			if (intervals.length > 0)
			{
				IntervalSpecification interval = intervals[0];
				LabelingSpecification[] labelings = interval.findDescendantsOfType(LabelingSpecification.class);
				
				if (labelings.length > 0)
				{
					// This is the one we'll add.
					visualized_labeling = labelings[0];
				}
			}
		}
		
		SetStyleSpecification new_set_style_spec = new SetStyleSpecification();
		StyleSpecification new_style_spec = new StyleSpecification();
		
		new_set_style_spec.setStyle(new_style_spec);
		
		if (visualized_labeling != null)
		{
			new_set_style_spec.setTarget(visualized_labeling);
			set_cell_properties.addCellProperty(new_set_style_spec);
			
			set_styles = new SetStyleSpecification[1];
			set_styles[0] = new_set_style_spec;
		}
		
		return set_styles;
	}
	
	private static void setAlignment(TextStyle style,
								  	 VerticalAlignmentType align)
	{
		// Bottom maps to NEGATIVE, Center to CENTER and Top to POSITIVE. Any other value leaves
		// the style untouched.
		switch (align)
		{
			case Bottom : 	{ style.setTextLocationVertical(RelativeLocationType.NEGATIVE); 	break; 	}
			case Center : 	{ style.setTextLocationVertical(RelativeLocationType.CENTER); 		break; 	}
			case Top : 		{ style.setTextLocationVertical(RelativeLocationType.POSITIVE); 	break; 	}
		}
	}

}
