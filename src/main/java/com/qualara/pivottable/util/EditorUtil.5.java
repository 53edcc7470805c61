package com.qualara.pivottable.util;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.GroupValueLabel;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.StringComparator;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class EditorUtil {

    public static void setLayerHeight(VisualizationSpecification vs) {
        JComboBox<String> c = new JComboBox<>(new String[]{"MY"});//$NON-NLS-1$
        int maxLayerHeight = 10;
        int stringHeight = c.getPreferredSize().height;
        LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(vs);
        if (layerSpecs != null && layerSpecs.length > 0) {
            for (LayerSpecification layerSpecification : layerSpecs) {
                VariableSpecification variableSpec = layerSpecification.getVariable();
                if (variableSpec instanceof SourceVariableSpecification && variableSpec.getLabel() != null) {
                    String[] splitStrings = variableSpec.getLabel().split("\\n");//$NON-NLS-1$
                    int labelHeight = stringHeight * splitStrings.length;
                    maxLayerHeight += labelHeight;
                }
            }
            setLayerLabelHeight(vs, maxLayerHeight);
        }
    }

    public static void setLayerHeightConsideringControlWidth(Visualization vis, PTInfo info) throws VisualizationException {
        VisualizationSpecification vs = vis.getSpecification();
        LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(vs);
        if (layerSpecs == null) {
            return;
        }
        if (layerSpecs.length < 1) {
            return;
        }
        List<VariableSpecification> varSpecs = new ArrayList<VariableSpecification>();
        Map<VariableSpecification, List<VariableSpecification>> varSpecMap = new HashMap<VariableSpecification, List<VariableSpecification>>();
        Map<VariableSpecification, List<LayerSpecification>> layerSpecMap = new HashMap<VariableSpecification, List<LayerSpecification>>();
        populateVariableAndLayerMaps(layerSpecs, varSpecs, varSpecMap, layerSpecMap);
        int maxWidth;
        synchronized (vis) {
            maxWidth = vis.getOutputWidth(info.getFontRenderContext());
        }
        int maxLayerHeight = 8;
        Font font = new JLabel().getFont();
        for (VariableSpecification variableSpec : varSpecs) {
            Dimension dim = findComboSize(info, varSpecMap, layerSpecMap, variableSpec);
            int nrTempRows = 1;
            if (font.getStringBounds(variableSpec.getLabel(), info.getFontRenderContext()).getWidth() + 30 > maxWidth) {
				nrTempRows = splitString(maxWidth - 30, variableSpec.getLabel(), font, Locale.getDefault()).length;
            }
            int labelHeight = dim.height * nrTempRows + 1;
            maxLayerHeight += labelHeight;
        }
        setLayerLabelHeight(vs, maxLayerHeight);
    }

    private static void populateVariableAndLayerMaps(LayerSpecification[] layerSpecs, List<VariableSpecification> varSpecs,
            Map<VariableSpecification, List<VariableSpecification>> varSpecMap, Map<VariableSpecification, List<LayerSpecification>> layerSpecMap) {
        for (LayerSpecification layerSpecification : layerSpecs) {
            VariableSpecification variableSpec = layerSpecification.getVariable();
            String label = variableSpec.getLabel();
            if (label != null && label.length() > 0 && variableSpec instanceof SourceVariableSpecification) {
                List<VariableSpecification> varList = new Vector<VariableSpecification>();
                varList.add(variableSpec);
                varSpecMap.put(variableSpec, varList);
                List<LayerSpecification> layerSpecList = new Vector<LayerSpecification>();
                layerSpecList.add(layerSpecification);
                layerSpecMap.put(variableSpec, layerSpecList);
                varSpecs.add(variableSpec);
            } else {
                if (variableSpec.getDependsOn() != null) {
                    // add the dependent variable and its layer to the lists of the variable it depends on
                    List<VariableSpecification> varList = varSpecMap.get(variableSpec.getDependsOn());
                    List<LayerSpecification> layerSpecList = layerSpecMap.get(variableSpec.getDependsOn());
                    if (varList != null && layerSpecList != null) {
                        varList.add(variableSpec);
                        layerSpecList.add(layerSpecification);
                    }
                }
            }
        }
    }

    private static Dimension findComboSize(PTInfo info, Map<VariableSpecification, List<VariableSpecification>> varSpecMap,
            Map<VariableSpecification, List<LayerSpecification>> layerSpecMap, VariableSpecification variableSpec) {
        Dimension dim;
        Map<String, GroupValueLabel> table = createLayerLabelMap(varSpecMap.get(variableSpec), layerSpecMap.get(variableSpec), info);
        Vector<String> comboLabels = new Vector<String>();
        Set<String> keySet = table.keySet();
        for (String key : keySet) {
            GroupValueLabel groupValueLabel = table.get(key);
            comboLabels.add(groupValueLabel.getLabel());
        }
        JComboBox<?> combo = new JComboBox(comboLabels);
        dim = combo.getPreferredSize();
        return dim;
    }

    private static Map<String, GroupValueLabel> createLayerLabelMap(List<VariableSpecification> varList,
            List<LayerSpecification> layerSpecList, PTInfo info) {
        Map<String, GroupValueLabel> table;
        VariableSpecification variableSpec = varList.get(0);
        Specification[] relabelSpecs = variableSpec.findDescendantsOfType(RelabelSpecification.class);
        if (relabelSpecs.length > 0) {
            String layersLabel = EditorUtil.getLayerGroupsLabel(layerSpecList.get(0));
            table = new TreeMap<String, GroupValueLabel>(StringComparator.ASCENDING);
            for (Specification spec : relabelSpecs) {
                RelabelSpecification relabel = (RelabelSpecification) spec;
                GroupValueLabel groupValueLabel = new GroupValueLabel();
                groupValueLabel.addValueLabel(relabel.getFrom(), layersLabel + relabel.getTo());
                table.put(relabel.getFrom(), groupValueLabel);
            }
        } else {
            table = EditorUtil.getRelabelsMap(info, varList, layerSpecList);
        }
        return table;
    }

    public static void setLayerLabelHeight(VisualizationSpecification vs, int maxHeight) {
        LabelSpecification layerLabel = EditorUtil.getLayerLabel(vs);
        if (layerLabel != null) {
            Specification parent = layerLabel.getParent();
            if (parent instanceof LabelFrameSpecification) {
                LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification) parent;
                LocationSpecification locationHeight = labelFrameSpec.getLocation(LocationPartType.HEIGHT);
                locationHeight.setFixedValue(new Length(String.valueOf(maxHeight)));
            }
            StyleSpecification styleSpec = layerLabel.getStyle("");//$NON-NLS-1$
            if (styleSpec == null) {
                styleSpec = new StyleSpecification();
                layerLabel.setStyle(styleSpec);
            }
            styleSpec.setVisible(false);
        }
        vs.fireSpecificationChangedEvent(new SpecificationChangeEvent(vs, "redraw chart"));//$NON-NLS-1$
    }

    public static LocationSpecification getLocationByPart(FrameSpecification spec, LocationPartType partType) {
        LocationSpecification locationSpecification;
        locationSpecification = null;
        for (LocationSpecification currentLocationSpec : spec.getLocations()) {
            if (currentLocationSpec.getPart() == partType) {
                locationSpecification = currentLocationSpec;
            }
        }
        return locationSpecification;
    }

    public static ArrayList<VariableSpecification> getDependsOnVars(VisualizationSpecification vs, VariableSpecification dependsOnVar) {
        ArrayList<VariableSpecification> dependsOnVars = new ArrayList<VariableSpecification>();
        VariableSpecification[] variableSpecs = (VariableSpecification[]) vs.findDescendantsOfType(VariableSpecification.class);
        dependsOnVars.add(dependsOnVar);
        for (VariableSpecification vc : variableSpecs) {
            if (vc.getDependsOn() == dependsOnVar) {
                dependsOnVars.add(vc);
            }
        }
        return dependsOnVars;
    }

    public static void ensureFacetLevels(PTInfo info) {
        ArrayList<Specification> facetRefVars = DataManager.getFacetReferenceVariables(info);
        int nLevels = facetRefVars.size();
        ArrayList<Integer> levels = new ArrayList<Integer>();
        for (int i = 1; i <= nLevels; i++) {
            levels.add(Integer.valueOf(i));
        }
        VisualizationSpecification vs = info.getVisualizationSpecification();
        FacetLevelSpecification[] facetLevels = (FacetLevelSpecification[]) vs.findDescendantsOfType(FacetLevelSpecification.class);
        for (FacetLevelSpecification facetLevelSpecification : facetLevels) {
            Integer level = facetLevelSpecification.getLevel();
            if (level != null) {
                levels.remove(level);
            }
        }
        HashMap<Specification, FacetLevelSpecification> varFacetLevelMap = info.getVarFacetLevelMap();
        FacetLayoutSpecification facetLayout = EditorUtil.getFirstGraphSpec(vs).getFacetLayoutChild();
        for (Integer level : levels) {
            Specification refVar = facetRefVars.get(level.intValue() - 1);
            if (refVar instanceof VariableSpecification) {
                FacetLevelSpecification facetLevelSpec = (FacetLevelSpecification) varFacetLevelMap.get(refVar);
                if (facetLevelSpec == null) {
                    facetLevelSpec = createDefaultFacetLevel(level, refVar);
                }
                facetLayout.addFacetLevel(facetLevelSpec);
            }
        }
    }

    public static FacetLevelSpecification createDefaultFacetLevel(Integer level, Specification refVar) {
        FacetLevelSpecification facetLevelSpec = new FacetLevelSpecification(level);
        facetLevelSpec.setGap(new Length("0pt")); //$NON-NLS-1$
        AxisSpecification axis = new AxisSpecification(true);
        facetLevelSpec.addAxis(axis);
        StyleSpecification axisStyle = new StyleSpecification();
        axis.setStyle(axisStyle);
        MajorTicksSpecification majorTicks = new MajorTicksSpecification();
        StyleSpecification style = new StyleSpecification();
        majorTicks.setStyle(style);
        majorTicks.setTickFrameStyle(new StyleSpecification());
        majorTicks.setMarkStyle(new StyleSpecification());
        majorTicks.setLabelAngle(0.0);
        majorTicks.setLength(new Length("0")); //$NON-NLS-1$
        axis.setMajorTickChild(majorTicks);
        if (refVar instanceof DerivedVariableSpecification) {
            DerivedVariableSpecification dVar = (DerivedVariableSpecification) refVar;
            if (dVar.getCategorical() != null && dVar.getCategorical() == Boolean.TRUE && dVar.getValue() != null
                    && dVar.getValue().startsWith("constant")) { //$NON-NLS-1$
                String label = PTResUtil.getString("DefaultDimensionLabele"); //$NON-NLS-1$
                LabelSpecification titleLabel = new LabelSpecification(label);
                StyleSpecification sStyle = new StyleSpecification();
                titleLabel.setStyle(sStyle);
                titleLabel.setTextFrameStyle(new StyleSpecification());
                axis.setLabel(titleLabel);
                style.setVisible(false);
            }
        }
        return facetLevelSpec;
    }

    public static ArrayList<SetCellPropertiesSpecification> getAllHiddenSetCellPropForRowAndCol(GraphSpecification gs) {
        ArrayList<SetCellPropertiesSpecification> zeroBases = new ArrayList<SetCellPropertiesSpecification>();
        ArrayList<SetCellPropertiesSpecification> retVals = EditorUtil.findSetCellPropertiesSpecsForRowOrCol(gs);
        for (SetCellPropertiesSpecification setCellPropertiesSpecification : retVals) {
            SetStyleSpecification setStyleSpec = BaseTableProperties.findSetStyleWithTarget(setCellPropertiesSpecification, gs);
            StyleSpecification style = setStyleSpec.getStyle();
            if (style.getVisible() != null) {
                if (!style.getVisible()) {
                    zeroBases.add(setCellPropertiesSpecification);
                }
            }
        }
        return zeroBases;
    }

    public static void hideCategory(VisualizationSpecification vs, SelectionMgr selMgr) {
        GraphSpecification rowOrColGraphSpec = EditorUtil.getFirstGraphSpec(vs);
        int level = getCurrentFacetLevel(selMgr);
        if (level < 1) {
            return;
        }
        String[] category = getCurrentCategory(selMgr);
        ArrayList<SetCellPropertiesSpecification> setPropSpecs = EditorUtil.findSetCellPropertiesSpecsForRowOrCol(rowOrColGraphSpec);
        SetCellPropertiesSpecification requiredSetPropSpec = null;
        int setPropVisibilityIndex = -1;
        int requiredRowColIndex = -1;
        ArrayList<VariableSpecification> facetRefVars = BaseTableProperties.getReferenceVariables(vs);
        for (int i = 0; i < setPropSpecs.size(); i++) {
            SetCellPropertiesSpecification setPropSpec = setPropSpecs.get(i);
            WhereSpecification whereSpec = (WhereSpecification) BaseTableProperties.findFirstDescendantOfType(setPropSpec, WhereSpecification.class);
            VariableSpecification varSpec = whereSpec.getVariableSpecification();
            int facetLevel = facetRefVars.indexOf(varSpec) + 1;
            String[] cat = whereSpec.getIncludeCategories();
            if (facetLevel == level) {
                if (BaseTableProperties.isMatch(cat, category)) {
                    requiredSetPropSpec = setPropSpec;
                    setPropVisibilityIndex = i;
                }
            } else {
                requiredRowColIndex = i;
            }
        }
        if (requiredSetPropSpec == null || requiredRowColIndex > setPropVisibilityIndex) {
            requiredSetPropSpec = BaseTableProperties.createSetCellProperties(rowOrColGraphSpec, level, category);
        }
        SetStyleSpecification requiredSetStyleSpec = BaseTableProperties.findSetStyleWithTarget(requiredSetPropSpec, rowOrColGraphSpec);
        if (requiredSetStyleSpec != null) {
            StyleSpecification styleSpec = requiredSetStyleSpec.getStyle();
            styleSpec.setVisible(false);
        }
    }

    public static boolean isLabelFrameParent(AbstractSpecification spec) {
        boolean labelFrameParent;
        labelFrameParent = false;
        Specification parent = spec.findAncestorOfType(LabelFrameSpecification.class);
        if (parent instanceof LabelFrameSpecification) {
            labelFrameParent = true;
        }
        return labelFrameParent;
    }

    // Maps the index of a row among the rows passing all category filters to its index in the full data.
    public static int getDataRowNumber(PTInfo info, int righClickedRowNumber) {
        VizDataProcessor vizDataProcessor = info.getExternalDataSource();
        if (vizDataProcessor != null) {
            VisualizationSpecification visSpec = info.getVisualizationSpecification();
            UserSourceSpecification[] sourceSpecs = (UserSourceSpecification[]) visSpec.findDescendantsOfType(UserSourceSpecification.class);
            for (UserSourceSpecification userSourceSpecification : sourceSpecs) {
                FilterSpecification[] filterSpecs = userSourceSpecification.getFilters();
                ArrayList<FilterSpecification> filters = new ArrayList<FilterSpecification>();
                ArrayList<String> filterCategories = new ArrayList<String>();
                for (FilterSpecification filterSpecification : filterSpecs) {
                    if (filterSpecification.getDomain() != null) {
                        filters.add(filterSpecification);
                        filterCategories.add(getDomainCategory(filterSpecification));
                    }
                }
                if (filters.size() == 0) {
                    return righClickedRowNumber;

                }
                Collection<VizDataSource> dataSources = vizDataProcessor.getSources();
                if (dataSources.size() > 0) {
                    VizDataSource dataSource = dataSources.iterator().next();
                    ArrayList<double[]> columns = new ArrayList<double[]>();
                    for (FilterSpecification f : filters) {
                        columns.add(dataSource.getDoubleColumn(f.getSourceName()));
                    }
                    int validRowCount = -1;
                    boolean match;
                    int categoriesSize = ((double[]) columns.get(0)).length;
                    for (int i = 0; i < categoriesSize; i++) {
                        match = true;
                        for (int j = 0; j < columns.size(); j++) {
                            match = match && filterCategories.get(j).equals(String.valueOf((int) ((double[]) columns.get(j))[i]));
                        }
                        if (match) {
                            validRowCount++;
                        }
                        if (righClickedRowNumber == validRowCount) {
                            return i;
                        }
                    }
                }
            }
        } else {

            Object[] data;
            int validRowCount;
            int dataLength;
            VisualizationSpecification vs = info.getVisualizationSpecification();
            List<DataSpecification> dataSpecs = vs.getDataSpecifications();
            for (DataSpecification dataSpec : dataSpecs) {
                if ((Object) dataSpec instanceof EmbeddedSourceSpecification) {
                    EmbeddedSourceSpecification esSpec = (EmbeddedSourceSpecification) (Object) dataSpec;
                    FilterSpecification[] filterSpecs = esSpec.getFilters();
                    ArrayList<FilterSpecification> filters = new ArrayList<FilterSpecification>();
                    ArrayList<String> filterCategories = new ArrayList<String>();
                    for (FilterSpecification filterSpecification : filterSpecs) {
                        if (filterSpecification.getDomain() != null) {
                            filters.add(filterSpecification);
                            filterCategories.add(getDomainCategory(filterSpecification));
                        }
                    }
                    if (filters.size() == 0) {
                        return righClickedRowNumber;
                    }

                    int matchingColumnIndexes[] = new int[filters.size()];
                    for (int i = 0; i < matchingColumnIndexes.length; i++) {
                        matchingColumnIndexes[i] = DataManager.getColumnBySourceName(esSpec, ((FilterSpecification) filters.get(i)).getSourceName());
                    }
                    data = esSpec.getData();
                    boolean match;
                    validRowCount = -1;
                    dataLength = ((Object[]) data[0]).length;
                    for (int i = 0; i < dataLength; i++) {
                        match = true;
                        for (int j = 0; j < matchingColumnIndexes.length; j++) {
                            match = match && filterCategories.get(j).equals(((Object[]) data[matchingColumnIndexes[j]])[i]);
                        }
                        if (match) {
                            validRowCount++;
                        }
                        if (righClickedRowNumber == validRowCount) {
                            return i;
                        }
                    }
                }
            }
        }
        return righClickedRowNumber;
    }

    public static String getDomainCategory(FilterSpecification fs) {
        String category = null;
        CategoricalDomainSpecification cds = (CategoricalDomainSpecification) fs.getDomain();
        if (cds != null) {
            Specification[] children = cds.getChildren();
            if (children.length > 0 && children[0] instanceof FixedCategorySpecification) {
                FixedCategorySpecification fcs = (FixedCategorySpecification) children[0];
                String[] categories = fcs.getCategories();
                if (categories != null && categories.length > 0) {
                    category = categories[0];
                }
            }
        }
        return category;
    }

    public static ArrayList<VariableSpecification> getReferenceVariables(PTInfo info) {
        VisualizationSpecification vs = info.getVisualizationSpecification();
        return BaseTableProperties.getReferenceVariables(vs);
    }

	public static void setMajorTicksVisibility(AbstractSpecification spec, boolean visible){
		MajorTicksSpecification majorTicks = (MajorTicksSpecification) findFirstDescendantOfType(spec, MajorTicksSpecification.class);
		if (majorTicks != null){
			StyleSpecification style = majorTicks.getStyle(""); //$NON-NLS-1$
			if (style != null){
				style.setVisible(visible);
			}
		}
	}

	public static String getDataCellValue(PTInfo info, IPvtSelectItem pvtSelectItem) {
	       return getDataCellValue(info, pvtSelectItem, true);
	}

	public static String getDataCellValue(PTInfo info, IPvtSelectItem pvtSelectItem, boolean stripEndingPeriod) {
		VisualizationSpecification vs = info.getVisualizationSpecification();
		int[] dataCases = (int[]) pvtSelectItem.getItemInfo().get(ItemInfo.CASES_KEY);
		int dataCase = -1;
		if (dataCases != null && dataCases.length > 0) {
			dataCase = dataCases[0];
		}
		String dimensionId = null;
		Specification[] layerSpecs = vs.findDescendantsOfType(LabelingSpecification.class);
		if (layerSpecs.length > 0) {
			VariableSpecification varSpec = ((LabelingSpecification) layerSpecs[0]).getVariable();
			if (varSpec instanceof SourceVariableSpecification) {
				dimensionId = ((SourceVariableSpecification) varSpec).getSourceName();
			}
		}
		return getDataCellValue(info, dimensionId, dataCase, stripEndingPeriod);
	}

	public static String getDimensionTitleValue(IPvtSelectItem pvtSelectItem, ArrayList<Specification> rowOrColVars, String dimensionTitle, PTInfo info) {
		String value = null;
		int rowOrColVarSize = rowOrColVars.size();
		String[] refVarScopeElements = (String[]) pvtSelectItem.getItemInfo().get(ItemInfo.FACET_KEY);
		int rowOrColFacetLevel = (refVarScopeElements == null) ? 0: refVarScopeElements.length;
		int rowOrColRefLevel = (rowOrColVarSize - rowOrColFacetLevel - 1 >= 0) ? (rowOrColVarSize - rowOrColFacetLevel - 1): 0 ;
		Specification refVar = rowOrColVars.get(rowOrColRefLevel);
		if (refVar instanceof SourceVariableSpecification) {
			SourceVariableSpecification sourceVarSpec = (SourceVariableSpecification) refVar;
			RelabelSpecification[] relabelSpecs = (RelabelSpecification[]) sourceVarSpec.findDescendantsOfType(RelabelSpecification.class);
			if (relabelSpecs != null && relabelSpecs.length > 0) {
				for (RelabelSpecification relabelSpecification : relabelSpecs) {
					if (relabelSpecification.getFrom() != null && relabelSpecification.getFrom().equals(dimensionTitle)) {
						return relabelSpecification.getTo();
					}
				}
			} else {
				Map<String, String> relabelsMap = getRelabelsMap(info, sourceVarSpec);
				String labelValue = relabelsMap.get(dimensionTitle);
				if (labelValue != null) {
					value = labelValue;
				}
			}
		} else if (refVar instanceof DerivedVariableSpecification) {
			DerivedVariableSpecification dVarSpec = (DerivedVariableSpecification) refVar;
			RelabelSpecification[] relabelSpecs = (RelabelSpecification[]) dVarSpec.findDescendantsOfType(RelabelSpecification.class);
			if (relabelSpecs != null && relabelSpecs.length > 0) {
				for (RelabelSpecification relabelSpecification : relabelSpecs) {
					if (relabelSpecification.getFrom() != null && relabelSpecification.getFrom().equals(dimensionTitle)) {
						return relabelSpecification.getTo();
					}
				}
			} else {
				String constantValue = dVarSpec.getValue();
				if (constantValue != null && constantValue.length() > 0 && constantValue.startsWith("constant(")) { //$NON-NLS-1$
				}
			}
		}
		return value;
	}
}
