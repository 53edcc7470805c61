package com.qualara.pivottable.util;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.documents.DataProcessor;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.StringComparator;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.awt.Color;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.UIManager;

public class EditorUtil {

	/** Returns a map from the values of the layer variable to their labels.
	 * @param xVar the layer variable
	 */
	public static Map<String, String> getRelabelsMap (PTInfo data, SourceVariableSpecification xVar) {
		// ordered map without duplicates
		Map<String,String> labelsHash = new TreeMap<String,String>(StringComparator.ASCENDING);

		String sourceName = xVar.getSourceName();
		VariableSpecification rv = xVar.getLabelVariable();
		if (rv == null)
			return null;
		String targetSourceName = rv.getId();
		if (targetSourceName == null || targetSourceName.length() == 0)
			return null;
		
		VizDataProcessor vizDP = data.getExternalDataSource();
		if (vizDP != null) {
			Collection<VizDataSource> c = vizDP.getSources();
			if (c.size() > 0) {			
				Iterator<VizDataSource> it = c.iterator();
				VizDataSource vds = it.next();			
				Iterator<?> vdsIt;
				try {
					vdsIt = vds.iterator(null);
					while (vdsIt.hasNext()) {
						Row r = (Row) vdsIt.next();
						String relabelKey = r.getString(sourceName);
						if (!labelsHash.containsKey(relabelKey)) 
							labelsHash.put(relabelKey, r.getString(targetSourceName));
					}
				} catch (VisualizationException e) {
					PvtLogger.printStackTrace(e);
				}
			}
		}
		else {
			DataSpecification ds = xVar.getSource();
			if (ds instanceof EmbeddedSourceSpecification) {	
				EmbeddedSourceSpecification ess = (EmbeddedSourceSpecification) ds;
				if (sourceName != null) {
					Object [] dataArray = ess.getData();
					int sourceCol = DataManager.getColumnBySourceName(ess, sourceName);
					int targetCol = DataManager.getColumnBySourceName(ess, targetSourceName);
					if ( sourceCol >= 0 &&
							sourceCol < dataArray.length &&
							targetCol >= 0 &&
							targetCol < dataArray.length ) {		
						Object keys = dataArray [sourceCol];
						Object vals = dataArray [targetCol];
						if (keys instanceof String[] && vals instanceof String[]) {
							String [] keysArray = (String []) keys;
							String [] valsArray = (String []) vals;
							for (int i=0; i < keysArray.length; i++) {
								if (!labelsHash.containsKey (keysArray[i])) 
									labelsHash.put (keysArray[i], valsArray[i]);
							}
						}
					}
				}				
			}
		}
		
		return labelsHash;
	}
	public static void setLabelValue (PTInfo data, SourceVariableSpecification xVar, String oldString, String newString) {

		String sourceName = xVar.getSourceName();
		VariableSpecification rv = xVar.getLabelVariable();
		if (rv == null)
			return;
		String targetSourceName = rv.getId();

		if (targetSourceName == null || targetSourceName.length() == 0)
			return;
	
		VizDataProcessor vizDP = data.getExternalDataSource();
		if (vizDP != null) {
			Collection<VizDataSource> c = vizDP.getSources();
			if (c.size() > 0) {			
				Iterator<VizDataSource> it = c.iterator();
				VizDataSource vds = it.next();			
				vds.changeAllStringValues(xVar.getId(), Double.valueOf(oldString), rv.getId(), newString);
			}
		}
		else {
			DataSpecification ds = xVar.getSource();
			if (ds instanceof EmbeddedSourceSpecification) {	
				EmbeddedSourceSpecification ess = (EmbeddedSourceSpecification) ds;
				if (sourceName != null) {
					Object [] dataArray = ess.getData();
					int sourceCol = DataManager.getColumnBySourceName(ess, sourceName);
					int targetCol = DataManager.getColumnBySourceName(ess, targetSourceName);
					if ( sourceCol >= 0 &&
							sourceCol < dataArray.length &&
							targetCol >= 0 &&
							targetCol < dataArray.length ) {		
						Object keys = dataArray [sourceCol];
						Object vals = dataArray [targetCol];
						if (keys instanceof String[] && vals instanceof String[]) {
							String [] keysArray = (String []) keys;
							String [] valsArray = (String []) vals;
							for (int i=0; i < keysArray.length; i++) {
								if (oldString.equals(keysArray[i]))
									valsArray[i] = newString;
							}
						}
					}
				}				
			}
		}
	}

	
	/**
	 * Get the Variable for this axis.
	 */
	public static VariableSpecification getVariableForTheAxis(AxisSpecification axis){
		VariableSpecification theVar = null;
		GraphSpecification graphSpec = (GraphSpecification)axis.findAncestorOfType(GraphSpecification.class);
		if (graphSpec == null)
			return theVar;
		Specification axisParent = axis.getParent();
		if (!(axisParent instanceof FacetLevelSpecification))
			return theVar;
		Integer levelsObj = ((FacetLevelSpecification) axisParent).getLevel();
		if (levelsObj == null)
			return theVar;
		
		ArrayList<Specification> vars = new ArrayList<Specification>();
		FacetingSpecification [] facets = (FacetingSpecification []) graphSpec.findDescendantsOfType(FacetingSpecification.class);
		if (facets.length > 0){
			CrossSpecification cross = (CrossSpecification) EditorUtil.findFirstDescendantOfType(facets[0], CrossSpecification.class);
			if (cross != null){
				Specification[] nests = cross.getChildren();
				if (nests != null && nests.length > 0){
					for (int i=0; i < nests.length; i++){
						if (nests[i] instanceof NestSpecification){
							vars.addAll(referencesToVariables(((NestSpecification)nests[i]).getOperands()));
						}
					}
					
				}
			}
		}
		int level = levelsObj.intValue() - 1;
		if (level >=0 && level < vars.size()){
			return (VariableSpecification) vars.get(level);
		}
		
		return theVar;
	}

	/** Returns true if the OS is Mac OS X.
	 * @return true / false
	 */
	public static boolean isMacOS () {
		boolean isMac = false;
		String osName = System.getProperty("os.name", "Windows");
		if (osName.toLowerCase().startsWith("mac os x")) {
			isMac = true;
		}

		return isMac;
	}

	/** Returns true if Mac version is leopard or later
	 */
	public static boolean isMacOSXLeopardOrLater( ) {
		boolean isMacOSXLeopardOrLater = false;
		if (isMacOS() == true) {
			String osVersion = System.getProperty("os.version", "");

			int lastDotPosition = osVersion.lastIndexOf(".");
			if (lastDotPosition != osVersion.indexOf(".")) {
				osVersion = osVersion.substring(0, lastDotPosition);
			}

			lastDotPosition = osVersion.lastIndexOf(".");
			int version = osVersion.length() - lastDotPosition - 1;
			if (version == 1 && Double.valueOf(osVersion).doubleValue() >= 10.5)
				isMacOSXLeopardOrLater = true;
			
			// Versions with more than one digit after the last dot are compared as strings
			if (version > 1 && osVersion.compareTo("10.10") >= 0) {
				isMacOSXLeopardOrLater = true;
			}
		}
		return isMacOSXLeopardOrLater;
	}
	
	/** Returns true if the SPSS plastic look and feel is loaded
	 */
	public static boolean isSPSSLookAndFeel() {
		boolean isSPSSLookAndFeel = false;
		String laf = UIManager.getLookAndFeel().getName();
		if(laf.contains("Plastic") || laf.contains("Cobalt")) isSPSSLookAndFeel = true;
		return isSPSSLookAndFeel;
	}
	
	
	/**
	 * This function marks a JButton as a help button.  If the OS is Mac OSX Leopard or later and the SPSS look and feel
	 * is not used, the button label is removed and the accessible name is set
	 * @param jb	the JButton
	 */
	public static void setupMacHelpButton (JButton jb) {
		jb.putClientProperty( "JButton.buttonType", "help" );
		if (EditorUtil.isMacOS() && EditorUtil.isMacOSXLeopardOrLater() && !EditorUtil.isSPSSLookAndFeel()) {
			jb.setText("");
			jb.getAccessibleContext().setAccessibleName(PTResUtil.getString("Help"));

		}
	
	}
	/**
	 * convenience method to get the footnote specification
	 * @param data
	 * @return
	 */
	public static FootnotesSpecification getFootnotesSpecification(PTInfo data){
		return BaseTableProperties.getFootnotesSpecification(data.getVisualizationSpecification());
	}
		
	/**
	 * convenience method 
	 * @param derivedVar
	 * @return the variable named between the parentheses of the derived value, or null
	 */
	public static VariableSpecification getMapValueVariable(DerivedVariableSpecification derivedVar)
	{
		VariableSpecification theVar = null;
		String exp = derivedVar.getValue();
		int index1 = exp.indexOf('(');
		int index2 = exp.indexOf(')');
		if (index1 <= -1 || index2 <= -1)
			return theVar;
		theVar = 
			(VariableSpecification)derivedVar.getTop().getSpecification(exp.substring(index1 + 1, index2));
		return theVar;
	}
	
	public static String getVarValue2ForVarValue1InDataSource (PTInfo data, SourceVariableSpecification xVar, SourceVariableSpecification yVar, String xValue) {
		String relabelLayer = null;
		String sourceName = xVar.getSourceName();
		String targetSourceName = yVar.getSourceName();
		if (sourceName == null || targetSourceName == null)
			return null;
		
		VizDataProcessor vizDP = data.getExternalDataSource();
		if (vizDP != null) {
			Collection<VizDataSource> c = vizDP.getSources();
			if (c.size() > 0) {			
				Iterator<VizDataSource> it = c.iterator();
				VizDataSource vds = it.next();			
				Iterator<?> vdsIt;
				try {
					if (vds.hasSourceName(sourceName) && vds.hasSourceName(targetSourceName)) {
						vdsIt = vds.iterator(null);
						while (vdsIt.hasNext()) {
							Row r = (Row) vdsIt.next();
							String xLabel = r.getString(sourceName);
							if (xLabel.equals(xValue)) {
								relabelLayer = r.getString(targetSourceName);
								break;
							}
						}
					}
				} catch (VisualizationException e) {
					PvtLogger.printStackTrace(e);
				}
			}
		}
		else {
			DataSpecification ds = xVar.getSource();
			if (ds instanceof EmbeddedSourceSpecification) {	
				EmbeddedSourceSpecification ess = (EmbeddedSourceSpecification) ds;
				Object [] dataArray = ess.getData();
				int sourceCol = DataManager.getColumnBySourceName(ess, sourceName);
				int targetCol = DataManager.getColumnBySourceName(ess, targetSourceName);
				if ( sourceCol >= 0 &&
						sourceCol < dataArray.length &&
						targetCol >= 0 &&
						targetCol < dataArray.length ) {		
					Object keys = dataArray [sourceCol];
					Object vals = dataArray [targetCol];
					if (keys instanceof String[] && vals instanceof String[]) {
						String [] keysArray = (String []) keys;
						String [] valsArray = (String []) vals;
						for (int i=0; i < keysArray.length; i++) {
							if (keysArray[i].equals(xValue)) {
								relabelLayer = valsArray[i];
								break;
							}			
						}
					}
				}	
			}
		}

		return relabelLayer;
	}
	

	/** Finds the parent cell using itemInfo and the current visual specification
	 * 
	 * @param selectItem 	the selected item
	 * @param ptInfo	the PivotTables object
	 * @return the cell properties holding a format, or null
	 */
	public static SetCellPropertiesSpecification findParentCellWithFormat( IPvtSelectItem selectItem, PTInfo ptInfo ) {
		SetCellPropertiesSpecification returnCellSpec = null;
		ItemInfo itemInfo = selectItem.getItemInfo();
		VisualizationSpecification visSpec = ptInfo.getVisualizationSpecification();
		GraphSpecification graphSpec = getFirstGraphSpec(visSpec);
		Specification spec = ItemInfoUtils.findSetCellProperties(itemInfo, ptInfo, true, false);
		
		if (spec != null) {
			SetFormatSpecification formatSpec = (SetFormatSpecification)EditorUtil.findFirstDescendantOfType(spec, SetFormatSpecification.class);
			if (formatSpec != null) {
				returnCellSpec = (SetCellPropertiesSpecification) spec;
			}

		}	
		if (returnCellSpec == null) {
			SetCellPropertiesSpecification globalCellSpec = BaseTableProperties.findGlobalSetCellPropertiesSpec (graphSpec);
			if (globalCellSpec != null) {
				SetFormatSpecification formatSpec = (SetFormatSpecification)EditorUtil.findFirstDescendantOfType(globalCellSpec, SetFormatSpecification.class);
				if (formatSpec != null) {

					returnCellSpec = globalCellSpec;
				}						
			}
		}
		
		return returnCellSpec;
	}
	/** returns true if there is a descendant FormatSpecification that is a number format
	 * 
	 * @param spec  A specification
	 * @return true / false
	 */
	public static boolean hasNumberFormat(Specification spec) {
		boolean returnValue = false;
		FormatSpecification[] formatSpec = (FormatSpecification[]) spec.findDescendantsOfType(FormatSpecification.class);
		for ( FormatSpecification fs : formatSpec ) {
			if (isNumberFormat(fs)) {
				returnValue = true;
				break;
			}
		}
		return returnValue;
	}
		
	/** Returns true if the format has no base format and no relabeling
	 * @param format
	 * @return
	 */
	public static boolean isNumberFormat(FormatSpecification format) {	
		boolean returnValue = false;
		if (format != null && format.getBaseFormat() == null) {
			String[] repl = format.getRelabeling();

			if (repl.length == 0) {
				returnValue = true;
			}
		}
		return returnValue;
	}
	
	public static String removeLocale(DecimalFormatSymbols dfs, String orig) {
		String returnValue = null;
		
		if (orig != null) {
			returnValue = orig.replace(dfs.getDecimalSeparator(), '.').replace(dfs.getMinusSign(), '-').trim();
		}
		
		return returnValue;
	}
		//returns the first FormatMapping with a matching key or null if no match
	public static FormatMappingSpecification findFormatMappingByFrom(FormatAestheticSpecification aesSpec, String fromStr){
		FormatMappingSpecification spec = null;
		if (fromStr == null)
			return spec;
		FormatMappingSpecification [] mappings = aesSpec.getAestheticMappings();
		String fromNStr = null;
		try {
			fromNStr = Integer.valueOf(fromStr).toString();
		} catch (NumberFormatException nfe) {
			//handle case of Double that is really an integer
			Double val = Double.valueOf(fromStr);
			fromNStr = String.valueOf(val.intValue());
		}

		for (int i=0; i < mappings.length; i++){
			String spefStr = mappings[i].getFrom().toString();
			if (fromNStr.equals(spefStr))
				return mappings[i];
		}
		return spec;
	}
	
	public static FormatAestheticSpecification getFormatAesSpecForItem(IPvtSelectItem selectedItem){
		FormatAestheticSpecification formatAesSpec = null;
		if (selectedItem != null){
			ItemInfo itemInfo = selectedItem.getItemInfo();
			formatAesSpec = getFormatAesSpecForItem(itemInfo);
		}
		return formatAesSpec;
	}
	
	public static FormatAestheticSpecification getFormatAesSpecForItem(ItemInfo itemInfo){
		FormatAestheticSpecification formatAesSpec = null;
		Specification spec = null;
		if (itemInfo != null){
			Identifier identifier = itemInfo.getIdentifier();
			if (identifier instanceof IntervalSpecification){
				spec = (Specification)findFirstDescendantOfType((IntervalSpecification)identifier, LabelingSpecification.class);
				formatAesSpec = ((LabelingSpecification)spec).getFormatAestheticChild();
			}
		}
		return formatAesSpec;
	}
	/**
	* Gets the FormatMappingSpecification corresponding to a selectedItem - and updates the datasource if necessary
	 * @param selectedItem
	 * @param ptInfo
	 * @return
	 */
	public static FormatMappingSpecification getFormatMappingForItem(IPvtSelectItem selectedItem, PTInfo ptInfo, FormatAestheticSpecification formatAesSpec, boolean createNewValues) {
		ItemInfo itemInfo = selectedItem.getItemInfo(); 
		return getFormatMappingForItem(itemInfo, ptInfo, formatAesSpec, createNewValues);
	}

	//Gets the FormatSpecification for an itemInfo from formatAesSpec object
	//this method may update the formatAesSpec as well as the Data source but does not add the FormatAesSpec to the visual spec
	public static FormatSpecification getFormatSpecForItem(IPvtSelectItem selectedItem, PTInfo ptInfo, FormatAestheticSpecification formatAesSpec, boolean createNewValues) {
		FormatSpecification formatSpec = null;
		FormatMappingSpecification formatMapSpec = getFormatMappingForItem(selectedItem, ptInfo, formatAesSpec, createNewValues);
		if (formatAesSpec != null ){
			if (formatMapSpec != null){
				formatSpec = formatMapSpec.getFormatChild();
			} else {
				Specification parent = formatAesSpec.getParent();
				if (parent instanceof LabelingSpecification){
					formatSpec = ((LabelingSpecification) parent).getFormatChild();
				}
			}
		}
		return formatSpec;
	}

	/**
	* Gets the FormatMappingSpecification corresponding to an itemInfo - and updates the datasource if necessary
	 * @param itemInfo
	 * @param ptInfo
	 * @return
	 */
	public static FormatMappingSpecification getFormatMappingForItem(ItemInfo itemInfo, PTInfo ptInfo, FormatAestheticSpecification formatAesSpec, boolean createNewValues) {
		if (itemInfo == null)
			return null;
		FormatMappingSpecification aesMap = null;

		int[] casesArray;
		int caseCell = -1;
		casesArray = (int[]) itemInfo.get(ItemInfo.CASES_KEY);
		if (casesArray != null && casesArray.length > 0){
			caseCell = casesArray[0];
		}

		SourceVariableSpecification var = (SourceVariableSpecification)formatAesSpec.getVariable();
		String dataStr = DataProcessor.getStringValue(caseCell, ptInfo, var);

		FormatMappingSpecification mapSpec = null;

		if (dataStr != null && dataStr.length() > 0 ){
		    mapSpec = findFormatMappingByFrom(formatAesSpec, dataStr);
		}
		if (dataStr != null){
		    			
			boolean valueInSource = false;
			if (dataStr.length() > 0){
				String sourceName = var.getSourceName();
				valueInSource = hasCellFormatValueInSource(ptInfo, sourceName, dataStr, caseCell);
			}
			if (!createNewValues || valueInSource){
				aesMap = mapSpec;
			}
			
			if (createNewValues && aesMap == null){
				String[] facetVars = DataManager.getFacetReferenceVariables(ptInfo);
				String[] facetVals = (String[]) itemInfo.get(ItemInfo.FACET_KEY);
				Map<String,String> nameValMap = DataManager.getNameValMap(facetVars, facetVals);
				String sourceName = var.getSourceName();
				String varValue = getNextFormatMappingFromValue(ptInfo, formatAesSpec, dataStr, var);
				DataProcessor.setSourceValueAt(ptInfo, sourceName, caseCell, nameValMap, varValue);
				aesMap = new FormatMappingSpecification();
				aesMap.setFrom(new DataValue(varValue));
				formatAesSpec.addAestheticMapping(aesMap);
				//get the format object from the source format object or create new format specification
				FormatSpecification formatSpec = null;
				if (mapSpec != null){
					formatSpec = (FormatSpecification)mapSpec.getFormatChild().clone();
				} else {
					formatSpec = new FormatSpecification();
				}
				aesMap.setFormatChild(formatSpec);
			}
		}

		return aesMap;
	}
	
	public static void updateLayerWhenEditEnd(VisualizationSpecification visSpec){
		LabelSpecification labelSpec = getLayerLabel(visSpec);
		if (labelSpec != null ){
			TextStyle textStyle = labelSpec.getStyle();
			if (textStyle != null){
				textStyle.setVisible(true);
			}
			FrameStyle frameStyle = labelSpec.getTextFrameStyle();
			if (frameStyle != null){
				frameStyle.setSecondaryColor(new Color(0,0,0,0));
			}
			
			if (labelSpec.getParent() instanceof LabelFrameSpecification){
				LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification)labelSpec.getParent();
				//If both the right and the width locations are set, the width location is removed
				LocationSpecification locationSpecWidth = labelFrameSpec.getLocation(LocationPartType.WIDTH);
				LocationSpecification locationSpecRight = labelFrameSpec.getLocation(LocationPartType.RIGHT);
				if (locationSpecRight !=null && locationSpecWidth != null){
					labelFrameSpec.remove(locationSpecWidth);
				}
				//Height should always be size to content
				LocationSpecification locationSpecHeight = labelFrameSpec.getLocation(LocationPartType.HEIGHT);
				if (locationSpecHeight != null){
					locationSpecHeight.setSizeToContent();
				}
			}	
				
		}		
	}
	/*
	 * Finds the label frames of the given purpose in the container.
	 */
	public static ArrayList<LabelFrameSpecification> findLabelFrames(ContainerFrameSpecification container, BaseTableProperties.FramePurposeType type){
		return BaseTableProperties.findLabelFrames(container, type);

	}

	public static boolean isSelectedItemOnRowHeader(IPvtSelectItem displayedItem) {
		ItemInfo itemInfo0 = displayedItem.getItemInfo(); 
		Identifier id = itemInfo0.getIdentifier();
		return isRowHeader(id);
	}
	
	public static boolean isRowHeader(Identifier ident) {

		boolean rowHeader = false;
		
		if (ident instanceof AxisSpecification){
			Specification  levelSpec = ((AxisSpecification)ident).findAncestorOfType(FacetLevelSpecification.class);
			if (levelSpec != null){
				rowHeader = BaseTableProperties.isFacetLevelOnRowHeader((FacetLevelSpecification) levelSpec);
			}
		}
		return rowHeader;
	}
	
	public static boolean isColumnHeader(Identifier ident) {
		boolean rowHeader = false;
		
		if (ident instanceof AxisSpecification){
			Specification  levelSpec = ((AxisSpecification)ident).findAncestorOfType(FacetLevelSpecification.class);
			if (levelSpec != null){
				rowHeader = !BaseTableProperties.isFacetLevelOnRowHeader((FacetLevelSpecification) levelSpec);
				
			}
		}
		return rowHeader;
	}
}
