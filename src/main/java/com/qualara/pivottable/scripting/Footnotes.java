package com.qualara.pivottable.scripting;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.TableEditor;
import com.qualara.pivottable.gui.actions.menu_actions.RenumberFootnotesAction;
import com.qualara.pivottable.gui.editing.FootnoteEditHandler;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.processors.picking.InformationProcessorFilter;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Footnotes is a scripting object for working with the footnotes of a pivot table.
 * 
 * Each footnote consists of a marker (such as "a", "b", "c") and some text.  In the specification, each footnote
 * is held as a pair of adjoining TextSpecifications in the footnotes frame: the first one holds the marker and
 * the usesReference, the second one holds the footnote text.
 */
	public class Footnotes {
		
		private final TableEditor mEditor;
		private Map<String, TextSpecification[]> mUsesReference;  // footnote pairs keyed by their usesReference
		private Map<String, List<Specification>> mDefinesReference;  // specifications that define each reference
		private List<TextSpecification[]> mFootnotes;  // the footnotes this object works on
		private List<TextSpecification[]> mAllFootnotes = new LinkedList<TextSpecification[]>();
		private final List<String> mReferencesToUse;  // usesReference keys to restrict the footnotes to, or null for all

		/**
		 * Constructor for Footnotes.
		 */			
		public Footnotes () {
			this(null, null);
		}

		/**
		 * Constructor for Footnotes.
		 * @param editor
		 */			
		public Footnotes (TableEditor editor) {
			this(null, editor);
		}
		
		/**
		 * Constructor for Footnotes.
		 * @param references usesReference keys of the footnotes to include, or null for all footnotes
		 * @param editor
		 */ 
		public Footnotes(List<String> references, TableEditor editor) {
			mEditor = editor;
			mReferencesToUse = references;
			
			if (mEditor != null) {
				// Create a list of footnote specs
				VisualizationSpecification vspec = mEditor.getPivotTableInfo().getVisualizationSpecification();
				ContainerFrameSpecification cframe = EditorUtil.findContainer(mEditor.getPivotTableInfo().getVisualizationSpecification());
				if (cframe != null) {
					// Before getting the footnote specs, check if there are any adjacent ones that need to be combined
					FootnoteEditHandler.combineFootnotes(vspec, cframe);
					
					TextSpecification[] foots = (TextSpecification[]) FootnoteEditHandler.getFootnotesFrame(cframe)
							.getLabelChild().findDescendantsOfType(TextSpecification.class);
					
					for (int i=0; (i + 1) < foots.length; i++, i++) {
						mAllFootnotes.add (new TextSpecification[] {foots[i], foots[i + 1]});
					}
				}
			}
		}
		
		/**
		 * Set a regular (alphabetic, numeric) marker for a specific footnote
		 * @param which which footnote
		 */
		public void changeMarkerToRegular(final int which) {
			final String[] specialMarkers = getRegularFootnoteMarkers();
			changeMarkerToSpecial(which, specialMarkers[which]);
		}  // end changeMarkerToRegular
		
		
		
		/**
		 * Set a special (non-alphabetic, non-numeric) marker for a specific footnote.
		 * An empty marker is replaced by a blank; markers longer than 2 characters are rejected.
		 * @param which which footnote
		 * @param marker
		 */
		public void changeMarkerToSpecial(final int which, Object marker) {
			TextSpecification[] indexes = getFootnote(which);
			if (indexes == null || marker == null) {
				return;
			}

			// Change the footnote markers
			String newMarker = marker.toString();
			
			if (newMarker.equals("")) {
				newMarker = " ";
			}
			else if (newMarker.length() > 2) {
				
				throw new IllegalArgumentException();
			}
	
			String refKey = indexes[0].getUsesReference();
			PTInfo pivotInfo = mEditor.getPivotTableInfo();
			FootnoteEditHandler.updateMarker(pivotInfo, refKey, newMarker, true, true);
			// the footnote's own marker, and the special reference the markers now define
			indexes[0].setText(newMarker + ". ");
			for (TextSpecification footnote : indexes) {
				footnote.setUsesReference(refKey.startsWith("s_") ? refKey : "s_" + refKey);
			}
			
			// update XML and notify viewer table
			mEditor.fireSpecificationChange();
		} // end changeMarkerToSpecial
		

		
		
		/**
		 * Places the same footnote marker as footnote "which" into the format of the given cell properties.
		 * @param which
		 * @param properties
		 */
		void insertSharedFootnote(int which, SetCellPropertiesSpecification properties) {
			makeCurrent();
			String reference = getUsesReference(which);
			
			// Add the footnote reference to this label/text
			if (mDefinesReference.isEmpty()) {
				populateDefinesReferenceMap();
			}
			String marker = getMarker((mDefinesReference.get(reference).get(0)));
			FormatSpecification format = getFormatForAddingFootnote(properties);
			TextPositionType position = mEditor.getPivotTableInfo().isSuperscriptFootnoteForDisplayed() ? TextPositionType.SUPERSCRIPT : TextPositionType.SUBSCRIPT;
			AffixSpecification affix = new AffixSpecification(marker, true, position);
			affix.setDefinesReference(reference);
			format.addAffix(affix);
			mEditor.fireSpecificationChange();
		}
		
		/**
		 * Get a format for something, usually for adding a footnote marker.
		 * @param properties
		 * @return formatSpecification
		 */
		private FormatSpecification getFormatForAddingFootnote(SetCellPropertiesSpecification properties) {
			FormatSpecification[] formats = (FormatSpecification[])properties.findDescendantsOfType(FormatSpecification.class); 
			if (formats.length < 1) {
				FormatSpecification format = new FormatSpecification ();
	 			SetFormatSpecification set = new SetFormatSpecification();
				set.setReset(true);
				set.setFormatChild(format);
				properties.addCellProperty(set);
				return format;
			} else {
				return formats[0];
			}
		}
		

		/**
		 * Get the marker from a footnote, such as "a" or "b"
		 * @param markerSpec can be of type TextSpecification, AffixSpecification, or FormatSpecification
		 * @return the marker, or null
		 */
		private String getMarker(final Specification markerSpec) {
			String marker = null;
			
			// Get the text of the marker from either a TextSpecification, AffixSpecification, or FormatSpecification
			if (markerSpec instanceof TextSpecification) {
				marker = ((TextSpecification)markerSpec).getText();
			}
			else if (markerSpec instanceof AffixSpecification) {
				marker = ((AffixSpecification)markerSpec).getValue();
			}
			else if (markerSpec instanceof FormatSpecification) {
				marker = ((FormatSpecification)markerSpec).getSuffix();
			}
			
			// Strip out leading/trailing spaces and a trailing comma
			if (marker != null) {
				marker = marker.trim();
				if (marker.endsWith(",")) {
					marker = marker.substring(0, marker.length() - 1);
				}
			}
			return marker;
		}
		

		/**
		 * Renumber the footnotes.
		 * It will number them alphabetically or numerically, depending on which footnote number style is displayed
		 */
		public void renumberFootnotes() {
			if (mEditor == null) {
				return;
			}
			
			// Renumber the footnotes
			final RenumberFootnotesAction renumberAction = new RenumberFootnotesAction(mEditor.getPivotTableInfo());
			renumberAction.renumberFootnotes(true);
			
			// Inform the table viewer that the table needs updating
			mEditor.fireSpecificationChange();
		}
		
		
		/**
		 * Selects all the cells that reference a particular footnote
		 * @param which
		 */
		public void SelectCellAt(int which) {
			String ref = getFootnote(which)[0].getUsesReference();
			
			// first look for titles
			List<Specification> definitions = getSortedDefinesReference();
			for (Specification spec : definitions) {
				if (spec instanceof LabelSpecification) {
					LabelSpecification titleLabelSpec = (LabelSpecification)spec;  
					if (titleLabelSpec.getLabelPurpose() == LabelPurposeType.TITLE) {
						TextSpecification[] foots = titleLabelSpec.getTextSpecifications(); 
						if (ref.equals(foots[1].getDefinesReference())) {
							ItemInfo info = getItemInfo(titleLabelSpec);
							IPvtSelectItem item = ItemInfoUtils.makePvtSelectItem(info, mEditor.getPivotTableInfo());
							mEditor.getPivotTableInfo().getSelectionMgr().add(item);
							return;
						}
					}
				}
			}
			
			// then check for data cells
			DataCells dc = new DataCells(mEditor);
			int rows = dc.getNumRows();
			for (int r = 0; r < rows; r++) {
				int columns = dc.getNumColumns();
				for (int c = 0; c< columns; c++) {
					Footnotes f = dc.GetReferredFootnotesAt(r,c);
					if (f != null && f.getCount() > 0) {
						String def = f.getUsesReference(0);
						if (def.equals(ref))
							dc.selectCellAt(r, c);
					}						
				}				
			}
			
			// then check for labels (row labels and column labels)
			Labels rowLabels = new Labels(mEditor, false);
			selectLabels(ref, rowLabels);
			Labels colLabels = new Labels(mEditor, true);
			selectLabels(ref, colLabels);

		}
		

		
		/**
		 * Select the labels whose first footnote references a particular footnote
		 * @param ref
		 * @param labels
		 */
		private void selectLabels(String ref, Labels labels) {
			int rows = labels.getNumRows();
			for (int r = 0; r < rows; r++) {
				int columns = labels.getNumColumns();
				for (int c = 0; c< columns; c++) {
					Footnotes f = labels.GetReferredFootnotesAt(r,c);
					if (f != null && f.getCount() > 0) {
						String def = f.getUsesReference(0);
						if (def.equals(ref))
							labels.SelectLabelAt(r,c);
					}						
				}				
			}
		}  // end selectLabels
		

		
		/**
		 * Get the number of footnotes
		 */
		public int getCount() {
			if (null == mEditor)
				return 0;
			
			makeCurrent();
			return mFootnotes.size();
		}


		
		
	//***************************************************************************************************
	// *** SetStyle.  The following are  setter/getter methods to use when setting style changes
	//	**************************************************************************************************

	/**
	 * background color specification index
	 * @param which
	 * @param value
	 */
	public void setBackgroundColorAt (int which, int value) {
		// Note: the "background" property is not supported
	}

	/**
	 * background color specification index
	 * @param which
	 */
	public int getBackgroundColorAt (int which) {
		// Note: the "background" property is not supported. So return some default value
		final Color bkg_color = Color.WHITE;
		return ItemInfoUtils.translateColor(bkg_color);
	}

	/**
	 * bottom margin specification index
	 * @param which
	 * @param value
	 */
	public void setBottomMarginAt (int which, int value) {
		// Note: the "margin" property is not supported
	}

	/**
	 * bottom margin specification index
	 * @param which
	 */
	public int getBottomMarginAt (int which) {
		return ItemInfoUtils.MarginType.Bottom.ordinal();
	}

	/**
	 * foreground color specification index
	 * @param which
	 * @param value
	 */
	public void setForegroundColorAt (int which, int value) {
		// Note: the "foreground" property is not supported
	}

	/**
	 * foreground color specification index
	 * @param which
	 */
	public int getForegroundColorAt (int which) {
		// Note: the "foreground" property is not supported. So return some default value
		final Color _fg_color = Color.BLACK;
		return ItemInfoUtils.translateColor(_fg_color);
	}

	/**
	 * hAlign specification index
	 * @param which
	 * @param value
	 */
	public void setHAlignAt (int which, int value) {
		// Note: the "hAlign" property is not supported
	}

	/**
	 * hAlign specification index
	 * @param which
	 */
	public int getHAlignAt (int which) {
		// Note: the "hAlign" property is not supported. So return some default value
		return 2;
	}

	/**
	 * left margin specification index
	 * @param which
	 * @param value
	 */
	public void setLeftMarginAt (int which, int value) {
		// Note: the "margin" property is not supported
	}

	/**
	 * left margin specification index
	 * @param which
	 */
	public int getLeftMarginAt (int which) {
		return ItemInfoUtils.MarginType.Left.ordinal();
	}

	/**
	 * Set the right margin specification at index
	 * @param which
	 * @param value
	 */
	public void setRightMarginAt (int which, int value) {
		// Note: the "margin" property is not supported
	}

	/**
	 * Get the right margin specification at index
	 * @param which
	 */
	public int getRightMarginAt (int which) {
		return ItemInfoUtils.MarginType.Right.ordinal();
	}

	/**
	 * Set the text color specification at index
	 * @param which
	 * @param value
	 */
	public void setTextColorAt (int which, int value) {
		getTextStyle(which, true).setColor(ItemInfoUtils.convertToColor(value));
		mEditor.fireSpecificationChange();
	}

	/**
	 * Get the text color specification at index
	 * @param which
	 */
	public int getTextColorAt (int which) {
		StyleSpecification text_style = getTextStyle(which, false);
		
		if (null != text_style) {
			return ItemInfoUtils.convertColor(text_style.getColor(),Color.BLACK);
		}
		
		return ItemInfoUtils.translateColor(Color.BLACK);		
	}

	/**
	 * Set the text font specification at index
	 * @param which
	 * @param value
	 */
	public void setTextFontAt (int which, String value) {
		getTextStyle(which, true).setFontFamily(value);
		mEditor.fireSpecificationChange();
	}

	/**
	 * Get the text font specification at index
	 * @param which
	 */
	public String getTextFontAt (int which) {
		return getTextStyle(which, false).getFontFamily();
	}

	/**
	 * Set the text size specification at index 
	 * @param which
	 * @param value
	 */
	public void setTextSizeAt (int which, int value) {
		getTextStyle(which, true).setFontSize(new Length(value, UnitType.PT));
		mEditor.fireSpecificationChange();
	}

	/**
	 * Get the text size specification at index
	 * @param which
	 */
	public int getTextSizeAt (int which) {
		return (int)(getTextStyle(which, true).getFontSize().getValue()); 
	}

	/**
	 * Set the text visibility specification at index
	 * @param which
	 * @param value
	 */
	public void setTextHiddenAt (int which, boolean value) {
		getTextStyle(which, true).setVisible(!value);
		mEditor.fireSpecificationChange();
	}

	/**
	 * Get the text visibility specification at index
	 * @param which
	 */
	public boolean getTextHiddenAt (int which) {
		StyleSpecification text_style = getTextStyle(which, false);
		
		return (text_style.getVisible() != null && !text_style.getVisible());
	}

	/**
	 * Set the text underline specification at index
	 * @param which
	 * @param value
	 */
	public void setTextUnderlinedAt (int which, boolean value) {
		getTextStyle(which, true).setFontUnderLine(value);
		mEditor.fireSpecificationChange();
	}

	/**
	 * Get the text underline specification at index
	 * @param which
	 */
	public boolean getTextUnderlinedAt (int which) {
		StyleSpecification style = getTextStyle(which, false);
		
		return style != null && style.getFontUnderline() == Boolean.TRUE;
	}

	/**
	 *  Set the text style specification at index
	 * @param which
	 * @param value
	 */
	public void setTextStyleAt (int which, int value) {
		StyleSpecification style = getTextStyle(which, true);
		
		if (style == null) {
			return;
		}
		
		switch (value) {
			case 0: // normal
				style.setFontItalic(Boolean.FALSE);
				style.setFontBold(Boolean.FALSE);
				break;

			case 1:
				style.setFontItalic(Boolean.TRUE);
				style.setFontBold(Boolean.FALSE);
				break;
				
			case 2:
				style.setFontItalic(Boolean.FALSE);
				style.setFontBold(Boolean.TRUE);
				break;
				
			case 3:
				style.setFontItalic(Boolean.TRUE);
				style.setFontBold(Boolean.TRUE);
				break;
		}
		mEditor.fireSpecificationChange();
	}

	/**
	 * Get the text style specification of the footnote at index
	 * @param which
	 */
	public int getTextStyleAt (int which) {
		return ItemInfoUtils.getTextStyle(getTextStyle(which, false));
	}

	/**
	 * top margin specification index
	 * @param which
	 * @param value
	 */
	public void setTopMarginAt (int which, int value) {
		// Note: the "margin" property is not supported
	}

	/**
	 * top margin specification index
	 * @param which
	 */
	public int getTopMarginAt (int which) {
		return ItemInfoUtils.MarginType.Top.ordinal();
	}


	/**
	 * vAlign specification index
	 * @param which
	 * @param value
	 */
	public void setVAlignAt (int which, int value) {
		// Note: the "vAlign" property is not supported
	}

	/**
	 * vAlign specification index
	 * @param which
	 */
	public int getVAlignAt (int which) {
		// Note: the "vAlign" property is not supported.  So return some default
		return 2;
	}

	/**
	 * Set the text specification at index
	 * @param which
	 * @param value
	 */
	public void setValueAt (int which, String value) {
		TextSpecification[] foots = getFootnote(which);
		final TextSpecification text1 = foots[1];
		// the footnote text is stored with a trailing newline
		final String newText = value + "\n";
		text1.setText(newText);
		mEditor.fireSpecificationChange();
	}

	/**
	 * Get the text specification at index
	 * @param which
	 */
	public String getValueAt (int which) {
		if (null == mFootnotes)
			getCount();
		
		if (which < mFootnotes.size()) {
			final TextSpecification text1 = getFootnote(which)[1];
			return text1.getText();
		}
		throw new ArrayIndexOutOfBoundsException();
	}	
	


	/**
	 * Get the item info specification at index
	 * @param which
	 */
	protected ItemInfo getItemInfo (int which) {
		LabelSpecification parent = (LabelSpecification)getFootnote(which)[0].getParent();
		return getItemInfo(parent);
	}
	
	// Get the ItemInfo from the specification
	private ItemInfo getItemInfo(LabelSpecification labelSpec) {
		if (labelSpec == null) {
			return null;
		}
		
		// Get all the ItemInfos for labelSpec
		ItemInfo selectedItem = ItemInfo.makeItemInfo(labelSpec.getId());
		ItemInfo[] itemInfos = ItemInfoUtils.getFullInformation(selectedItem, mEditor.getPivotTableInfo());
		
		return itemInfos[0];
	}
	
	private List<Specification> populateDefinesReferenceMap() {
		List<Specification> sortedDefinesReferences = getSortedDefinesReference();
		if (sortedDefinesReferences == null || sortedDefinesReferences.isEmpty()) {
			 FootnoteMappingSpecification[] spec = (FootnoteMappingSpecification[]) mEditor.getPivotTableInfo().getVisualizationSpecification().findDescendantsOfType(FootnoteMappingSpecification.class);
			 if (spec.length > 0) {
				 if (sortedDefinesReferences != null) {
					 sortedDefinesReferences.addAll(Arrays.asList(spec));
				 }
			 } else {
				 return null;
			 }
		 }
		
		mDefinesReference = new HashMap<String, List<Specification>>();
		ArrayList<Specification> refList = new ArrayList<Specification>();
		
		if (sortedDefinesReferences != null) {
			for (Specification nextSpec : sortedDefinesReferences) { 
				if (nextSpec instanceof SetCellPropertiesSpecification) { 
					addDefiningRef ((SetCellPropertiesSpecification)nextSpec, refList);
				} else if (nextSpec instanceof LabelSpecification) { 
					addDefiningRef(((LabelSpecification)nextSpec).getTextSpecifications(), refList);
				} else if (nextSpec instanceof FormatMappingSpecification) {
					addDefiningRef ((FormatMappingSpecification)nextSpec, refList);
				} else if (nextSpec instanceof FootnoteMappingSpecification) {
					addDefiningRef(((FootnoteMappingSpecification)nextSpec), refList);
				}
			}
		}
		return refList;
	}
	
	/**
	 * tranlateReference between original reference to new one in XML
	 * 
	 * @param textSpec
	 * @param translator
	 */
	private void tranlateReference(TextSpecification textSpec, RefTranslator translator) {
		if (translator.getOldKey().equals( textSpec.getUsesReference()) ) {
			if (translator.getNewKey().startsWith("s_")) {
				textSpec.setUsesReference(translator.getNewKey());
			}else {
				textSpec.setUsesReference("s_" + translator.getNewKey());
			}
			
			String oldLabel = textSpec.getText().trim();
			if(translator.getOldLabel().equals(oldLabel)) {
				// text is the old label
				textSpec.setText(translator.getNewLabel());
			}else if ((translator.getOldLabel() + ",").equals(oldLabel)) {
				// text is the old label followed by a comma
				textSpec.setText(translator.getNewLabel() + ",");
			}else if ((translator.getOldLabel() + ".").equals(oldLabel)) {
				// text is the old label followed by a period
				textSpec.setText(translator.getNewLabel() + ".");
			}else if ((translator.getOldLabel() + ".").equals("," + oldLabel)) {
				// old label has a leading comma, text has a trailing period
				String newLabel = translator.getNewLabel(); 
				if (newLabel.startsWith(",")) {
					textSpec.setText(newLabel.substring(newLabel.indexOf(",") + 1) + ".");
				}else {
					textSpec.setText(newLabel + ".");
				}
			}
		}
	}
	private void addDefiningRef (TextSpecification[] specs, List<Specification> refList) {
		for (TextSpecification spec : specs) {
			String dr = spec.getDefinesReference();
			if (dr != null) {
				refList.add(spec);
				addToDefinesRef (spec.getDefinesReference(), spec);
			}				
		}		
	}
	private void addDefiningRef(FootnoteMappingSpecification fms, List<Specification> refList) {
		if (fms.getDefinesReference() != null) {
			refList.add(fms);
			addToDefinesRef (fms.getDefinesReference(), fms);
		}		
	}
	private void addDefiningRef(FormatMappingSpecification fmt, List<Specification> refList) {
		FormatSpecification format = fmt.getFormatChild();
		if (format != null ) {
			for (AffixSpecification affix : format.getAffixes()) {
				String dr = affix.getDefinesReference ();
				if (dr != null) {
					refList.add(affix);		
					addToDefinesRef (dr, affix);
				}
			}
		}
	}
	
	private void addToDefinesRef(String reference, Specification spec) {
		List<Specification> specs = mDefinesReference.get(reference);
		if (specs == null) {
			specs = new ArrayList<Specification>();
			mDefinesReference.put(reference, specs);
		}
		specs.add(spec);		
	}
	
	private void addDefiningRef (SetCellPropertiesSpecification sc, List<Specification> refList) {
		for (CellPropertySpecification cps : sc.getCellProperties()) {
			if ( cps instanceof SetFormatSpecification) {
				SetFormatSpecification fmt = (SetFormatSpecification)cps;
				String dr = fmt.getDefinesReference();
				if (dr != null) {
					refList.add(fmt);		
					addToDefinesRef (dr, fmt);
				}
				FormatSpecification format = fmt.getFormatChild();
				if (format != null ) {
					for (AffixSpecification affix : format.getAffixes()) {
						dr = affix.getDefinesReference ();
						if (dr != null) {
							refList.add(affix);		
							addToDefinesRef (dr, affix);
						}
					}
				}
			}
		}		
	}
	
	/**
	 * makeCurrent.  
	 * Called before the footnotes are accessed to make sure that mFootnotes are useable
	 */
	private void makeCurrent() {
		// If the XML has changed, refresh the list of footnotes
		if (mEditor.getPivotTableInfo().isXmlDirty() || mFootnotes == null) {
			getFootnoteSpecs();
			
			if (mReferencesToUse == null) {
				mFootnotes = mAllFootnotes;
			}
			else {
				mFootnotes = new LinkedList<TextSpecification[]>();
				for (final String ref : mReferencesToUse) {
					mFootnotes.add(mUsesReference.get(ref));
				}
			}
		}
	}

	// Get the style specification of text at index
	private StyleSpecification getTextStyle (int which, boolean create_style) {
		TextSpecification[] foots = getFootnote(which);
		
		StyleSpecification text_style = (StyleSpecification)foots[0].getStyle();
		
		if (null == text_style  ) {
			LabelSpecification parent = (LabelSpecification)foots[0].getParent();
			StyleSpecification pstyle = (StyleSpecification)parent.getStyle();
			
			if (create_style) {
				text_style = (StyleSpecification)pstyle.clone();
				foots[0].setStyle(text_style);
				foots[1].setStyle(text_style);
			}
			else { // use parent style which corresponds to XML inheritance rule without need to save style.
				text_style = pstyle;
			}		 
		}
		return text_style;
	}	

	/*
	 * Get the specification of given index.
	 */
	protected TextSpecification[] getFootnote (int which) {
		makeCurrent();
		
		if (which >= mFootnotes.size()) {
			throw new ArrayIndexOutOfBoundsException();
		}
		return mFootnotes.get(which);	
	}


	private void getFootnoteSpecs() {
		mDefinesReference = new HashMap<String, List<Specification>>();
		mUsesReference = new HashMap<String, TextSpecification[]>();
		
		for (TextSpecification[] footnote : mAllFootnotes) {
			for (TextSpecification footnote2 : footnote) {
				if (footnote2.getUsesReference() != null) {
					mUsesReference.put(footnote2.getUsesReference(), footnote);
					break;
				}
			}
		}
	}

	
	/**
	 * Get a list of markers.  First check if they are alphabetic or numeric.
	 * @return list of markers
	 */
	private String[] getRegularFootnoteMarkers () {
		makeCurrent();
		return isNumericMarkers ()? getNumericMarkers() : getAlphabeticMarkers(mAllFootnotes.size());
	}
	

	/** 
	 * get the alphabetic markers [a, b, c, ...]
	 * @param number number of markers
	 * @return the markers
	 */
	static protected String[] getAlphabeticMarkers (int number) {
		
		String[] markers = new String[number];
		char[] ALPHABET = new char[] {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z' };
	
		if (markers.length <= ALPHABET.length) {
			for (int i=0; i < markers.length; i++) {
				markers[i] = String.valueOf(ALPHABET[i]);
			}
		} else {
			
			// create the markers
			int num_markers = 0;
			int digit_cnt = 0;
			int index = 0;
			int first_digit = 0;
			StringBuffer sb = new StringBuffer();
			sb.append(ALPHABET[0]);
			
			while (num_markers < markers.length && num_markers < markers.length) {
				while (digit_cnt < ALPHABET.length && num_markers < markers.length) {
					sb.setCharAt(index, ALPHABET[digit_cnt++]);
					markers[num_markers++] = sb.toString();
				}
				digit_cnt = 0;
				if (index == 0) {
					index = 1;
					sb.append(ALPHABET[0]);
				} else {
					first_digit++;
				}
				sb.setCharAt(0, ALPHABET[first_digit]);
			}
			
		}
		
		return markers;
		
	} // end getAlphabeticMarkers

	/**
	 * get the numerical markers [1, 2, 3, ...]
	 * @return numberMarkers
	 */
	private String[] getNumericMarkers () {
		String[] numberMarkers = new String[mAllFootnotes.size()];
		for (int i = 0; i < numberMarkers.length; i++) { 
			numberMarkers[i] = Integer.toString(i+1);
		}
		return numberMarkers;
	}

	/*
	 * Determine whether we are dealing with numeric markers or alphabetic markers.
	 */
	private boolean isNumericMarkers () {
		return !mEditor.getPivotTableInfo().isAlphabeticFootnoteForDisplayed();
	}	
		
	/**
	 * Collect the specifications of the items that have definesReferences, sorted by their position in the table.
	 * @return sortedList, or null on failure
	 */
	private List<Specification> getSortedDefinesReference() {
		List<Specification> sortedList = new ArrayList<Specification>();
		
		DefinesReferenceFilter drFilter = new DefinesReferenceFilter();
		InformationProcessor infoProcessor = new InformationProcessor(drFilter, null);
		try {
			PTInfo pti = mEditor.getPivotTableInfo();
			pti.getVisualization().runProcessor(infoProcessor);
			ItemInfo[] items = infoProcessor.getItems();
	
			Arrays.sort(items, new ItemInfoSorter());
		 
			for (ItemInfo item : items) {
				Identifier id = item.getIdentifier();
				if (id instanceof IntervalSpecification) {
					 FormatAestheticSpecification faes = EditorUtil.getFormatAesSpecForItem(item);
					 if (faes != null) {
						 FormatMappingSpecification fm = EditorUtil.getFormatMappingForItem (item, pti, faes, true);
						 sortedList.add(fm);
					 } else {
						 SetCellPropertiesSpecification scp = ItemInfoUtils.getSetCellProperties(item, pti, false);
						 sortedList.add(scp);
					 }
				}  else if (id instanceof AxisSpecification) { 
					 // footnotes on axis labels: find the cell properties that format this axis's major ticks
					 AxisSpecification axisSpec = (AxisSpecification)id;   
					 SetCellPropertiesSpecification [] scps = (SetCellPropertiesSpecification []) pti.getVisualizationSpecification().findDescendantsOfType(SetCellPropertiesSpecification.class);
					 
					 for (SetCellPropertiesSpecification scp : scps) {
						 for (CellPropertySpecification prop : scp.getCellProperties()) {
							 if (prop instanceof SetFormatSpecification) {
								 SetFormatSpecification  spf = (SetFormatSpecification)prop;  
								 Specification target = spf.getTarget();	 					 
								 AffixSpecification[] affixs = spf.getFormatChild().getAffixes();
								 if (affixs.length > 0) {
									if (affixs[0].getAttribute("definesReference") != null){
										 if (axisSpec.getMajorTickChild().equivalent(target)) {
											 sortedList.add(scp);
										 }
									 }
								 }
								 break;
							 }
						 }
					 } 
				} else {
					sortedList.add((Specification) id);
				}
			}
		} catch (Exception e) { 
			return null;
		}
		
		return sortedList;
	} // end getsortedDefinesReference
	/**
	 * return the usesReference of the footnote at index
	 * @param which
	 * @return the usesReference, or null
	 */
	public String getUsesReference(int which) { 
		String reference = null; 
		final TextSpecification[] indexes = getFootnote(which);
		for (TextSpecification footnote : indexes) {
			if (footnote.getUsesReference()!= null) {
				reference = footnote.getUsesReference();
				break;
			}
		}
		return reference;
	}

	/* getMarker returns the first character of the marker at index.
	 * @param which
	 * @return null or a single character marker
	 */
	public String getMarker(int which) {
		String marker = null;
		TextSpecification[] indexes = getFootnote(which);
		for (TextSpecification footnote : indexes) {
			if (footnote.getUsesReference() != null) {
				marker = footnote.getText().trim().substring(0, 1);
				break;
			}
		}
		return marker;
	}
	
	/* getReference returns the usesReference of the footnote at index, or "0" if it has none.
	 * @param which
	 */
	public String getReference(int which) {
		String ref = "0";
		TextSpecification[] indexes = getFootnote(which);
		for (TextSpecification footnote : indexes) {
			if (footnote.getUsesReference() != null) {
				ref = footnote.getUsesReference();
				break;
			}
		}
		return ref;
	}
	
	
	/**
	 * Compares items by the position of their shapes: top to bottom, then left to right.
	 */
	private class ItemInfoSorter implements Comparator<ItemInfo> {
		
		@Override
		public int compare(ItemInfo o1, ItemInfo o2) {
			Rectangle2D s1 = getBounds(o1);
			Rectangle2D s2 = getBounds(o2);
			
			if (Math.abs(s1.getCenterY() - s2.getCenterY()) < 5) {
				if (Math.abs(s1.getCenterX() - s2.getCenterX()) < 5) {
					return 0;
				} else {
					return (int)(s1.getCenterX() - s2.getCenterX());
				}
			} else {
				return (int)(s1.getCenterY() - s2.getCenterY());
			}
		}

		private Rectangle2D getBounds(ItemInfo item) {
			Shape[] shapes = (Shape[])item.get(ItemInfo.SHAPE_KEY);
			return shapes[0].getBounds2D();
		}
		
	}
	

	private class RefTranslator {

	
		String		oldKey, newKey, oldLabel, newLabel;
		
		public RefTranslator(Specification spec, String newReference, String newLabel) {
			this.newLabel = newLabel;
			oldKey = newKey = newReference;
			setOldLabel(spec);
		}
		
		RefTranslator (AffixSpecification affixSpec, int n, String[] markers, boolean isAlphabetic, boolean delOld) {
			oldKey = affixSpec.getDefinesReference(); 
			oldLabel = affixSpec.getValue();
			newKey = Integer.toString(n+1);
			newLabel = setNewLabel (markers, n, delOld, isAlphabetic);
			if (oldLabel.startsWith(",")) {
				newLabel = "," + newLabel;
			}
			affixSpec.setValue(newLabel);
		}
		RefTranslator (TextSpecification textSpec, int n, String[] markers, boolean isAlphabetic, boolean delOld) {
			oldKey = textSpec.getDefinesReference(); 
			oldLabel = textSpec.getText();
			newKey = Integer.toString(n+1);
			newLabel = setNewLabel (markers, n, delOld, isAlphabetic);
			if (oldLabel.startsWith(",")) {
				newLabel = "," + newLabel;
			}
			textSpec.setText(newLabel);
		}
		RefTranslator (SetFormatSpecification setFormatSpec, int n, String[] markers, boolean isAlphabetic, boolean delOld) {
			oldKey = setFormatSpec.getDefinesReference();
			oldLabel = setFormatSpec.getFormatChild().getSuffix();
			newKey = Integer.toString(n+1);
			newLabel = setNewLabel (markers, n, delOld, isAlphabetic);
			// update label
			if (oldLabel.startsWith(",")) {
				newLabel = "," + newLabel;
			}
			setFormatSpec.getFormatChild().setSuffix(newLabel);
		}		
		
		private void setOldLabel(Specification spec) {
			if (spec instanceof AffixSpecification) {
				AffixSpecification affix = (AffixSpecification)spec;
				if (affix.getValue().startsWith(",")){
					oldLabel = affix.getValue().substring(1);
				}else {
					oldLabel = affix.getValue();
				}
			}else if (spec instanceof TextSpecification) {
				TextSpecification text = (TextSpecification)spec;
				if (text.getText().startsWith(",")){
					oldLabel = text.getText().substring(1);
				}else {
					oldLabel = text.getText();
				}
			}else if (spec instanceof FormatSpecification) {
				FormatSpecification format = (FormatSpecification)spec;
				if (format.getSuffix().startsWith(",")){
					oldLabel = format.getSuffix().substring(1);
				}else {
					oldLabel = format.getSuffix();
				}				
			}else if (spec instanceof FootnoteMappingSpecification) {
				FootnoteMappingSpecification fs = (FootnoteMappingSpecification)spec;
				if (fs.getToAesthetic().startsWith(",")) {
					oldLabel = fs.getToAesthetic().substring(1);
				}else {
					oldLabel = fs.getToAesthetic();
				}
			}
		}
		
		public String getOldKey() {
			return oldKey;
		}
		
		public String getNewKey() {
			return newKey;
		}
		
		public String getOldLabel() {
			return oldLabel;
		}
		
		public String getNewLabel() {
			return newLabel;
		}
		
		// keeps a special old label unless old labels are to be discarded
		private String setNewLabel (String[] markers, int n, boolean delOld, boolean isAlphabetic) {
			String label = markers[n];
			String trimOldLabel = oldLabel.trim();
			
			if (!delOld && isSpecial(trimOldLabel, isAlphabetic)) {
				label = oldLabel;
			}
			return label;
		}
		
		private boolean isSpecial (String label, boolean isAlphabetic) {
			int len = label.length();
			if (isAlphabetic) {
				if (len > 4) {
					return true;
				} else {
					for (int i=0; i < len; i++) {
						char c = label.charAt(i);
						if (!Character.isLetter(c) || !Character.isLowerCase(c)) {
							return true;
						}
					}
				}
			} else {
				try {
					Integer.valueOf(label);
				} catch (NumberFormatException e) {
					return true;
				}
			}
			return false;
		}

	}	

	private static class DefinesReferenceFilter implements InformationProcessorFilter {
		
		private static final SubPartInfo mSubPartInfo = new SubPartInfo(-1, -1);
		
		public boolean matches(ItemInfo item, Shape shape) {
			if (item == null)
				return false;

			return ItemInfoUtils.getReferencedFootnotes(item) != null;
		}
		
		public SubPartInfo getSubPartInfo(ItemInfo item, DrawableText drawableText, 
				AffineTransform transform) {
			return mSubPartInfo;
		}
		
		public boolean isInterested(Graphic newChild, List path, Rectangle2D bbox) { 
			return true;
		}

	}
}
