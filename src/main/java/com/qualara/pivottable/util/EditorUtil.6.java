package com.qualara.pivottable.util;

import com.qualara.java_client.core.common.ComponentState;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.GroupValueLabel;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.SetFrameStyleSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.format.Format;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class EditorUtil {

	public static String getCornerCellValue(PTInfo ptInfo, IPvtSelectItem item) {
		String value = null;
		VisualizationSpecification spec = ptInfo.getVisualizationSpecification();
		Specification underSpec = spec.getSpecification(item.getName());
		if (underSpec instanceof LabelSpecification) {
			TextSpecification[] texts = (TextSpecification[]) underSpec.findDescendantsOfType(TextSpecification.class);
			if (texts.length > 0) {
				value = texts[0].getText();
			}
		} else if (underSpec instanceof TableLayoutSpecification) {
			TableLayoutSpecification corner = (TableLayoutSpecification) underSpec;
			if (corner.getVerticalTitlesInCorner() == null || corner.getVerticalTitlesInCorner() == Boolean.TRUE) {
				Specification parent = underSpec.getParent();
				FacetLevelSpecification[] levels = (FacetLevelSpecification[]) parent
						.findDescendantsOfType(FacetLevelSpecification.class);
				if (levels.length > 0) {
					TextSpecification[] texts = (TextSpecification[]) levels[levels.length - 1]
							.findDescendantsOfType(TextSpecification.class);
					if (texts.length > 0) {
						value = texts[0].getText();
					}
				}
			}
		}

		return value;
	}

	public static void removeSetCellPropsWithSetStyle(VisualizationSpecification visualization) {
		SetCellPropertiesSpecification[] setCellPropsSpecs = (SetCellPropertiesSpecification[]) getFirstGraphSpec(visualization)
				.getFacetLayoutChild().findDescendantsOfType(SetCellPropertiesSpecification.class);
		for (int i = 0; i < setCellPropsSpecs.length; i++) {
			SetCellPropertiesSpecification setCellPropsSpec = setCellPropsSpecs[i];
			if (setCellPropsSpec.getUnionChild() != null) {
				SetStyleSpecification[] setStyleSpecs = (SetStyleSpecification[]) setCellPropsSpec
						.findDescendantsOfType(SetStyleSpecification.class);
				SetFrameStyleSpecification[] setFrameStyleSpecs = (SetFrameStyleSpecification[]) setCellPropsSpec
						.findDescendantsOfType(SetFrameStyleSpecification.class);
				for (SetStyleSpecification setStyleSpec : setStyleSpecs) {
					visualization.remove(setStyleSpec.getStyle());
				}
				for (SetFrameStyleSpecification setFrameStyleSpec : setFrameStyleSpecs) {
					visualization.remove(setFrameStyleSpec.getStyle());
				}
				if (setStyleSpecs.length > 0 || setFrameStyleSpecs.length > 0) {
					setCellPropsSpec.getParent().remove(setCellPropsSpec);
				}
			}
		}
	}

	/**
	 *  Get the last variable spec associated with the specified item. The strategy is to count the
	 * number of variables on the table, or to take the first one. We subtract 1 from the number of variables
	 * because the IDs start from 0 index. Then count the number of facet keys associated with this item. A
	 * field row or column title may have multiple facet keys (same number as the number of nesting columns
	 * or rows). This corresponds to the number of the Facet Level to review.
	 */
	public static VariableSpecification getAssociatedVariableSpec(VisualizationSpecification vizSpec,
			IPvtSelectItem item) {
		ArrayList varSpecs = BaseTableProperties.getReferenceVariables(vizSpec);
		int varIndex = varSpecs.size();
		String[] keys = (String[]) item.getItemInfo().get(ItemInfo.FACET_KEY);
		int keyLength = keys != null ? keys.length : 0;
		varIndex--;  // Subtract 1 for index (IDs start at zero).
		varIndex -= keyLength; // Adjust for nested variables
		Integer intVarIndex = Integer.valueOf(varIndex);
		if (varIndex < 0) {
			intVarIndex = Integer.valueOf(0);
		}

		return (VariableSpecification) varSpecs.get(intVarIndex.intValue());
	}
	
	
	public static boolean isGroupVariable (VariableSpecification varSpec){
		boolean isGroup = false; 
		if(varSpec instanceof DerivedVariableSpecification){
			DerivedVariableSpecification d = (DerivedVariableSpecification) varSpec;
			ValueMapEntrySpecification[] vmes = d.getValueMapChildren();
			if (vmes != null && vmes.length > 0) { // there are grouped values 
				isGroup = true;
			} else {
				RelabelSpecification[] rls = (RelabelSpecification[]) varSpec.findDescendantsOfType(RelabelSpecification.class);
				if (rls.length > 0) { // there are grouped values 
					isGroup = true;
				}
				
			}
		}
		return isGroup;
	}
	
	public static LabelSpecification getLayerLabel(VisualizationSpecification visSpec) {
		DescriptionGroupSpecification[] dgs = (DescriptionGroupSpecification[]) visSpec
				.findDescendantsOfType(DescriptionGroupSpecification.class);
		LabelSpecification label = null;
		for (DescriptionGroupSpecification next : dgs) {
			if (next.getTarget() instanceof FacetingSpecification) {
				Specification parent = next.getParent();
				if (parent instanceof LabelSpecification) {
					return (LabelSpecification) parent;
				}
			}
		}
		return label;
	}
	
	    public static String[] getLayerVariableLabels( PTInfo ptInfo )
        {
            return getLayerVariableLabels( ptInfo, "" ); //$NON-NLS-1$
        }
        
        
        public static String[] getLayerVariableLabels( PTInfo ptInfo, String endChar )
        {
            ArrayList vdList = new ArrayList();
            
            VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
            
            LayerSpecification[] layerSpecs = getLayerSpecs( visSpec );
            
            for ( LayerSpecification layerSpec : layerSpecs )
            {
                VariableSpecification varSpec = layerSpec.getVariable();
                if (varSpec instanceof SourceVariableSpecification){
					String varLabel = varSpec.getLabel();
                    if ( varLabel != null && varLabel.length() > 0 )
                    {
                        varLabel += endChar;
                        vdList.add( varLabel );
                    }
				}
            }
            
            String[] labelArray = new String[vdList.size()];
            vdList.toArray( labelArray );
            
            return labelArray;
        }
        
        public static String[] getLayerVariableIDs( PTInfo ptInfo )
        {
            ArrayList varList = new ArrayList();
            
            VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
            
            LayerSpecification[] layerSpecs = getLayerSpecs( visSpec );
            
            for ( LayerSpecification layerSpec : layerSpecs )
            {
                VariableSpecification varSpec = layerSpec.getVariable();
                if (varSpec instanceof SourceVariableSpecification){
					String varID = varSpec.getId();
                    if ( varID != null && varID.length() > 0 )
                    {
                        varList.add( varID );
                    }
				}
            }
            
            String[] idArray = new String[varList.size()];
            varList.toArray( idArray );
            
            return idArray;
        }
        
        public static LayerSpecification[] getLayerWithSourceVariable( PTInfo ptInfo )
        {
            ArrayList sourceList = new ArrayList();
            
            VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
            
            LayerSpecification [] layerSpecs= getLayerSpecs(visSpec);
            
            for ( LayerSpecification layerSpec : layerSpecs)
            {
                if(layerSpec.getVariable() instanceof SourceVariableSpecification){
					sourceList.add(layerSpec);
				}
            }
            
            LayerSpecification[] sourceArray = new LayerSpecification[sourceList.size()];
            sourceList.toArray(sourceArray);
            
            return sourceArray;
        }
        
        /**
         * Gets the layer grouping label, such as "Very Satisfied Customers All subgroup" for displaying 
         * within the Layer dialog pull list
         * 
         * @param layerSpec the layer whose grouping label is built
         * @return the grouping labels of the layers that depend on its variable, separated by spaces
         */
        public static String getLayerGroupsLabel(LayerSpecification layerSpec)
        {
            String result = ""; //$NON-NLS-1$
            VariableSpecification varSpec = layerSpec.getVariable();
            DerivedVariableSpecification groupedVar = null;
            
            LayerSpecification[] layerSpecs = (LayerSpecification[]) layerSpec.getParent().findDescendantsOfType( LayerSpecification.class );
            
            for ( LayerSpecification tmpLayerSpec : layerSpecs )
            {
                if ( tmpLayerSpec != layerSpec )
                {
                    VariableSpecification tmpVarSpec = tmpLayerSpec.getVariable();
                    
                    if ( tmpVarSpec.getDependsOn() == varSpec && tmpVarSpec instanceof DerivedVariableSpecification )
                    {
                        groupedVar = (DerivedVariableSpecification) tmpVarSpec;
                        
                        //now that we found the grouped variable in the dependency chain,
                        //now do the relabel loop
                        RelabelSpecification [] relabels = (RelabelSpecification[])groupedVar.findDescendantsOfType(RelabelSpecification.class);
                        if(relabels.length > 0){
                            String tValue = tmpLayerSpec.getValue();
                            for(RelabelSpecification tmpRSpec: relabels){
                                String tmpValue = tmpRSpec.getFrom();
                                if(tValue.equals(tmpValue)){
                                    result = tmpRSpec.getTo() + " " + result; //$NON-NLS-1$
                                }
                            }//end for
                        }//end inner if
                    }//end if
                }
            }
            
            return result;
        }
	
	/** Finds or creates the object that matches value label to a value in one or more variables.
	 * @param ptInfo
	 * @param varSpecs - the variable whose labels will be used 
	 * @param layerSpecs - the layers whose values select the labels of derived variables
	 * @return Object that holds the label keyed by value.  Null if there are no data labels.
	 */
	public static Map<String, GroupValueLabel> getRelabelsMap(PTInfo ptInfo, List<VariableSpecification> varSpecs, List<LayerSpecification> layerSpecs){
		Map<String, GroupValueLabel> idfLabelMap = new TreeMap<String, GroupValueLabel>(StringComparator.ASCENDING);
		int size = varSpecs.size();
		SourceVariableSpecification sourceVar1 = (SourceVariableSpecification)varSpecs.get(0); 
		Locale labelLocale = sourceVar1.getTop().getLocale();  // Formatting specs probably don't have a locale so top will check the hierarchy after that.
		if( labelLocale == null ){
			labelLocale = ComponentState.getOLangLocale();
		}
		Format format = new Format(sourceVar1.getDisplayFormatChild(), labelLocale, null);
		String srcName1 = sourceVar1.getSourceName();
		String labelName1 = (sourceVar1.getLabelVariable()!=null)?(sourceVar1.getLabelVariable()).getId():null;
		if(labelName1 == null || labelName1.length() == 0){
			return null;
		}
		VizDataProcessor vdp = ptInfo.getExternalDataSource();
		if( vdp != null ){
			Collection sources = vdp.getSources();
			if(sources.size() > 0){
				VizDataSource source = (VizDataSource) sources.iterator().next();
				Iterator it;
				try {
					it = source.iterator(null);
					while( it.hasNext() ) {
						Row row = (Row) it.next();
						String s = row.getString(srcName1);
						if( s != null ){
							if (!idfLabelMap.containsKey(s)) {
								GroupValueLabel group = new GroupValueLabel();
								group.addValueLabel( s, format.format(row.getString(labelName1)).toString());
								for (int i = 1;i < size;i++){
									VariableSpecification nextVar = varSpecs.get(i);
									if ( nextVar instanceof SourceVariableSpecification){
										SourceVariableSpecification nextVarSpec = (SourceVariableSpecification)varSpecs.get(i);
										group.addValueLabel(row.getString(nextVarSpec.getSourceName()), row.getString(nextVarSpec.getLabelVariable().getId()));
									} else if (nextVar instanceof DerivedVariableSpecification ){
										setDerivedVarLabel(group, (DerivedVariableSpecification) nextVar, layerSpecs, i);
									}
								}
								idfLabelMap.put(s,group);
							}
						}
					}
				}
				catch( VisualizationException e ) {
					PvtLogger.printStackTrace(e);
				}
			}
		}
		else {
			DataSpecification source = sourceVar1.getSource();
			if( (Object)source instanceof EmbeddedSourceSpecification ){
				EmbeddedSourceSpecification embeddedSource = (EmbeddedSourceSpecification)(Object)source;
				if (srcName1 != null) {
					Object[] data = embeddedSource.getData();
					int colIndex1 = DataManager.getColumnBySourceName(embeddedSource, srcName1);
					int colIndex2 = DataManager.getColumnBySourceName(embeddedSource, labelName1);
					if ( colIndex1 >= 0 && colIndex1 < data.length &&  colIndex2 >= 0 && colIndex2 < data.length){
						Object data1 = data[colIndex1];
						Object data2 = data[colIndex2];
						if( data1 instanceof String[] && data2 instanceof String []){
							String[] aIn = (String [])data1;
							String[] aLabels = (String [])data2;
							for( int i = 0;i < aIn.length;i++ ){
								if( !idfLabelMap.containsKey(aIn[i]) ){
									GroupValueLabel group = new GroupValueLabel();
									group.addValueLabel( aIn[i], aLabels[i]);
									for (int v = 1;v < size;v++){
										VariableSpecification nextVar = varSpecs.get(v);
										if ( nextVar instanceof SourceVariableSpecification){
											SourceVariableSpecification nextVarSpec = (SourceVariableSpecification)varSpecs.get(v);
											int colIndex3 = DataManager.getColumnBySourceName(embeddedSource, nextVarSpec.getSourceName());
											int colIndex4 = DataManager.getColumnBySourceName(embeddedSource, nextVarSpec.getLabelVariable().getId());
											String[] aIn2 = (String [])data[colIndex3];
											String[] aLabels2 = (String [])data[colIndex4];
											group.addValueLabel(aIn2[i], aLabels2[i]);
										} else if (nextVar instanceof DerivedVariableSpecification ){
											setDerivedVarLabel(group, (DerivedVariableSpecification) nextVar, layerSpecs, v);
										}
									}
									idfLabelMap.put(aIn[i],group);
								}
							}
						}
					}
				}
			}
		}
		return idfLabelMap;
	}
	
	private static void setDerivedVarLabel(GroupValueLabel groupLabel, DerivedVariableSpecification d, List<LayerSpecification> layerSpecs, int v){
		if (layerSpecs.size() > v){ // make sure there is no index out of bounds issue
			LayerSpecification ls = layerSpecs.get(v);
			String tValue = ls.getValue();
			if(tValue != null && tValue.length() > 0){
				ValueMapEntrySpecification[] vmes = d.getValueMapChildren();
				if(vmes.length > 0){
					for (ValueMapEntrySpecification vmes1 : vmes) {
						String[] ff = vmes1.getFrom();
						if (ff != null && ff.length > 0 && tValue.equals(ff[0])) {
							groupLabel.addLabel(vmes1.getTo());
						}
					}
				} else {
					RelabelSpecification[] rls = (RelabelSpecification[])d.findDescendantsOfType(RelabelSpecification.class);
					for(RelabelSpecification tmpRSpec: rls){
						String tmpValue = tmpRSpec.getFrom();
						if (tValue.equals(tmpValue)) {
							groupLabel.addLabel(tmpRSpec.getTo());
						}
					}//end for
				}// end  else
			}
		}
	}

	/** automatically handles prepending correct separator to markers
	 * and removing a separator if previous marker is removed
	 * 
	 * @param affixSpec - the affixspec for whose value is set, and will be removed
	 * @param isAdd - if true, called from add marker
	 */
	public static void addOrRemoveMarkerSeparatorAsNeeded(AffixSpecification affixSpec, boolean isAdd) {
		
		AffixSpecification[] allAffixes 
			= (AffixSpecification[]) affixSpec.getParent().findDescendantsOfType(AffixSpecification.class);
		if (isAdd){
			if (affixSpec != allAffixes[0] && allAffixes.length > 1) {
				String currValue = affixSpec.getValue();
				String sep = PTResUtil.getString("FootnoteSeparator"); //$NON-NLS-1$
				currValue = sep + currValue;
				affixSpec.setValue(currValue);
			} 
		} else { // removing if we are removing first marker of 2, also remove the seperator from the second, if it exists
			if (affixSpec == allAffixes[0] && allAffixes.length > 1){
				String nValue = allAffixes[1].getValue();
				String sep = PTResUtil.getString("FootnoteSeparator"); //$NON-NLS-1$
				if (nValue != null && nValue.startsWith(sep)){
					 nValue = nValue.substring(sep.length());
					 allAffixes[1].setValue(nValue);
				}
			}
		}
	}
	
	/** automatically handles prepending correct separator to markers
	 * and removing a separator if previous marker is removed
	 * 
	 * @param affixSpec - the text spec whose text is set, and will be removed
	 * @param isAdd - if true, called from add marker
	 */
	public static void addOrRemoveMarkerSeparatorAsNeeded(TextSpecification affixSpec, boolean isAdd) {
		TextSpecification[] sa = (TextSpecification[])affixSpec.getParent().findDescendantsOfType(TextSpecification.class);
        ArrayList allTextList = new ArrayList();
		for(TextSpecification tmp: sa){
		    if(tmp.getDefinesReference()!=null){
		        allTextList.add(tmp);
		    }
	    }
		if (isAdd){
			if (affixSpec != allTextList.get(0) && allTextList.size() > 1) {
				String currValue = affixSpec.getText();
				String sep = PTResUtil.getString("FootnoteSeparator"); //$NON-NLS-1$
				currValue = sep + currValue;
				affixSpec.setText(currValue);
			} 
		} else { // removing if we are removing first marker of 2, also remove the seperator from the second, if it exists
			if (affixSpec == (TextSpecification)allTextList.get(0) && allTextList.size() > 1){
				TextSpecification tmp = (TextSpecification)allTextList.get(1);
                String nValue = tmp.getText();
				String sep = PTResUtil.getString("FootnoteSeparator"); //$NON-NLS-1$
				if (nValue != null && nValue.startsWith(sep)){
					 nValue = nValue.substring(sep.length());
					 tmp.setText(nValue);
				}
			}
		}
	}

	public static void removeAffixFromParent(AffixSpecification affixSpec) {
		FormatSpecification parent = (FormatSpecification)affixSpec.getParent();
		AffixSpecification[] allAffixes = parent.getAffixes();
		for(int j = allAffixes.length -1;j >= 0;j--){
			parent.remove(allAffixes[j]);
		}
		for(int j = 0;j < allAffixes.length;j++){
			AffixSpecification tmp = allAffixes[j];
			if (tmp != affixSpec){
				parent.addAffix(tmp);
			}
		}
	}
	
	public static void removeTextFromParent(TextSpecification textSpec) {
		Specification uglySpec = textSpec.getParent();
		if( uglySpec instanceof LabelSpecification ){
			LabelSpecification parent = (LabelSpecification)uglySpec;
			TextSpecification[] allText = parent.getTextSpecifications();
			for(int j = allText.length -1;j >= 0;j--){
				parent.remove(allText[j]);
			}
			for(int j = 0;j < allText.length;j++){
				TextSpecification tmp = allText[j];
				if (tmp != textSpec){
					parent.addText(tmp);
				}
			}
		}
	}

	public static CategoricalDomainSpecification findCatDomainByVarRef(VisualizationSpecification visSpec, VariableSpecification selectedVariableSpec) {
		CategoricalDomainSpecification catDomain = null;
		CategoricalDomainSpecification[] allDomains = (CategoricalDomainSpecification[]) visSpec.findDescendantsOfType( CategoricalDomainSpecification.class );
		
		for ( CategoricalDomainSpecification cds : allDomains )
		{
			VariableReferenceSpecification     referencedVariables[] = cds.getVariableReferences();
			
			for(VariableReferenceSpecification varRef : referencedVariables){
				if (varRef.getReference() == selectedVariableSpec){
					catDomain = cds;
					break;
				}
			}
		}
		return catDomain;
	}

	public static void createOrModifyCatDomain(PTInfo ptInfo, String[] sortedItems) {
		VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
		VariableSpecification selectedVariableSpec = ptInfo.getSelectionMgr().getSelectedVariableSpec( ptInfo.getVisualizationSpecification() );
		CategoricalDomainSpecification catDomain = findCatDomainByVarRef(visSpec, selectedVariableSpec);
		if (catDomain == null) {
			catDomain = new CategoricalDomainSpecification();
			catDomain.addVariableReference(selectedVariableSpec);
			visSpec.addDomain(catDomain);
		}
		SimpleSortSpecification ss = (SimpleSortSpecification) catDomain.getSortChild();
		if (ss == null){
			ss = new SimpleSortSpecification(SortMethodType.CUSTOM);
			catDomain.setSortChild(ss);
		}
		ss.setCategoryOrder(sortedItems);
		selectedVariableSpec.setDomain(catDomain);
	}

	/**
	 * Determines the "to" relabel value corresponding to the specified from corresponding value if possible.
	 * @param specification
	 * @param from
	 * @param ptInfo
	 * @return the "to" value, or null if none is found
	 */
	public static String getRelabelToValue(VariableSpecification specification, String from, PTInfo ptInfo) {
		String to = null;
		FormatSpecification formatSpecification = specification.getDisplayFormatChild();
		if (formatSpecification == null) {
			return to;
		}
		RelabelSpecification[] relabeling = formatSpecification.getRelabeling();
		if (relabeling.length > 0) {
			for (RelabelSpecification relabelSpecification : relabeling) {
				if (relabelSpecification.getFrom().equals(from)) {
					to = relabelSpecification.getTo();
					break;
				}
			}
		} else if (specification instanceof SourceVariableSpecification) {
			Map<String, String> map = getRelabelsMap(ptInfo, (SourceVariableSpecification) specification);
			String string = map.get(from);
			if (string != null) {
				to = string;
			}
		}
		return to;
	}

	/**
	 * Determines the "from" relabel value corresponding to the specified to corresponding value if possible.
	 * @param specification
	 * @param to
	 * @param ptInfo
	 * @return the "from" value, or null if none is found
	 */
	public static String getRelabelFromValue(VariableSpecification specification, String to, PTInfo ptInfo) {
		String from = null;
		FormatSpecification formatSpecification = specification.getDisplayFormatChild();
		if (formatSpecification == null) {
			return from;
		}
		RelabelSpecification[] relabeling = formatSpecification.getRelabeling();
		if (relabeling.length > 0) {
			for (RelabelSpecification relabelSpecification : relabeling) {
				if (relabelSpecification.getTo().equals(to)) {
					from = relabelSpecification.getFrom();
					break;
				}
			}
		} else if (specification instanceof SourceVariableSpecification) {
			Map<String, String> map = getRelabelsMap(ptInfo, (SourceVariableSpecification) specification);
			Iterator<String> it = map.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				String string = map.get(key);
				if (string != null && string.equals(to)) {
					from = key;
					break;
				}
			}
		}
		return from;
	}

}
