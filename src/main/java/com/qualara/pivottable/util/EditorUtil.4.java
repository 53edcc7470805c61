package com.qualara.pivottable.util;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.action.source.ConvertToEmbeddedAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vizimager.VizDataProcessor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

public class EditorUtil {

    public static FormatSpecification getFormatSpecForItem(IPvtSelectItem targetItem, PTInfo ptInfo)
    {
        FormatSpecification formatSpec = null;
        
        FormatAestheticSpecification aesSpec = getFormatAesSpecForItem(targetItem);
        if (aesSpec != null) {
            FormatMappingSpecification mappingSpec = getFormatMappingForItem(targetItem, ptInfo, aesSpec, false);
            if (mappingSpec != null) {
                formatSpec = mappingSpec.getFormatChild();
                if (formatSpec != null) {
                    return formatSpec;
                }
            }
        }
        
        ItemInfo targetItemInfo = targetItem.getMetaItemInfo();
        if (targetItemInfo==null) return null;
        
        SetCellPropertiesSpecification cellSpec = getSetCellPropertySpec(targetItemInfo, ptInfo, false);
        if (cellSpec==null) {
        	cellSpec = EditorUtil.getSetCellPropertySpec(targetItemInfo, ptInfo, 1, false);
        }
        if (cellSpec==null) {
        	cellSpec = EditorUtil.getSetCellPropertySpec(targetItemInfo, ptInfo, 0, false);
        }
        if (cellSpec==null) return null;
        
        SetFormatSpecification[] formatSpecs = (SetFormatSpecification[])cellSpec.findDescendantsOfType(SetFormatSpecification.class);
        if (formatSpecs.length>0) {
            formatSpec =  formatSpecs[0].getFormatChild();
        }
        return formatSpec;
    }

    public static String addPrefixSuffix(final String aString, final FormatSpecification aFormatSpecification) {
        String result = aString;
        if (aFormatSpecification != null && aString != null && aString.length() > 0) {
	        String prefix = aFormatSpecification.getPrefix();
	        String suffix = aFormatSpecification.getSuffix();
	        if (prefix != null && prefix.length() > 0) {
	            result = prefix + result;
	        }
	        if (suffix != null && suffix.length() > 0) {
	            result = result + suffix;
	        }
        }
        return result;
    }
    
    public static boolean isDimensionVariable(VariableSpecification varSpec) {
        boolean isDimVariable = false;
        if (varSpec instanceof DerivedVariableSpecification) {
            String varName = ((DerivedVariableSpecification)varSpec).getValue();
            if (varName != null && varName.startsWith("constant(")) {
                isDimVariable = true;
            }
        }
        return isDimVariable;
    }
    public static ArrayList<ItemInfo> getContainedItemInfos(ItemInfo containerItemInfo, ItemInfo[] containedItemInfos) {
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
        Shape[] shapes = (Shape[])containerItemInfo.get(ItemInfo.SHAPE_KEY);
        if (shapes == null) {
            return null;
        }
        Rectangle containerRect = shapes[0].getBounds();
        containerRect.grow(-1, -1);
        for (ItemInfo containedChoice : containedItemInfos) {
        	   shapes = (Shape[])containedChoice.get(ItemInfo.SHAPE_KEY);
        	   Rectangle containedRect = shapes[0].getBounds();
        	   if (containerRect.intersects(containedRect)) {
        		   // skip labelframes which don't have their own content
        		   if (containedChoice.get(ItemInfo.CONTENT_KEY_STYLED) != null || containedChoice.get(ItemInfo.META_KEY) != null) {
                       result.add(containedChoice);
        		   }
        	   }
        }
        return result;
    }
    
    public static String arrayToString(String[] words) {
    	if (words == null) return null;
        StringBuffer result = new StringBuffer();
        for (String word : words) {
            result.append(word);
        }
        return result.toString();
    }
    
	public static SetCellPropertiesSpecification createSetCellPropertiesForLabel(IPvtSelectItem dimensionLabelAxisInfo, String label, PTInfo ptInfo, boolean addFrameSpec) {
	    // Create <union> under <set-cell-property>
	    // create <intersect> under <union>
	    //
		UnionSpecification unionSpec = new UnionSpecification();
		IntersectSpecification intersectSpec = new IntersectSpecification();
	    unionSpec.addIntersect(intersectSpec);
	    SetCellPropertiesSpecification cellPropertiesSpec = new SetCellPropertiesSpecification();
	    AxisSpecification axisSpec = (AxisSpecification)ptInfo.getVisualizationSpecification().getSpecification(dimensionLabelAxisInfo.getName());
	    FacetLayoutSpecification facetLayoutSpec = (FacetLayoutSpecification)axisSpec.findAncestorOfType(FacetLayoutSpecification.class);
	    GraphSpecification graphSpec = (GraphSpecification)axisSpec.findAncestorOfType(GraphSpecification.class);
	    		
	    // only proceed if the axis sits inside a facet layout; otherwise the cell properties spec stays empty
	    if (facetLayoutSpec != null) {
	        // Create <set target="graph-iteration-num" key="cellPropId" val="SetCellPropSpec_ID" /> under <graph>
	        // set graph "cellPropId" to point to cellProperties object
	        SetMetaDataSpecification metaData = new SetMetaDataSpecification();
	        metaData.setMetaData("cellPropId", cellPropertiesSpec.getId()); 
	        metaData.setTarget(graphSpec);
	        cellPropertiesSpec.addCellProperty(metaData);
	
	        facetLayoutSpec.addSetCellProperties(cellPropertiesSpec);
	
	        // Create <set-style> under <set-cell-properties>
	        // set the style from the IPvtSelectItem's corresponding axis "major-ticks" object's style
	        SetStyleSpecification style = new SetStyleSpecification();
	        MajorTicksSpecification majorTicks = axisSpec.getMajorTickChild();
	        style.setTarget(majorTicks);
	        // clone the style so it is not shared with the major ticks
	        StyleSpecification ccStyle = new StyleSpecification();
	        BaseTableProperties.cloneTextStyle(ccStyle, (StyleSpecification)majorTicks.getStyle());
	        style.setStyle(ccStyle);
	        cellPropertiesSpec.addCellProperty(style);
	        
	        // Create <set-frame-style> under <set-cell-properties>
	        // set the frame style from the IPvtSelectItem's corresponding axis "major-ticks" object's tick frame style
	        if (addFrameSpec) {
	        	SetFrameStyleSpecification frame = new SetFrameStyleSpecification();
	        	frame.setTarget(majorTicks);
	        	StyleSpecification fcStyle = new StyleSpecification();
	        	StyleSpecification majorTicksStyle = (StyleSpecification)majorTicks.getTickFrameStyle();
	        	if (majorTicksStyle != null) {
		        	fcStyle = new StyleSpecification(majorTicksStyle);
	        	}
	        	frame.setStyle(fcStyle);
	        	cellPropertiesSpec.addCellProperty(frame);
	        }
	
	        // Create <where> under <intersect> from the facet levels of information
	        // This includes everything in the item info's facet array, plus the current level it's placing its label for
	        //
	        int level = ((FacetLevelSpecification)axisSpec.getParent()).getLevel().intValue();
	        WhereSpecification where = new WhereSpecification();
	        ArrayList<VariableSpecification> referenceVariables = EditorUtil.getReferenceVariables(ptInfo);
	        where.setVariable(referenceVariables.get(level-1));
	
	        // add the label, because its on the current level we're working with
	        String[] itemInfoFacets = (String[])dimensionLabelAxisInfo.getItemInfo().get(ItemInfo.FACET_KEY);
	        String[] facetInfo = ItemInfoUtils.augment(itemInfoFacets, new String[]{label});
	        
	        // add a where for each facet value whose matching reference variable is not a constant
	        int startingCount = referenceVariables.size() - facetInfo.length;
	        for (int i=0; i<facetInfo.length; i++) {
	        	if (referenceVariables.get(i) == null) continue;
	        	if (facetInfo[i] == null) continue;
	        	VariableSpecification varSpec = referenceVariables.get(i+startingCount);
	        	if (!ItemInfoUtils.notConstant(varSpec)) continue;
	        	where = new WhereSpecification(varSpec, new String[]{facetInfo[i]});
	        	intersectSpec.addWhere(where);
	        }
	        if (intersectSpec.getWhereSpecifications().length>0) {
	        	cellPropertiesSpec.setUnionChild(unionSpec);
	        }
	    }	    
		return cellPropertiesSpec;
	}
	
	public static Color getLabelCellBackgrdColor(SetCellPropertiesSpecification aSCPSpec, MajorTicksSpecification majorTicksSpec) {		
		Color result = null;
		if (aSCPSpec != null) {		
			SetFrameStyleSpecification fcSFS[] = (SetFrameStyleSpecification[])aSCPSpec.findDescendantsOfType(SetFrameStyleSpecification.class);
			//look for existing setframe styles
			for (SetFrameStyleSpecification setFrameSpec : fcSFS) {
			 	if (setFrameSpec.getTarget() instanceof MajorTicksSpecification) {
			 		StyleSpecification style = setFrameSpec.getStyle();
			 		if (style != null) {
			 			result = style.getColor();
			 			break;
		            }		 		
			 	} 
			}
			//If we did not find a setFrame, then look for it defined in the majorTicks
            if (result == null && majorTicksSpec != null && majorTicksSpec.getTickFrameStyle() != null) {
				result = majorTicksSpec.getTickFrameStyle().getColor();
			}
		}
		return result;
	}
	
	public static void applyLabelCellBackgrdColor(IPvtSelectItem dimensionLabelAxisInfo, SetCellPropertiesSpecification aSCPSpec, Color color, PTInfo ptInfo) {
		if (aSCPSpec != null) {		
			
			SetFrameStyleSpecification fcSFS[] = (SetFrameStyleSpecification[])aSCPSpec.findDescendantsOfType(SetFrameStyleSpecification.class);
			MajorTicksSpecification majorTicksSpec = null;
			//look for existing setframe styles
			if (fcSFS.length == 0) {
				//didn't find a setFrame, create one and set its style to major ticks
				fcSFS = new SetFrameStyleSpecification[1];
				fcSFS[0] = new SetFrameStyleSpecification();
				aSCPSpec.addCellProperty(fcSFS[0]);
				AxisSpecification axisSpec = (AxisSpecification)ptInfo.getVisualizationSpecification().getSpecification(dimensionLabelAxisInfo.getName());
				majorTicksSpec = axisSpec.getMajorTickChild();
				fcSFS[0].setTarget(majorTicksSpec);
			}
			for (SetFrameStyleSpecification setFrameSpec : fcSFS) {
			 	if (setFrameSpec.getTarget() instanceof MajorTicksSpecification) {
		            StyleSpecification style = setFrameSpec.getStyle();
					if (style == null) {
						// Looks like there isn't already a custom frame style built for this cell property, so build it here
						// we initialize it with the major ticks spec's frame style if present, or an empty spec style.
						//
						style = new StyleSpecification();
						if (majorTicksSpec != null) {
							BaseTableProperties.cloneFrameStyle(style, (StyleSpecification)majorTicksSpec.getTickFrameStyle());
						}
						setFrameSpec.setStyle(style);
					}
					style.setColor(color);
					return;
			 	}
			}
		}
	}
	
    public static SetCellPropertiesSpecification[] findSetCellPropertiesSpecifications(IPvtSelectItem item, String  theLabel, ArrayList<WhereSpecification> wheres, PTInfo ptInfo) {
        Vector<SetCellPropertiesSpecification> vSetCellPropertySpec = new Vector<SetCellPropertiesSpecification>();
        SetCellPropertiesSpecification cps = findSetCellPropertiesSpecification(item, theLabel, wheres, ptInfo);
        if( null != cps )
        {
            IntersectSpecification[] IntersectSpecs = (IntersectSpecification[])ptInfo.getVisualizationSpecification().findDescendantsOfType(IntersectSpecification.class);
            WhereSpecification[] whereSpecs = (WhereSpecification[])cps.getUnionChild().getIntersectSpecifications()[0].findDescendantsOfType(WhereSpecification.class);
            if( 1 == whereSpecs.length )
            {
                for (IntersectSpecification intersect : IntersectSpecs) {
                	WhereSpecification[] where = (WhereSpecification[])intersect.findDescendantsOfType(WhereSpecification.class);
                	if( (1 == where.length) &&
                	     (whereSpecs[0].getIncludeCategories()[0].equals( where[0].getIncludeCategories()[0] ) && 
                	      whereSpecs[0].getVariableSpecification().equivalent( where[0].getVariableSpecification() )) )
                	{
                		SetCellPropertiesSpecification spec = (SetCellPropertiesSpecification)where[0].findAncestorOfType( SetCellPropertiesSpecification.class );
                        vSetCellPropertySpec.add(spec);
                	}
                }
            }
        }
        SetCellPropertiesSpecification[] result = new SetCellPropertiesSpecification[vSetCellPropertySpec.size()];
        vSetCellPropertySpec.toArray(result);
        return result;
    }
    
    public static SetCellPropertiesSpecification findSetCellPropertiesSpecification(IPvtSelectItem item, String  theLabel, ArrayList<WhereSpecification> wheres, PTInfo ptInfo) {
    	return EditorUtil.findSetCellPropertiesSpecification(item, theLabel, wheres, ptInfo, null);
    }

    public static SetCellPropertiesSpecification findSetCellPropertiesSpecification(IPvtSelectItem item, String  theLabel, ArrayList<WhereSpecification> wheres, PTInfo ptInfo, Class<?> classObjFormatSpecTarget) {
				SetCellPropertiesSpecification result = null;
    	String aixsId=item.getName();
    	Specification spec = ptInfo.getVisualizationSpecification().getSpecification(aixsId);
    	if (!(spec instanceof AxisSpecification)) return result;
    	
    	Integer levelIndex = null;
    	if (!(spec.getParent() instanceof FacetLevelSpecification)) return result;
        levelIndex = ((FacetLevelSpecification)spec.getParent()).getLevel();
        if (levelIndex==null) return result;
        
        ArrayList<VariableSpecification> referenceVariables = EditorUtil.getReferenceVariables(ptInfo);
        
        for (WhereSpecification where : wheres) {
        	VariableSpecification varSpec = where.getVariableSpecification();
        	String[] categories = where.getIncludeCategories();
        	if ((categories.length!=1)) continue;
        	int varIndex = referenceVariables.indexOf(varSpec);
        	if (varIndex<0 || varIndex>=referenceVariables.size()) continue;
        	if (!(levelIndex.intValue()==varIndex+1)) continue;
        	
            for (String category : categories) {
                if (theLabel.equals(category)) {
                    result = (SetCellPropertiesSpecification)where.findAncestorOfType(SetCellPropertiesSpecification.class);
                    if (classObjFormatSpecTarget != null) {
			        	SetFormatSpecification[] formatSpecs = (SetFormatSpecification[])result.findDescendantsOfType(SetFormatSpecification.class);
			        	if (formatSpecs.length>0) {
			        		Object objSpecTarget = formatSpecs[0].getTarget();
			        		Class classFormatSpecTarget = objSpecTarget.getClass();
			        		if (classFormatSpecTarget!=classObjFormatSpecTarget) {
			        			result = null;
			        		}
			        	}        		
                    }
                	if (result != null) return result;
                }
            }
        }
                
        return result;
    }

    public static ArrayList<WhereSpecification> getLabelWhereArray(PTInfo ptInfo) {
        VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
        ArrayList<WhereSpecification> result = new ArrayList<WhereSpecification>();
        if (visSpec == null) return result;
        
        
        IntersectSpecification[] intersects = (IntersectSpecification[])visSpec.findDescendantsOfType(IntersectSpecification.class);
        for (IntersectSpecification  intersect : intersects) {
            WhereSpecification[] wheres = (WhereSpecification[])intersect.findDescendantsOfType(WhereSpecification.class);
            if (wheres != null && !EditorUtil.isDataCellSetCellProperties (intersect)) result.addAll(Arrays.asList(wheres));
        }
        return result;
    }
	
    public static GraphSpecification getFirstGraphSpec(VisualizationSpecification vizSpec) {
        
        GraphSpecification result = null;
        GraphSpecification[] graphSpecs = (GraphSpecification[])vizSpec.findDescendantsOfType(GraphSpecification.class);
        if (graphSpecs.length > 0) {
            result = graphSpecs[0];
        }
        return result;
    }
    
    public static ContainerFrameSpecification findContainer(VisualizationSpecification vizSpec) {
    	return BaseTableProperties.findContainer(vizSpec);
    }
    
    public static FacetLevelSpecification getFacetLevelSpec(VisualizationSpecification vizSpec, Integer anInt) {
        FacetLevelSpecification result = null;
        FacetLevelSpecification[] facetLevelSpecs = (FacetLevelSpecification[])vizSpec.findDescendantsOfType(FacetLevelSpecification.class);
        if (facetLevelSpecs.length > 0) {
            for (FacetLevelSpecification spec : facetLevelSpecs) {
                if (anInt.equals(spec.getLevel())) {
                    return spec;
                }
            }
        }
        return result;
    }
    
    public static void showOrHideDimensionLabels(PTInfo ptInfo, GraphSpecification graphSpec, FacetLevelSpecification facetLevelSpec, boolean hideShow) {
    	if (facetLevelSpec == null) return;
    	
    	// for a facet level on the row header, update the corner layout and the corner label visibility
    	if (BaseTableProperties.isFacetLevelOnRowHeader(facetLevelSpec)) {
    		// get the corner label from the layout spec
    		// but skip this when the title is not in the corner and vertical titles in the corner are already set
    		FacetLayoutSpecification facetLayoutSpec = (FacetLayoutSpecification)facetLevelSpec.findAncestorOfType(FacetLayoutSpecification.class);
    		TableLayoutSpecification tableLayoutSpec = (TableLayoutSpecification)facetLayoutSpec.getCornerChild();
    		boolean isTitleInCorner = BaseTableProperties.isTitleInCorner(graphSpec);
    		if (isTitleInCorner || tableLayoutSpec.getVerticalTitlesInCorner()==null) {
	    		// default to vertical titles in the corner when no visible dimension label is there yet
	    		boolean hasVertLabelInCorner = EditorUtil.hasVisibleDimensionLabelInCorner(graphSpec);
	    		if (!hasVertLabelInCorner && tableLayoutSpec.getVerticalTitlesInCorner() == null) {
	    			tableLayoutSpec.setVerticalTitlesInCorner(true);
	    		}
	    		// the corner label is shown when the dimension labels are hidden, and hidden when they are shown
	    		//
		    	LabelSpecification cornerLabelSpec = tableLayoutSpec.getCornerLabelChild();
		    	if (cornerLabelSpec != null) {
		    		TextStyle style = cornerLabelSpec.getStyle();
		    		if (style == null) {
		    			style = new StyleSpecification();
		        		cornerLabelSpec.setStyle(style);
		    		} 
		    		style.setVisible(!hideShow);
		    	}
    		}
    	}

    	LabelSpecification labelSpec = BaseTableProperties.getLabelSpec(facetLevelSpec);
    	if (labelSpec != null) {
    		StyleSpecification style = (StyleSpecification)labelSpec.getStyle("");
    		if (style == null) {
    			style = new StyleSpecification();
    		}
    		style.setVisible(hideShow);
    		labelSpec.setStyle(style);
    		showOrHideFootnoteDenoteForLabelSpec(graphSpec.getTop(), labelSpec, hideShow);
    	}
			
        // adjust the corner label location for the new label visibility
    	EditorUtil.adjustCornerLabelLocVertIfNeeded(ptInfo, labelSpec, hideShow);

    }

    // generalized utility to find first descendant specification of a given type, starting at a given spec
    public static Specification findFirstDescendantOfType(Specification aSpec, Class<? extends Specification> aClass) {
        Specification result = null;
        Specification[] specs = aSpec.findDescendantsOfType(aClass);
        if (specs.length > 0) {
            result = specs[0];
        }
        return result;
    }

    public static LabelFrameSpecification getLastFootnote(ContainerFrameSpecification containerFrameSpec) {
		LabelFrameSpecification result = null;
		// look for a LocationSpecification with part=bottom that isn't attached to any other frame.
		LocationSpecification[] locationSpecs = (LocationSpecification[])containerFrameSpec.findDescendantsOfType(LocationSpecification.class);
		for (LocationSpecification spec : locationSpecs) {
			if (spec.getPart() == LocationPartType.BOTTOM) {
				if (spec.getAttachedTo() == null) {
					// this is the last frame since nothing is attached to it 
					result = (LabelFrameSpecification)spec.findAncestorOfType(LabelFrameSpecification.class);
				}
			}
		}
		if (result == null) {
			// find a label frame with a bottom location that's empty 
			LabelFrameSpecification[] labelFrameSpecs = (LabelFrameSpecification[])containerFrameSpec.findDescendantsOfType(LabelFrameSpecification.class);
			for (LabelFrameSpecification spec : labelFrameSpecs) {
				if (spec.getLocation(LocationPartType.BOTTOM)==null) {
					result = spec;
					break;
				}
			}
		}

		return result;
	}

	public static LabelFrameSpecification getFirstFootnote(ContainerFrameSpecification containerFrameSpec) {
		LabelFrameSpecification result = null;
		// find the label frame that has no label frames above it, aka, not attached to any other frame.
		// -> for a frame to be attached to, another frame will have a bottom/attachedTo
		// -> find a frame that has no other frame bottom/attachedTo it
		//
		ArrayList<LabelFrameSpecification> labelFrames = EditorUtil.findLabelFrames(containerFrameSpec, BaseTableProperties.FramePurposeType.FOOTNOTE);
		for (LabelFrameSpecification frame : labelFrames) {
			boolean isAttachedTo = false;
			for (LabelFrameSpecification attachingFrame : labelFrames) {
				LocationSpecification attachLocation = attachingFrame.getLocation(LocationPartType.BOTTOM);
				if (attachLocation != null) {
					if (attachLocation.getAttachedTo() == frame) {
						isAttachedTo = true;
						break;
					}
				}
			}
			if (!isAttachedTo) {
				result = frame;
				break;
			}
		}
		return result;
	}

	// serializes the vis spec to XML, optionally converting the external data sources to embedded ones first
	//
    public static String visSpecToString(PTInfo ptInfo, boolean bEmbed) throws Exception {
    	VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
    	
	    VizDataProcessor dataProcessor = ptInfo.getExternalDataSource();
		if (bEmbed && dataProcessor!=null) {
			Collection inputDataSources = dataProcessor.getSources();
			if (inputDataSources.size()>0) {
		    	ConvertToEmbeddedAction efflectEmbedAction = new ConvertToEmbeddedAction(inputDataSources);
		    	efflectEmbedAction.modify(visSpec);
			}
		}

		StringWriter sw = new StringWriter();
		visSpec.writeXml(sw);
		StringBuffer buffer = sw.getBuffer();
		sw.close();
		
		return buffer.toString();
    }

	public static String visSpecStringEmbedded(Visualization viz) {
        VisualizationSpecification vizspec = viz.getSpecification();
        Map userSources = viz.getUserSources();
        if (userSources.size() > 0) {
            try {
                ConvertToEmbeddedAction embeddedEnforcer = new ConvertToEmbeddedAction(userSources.values());
                embeddedEnforcer.modify(vizspec);
            }
            catch (VisualizationException ex) {
                ex.printStackTrace();
            }
        }
        return vizspec.toXml();
    }

    public static LayerSpecification[] getLayerSpecs(VisualizationSpecification visSpec) {
        LayerSpecification[] layerSpecs = null;
        FacetingSpecification facetSpec = (FacetingSpecification)EditorUtil.findFirstDescendantOfType(visSpec, FacetingSpecification.class);
        if (facetSpec != null) {
            layerSpecs = (LayerSpecification[])facetSpec.findDescendantsOfType(LayerSpecification.class);
        }
        return layerSpecs;
    }
}
