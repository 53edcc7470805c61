package com.qualara.pivottable.gui.editing;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.cell_properties.EditFootnotesDlg;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.actions.menu_actions.RenumberFootnotesAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.FootnoteBag;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.shared.export.table_look.CellFormatsProperties;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * FootnoteEditHandler controls and maintains the footnote editor dialog (EditFootnoteDlg). It sets up and splits the different types of footnotes to the dialog and it also handles the closing the dialog and 
 * the actions of OK button press, including moving the changes back to the original pivot table structure
 *
 */
public class FootnoteEditHandler
{
	private PTInfo mEditorInfo;
	/**
	 * Set by each createEditFootnotesDlg call. True when that call merged footnote frames.
	 */
	private boolean mPreconversionHappened;


	/**
	 * Constructor
	 * @param editor_info Editor info storage to access the pivot table data and editor components
	 */
	public FootnoteEditHandler(PTInfo editor_info)
	{
		mEditorInfo = editor_info;
	}


	/**
	 * Main method for starting the footnote editor and handling the dialog
	 * @return <code>true</code> if the OK button was pressed
	 */
	public boolean handleFootnoteEdit()
	{
		boolean success = false;

		EditFootnotesDlg dlg = createEditFootnotesDlg(false);

		dlg.setVisible(true);

		if (dlg.isOkPressed())
		{
			onEditFootnotes(mEditorInfo, dlg);
			success = true;
		}

		return success;
	}


	/**
	 * Main method for starting the footnote editor, inserting a new footnote marker and handling the dialog.
	 * Use this when the footnote text is not needed to be inserted ahead. (= the simple case)
	 * @return EditFootnotesDlg-instance if the OK button was pressed
	 */
	public EditFootnotesDlg handleFootnoteInsertAndEdit()
	{
		EditFootnotesDlg dlg = createEditFootnotesDlg(true);

		// The new marker is inserted before the dialog opens, so it already appears as a row when
		// the user edits.
		dlg.insertNewFootnote(mEditorInfo);
		dlg.setVisible(true);

		if (!dlg.isOkPressed())
		{
			return null;
		}

		onEditFootnotes(mEditorInfo, dlg);

		return dlg;
	}


	/**
	 * Main method for starting the footnote editor, inserting a new footnote marker and footnote text and handling the dialog.
	 * Use this when the footnote text is needed to be inserted ahead of running in to editor.
	 * therefore the footnote editor dialog is not shown at all
	 * @param footnoteTxt Footnote text to be inserted
	 * @return EditFootnotesDlg-instance
	 */
	public EditFootnotesDlg handleFootnoteInsertAndEdit(String footnoteTxt)
	{
		EditFootnotesDlg dlg = createEditFootnotesDlg(true);

		dlg.insertNewFootnote(mEditorInfo, footnoteTxt);
		// The dialog is never shown and isOkPressed is not checked, so the inserted footnote is
		// always applied.
		dlg.setVisible(false);

		onEditFootnotes(mEditorInfo, dlg);

		return dlg;
	}


	public boolean isPreconversionHappened()
	{
		return mPreconversionHappened;
	}


	/**
	 * Tells whether the given visualization specification is already ready to show combined footnotes or not.
	 * @param visualization visualization specification
	 * @return <code>true</code> if given visualization contains the combinedFootnotes-extension
	 */
	public static boolean isCombinedFootnote(VisualizationSpecification visualization)
	{
		boolean isCombined = false;

		// With no container, the visualization counts as not combined.
		ContainerFrameSpecification container = EditorUtil.findContainer(visualization);

		if (container != null)
		{
			ExtensionSpecification[] extensions = container.getExtensionSpecifications();

			for (ExtensionSpecification extension : extensions)
			{
				// Only the exact string "true" counts. A missing key, or any other value such as
				// "false", leaves the visualization uncombined.
				if ("true".equals(extension.get("combinedFootnotes")))
				{
					isCombined = true;

					break;
				}
			}
		}

		return isCombined;
	}


	/**
	 * Combines and coverts the given visualization spec to show the footnotes combined.
	 * @param visualization visualization specification
	 * @param container e.g. as returned by {@link #createContainer(GraphSpecification)}
	 * @return <code>true</code> if the conversion really happened
	 */
	public static boolean combineFootnotes(VisualizationSpecification visualization, ContainerFrameSpecification container)
	{
		// Only the exact "true" flag blocks a second merge. Calling this again on a marked
		// visualization changes nothing.
		if (isCombinedFootnote(visualization))
		{
			return false;
		}

		ArrayList<LabelFrameSpecification> frames = EditorUtil.findLabelFrames(container, BaseTableProperties.FramePurposeType.FOOTNOTE);
		LabelSpecification destination = null;

		// With a single footnote frame there is nothing to merge, and only the extension flag is
		// set.
		if (frames.size() > 1)
		{
			LabelFrameSpecification dest_frame = getFootnotesFrame(container);
			LabelSpecification[] labels = dest_frame.findDescendantsOfType(LabelSpecification.class);

			if (labels.length > 0)
			{
				destination = labels[0];

				// Remove the footnotes frame's attached BOTTOM location,
				// the other frames' texts are combined into its first label (see below)
				for (LocationSpecification location : dest_frame.getLocations())
				{
					if ((location.getAttachedTo() != null) && (location.getPart() == LocationPartType.BOTTOM))
					{
						location.getParent().remove(location);
					}
				}
			}

			for (int i = 0; i < frames.size(); i++)
			{
				LabelFrameSpecification source_frame = frames.get(i);
				TextSpecification[] texts = source_frame.findDescendantsOfType(TextSpecification.class);

				for (int t = 0; t < texts.length; t++)
				{
					// Texts are taken as alternating marker/footnote pairs: two spaces go after a
					// marker (even index) and a newline after its footnote text (odd index). For
					// example, "1." and "See notes" become "1.  " and "See notes\n".
					texts[t].setText(texts[t].getText() + ((t % 2 != 0) ? "\n" : "  "));

					// Texts of the first frame stay where they are. Texts of every later frame are
					// appended to the destination label. If no destination label was found, they
					// only get the separators and are dropped with their frames below.
					if ((i > 0) && (destination != null))
					{
						destination.addText(texts[t]);
					}
				}
			}

			// Runs backwards and stops before index 0, so the first frame in the list is always
			// kept and the rest are removed.
			for (int i = frames.size() - 1; i > 0; i--)
			{
				LabelFrameSpecification source_frame = frames.get(i);

				source_frame.getParent().remove(source_frame);
			}
		}

		// Also reached with zero or one footnote frame. The container is marked combined and the
		// method still reports true, so the next call returns false at the guard above.
		reflectCombinedFootnotesInExtension(container);

		return true;
	}


	/**
	 * Looks for an existing footnote label frame from `container`. If not found create a new one.
	 * @param container
	 * @param editor_info
	 * @return LabelFrameSpecification
	 */
	public static LabelFrameSpecification getOrCreateFootnoteFrame(ContainerFrameSpecification container, PTInfo editor_info)
	{
		LabelFrameSpecification subscriptFrame;
		final ArrayList<LabelFrameSpecification> subscriptFrames = EditorUtil.findLabelFrames(container, BaseTableProperties.FramePurposeType.FOOTNOTE);

		if (subscriptFrames.size() > 0)
		{
			subscriptFrame = getFootnotesFrame(container);

			// An existing footnote frame that was hidden is made visible again, since footnotes
			// are written into it.
			StyleSpecification subscriptFrameStyle = (StyleSpecification) subscriptFrame.getStyle();

			if (subscriptFrameStyle != null)
			{
				subscriptFrameStyle.setVisible(true);
			}
		}
		else	// create new footnote label frame and return that
		{
			// The graph spec gives the width of the new frame
			GraphSpecification graph = (GraphSpecification) EditorUtil.findFirstDescendantOfType(editor_info.getVisualizationSpecification(), GraphSpecification.class);

			subscriptFrame = (LabelFrameSpecification) new LabelFrameSpecification();
			subscriptFrame.setStyle(new StyleSpecification());

			LocationSpecification heightLoc = new LocationSpecification(LocationPartType.HEIGHT);
			heightLoc.setSizeToContent();

			LocationSpecification bottomLoc = new LocationSpecification(LocationPartType.BOTTOM);
			bottomLoc.setFixedValue(new Length("100%"));

			LocationSpecification widthLoc = new LocationSpecification(LocationPartType.WIDTH);
			widthLoc.setSameAs(graph);

			LocationSpecification leftLoc = new LocationSpecification(LocationPartType.LEFT);

			leftLoc.setFixedValue(new Length("0%"));

			// Try find caption frame and force footnote frame right below it
			final ArrayList<LabelFrameSpecification> captions = EditorUtil.findLabelFrames(container,
					BaseTableProperties.FramePurposeType.CAPTION);

			if (captions.size() > 0)
			{
				LabelFrameSpecification caption = captions.get(0);
				LocationSpecification topLoc = new LocationSpecification(LocationPartType.TOP);

				// Attaching the top to the first caption frame places the footnotes directly below
				// it. The bottom is pinned at 100% and the width follows the graph.
				topLoc.setAttachedTo(caption);
				subscriptFrame.addLocation(topLoc);
			}

			subscriptFrame.addLocation(heightLoc);
			subscriptFrame.addLocation(bottomLoc);
			subscriptFrame.addLocation(widthLoc);
			subscriptFrame.addLocation(leftLoc);

			LabelSpecification textLabel = new com.qualara.vis.specification.label.LabelSpecification();
			StyleSpecification textStyle = new StyleSpecification();

			CellFormatsProperties.setupTextStyle(textStyle, editor_info.getTableCellFormatStyle("footnotes"));
			textLabel.setStyle(textStyle);
			textLabel.setLabelPurpose(LabelPurposeType.FOOTNOTE);
			subscriptFrame.setLabelChild(textLabel);

			container.addFrame(subscriptFrame);
		}

		return subscriptFrame;
	}


	/**
	 * Creates new container frame for footnotes handling
	 * 
	 * @param graph GraphSpecification
	 * 
	 * @return container
	 */
	public static ContainerFrameSpecification createContainer(GraphSpecification graph)
	{
		ContainerFrameSpecification container = new ContainerFrameSpecification();

		container.setStyle(new StyleSpecification());
		// The container is added to the graph's top frame. Its height follows its content and its
		// bottom is pinned at 100%.
		graph.getTop().addFrame(container);

		LocationSpecification heightLoc = new LocationSpecification(LocationPartType.HEIGHT);
		heightLoc.setSizeToContent();

		LocationSpecification bottomLoc = new LocationSpecification(LocationPartType.BOTTOM);
		bottomLoc.setFixedValue(new Length("100%"));

		container.addLocation(heightLoc);
		container.addLocation(bottomLoc);

		LocationSpecification location = graph.getLocation(LocationPartType.BOTTOM);

		if (location == null)
		{
			location = new LocationSpecification(LocationPartType.BOTTOM);
			graph.addLocation(location);
		}

		// The graph's bottom is attached to the container, so the graph ends where the footnotes
		// begin. A BOTTOM location is created if the graph has none.
		location.setAttachedTo(container);

		return container;
	}


	/**
	 * Returns the style specification of the parent label of footnote-LabelFrame (used by all footnote elements)
	 * 
	 * @param container ContainerFrameSpecification
	 * 
	 * @return <code>TextStyle</code>
	 */
	public static TextStyle getParentStyleOfFootnotes(ContainerFrameSpecification container)
	{
		TextStyle textStyle = null;
		final ArrayList<LabelFrameSpecification> footnotesFrames = EditorUtil.findLabelFrames(container,
				BaseTableProperties.FramePurposeType.FOOTNOTE);

		if (footnotesFrames.size() > 0)
		{
			LabelFrameSpecification frame = getFootnotesFrame(container);

			textStyle = (TextStyle) frame.getLabelChild().getStyle();
		}

		return textStyle;
	}


	/**
	 * Prepares the pivot table for footnote editor: Creates the container frame if not already exists and combines footnote-labels if not yet combined
	 * @return <code>true</code> if combining really happened now
	 */
	private boolean prepare()
	{
		boolean converted = false;
		VisualizationSpecification visSpec = mEditorInfo.getVisualizationSpecification();
		GraphSpecification graph = EditorUtil.getFirstGraphSpec(visSpec);
		ContainerFrameSpecification container = EditorUtil.findContainer(visSpec);

		// No container yet --> create one
		if (container == null)
		{
			container = createContainer(graph);
			// A freshly created container is marked combined here, so combineFootnotes below
			// returns false and prepare reports no conversion for it.
			reflectCombinedFootnotesInExtension(container);
		}

		converted = combineFootnotes(visSpec, container);

		return converted;
	}


	/**
	 * Creates the dialog but not shows it
	 * @return <code>EditFootnoteDlg</code> instance
	 */
	private EditFootnotesDlg createEditFootnotesDlg(boolean isNewFootnoteInserted)
	{
		// Must run before the footnotes are read. It may create the container and merge several
		// footnote frames into one, and getCurrentFootnotes reads that merged result.
		mPreconversionHappened = prepare();

		EditFootnotesDlg dlg = new EditFootnotesDlg(mEditorInfo.getEditorFrame(), mEditorInfo, PTResUtil.getDefaultResourceBundle(), null, isNewFootnoteInserted);
		GraphSpecification graph = EditorUtil.getFirstGraphSpec(mEditorInfo.getVisualizationSpecification());
		ContainerFrameSpecification container = EditorUtil.findContainer(mEditorInfo.getVisualizationSpecification());
		ArrayList<String> oldUseRefs;

		// No container yet --> create one
		if (container == null)
		{
			container = createContainer(graph);
		}

		oldUseRefs = new ArrayList<String>();

		// Filled with the reference of every marker and every footnote text, so each footnote's
		// reference appears twice. onEditFootnotes compares this list with the final references to
		// find deleted footnotes.
		Vector<FootnoteBag> footnoteBags = getCurrentFootnotes(container, oldUseRefs);

		dlg.load(footnoteBags, container, oldUseRefs);
		return dlg;

	}


	/**
	 * Once OK is pressed in footnote editor, must move the changes to the original pivot table structure
	 * 
	 * @param info
	 * @param editFootnotesDlg
	 */
	private void onEditFootnotes(PTInfo info, EditFootnotesDlg editFootnotesDlg)
	{
		if (editFootnotesDlg == null)
		{
			return;
		}

		boolean needRenumber = false;

		// Get the footnote frame and the final footnote references
		LabelFrameSpecification footnotesFrame = getOrCreateFootnoteFrame(editFootnotesDlg.getContainer(), info);
		ArrayList<String> finalUseRefs = editFootnotesDlg.getFinalUsesReferences();
		ArrayList<String> removedUseRefs = new ArrayList<String>();

		// Track deleted footnotes
		for (String oldUR : editFootnotesDlg.getOldUseRefs())
		{
			if (!finalUseRefs.contains(oldUR))
			{
				removedUseRefs.add(oldUR);
			}
		}

		DefaultTableModel origTblModel = editFootnotesDlg.getTableModel();

		if (origTblModel == null)
		{
			return;
		}

		LabelSpecification label = footnotesFrame.getLabelChild();

		// Delete all the old subscripts from the footnote LabelSpec.
		// Then add those subscripts/footnotes that are still in editor.
		// After that the old subscripts are removed from original locations (like titles, data labels and table columns/rows variables)
		for (TextSpecification textSpec : label.getTextSpecifications())
		{
			// Text without a uses-reference is free text and stays in the label. It gets a
			// trailing newline so the regenerated footnotes start on their own line. Referenced
			// texts are removed and rebuilt from the dialog rows below.
			if (null == textSpec.getUsesReference())
			{
				String txt = textSpec.getText();

				if (txt.indexOf("\n") < 0)
				{
					textSpec.setText(txt + "\n");
				}
			}
			else
			{
				label.remove(textSpec);
			}
		}

		// Generate new label's content: marker text + footnote text with a trailing newline
		for (int row = 0; row < origTblModel.getRowCount(); row++)
		{
			FootnoteBag fntBag = editFootnotesDlg.getFootnoteBag(row);
			String origUseRef = fntBag.getUseReference();
			String origMarker = fntBag.getMarker();
			String marker = editFootnotesDlg.getMarker(row);
			// True when the original reference is a special one, i.e. carries the "s_" form.
			boolean changedIsSpecialToSpecial = EditorUtil.isSpecialMarker(origUseRef);
			boolean markerChanged = ! origMarker.equals(marker);
			boolean changeToSpecial = fntBag.isSpecialMarker();

			// changeToSpecial ends up true either when the bag is flagged special, or when neither
			// side is special and the marker text was edited. For example, editing a plain "1" to
			// "a" treats the footnote as special and prefixes its reference with "s_".
			if (! changeToSpecial)
			{
				if (changeToSpecial == changedIsSpecialToSpecial)
				{
					changeToSpecial = markerChanged;
				}
			}

			boolean visible = editFootnotesDlg.getVisible(row);
			TextStyle styleSpec = fntBag.getTxtStyleSpec();

			// The bag's style is changed in place. The same object is set on both the marker and
			// the text spec below, so they share visibility.
			styleSpec.setVisible(visible);

			TextSpecification markerTextSpec = new TextSpecification(marker + ". ");

			if (changeToSpecial)				// new one only or changed to special now
			{
				updateMarker(info, origUseRef, marker, true, visible);

				if (! changedIsSpecialToSpecial)
				{
					// user has created new one and changed it to "special" immediately
					if (fntBag.isSpecialMarker() == changedIsSpecialToSpecial)
					{
						needRenumber = true;
					}

					// The "s_" prefix marks a special reference. updateMarker renames the matching
					// defines references the same way, which keeps uses and defines references in
					// step.
					markerTextSpec.setUsesReference("s_" + origUseRef);
				}
				else
				{
					markerTextSpec.setUsesReference(origUseRef);
				}
			}
			else if (changedIsSpecialToSpecial)	// changed from special to normal now
			{
				// user has created a special one and changed it to some "normal value" user-id immediately
				if (fntBag.isSpecialMarker() == changedIsSpecialToSpecial)
				{
					needRenumber = true;
				}

				// Numbered marker derived from the plain reference
				String numberMarker = EditorUtil.convertUsesRefToMarker(origUseRef.replace("s_", ""), mEditorInfo);
				markerTextSpec = new TextSpecification(numberMarker + ". ");

				updateMarker(info, origUseRef, numberMarker, false, visible);
				markerTextSpec.setUsesReference(origUseRef.replace("s_", ""));
			}
			else								// not changed variable type
			{
				updateMarker(info, origUseRef, marker, false, visible);
				markerTextSpec.setUsesReference(origUseRef);
			}

			markerTextSpec.setStyle(styleSpec);
			label.addText(markerTextSpec);

			String footnoteTxt = editFootnotesDlg.getFootnoteText(row);

			// Add newline if user has not added it to the end of the text
			int addNewline = (footnoteTxt.lastIndexOf('\n') != footnoteTxt.length() - 1 ? 1 : 0);
			TextSpecification footnoteTextSpec = new TextSpecification(footnoteTxt + (addNewline != 0 ? "\n" : ""));

			// The footnote text carries its marker's reference. getCurrentFootnotes reads them
			// back as marker/text pairs by even/odd position, so this order of adding must be
			// kept.
			footnoteTextSpec.setUsesReference(markerTextSpec.getUsesReference());
			footnoteTextSpec.setStyle(styleSpec);
			label.addText(footnoteTextSpec);
		}

		// Runs after the label is rebuilt, so deleted references are only cleared from the rest of
		// the model.
		for (String removeUseRef : removedUseRefs)
		{
			removeFootnoteMarker(mEditorInfo, removeUseRef);
		}

		// Renumbering happens at most once, after all rows have been applied.
		if (needRenumber)
		{
			((RenumberFootnotesAction) mEditorInfo.getActionManager().getAction("RenumberFootnotes")).doRenumberFootnotes();
		}
	}


	private Vector<FootnoteBag> getCurrentFootnotes(ContainerFrameSpecification container, ArrayList<String> useReferencesHolder)
	{
		final ArrayList<LabelFrameSpecification> footnotesFrames = EditorUtil.findLabelFrames(container, BaseTableProperties.FramePurposeType.FOOTNOTE);
		Vector<FootnoteBag> result = new Vector<FootnoteBag>();

		if (footnotesFrames.size() > 0)
		{
			LabelFrameSpecification footnotesFrame = getFootnotesFrame(container);
			LabelSpecification footer = footnotesFrame.getLabelChild();
			TextSpecification[] textSpecs = getFootnoteTextSpecs(footer);
			TextStyle parentStyleForFootnotes = footer.getStyle();
			String footnoteMarker = null;

			for (int i = 0; i < textSpecs.length; i++)
			{
				String usesRef = textSpecs[i].getUsesReference();
				boolean specialMarker = EditorUtil.isSpecialMarker(usesRef);

				useReferencesHolder.add(usesRef);

				// Relies on strict marker/text alternation among referenced texts. A marker "3."
				// becomes "3". A marker without a trailing dot keeps the previous value, which is
				// null for the first one.
				if (i % 2 == 0)	// marker
				{
					String markerText = textSpecs[i].getText().trim();

					if (markerText != null && markerText.endsWith("."))
					{
						footnoteMarker = markerText.replace(".", "");
					}
				}
				else			// footnote text
				{
					String footnote = textSpecs[i].getText();

					// Strips the single trailing newline that onEditFootnotes adds when saving.
					if (footnote.endsWith("\n"))
					{
						footnote = footnote.substring(0, footnote.length() - 1);
					}

					TextStyle styleSpec = textSpecs[i].getStyle();
					FootnoteBag fbag;

					if (styleSpec == null)
					{
						styleSpec = new StyleSpecification();
					}

					fbag = new FootnoteBag(usesRef, footnoteMarker, footnote, styleSpec, parentStyleForFootnotes, specialMarker);

					result.add(fbag);
				}
			}
		}

		return result;
	}


	/**
	 * Updates (replaces or deletes) ALL instances of existing `useRef` with new value `newMarker` in whole visSpec model.
	 * 
	 * @param editor_info
	 * @param useRef
	 * @param newMarker
	 * @param specialMarker
	 * @param visible
	 */
	public static void updateMarker(PTInfo editor_info, String useRef, String newMarker, boolean specialMarker, boolean visible)
	{
		VisualizationSpecification visSpec = editor_info.getVisualizationSpecification();

		FootnotesSpecification fnSpecs = EditorUtil.getFootnotesSpecification(editor_info);

		if (null != fnSpecs)
		{
			updateMarkerFromFootnoteVariable(useRef, newMarker, specialMarker, fnSpecs, visible);
		}

		String separator = PTResUtil.getString("FootnoteSeparator");

		for (AffixSpecification affixSpec : visSpec.findDescendantsOfType(AffixSpecification.class))
		{
			String defineRef = affixSpec.getDefinesReference();

			if (useRef.equals(defineRef))
			{
				// A hidden footnote gets an empty value, which drops it out of
				// getVisibleDefineSpecs.
				affixSpec.setValue((visible ? separator + newMarker : ""));

				ArrayList<Specification> cleanSpecs = getVisibleDefineSpecs(affixSpec);

				for (int i = 0; i < cleanSpecs.size(); i++)
				{
					AffixSpecification elem = (AffixSpecification) cleanSpecs.get(i);
					String elemDef = elem.getValue();

					int pos = elemDef.indexOf(separator);
					String newDef;

					if (i == 0)
					{
						// separator is deleted if found (because of first one takes the separator)
						newDef = elemDef.substring(pos + 1);
					}
					else
					{
						// first (removed) didn't have separator --> force here
						newDef = (pos > -1 ? elemDef : separator + elemDef);
					}

					elem.setValue(newDef);
				}

				// useRef was matched before the rename. After this, the defines reference follows
				// the "s_" convention of the new marker type.
				if (specialMarker)
				{
					if (! defineRef.startsWith("s_"))
					{
						affixSpec.setDefinesReference("s_" + defineRef);
					}
				}
				else
				{
					if (defineRef.startsWith("s_"))
					{
						affixSpec.setDefinesReference(defineRef.replace("s_", ""));
					}
				}
			}
		}

		for (TextSpecification textSpec : visSpec.findDescendantsOfType(TextSpecification.class))
		{
			String defineRef = textSpec.getDefinesReference();

			if (useRef.equals(defineRef))
			{
				if (defineRef != null && defineRef.length() > 0)
				{
					textSpec.setText((visible ? separator + newMarker : ""));

					ArrayList<Specification> cleanSpecs = getVisibleDefineSpecs(textSpec);

					for (int i = 0; i < cleanSpecs.size(); i++)
					{
						TextSpecification elem = (TextSpecification) cleanSpecs.get(i);
						String elemText = elem.getText();

						int pos = elemText.indexOf(separator);
						String newText;

						if (i == 0)
						{
							// separator is deleted if found (because of first one takes the separator)
							newText = elemText.substring(pos + 1);
						}
						else
						{
							// first (removed) didn't have separator --> force here
							newText = (pos > -1 ? elemText : separator + elemText);
						}

						elem.setText(newText);
					}
				}

				if (specialMarker)
				{
					if (defineRef != null && ! defineRef.startsWith("s_"))
					{
						textSpec.setDefinesReference("s_" + defineRef);
					}
				}
				else
				{
					if (defineRef != null && defineRef.startsWith("s_"))
					{
						textSpec.setDefinesReference(defineRef.replace("s_", ""));
					}
				}
			}
		}
	}


	private static ArrayList<Specification> getVisibleDefineSpecs(AbstractSpecification compToClean)
	{
		Specification parent = compToClean.getParent();
		ArrayList<Specification> result = new ArrayList<Specification>();

		if (compToClean instanceof AffixSpecification)
		{
			for (AffixSpecification olda : parent.findDescendantsOfType(AffixSpecification.class))
			{
				// Counted as visible only when it has a defines reference and a non-empty value.
				// The search runs under the parent, so compToClean itself is included when it
				// qualifies.
				if (olda.getDefinesReference() != null && olda.getValue().length() > 0)
				{
					result.add(olda);
				}
			}
		}
		else if (compToClean instanceof TextSpecification)
		{
			for (TextSpecification oldt : parent.findDescendantsOfType(TextSpecification.class))
			{
				if (oldt.getDefinesReference() != null && oldt.getText().length() > 0)
				{
					result.add(oldt);
				}
			}
		}

		return result;
	}


	private static void updateMarkerFromFootnoteVariable(String useRef, String newMarker, boolean specialMarker, FootnotesSpecification fnSpecs, boolean visible)
	{
		for (FootnoteMappingSpecification fnspec : fnSpecs.getAestheticMappings())
		{
			String definesReference = fnspec.getDefinesReference();

			if (definesReference == null)
			{
				return;
			}

			if (useRef.equals(definesReference))
			{
				if (definesReference.length() > 0)
				{
					// A null aesthetic hides the marker. An empty defines reference leaves the
					// aesthetic unchanged.
					fnspec.setToAesthetic(visible ? newMarker : null);
				}

				if (specialMarker)
				{
					if (! definesReference.startsWith("s_"))
					{
						fnspec.setDefinesReference("s_" + definesReference);
					}
				}
				else
				{
					if (definesReference.startsWith("s_"))
					{
						fnspec.setDefinesReference(definesReference.replace("s_", ""));
					}
				}
			}
		}
	}


	/**
	 * @param editor_info
	 * @param uses_ref
	 */
	public static void removeFootnoteMarker(PTInfo editor_info, String uses_ref)
	{
		VisualizationSpecification vis_spec = editor_info.getVisualizationSpecification();

		// * Remove from AffixSpecifications
		for (AffixSpecification affix_spec : editor_info.getVisualizationSpecification().findDescendantsOfType(AffixSpecification.class))
		{
			if (uses_ref.equals(affix_spec.getDefinesReference()))
			{
				EditorUtil.addOrRemoveMarkerSeparatorAsNeeded(affix_spec, false);
				EditorUtil.removeAffixFromParent(affix_spec);

				// Only the first matching affix is removed. The text loop below does the same.
				break;
			}
		}

		// * Remove from TextSpecifications
		for (TextSpecification text_spec : vis_spec.findDescendantsOfType(TextSpecification.class))
		{
			if (uses_ref.equals(text_spec.getDefinesReference()))
			{
				EditorUtil.addOrRemoveMarkerSeparatorAsNeeded(text_spec, false);
				EditorUtil.removeTextFromParent(text_spec);

				break;
			}
		}

		// * Remove from FootnoteMappingSpecification(s)
		FootnotesSpecification footnotesSpecification = EditorUtil.getFootnotesSpecification(editor_info);

		if (footnotesSpecification != null)
		{
			removeMarkerFromVariable(editor_info, footnotesSpecification, uses_ref);
		}
	}


	/**
	 * @param editor_info
	 * @param fnspec
	 * @param useRef
	 */
	public static void removeMarkerFromVariable(PTInfo editor_info, FootnotesSpecification fnspec, String useRef)
	{
		for (FootnoteMappingSpecification fms : fnspec.getAestheticMappings())
		{
			if (useRef.equals(fms.getDefinesReference()))
			{
				// remove the mapping
				fms.getParent().remove(fms);
				// The footnotes variable is expected to be a SourceVariableSpecification.
				String varname = ((SourceVariableSpecification) fnspec.getVariable()).getSourceName();
				VizDataProcessor processor = editor_info.getExternalDataSource();
				int row_index = -1;

				if (processor != null)
				{
					Collection<VizDataSource> sources = processor.getSources();

					if (sources.size() > 0)
					{
						@SuppressWarnings("null")
						VizDataSource source = sources.iterator().next();
						// Only the first source, and the first key of its value-label map, are
						// examined. The value is a comma-separated list of references. Removing
						// "b" from "a,b,c" leaves "a,c".
						Map<String, String> value_labels = source.getValueLabelMap(varname);
						Set<String> keySet = value_labels.keySet();

						if (keySet.size() > 0)
						{
							@SuppressWarnings("null")
							String key = keySet.iterator().next();
							String valueLabelString = value_labels.get(key);
							String[] splitted = valueLabelString.split(",");
							String first_column = "";

							for (int i = 0; i < splitted.length; i++)
							{
								if (splitted[i].equals(useRef))
								{
									// The key is parsed as a number, and the row index is that
									// value plus one.
									row_index = (int) Double.parseDouble(key) + 1;
									splitted[i] = null;

									break;
								}
							}

							for (int i = 0; i < splitted.length; i++)
							{
								if (splitted[i] != null)
								{
									if (i == 0)
									{
										first_column += splitted[i];
									}
									else
									{
										first_column += "," + splitted[i];
									}
								}
							}

							source.setStringValue(varname, row_index, first_column);
						}
					}
				}
				else
				{
					// Without an external data processor, the embedded data is edited in place,
					// and the reference is removed from every row of the matching column.
					for (DataSpecification ds : editor_info.getVisualizationSpecification().getDataSpecifications())
					{
						if ((Object) ds instanceof EmbeddedSourceSpecification)
						{
							EmbeddedSourceSpecification embddedSourceSpecification = (EmbeddedSourceSpecification) (Object) ds;
							Object[] data = embddedSourceSpecification.getData();
							int column = DataManager.getColumnBySourceName(embddedSourceSpecification, varname);

							if (column > -1)
							{
								Object[] rows = (Object[]) data[column];

								for (int i = 0; i < rows.length; i++)
								{
									String[] splitted = ((String) rows[i]).split(",");

									for (int j = 0; j < splitted.length; j++)
									{
										if (splitted[j].equals(useRef))
										{
											splitted[j] = null;

											break;
										}
									}

									String first_column = "";

									for (int j = 0; j < splitted.length; j++)
									{
										if (splitted[j] != null)
										{
											if (j == 0)
											{
												first_column += splitted[j];
											}
											else
											{
												first_column += "," + splitted[j];
											}
										}
									}

									rows[i] = first_column;
								}
							}
						}
					}

				}
			}
		}
	}


	/**
	 * Returns the SPSS specific frame for subscripts/footnotes
	 * 
	 * @return <code>LabelFrameSpecification</code>
	 */
	public static LabelFrameSpecification getFootnotesFrame(ContainerFrameSpecification container)
	{
		LabelFrameSpecification frame = null;

		for (LabelFrameSpecification frameSpec : EditorUtil.findLabelFrames(container, BaseTableProperties.FramePurposeType.FOOTNOTE))
		{
			// Returns the first frame that passes isFootnoteFrame, or null if none does, even when
			// other footnote-purpose frames exist.
			if (BaseTableProperties.isFootnoteFrame(frameSpec))
			{
				frame = frameSpec;

				break;
			}
		}

		return frame;
	}


	/**
	 * Creates default footnote text style
	 * 
	 * @return <code>TextStyle</code>
	 */
	public static TextStyle createDefaultFootnoteTextStyle()
	{
		// 9pt SansSerif.
		StyleSpecification aStyle = new StyleSpecification();

		aStyle.setFontSize(new Length("9pt"));
		aStyle.setFontFamily("SansSerif");

		return aStyle;
	}


	private static void reflectCombinedFootnotesInExtension(ContainerFrameSpecification container)
	{
		if (container != null)
		{
			boolean combinedFootnotesFound = false;
			ExtensionSpecification[] extensionSpecs = container.findDescendantsOfType(ExtensionSpecification.class);

			for (ExtensionSpecification extensionSpec : extensionSpecs)
			{
				String value = extensionSpec.get("combinedFootnotes");

				// Any extension that already has the key is overwritten to "true", whatever its
				// old value. A new extension is added only when none has it. This search covers
				// descendants, whereas isCombinedFootnote checks only the container's own
				// extensions.
				if (value != null)
				{
					extensionSpec.put("combinedFootnotes", "true");

					combinedFootnotesFound = true;
					break;
				}
			}

			if (! combinedFootnotesFound)
			{
				ExtensionSpecification extensionSpec = new ExtensionSpecification();

				extensionSpec.put("combinedFootnotes", "true");
				container.addExtension(extensionSpec);
			}
		}
	}


	private TextSpecification[] getFootnoteTextSpecs(LabelSpecification label)
	{
		TextSpecification[] temp = label.findDescendantsOfType(TextSpecification.class);
		ArrayList<TextSpecification> inc = new ArrayList<TextSpecification>();

		for (TextSpecification text : temp)
		{
			// Only referenced texts are kept, so free text in the label does not upset the
			// even/odd pairing.
			if (text.getUsesReference() != null)
			{
				inc.add(text);
			}
		}

		TextSpecification[] res = inc.toArray(new TextSpecification[inc.size()]);

		return res;
	}
}
