package com.qualara.pivottable.util;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.documents.DataProcessor;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.util.TextWrapping;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class EditorUtil
{

	public static boolean hasCellFormatValueInSource(PTInfo ptInfo, String targetVariable, String targetValue, int skipRowIndex) {
		boolean 
			result = false;

		VizDataSource
			vds;
		
		VizDataProcessor
			dp;

		dp = ptInfo.getExternalDataSource();
		if (dp != null)
		{
			Collection<VizDataSource> sources = dp.getSources();
			
			if (sources.size() > 0)
			{
				// Only the first external source is checked
				vds = sources.iterator().next();
				int numRows = vds.size();
				for (int i=0; i<numRows; i++)
				{
					if (i!= skipRowIndex)
					{
						String source;
						
						// Prefer the string value
						source = vds.getStringValueOffset(targetVariable, i);
						
						// Otherwise fall back to the numeric value
						if (source == null)
						{
							double val = vds.getDoubleValue(targetVariable, i);
							if (!Double.isNaN(val))
							{
								source = String.valueOf(val);
							}
						}
									
						if (source!= null && intStrValueOf(source).equals(intStrValueOf(targetValue)))
						{
							result = true;
							break;
						}
					}
				}

			}
		}
		else
		{
			Collection<DataSpecification> dataSpecs = ptInfo.getVisualizationSpecification().getDataSpecifications();
			for (DataSpecification dataSpec : dataSpecs) {
				if (dataSpec instanceof EmbeddedSourceSpecification) {
					EmbeddedSourceSpecification src = (EmbeddedSourceSpecification)dataSpec;
					Object[] col = (Object[])src.getData()[0];
					int numRows = col.length;
					for (int i = 0; i<numRows; i++) {
						if (i != skipRowIndex) {
							String source = DataManager.getDataValue(src, targetVariable, i, ptInfo);
							if (source!=null && source.equals(targetValue)) {
								return true;
							}							
						}
					}
				}
			}
		}
	
		return result;
	}
	
    /**
	 * gather the selections from layers, if any
	 * @param ptInfo
	 * @param vItemInfo list to add the itemInfo items to
	 * @param vSelectItems a list to add the new selections items to
	 */
	public static void addLayerDataSelections(PTInfo ptInfo, ArrayList<ItemInfo> vItemInfo, ArrayList<IPvtSelectItem> vSelectItems){
		ArrayList<String> alLayerValues = ptInfo.getImageComponent().getActiveLayerValues();
		if( alLayerValues==null )
			return;
		ArrayList<Vector<String>> alLayerVectors = ptInfo.getImageComponent().getLayerVectors();
		ArrayList<Vector<LayerSpecification>> alLayerSpecs = ptInfo.getImageComponent().getLayerSpecs();
		if( alLayerVectors!=null && alLayerValues.size()==alLayerVectors.size() ){
			// we are potentially modifying these
			VisualizationSpecification spec = ptInfo.getVisualizationSpecification();
			if( alLayerVectors.size()>0 && alLayerSpecs.size()>0 ){
				String layer1Val = (String)alLayerValues.get(0);
				Vector<LayerSpecification> layer1Spec = (Vector<LayerSpecification>)alLayerSpecs.get(0);
				for(String val1:(Vector<String>)alLayerVectors.get(0) ){
					setActiveLayer(ptInfo, spec, layer1Spec, val1);
					if( alLayerVectors.size()>1 && alLayerSpecs.size()>1 ){
						String layer2Val = (String)alLayerValues.get(1);
						Vector<LayerSpecification> layer2Spec = (Vector<LayerSpecification>)alLayerSpecs.get(1);
						for(String val2:(Vector<String>)alLayerVectors.get(1) ){
							// if we passed over the already processed value, skip ahead
							if( val1.equals(layer1Val) && val2.equals(layer2Val) )
								continue;
							setActiveLayer(ptInfo, spec, layer2Spec, val2);
							if( alLayerVectors.size()>2 && alLayerSpecs.size()>2 ){
								String layer3Val = (String)alLayerValues.get(2);
								Vector<LayerSpecification> layer3Spec = (Vector<LayerSpecification>)alLayerSpecs.get(2);
								for(String val3:(Vector<String>)alLayerVectors.get(2) ){
									// if we passed over the already processed value, skip ahead
									if( val1.equals(layer1Val) && val2.equals(layer2Val) && val3.equals(layer3Val) )
										continue;
									setActiveLayer(ptInfo, spec, layer3Spec, val3);
									addLayerDataSelection(ptInfo, vItemInfo, vSelectItems);
								}
							}else{
								addLayerDataSelection(ptInfo, vItemInfo, vSelectItems);
							}
						}
					}else{
						// if we passed over the already processed value, skip ahead
						if( val1.equals(layer1Val) )
							continue;
						addLayerDataSelection(ptInfo, vItemInfo, vSelectItems);
					}
				}
			}
			// restore the current selected layer values
			for( int i=0; i<alLayerVectors.size(); i++ ){
				String layVal = (String)alLayerValues.get(i);
				setActiveLayer(ptInfo, spec, (Vector<LayerSpecification>)alLayerSpecs.get(i), layVal);
			}
		}
	}

	public static ArrayList<VariableSpecification> referencesToVariables(Specification[] specs) {
		if (specs == null || specs.length == 0)
			return null;
		ArrayList<VariableSpecification> vars = new ArrayList<VariableSpecification>();
		for (Specification spec : specs) {
			if (spec instanceof VariableSpecification)
				vars.add((VariableSpecification)spec);
			else if (spec instanceof VariableReferenceSpecification)
				vars.add(((VariableReferenceSpecification)spec).getReference());
		}
		return vars;
	}

	public static void realizeSelectionShape(PTInfo ptInfo) {
		SelectionMgr sm = ptInfo.getSelectionMgr();
		ArrayList<IPvtSelectItem> selectionShapeUnderItems = new ArrayList<IPvtSelectItem>();
		ArrayList<IPvtSelectItem> selectShapeItems = new ArrayList<IPvtSelectItem>();
		for (IPvtSelectItem item : sm)
		{
			if (item.getSelectionShape() != null)
			{
				selectionShapeUnderItems.addAll(item.getSelectedItemsUnderShape(ptInfo));
				selectShapeItems.add(item);
			}
		}
		sm.removeAll(selectShapeItems);
		sm.addAll(selectionShapeUnderItems);
	}

	/**
	 * Get the row variable names specified in a visualization specification.
	 * 
	 * <P>
	 * The following is a pattern of the specification: nest([variables for row], nest([variables
	 * for row], variables for column])).
	 * 
	 * <P>
	 * The following is an example.
	 * <table border="1" cellpadding="3" cellspacing="2">
	 * <tr>
	 * <td>aesthetics</td>
	 * </tr>
	 * <tr>
	 * <td>nest
	 * <table border="1" cellpadding="3" cellspacing="2">
	 * <tr>
	 * <td>variable reference</td>
	 * </tr>
	 * <tr>
	 * <td>source variable : <b>row1</b></td>
	 * </tr>
	 * </table>
	 * nest
	 * <table border="1" cellpadding="3" cellspacing="2">
	 * <tr>
	 * <td>variable reference</td>
	 * </tr>
	 * <tr>
	 * <td>source variable : row2</td>
	 * </tr>
	 * </table>
	 * <table border="1" cellpadding="3" cellspacing="2">
	 * <tr>
	 * <td>variable reference</td>
	 * </tr>
	 * <tr>
	 * <td>source variable : column</td>
	 * </tr>
	 * </table>
	 * </td>
	 * </tr>
	 * </table>
	 * 
	 * <P>
	 * This method supports only the two-depth case above. It collects the IDs of source variables
	 * referenced under the second nest statement.
	 * 
	 * @param spec
	 *            a visualization specification.
	 * @return IDs of rows variables.
	 */
	public static String[] getRowVariables(VisualizationSpecification spec) {
		List<String> rows = new ArrayList<String>();
		NestSpecification[] specs = (NestSpecification[]) spec.findDescendantsOfType(NestSpecification.class);
		if (specs.length == 2) {
			Specification[] descendants = specs[1]
					.findDescendantsOfType(VariableReferenceSpecification.class);
			for (Specification var : descendants) {
				if (var instanceof VariableReferenceSpecification) {
					VariableReferenceSpecification var2 = (VariableReferenceSpecification)var;
					VariableSpecification spec2 = var2.getReference();
					if (spec2 instanceof SourceVariableSpecification) {
						rows.add((var2.getReference()).getId());
					}
				}
			}
		}
		return rows.toArray(new String[rows.size()]);
	}
	
	/**
	 * Return current memory usage in kilobyte.
	 */
	public static long getUsedMemory() {
		Runtime runtime = Runtime.getRuntime();
		long usedMemory = (runtime.totalMemory() - runtime.freeMemory())/1000;
		return usedMemory;
	}
	
	private static void setActiveLayer(PTInfo ptInfo, VisualizationSpecification spec, Vector<LayerSpecification> layerSpecSet, String values){
		String[] valArray = values.split(";");
		int maxIndex = Math.min(layerSpecSet.size(), valArray.length);  // be safe
		LayerSpecification layerSpec;
		for (int i = 0; i < maxIndex; i++) {
			layerSpec = (LayerSpecification) spec.getSpecification(layerSpecSet.get(i).getId());
			if( layerSpec!=null )
				layerSpec.setValue(valArray[i]);
		}
		spec.fireSpecificationChangedEvent(new SpecificationChangeEvent(ptInfo, "redraw chart"));
	}
	
	private static void addLayerDataSelection(PTInfo ptInfo, ArrayList<ItemInfo> vItemInfo, ArrayList<IPvtSelectItem> vSelectItems){
		SelectionMgr selectionManager = ptInfo.getSelectionMgr();

		// build a separate set of infos from the given one, with the item part set to tickLabel
		ArrayList<ItemInfo> vInfos = new ArrayList<ItemInfo>();
		try{
			for( ItemInfo item:vItemInfo ){
				Map<Object,Object> filteredItemParts = new HashMap<Object,Object>();
				filteredItemParts.put(ItemInfo.PART_KEY, "tickLabel");
				int facetCount;
				String[] facets = (String[])item.get(ItemInfo.FACET_KEY);
				if( facets==null )
					facetCount = 0;
				else
					facetCount = facets.length;
				filteredItemParts.put(ItemInfo.FACET_KEY, new String[facetCount]);
				filteredItemParts.put(ItemInfo.TICKS_KEY, item.get(ItemInfo.TICKS_KEY));
				ItemInfo filteredItem = ItemInfo.makeItemInfo(item.getIdentifier().getId(), filteredItemParts);
				ItemInfo[] foundInfo;

				foundInfo = SelectionMgr.getInfo(filteredItem, ptInfo, true);
				if( foundInfo!=null && foundInfo.length>0 ){
					vInfos.add(foundInfo[0]);
				}
			}
		}catch(VisualizationException ve){
			ve.printStackTrace();
			return;
		}
		
		boolean scd = ptInfo.isXmlDirty();
		ptInfo.setXmlDirty(true);
		Shape headerShape = selectionManager.getSelectedDataShapeFromHeaderShape(ptInfo, vInfos, null, null, false, false);
		ptInfo.setXmlDirty(scd);
		ArrayList<IPvtSelectItem> selItems = ItemPicker.getPickedItems(headerShape, ptInfo);
		selItems = selectionManager.getUpdatedSelectionItems(selItems, ptInfo);
		vSelectItems.addAll(selItems);
	}
	
	private static void addSelectedShape(EditorHitInfo item, Rectangle selShape,
			Rectangle rectangle, ArrayList<Shape> shapeArray) {
		Rectangle bounds = item.getRectangle();
		if( bounds!=null ){
			if( !bounds.intersects(selShape) ) return;
			if( !rectangle.intersects(bounds) ) return;
			shapeArray.add(bounds);
		}
	}
	
	private static String getDataCellValue(PTInfo ptInfo, String data, int dataIndex, boolean showTo){
		String cellValue = null;
		VizDataProcessor dp;

		dp = ptInfo.getExternalDataSource();
		if (dp != null)
		{
			Collection<VizDataSource> sources = dp.getSources();
			if (sources.size() > 0)
			{
				// Only the first external source is used
				VizDataSource vds = sources.iterator().next();
				RelabelSpecification[] relabelSpecs;
				double[] col = vds.getDoubleColumn(data);
				if (dataIndex > -1 && dataIndex < col.length )
				{
					// Prefer the string value
					cellValue = vds.getStringValueOffset(data, dataIndex);
					
					// Otherwise fall back to the numeric column
					if (cellValue == null)
					{
						double num = col[vds.getRawRowIndex(dataIndex)];
						// If the data is relabeled, use that 
						VariableSpecification varSpec = 
							(VariableSpecification)ptInfo.getVisualizationSpecification().getSpecification(data);
						relabelSpecs = (RelabelSpecification[])varSpec.findDescendantsOfType(RelabelSpecification.class);
						if (relabelSpecs.length > 0) {
							for (RelabelSpecification relabelSpec : relabelSpecs) {
								if ( num == (double)Double.parseDouble(relabelSpec.getFrom())) {
									if (showTo)
										cellValue = relabelSpec.getTo();
									else
										cellValue = relabelSpec.getFrom();
									break;
								}
							}
						}
						// Otherwise, pull the value
						if (cellValue == null) {
							cellValue = getStringValue(ptInfo.getVisualizationSpecification().getLocale(), num);							
						}
					}
				}
			}
		}
		else
		{
			Collection<DataSpecification> dataSpecs = ptInfo.getVisualizationSpecification().getDataSpecifications();
			for (DataSpecification dataSpec : dataSpecs) {
				if (dataSpec instanceof EmbeddedSourceSpecification) {
					EmbeddedSourceSpecification src = (EmbeddedSourceSpecification)dataSpec;
					if (data != null)
					{
						cellValue = DataManager.getDataValue(src, data, dataIndex, ptInfo);
					}
				}
			}
		}

		return cellValue;
	}
	
	private static String getStringValue(Locale loc, double num) {
		String stringVal = null;
		if ( !Double.isNaN(num) && !Double.isInfinite(num)) {
			// truncate the double value into int (ex. 21.0 into 21)
			int intVal = (int)num;
			if (intVal == num) {
				stringVal = String.valueOf(intVal);
			}
		}
		if( stringVal==null ){
			if( loc!=null ){
				String numFormat = "%f";
				stringVal = String.format(loc, numFormat, num);
			}
			else
				stringVal = String.valueOf(num);
		}
		return stringVal;
	}
	
	private static int getCurrentFacetLevel(SelectionMgr sm){
		int level = 0;
		for(IPvtSelectItem spvtItem:sm){
			Identifier identifier = spvtItem.getItemInfo().getIdentifier();
			if( !(identifier instanceof AxisSpecification))
				continue;
			Specification parent = ((AxisSpecification)identifier).getParent();
			if( !(parent instanceof FacetLevelSpecification))
				continue;
			Integer faLev = ((FacetLevelSpecification)parent).getLevel();
			if( faLev!=null ){
				level = faLev.intValue();
				break;
			}
		}
		return level;
	}

	private static String[] getCurrentCategory(SelectionMgr sm){
		String[] category = null;
		for(IPvtSelectItem spvtItem:sm){
			ItemInfo iinfo = spvtItem.getItemInfo();
			if( iinfo.getIdentifier() instanceof AxisSpecification ){
				category = (String[])iinfo.get(ItemInfo.TICKS_KEY);
				break;
			}
		}
		return category;
	}

	private static void adjustCornerLabelLocVertIfNeeded(PTInfo ptInfo, LabelSpecification lSpec, boolean isCorner){
		if( isCorner ){
			String CVal = ptInfo.getDisplayedTableProperties().getLabelLocVertForCorner();
			if( lSpec!=null ){
				StyleSpecification style = lSpec.getStyle("");
				if( style!=null ){
					if( CVal.equals("positive") )
						style.setTextLocationVertical(RelativeLocationType.POSITIVE);
					else if( CVal.equals("negative") )
						style.setTextLocationVertical(RelativeLocationType.NEGATIVE);
					else if( CVal.equals("center") )
						style.setTextLocationVertical(RelativeLocationType.CENTER);
				}
			}
		}
	}

	private static boolean hasSingleInclude(WhereSpecification[] whereSpecs){
		boolean yes = true;
		// an include may hold more than one value
		for( WhereSpecification whereSpec:whereSpecs ){
			if( whereSpec.getIncludeCategories().length>1 ){
				yes = false;
				break;
			}
		}
		return yes;
	}

	private EditorUtil() {
		// instances not allowed
	}

	private static String intStrValueOf(String strVal) {
		String intStr = null;

		try 
		{
			intStr = Integer.valueOf(strVal).toString();
		}
		catch (NumberFormatException e)
		{
			// Not an int; try a String representation of a double (e.g., "1.0")
			
			try
			{
				double d = Double.valueOf(strVal).doubleValue();
				intStr = String.valueOf((int) d);
			}
			catch (NumberFormatException e2)
			{
				// Not a number at all (e.g., "1 - 2")
				
				PvtLogger.printStackTrace(e2);
			}
		}

		return intStr;
	}

	private static boolean isDataCellSetCellProperties(IntersectSpecification itcSpec) {
		CellPropertySpecification[] specs;
		SetCellPropertiesSpecification scp;
		boolean result = false;
		
		scp = (SetCellPropertiesSpecification)itcSpec.findAncestorOfType(SetCellPropertiesSpecification.class);
		specs = scp.getCellProperties();

		for (CellPropertySpecification spec : specs )
		{
			if (spec.getTarget() instanceof IntervalSpecification)
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	private static boolean isDataCellSetCellProperties(SetCellPropertiesSpecification scpSpec) {
		CellPropertySpecification[] specs;
		boolean result = false;
		
		specs = scpSpec.getCellProperties();

		for (CellPropertySpecification spec : specs )
		{
			if (spec.getTarget() instanceof IntervalSpecification)
			{
				result = true;
				break;
			}
		}
		
		return result;
	}

	public static boolean isTableCaption(PTInfo ptInfo, IPvtSelectItem selectItem) {
		
		boolean 
			isTitle = false;
		
		AbstractSpecification 
			spec;
		
		LabelFrameSpecification 
			frameSpec;

		// Identify a specification
		spec = (AbstractSpecification)ptInfo.
						   getVisualizationSpecification().
						   getSpecification(selectItem.getName());
		
		if (spec != null)
		{
			// Can be more than one ancestor of this type (e.g., footnote frame contains two 
			// LabelFrameSpecifications)
			frameSpec = (LabelFrameSpecification)spec.findAncestorOfType(LabelFrameSpecification.class);
			if (frameSpec != null)
			{
				isTitle = (frameSpec.getParent() instanceof ContainerFrameSpecification) && 
						  !isFootnoteFrame(frameSpec);
			}
		}
		
		return isTitle;
	}
	
	public static String[] splitString(int width, String labelValue, Font font, Locale locale){
		String[] split;
		FontRenderContext frc = new FontRenderContext(null, true, false); 
		TextContext tc = new TextContext(font, locale, frc);
		tc.setIgnoreNewLines(false);
		TextWrapping tw = new TextWrapping(labelValue, tc, width, 1000);
		split = tw.getResult();
		return split;
	}
	
	public static LocationSpecification createFixedLocationSpec(LocationPartType partType,
			String value) {
		LocationSpecification locSpec = new LocationSpecification(partType);
		locSpec.setFixedValue(new Length(value));
		return locSpec;
	}
	
	public static void addFixedLocation(FrameSpecification frameSpec, LocationPartType partType,
			String value) {
		frameSpec.addLocation(createFixedLocationSpec(partType, value));
	}
	
	public static FormatMappingSpecification createFormatMappingSpec(ItemInfo itemInfo, PTInfo ptInfo,
			FormatAestheticSpecification faSpec, int staveIndex, SourceVariableSpecification srcVarSpec, 
			String srcVar, FormatMappingSpecification mappingTemplate) {
		FormatMappingSpecification newRelMapping;
		FormatSpecification tmpFmtSpec;
		String tmpStr; 
		
		tmpStr = getNextFormatMappingFromValue(ptInfo, faSpec, srcVar, srcVarSpec);

		// Create a new format mapping specification
		newRelMapping = new FormatMappingSpecification(); 
		newRelMapping.setFrom(new DataValue(tmpStr));
		faSpec.addAestheticMapping(newRelMapping);
		
		tmpFmtSpec = null;
		if (mappingTemplate != null)
		{
			// Create clone from the template
			tmpFmtSpec = (FormatSpecification)(mappingTemplate.getFormatChild().clone());
		}
		else
		{
			// Create clone from parent template
			Specification parent = faSpec.getParent();
			if (parent instanceof LabelingSpecification)
			{
				LabelingSpecification labeling = (LabelingSpecification)parent;
				FormatSpecification parentTemplate = labeling.getFormatChild();
				if (parentTemplate != null)
				{
					tmpFmtSpec = (FormatSpecification)parentTemplate.clone();
				}
			}
			if (tmpFmtSpec == null) {
				tmpFmtSpec = new FormatSpecification();
			}
		}
		
		newRelMapping.setFormatChild(tmpFmtSpec);

		// Write the new value into the source data
		Map<Object, String> nameValMap;
		
		nameValMap = DataManager.getNameValMap(DataManager.getFacetReferenceVariables(ptInfo), 
											   (String[])itemInfo.get(ItemInfo.FACET_KEY));
		
		DataProcessor.setSourceValueAt(ptInfo, srcVarSpec.getSourceName(), 
														staveIndex, nameValMap, tmpStr); 
		return newRelMapping;
	}
	
	public static String getNextFormatMappingFromValue(PTInfo ptInfo, FormatAestheticSpecification faSpec, 
			String srcVar, SourceVariableSpecification srcVarSpec) {
		int min = 100;
		FormatMappingSpecification[] mappingSpecs;

		mappingSpecs = faSpec.getAestheticMappings();
		if (mappingSpecs.length > 0) {
			int[] values = new int[mappingSpecs.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = Integer.parseInt(mappingSpecs[i].getFrom().toString());
			}
			Arrays.sort(values);
			if (faSpec.findDescendantsOfType(AffixSpecification.class).length > 0) {
				min = values[values.length-1] + 1;
			}
			else {
				min = values[values.length-1] + 100;
			}
		}
		else {
			String sourceVarVal = DataProcessor.getStringValue(0, ptInfo, srcVarSpec);
			if (sourceVarVal != null) {
				min += (int)Double.parseDouble(sourceVarVal);
			}
		}
		
		return String.valueOf(min);
	}
		
}
