package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.ScriptDataUtil;
import com.qualara.pivottable.dialogs.cell_properties.EditFootnotesDlg;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.TableEditorFrame;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.gui.editing.FootnoteEditHandler;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.CellFormatsProperties;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

/**
 * The InsertFootnoteAction class enables adding footnotes to the selected cells.
 */

public class InsertFootnoteAction extends PTBaseAction {

	public InsertFootnoteAction(PTInfo editorInfo) {
		this("Footnote", editorInfo);
	}

	public InsertFootnoteAction(String name, PTInfo editorInfo) {
		super(name, editorInfo);
	}

	/**
	 * Returns true if the menu item should be enabled. A footnote can be added if 
	 * there is a selected item and the first selected item is not a footnote with a marker.
	 * 
	 */
	public boolean getMenuItemEnableStatus( TableEditorFrame editorFrame )
	{
		// ensure there is a selection
		SelectionMgr selMgr = mEditorInfo.getSelectionMgr();
		// Only the first selected item decides whether the action is enabled, although the action
		// applies to every selected item.
		if (selMgr.size() < 1)
			return false;
		
		IPvtSelectItem selItem = selMgr.get(0);

		// if it's a footnote with a marker we don't want to allow editing
		boolean isFootnoteWithMarker = EditorUtil.isFootnoteWithMarker(mEditorInfo, selItem);			
		return ( !isFootnoteWithMarker );
	}
		
	/**
	 * Handle the "Insert Footnote" menu action
	 * 
	 * @param ev - menu action event
	 */
	public void actionPerformed( ActionEvent ev ) 
	{	
		// ensure there is a selection
		SelectionMgr selMgr = mEditorInfo.getSelectionMgr();
		if (selMgr.size() < 1)
			return;
		
		// create a specUndo and execute the footnote handler to add the footnote.
		mEditorInfo.getUndoManager().addSpecUndo();
		insertFootnoteByUI();

		// Redraw the table.
		mEditorInfo.redrawTable();
	}
	
	/**
	 * Insert footnote
	 * 
	 * @param editorInfo - current EditorInfo
	 * @param newFootnote - footnote text
	 */
	public static void insertFootnote(PTInfo editorInfo, String newFootnote ) {
		// ensure there is a selection
		SelectionMgr selMgr = editorInfo.getSelectionMgr();
		if (selMgr.size() < 1)
			return;
		
		// create a specUndo and execute the footnote handler to add the footnote.
		editorInfo.getUndoManager().addSpecUndo();
		insertFootnote(editorInfo, newFootnote, selMgr);		
	}
	
	/**
	 * Insert footnote for item
	 * 
	 * @param editorInfo - current EditorInfo
	 * @param newFootnote - footnote text
	 * @param selectItem - item that receives the footnote marker
	 */
	public static void insertFootnoteForItem(PTInfo editorInfo, String newFootnote, IPvtSelectItem selectItem) {
		VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
		GraphSpecification graphSpec = EditorUtil.getFirstGraphSpec(visSpec);

		// container spec exists
		ContainerFrameSpecification containerSpec  = EditorUtil.findContainer(visSpec);
		if( containerSpec == null )
		{
			// create new container now
			containerSpec = FootnoteEditHandler.createContainer( graphSpec );
		}

		// The uses reference and marker are taken from the container before any new footnote text
		// is added. The generated text and the markers below then share this one reference.
		String newUsesRef = EditorUtil.getNextFootnoteUsesRef(containerSpec);
		String marker = EditorUtil.getNextFootnoteMarker(containerSpec, editorInfo);
		
		// combine footnotes into 1 frame
		FootnoteEditHandler.combineFootnotes( visSpec, containerSpec );
		
		// generate footnote for combined form
		generateFootnoteForCombined( editorInfo, containerSpec, newUsesRef, marker, newFootnote );		
		
		// add the marker to the selected item
		addMarkerToSelectedCell(editorInfo, selectItem, visSpec, graphSpec, newUsesRef, marker );
	}
	
	/**
	 * Insert footnote
	 * 
	 * @param editorInfo - current EditorInfo
	 * @param newFootnote - footnote text
	 * @param selMgr - current footnote target selection
	 */
	public static void insertFootnote(PTInfo editorInfo, String newFootnote, SelectionMgr selMgr ) {		
		VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
		GraphSpecification graphSpec = EditorUtil.getFirstGraphSpec( visSpec );

		// container spec exists
		ContainerFrameSpecification containerSpec  = EditorUtil.findContainer(visSpec);
		if( containerSpec == null )
		{
			// create new container now
			containerSpec = FootnoteEditHandler.createContainer( graphSpec );
		}

		String newUsesRef = EditorUtil.getNextFootnoteUsesRef(containerSpec);
		String marker = EditorUtil.getNextFootnoteMarker(containerSpec, editorInfo);
	
		// combine footnotes into 1 frame
		FootnoteEditHandler.combineFootnotes( visSpec, containerSpec );
	
		// generate footnote for combined form
		generateFootnoteForCombined( editorInfo, containerSpec, newUsesRef, marker, newFootnote);
	
		// Apply footnote marker to the given selection.
		Iterator selMgrItr = selMgr.iterator();
		while( selMgrItr.hasNext() )
			addMarkerToSelectedCell(editorInfo, (IPvtSelectItem)selMgrItr.next(), visSpec, graphSpec, newUsesRef, marker );
		
		// validate event thread
		if (!SwingUtilities.isEventDispatchThread())
		{
			// outside the event thread, only update the screen if the script isn't deferring it.
			if (ScriptDataUtil.getUpdateScreen())
			{
				editorInfo.redrawTable();
			}
		}
		else
		{
			// Redraw the table.
			editorInfo.redrawTable();
		}
	}
	
	/**
	 * Add a marker to the selected markerItem
	 * 
	 * @param editorInfo - current EditorInfo
	 * @param markerItem
	 * @param visSpec - VisualizationSpecification
	 * @param graphSpec - GraphSpecification
	 * @param marker - footnote marker
	 */
	public static void addMarkerToSelectedCell(
			PTInfo editorInfo,
			IPvtSelectItem markerItem,  
			VisualizationSpecification visSpec, GraphSpecification graphSpec, String marker) {
	
		ContainerFrameSpecification containerSpec  = EditorUtil.findContainer(visSpec);
		if( containerSpec == null )
		{
			containerSpec = FootnoteEditHandler.createContainer( graphSpec );
		}
		String newUsesRef = EditorUtil.getNextFootnoteUsesRef(containerSpec);
	
		addMarkerToSelectedCell(editorInfo, markerItem,
				visSpec, 
				graphSpec,
				newUsesRef, 
				marker);
	}
	
	/**
	 * Checks run in order: data cell, corner cell, dimension title, layer, table title, then
	 * footnote or caption. The first match wins. An item that matches none is left unchanged. A
	 * footnote that already carries a marker gets no marker.
	 */
	public static void addMarkerToSelectedCell(
			PTInfo editorInfo,
			IPvtSelectItem markerItem,  
			VisualizationSpecification visSpec, GraphSpecification graphSpec, 
			String newUsesRef, String marker) {
	
		boolean isDataCell = EditorUtil.isDataCell(markerItem);
	
		if( isDataCell ) { // handle data cell
			LabelingSpecification labelSpec = getLabelingSpec(graphSpec);
			addMarkerToDataCell( markerItem, labelSpec, newUsesRef, marker, editorInfo );
		}else
		if( EditorUtil.isCornerCell(markerItem) ) { // handle corner cell
			addMarkerToCornerCell( markerItem, visSpec, newUsesRef, marker, editorInfo );
		}else
		if( EditorUtil.isDimensionTitle(markerItem) ) { // handle dimension label
			LabelingSpecification labelSpec = getLabelingSpec(graphSpec);
			addMarkerToDimensionLabel( markerItem, labelSpec, newUsesRef, marker, editorInfo );
		}
		else // handle layer, title, footnote, and caption
		if( EditorUtil.isLayer(editorInfo, markerItem) )
		{
			addMarkerToLabelFrame(markerItem, visSpec, newUsesRef, marker, editorInfo);		
		} 
		else if( EditorUtil.isTableTitle(editorInfo, markerItem) )
		{
			addMarkerToLabelFrame(markerItem, visSpec, newUsesRef, marker, editorInfo);		
		}
		else // handle footnote and caption
		if( (EditorUtil.isFootnote(editorInfo, markerItem)||
				EditorUtil.isCaption(editorInfo, markerItem) ) &&
			!EditorUtil.isFootnoteWithMarker(editorInfo, markerItem) )
		{
			addMarkerToLabelFrame(markerItem, visSpec, newUsesRef, marker, editorInfo);		
		}
	}
	
	/**
	 * Generates footnote for not combined form
	 * 
	 * @param editorInfo - current EditorInfo
	 * @param containerSpec - ContainerFrameSpecification
	 * @param newUsesRef - uses name
	 * @param marker - footnote reference, for example, 1, 2, 3, etc.
	 * @param footnoteTxt - footnote text 
	 */
	@Deprecated	
	private static void generateFootnoteForNotCombined( 
			PTInfo editorInfo, 
			ContainerFrameSpecification containerSpec, 
			String newUsesRef,
			String marker,
			String footnoteTxt ) {
		
		LabelFrameSpecification newFootnote = new LabelFrameSpecification();
		newFootnote.setStyle( new StyleSpecification());
		GraphSpecification graphSpec = (GraphSpecification)
		EditorUtil.findFirstDescendantOfType(
				editorInfo.getVisualizationSpecification(), 
				GraphSpecification.class);
		
	    // The new frame sizes its height to its content, sits at the bottom of the container,
	    // starts at the left edge and matches the graph's width.
	    LocationSpecification loc = new LocationSpecification(LocationPartType.HEIGHT);
	    loc.setSizeToContent();
	    newFootnote.addLocation(loc);
	    
	    loc = new LocationSpecification(LocationPartType.BOTTOM);
	    loc.setFixedValue(new Length("100%"));
	    newFootnote.addLocation(loc);

	    loc = new LocationSpecification(LocationPartType.WIDTH);
	    loc.setSameAs(graphSpec);
	    newFootnote.addLocation(loc);

	    loc = new LocationSpecification(LocationPartType.LEFT);
	    loc.setFixedValue(new Length("0%"));
	    newFootnote.addLocation(loc);

	    LabelSpecification label = new LabelSpecification();
	    StyleSpecification textStyle = new StyleSpecification();
	    CellFormatsProperties.setupTextStyle(textStyle, editorInfo.getTableCellFormatStyle("footnotes"));
		
	    label.setStyle(textStyle);
	    label.setLabelPurpose(LabelPurposeType.FOOTNOTE);
        
	    // The non-combined form uses marker + "." with no space, and each footnote gets its own
	    // label frame.
	    TextSpecification textSpec = new TextSpecification(marker + ".");
	    textSpec.setUsesReference(newUsesRef);
	    label.addText(textSpec);
        
	    textSpec = new TextSpecification(footnoteTxt);
	    textSpec.setUsesReference(newUsesRef);
	    label.addText(textSpec);
	    
	    newFootnote.setLabelChild(label);
        
	    LabelFrameSpecification lastFootnote = EditorUtil.getLastFootnote(containerSpec);
	    // The previous last footnote's bottom is attached to the new frame, stacking the frames.
	    // The new label also takes a clone of that footnote's label style, replacing the default
	    // text style set above.
	    if( lastFootnote != null ) {
	    	loc = (LocationSpecification)lastFootnote.getLocation(LocationPartType.BOTTOM);
	    	if( loc == null ) {
	    		loc = new LocationSpecification(LocationPartType.BOTTOM);
	    		lastFootnote.addLocation(loc);
	    	}
	    	if( loc != null )
	    		loc.setAttachedTo( newFootnote );
	    	
	    	if( lastFootnote.getLabelChild().getStyle("")!=null )
	    		label.setStyle((StyleSpecification)lastFootnote.getLabelChild().getStyle("").clone());
	    }
	    containerSpec.addFrame( newFootnote );
	}
	
	/**
	 * Gets the Labeling specification based on the Graph Specification 
	 * 
	 * @param graphSpec
	 * @return the first labeling specification of the first interval, or null
	 */
	public static LabelingSpecification getLabelingSpec( 
			GraphSpecification graphSpec){
		LabelingSpecification labelSpec = null;
		IntervalSpecification[] intervalSpecs = 
			(IntervalSpecification[])
			graphSpec.findDescendantsOfType(IntervalSpecification.class);
		// Only the first interval and its first labeling specification are used. Returns null when
		// either is absent.
		if( intervalSpecs.length > 0 ) {
			 LabelingSpecification[] labelSpecs = 
					(LabelingSpecification[])
					intervalSpecs[0].findDescendantsOfType(LabelingSpecification.class);		
			 if( labelSpecs.length > 0 )
				 labelSpec = labelSpecs[0];
		}
		return labelSpec;
	}
	
	/**
	 * Shows the footnote dialog and adds the new marker to the selected items
	 */
	private void insertFootnoteByUI() {
		FootnoteEditHandler fnHandler = new FootnoteEditHandler(mEditorInfo);
        
        // this will return the EditFootnotesDlg on success, or null on error
        EditFootnotesDlg fnEditDlg = fnHandler.handleFootnoteInsertAndEdit( );
        
        // A null dialog means the insert failed, so no markers are added.
        if( fnEditDlg == null ) return;
       
    	String newUsesRef = fnEditDlg.getNewUseRef();
    	
        // retrieve VisualizationSpecification
        VisualizationSpecification visSpec = mEditorInfo.getVisualizationSpecification();

        // retrieve GraphSpecification (could be line, bar, 3D bar, etc)
        GraphSpecification graphSpec = EditorUtil.getFirstGraphSpec(visSpec);
        
    	// The marker comes from the dialog's last table row. It is paired with the uses reference
    	// from getNewUseRef, and both go to every selected item.
    	String newMarker = fnEditDlg.getMarker( fnEditDlg.getTableModel().getRowCount()-1 );
    	
		// add the marker to the selected item
    	SelectionMgr selMgr = mEditorInfo.getSelectionMgr();
    	Iterator selMgrItr = selMgr.iterator();
    	while( selMgrItr.hasNext() )
    		addMarkerToSelectedCell(mEditorInfo, (IPvtSelectItem)selMgrItr.next(), visSpec, graphSpec, newUsesRef, newMarker );
	}
	
	/**
	 * Generates footnote for combined form
	 * 
	 * @param editorInfo - current EditorInfo
	 * @param containerSpec - ContainerFrameSpecification
	 * @param newUsesRef - uses name
	 * @param marker - footnote reference, for example, 1, 2, 3, etc.
	 * @param footnoteTxt - footnote text 
	 */
	private static void generateFootnoteForCombined( 
			PTInfo editorInfo, 
			ContainerFrameSpecification containerSpec, 
			String newUsesRef,
			String marker,
			String footnoteTxt ) {
		
		LabelFrameSpecification combinedFootnote = FootnoteEditHandler.getOrCreateFootnoteFrame( containerSpec, editorInfo);
	    LabelSpecification label = combinedFootnote.getLabelChild();
	    
	    // add the new footnote's marker and text
        
	    TextSpecification textSpec = new TextSpecification(marker + ". ");
	    textSpec.setUsesReference(newUsesRef);	    
	    label.addText(textSpec);
        
	    textSpec = new TextSpecification(footnoteTxt + "\n");
	    textSpec.setUsesReference(newUsesRef);
	    label.addText(textSpec);
	    
	}
	
	/**
	 * Adds a footnote to the datacell
	 * 
	 * @param markerItem
	 * @param labelSpec
	 * @param usesRef
	 * @param marker
	 * @param editorInfo
	 */
	private static void addMarkerToDataCell(IPvtSelectItem markerItem,		
			LabelingSpecification labelSpec,
			String usesRef, String marker, PTInfo editorInfo ) {
		// the Footnote specification containing mappings to the data is used for appending
		// footnote markers when it exists.
		FootnotesSpecification footnotesSpec = EditorUtil.getFootnotesSpecification(editorInfo);
		
		// footnotes specification exists 
		if (footnotesSpec != null) {
			
			addFootnoteToVariable(markerItem, usesRef, marker, editorInfo, footnotesSpec);
		}
		else
		{
			FormatAestheticSpecification formatAesSpec = EditorUtil.getFormatAesSpecForItem( markerItem );
	
			if( formatAesSpec != null )
			{
				Specification spec = EditorUtil.getFormatMappingForItem(markerItem, editorInfo,  formatAesSpec, true);
				
				// set the marker to the data cell
				addMarkerToDataCell( editorInfo, spec, marker, usesRef );
			}
			else
			{
				SetCellPropertiesSpecification setCellProSpec = markerItem.getCellProperty();
				// The parent cell's format is looked up before any cell properties are created,
				// because a new spec is built from it.
				SetCellPropertiesSpecification parent_setCellProSpec = EditorUtil.findParentCellWithFormat( markerItem, editorInfo );
				
				// Cell properties are resolved in order: those attached to the item, then those
				// found through its item info, and only then a newly created spec.
				if( setCellProSpec == null ) {
					setCellProSpec = ItemInfoUtils.findSetCellProperties(
							markerItem.getItemInfo(),
							editorInfo,
							false, false);
				}	
				if( setCellProSpec == null )
					setCellProSpec = EditorUtil.createSetCellPropertiesSpec(markerItem, editorInfo, parent_setCellProSpec);
				
				SetFormatSpecification[] formatSpecArr = (SetFormatSpecification[])setCellProSpec.findDescendantsOfType(SetFormatSpecification.class);
				
				SetFormatSpecification formatSpec =  null;
				// A new SetFormat is created only when the cell properties have none. It resets
				// and targets the labeling spec. Otherwise the first existing SetFormat is reused.
				if( formatSpecArr.length == 0 ) {
					formatSpec = new SetFormatSpecification();
					formatSpec.setReset(true);
					formatSpec.setTarget(labelSpec);
					setCellProSpec.addCellProperty(formatSpec);
				}else{
					formatSpec = formatSpecArr[0];
				}
				
				// set the marker to the data cell
				addMarkerToDataCell( editorInfo, formatSpec, marker, usesRef );
			}
		}
	}
	
	/**
	 * Adds a marker to the dimension label
	 * 
	 * @param markerItem
	 * @param labelSpec
	 * @param usesRef
	 * @param marker
	 * @param editorInfo
	 */
	public static void addMarkerToDimensionLabel(IPvtSelectItem markerItem,		
			LabelingSpecification labelSpec,
			String usesRef, String marker, PTInfo editorInfo ) {
		ItemInfo itemInfo = markerItem.getItemInfo();
		if( itemInfo == null )
			return;
		
		String[] tickNameArr = (String[])itemInfo.get(ItemInfo.TICKS_KEY);
		if( tickNameArr == null || tickNameArr.length == 0 )
			return;
		
		// An item not on the row header is treated as a column-axis item.
		boolean onColumnAxis = !EditorUtil.isSelectedItemOnRowHeader( markerItem );
		VisualizationSpecification visSpec = editorInfo.getVisualizationSpecification();
		AxisSpecification axisSpec = (AxisSpecification)visSpec.getSpecification( markerItem.getName() );
		
		String tickName;
		// Each tick name in the item gets its own cell properties and marker. When the item
		// already has cell properties, that same spec is used for every tick.
		for( int i=0; i<tickNameArr.length; i++ ) {
			tickName = tickNameArr[i];

			SetCellPropertiesSpecification setCellSpec =  markerItem.getCellProperty();
			if( setCellSpec == null ) {
				setCellSpec = ItemInfoUtils.getSetCellProperties(markerItem, editorInfo, 
						new String[] { tickName }, onColumnAxis, true);
			}
			if( setCellSpec == null )
				setCellSpec = EditorUtil.createSetCellPropertiesForLabel(markerItem, tickName, editorInfo, false);
			
			SetFormatSpecification[] SetFormatSpecArr = (SetFormatSpecification[])
				setCellSpec.findDescendantsOfType(SetFormatSpecification.class);
			
			SetFormatSpecification setFormSpec = null;
			if( SetFormatSpecArr.length == 0 ) {
				setFormSpec = new SetFormatSpecification();
				setFormSpec.setReset(true);
				setCellSpec.addCellProperty(setFormSpec);
			}else{
				setFormSpec = SetFormatSpecArr[0];
			}
			// The target is set to the axis's major tick on every pass, including when the
			// SetFormat already existed.
			setFormSpec.setTarget(axisSpec.getMajorTickChild());
			
			FormatSpecification formatSpec = setFormSpec.getFormatChild();
			if( formatSpec == null ) {
				formatSpec = new FormatSpecification();
				setFormSpec.setFormatChild(formatSpec);
			}
			
			// set the marker to the dimension label
			addAffixAsNeeded( editorInfo, formatSpec, usesRef, marker );
		}
	}
		
	/**
	 * Adds a marker to the data cell based on the type of marker spec
	 * 
	 * @param editorInfo
	 * @param spec
	 * @param marker
	 * @param usesRef
	 */
	private static void addMarkerToDataCell( PTInfo editorInfo, Specification spec, String marker, String usesRef ) {	
		FormatSpecification formatSpec = null;
		if( spec instanceof SetFormatSpecification ) {
			formatSpec = ((SetFormatSpecification)spec).getFormatChild();
		}else
		if( spec instanceof FormatMappingSpecification ) {
			formatSpec = ((FormatMappingSpecification)spec).getFormatChild();			
		}
		
		// A format child is created only if the spec lacks one. It is attached only when spec is a
		// SetFormat or a FormatMapping. For other spec types the marker goes into a detached
		// format.
		if( formatSpec == null ) {
			formatSpec = new FormatSpecification();
			if( spec instanceof SetFormatSpecification ) {
				((SetFormatSpecification)spec).setFormatChild(formatSpec);
			}else
			if( spec instanceof FormatMappingSpecification ) {
				((FormatMappingSpecification)spec).setFormatChild(formatSpec);
			}
		}
		addAffixAsNeeded(editorInfo, formatSpec, usesRef, marker);
	}
	
	/**
	 * Adds a marker to the label frame
	 * 
	 * @param markerItem
	 * @param visSpec
	 * @param usesRef
	 * @param marker
	 * @param editorInfo
	 */
	public static void addMarkerToLabelFrame(IPvtSelectItem markerItem, 
			VisualizationSpecification visSpec,
			String usesRef, String marker, PTInfo editorInfo ) 
	{
		// When the named spec is not a label frame, for example a label inside one, its parent is
		// tried. Anything else is ignored.
		Specification spec = visSpec.getSpecification(markerItem.getName());
		// if it's not already a label frame, then get its parent
		if( !( spec instanceof LabelFrameSpecification) )
			spec = spec.getParent();
		
		if( spec instanceof LabelFrameSpecification) 
		{
			LabelSpecification labelSpec = ((LabelFrameSpecification)spec).getLabelChild();
			// Only texts that define a reference count. The first marker on a label is bare, and
			// later ones are prefixed with the separator.
			int textCount = getDefinesReferenceTextCount( labelSpec );
			
			TextSpecification textSpec;
			if( textCount == 0 )
			{
				textSpec = new TextSpecification( marker );
			}
			else
			{
				// add separator if there is already a footnote marker
				textSpec = new TextSpecification(PTResUtil.getString("FootnoteSeparator") + marker);
			}
			// TextSpec will be added to labelSpec at the end (regardless of footnote or caption)
			textSpec.setDefinesReference(usesRef);
			textSpec.setPosition( getTextPositionType(editorInfo) );
			labelSpec.addText(textSpec);
		}
	}
	
	/**
	 * Add a marker to the corner cell
	 * 
	 * @param markerItem
	 * @param visSpec
	 * @param usesRef
	 * @param marker
	 * @param editorInfo
	 */
	private static void addMarkerToCornerCell( IPvtSelectItem markerItem, 
            VisualizationSpecification visSpec,
            String usesRef, String marker, PTInfo editorInfo ){
		Specification spec = visSpec.getSpecification(markerItem.getName());
		if( spec instanceof LabelSpecification ) {
			LabelSpecification labelSpec = (LabelSpecification)spec;
			int textCount = getDefinesReferenceTextCount( labelSpec );
	
			TextSpecification textSpec;
			if( textCount == 0 )
			{
				textSpec = new TextSpecification( marker );
			}
			else
			{
				// add separator if there is already a footnote marker
				textSpec = new TextSpecification(PTResUtil.getString("FootnoteSeparator") + marker);
			}
	
			textSpec.setDefinesReference(usesRef);
			textSpec.setPosition(getTextPositionType(editorInfo));
			labelSpec.addText(textSpec);
		}
	}
	
	/**
	 * Counts the label text specifications that define a reference
	 * 
	 * @param labelSpec
	 * @return the number of texts with a defines reference
	 */	
	private static int getDefinesReferenceTextCount( LabelSpecification labelSpec ) {
		int defineRefCount = 0;
	    	
	    TextSpecification[] textSpecArr = labelSpec.getTextSpecifications();
	        
	    for( int j=0; j<textSpecArr.length; j++ )
	    	if( textSpecArr[j].getDefinesReference() != null )
			++defineRefCount;
	    
	    return defineRefCount;
	}

	/**
	 * Gets the text position type (superscript or subscript)
	 * 
	 * @param editorInfo
	 * @return the text position type for footnote markers
	 */
	private static TextPositionType getTextPositionType( PTInfo editorInfo ) {
		// Markers are subscript unless the editor is set to show footnotes as superscript.
		TextPositionType tpt = TextPositionType.SUBSCRIPT;
		if( editorInfo.isSuperscriptFootnoteForDisplayed() )
			tpt = TextPositionType.SUPERSCRIPT;
		return tpt;
	}
	
	/**
	 * Adds a footnote to the given variable
	 * 
	 * @param markerItem - cell item
	 * @param usesRef - uses name
	 * @param marker - footnote id,for example "1, 2, 3, etc"
	 * @param editorInfo - current EditorInfo
	 * @param footnotesSpec - FootnotesSpecification
	 */
	private static void addFootnoteToVariable(IPvtSelectItem markerItem,
			String usesRef, String marker, PTInfo editorInfo,
			FootnotesSpecification footnotesSpec) {
		
		SourceVariableSpecification varSpec = (SourceVariableSpecification)footnotesSpec.getVariable();
		
		ItemInfo itemInfo = markerItem.getItemInfo();
		// An item without item info gets no footnote data or mapping.
		if( itemInfo != null ) {
			// init itemInfo parameters
			int caseNumber = -1;
			
			// get case number from itemInfo 
			int[] cases = (int[])itemInfo.get(ItemInfo.CASES_KEY);
			// The first case of the item is used. With no cases the case number stays -1.
			if (cases != null && cases.length > 0) {
				caseNumber = cases[0];
			}

			// generate the next appropriate from value for the selected footnote mapping.
			String fromVal = getNextFromValue(footnotesSpec);

			// Append data to the underlying data and append the marker to the item.
			Map nameValMap = DataManager.getNameValMap(DataManager.getFacetReferenceVariables(editorInfo), (String[])itemInfo.get(ItemInfo.FACET_KEY));
			// A new data value is appended to the footnote variable for this cell. The mapping
			// below ties that value to the marker through the uses reference.
			editorInfo.getDataProcessor().appendDataValue(editorInfo, markerItem, varSpec.getSourceName(), caseNumber, nameValMap, fromVal);

			// map the new data value to the footnote marker
			FootnoteMappingSpecification footnoteMapSpec = new FootnoteMappingSpecification();
			footnoteMapSpec.setDefinesReference(usesRef);
			DataValue dataVal = new DataValue(fromVal);
			footnoteMapSpec.setFrom(dataVal);
			footnoteMapSpec.setToAesthetic(marker);
			
			// add the new footnote mapping
			footnotesSpec.addAestheticMapping(footnoteMapSpec);
		}
	}
	
	/**
	 * Retrieves the next "From" value from the footnotes spec
	 * 
	 * @param footnotesSpec
	 * @return the next highest value of the "From" attribute, or 1 if none specified.
	 */
	private static String getNextFromValue(FootnotesSpecification footnotesSpec)
	{
		// add all 'from' values in the footnotes specification to a sorted set
		TreeSet existingFromValsSet = new TreeSet();
		FootnoteMappingSpecification[] footnoteMappingArr = 
			(FootnoteMappingSpecification[])footnotesSpec.getTop()
			.findDescendantsOfType(FootnoteMappingSpecification.class);
		for( int i=0; i< footnoteMappingArr.length; i++ )
			existingFromValsSet.add( (int)footnoteMappingArr[i].getFrom().toDouble() );
	
		String fromVal = "1";
		// if 'from' values exist, set the new 'from' value to 1 greater than the greatest 
		if( existingFromValsSet.size() > 0 )
			fromVal = String.valueOf(((Integer)existingFromValsSet.last()).intValue() + 1);
		return fromVal;
	}
	
	/**
	 * Adds an affix as needed
	 * 
	 * @param editorInfo
	 * @param formatSpec
	 * @param usesRef
	 * @param marker
	 */
	private static void addAffixAsNeeded( 
			PTInfo editorInfo, 
			FormatSpecification formatSpec, 
			String usesRef, 
			String marker ){
		AffixSpecification[] affixSpecArr = (AffixSpecification[])formatSpec.getAffixes();
		
		String footnoteSep = PTResUtil.getString("FootnoteSeparator");
		
		boolean hasMarkerAffix = false;
		for( int i=0; i<affixSpecArr.length; i++ ) {
			AffixSpecification affix = (AffixSpecification)affixSpecArr[i];
			
			// Only the text after the last separator is compared with the marker. The skip past
			// the separator is one character wide. With a one-character separator, an existing
			// affix whose value is separator + "3" matches marker "3", so the same marker is never
			// appended twice to one format.
			final int sepPos = affix.getValue().lastIndexOf( footnoteSep );
			String value = ( sepPos > -1 ? affix.getValue().substring( sepPos + 1) : affix.getValue() );
			
			if( marker.equals( value ) ) {
				hasMarkerAffix = true;
				break;
			}
		}
		if( !hasMarkerAffix ) {
			AffixSpecification affixSpec = new AffixSpecification();
			formatSpec.addAffix(affixSpec);
			affixSpec.setDefinesReference(usesRef);
			affixSpec.setPosition(getTextPositionType(editorInfo));
			affixSpec.setSuffix(true);
			// affixSpecArr was read before addAffix, so its length counts only the affixes that
			// already existed. The first affix gets the bare marker, and every later one is
			// prefixed with the separator.
			if( affixSpecArr.length == 0 )
				affixSpec.setValue(marker);
			else
				affixSpec.setValue(footnoteSep + marker);
		}
	}
}
