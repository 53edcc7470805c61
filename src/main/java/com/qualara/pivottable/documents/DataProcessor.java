package com.qualara.pivottable.documents;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Row;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes edits to the first source of the external data processor when there is one. Otherwise it
 * writes to the embedded source specifications in the visualization specification.
 */
public class DataProcessor 
{

	/**
	 * 
	 * @param info pivot table info
	 * @param editorOrigItemsValues the selected items with their new values
	 * @param sourceVarName the variable name to set data for
	 * @param facetVars variables used in faceting
	 * @return true if changes were applied to a single item or to embedded data
	 */
	public boolean setDataValues(PTInfo info, Map<IPvtSelectItem, String > editorOrigItemsValues, String sourceVarName, ArrayList<Specification> facetVars) {
		boolean ret = false;
		Map<String, String> fixedVarsMap = new HashMap<String, String>();
		
		VisualizationSpecification viz = info.getVisualizationSpecification();
    	LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(viz);
		// check layer vars for values and put them into the map
		if (layerSpecs != null) {
			if (layerSpecs.length > 0) {
				for (int i = 0; i < layerSpecs.length; i++) {
					// only use source var specs
					if (layerSpecs[i].getVariable() instanceof SourceVariableSpecification) {
						String varName = layerSpecs[i].getVariable().getId();
						String layerValue = layerSpecs[i].getValue();
						// Layer values are keyed by variable id. They describe the cell being
						// edited and are used when a new row has to be created.
						fixedVarsMap.put(varName, layerValue); 
					}
				}
			}
		}
		
		// fixedVarsMap maps var id to value
		// check footnote var with empty value
		FootnotesSpecification fns = EditorUtil.getFootnotesSpecification(info);
		if (fns != null && fns.getVariable() != null) {
			String varName = fns.getVariable().getId();
			// The footnote variable gets "", so a newly created row has an empty footnote value.
			fixedVarsMap.put(varName, ""); // $NON-NLS-1$
		}

		if (editorOrigItemsValues.size() == 1) {
			// check if we are on a facet cell (where you have a set of variables)
			IPvtSelectItem selItem = (IPvtSelectItem)editorOrigItemsValues.keySet().iterator().next();
			// TODO: only if there is a faceting specification containing variable references

			Map<String,String> faceNameVal = DataManager.getNameValMap(facetVars, ((String[])selItem.getItemInfo().get(ItemInfo.FACET_KEY)));

	
			// This is added after the facet values, so layer and footnote values override a facet
			// value with the same name.
			faceNameVal.putAll(fixedVarsMap);
			
			// A case of -1 from getCaseFromItem makes setDataValue append a row instead of
			// updating one.
			setDataValue(info, selItem, sourceVarName, getCaseFromItem(selItem), faceNameVal, (String)editorOrigItemsValues.get(selItem));
			ret = true;
		} else {
			VizDataProcessor vdp = info.getExternalDataSource();
			if (vdp != null) {
				Collection<VizDataSource> sources = vdp.getSources();
				if (sources.size() > 0) {
					// Only the first source is edited, and ret stays false on this path.
					VizDataSource source = sources.iterator().next();
					
					Map<Integer, String>caseValueMap = new HashMap<Integer, String>();
					for(IPvtSelectItem item:editorOrigItemsValues.keySet()){
						int itemCase = getCaseFromItem(item);
						// Items without a case are skipped. Items with the same case collapse to a
						// single entry, keeping whichever value is put last.
						if (itemCase != -1)	{
							caseValueMap.put(itemCase, (String)editorOrigItemsValues.get(item));
						}
					}
					// get the source var
					SourceVariableSpecification sourceVar = getSourceVarForSourceName(viz, sourceVarName);
					double[] data = source.getDoubleColumn(sourceVarName);
					// Once any relabel exists on the variable, each edited value is stored as a
					// new relabel under a generated number rather than as text.
					if (hasRelabeling(info, sourceVarName)) {
						for(Integer caseNumber : caseValueMap.keySet()) {
							Double newVal = setStringValue(sourceVar, data, sourceVarName, caseNumber, (String)caseValueMap.get(caseNumber));
							data[caseNumber] = newVal;
						}
					} else {
						for(Integer caseNumber : caseValueMap.keySet()) {
							source.setStringValue(sourceVarName, caseNumber, (String)caseValueMap.get(caseNumber));
						}
					}
				}
			} else {
				// check if there are embedded source data specifications and if the target var is in there
				DataSpecification[] dss = (DataSpecification[]) info.getVisualizationSpecification().getDataSpecifications();
				for (DataSpecification ds : dss) {
					// TODO: put check or interface into data specs 
					if (ds instanceof EmbeddedSourceSpecification) {
						Map<String,String> faceNameVal = null;
						EmbeddedSourceSpecification spec = (EmbeddedSourceSpecification) ds;
						// get position of the referenced variable in the source data structure
						int iy = DataManager.getColumnBySourceName ( spec , sourceVarName);
						
						// data contains the source data information
						Object[] data = (spec).getData();
						// This spec does not hold the variable, so it is left alone. Every other
						// embedded spec that does hold it is still updated.
						if (iy < 0 || iy >= data.length) {
							// variable not found in this data source
						} else {
							Iterator<IPvtSelectItem> it= editorOrigItemsValues.keySet().iterator();
							while (it.hasNext()) {
								IPvtSelectItem selItem = it.next();
								// if we have more than one row selected we can get only the first one
								// to get the data at the right position in the source data
								if (faceNameVal == null) {
									faceNameVal = DataManager.getNameValMap(facetVars, ((String[])selItem.getItemInfo().get(ItemInfo.FACET_KEY)));
								}
								DataManager.setDataValue(editorOrigItemsValues.get(selItem), spec, faceNameVal, sourceVarName, getCaseFromItem(selItem));
							}	
							// Returns true even when a row was appended. In that case
							// getCaseFromItem gave -1.
							ret = true;
						}
					}
				}
			}

		}
		return ret;
	}
	
	
	/** 
	 * For this function it is necessary that all variables used within the facet are fixed.
	 * The faceting entry within the viz spec can be used.
	 * 
	 * @param info pivot table info to update the data in the viz spec
	 * @param selItem the table (cell) item 
	 * @param sourceVarName the variable name to set data for
	 * @param contentRow row index to set data at, -1 to add a row
	 * @param fixedVarsMap a map of extra fixed values for variables ad hoc (like the layer variables, not from spec)
	 * @param cval the new value
	 * 
	 * @return true if changes were applied otherwise false
	 */
	public boolean setDataValue(PTInfo info, IPvtSelectItem selItem, String sourceVarName, int contentRow, Map<String,String> fixedVarsMap, String cval) {
		boolean ret1 = false;
		// TODO: only if there is a faceting specification containing variable references
		VizDataProcessor vdp = info.getExternalDataSource();
		if (vdp != null) {
			Collection<VizDataSource> sources = vdp.getSources();
			if (sources.size() > 0) {
				VizDataSource source = sources.iterator().next();
				int dataSize = source.size();
				// Rows outside 0..size-1, other than -1, change nothing and return false.
				if (contentRow > -1 && contentRow < dataSize) {
					// update some value in the existing array
					// check for relabels and update the index
					double[] data = source.getDoubleColumn(sourceVarName);
					
					// The relabel path is taken only when the current number is already a
					// relabel's 'from' value. That relabel is then pointed at a new generated
					// number.
					if(cval != null && data != null && contentRow < data.length && hasRelabeling(info, sourceVarName, data[contentRow])) {
						data[contentRow] = setStringValue(getSourceVarForSourceName(info.getVisualizationSpecification(), sourceVarName), 
								data, sourceVarName, contentRow, cval);
					} else {
						// check for existing value and see if we need to remove data
						if (cval == null) {	
							// Deleting a value: a row that came from the source is marked with
							// -Double.MAX_VALUE. A row without cases is taken to be the last one,
							// so the size shrinks by one.
							int[] cases = (int[])selItem.getItemInfo().get(ItemInfo.CASES_KEY);
							if(cases != null && cases.length > 0){
								source.setDoubleValue(sourceVarName, contentRow, -Double.MAX_VALUE);
							}else{
								// the contentRow was impicitly at the end of the data source
								source.setSize(dataSize - 1);	
							}
						} else {
							try {
								// A non-null string offset means the cell is stored as text, so
								// the text is replaced as is.
								if (source.getStringValueOffset(sourceVarName, contentRow) != null) {
									source.setStringValue(sourceVarName, contentRow, cval);
								} else if (data != null && data.length == dataSize) {
									// the value is in double
									DecimalFormatSymbols symbols = new DecimalFormatSymbols(info.getVisualizationSpecification().getLocale());
									
									// Locale symbols are stripped before parsing. If parsing
									// fails, the catch below stores the input as text.
									data[contentRow] = Double.parseDouble(EditorUtil.removeLocale(symbols, cval));
								} else {
									// last hope to write a string to null cell
									source.setStringValue(sourceVarName, contentRow, cval);									
								}
							} catch (NumberFormatException nfe) {
								// last hope to write a string to null cell
								source.setStringValue(sourceVarName, contentRow, cval);
							}
						}
					}
					ret1 = true;
				} else if(contentRow == -1){
					//Add a row to the data and referring to the current item
					selItem.setCase(dataSize);
					// The item is pointed at index dataSize before the size grows. For example,
					// with size 10 the new row is 10 and the size becomes 11.
					source.setSize(dataSize + 1);
					source.setStringValue(sourceVarName, dataSize, cval);
						
					VisualizationSpecification viz = info.getVisualizationSpecification();
					// Each fixed value is written into the new row under its variable id.
					for(String key : fixedVarsMap.keySet()){
						String relName = fixedVarsMap.get(key);
						source.setStringValue(key, dataSize, relName);		
						
						VariableSpecification relVar = (VariableSpecification)viz.getSpecification( key );
						//Determine if this is the caseOrCat variable
						if(relVar instanceof SourceVariableSpecification){
							//Go through all the values to see if there is an entry
							VariableSpecification labelVar = relVar.getLabelVariable();
							if(labelVar != null){
								try {
									// get first entry with cat name and get the label value from the data
									Iterator<Row> rows = source.iterator(null);
									// The first row whose category equals the new value supplies
									// the label written into the new row.
									while(rows.hasNext()) {
										Object item = rows.next();
										Object catName = ((Row)item).getString(key);
										if(relName.equals(catName)) {
											cval = ((Row)item).getString(labelVar.getId());
											source.setStringValue(labelVar.getId(), dataSize, cval);
											// On the append path, true is returned only when a
											// label value was copied.
											ret1 = true;
											break;
										}
									}
								} catch (VisualizationException e) {
									e.printStackTrace();
								}
							}
						}
					}
					
					// Only the first format aesthetic found under an interval gets "" in the new
					// row.
					FormatAestheticSpecification[] theFAs = (FormatAestheticSpecification[])viz.findDescendantsOfType(FormatAestheticSpecification.class);
					for(FormatAestheticSpecification fas : theFAs){
						IntervalSpecification parentIS = (IntervalSpecification)fas.findAncestorOfType(IntervalSpecification.class);
						if(parentIS != null){
							//Add the empty string to the source
							source.setStringValue(fas.getVariable().getId(), dataSize, ""); //$NON-NLS-1$
							break;
						}
					}
				}
			}
		} else {
			// check if there are embedded source data specifications and if the target var is in there
			DataSpecification[] dss = (DataSpecification[]) info.getVisualizationSpecification().getDataSpecifications();
			for (DataSpecification ds : dss) {
				if (ds instanceof EmbeddedSourceSpecification) {
					EmbeddedSourceSpecification spec = (EmbeddedSourceSpecification) ds;
					// Only the first embedded spec is written, and only when there are fixed
					// values.
					if (fixedVarsMap.size() > 0 && sourceVarName != null) {
						DataManager.setDataValue(cval, spec, fixedVarsMap, sourceVarName, contentRow);
						return true;
					}

				}
			}			
		}
		return ret1;
	}

	/**
	 * removes the rows designated by the numbers in the list
	 * 
	 * @param info
	 * @param removelist
	 */
	public void removeRows (PTInfo info, ArrayList<Integer> removelist) {
		VizDataProcessor vdp = info.getExternalDataSource();
		if (vdp != null) {
			Collection<VizDataSource> sources = vdp.getSources();
			if (sources.size() > 0) {
				VizDataSource source = sources.iterator().next();
				// Only the first external source loses rows.
				source.removeRows(removelist);
			}
		} else {
			// check if there are embedded source data specifications and if the target var is in there
			DataSpecification[] dss = (DataSpecification[]) info.getVisualizationSpecification().getDataSpecifications();
			for (DataSpecification ds : dss) {
				if (ds instanceof EmbeddedSourceSpecification) {
					EmbeddedSourceSpecification spec = (EmbeddedSourceSpecification) ds;
					// Every embedded spec loses the same rows. DataManager.removeRows sorts
					// removelist in place.
					DataManager.removeRows(spec, removelist);
				}
			}			
		}

	}
/**
 * This method appends a string to the current data cell.
 */
	public boolean appendDataValue(PTInfo info, IPvtSelectItem selItem, String sourceVarName, int contentRow, Map<String,String> fixedVarsMap, String cval) {
		boolean ret1 = false;
		// TODO: only if there is a faceting specification containing variable references
		VizDataProcessor vdp = info.getExternalDataSource();
		if (vdp != null) {
			Collection<VizDataSource> sources = vdp.getSources();
			if (sources.size() > 0) {
				VizDataSource source = sources.iterator().next();
				int dataSize = source.size();
				if (contentRow > -1 && contentRow < dataSize) {
					// update some value in the existing source
					String oldVal = source.getStringValueOffset(sourceVarName, contentRow);
					
					// When there is no text, a number is rendered through an int cast, so 3.7
					// becomes "3". NaN becomes "", giving ",x".
					if(oldVal == null){
						double[] data = source.getDoubleColumn(sourceVarName);
						if (data!=null && contentRow < data.length){
							if(Double.isNaN(data[contentRow])){
								oldVal = "";
							}else{
								oldVal = String.valueOf((int)data[contentRow]);
							}
						}
					}
					if(oldVal != null){
						StringBuffer newVal = new StringBuffer(oldVal);
						newVal.append(",");
						newVal.append(cval);
						source.setStringValue(sourceVarName, contentRow, newVal.toString());
					}
					// Returns true for any row in range, even when nothing was written because no
					// old value was found.
					ret1 = true;
				}
			}
		} else {
			// check if there are embedded source data specifications and if the target var is in there
			DataSpecification[] dss = (DataSpecification[]) info.getVisualizationSpecification().getDataSpecifications();
			for (DataSpecification ds : dss) {
				if (ds instanceof EmbeddedSourceSpecification) {
					EmbeddedSourceSpecification spec = (EmbeddedSourceSpecification) ds;
					if (fixedVarsMap.size() > 0 && sourceVarName != null) {
						// getDataValue returns the relabeled display text, so the appended result
						// is built from what is displayed.
						String oldVal = DataManager.getDataValue(spec, sourceVarName, contentRow,info);
						StringBuffer newVal = new StringBuffer();
						newVal.append(oldVal);
						newVal.append(",");
						newVal.append(cval);
						
						DataManager.setDataValue(newVal.toString(), spec, fixedVarsMap, sourceVarName, contentRow);
						return true;
					}
				}
			}			
		}
		return ret1;
	}

	
	/**
	 * get the value from the data source
	 * 
	 * @param sourceRow
	 * @param info is the pivot table info
	 * @param sourceVar is the source data variable
	 * 
	 * @return String for the value in the source at sourceRow
	 */
	public static String getStringValue(int sourceRow, PTInfo info, SourceVariableSpecification sourceVar) {
		String strVal = null;
		
		// A negative row gives null.
		if (sourceRow >= 0) {
			VizDataProcessor vdp = info.getExternalDataSource();
			if (vdp == null) {
				// check if there are embedded source data specifications and if the target var is in there
				DataSpecification[] dss = (DataSpecification[]) info.getVisualizationSpecification().getDataSpecifications();
				for (DataSpecification ds : dss) {
					if (ds instanceof EmbeddedSourceSpecification) {
						// Only the first embedded spec is read.
						return DataManager.getDataValue((EmbeddedSourceSpecification) ds, sourceVar.getSourceName(), sourceRow, info);
					}
				}
				// no source available
				return strVal;
			}
			Collection<VizDataSource> sources = vdp.getSources();
			if (sources.size() > 0) {
				VizDataSource source = sources.iterator().next();
				
				strVal = source.getStringValueOffset(sourceVar.getSourceName(), sourceRow);
				if(strVal == null){
					//check for double
					double val = source.getDoubleValue(sourceVar.getSourceName(), sourceRow);
					if(Double.isNaN(val)){
						return strVal;
					}
					// Numbers come from String.valueOf(double), so 3 is returned as "3.0". NaN
					// gives null.
					strVal = String.valueOf(val);
				}
			}
		}
		return strVal;		
	}
	
	/**
	 * set value in the source
	 * 
	 * @param info is the pivot table info
	 * @param sourceVarName is the name of the source data variable
	 * @param sourceRow is the row number in the source not the spreadsheet
	 * @param fixedVarsMap is a map of varname/value pairs for the current (facet) row
	 * @param cval is the new value for the source cell
	 * 
	 * @return true if values changed otherwise false
	 */
	public static boolean setSourceValueAt(PTInfo info, String sourceVarName, int sourceRow, Map<String,String> fixedVarsMap, String cval) {
		boolean ret1 = false;
		VizDataProcessor vdp = info.getExternalDataSource();
		if (vdp != null) {
			Collection<VizDataSource> sources = vdp.getSources();
			if (sources.size() > 0) {
				VizDataSource source = sources.iterator().next();
				int dataSize = source.size();
				// Rows outside 0..size-1 are ignored and false is returned.
				if (sourceRow > -1 && sourceRow < dataSize) {
					// update some value in the existing array
					source.setStringValue(sourceVarName, sourceRow, cval);
					ret1 = true;
				}
			}
		} else {
			// check if there are embedded source data specifications and if the target var is in there
			DataSpecification[] dss = (DataSpecification[]) info.getVisualizationSpecification().getDataSpecifications();
			for (DataSpecification ds : dss) {
				if (ds instanceof EmbeddedSourceSpecification) {
					EmbeddedSourceSpecification spec = (EmbeddedSourceSpecification) ds;
					if (fixedVarsMap.size() > 0 && sourceVarName != null) {
						// In embedded data, sourceRow -1 appends a row through DataManager.
						DataManager.setDataValue(cval, spec, fixedVarsMap, sourceVarName, sourceRow);
						return true;
					}
				}
			}			
		}
		return ret1;		
	}

	
	
	/**
	 * A string value was typed by a user that may represent a double or a label
	 * If we have a label check for a specific relabel
	 * For a double check if we have a string value as a named double value 
	 * 
	 * @param var the source var for that value
	 * @param data the data for that var
	 * @param sourceVarName the name of that var
	 * @param sourceIndex the offset into the data
	 * @param value the displayed value for that index
	 * 
	 * @return the new double value for the data (could be very low or a specific value)
	 */
	private Double setStringValue(SourceVariableSpecification var, double[] data, String sourceVarName, int sourceIndex, String value) {
		SourceVariableSpecification sourceVar = var;
		RelabelSpecification newRelabel = null;
		// If var is null, this original value is returned unchanged and no relabel is created.
		double dataValue = data[sourceIndex];
		
		if (sourceVar != null) {
			RelabelSpecification[] srels = (RelabelSpecification[])sourceVar.findDescendantsOfType(RelabelSpecification.class);
			if (srels.length == 0) {
				FormatSpecification[] fs = (FormatSpecification[])sourceVar.findDescendantsOfType(FormatSpecification.class);
				FormatSpecification format = null;
				// A variable without relabels gets a format, created if missing, to hold the first
				// relabel.
				if (fs.length == 0) {
					format = new FormatSpecification();
					sourceVar.setDisplayFormatChild(format);
				} else {
					format = fs[0];
				}
				newRelabel = new RelabelSpecification();
				format.addRelabeling(newRelabel);
			} else {
				// A relabel whose 'from' equals the current number is reused. Otherwise a new one
				// joins the format that holds the first relabel.
				int relIdx = findFromValueIndex(srels, dataValue);
				if (relIdx == -1) {
					newRelabel = new RelabelSpecification();
					FormatSpecification parent = (FormatSpecification)srels[0].getParent();
					parent.addRelabeling(newRelabel);
				} else {
					newRelabel = srels[relIdx];
				}
			}
			// Every relabeled value is pushed to at most -1.89543732E100, so generated numbers
			// stay below any value above that.
			if (dataValue > -1.89543732E100) {
				dataValue = -1.89543732E100;
			}
			// check dataValue is unique and if not decrement it until it is unique
			dataValue = getUniqueRelabelValue(dataValue, data, sourceIndex);
			// remember the from and to value for the SPV and renderer
			newRelabel.setFrom(Double.toString(dataValue));
			// 'from' holds the generated number as text, and findFromValueIndex later parses it
			// back for exact comparison.
			newRelabel.setTo(value);
		}
		return dataValue;
	}

	/**
	 * True only if some relabel's 'from' parses to exactly dataValue.
	 */
	private boolean hasRelabeling(PTInfo info, String sourceVarName, double dataValue) {
		SourceVariableSpecification sourceVar = getSourceVarForSourceName(info.getVisualizationSpecification(), sourceVarName);
		if (sourceVar != null) {
			RelabelSpecification[] srels = (RelabelSpecification[])sourceVar.findDescendantsOfType(RelabelSpecification.class);
			int relIdx = findFromValueIndex(srels, dataValue);
			if (relIdx > -1) {
				return true;
			}
		}
		return false;
	}
	/**
	 * True if the variable has any relabel at all, whatever its value.
	 */
	private boolean hasRelabeling(PTInfo info, String sourceVarName) {
		SourceVariableSpecification sourceVar = getSourceVarForSourceName(info.getVisualizationSpecification(), sourceVarName);
		if (sourceVar != null) {
			RelabelSpecification[] srels = (RelabelSpecification[])sourceVar.findDescendantsOfType(RelabelSpecification.class);
			return srels.length > 0;
		}
		return false;
	}
	

	/**
	 * The first variable with this source name wins. Returns null when there is none.
	 */
	private SourceVariableSpecification getSourceVarForSourceName (VisualizationSpecification vs, String sourceVarName) {
		SourceVariableSpecification sv = null;

		SourceVariableSpecification[] variables = (SourceVariableSpecification[]) vs.findDescendantsOfType(SourceVariableSpecification.class);
		for (SourceVariableSpecification s : variables) {
			if (s.getSourceName().equals(sourceVarName)) {
				sv = s;
				break;
			}
		}
		return sv;
	}
	
	
	/**
	 * check if there is another variable value from the data array that is equal to dataValue
	 * if yes reduce dataValue by 10 to the power of 96 until it is unique and return it
	 * 
	 * @param dataValue value to check in the array
	 * @param data the data array
	 * @param sourceIndex skip this index when checking
	 */
	private double getUniqueRelabelValue(double dataValue, double[] data, int sourceIndex) {
		double ret = dataValue;
		boolean foundDup = true;
		
		// Each hit lowers the candidate by 1.0E96 and rescans from the start. For example, if
		// another row already holds -1.89543732E100, the result is -1.89543732E100 - 1.0E96.
		while (foundDup) {
			foundDup = false;
			int cindex = 0;
			for (double n: data) {
				// compare for double, both values are unmodified from the source data
				if (sourceIndex != cindex++) {
					if (n == ret) {
						foundDup = true;
						ret -= 1.0E96;
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * 
	 * @param srels has RelabelSpecification array from a source variable
	 * @param dataValue is a double that may be the 'from' value
	 * 
	 * @return index into the srels array for that 'from' value of the relabling, -1 if not found
	 */
	private int findFromValueIndex(RelabelSpecification[] srels, double dataValue) {
		int index = 0;
		int foundIdex = -1;
		
		for (RelabelSpecification element : srels) {
			try {
				// A 'from' value that is not a number is skipped. The first exact match wins.
				double lbl = Double.valueOf(element.getFrom());
				if(lbl == dataValue) {
					// got it
					foundIdex = index;
					break;
				}
			} catch (NumberFormatException nfe) {
				// 'from' value is not a number, skip it
			}
			index++;
		}
		return foundIdex;
	}

	/**Given an IPvtSelectItem parse out its case. (CaseOrCat)
	 * @param item the selectItem that is referring to a distinct case in the source.*/
	private int getCaseFromItem(IPvtSelectItem item) {
		int[] cases = (int[])item.getItemInfo().get(ItemInfo.CASES_KEY);
		int origCase = -1;
		// The first entry in CASES_KEY is preferred over the item's own case.
		if(cases != null && cases.length > 0){
			origCase = cases[0];
		}
		// This can still return -1, which callers read as "append a new row".
		if(origCase == -1){
			origCase = item.getCase();
		}
		return origCase;
	}
}
