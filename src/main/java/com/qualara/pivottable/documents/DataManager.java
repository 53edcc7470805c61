package com.qualara.pivottable.documents;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for embedded data, held column by column: data[column][row], with getNames()
 * giving the column names in the same order.
 */
public class DataManager {
	
	/**
	 * 
	 * @return list with variables which are used in axis shelf
	 */
    public static ArrayList<Specification> getFacetReferenceVariables(PTInfo info) {

    	// Empty when there is no faceting specification, so callers must accept an empty list.
    	ArrayList<Specification> refVars = new ArrayList<Specification>();

    	// only the nest specifications below the first faceting specification are used
    	FacetingSpecification[] fss = (FacetingSpecification[]) info.getVisualizationSpecification().findDescendantsOfType(FacetingSpecification.class);
    	// Only the first faceting specification is searched. Nests under any later one are
    	// ignored.
    	if (fss.length > 0) {
    		NestSpecification[] nss = (NestSpecification[]) fss[0].findDescendantsOfType(NestSpecification.class);
    		
    		for (NestSpecification ns : nss) {
    			for (Specification spec : ns.getOperands()) {
    				if (spec instanceof VariableReferenceSpecification) {
    					// The list order follows nest order and operand order. getNameValMap pairs
    					// these variables with facet values by that position.
    					refVars.add(((VariableReferenceSpecification)spec).getReference());
    				}
    			}
    		}
    	}
    	return refVars;
    }
 
    /**
     * 
     * @param vars variables used in faceting
     * @param values current row data
     * 
     * @return map with pairs: name=variable value
     */
    public static Map<String, String> getNameValMap(ArrayList<Specification> vars, String[] values) {
    	Map<String, String> theMap = new HashMap<String, String>();
    	int varSize = vars.size();
    	// Pairing is by position. Values past the end of vars are dropped, and vars past the end
    	// of values are never read.
    	for (int i = 0; i < values.length; i++) {
    		if (i < varSize) {
    			Specification spec = vars.get(i);
    			// A variable that is not a SourceVariableSpecification is skipped but still uses
    			// up its position. If two variables share a source name, the later value wins.
    			if (spec instanceof SourceVariableSpecification) {
    				String varName = ((SourceVariableSpecification) spec).getSourceName();
    				String val = values[i];
    				theMap.put(varName, val);
    			}
    		}
    	}
    	return theMap;
    }
    /**
     * sets a value in the embedded data, a new row is appended if contentRow is -1
     * 
     * @param theMap if empty only the cval will be used for a new row
     */
    public static void setDataValue(String cval, EmbeddedSourceSpecification spec, Map<String, String> theMap, String sourceVarName, int contentRow) {
    	VisualizationSpecification viz = spec.getTop();
    	Object[] data = (Object[]) spec.getData();
    	// this map is going to contain the name and the value of the next cell 
    	String[] keys = theMap.keySet().toArray(new String[theMap.size()]);
    	int[] index = new int[keys.length];
    	// keys and vals come from the same map, which is not changed in between, so keys[i] and
    	// vals[i] belong together.
    	Object[] vals = theMap.values().toArray();
    	// get the index of the (facet) variable to be updated according to the spec data
    	int ii = 0;
    	for (String key : keys) {
    		// getColumnBySourceName gives -1 for a name that is not a column. Every key must name
    		// a column before it is used as an index below.
    		index[ii] = getColumnBySourceName (spec, key);
    		ii++;
    	}
		int nkeys = index.length;
		// The row count is taken from the first column, so all columns must be the same length and
		// there must be at least one column.
		int nrecs = ((Object[]) data[0]).length;
		int iii = getColumnBySourceName (spec, sourceVarName);
    	if (contentRow == -1) {
    		// need a bigger array
        	String[][] newData = new String[data.length][ nrecs + 1 ];
        	for (int i=0; i < data.length; i++) {       		
        		newData[i] = new String[nrecs + 1];
        	}
        	// copy old data to new data
        	for (int i=0; i < data.length; i++) {
        		System.arraycopy( data[i], 0, newData[i], 0, nrecs );
        		// Every column gets "" in the new row. Only facet columns, label columns and the
        		// target column are filled in below.
        		newData[i][nrecs] = "";
        	}
        	String[] izData;
        	// default update for new entry
        	String[] labels = (String[]) spec.getNames();
        	for (int i = 0; i < nkeys; i++) {
            	newData[ index[i] ][ nrecs ] = (String) vals[i];
            	// look for a variable in the spec to get the unique label vars
            	VariableSpecification relVar = (VariableSpecification) viz.getSpecification( labels[index[i]] );
            	if (relVar instanceof SourceVariableSpecification) {

            		// get the optional label var
    	    		VariableSpecification labelVar = relVar.getLabelVariable();
    	    		if (labelVar != null) {
    	    			// variable has a unique labels, find it in data
                    	int uvIdx = -1;
                    	uvIdx = getColumnBySourceName (spec, labelVar.getId());
                    	// check if we have a match before processing
                    	if (uvIdx != index[i]) {
	            			izData = newData[ index[i] ];
	    	    			// izData also holds the new row at index nrecs. Earlier rows are
	    	    			// scanned first, so the label comes from the first existing row with
	    	    			// the same facet value. If none matches, the new row matches itself
	    	    			// and its label stays "".
	    	    			for (int iz = 0; iz < izData.length; iz++) {
	    	              		// no double null allowed
	                    		if (vals[i] != null) {
	    	    					if(((String) vals[i]).equals( izData[iz] )) {
	    	    						// found match, copy the label value
	    	    						newData[ uvIdx ][nrecs] = (String) newData[ uvIdx ][ iz ];
	    	    						break;
	    	    					}
	                    		}
	    	    			}
                    	}
    	    		}
            	}
        	}
        	// overwrite default new cell content with user entered value
        	newData[ iii ][ nrecs ] = cval;
        	// Only appending replaces the array. cval was written after the facet and label
        	// defaults, so it wins when sourceVarName is also one of the keys.
        	spec.setData(newData);
    	} else {
    		// just update some value in the existing array
        	Object[] izData = (Object[]) data[ iii ];
        	// The existing column array is changed in place. contentRow must lie in 0..nrecs-1.
        	izData[contentRow] = cval;
    	}
    }
    
    /**
     * remove rows from a data specification
     * 
     * @param spec is the data spec to be modified
     * @param removalList is a list of rows to remove
     */
    public static void removeRows(EmbeddedSourceSpecification spec, ArrayList<Integer> removalList) {
    	// sort the row list
    	Collections.sort(removalList);
    	// get array information and how many rows and columns
    	int rlSize = removalList.size();
    	Object[] data = (Object[]) spec.getData();
    	int nrecs = ((Object[]) data[0]).length;
    	// make a new smaller data array
    	String[][] newData = new String[data.length][ nrecs - rlSize ];
    	for (int i=0; i < data.length; i++) {       		
    		newData[i] = new String[nrecs - rlSize];
    	}
    	// de-register the removal rows
		boolean[] removed = new boolean[nrecs];
		// Indices must be distinct and lie in 0..nrecs-1. The sort above reorders the caller's
		// list in place.
		for (int o : removalList) {
			removed[o] = true;
		}
		// re-register the remaining rows
    	int newCount = 0;
    	// Remaining rows keep their order. For example, with 5 rows and removal list {1,3}, the
    	// new columns hold old rows 0, 2 and 4.
    	for (int row = 0; row < nrecs; row++) {
    		if (!removed[row]) {
	    		for(int iz = 0; iz < data.length; iz++) {
	    			newData[iz][newCount] = (String) ((Object[]) data[iz])[row];
	    		}
	    		newCount++;
    		}
    	}
    	// register the new data with the data spec
    	spec.setData(newData);
    }
    
    /**
     * gets the array column index for the variable with the name sourceName
     * 
     * @return the column index or -1 if not found
     */
	public static int getColumnBySourceName (EmbeddedSourceSpecification spec, String sourceName) {
		int iy = -1;
		// get the (embedded data) spec variable names
		String[] defVarNames = (String[]) spec.getNames();
		// get the index of the variable
		for (int i=0; i < defVarNames.length; i++) {
			String varName = (String)defVarNames[i];
			// The comparison is exact and case-sensitive, and the first column with a matching
			// name wins.
			if(varName.equals( sourceName )) {
				iy = i;
				break;
			}
		}
		return iy;
	}

	/**
	 * get value from a source or return null if target is invalid
	 * 
	 * @param spec the data source
	 * @param sourceVarName the name of the variable to get data from
	 * @param contentRow the row in the data source to get data from 
	 * @param info is the editor data
	 * @return String for the value in sourceRow/sourceVarName or null
	 */
	public static String getDataValue(EmbeddedSourceSpecification spec, String sourceVarName, int contentRow, PTInfo info) {
		String sourceValue = null;
		// get the source data column array
		Object[] data = (Object[]) spec.getData();
		// get th index into the array for the source variable name
		int iy = getColumnBySourceName(spec, sourceVarName);

		// A negative row gives null. For other rows, iy must be a valid column.
		if (contentRow > -1) {
			sourceValue = (String) ((Object[]) data[iy])[contentRow];
			if (sourceValue != null) {
				VariableSpecification sourceVar = (VariableSpecification) spec.getTop().getSpecification(sourceVarName);
				RelabelSpecification[] relabels = (RelabelSpecification[])sourceVar.findDescendantsOfType( RelabelSpecification.class );
				if (relabels.length > 0) {
					// we have a data array variable and a relabel container
					for (RelabelSpecification r : relabels) {
						// relabels are from original value to displayed value
						if (sourceValue.equals( r.getFrom() )) {
							// The loop continues after a match, so later relabels are tested
							// against the relabeled text. For example, "1"→"A" followed by "A"→"B"
							// turns 1 into "B".
							sourceValue = r.getTo();
						}
					}
				} else {
					// The editor's relabel map is consulted only when the variable has no relabels
					// of its own.
					if (sourceVar instanceof SourceVariableSpecification) {
						// get the original format values
						Map<String, String> map = EditorUtil.getRelabelsMap(info, (SourceVariableSpecification)sourceVar);
						if (map != null) {
							if (map.containsKey(sourceValue)) {
								sourceValue = map.get(sourceValue);
							}
						}
					}
				}
			}
		}
		return sourceValue;
	}
}
