package com.qualara.pivottable.util;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.util.DrawUtil;
import com.qualara.uitools.util.IOptionConstants;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

/**
 * This class contains static utility methods used by the editor.
 * 
 */
public class EditorUtil {
	
	/**
	 * Creates a new cell properties specification from the item. This provides styling for the element represented
	 * by item. The item's cell property is set to the new specification when a facet layout exists. If a
	 * cellPropertySpecification is provided, the label style of the new specification is copied from it.
	 * @param item can be either a point, an axis or an axis label. Cannot be null.
	 * @param info should contain our visualizationSpecification. Cannot be null.
	 * @param cellPropertySpecification the cellPropertySpecification we are copying the label style from. Can be null.
	 * @return a newly created SetCellPropertyFacet specification that contains styling for the item.
	 */
	public static SetCellPropertiesSpecification createSetCellPropertiesSpec(IPvtSelectItem item, PTInfo info, SetCellPropertiesSpecification cellPropertySpecification) {
		VisualizationSpecification spec = info.getVisualizationSpecification();
		IntervalSpecification intervalSpec = null;
		LabelingSpecification labelingSpec = null;
		GraphSpecification graphSpec = null;
		
		GraphSpecification[] graphSpecs = (GraphSpecification[])spec.findDescendantsOfType(GraphSpecification.class);
		if (graphSpecs.length > 0) {
			graphSpec = graphSpecs[0];
			IntervalSpecification[] intervalSpecs = (IntervalSpecification[])graphSpec.findDescendantsOfType(IntervalSpecification.class);
			if (intervalSpecs.length > 0) {
				intervalSpec = intervalSpecs[0];
				LabelingSpecification[] labelingSpecs = (LabelingSpecification[])intervalSpec.findDescendantsOfType(LabelingSpecification.class);
				if (labelingSpecs.length > 0) {
					labelingSpec = labelingSpecs[0];
				}
			}
		}
		FacetLayoutSpecification[] layoutSpecs = (FacetLayoutSpecification[])spec.findDescendantsOfType(FacetLayoutSpecification.class);
		
		UnionSpecification unionSpec = new UnionSpecification();
		IntersectSpecification intersectSpec = new IntersectSpecification();
		unionSpec.addIntersect(intersectSpec);
		SetCellPropertiesSpecification cellPropertiesSpec = new SetCellPropertiesSpecification();
		//Create spec for the styling of the point or axis. This is had by the graph or an interval of the graph.
		SetStyleSpecification stylingSpec = new SetStyleSpecification();
		stylingSpec.setStyle(new StyleSpecification());
		Identifier identifier = item.getItemInfo().getIdentifier();
		int[] cases = (int[])item.getItemInfo().get(ItemInfo.CASES_KEY);
		if (identifier instanceof IntervalSpecification && cases != null && cases.length > 0) {
			stylingSpec.setTarget(intervalSpec);
		} else {
			stylingSpec.setTarget(graphSpec);
		}
		cellPropertiesSpec.addCellProperty(stylingSpec);
		
		//Create Spec for adjusting colors of axis labels. This is had by the labeling spec of the interval for the relevent axis.
		StyleSpecification itemLabelStyleSpec = null;
		if (cellPropertySpecification != null) {
		    for(CellPropertySpecification pots: cellPropertySpecification.getCellProperties()) {
		        if (pots instanceof SetStyleSpecification) {
		            if (pots.getTarget() instanceof LabelingSpecification) {
		                itemLabelStyleSpec = ((SetStyleSpecification)pots).getStyle();
		                break;
		            }
		        }
		    }
		}
		SetStyleSpecification stylingLabelSpec = new SetStyleSpecification();
		if (itemLabelStyleSpec != null) {
			stylingLabelSpec.setStyle((StyleSpecification) itemLabelStyleSpec.clone()); 
		} else {
			stylingLabelSpec.setStyle(new StyleSpecification());
		}
		stylingLabelSpec.setTarget(labelingSpec);
		
		cellPropertiesSpec.addCellProperty(stylingLabelSpec);
		
		//Create Spec for keeping the point or axis's CellPropertySpec. This is had by the graph or an interval of the graph.
		SetMetaDataSpecification metaSpec = new SetMetaDataSpecification();
		metaSpec.setMetaData("cellPropId", cellPropertiesSpec.getId());
		metaSpec.setTarget(graphSpec);
		cellPropertiesSpec.addCellProperty(metaSpec);
		
		//Retain values applied by faceting.
		@SuppressWarnings("unchecked")
		ArrayList<VariableSpecification> refVariables = getReferenceVariables(info);	// Variables applied to facet
		String[] facets = (String[])item.getItemInfo().get(ItemInfo.FACET_KEY);			// Values of facet variables
		if (facets != null) {
            for (int i = 0; i < facets.length; i++) {
                if (facets[i] == null)
                    continue;
                if (notConstant(refVariables.get(i))) {
    				WhereSpecification where = new WhereSpecification();
    				where.setVariable(refVariables.get(i));
    				where.setIncludeCategories(new String[]{facets[i]});
    				intersectSpec.addWhere(where);
                }
    		}
		}
			
		//Add union spec to the spec only if any where statements were added.
		if (intersectSpec.getWhereSpecifications().length > 0) 
			cellPropertiesSpec.setUnionChild(unionSpec);
		if (layoutSpecs.length > 0) {
			layoutSpecs[0].addSetCellProperties(cellPropertiesSpec);
			info.getVisualizationSpecification().fireSpecificationChangedEvent(new SpecificationChangeEvent(layoutSpecs[0], "cell property changed"));
			//Update itemInfo with new cellprop.
			item.setCellProperty(cellPropertiesSpec);
		}
		return cellPropertiesSpec;
	}
	
	/**
	 * Creates a new SetCellPropertiesSpecification to represent styling and labeling the data point represented by item. This spec contains three
	 * Cell Properties to represent the style, labeling and metaData information as well
	 * as a union with the intersects and where statements to target the correct data point.
	 * @param item this is the item that details what data cell it represents.
	 * @param info this contains the visualizationSpecification to insert our modifications into.
	 * @param intersectCount the new spec is inserted before the first data cell spec that has more where statements than this.
	 * @return the newly created SetCellPropertiesSpecification.
	 */
	public static SetCellPropertiesSpecification createSetCellPropertiesSpec(IPvtSelectItem item, PTInfo info, int intersectCount) {
		VisualizationSpecification spec = info.getVisualizationSpecification();
		IntervalSpecification intervalSpec = null;
		LabelingSpecification labelingSpec = null;
		GraphSpecification graphSpec = null;
		
		GraphSpecification[] graphSpecs = (GraphSpecification[])spec.findDescendantsOfType(GraphSpecification.class);
		if (graphSpecs.length > 0) {
			graphSpec = graphSpecs[0];
			IntervalSpecification[] intervalSpecs = (IntervalSpecification[])graphSpec.findDescendantsOfType(IntervalSpecification.class);
			if (intervalSpecs.length > 0) {
				intervalSpec = intervalSpecs[0];
				LabelingSpecification[] labelingSpecs = (LabelingSpecification[])intervalSpec.findDescendantsOfType(LabelingSpecification.class);
				if (labelingSpecs.length > 0) {
					labelingSpec = labelingSpecs[0];
				}
			}
		}
		FacetLayoutSpecification[] layoutSpecs = (FacetLayoutSpecification[])spec.findDescendantsOfType(FacetLayoutSpecification.class);
		
		UnionSpecification unionSpec = new UnionSpecification();
		IntersectSpecification intersectSpec = new IntersectSpecification();
		unionSpec.addIntersect(intersectSpec);
		SetCellPropertiesSpecification cellPropertiesSpec = new SetCellPropertiesSpecification(unionSpec);
		//Create spec for the styling of the point or axis. This is had by the graph or an interval of the graph.
		SetStyleSpecification stylingSpec = new SetStyleSpecification();
		stylingSpec.setStyle(new StyleSpecification());
		Identifier identifier = item.getItemInfo().getIdentifier();
		int[] cases = (int[])item.getItemInfo().get(ItemInfo.CASES_KEY);
		if (identifier instanceof IntervalSpecification && cases != null && cases.length > 0) {
			stylingSpec.setTarget(intervalSpec);
		} else {
			stylingSpec.setTarget(graphSpec);
		}
		cellPropertiesSpec.addCellProperty(stylingSpec);
		
		//Create Spec for adjusting colors of axis labels. This is had by the labeling spec of the interval for the relevent axis.
		SetStyleSpecification stylingLabelSpec = new SetStyleSpecification();
		stylingLabelSpec.setStyle(new StyleSpecification());
		stylingLabelSpec.setTarget(labelingSpec);
		cellPropertiesSpec.addCellProperty(stylingLabelSpec);
		
		//Create Spec for keeping the point or axis's CellPropertySpec. This is had by the graph or an interval of the graph.
		SetMetaDataSpecification metaSpec = new SetMetaDataSpecification();
		metaSpec.setMetaData("cellPropId", cellPropertiesSpec.getId());
		metaSpec.setTarget(graphSpec);
		cellPropertiesSpec.addCellProperty(metaSpec);
		
		//Retain values applied by faceting.
		@SuppressWarnings("unchecked")
		ArrayList<VariableSpecification> refVariables = getReferenceVariables(info);	// Variables applied to facet
		String[] facets = (String[])item.getItemInfo().get(ItemInfo.FACET_KEY);			// Values of facet variables
		if (facets != null) {
			for (int i = 0; i < facets.length; i++) {
				if (facets[i] == null)
					continue;
				if (notConstant(refVariables.get(i))) {
					WhereSpecification where = new WhereSpecification();
					where.setVariable(refVariables.get(i));
					where.setIncludeCategories(new String[]{facets[i]});
					intersectSpec.addWhere(where);
				}
			}
		}
			
		//Add union spec to the spec only if any where statements were added.
		if (intersectSpec.getWhereSpecifications().length > 0) 
			cellPropertiesSpec.setUnionChild(unionSpec);
		
		if (layoutSpecs.length > 0) {
			SetCellPropertiesSpecification[] currentProp = layoutSpecs[0].getSetCellProperties();
			for (SetCellPropertiesSpecification currentSpec: currentProp) {
				layoutSpecs[0].remove(currentSpec);
			}
			
			boolean toAppend = true;
			if (currentProp.length > 0) {
				for (SetCellPropertiesSpecification currentSpec: currentProp) {
					WhereSpecification[] whereSpec = (WhereSpecification[]) currentSpec.findDescendantsOfType(WhereSpecification.class);
					if (whereSpec.length > intersectCount && isDataCellSetCellProperties(currentSpec) && toAppend) {
						layoutSpecs[0].addSetCellProperties(cellPropertiesSpec);
						toAppend = false;
					}
					layoutSpecs[0].addSetCellProperties(currentSpec);
					
				}
			} 
			if (toAppend) {
				layoutSpecs[0].addSetCellProperties(cellPropertiesSpec);
			}
			
			info.getVisualizationSpecification().fireSpecificationChangedEvent(new SpecificationChangeEvent(layoutSpecs[0], "cell property changed"));
			//Update itemInfo with new cellprop.
			item.setCellProperty(cellPropertiesSpec);
		}
		return cellPropertiesSpec;
	}
	
	/** Returns the measurement unit (inches, centimeters, or points) */
	public static String getMeasurementUnit(PTInfo info) {
		String unit = "pt";
		String system = getMeasurementStr(info);
		if(system.length()>0) {
			unit = DrawUtil.getMeasurementUnit(system);
		}
		return unit;
	}

	/** Returns the measurement system (English, Metric, or Points) */
	public static String getMeasurementStr(PTInfo info) {
		String msys = "";		// Measurement system
		Preferences prefs = info.getUIUserPrefs();
		if(prefs!=null) {
			msys = prefs.node("options").node(
					"general").get(
					"measurement_system", "");
		}
		if(msys.length()==0) {
			msys = IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[0];
		}
		return msys;
	}
	
	/** Retrieve the SetCellPropertiesSpecification that pertains to the currently-selected data. */
	public static SetCellPropertiesSpecification getSetCellPropertySpec(ItemInfo itInfo, PTInfo info, boolean isColHdr) {
		String[] facetValue = (String[])itInfo.get(ItemInfo.FACET_KEY);
		if (facetValue == null)					// No reference to properties
			return null;
		Specification spec = getSpecFromItemInfo(itInfo, info);
		if (spec instanceof AxisSpecification) {// Add the selected ticks
			String[] selections = (String[])itInfo.get(ItemInfo.TICKS_KEY);
			facetValue = ItemInfoUtils.augment(facetValue, selections);
		}
		// Retrieve the set cell properties for xyiLine or axis
		GraphSpecification graphSpec = ((GraphSpecification[])spec.getTop().findDescendantsOfType(
				GraphSpecification.class))[0];
		return ItemInfoUtils.getSetCellProperties(graphSpec, getReferenceVariables(info), facetValue, spec instanceof AxisSpecification ? false : true, isColHdr, false);
	}
	
	/**
	 * Retrieves the SetCellPropertySpecification that has a WhereSpecification with the same number of WhereStatements as specified by the
	 * whereCount variable. 
	 * @param item
	 * @param info
	 * @param selectedWheres receives the SetCellPropertySpecs whose intersects have more where statements than whereCount.
	 * @param whereCount The number of where statements that will appear in the SetCellPropertySpecification.
	 * @return A SetCellPropertySpecification that has a WhereSpecification count of whereCount. If a SetCellPropertyFacet does not exist that has a
	 * WhereSpecification count matching whereCount then null will be returned. 
	 */
	public static SetCellPropertiesSpecification getExactSetCellPropertySpecForDataCell(IPvtSelectItem item, PTInfo info, ArrayList<SetCellPropertiesSpecification> selectedWheres, int whereCount) {
		SetCellPropertiesSpecification exactFacetWhere = null;		// The WhereSpecification (SCPS) with exactly whereCount where statements.
		
		ItemInfo info2 = item.getItemInfo();
		// Retrieve the set cell properties for xyiLine
		Specification specPP = getSpecFromItemInfo(info2, info);
		VisualizationSpecification viz = specPP.getTop();
		
		Set<IntersectSpecification> intersects = new HashSet<IntersectSpecification>();
		if(whereCount != 0) {
			String[] facetValue = (String[])info2.get(ItemInfo.FACET_KEY);
			if (facetValue == null)							// No reference to properties
				return null;
			List<?> refVars = getReferenceVariables(info);
			VariableSpecification variable = null;
			String dataValue = null;
			for (int i = 0; i < facetValue.length; i++) {
	            if (facetValue[i] == null)
	                continue;
	            if (notConstant((VariableSpecification)refVars.get(i))) {
	                variable = (VariableSpecification)refVars.get(i);
	                dataValue = facetValue[i];
	                break;
	            }
	        }
			//Make sure a non-constant facet variable with a value was found.
			if(variable == null || dataValue == null) {
				return exactFacetWhere;
			}
			WhereSpecification[] wheres = (WhereSpecification[])viz.findDescendantsOfType(WhereSpecification.class);
			for (WhereSpecification where: wheres) {
				//Make sure the where includes at least one category.
				String[] includes = where.getIncludeCategories();
				if (includes != null && includes.length > 0) {
					//Make sure the where is relevent to our datapoint.
					if (includes[0].equals(dataValue)) {
						//Make sure it deals with the same variables.
						if (where.getVariableSpecification() == variable) {
							intersects.add((IntersectSpecification)where.getParent());	
						}
					}
				}
			}
			//Remove intersects that do not belong to data cell properties.
			Set<IntersectSpecification> toRemove = new HashSet<IntersectSpecification>();
			for (IntersectSpecification s3 : intersects) {
				if(!isDataCellSetCellProperties(s3))
					toRemove.add(s3);
			}
			intersects.removeAll(toRemove);
		} else {
			WhereSpecification[] wheres = (WhereSpecification[])viz.findDescendantsOfType(WhereSpecification.class);
			for (WhereSpecification where: wheres) {
				intersects.add((IntersectSpecification)where.getParent());	
			}
		}
		
		//Get the exact where statment.
		for (IntersectSpecification s : intersects) {
			if (s.getChildren().length == whereCount) {
				exactFacetWhere = (SetCellPropertiesSpecification) s.findAncestorOfType(SetCellPropertiesSpecification.class);
				 break;
			}
		}
		// Get the items that have more where statements than the exact amount.
		for (IntersectSpecification s : intersects) {
			if (s.getChildren().length > whereCount) {
				selectedWheres.add((SetCellPropertiesSpecification) s.findAncestorOfType(SetCellPropertiesSpecification.class));
			}
		}
		return exactFacetWhere;
	}

	/**
	 * Retrieves the SetCellPropertiesSpecification referenced by the item's meta data whose where statements
	 * match whereCount.
	 * @param itInfo the item info holding the meta data. Can be null.
	 * @param info contains the visualizationSpecification.
	 * @param whereCount the number of where statements to match.
	 * @param isColHdr whether an exact match must refer to column variables only.
	 * @return the matching specification, or null if there is none.
	 */
	public static SetCellPropertiesSpecification getSetCellPropertySpec(ItemInfo itInfo, PTInfo info, int whereCount, boolean isColHdr) {
		SetCellPropertiesSpecification scps = null;
		VisualizationSpecification viz = info.getVisualizationSpecification();
		
		if(itInfo != null) {
			Map<?,?> metaInfo = (Map<?,?>)itInfo.get(ItemInfo.META_KEY);
			if(metaInfo != null) {
				String[] setCellProps = (String[])metaInfo.get("setCellProperties");
				if (setCellProps == null)
					return scps;
				
				for(String cell: setCellProps) {
					if (cell == null)
						continue;
					Specification spec = viz.getSpecification(cell);
					if (spec != null) {
						// Make sure this is the correct Where Count.
						WhereSpecification[] wheres = (WhereSpecification[])spec.findDescendantsOfType(WhereSpecification.class);
						if (hasSingleInclude(wheres)) {
							if (wheres.length == whereCount) {
                                if (isColHdr) {
                                	if (hasColumnOnly(viz, wheres))
                                		return (SetCellPropertiesSpecification) spec;
                                } else
                                	return (SetCellPropertiesSpecification) spec;
							} else if (whereCount > 1 && wheres.length >= whereCount) {
								//Make sure there is only one intersect statement.
								IntersectSpecification[] intersects = (IntersectSpecification[])spec.findDescendantsOfType(IntersectSpecification.class);
								if (intersects.length == 1)
									return (SetCellPropertiesSpecification) spec;
							}
						}
					}
				}
			}
		}
		
		return scps;
	}
	
	
	public static boolean hasColumnOnly(VisualizationSpecification viz, WhereSpecification[] wheres) {
		if (!hasSingleInclude(wheres))
			return false;
		
		boolean column = true;
		GraphSpecification gspec = getFirstGraphSpec(viz);
		ArrayList<?> ivars = BaseTableProperties.getReferenceVariables(viz);
		for (WhereSpecification where : wheres) {
			VariableSpecification var = (VariableSpecification) where.getVariableSpecification();
			int minFacetLevel = BaseTableProperties.getMinimumFacetLevel(gspec, false);
			if (ivars.indexOf(var) >= minFacetLevel-1) {
				column = false;
				break;
			}
		}
		return column;
	}
	
	/**
	 * Retrieves all SetCellPropertySpecifications associated with either row or vertical rules. 
	 * @param graphSpecification the graph specification to retrieve our set cell property specification from.
	 * @return An ArrayList of all SetCellPropertySpecifications that deal with row and vertical rules.
	 */
	public static ArrayList<SetCellPropertiesSpecification> findSetCellPropertiesSpecsForRowOrCol(GraphSpecification graphSpecification) {
		ArrayList<SetCellPropertiesSpecification> scpsToReturn = new ArrayList<SetCellPropertiesSpecification>();
		SetCellPropertiesSpecification[] scpsSpecs = (SetCellPropertiesSpecification[]) graphSpecification.findDescendantsOfType(SetCellPropertiesSpecification.class);
		for (SetCellPropertiesSpecification scps : scpsSpecs) {
			//Make sure this is either a vertical or row rule.
			WhereSpecification[] whereSpecification = (WhereSpecification[])scps.findDescendantsOfType(WhereSpecification.class);
			SetStyleSpecification setStyle = BaseTableProperties.findSetStyleWithTarget(scps, graphSpecification);
			if (whereSpecification != null && whereSpecification.length == 1 && setStyle != null)
				scpsToReturn.add(scps);
		}
		return scpsToReturn;
	}
	
	/**
	 * Given a collection of editor hit information objects and a point,
	 * a Specification appropriate to this hit test is returned.
	 * 
	 * @param hitInfos
	 *            Collection of EditorHitInfo objects.
	 * @param hitTestInfo
	 *            the point being tested.
	 * @return Specification appropriate to this hit test.
	 */
	public static Specification getSpecAtPoint(Collection<EditorHitInfo> hitInfos, Point hitTestInfo) {
		Specification mainSpec = null;
		Specification graphSpec = null;
		for (EditorHitInfo ehi : hitInfos) {
			if ((hitTestInfo != null) && (ehi.contains(hitTestInfo))) {
				Specification ehiSpec = ehi.getSpecification();
				if (ehiSpec instanceof IntervalSpecification 
						|| ehiSpec instanceof MajorTicksSpecification
						|| ehiSpec instanceof LabelSpecification
						|| ehiSpec instanceof TableLayoutSpecification
						|| ehiSpec instanceof LabelFrameSpecification) {
					mainSpec = ehiSpec;
					break;
				} else if (ehiSpec instanceof GraphSpecification) {
					graphSpec = ehiSpec;
				}
			}
		}
		if(mainSpec == null) {
			// Fall back to the graph when nothing more specific was hit.
			mainSpec = graphSpec;
		}
		return mainSpec;
	}
	
	/**
	 * this returns whether or not the specification is a footnote.
	 * @param mainSpec the specification to check to determine whether or not it is a footnote
	 * @return whether or not the specification is a footnote
	 */
	public static boolean isFootnote(Specification mainSpec) {
		boolean isFootnote = false;
		if (mainSpec instanceof LabelSpecification) {
			if (!(((LabelSpecification)mainSpec).getParent().getParent() instanceof VisualizationSpecification)) {
				isFootnote = true;
			}
		} else if (mainSpec instanceof LabelFrameSpecification) {
			isFootnote = isFootnoteFrame((LabelFrameSpecification) mainSpec);
		}
		return isFootnote;
	}
	
	/**
	 * This returns whether or not an item has a specification that contains a footnote frame.
	 * @param info the info that contains the specification. this cannot be null.
	 * @param item the item that we are testing the specification of
	 * @return whether or not an item has a specification that contains a footnote frame.
	 */
	public static boolean isFootnote(PTInfo info, IPvtSelectItem item) {
		boolean isFootnote = false;
		AbstractSpecification specification = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(item.getName());
		if (specification != null) { 
			LabelFrameSpecification frame = (LabelFrameSpecification) specification.findAncestorOfType(LabelFrameSpecification.class);
			if (frame != null) {
				if(!(frame.getParent() instanceof VisualizationSpecification)) {
					if (isFootnoteFrame(frame)) {
						isFootnote = true;
					}
				} 
			}
		}
		return isFootnote;
	}
	
	/**
	 * This returns whether or not an item has a specification in a footnote frame that contains text markers.
	 * @param info the info that contains the specification. this cannot be null.
	 * @param item the item that we are testing the specification of
	 * @return whether or not an item is in a footnote frame with at least one text specification.
	 */
	public static boolean isFootnoteWithMarker(PTInfo info, IPvtSelectItem item) {
		boolean isFootnote = false;
		AbstractSpecification specification = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(item.getName());
		if (specification != null) { 
			LabelFrameSpecification frame = (LabelFrameSpecification) specification.findAncestorOfType(LabelFrameSpecification.class);
			if (frame != null) {
				if (isFootnoteFrame(frame)) {
					TextSpecification[] texts = (TextSpecification[])frame.findDescendantsOfType(TextSpecification.class);
					if (texts.length > 0) {
						isFootnote = true;
					}
				}
			}
		}
		return isFootnote;
	}
	
	/**
	 * Returns true if the given LabelFrameSpecification is a footnote frame.
	 * @param frame
	 * 			the LabelFrameSpecification to determine whether or not its a footnote
	 * @return
	 * 			Returns true if the given LabelFrameSpecification is a footnote.
	 */
	public static boolean isFootnoteFrame(LabelFrameSpecification frame) {
		return BaseTableProperties.isFootnoteFrame(frame);
	}
	
	/**
	 * returns whether or not an item is a caption, i.e. it is in a label frame that is not the title
	 * and is not a footnote with markers
	 * @param info the info that contains the specification. this cannot be null
	 * @param item the item that we are testing the specification of
	 * @return whether or not an item is a caption
	 */
	public static boolean isCaption(PTInfo info, IPvtSelectItem item) {
		boolean isCaption = false;
		AbstractSpecification specification = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(item.getName());
		if (specification != null) { 
			LabelFrameSpecification frame = (LabelFrameSpecification) specification.findAncestorOfType(LabelFrameSpecification.class);
			if (frame != null) {
				if(!(frame.getParent() instanceof VisualizationSpecification)) {
					isCaption = !isFootnoteWithMarker(info, item);
				}
			}
		}
		return isCaption;
	}
	
	/**
	 * returns whether or not an item is the table title
	 * @param info the info that contains the specification. this cannot be null
	 * @param item the item that we are testing the specification of
	 * @return whether or not an item is in the title frame
	 */
	public static boolean isTableTitle(PTInfo info, IPvtSelectItem item) {
		boolean isTitle = false;
		AbstractSpecification specification = (AbstractSpecification) info.getVisualizationSpecification().getSpecification(item.getName());
		if (specification != null) { 
			LabelFrameSpecification frame = (LabelFrameSpecification) specification.findAncestorOfType(LabelFrameSpecification.class);
			if (frame != null) {
				isTitle = frame.getParent() instanceof VisualizationSpecification;
			}
		}
		return isTitle; 
	}

}
