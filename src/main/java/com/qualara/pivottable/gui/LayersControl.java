/*
 * Builds a panel with one row per independent layer variable, each row holding a label and a combo
 * box of that layer's values, and folds dependent variables into their parent's row so one entry
 * carries a semicolon-joined value for the parent and its dependents. Picking an entry splits that
 * value, writes each part into the matching LayerSpecification of the live visualization
 * specification, and can redraw the table. The selection fields are static, so every instance
 * shares them. saveComboSelections or saveCurrentLayerSelections record the choices before a
 * rebuild, and initComboSelections or updateSelection (called from setUp) restore them afterwards.
 * Arrow keys move focus between the panel's children in grid order, and a label is highlighted
 * while it has focus.
 */
package com.qualara.pivottable.gui;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.core_tools.utils.FontUtil;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.StringComparator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Panel of labelled combo boxes, one per layer variable, used to choose the
 * currently displayed value of each layer.
 */
public class LayersControl extends JPanel implements FocusListener {

	/**
	 * Background for a label while it holds focus; applied in focusGained and shared by all
	 * instances.
	 */
	public static Color sSelectBackground = UIManager.getColor("Menu.selectionBackground");

	/**
	 * One handler instance is attached to every label and combo so arrow keys move focus between
	 * rows and columns.
	 */
	private KeyHandler mKeyHandler = new KeyHandler();
	/**
	 * Normal label background, set when the label is built and restored in focusLost.
	 */
	private Color mBackground = Color.white;
	private PTInfo mEditInfo;						// edit information for this imagePanel
	/**
	 * One entry per child component in getComponents order, with 0 for labels. Written by
	 * saveComboSelections and read by initComboSelections, so positions in both must match.
	 */
	private static ArrayList<Integer> sComboSelList = new ArrayList<Integer>();
	/**
	 * Maps a source variable id to a remembered combo index. Filled by saveCurrentLayerSelections,
	 * read by updateSelection while combos are built, and emptied by saveComboSelections.
	 */
	private static Map<String, Integer> sVarId2LayerIndexMap = new HashMap<String, Integer>();

	/**
	 * setUp must run before relayout because relayout sizes the panel from the preferred size that
	 * setUp widens.
	 */
	public LayersControl(PTInfo editInfo) {
		mEditInfo = editInfo;
		setUp();
		relayout();
		setFocusable(false);
	}

	/**
	 * Places the panel by the top-level label frame found in getLayerLocation and sizes it to its
	 * preferred size.
	 */
	public void relayout() {
		setLocation(getLayerLocation());
		setSize(getPreferredSize());
	}

	public void initComboSelections() {
		Component[] comps = getComponents();
		// Saved indices are applied only when the saved list has exactly one entry per current
		// child; a panel with a different row count keeps its present selections. Index i
		// addresses both the list and the children, and label positions are skipped.
		if (sComboSelList.size() == comps.length) {
			for (int i = 0; i < comps.length; i++) {
				if (comps[i] instanceof JComboBox) {
					JComboBox combo = (JComboBox)comps[i];
					combo.setSelectedIndex(sComboSelList.get(i));
				}
			}
		}
	}

	/**
	 * Labels get a placeholder 0 so list positions stay aligned with getComponents. The
	 * per-variable map is also emptied here, so indices saved by saveCurrentLayerSelections do not
	 * survive this call.
	 */
	public void saveComboSelections() {
		sComboSelList.clear();
		sVarId2LayerIndexMap.clear();
		for (Component comp : getComponents()) {
			if (comp instanceof JComboBox) {
				JComboBox combo = (JComboBox)comp;
				sComboSelList.add(combo.getSelectedIndex());
			} else {				// for label place holder 
				sComboSelList.add(0);
			}
		}
	}

	/**
	 * set the layer variable value
	 * 
	 * @param values string array which will be value of each layer variable.
	 * @return always false.
	 */
	public boolean setCurrentLayer(String[] values) {
		boolean bRet = false;
		try {
			// Keeps only values whose layer is a source variable, in layer order, so the kept
			// values line up with the combos, which setUp creates only for source variables.
			ArrayList<String> varValues = new ArrayList<String>();
			VisualizationSpecification vSpec = mEditInfo.getVisualizationSpecification();
			LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(vSpec);
			if (layerSpecs != null && layerSpecs.length > 0) {
				for (int i = 0; i < layerSpecs.length && i < values.length; i++) {
					VariableSpecification vSpecification = layerSpecs[i].getVariable();
					if (vSpecification instanceof SourceVariableSpecification) {	// only layer specification
						varValues.add(values[i]);
					}
				}
			}

			// Each kept value is parsed as an index into the matching combo. For example,
			// {"2","0"} selects the third entry of the first combo and the first entry of the
			// second. Negative, out-of-range or already-selected indices are skipped, and a
			// non-numeric value throws, which stops the remaining combos at the catch below.
			MyComboBox[] combos = getLayerCombos();
			int n = Math.min(combos.length, varValues.size());
			for (int i = 0; i < n; i++) {
				int selValue = Integer.valueOf(varValues.get(i));
				if (selValue > -1 && combos[i].getModel().getSize() > selValue 
					&& combos[i].getSelectedIndex() != selValue) {
						combos[i].setSelectedIndex(selValue);       // this way will trigger action listener
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * Writes each combo's current entry back into the specification without redrawing the table.
	 */
	public void refreshLayerControls() {
		MyComboBox[] layerComboBoxs = getLayerCombos();
		for (MyComboBox layerCombo : layerComboBoxs) {
			MyComboBox comboBox = layerCombo;
			int selectedIndex = comboBox.getSelectedIndex();
			setLayerValues(comboBox.getLayerSpecs(), comboBox.getVarValues().get(selectedIndex), false);
		}
	}

	/**
	 * Keys each combo by the variable id of its first layer spec, which setUp always makes the
	 * source layer. This is the same key updateSelection looks up in createComboBox.
	 */
	public void saveCurrentLayerSelections() {
		MyComboBox[] layerComboBoxs = getLayerCombos();
		for (MyComboBox layerCombo : layerComboBoxs) {
			MyComboBox comboBox = layerCombo;
			int selectedIndex = comboBox.getSelectedIndex();
			sVarId2LayerIndexMap.put(comboBox.getLayerSpecs().get(0).getVariable().getId(), selectedIndex);
		}
	}

	/**
	 * Returns the remembered index for the layer's variable, or the given default when none is
	 * stored. For example, with {"v1"→3}, a call for v1 with default 0 returns 3.
	 */
	public int updateSelection(LayerSpecification layerSpec, int selectedIndex) {
		Integer index = sVarId2LayerIndexMap.get(layerSpec.getVariable().getId());
		if (index != null) {
			selectedIndex = index.intValue();
		}

		return selectedIndex;
	}

	/**
	 * After removal, the next build of this variable's combo falls back to the index derived from
	 * the specification's current value.
	 */
	public void removeLayerSelection(String varId) {
		sVarId2LayerIndexMap.remove(varId);
	}

	/**
	 * Returns one vector per combo in row order, parallel to getLayerSpecs. These are the combos'
	 * own vectors, not new ones.
	 */
	public ArrayList<Vector<String>> getLayerVectors() {
		ArrayList<Vector<String>> layerVectors = new ArrayList<Vector<String>>();
		MyComboBox[] layerComboBoxs = getLayerCombos();
		for (MyComboBox layerCombo : layerComboBoxs) {
			layerVectors.add(layerCombo.getVarValues());
		}
		return layerVectors;
	}

	public ArrayList<Vector<LayerSpecification>> getLayerSpecs() {
		ArrayList<Vector<LayerSpecification>> layerSpecs = new ArrayList<Vector<LayerSpecification>>();
		MyComboBox[] layerComboBoxs = getLayerCombos();
		for (MyComboBox layerCombo : layerComboBoxs) {
			layerSpecs.add(layerCombo.getLayerSpecs());
		}
		return layerSpecs;
	}

    /**
     * Returns a list with the values of the layer controls.  These are the values
     * at the currently selected index of any of the combo boxes.
     * 
     */
    public ArrayList<String> getActiveLayerValues() {
        // Collects the raw values, not the display labels; a grouped row yields a semicolon-joined
        // string.
        ArrayList<String> labelList = new ArrayList<String>();
        
        MyComboBox[] layerComboBoxes = getLayerCombos();
        for(MyComboBox comboBox : layerComboBoxes) {
                int selectedIndex = comboBox.getSelectedIndex();
                labelList.add(comboBox.getVarValues().get(selectedIndex));
        }
        return labelList;
    }	

	/**
	 * setup all layer variables
	 */
	private void setUp() {
		this.setOpaque(true);
		setBackground(Color.white);
		
		VisualizationSpecification vSpec = mEditInfo.getVisualizationSpecification();
		LayerSpecification[] layerSpecs = EditorUtil.getLayerSpecs(vSpec);
		// Without layer specs the panel stays empty and no grid layout is set.
		if(layerSpecs==null) {
			return;
		}

		// Two-column grid: labels in column 0 and combos in column 1, with one row per independent
		// layer.
		setLayout(new GridBagLayout());
		GridBagConstraints gbCons = new GridBagConstraints();
		gbCons.fill = GridBagConstraints.NONE;
		gbCons.weightx = 0.0;
		gbCons.weighty = 0.0;
		int anchor = GridBagConstraints.LINE_START;
		Insets insets = new Insets(0, 5, 1, 0);

		// combine dependent layers into one using variable specification's dependOn
		ArrayList<VariableSpecification> separateLayerSpecs = new ArrayList<VariableSpecification>();
		// Both maps are keyed by the source variable. Entry 0 is the source itself and later
		// entries are variables whose dependsOn points to it. For example, source A and B
		// dependsOn A give one row for A holding [A,B] and [layerA,layerB]. A dependent whose
		// parent has not been seen yet, or has no label, is dropped because its lookups return
		// null.
		Map<VariableSpecification, Vector<VariableSpecification>> valuesMap = new HashMap<VariableSpecification, Vector<VariableSpecification>>();
		Map<VariableSpecification, Vector<LayerSpecification>> layerSpecsMap = new HashMap<VariableSpecification, Vector<LayerSpecification>>();
		for (LayerSpecification layerSpec : layerSpecs) {
			VariableSpecification varSF = layerSpec.getVariable();
			String layerLabel = varSF.getLabel();
			// Only a labelled source variable gets a row of its own.
			if (layerLabel != null && layerLabel.length() > 0 && varSF instanceof SourceVariableSpecification) {
				Vector<VariableSpecification> values = new Vector<VariableSpecification>();
				values.add(varSF);								// index 0 always be varSF
				valuesMap.put(varSF, values);

				Vector<LayerSpecification> layerSpecsVec = new Vector<LayerSpecification>();
				layerSpecsVec.add(layerSpec);
				layerSpecsMap.put(varSF, layerSpecsVec);

				separateLayerSpecs.add(varSF);

			} else if (varSF.getDependsOn() != null) {
				Vector<VariableSpecification> values = valuesMap.get(varSF.getDependsOn());
				Vector<LayerSpecification> layerSpecsVec = layerSpecsMap.get(varSF.getDependsOn());
				if (values != null && layerSpecsVec != null) {
					values.add(varSF);
					layerSpecsVec.add(layerSpec);
				}
			}
		}

		// get font from the visualization's layer label
		Boolean bBold = null, bItalic = null; 
		int row = 0;
		int labelWidthMax = 0;
		// Fallback width used when the visualization cannot report its output width.
		int vizWidth = 600;
		try {
			// Holds the visualization's monitor while reading the width, so the read does not
			// interleave with other code that locks the same object.
			synchronized (mEditInfo.getVisualization()) {
				vizWidth = mEditInfo.getVisualization().getOutputWidth(mEditInfo.getFontRenderContext());
			}
		} catch (VisualizationException e) {} // ignore errors
		Font layerFont = null; Color layerTextColor = null;
		// Font and color come from the layer label's default style, and only when that style has a
		// font size. A font is built only if a family is also given, with the size converted from
		// logical to physical and rounded; the color is applied even without a family.
		LabelSpecification labelSpec = EditorUtil.getLayerLabel(vSpec);
		if(labelSpec != null) {
			StyleSpecification styleSpec = labelSpec.getStyle("");
			if (styleSpec != null && styleSpec.getFontSize() != null) {
				float fontSize = FontUtil.logicalToPhysicalSize(styleSpec.getFontSize().getValue());
				String fontName = styleSpec.getFontFamily();
				bBold = styleSpec.getFontBold();
				bItalic = styleSpec.getFontItalic();
				if (fontName != null) {
					int style = Font.PLAIN;
					// Style flags add up: PLAIN 0, BOLD 1, ITALIC 2, so bold italic gives 3.
					if (bBold != null && bBold) style += Font.BOLD;
					if (bItalic != null && bItalic) style += Font.ITALIC;
					layerFont = new Font(fontName, style, Math.round(fontSize));
				}
				layerTextColor = styleSpec.getColor();
			}
		}


		// Rows are created in the order their source layers were first met.
		for (VariableSpecification separateLayerSpec : separateLayerSpecs) {
			VariableSpecification varSF = separateLayerSpec;
			MyComboBox combobox2 = createComboBox(valuesMap.get(varSF), layerSpecsMap.get(varSF));
			if (layerFont != null) {
				combobox2.setFont(layerFont);
			}
			if (layerTextColor != null) {
				combobox2.setForeground(layerTextColor);
			}
			String layerLabel = varSF.getLabel();
			if (layerLabel != null && layerLabel.length() > 0 && combobox2 != null) {
				int width1 = combobox2.getPreferredSize().width;
				// Multi-line text becomes HTML with line breaks so the JLabel shows several lines.
				String layerLabelHtml = -1 == layerLabel.indexOf('\n') ? layerLabel : convertToHtml(layerLabel.split("\\n"));
				JLabel label = new MyLabel(layerLabelHtml);
				if (layerFont != null) {
					label.setFont(layerFont);
				}
				// reduce width
				if (label.getPreferredSize().width > vizWidth + 30) {
					label = makeNarrowerLabel(vizWidth - 30, layerLabel, label.getFont());
				}
				// A row's width is the combo width plus the label width plus 6; the largest row
				// width is kept so the panel can be widened at the end.
				int label2Width = label.getPreferredSize().width + 6;
				labelWidthMax = Math.max(labelWidthMax, width1 + label2Width);

				// Labels take focus so the key handler can reach them, and the focus listener
				// highlights them.
				label.setFocusable(true);
				label.setOpaque(true);
				label.setBackground(mBackground);
				label.addFocusListener(this);
				label.addKeyListener(mKeyHandler);
				combobox2.addKeyListener(mKeyHandler);

				if (layerTextColor != null) {
					label.setForeground(layerTextColor);
				}
				// The last row absorbs spare vertical space, keeping the rows at the top. gbCons
				// is reused, so weightx stays 1.0 for every component added after the first combo.
				if (row == separateLayerSpecs.size() - 1)	// weighty for last row
					gbCons.weighty = 1.0;
				addUsingGBL(this, label, gbCons, 0, row, 1, 1, anchor, insets);
				gbCons.weightx = 1.0;
				addUsingGBL(this, combobox2, gbCons, 1, row, 1, 1, anchor, insets);
				row++;
			} // if
		} // for

		// get the width of layer(s), prevent scroll
		Dimension size = getPreferredSize();
		// Widens the panel to at least the widest row.
		size.width = Math.max(size.width, labelWidthMax);
		setPreferredSize(size);
	}

	private MyLabel makeNarrowerLabel(int width, String text, Font font) {
		// Wraps the text into lines that fit the given width with this font and the default
		// locale, then joins them as HTML.
		Locale locale = Locale.getDefault();
		String[] lines = EditorUtil.splitString(width, text, font, locale);
		String labelHtml = convertToHtml(lines);
		MyLabel label = new MyLabel(labelHtml);
		label.setFont(font);
		return label;
	}

	/** 
	 * joins the lines into one html text separated by line breaks
	 */
	public static String convertToHtml(String[] lines) {
		// For example, {"Region","North"} yields "<html>Region<br>North</html>".
		StringBuilder label = new StringBuilder("<html>");
		int rows = lines.length;
		for (int i = 0; i < rows - 1; i++) {
			label.append(lines[i]).append("<br>");
		}
		label.append(lines[rows - 1]).append("</html>");
		return label.toString();
	}

	private MyComboBox createComboBox(Vector<VariableSpecification> varSFs, Vector<LayerSpecification> varLSFs) {
		int n = varSFs.size();
		if (n == 0)  return null;		// nothing to show, then return...

		// check if there is label that will automatically group the values
		RelabelSpecification[] relabels = (RelabelSpecification[])varSFs.get(0).findDescendantsOfType(RelabelSpecification.class);
		Map<String, GroupValueLabel> relabelsMap = null;
		if(relabels.length>0) {
			String layerLabel = EditorUtil.getLayerGroupsLabel(varLSFs.get(0));
			relabelsMap = new TreeMap<String, GroupValueLabel>(StringComparator.ASCENDING);
			for (RelabelSpecification relabel : relabels) {
				// for each value of variable, display the selection
				GroupValueLabel gvl = new GroupValueLabel();
				gvl.addValueLabel(relabel.getFrom(), layerLabel+relabel.getTo());
				relabelsMap.put(relabel.getFrom(), gvl);
			}
		} else {
			relabelsMap = EditorUtil.getRelabelsMap(mEditInfo, varSFs, varLSFs);
		}

		// values and labels are parallel, so combo index i shows labels[i] and stands for
		// values[i].
		Vector<String> values = new Vector<String>();
		Vector<String> labels = new Vector<String>();
		for (String value : relabelsMap.keySet()) {
			GroupValueLabel vlg = relabelsMap.get(value);
			values.add(vlg.getValue());
			labels.add(vlg.getLabel());
		}

		MyComboBox combobox = new MyComboBox(labels);
		combobox.setLayerSpecs(varLSFs);
		combobox.setVarValues(values);
		// Rebuilds the currently set combined value from the layer specs, using as many parts as
		// the first entry has, capped by the layer count. For example, with first entry "a;b" and
		// layers set to "x" and "y", this gives "x;y", whose position in values (or -1) becomes
		// the default selection.
		String varValue = "";
		int len = values.size();
		int varValueLabels = len > 0 ? values.get(0).split(";").length : 0;
		for (int i = 0; i < varValueLabels && i < varLSFs.size(); i++) {
			if (i > 0) {
				varValue += ";";
			}
			varValue += varLSFs.get(i).getValue();
		}
		int selectedIndex = values.indexOf(varValue);

		// restore the remembered layer selection
		selectedIndex = updateSelection(varLSFs.get(0), selectedIndex);
		if (selectedIndex >= 0 && selectedIndex < combobox.getModel().getSize())
			combobox.setSelectedIndex(selectedIndex);

		// The listener is added after the initial selection, so that selection does not write
		// values or redraw during construction. Index -1 is clamped to 0 before the lookup.
		combobox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object oSrc = e.getSource();
				int selectedIndex;
				if (oSrc instanceof JComboBox) {
					MyComboBox combo = (MyComboBox)oSrc;
					selectedIndex = Math.max(0, combo.getSelectedIndex());
					setLayerValues(combo.getLayerSpecs(), combo.getVarValues().get(selectedIndex), true);
				}
			}
		});

		return combobox;
	}

	/**
	 * this will initialize layer value
	 * @param layerIndex
	 * @param categoryIndex
	 */
	public void setCurrentCategory(int layerIndex, int categoryIndex) {
		// categoryIndex indexes the combo's value vector. The combo's own selection is not
		// changed, and an out-of-range layerIndex is ignored.
		MyComboBox[] layerComboBoxes = getLayerCombos();
		if (layerIndex < layerComboBoxes.length) {
			MyComboBox comboBox = layerComboBoxes[layerIndex];
			setLayerValues(comboBox.getLayerSpecs(), comboBox.getVarValues().get(categoryIndex), true);
		}
	}

	/**
	 * Combos come back in row order; labels are skipped.
	 */
	private MyComboBox[] getLayerCombos() {
		LinkedList<MyComboBox> layerComboBoxes = new LinkedList<MyComboBox>();
		for (Component comp : getComponents()) {
			if (comp instanceof MyComboBox) {
				layerComboBoxes.add((MyComboBox)comp);
			}
		}
		return layerComboBoxes.toArray(new MyComboBox[layerComboBoxes.size()]);
	}

	/**
	 * Probes a 2-pixel-wide strip 5 pixels inside the table's left edge, from the top down to the
	 * table. The first top-level label frame that is not attached at its top and has a nonzero
	 * size decides the position: the panel goes at that frame's top if it is the layer label,
	 * otherwise just below it. With no match, the panel stays at (0,0).
	 */
	private Point getLayerLocation() {
		int deltaX = 5;
		Point location = new Point();
		Rectangle table = mEditInfo.getGraphRect();

		Rectangle aRegion = new Rectangle(table.x + deltaX, 0, 2, table.y);
		for (EditorHitInfo hit : mEditInfo.getHitInfos(aRegion)) {
			if ("labelFrame".equals(hit.getType())) {
				if (!(hit.getSpecification().getParent() instanceof VisualizationSpecification))		// only accept top level frame
					continue;
				LabelFrameSpecification frame = (LabelFrameSpecification)hit.getSpecification();
				if (frame.getLocation(LocationPartType.TOP).getAttachedTo() != null) continue;
				if (hit.getWidth() > 0 && hit.getHeight() > 0) {	// make sure we got object
					LabelSpecification labelSpec = frame.getLabelChild();
					if (labelSpec != null && labelSpec.getLabelPurpose() == LabelPurposeType.LAYER)	// place layer label on top
						location = new Point(hit.getX() + deltaX, hit.getY());
					else
						location = new Point(hit.getX() + deltaX, hit.getY() + hit.getHeight());
					break;
				}
			}
		}

		return location;
	}

	/**
	 * sets each layer to its part of the semicolon-delimited value
	 * 
	 * @param vecLayers layers to set
	 * @param layervalue semicolon-delimited values, one per layer
	 * @param refresh whether to redraw the table afterwards
	 */
	private void setLayerValues(Vector<LayerSpecification> vecLayers, String layervalue, boolean refresh) {
		if (layervalue != null && layervalue.length() != 0 && vecLayers != null) {
			String[] values = layervalue.split(";");
			// Extra parts or extra layers are ignored. For example, "2019;Q3" with layers [year,
			// quarter] sets year to 2019 and quarter to Q3.
			int len = Math.min(vecLayers.size(), values.length);
			for (int i = 0; i < len; i++) {
				setLayerValue(vecLayers.get(i), values[i]);
			}
			if (refresh == true) {
				// All values are written before the redraw, so the table is drawn once with the
				// full combination.
				mEditInfo.getVisualization().setOutputSize(0, 0);	// set to 0 to refresh table
				mEditInfo.redrawTable();
				mEditInfo.getImageComponent().adjustWidthForLayerCtrl(true);	// make sure variable name is not cut off
			}
		}
	}

	/**
	 * set a layer value
	 * @param layerSpec
	 * @param value
	 */
	private void setLayerValue(LayerSpecification layerSpec, String value) {
		VisualizationSpecification vizSpec = mEditInfo.getVisualizationSpecification();
		// Looks up the layer by id in the current specification so the value lands on the instance
		// the specification now holds; a layer that is no longer present is skipped.
		LayerSpecification ls = (LayerSpecification)vizSpec.getSpecification(layerSpec.getId());
		if (ls!= null)
			ls.setValue(value);
	}

	/**
	 * add component to panel using gridbaglayout convenience
	 * 
	 * @param container
	 * @param comp
	 * @param gbc
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param anchor
	 * @param insets
	 */
	private void addUsingGBL(Container container, JComponent comp,
							 GridBagConstraints gbc,
							 int x, int y, int w, int h, int anchor,
							 Insets insets) {
		// GridBagLayout stores a clone of the constraints, so changing gbc for the next component
		// does not alter this one.
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;
		gbc.anchor = anchor;
		if (insets == null)
			gbc.insets = new Insets(0, 0, 0, 0);
		else
			gbc.insets = insets;

		container.add(comp, gbc);
	}

	/**
	 * Only labels are highlighted; combos keep their own look.
	 */
	public void focusGained(FocusEvent e) {
		Object o = e.getSource();
		if (o instanceof JLabel) {
			JLabel label = (JLabel)o;
			label.setBackground(sSelectBackground);
		}
	}

	public void focusLost(FocusEvent e) {
		Object o = e.getSource();
		if (o instanceof JLabel) {
			JLabel label = (JLabel)o;
			label.setBackground(mBackground);
		}
	}

	/**
	 * Left and Right step to the previous or next child. Shift+Up and Shift+Down step two
	 * children, which is one row in the same column because each row holds a label and a combo.
	 */
	class KeyHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			Object o = e.getSource();
			int keyCode = e.getKeyCode();

			if (keyCode == KeyEvent.VK_LEFT) {
				moveLeft(o);
			} else if (keyCode == KeyEvent.VK_RIGHT) {
				moveRight(o);
			} else if (e.isShiftDown()) {
				if (keyCode == KeyEvent.VK_UP) {
					moveUp(o);
				} else if (keyCode == KeyEvent.VK_DOWN) {
					moveDown(o);
				}
			}
		} // keyPressed
	} // KeyHandler

	private void moveLeft(Object o) {
		Component[] comps = getComponents();
		if (comps == null) return;
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] == o) {
				// Stepping left from the first child wraps to the last; with 4 children, index 0
				// moves to 3.
				int desti = i == 0 ? comps.length : i;
				comps[desti - 1].requestFocus();
				return;
			}
		}
	}

	private void moveRight(Object o) {
		Component[] comps = getComponents();
		if (comps == null) return;
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] == o) {
				// Stepping right from the last child wraps to index 0.
				int desti = i == comps.length - 1 ? -1 : i;
				comps[desti + 1].requestFocus();
				return;
			}
		}
	}

	private void moveUp(Object o) {
		Component[] comps = getComponents();
		if (comps == null) return;
		int len = comps.length;
		for (int i = 0; i < len; i++) {
			// No move from the top row, since there is nothing two children back.
			if (comps[i] == o && (i - 2) >= 0) {
				comps[i - 2].requestFocus();
				return;
			}
		}
	}

	private void moveDown(Object o) {
		Component[] comps = getComponents();
		if (comps == null) return;
		int len = comps.length;
		for (int i = 0; i < len; i++) {
			// No move from the bottom row, since there is nothing two children ahead.
			if (comps[i] == o && i + 2 < len) {
				comps[i + 2].requestFocus();
				return;
			}
		}
	}

	/**
	 * varValues is parallel to the displayed items. layerSpecs holds the source layer at index 0
	 * and its dependents after it. Tab focus moves are handed to the image component so focus
	 * leaves the panel.
	 */
	class MyComboBox extends JComboBox {

		private Vector<String> varValues;
		private Vector<LayerSpecification> layerSpecs;

		public MyComboBox(Vector<?> items) {
			super(items);
		}

		public void transferFocus() {
			mEditInfo.getImageComponent().transferFocus();
		}

		public void transferFocusBackward() {
			mEditInfo.getImageComponent().transferFocusBackward();
		}

		public Vector<String> getVarValues() {
			return varValues;
		}

		public void setVarValues(Vector<String> varValues) {
			this.varValues = varValues;
		}

		public Vector<LayerSpecification> getLayerSpecs() {
			return layerSpecs;
		}

		public void setLayerSpecs(Vector<LayerSpecification> layerSpecs) {
			this.layerSpecs = layerSpecs;
		}

	}

	/**
	 * Hands Tab focus moves to the image component in the same way as MyComboBox.
	 */
	class MyLabel extends JLabel {
		
		public MyLabel(String text) {
			super(text);
		}

		public void transferFocus() {
			mEditInfo.getImageComponent().transferFocus();
		}

		public void transferFocusBackward() {
			mEditInfo.getImageComponent().transferFocusBackward();
		}
        
	}


}
