/*
 * Exposes one pivot-table dimension (a row, column or layer facet made of one or more variables)
 * to scripting, so callers can read and change its name, label visibility, category values and
 * current category, or move it to another facet. Every read and edit goes through the
 * visualization specification held by the table editor's PTInfo, and most edits end with
 * fireSpecificationChange so listeners redraw. Row and column lookups map a variable to its facet
 * level through getFacetLevelSpec. Layer dimensions take separate paths for labels, category text
 * and the current category.
 */
package com.qualara.pivottable.scripting;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.TableEditor;
import com.qualara.pivottable.gui.GroupValueLabel;
import com.qualara.pivottable.gui.LayersControl;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.facet.MoveFacetDimensionAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Dimension {

    private final TableEditor tableEditor;
    /**
     * Only the first and last entries are read directly, so an empty array makes most methods
     * throw ArrayIndexOutOfBoundsException.
     */
    private final VariableSpecification[] variables;
    private final ItemInfoUtils itemInfoUtils;
    /**
     * Starts at 0 and changes only through setCurrentCategory; it is never read back from the
     * specification.
     */
    private int currentIndex;
    /**
     * Position of this dimension inside its facet, used as the move source in moveDimension and as
     * the layer slot in setCurrentCategory.
     */
    private int dimensionIndex;
    /**
     * Fixed at construction from the facet type; moveDimension leaves both this flag and fType
     * unchanged.
     */
    private boolean mIsLayerDimension;

    private FacetType fType;

    /**
     * Creates a new Dimension
     *
     * @param pivotTableEditor  - used for making changes to the table
     * @param variables         - the variables that make up the dimension
     * @param facetTypeOfVar    - Layer/Row/Column type for the variable
     * @param dimensionIndex    - index of the dimension within its facet type
     */
    public Dimension(TableEditor pivotTableEditor, VariableSpecification[] variables, FacetType facetTypeOfVar, int dimensionIndex) {
        this.tableEditor = pivotTableEditor;
        this.variables = variables;
        // Bound to the PTInfo the editor returns at construction time and reused for every later
        // visibility and value lookup.
        itemInfoUtils = new ItemInfoUtils(pivotTableEditor.getPivotTableInfo());

        this.fType = facetTypeOfVar;
        this.mIsLayerDimension = fType == FacetType.LAYER ? true : false;
        this.dimensionIndex = dimensionIndex;
    }

    /**
     * Hides the dimension name.
     */
    public void HideLabel() {
        setDimensionNameVisibility(false);
    }

    /**
     * Layer dimensions toggle the shared layer label frame, while row and column dimensions toggle
     * the axis of the last variable and that axis's label.
     */
    private void setDimensionNameVisibility(boolean visible) {

        if (mIsLayerDimension) {
            // Only the first label frame whose label purpose is LAYER is changed because of the
            // break; if none matches, nothing changes but listeners are still notified.
            LabelFrameSpecification[] labelFrameSpecs = (LabelFrameSpecification[]) tableEditor.getPivotTableInfo().getVisualizationSpecification().findTrueDescendantsOfType(LabelFrameSpecification.class);
            for (LabelFrameSpecification labelFrameSpecification : labelFrameSpecs) {
                if (labelFrameSpecification.getLabelChild().getLabelPurpose() == LabelPurposeType.LAYER) {
                    StyleSpecification style = labelFrameSpecification.getStyle();
                    style.setVisible(visible);
                    break;
                }
            }
        } else {
            // Just target the last variable
            FacetLevelSpecification variableLevelSpec = getFacetLevelSpec(variables[variables.length - 1]);
            if (variableLevelSpec == null) {
                // Returning here skips fireSpecificationChange, since nothing was edited.
                return;
            }
            AxisSpecification[] axises = variableLevelSpec.getAxis();
            if (axises.length > 0) {
                AxisSpecification axis = axises[0]; // there should only be 1 axis
                // set the style visibility of the label and/or major tick
                itemInfoUtils.setVisibilityViaStyle(axis, visible);
                if (axis.getLabel() != null) {
                    itemInfoUtils.setVisibilityViaStyle(axis.getLabel(), visible);
                }
            }
        }

        // Reached on the layer path and on the row/column path only when a facet level was found.
        tableEditor.fireSpecificationChange();
    }

    protected FacetLevelSpecification getFacetLevelSpec() {
        // Same lookup as setDimensionNameVisibility, using the last variable; null when that
        // variable is not a reference variable.
        FacetLevelSpecification variableLevelSpec = getFacetLevelSpec(variables[variables.length - 1]);
        return variableLevelSpec;

    }

    /**
     * Finds the FacetLevelSpecification for the given variable, or null if it
     * is not one of the reference variables.
     */
    private FacetLevelSpecification getFacetLevelSpec(VariableSpecification var) {

        VisualizationSpecification viz = tableEditor.getPivotTableInfo().getVisualizationSpecification();

        // A 1-based level index, or -1 when the variable is not a reference variable, in which
        // case no facet level is searched.
        int index = getFacetLevelIndex(var);
        if (index < 0) {
            return null;
        }

        GraphSpecification rootGraphSpec = EditorUtil.getFirstGraphSpec(viz);
        return EditorUtil.findFacetLevelSpec(rootGraphSpec, index);
    }

    private int getFacetLevelIndex(VariableSpecification var) {
        ArrayList<VariableSpecification> variables = EditorUtil.getReferenceVariables(tableEditor.getPivotTableInfo());

        for (int i = 0; i < variables.size(); i++) {
            // Matches by reference, not equals, so a copy of the spec object is not found; the
            // third reference variable gives index 3.
            if (variables.get(i) == var) {
                return i + 1;
            }
        }
        return -1;
    }

    public void MoveToColumn(int position) {

        moveDimension(FacetType.COLUMN, position);

    }

    private void moveDimension(FacetType facetType, int position) {
        // The source is this dimension's recorded facet and index; the target is the requested
        // facet and position.
        MoveFacetDimensionAction moveAction = new MoveFacetDimensionAction(this.fType, this.dimensionIndex, facetType, position);

        PTInfo ptInfo = tableEditor.getPivotTableInfo();
        try {
            // Layer targets are augmented from the live visualization before the action modifies
            // the specification.
            moveAction.augmentPreferredLayerTargets(ptInfo.getVisualization());

            // apply the action to the spec
            VisualizationSpecification root = ptInfo.getVisualizationSpecification();
            moveAction.modify(root);

            // reapply the table look, too, after edit
            ptInfo.getDisplayedTableProperties().reapplyTableLookAfterPivoting(root);

            // notify listeners about spec change
            tableEditor.fireSpecificationChange();
        } catch (VisualizationException ex) {
            // The exception is only printed; callers get no signal, and if it arises before the
            // notify step no change event is fired.
            ex.printStackTrace();
        }

    }

    private FacetDimensionAssignment getAssignment() {
        // Built fresh on each call from the faceting child of the first graph spec, so it reflects
        // the current layout rather than fType.
        GraphSpecification rootGraphSpec = EditorUtil.getFirstGraphSpec(tableEditor.getPivotTableInfo().
                getVisualizationSpecification());
        FacetDimensionAssignment assignment =
                new FacetDimensionAssignment(rootGraphSpec.getFacetingChild());
        return assignment;
    }

    public void MoveToLayer(int position) {
        moveDimension(FacetType.LAYER, position);
    }

    public void MoveToRow(int position) {
        moveDimension(FacetType.ROW, position);

    }

    public void ShowLabel() {

        setDimensionNameVisibility(true);
    }

    /**
     * @param categoryIndex
     * @return the displayed value of the category at the given index
     */
    public String getCategoryValueAt(int categoryIndex) {

        //Special handling for a Layer Dimension
        if (mIsLayerDimension) {
            // Layer category text comes from the relabel map of the layer group that starts with
            // this dimension's first variable.
            PTInfo info = tableEditor.getPivotTableInfo();
            LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(info.getVisualizationSpecification());
            if (layerSpecs != null) {
                ArrayList labeledVars = new ArrayList<>();
                Map groupVarsByVar = new HashMap<>();
                Map groupLayersByVar = new HashMap<>();
                // group each labeled source variable with the variables and layers depending on it
                for (LayerSpecification layerSpec : layerSpecs) {
                    VariableSpecification var = layerSpec.getVariable();
                    String label = var.getLabel();
                    // A labeled source variable opens a new group keyed by itself; later layers
                    // whose variable depends on it join that group.
                    if (label != null && label.length() > 0 && var instanceof SourceVariableSpecification) {
                        Vector groupVars = new Vector<>();
                        groupVars.add(var);
                        groupVarsByVar.put(var, groupVars);
                        Vector groupLayers = new Vector<>();
                        groupLayers.add(layerSpec);
                        groupLayersByVar.put(var, groupLayers);
                        labeledVars.add(var);
                    } else if (var.getDependsOn() != null) {
                        // A dependent layer is dropped when its parent was not already grouped,
                        // for example when it comes before the parent in layerSpecs.
                        Vector groupVars = (Vector) groupVarsByVar.get(var.getDependsOn());
                        Vector groupLayers = (Vector) groupLayersByVar.get(var.getDependsOn());
                        if (groupVars != null && groupLayers != null) {
                            groupVars.add(var);
                            groupLayers.add(layerSpec);
                        }
                    }
                }
                for (VariableSpecification labeledVar : (ArrayList<VariableSpecification>) labeledVars) {
                    // Compared by reference with the first variable; labeled variables belonging
                    // to other dimensions are skipped.
                    if (labeledVar == variables[0]) {
                        Map relabels = EditorUtil.getRelabelsMap(info, (List) groupVarsByVar.get(labeledVar),
                                (List) groupLayersByVar.get(labeledVar));
                        // Listeners are notified here even though this method only reads the
                        // relabels.
                        tableEditor.fireSpecificationChange();
                        // Relabels are keyed by the category index as a decimal string, so index 2
                        // looks up "2".
                        String key = Integer.toString(categoryIndex);
                        GroupValueLabel groupValueLabel = (GroupValueLabel) relabels.get(key);
                        return groupValueLabel.toString();
                    }
                }
            }
            // Empty when there are no layer specs or the first variable starts no labeled group.
            return "";
        }

        // Raw category value; an index outside the value array throws
        // ArrayIndexOutOfBoundsException.
        String actualValue = getActualValues()[categoryIndex];

        FacetLevelSpecification variableLevelSpec = getFacetLevelSpec(variables[0]);
        if (variableLevelSpec == null) {
            // Without a facet level, the value is relabeled straight from the variable.
            return ItemInfoUtils.getPossiblyRelabeledValue(tableEditor.getPivotTableInfo(), actualValue, variables[0]);
        }

        // get the ItemInfo for the ticks of the axis
        AxisSpecification[] axises = variableLevelSpec.getAxis();
        // A ticks item for the first axis and this raw value is turned into a selectable item
        // whose styled content holds the displayed, possibly relabeled, text.
        ItemInfo ticksItemInfo = ItemInfo.makeItemInfo(axises[0], ItemInfo.TICKS_KEY, new String[]
        {
            actualValue
        });

        IPvtSelectItem selectItem = ItemInfoUtils.makePvtSelectItem(ticksItemInfo, tableEditor.getPivotTableInfo());

        ItemInfo selectItemInfo = selectItem.getItemInfo();
        CharacterIterator relabeledStyledValue = (CharacterIterator) selectItemInfo.get(ItemInfo.CONTENT_KEY_STYLED);
        return CharacterUtil.characterIteratorToString(relabeledStyledValue);
    }

    private String[] getActualValues() {
        FacetDimensionAssignment assignment = getAssignment();
        // Computed before the facet check but used only on the row and column branch.
        FacetLevelSpecification variableLevelSpec = getFacetLevelSpec(variables[0]);
        // Find the facet type that the specified variable belongs to
        FacetType fType = assignment.variableToFacetType(variables[0]);

        if (fType == FacetType.LAYER) {
            String[] strVals = LayerLabels.getLayerValues(variables[0], tableEditor.getPivotTableInfo());
            return strVals;
        } else {
            final boolean isColumn = fType == FacetType.COLUMN;
            // Row and column values are read for the level, with the flag telling ItemInfoUtils
            // which axis direction to read.
            return itemInfoUtils.getValuesForLevel(variableLevelSpec, isColumn);
        }
    }

    /**
     * @return the index of the current category
     */
    public int getCurrentCategory() {

        return this.currentIndex;
    }

    /**
     * @return the name of the dimension
     */
    public String getDimensionName() {
        // The last variable's label is preferred, and the first variable's label is used only when
        // that is null.
        String dimensionName = getLabelForVariable(variables[variables.length - 1]);
        if (dimensionName != null) {
            return dimensionName;
        } else {
            return getLabelForVariable(variables[0]);
        }
    }

    /**
     * Returns the first text of the axis label when one exists, otherwise the variable's own
     * label, otherwise null; an empty axis text is returned as it is.
     */
    private String getLabelForVariable(VariableSpecification var) {

        FacetLevelSpecification variableLevelSpec = getFacetLevelSpec(var);
        if (variableLevelSpec != null) {

            AxisSpecification[] axises = variableLevelSpec.getAxis();
            if (axises.length > 0) {
                AxisSpecification axis = axises[0]; // there should only be 1 axis
                LabelSpecification labelSpec = axis.getLabel();
                if (labelSpec != null) {
                    TextSpecification[] textSpecs = labelSpec.getTextSpecifications();
                    if (textSpecs.length > 0) {
                        return textSpecs[0].getText();
                    }
                }


            }
        }

        if (var.getLabel() != null) {
            return var.getLabel();
        }

        return null;

    }

    /**
     * @return the full label of the dimension
     */
    public String getFullDimensionLabel() {
        if (mIsLayerDimension) {
            return getLayerFullDimensionLabel();
        } else {
            return getRowColFullDimensionLabel();
        }
    }

    /**
     * @return the number of categories in the dimension
     */
    public int getNumCategories() {
        // Recomputes the category values on every call, so the count follows edits to the
        // specification.
        String[] categoryValues = getActualValues();
        return categoryValues.length;
    }

    /**
     * @param currentIndex
     */
    public void setCurrentCategory(int currentIndex) {
        // Accepts 0 to count minus 1; with 3 categories, index 3 or -1 throws before any state
        // changes.
        if (currentIndex >= getNumCategories() || currentIndex < 0) {
            throw new IndexOutOfBoundsException();
        }

        this.currentIndex = currentIndex;
        // Only layers push the index into LayersControl and notify listeners; rows and columns
        // just store it.
        if (fType == FacetType.LAYER) {
            LayersControl layersControl = new LayersControl(tableEditor.getPivotTableInfo());
            layersControl.setCurrentCategory(dimensionIndex, this.currentIndex);
            tableEditor.fireSpecificationChange();
        }

    }

    /**
     * Sets the name of the dimension
     *
     * @param value
     */
    public void setDimensionName(String value) {

        // The first variable with a non-null label receives the new name and the method returns;
        // with no labeled variable the last-variable path below runs.
        if (mIsLayerDimension) {
            // pick the first variable with a non-null label
            for (VariableSpecification variable : variables) {
                if (variable.getLabel() != null) {
                    variable.setLabel(value);
                    tableEditor.fireSpecificationChange();
                    return;
                }                
            }            
        }

        // Just target the last variable
        final VariableSpecification lastVar = variables[variables.length - 1];
        // The variable label changes before the facet-level lookup, so it is kept even when the
        // method returns early without notifying.
        lastVar.setLabel(value);

        FacetLevelSpecification variableLevelSpec = getFacetLevelSpec(lastVar);
        if (variableLevelSpec == null) {
            return;
        }

        AxisSpecification[] axises = variableLevelSpec.getAxis();
        if (axises.length > 0) {
            AxisSpecification axis = axises[0]; // there should only be 1 axis
            LabelSpecification labelSpec = axis.getLabel();
            if (labelSpec != null) {
                TextSpecification[] textSpecs = labelSpec.getTextSpecifications();
                if (textSpecs.length > 0) {
                    // Only the first text of the axis label is updated, and listeners are notified
                    // only when such a text exists.
                    textSpecs[0].setText(value);
                    tableEditor.fireSpecificationChange();
                }
            }
        }
    }

    /**
     * Reads the style of the axis label, or of the major ticks when there is no label; the result
     * is true unless that style explicitly reports Boolean.FALSE, and false when no facet level or
     * axis is found.
     */
    private boolean isLabelVisible(VariableSpecification variableSpec) {

        boolean labelVisible = false;

        FacetLevelSpecification fLevelSpec = EditorUtil.findFacetLevelSpecForVariable(variableSpec);
        if (fLevelSpec != null) {
            AxisSpecification[] axisSpecArray = fLevelSpec.getAxis();
            if (axisSpecArray != null && axisSpecArray.length > 0) {
                StyleSpecification style = null;
                LabelSpecification labelSpec = axisSpecArray[0].getLabel();
                if (labelSpec != null) {
                    style = labelSpec.getStyle("");
                } else {
                    MajorTicksSpecification majorTicksChild = axisSpecArray[0].getMajorTickChild();
                    if (majorTicksChild != null) {
                        style = majorTicksChild.getStyle("");
                    }
                }
                if (style == null || style.getVisible() != Boolean.FALSE) {
                    labelVisible = true;
                }
            }
        }
        return labelVisible;
    }

    /**
     * Walks the variables from last to first; with variables [source relabeled "North", constant
     * labeled "Region"] it builds "Region:" then " North", giving "Region: North".
     */
    private String getRowColFullDimensionLabel() {
        StringBuilder sb = new StringBuilder();
        for (int i = variables.length - 1; i >= 0; i--) {
            VariableSpecification variableSpec = variables[i];

            if (variableSpec instanceof SourceVariableSpecification) {

                // Find relabel from variable's children (if any)
                SourceVariableSpecification sourceVariableSpec = (SourceVariableSpecification) variableSpec;
                RelabelSpecification[] relabelSpecs =
                        (RelabelSpecification[]) sourceVariableSpec.findDescendantsOfType(RelabelSpecification.class);
                if (relabelSpecs.length > 0) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    // Only the first relabel found under the source variable is used.
                    sb.append(relabelSpecs[0].getTo());
                } else {
                    // Find relabel from scale function
                    Map relabelsMap = EditorUtil.getRelabelsMap(tableEditor.getPivotTableInfo(), sourceVariableSpec);
                    if (relabelsMap.size() > 0) {
                        if (sb.length() > 0) {
                            sb.append(" ");
                        }
                        // Uses whichever entry the map's key iterator yields first.
                        sb.append((String) relabelsMap.get(relabelsMap.keySet().iterator().next()));
                    }
                }
            } else if (variableSpec instanceof DerivedVariableSpecification) {
                DerivedVariableSpecification derivedVariableSpec = (DerivedVariableSpecification) variableSpec;
                String value = derivedVariableSpec.getValue();

                // Derived variables are handled by the prefix of their value: map variables add
                // their first relabel only when the axis label is visible, and constant variables
                // add their label and a colon.
                if (value != null && value.startsWith("map")) {
                    // Find relabel using descendants
                    RelabelSpecification[] relabelSpecs =
                            (RelabelSpecification[]) derivedVariableSpec.findDescendantsOfType(RelabelSpecification.class);
                    if (relabelSpecs.length > 0) {
                        if (isLabelVisible(derivedVariableSpec)) {
                            if (sb.length() > 0) {
                                sb.append(" ");
                            }
                            sb.append(relabelSpecs[0].getTo());
                        }
                    }
                } else if (value != null && value.startsWith("constant")) {
                    String label = getLabelForVariable(variableSpec);
                    if (label != null && label.length() > 0) {
                        if (sb.length() > 0) {
                            // Constant labels are separated by commas, unlike the spaces used
                            // before relabeled values.
                            sb.append(",");
                        }
                        sb.append(label).append(":");
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * @return the full label of the layer dimension, including the current layer values
     */
    private String getLayerFullDimensionLabel() {

        VisualizationSpecification rootSpec = tableEditor.getPivotTableInfo().getVisualizationSpecification();
        // All layer specs in the tree, searched below to find the layer bound to each source
        // variable.
        LayerSpecification[] layers = (LayerSpecification[]) rootSpec.findDescendantsOfType(LayerSpecification.class);

        StringBuilder sb = new StringBuilder();

        for (int i = variables.length - 1; i >= 0; i--) {

            VariableSpecification var = variables[i];

            // Only source variables add text; derived variables are skipped in layer labels.
            if (var instanceof SourceVariableSpecification) {
                String label = getLabelForVariable(var);
                if (label != null && label.length() > 0) {
                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append(label).append(":");
                }
                LayerSpecification layerSpec = null;
                for (LayerSpecification layer : layers) {
                    if (layer.getVariable() == var) {
                        layerSpec = layer;
                        break;
                    }
                }
                // The layer's value selects the relabel to show; "0" is used when no layer is
                // bound to the variable.
                String key = "0";
                if (layerSpec != null) {
                    key = layerSpec.getValue();
                }

                SourceVariableSpecification sourceVariableSpec = (SourceVariableSpecification) var;
                RelabelSpecification[] relabels = (RelabelSpecification[]) sourceVariableSpec.findDescendantsOfType(RelabelSpecification.class);
                // The space is added before the search, so a key that matches no relabel leaves
                // only the separator; with label "Sales", key "1" and relabel "1" to "Q2" the
                // result is "Sales: Q2".
                if (relabels.length > 0) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    for (RelabelSpecification relabel : relabels) {
                        if (key.equals(relabel.getFrom())) {
                            sb.append(relabel.getTo());
                            break;
                        }
                    }
                } else {
                    // Find relabel from scale function
                    Map relabelsMap = EditorUtil.getRelabelsMap(tableEditor.getPivotTableInfo(), sourceVariableSpec);
                    if (relabelsMap.size() > 0) {
                        if (sb.length() > 0) {
                            sb.append(" ");
                        }
                        // Scans for the key equal to the layer value instead of calling get
                        // directly, and appends nothing when no key matches.
                        for (Iterator it = relabelsMap.keySet().iterator(); it.hasNext();) {
                            String currentKey = (String) it.next();
                            if (key.equals(currentKey)) {
                                sb.append((String) relabelsMap.get(currentKey));
                                break;
                            }
                        }
                    }
                }
            }
        }
        return sb.toString();
    }
}
