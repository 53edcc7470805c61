/*
 * Copies a selection of pivot table cells into an in-memory grid of TableCellItem rows and pastes
 * such a grid onto another selection. Both directions group the selection into rows by top edge,
 * order each row by left edge, and pick a reader or writer by region, measured against the first
 * data cell's location: data cells, corner, column header, row header, title/footnote text, or a
 * mix of header ticks and data cells. Readers capture text, value, colors, font, alignment,
 * margins and format from specifications. Paste confirms a shape mismatch, then writes through
 * edit handlers and specification setters inside one CompoundEdit.
 */
package com.qualara.pivottable.gui.clipboard;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.documents.DataManager;
import com.qualara.pivottable.gui.editing.CornerCellEditHandler;
import com.qualara.pivottable.gui.editing.DataCellEditHandler;
import com.qualara.pivottable.gui.editing.DimensionTitleEditHandler;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FormatAestheticSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.undo.CompoundEdit;

/**
 * Keeps no state besides the PTInfo passed in; every read goes through its selection manager,
 * visualization specification and undo manager, so results always reflect the selection at the
 * time of the call.
 */
public class LocalClipboardHandler {
	private PTInfo mPTInfo;
	
	public LocalClipboardHandler(PTInfo ptinfo) {
		mPTInfo = ptinfo;
	}

	/**
	 * Get cell items row by row(with sorted by x position).
	 */
	public ArrayList<ArrayList<TableCellItem>> getSortedCellItems() {
		// Returns null when the first selected item has no bounds; otherwise a list of rows, where
		// each row lists the copied cells from left to right. The first item of the selection
		// manager decides the region, so the selection must not be empty.
		ArrayList<ArrayList<TableCellItem>> items = null;
		
		SelectionMgr selMgr = mPTInfo.getSelectionMgr();
		
		// The first data cell's top-left corner splits the table into regions: anything above its
		// y is a column header or corner, and anything left of its x is a row header or corner.
		Point firstDCPoint = EditorUtil.getFirstDataCellLocation(mPTInfo);
		
		//Get the type of first selected item
		IPvtSelectItem startSelItem = selMgr.get(0);
		if (startSelItem.getBounds() == null) {
			return items;
		}
		int startY = (int) startSelItem.getBounds().getBounds().getMinY();
		int startX = (int)startSelItem.getBounds().getBounds().getMinX();
		
		ArrayList<IPvtSelectItem> ticksItems = new ArrayList<IPvtSelectItem>();
		ArrayList<IPvtSelectItem> normalItems = new ArrayList<IPvtSelectItem>();
		// Items whose ItemInfo holds a TICKS_KEY array are header items; the others go to
		// normalItems, and items with no ItemInfo go to neither list.
		parseSelItems(ticksItems, normalItems, selMgr);
		
		//Select region combined by column header, row header and data cell
		//line order: data cell or row header cell
		//column order: column header cell or data cell
		boolean isSelectionMixed = ticksItems.size() != 0 && normalItems.size() != 0; 
		// Mixed means header items and plain cells are both selected. The plain cells are read as
		// data cells, and the headers are then laid out so they line up with that data block.
		if (isSelectionMixed) {
			ArrayList<ArrayList<TableCellItem>> dataCellItems = new ArrayList<ArrayList<TableCellItem>>();
			if (normalItems.size() > 0) {
				ArrayList<ArrayList<IPvtSelectItem>> sortedNormalItems = getSortedSelectedItems(normalItems);
				dataCellItems = getDataCellItems(sortedNormalItems);
			}
			
			if (ticksItems.size() > 0) {
				IPvtSelectItem selItem = ticksItems.get(0);
				// The vertical center of the first header item decides the layout: above the first
				// data cell the headers become one row on top of the data, otherwise they become a
				// column to its left.
				int centerY = (int) selItem.getBounds().getBounds().getCenterY();
				
				ArrayList<ArrayList<IPvtSelectItem>> sortedItems = getSortedSelectedItems(ticksItems);
				//column header cell items and data cell items
				if (centerY < firstDCPoint.y) {
					items = getColumnHeaderCellItems(sortedItems);
					
					// A shallow copy keeps the header rows while items is cleared and rebuilt.
					// Only the first header row is kept, and it is used only when there are data
					// rows to place under it.
					ArrayList<ArrayList<TableCellItem>> clone = new ArrayList<ArrayList<TableCellItem>>(items);
					items.clear();
					ArrayList<TableCellItem> firstRow = clone.get(0);
					//split each cell to multiple ones
					if (dataCellItems.size() > 0) {
						// Each header cell is padded with blank cells to span the data columns
						// beneath it. Example: 6 data cells in the first data row under 3 header
						// cells gives colRepeat 2, so the header row becomes h1, blank, h2, blank,
						// h3, blank.
						int colRepeat = (dataCellItems.get(0)).size()/firstRow.size();
						ArrayList<TableCellItem> subItems = new ArrayList<TableCellItem>();
						for (TableCellItem item : firstRow) {
							subItems.add(item);
							for (int i = 1; i < colRepeat; ++ i) {
								subItems.add(new TableCellItem());
							}
						}
						items.add(subItems);
						items.addAll(dataCellItems);
					}
				} else {
					//row header cell items and data cell items
					items = getRowHeaderCellItems(sortedItems);
					
					if (dataCellItems.size() > items.size()) {
						// Each header row is followed by rows holding one blank cell, so that one
						// header spans several data rows. Example: 2 header rows and 6 data rows
						// give rowRepeat 3, so the result is h1, blank, blank, h2, blank, blank.
						int rowRepeat = dataCellItems.size()/items.size();
						ArrayList<ArrayList<TableCellItem>> clone = new ArrayList<ArrayList<TableCellItem>>(items);
						items.clear();
						
						for (ArrayList<TableCellItem> firstRow : clone) {
							items.add(firstRow);
							for (int i = 1; i < rowRepeat; ++ i) {
								ArrayList<TableCellItem> subItems = new ArrayList<TableCellItem>();
								subItems.add(new TableCellItem());
								items.add(subItems);	
							}
						}
					}
					
					//combine row header cell items and data cell items
					if (dataCellItems.size() > 0) {
						// Data row i is appended to header row i. Taking the smaller count keeps
						// the loop in range when the padded header list and the data list differ
						// in length, for instance when 7 data rows are split over 2 headers.
						int dataRowCount = Math.min(items.size(), dataCellItems.size()); 
						for (int i = 0; i < dataRowCount; ++i) {
							items.get(i).addAll(dataCellItems.get(i));
						}
					}
				}
			}
		} else {
			// When the selection is not mixed, the whole selection is sorted, and the start item's
			// kind and position choose a single reader.
			ArrayList<ArrayList<IPvtSelectItem>> sortedItems = getSortedSelectedItems();
			if (EditorUtil.isDataCell(startSelItem)) {
				items = getDataCellItems(sortedItems);
			} else if (EditorUtil.isTableTitle(mPTInfo, startSelItem) || 
					EditorUtil.isFootnote(mPTInfo, startSelItem)) {
				// Titles and footnotes ignore the grid of sorted items; getTextItems builds one
				// row per label frame.
				items = getTextItems();
			} else {
				// A start point above and to the left of the first data cell is the corner. Above
				// it only is the column header, and anything else that is not a data cell is the
				// row header.
				if (startY < firstDCPoint.y && startX < firstDCPoint.x) {
					items = getCornerCellItems(sortedItems);
				} else if (startY < firstDCPoint.y) {
					items = getColumnHeaderCellItems(sortedItems);
				} else {
					items = getRowHeaderCellItems(sortedItems);
				}
			}
		}
		return items;
	}
	
	/**
	 * Paste local clipboard to the area which is indicated by the start selection item.
	 */
	public void pasteLocalClipboard(ArrayList<ArrayList<TableCellItem>> cellItemRows) {
		// The first selected item is the paste anchor. Its bounds must be non-null, because they
		// are read without a check.
		SelectionMgr selectionMgr = mPTInfo.getSelectionMgr();
		IPvtSelectItem startItem = selectionMgr.get(0);
		
		Point firstDCLocation = EditorUtil.getFirstDataCellLocation(mPTInfo);	 //first data cell location
		int startY = (int)startItem.getBounds().getBounds().getMinY();
		int startX = (int)startItem.getBounds().getBounds().getMinX();
		
		ArrayList<ArrayList<IPvtSelectItem>> itemRows = getSortedSelectedItems();
		// The confirmation dialog only appears when the shapes differ. The paste is cancelled only
		// on an explicit No; Yes or closing the dialog lets it go on.
		if (!hasSameShpaes(cellItemRows, itemRows)) {
			int result = JOptionPane.showConfirmDialog(null, 
					PTResUtil.getString("CopyPasteDiffShape"),
					PTResUtil.getString("TableEditorFrameTitle"),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (result == JOptionPane.NO_OPTION) {
				return;
			}
		}
		
		//put it to undo manager
		CompoundEdit ce = new CompoundEdit();
		// While this CompoundEdit is in progress, it takes in edits given to its addEdit; end()
		// closes it. Adding it before any setter runs lets the writes that follow be undone as one
		// step.
		mPTInfo.getUndoManager().addEdit(ce);
		
		// The data cell test comes first, then the same corner, column and row position tests as
		// in copy. Title and footnote targets have no branch of their own here, so position alone
		// decides where they fall.
		if (EditorUtil.isDataCell(startItem)) {
			setDataCellItems(itemRows, cellItemRows);
		} else if (startY < firstDCLocation.y && startX < firstDCLocation.x) {
			setCornerCellItems(itemRows, cellItemRows);
		} else if (startY < firstDCLocation.y) {
			setColumnHeaderCellItems(itemRows, cellItemRows);
		} else {
			setRowHeaderCellItems(itemRows, cellItemRows);
		}
		
		ce.end();
	}
	
	/**
	 * Sort selected selection items by y position then by x. Both in ascending
	 * order.
	 */
	public ArrayList<ArrayList<IPvtSelectItem>> getSortedSelectedItems() {		
		// The selection is copied into a new list, because the overload below sorts its argument
		// in place and would otherwise reorder the selection manager.
		SelectionMgr selMgr = mPTInfo.getSelectionMgr();
		ArrayList<IPvtSelectItem> items = new ArrayList<IPvtSelectItem>(selMgr);
		return getSortedSelectedItems(items);
	}
	
	/**
	 * Sort selected selection items by y position then by x. Both in ascending order.
	 */
	public ArrayList<ArrayList<IPvtSelectItem>> getSortedSelectedItems(ArrayList<IPvtSelectItem> items) {
		// Sorts the given list in place by the y of each item's first shape, then starts a new row
		// whenever the integer top of the bounds changes. Example: tops 10, 10 and 30 give two
		// rows of two and one items. Items with null bounds are dropped.
		ArrayList<ArrayList<IPvtSelectItem>> rowItems = new ArrayList<ArrayList<IPvtSelectItem>>();
		
		//sort selected items by their y positions in ascending order
		Collections.sort(items, SelectedItemYPosComparator.getInstance());
			
		//classify into rows
		int lastY = -1;
		// Set to -1 so the first item with bounds always opens a row, since real tops are at or
		// after the origin.
		ArrayList<IPvtSelectItem> rowArray = null;
	    for(IPvtSelectItem item : items)
        {	    	
		    if (item.getBounds() == null) {
		    	continue;
		    }			    			    	
	        int currentY = (int)item.getBounds().getBounds().getMinY();     
        	// Grouping needs equal tops to be adjacent, which the y sort provides. Two cells whose
        	// tops differ by a single pixel land in separate rows.
        	if (lastY != currentY)
		    {
		    	lastY = currentY;
		    	rowArray = new ArrayList<IPvtSelectItem>();
		    	rowItems.add(rowArray);
		    }
	        
    		// rowArray can only be null before the first row is opened, and that cannot happen
    		// here because the first item with bounds always opens one; the check only guards the
    		// add.
    		if (rowArray != null) {
	        	rowArray.add(item);
	        }	        
        }
	    
	    //sort each row by x position
	    for (ArrayList<IPvtSelectItem> row : rowItems) {
	    	// Each row is then ordered left to right by the x of its first shape, so column index
	    	// j in every row matches its visual order.
	    	Collections.sort(row, SelectedItemXPosComparator.getInstance());
	    }	   
	    
	    return rowItems;
	}
	
	/**
	 * Builds one TableCellItem per selected item, with the same row and column layout, holding the
	 * displayed text, raw value, colors, font, alignment, margins and format.
	 */
	private ArrayList<ArrayList<TableCellItem>> getDataCellItems(ArrayList<ArrayList<IPvtSelectItem>> itemRows) {
		ArrayList<ArrayList<TableCellItem>> cellItemRows = new ArrayList<ArrayList<TableCellItem>>();
		for (ArrayList<IPvtSelectItem> row : itemRows) {
			ArrayList<TableCellItem> subItems = new ArrayList<TableCellItem>();
			for (IPvtSelectItem item : row) {
				TableCellItem cellItem = new TableCellItem();
				subItems.add(cellItem);
				
				StringBuilder cellTxt = new StringBuilder();	
				ItemInfo itemInfo = getContentItemInfo(item);
				// Only the first attribute run of the styled content is copied: characters run
				// from the begin index up to getRunLimit(). Example: if "12.5" and "%" carry
				// different attributes, the cell text is "12.5". Without content info the text is
				// empty.
				if (itemInfo != null) {
					AttributedCharacterIterator aci = (AttributedCharacterIterator) itemInfo.get(ItemInfo.CONTENT_KEY_STYLED);
					aci.setIndex(aci.getBeginIndex());
					int runLimit = aci.getRunLimit();
					for (int i = aci.getBeginIndex(); (i < aci.getEndIndex()) && (i < runLimit); i ++) {
						aci.setIndex (i);
						cellTxt.append((char) aci.current());					
					}										
				}
				cellItem.setCellText(cellTxt.toString());
			
				//Cell value
				String cellValue = EditorUtil.getSelectedCellValue(item, mPTInfo);
				// The raw cell value is kept apart from the shown text. Paste writes back this
				// value, not the text.
				cellItem.setCellValue(cellValue);
				
				ItemInfo metaItem = item.getMetaItemInfo();
				// Cell properties are looked up at level 2, then 1, then 0, and last the global
				// spec of the first graph. The first one found supplies the colors and style.
				SetCellPropertiesSpecification spec = EditorUtil.getSetCellPropertySpec(metaItem, mPTInfo, 2, false);
				if (spec == null) {
					spec = EditorUtil.getSetCellPropertySpec(metaItem, mPTInfo, 1, false);
				}
				if (spec == null) {
					spec = EditorUtil.getSetCellPropertySpec(metaItem, mPTInfo, 0, false);
				}
				if (spec == null) {
					spec = BaseTableProperties.findGlobalSetCellPropertiesSpec(EditorUtil.getFirstGraphSpec(mPTInfo.getVisualizationSpecification()));
				}
				
				//Cell Background and Foreground color
				if (spec != null) {
					// The background comes from the first set-style that targets the interval. The
					// foreground defaults to black but is replaced by the item's
					// FOREGROUND_COLOR_KEY, which may be null.
					Color buttonCellbgColor = getDataCellBackgrdColor(spec);
					Color buttonCellFgColor = Color.black;
					if (itemInfo != null) {
						buttonCellFgColor = (Color) itemInfo.get(ItemInfo.FOREGROUND_COLOR_KEY);						
					}
					cellItem.setBackgroundColor(buttonCellbgColor);
					cellItem.setForegroundColor(buttonCellFgColor);
					
					//Cell font
					if (itemInfo != null) {
						Font f = (Font)itemInfo.get(ItemInfo.FONT_KEY);						
						if (f != null) {
							cellItem.setFont(f);
						}
					}					
					
					//Cell padding, horzAlign and vertAlign									
					SetStyleSpecification[] setStyles = (SetStyleSpecification[])spec.findDescendantsOfType(SetStyleSpecification.class);
					// Alignment, margins and decimal offset come from the first set-style that
					// targets labeling. If there is none, those fields stay unset.
					SetStyleSpecification setStyle = null;
					for (SetStyleSpecification specItem : setStyles) {						
						if (specItem.getTarget() instanceof LabelingSpecification) {
							setStyle = specItem;
							break;
						}
					}
					if (setStyle != null) {
						StyleSpecification styleSpec = setStyle.getStyle();						
						cellItem.setHorzAlign(styleSpec.getTextAlignment());
						cellItem.setVertAlign(styleSpec.getTextLocationVertical());
						cellItem.setMarginLeft(styleSpec.getMarginLeft());
						cellItem.setMarginRight(styleSpec.getMarginRight());
						cellItem.setMarginTop(styleSpec.getMarginTop());
						cellItem.setMarginBottom(styleSpec.getMarginBottom());
						cellItem.setDecimalOffset(styleSpec.getDecimalOffset());
					}
				}
				
				//Cell format specification
				FormatSpecification formatSpec = EditorUtil.getFormatSpecForItem(item, mPTInfo);
				// The format is read from the item directly, so it is captured even when no
				// cell-properties spec was found.
				cellItem.setFormatSpecification(formatSpec);
			}
			cellItemRows.add(subItems);
		}

		return cellItemRows;
	}
	
	/**
	 * Returns the first ItemInfo whose styled content converts to a non-null string. If the item
	 * has no array of infos it falls back to its single ItemInfo, and if no entry has text it
	 * returns null.
	 */
	private ItemInfo getContentItemInfo(IPvtSelectItem item) {
		ItemInfo[] itemInfoes = item.getItemInfos();
		if (itemInfoes == null) {
			return item.getItemInfo();
		}
		ItemInfo itemInfo = null;

		for (ItemInfo info : itemInfoes) {
			String txt = CharacterUtil.characterIteratorToString((CharacterIterator)info.get(ItemInfo.CONTENT_KEY_STYLED));
			if (txt != null) {
				itemInfo = info;
				break;
			}
		}

		return itemInfo;
	}

	/** 
	 * Get rectangles coordinates from selected selection items  
	 */
	public ArrayList<ArrayList<Rectangle2D>> getSortedSelectedCells()
	{
		// Gives the bounding rectangle of every shape of every selected item, using the same row
		// grouping as the sorted selection. An item with several shapes adds several rectangles to
		// its row.
		ArrayList<ArrayList<Rectangle2D>> cellItemRows = new ArrayList<ArrayList<Rectangle2D>>();
		for (ArrayList<IPvtSelectItem> row : getSortedSelectedItems())
		{
			ArrayList<Rectangle2D> subItems = new ArrayList<Rectangle2D>();						
			for (IPvtSelectItem item : row)
			{
				Shape[] shapes = (Shape[])item.getItemInfo().get(ItemInfo.SHAPE_KEY);
				if(shapes!= null && (shapes.length) > 0)
				{								
					for(Shape shape : shapes)
					{
						Rectangle2D bounds = shape.getBounds2D();
						subItems.add(bounds);
					}
				}
			}	
			cellItemRows.add(subItems);
		}
		
		return cellItemRows;
	}
	
	/**
	 * Each header item with ticks expands into one cell per tick, in the same row. Example: ticks
	 * {"3","1"} sort to range [1,3], so cell 0 uses the tick text and cell-properties spec for 1,
	 * and cell 1 those for 3.
	 */
	private ArrayList<ArrayList<TableCellItem>> getColumnHeaderCellItems(ArrayList<ArrayList<IPvtSelectItem>> rowItems) {
		ArrayList<ArrayList<TableCellItem>> itemRows = new ArrayList<ArrayList<TableCellItem>>();
		ArrayList<WhereSpecification> labelWhere = EditorUtil.getLabelWhereArray(mPTInfo);
		
		VisualizationSpecification visualSpec = mPTInfo.getVisualizationSpecification();
		ArrayList<Specification> refVarsForTicks = DataManager.getFacetReferenceVariables(mPTInfo);
		for (ArrayList<IPvtSelectItem> row : rowItems) {
			ArrayList<TableCellItem> subItems = new ArrayList<TableCellItem>();			
			for (IPvtSelectItem item : row) {
				String[] ticks = (String[]) item.getItemInfo().get(ItemInfo.TICKS_KEY);				
				if (ticks!= null && ticks.length > 0) {
					// Tick texts and spec lookups follow ascending numeric tick order, not the
					// stored order. setColumnHeaderCellItems sorts in the same order, so cells
					// match up on paste.
					int[] range = EditorUtil.string2IntArray(ticks);
					java.util.Arrays.sort(range);
					
					ArrayList<String> ticksTxt = getTickTexts(item, refVarsForTicks, range);
					for (int i = 0; i < ticks.length; i ++) {
						TableCellItem subItem = new TableCellItem();
						
						//add original editable string if gets
						Object contentObj = item.getItemInfo().get(ItemInfo.CONTENT_KEY_STYLED);
						String txt = null;
						// Editable content, when present, wins over the tick text and is applied
						// to every tick cell of this item alike.
						if (contentObj != null && contentObj instanceof CharacterIterator) {
							txt = CharacterUtil.characterIteratorToString((CharacterIterator)contentObj);
						}
						
						//add tick text if there is no original editable string
						if (txt == null) {
							txt = (String)ticksTxt.get(i);
						}
						subItem.setCellText(txt);						
						subItems.add(subItem);												
						
						// Each tick cell's style is found by its tick value. When no matching
						// cell-properties spec exists, the cell keeps default colors and style.
						SetCellPropertiesSpecification spec = EditorUtil.findSetCellPropertiesSpecification(item,
								String.valueOf(range[i]),
								labelWhere,
								mPTInfo);
						if (spec != null) {						
							loadLabelStyles(spec, subItem);
						}
					}
				} else {
					// An item without ticks is read as a plain label. It adds a cell only when its
					// specification is a LabelSpecification, so the row can end up shorter than
					// the selection.
					addTableCellItemForLabelText(visualSpec, item, subItems);					
				}
			}
			itemRows.add(subItems);
		}
		return itemRows;
	}
	
	/**
	 * Lays out row headers as a single column: every tick, and every label, becomes its own
	 * one-cell row. Example: one item with ticks {"2","1"} yields two rows, for values 1 and 2,
	 * whatever row the item was selected in.
	 */
	private ArrayList<ArrayList<TableCellItem>> getRowHeaderCellItems(ArrayList<ArrayList<IPvtSelectItem>> rowItems) {
		ArrayList<ArrayList<TableCellItem>> itemRows = new ArrayList<ArrayList<TableCellItem>>();
		ArrayList<WhereSpecification> labelWhere = EditorUtil.getLabelWhereArray(mPTInfo);

		VisualizationSpecification visualSpec = mPTInfo.getVisualizationSpecification();
		ArrayList<Specification> refVarsForTicks = DataManager.getFacetReferenceVariables(mPTInfo);
		
		for (ArrayList<IPvtSelectItem> row : rowItems) {			
			for (IPvtSelectItem item : row) {
				String[] ticks = (String[]) item.getItemInfo().get(ItemInfo.TICKS_KEY);
				if (ticks!= null && ticks.length > 0) {
					int[] range = EditorUtil.string2IntArray(ticks);
					java.util.Arrays.sort(range);
					
					ArrayList<String> ticksTxt = getTickTexts(item, refVarsForTicks, range);
					for (int i = 0; i < ticks.length; ++ i) {
						ArrayList<TableCellItem> subItems = new ArrayList<TableCellItem>();
						itemRows.add(subItems);						
						TableCellItem subItem = new TableCellItem();
						
						//add original editable string if gets
						String txt = CharacterUtil.characterIteratorToString(((CharacterIterator)item.getItemInfo().get(ItemInfo.CONTENT_KEY_STYLED)));
						//add tick text if there is no original editable string
						if (txt == null) {
							txt = (String)ticksTxt.get(i);
						}
						subItem.setCellText(txt);						
						subItems.add(subItem);	
						
						SetCellPropertiesSpecification spec = EditorUtil.findSetCellPropertiesSpecification(item,
								String.valueOf(range[i]),labelWhere,
								mPTInfo);
						if (spec != null) {						
							loadLabelStyles(spec, subItem);
						}
					}
				} else {
					ArrayList<TableCellItem> subItems = new ArrayList<TableCellItem>();
					itemRows.add(subItems);
					addTableCellItemForLabelText(visualSpec, item, subItems);					
				}
			}
		}
		return itemRows;
	}
	
	/**
	 * Corner cells are all labels, so rows keep the selection's layout; each item contributes at
	 * most one cell.
	 */
	private ArrayList<ArrayList<TableCellItem>> getCornerCellItems(ArrayList<ArrayList<IPvtSelectItem>> rowItems) {
		ArrayList<ArrayList<TableCellItem>> itemRows = new ArrayList<ArrayList<TableCellItem>>();
		VisualizationSpecification visualSpec = mPTInfo.getVisualizationSpecification();
		for (ArrayList<IPvtSelectItem> row : rowItems) {
			ArrayList<TableCellItem> subItems = new ArrayList<TableCellItem>();				
			for (IPvtSelectItem item : row) {
				addTableCellItemForLabelText(visualSpec, item, subItems);
			}
			itemRows.add(subItems);
		}
		return itemRows;
	}
	
	/**
	 * Pairs clipboard cells with selected cells by row and column index and clips to the smaller
	 * size. Example: a 3×4 clipboard pasted on a 2×5 selection updates a 2×4 block and leaves the
	 * rest alone.
	 */
	private void setDataCellItems(ArrayList<ArrayList<IPvtSelectItem>> selectedItems,
			ArrayList<ArrayList<TableCellItem>> cellItems) {
		ArrayList<Specification> refVarsForTicks = DataManager.getFacetReferenceVariables(mPTInfo);
		int rowCount = Math.min(cellItems.size(), selectedItems.size());
		for (int i = 0; i < rowCount; ++ i) {
			ArrayList<IPvtSelectItem> realItems = selectedItems.get(i);
			ArrayList<TableCellItem> cellItemList = cellItems.get(i);
			int sizeCap = Math.min(realItems.size(), cellItemList.size());
			for (int j = 0; j < sizeCap; ++ j) {
				IPvtSelectItem item = realItems.get(j);
				TableCellItem subItem = cellItemList.get(j);
			
				//cell text
				String buttonCellValue = subItem.getCellValue();	//cell value
				// A null value skips the text update, but colors, font, alignment and format are
				// still applied to the cell.
				if (buttonCellValue != null) {
					DataCellEditHandler.TEXT_HANDLER.update(buttonCellValue, mPTInfo, item, refVarsForTicks);
				}
			
				ItemInfo metaItem = item.getMetaItemInfo();
				// Only the level-2 spec is searched. When it is missing, a new one is created for
				// the item, so pasted styles always go to that level rather than to the shared
				// specs that copy may have read.
				SetCellPropertiesSpecification spec = EditorUtil.getSetCellPropertySpec(metaItem, mPTInfo, 2, false);
				if (spec == null) {
					//create a new one and add it
					spec = EditorUtil.createSetCellPropertiesSpec(item, mPTInfo);
				}
				
				// A format mapping is looked up only when the item has a format aesthetic. It then
				// takes priority over set-format children in applyDataCellAlignment.
				FormatAestheticSpecification formatAestheticSpec = EditorUtil.getFormatAesSpecForItem(item);
				FormatMappingSpecification formatMapping = null;
				if (formatAestheticSpec != null) {
					formatMapping = EditorUtil.getFormatMappingForItem(item, mPTInfo, formatAestheticSpec, true);
				}
				
				Color buttonCellbgColor = subItem.getBackgroundColor();
				Color buttonCellFgColor = subItem.getForegroundColor();
				Font buttonCellFont = subItem.getFont();
			
				applyDataCellColorFont(spec, buttonCellbgColor, buttonCellFgColor, buttonCellFont);
				if (spec != null) {
					applyDataCellAlignment(subItem, formatMapping, spec);
				}
			}			
		}
	}

	/**
	 * Apply color and font for data cell
	 */
	private void applyDataCellColorFont(SetCellPropertiesSpecification spec, Color buttonCellbgColor, 
			Color buttonCellFgColor, Font buttonCellFont) {
		// Set-styles that target the interval receive the background color, and set-styles that
		// target labeling receive the foreground color and font. A null color is written as is, so
		// a missing copied color clears the stored one.
		SetStyleSpecification[] allSetStyles = (SetStyleSpecification[]) spec.findDescendantsOfType(SetStyleSpecification.class);
		for (SetStyleSpecification setStyle : allSetStyles) {			
			Specification specItem = setStyle.getTarget();
			
			if (specItem instanceof IntervalSpecification) {
				StyleSpecification styleSpec = setStyle.getStyle();
				styleSpec.setColor(buttonCellbgColor);					
			} else if (specItem instanceof LabelingSpecification) {
				StyleSpecification styleSpec = setStyle.getStyle();
				styleSpec.setColor(buttonCellFgColor);
				
				//set font
				if (buttonCellFont != null) {
					//Cell font
					Length fontSize = new Length(buttonCellFont.getSize2D(), UnitType.PX);
					// The AWT size is treated as pixels, converted to points and truncated toward
					// zero, then stored with a "pt" suffix. Example: a conversion result of 10.7
					// is stored as "10pt".
					int valueInPT = (int) fontSize.getValueInUnits(UnitType.PT, 100f);																
					
					styleSpec.setFontSize(new Length(valueInPT + "pt"));
					styleSpec.setFontFamily(buttonCellFont.getFamily());
					styleSpec.setFontBold(buttonCellFont.isBold());
					styleSpec.setFontItalic(buttonCellFont.isItalic());
				}
			}
		}			
					
	}

	/**
	 * Apply the alignment and format spec for data cell
	 */
	private void applyDataCellAlignment(TableCellItem subItem, 
			FormatMappingSpecification formatMapping,
			SetCellPropertiesSpecification spec) {
		//cell alignment
		SetStyleSpecification[] labelSetStyleSpecs = (SetStyleSpecification[]) spec.findDescendantsOfType(SetStyleSpecification.class);
		// The first set-style that targets labeling receives the copied alignment, margins and
		// decimal offset, and null values overwrite existing ones.
		SetStyleSpecification labelSetStyleSpec = null;
		for (SetStyleSpecification specItem : labelSetStyleSpecs) {						
			if (specItem.getTarget() instanceof LabelingSpecification) {
				labelSetStyleSpec = specItem;
				break;
			}
		}
		if (labelSetStyleSpec == null) {
			labelSetStyleSpec = new SetStyleSpecification();
			labelSetStyleSpec.setStyle(new StyleSpecification());
		}
			
		StyleSpecification styleSpec = labelSetStyleSpec.getStyle();
		styleSpec.setTextAlignment(subItem.getHorzAlign());
		styleSpec.setTextLocationVertical(subItem.getVertAlign());
		styleSpec.setMarginLeft(subItem.getMarginLeft());
		styleSpec.setMarginRight(subItem.getMarginRight());
		styleSpec.setMarginTop(subItem.getMarginTop());
		styleSpec.setMarginBottom(subItem.getMarginBottom());
		styleSpec.setDecimalOffset(subItem.getDecimalOffset());		
			
			//cell format specification
		SetFormatSpecification[] setFormatSpecs = (SetFormatSpecification[]) spec.findDescendantsOfType(SetFormatSpecification.class);							
		// A copied format is cloned, so the clipboard item and the spec never share one instance.
		// It goes into the format mapping if there is one, else into the first set-format. A null
		// copied format removes the existing format child from its parent instead.
		FormatSpecification formatSpecif = subItem.getFormatSpecification();
		if (formatSpecif != null) {
			if (formatMapping != null) {
				formatMapping.setFormatChild((FormatSpecification)formatSpecif.clone());
			} else if (setFormatSpecs.length > 0) {
				setFormatSpecs[0].setFormatChild((FormatSpecification)formatSpecif.clone());
			}
		} else {
			FormatSpecification formatSpecForRemove = null;
			if (formatMapping != null) {
				formatSpecForRemove = formatMapping.getFormatChild();
			} else if (setFormatSpecs.length > 0) {
				formatSpecForRemove = setFormatSpecs[0].getFormatChild();
			}
			if (formatSpecForRemove != null) {
				Specification parent = formatSpecForRemove.getParent();
				parent.remove(formatSpecForRemove);
			}
		}
	}
	
	/**
	 * cellXidx moves along the clipboard row across all header items, so an item with three ticks
	 * uses three consecutive cells. Example: row [a,b,c,d] on two items with two ticks each gives
	 * a,b to the first and c,d to the second. Label items use index j instead.
	 */
	private void setColumnHeaderCellItems(ArrayList<ArrayList<IPvtSelectItem>> selectedItems, ArrayList<ArrayList<TableCellItem>> cellItems) {
		VisualizationSpecification visualSpec = mPTInfo.getVisualizationSpecification();
		ArrayList<WhereSpecification> labelWhere = EditorUtil.getLabelWhereArray(mPTInfo);
		ArrayList<Specification> refVarsForTicks = DataManager.getFacetReferenceVariables(mPTInfo);
		
		int rowCount = Math.min(cellItems.size(), selectedItems.size());
		for (int i = 0; i < rowCount; ++ i) {
			ArrayList<IPvtSelectItem> realItems = selectedItems.get(i);
			ArrayList<TableCellItem> cellItemList = cellItems.get(i);
			int cellXidx = 0;
			int sizeCap = Math.min(realItems.size(), cellItemList.size());
			for (int j = 0; j < sizeCap; ++ j) {
				IPvtSelectItem item = realItems.get(j);
				String[] ticks = (String[]) item.getItemInfo().get(ItemInfo.TICKS_KEY);
				if (ticks!= null && ticks.length > 0) {					
					// Ticks are ordered numerically to match the copy order. Integer.parseInt
					// throws NumberFormatException if a tick is not an integer string.
					ticks = getTicksInNumericOrder(ticks);
					for (int k = 0; k < ticks.length; ++ k) {
						// This stops when the clipboard row runs out before all ticks are covered;
						// the remaining ticks keep their text and style.
						if (cellXidx >= cellItemList.size()) {
							break;
						}
						
						TableCellItem subItem2 = cellItemList.get(cellXidx++);
						String txt = subItem2.getCellText(true);
						DimensionTitleEditHandler.TEXT_HANDLER.update(txt, mPTInfo, item, refVarsForTicks, 
								ticks[k]);
						
						
						SetCellPropertiesSpecification spec = EditorUtil.findSetCellPropertiesSpecification(item,
								String.valueOf(ticks[k]),
								labelWhere,
								mPTInfo);
						// When a tick has no cell-properties spec, one is created for that tick
						// value, so applyLabelStyles always has a target.
						if (spec == null) {
							spec = EditorUtil.createSetCellPropertiesForLabel(item, String.valueOf(ticks[k]), mPTInfo, true);
						}

						applyLabelStyles(item, spec, subItem2);
					}				
				} else {
					//use cell items for labels and headings
					TableCellItem subItem = (TableCellItem) cellItemList.get(j);
					String txt = subItem.getCellText(true);
					if (txt != null) {
						CornerCellEditHandler.TEXT_HANDLER.update(txt, mPTInfo, item, false);
					}
										
					applyStyleToLabel(visualSpec, item, subItem);
				}
			}			
		}
	}
	
	/**
	 * Tick k of a header item takes its cell from clipboard row k, at column cellYidx, matching
	 * the one-column layout made by getRowHeaderCellItems. Example: clipboard [[a],[b],[c]] on one
	 * item with ticks {"1","2","3"} gives a to 1, b to 2 and c to 3.
	 */
	private void setRowHeaderCellItems(ArrayList<ArrayList<IPvtSelectItem>> selectedItems, ArrayList<ArrayList<TableCellItem>> cellItems) {
		VisualizationSpecification visualSpec = mPTInfo.getVisualizationSpecification();
		ArrayList<WhereSpecification> labelWhere = EditorUtil.getLabelWhereArray(mPTInfo);
		ArrayList<Specification> refVarsForTicks = DataManager.getFacetReferenceVariables(mPTInfo);
		
		int rowCount = Math.min(cellItems.size(), selectedItems.size());
		for (int i = 0; i < rowCount; ++ i) {
			ArrayList<IPvtSelectItem> realItems = selectedItems.get(i);
			ArrayList<TableCellItem> cellItemList = cellItems.get(i);
			int cellYidx = 0;
			int sizeCap = Math.min(realItems.size(), cellItemList.size());
			for (int j = 0; j < sizeCap; ++ j) {
				IPvtSelectItem item = realItems.get(j);
				String[] ticks = (String[]) item.getItemInfo().get(ItemInfo.TICKS_KEY);
				if (ticks!= null && ticks.length > 0) {					
					ticks = getTicksInNumericOrder(ticks);
					for (int k = 0; k < ticks.length; ++ k) {
						// This stops when the clipboard has fewer rows than the item has ticks, or
						// when row k has no cell at the current column.
						if (k >= cellItems.size() || cellYidx >= cellItems.get(k).size()) {
							break;
						}
						ArrayList<TableCellItem> subItemList2 = cellItems.get(k);
						
						TableCellItem subItem2 = (TableCellItem) subItemList2.get(cellYidx);
						String txt = subItem2.getCellText(true);
						DimensionTitleEditHandler.TEXT_HANDLER.update(txt, mPTInfo, item, refVarsForTicks, 
								ticks[k]);
						
						
						SetCellPropertiesSpecification spec = EditorUtil.findSetCellPropertiesSpecification(item,
								String.valueOf(ticks[k]),
								labelWhere,
								mPTInfo);
						if (spec == null) {
							spec = EditorUtil.createSetCellPropertiesForLabel(item, String.valueOf(ticks[k]), mPTInfo, true);
						}

						applyLabelStyles(item, spec, subItem2);
					}
					// The column moves one step after each header item, so a second selected
					// header item reads the next clipboard column.
					cellYidx ++;
				} else {
					//use cell items for labels and headings
					TableCellItem subItem = (TableCellItem) cellItemList.get(j);
					String txt = subItem.getCellText(true);
					if (txt != null) {
						CornerCellEditHandler.TEXT_HANDLER.update(txt, mPTInfo, item, false);
					}
										
					applyStyleToLabel(visualSpec, item, subItem);
				}
			}			
		}
	}
	
	/**
	 * Corner cells are plain labels: each paired cell's text goes through the corner edit handler,
	 * and its style is written onto the label.
	 */
	private void setCornerCellItems(ArrayList<ArrayList<IPvtSelectItem>> selectedItems, ArrayList<ArrayList<TableCellItem>> cellItems) {
		VisualizationSpecification visualSpec = mPTInfo.getVisualizationSpecification();
		int rowCount = Math.min(cellItems.size(), selectedItems.size());
		for (int i = 0; i < rowCount; ++ i) {
			ArrayList<IPvtSelectItem> realItems = selectedItems.get(i);
			ArrayList<TableCellItem> cellItemList = cellItems.get(i);
			int minSize = Math.min(realItems.size(), cellItemList.size());
			for (int j = 0; j < minSize; ++ j) {
				IPvtSelectItem item = realItems.get(j);
				TableCellItem subItem = cellItemList.get(j);
				String txt = subItem.getCellText(true);
				if (txt != null) {
					CornerCellEditHandler.TEXT_HANDLER.update(txt, mPTInfo, item, false);
				}
				
				applyStyleToLabel(visualSpec, item, subItem);												
			}												
		}		
	}
	
	/**
	 * Returns the color of the first interval-targeted set-style that has a style. It returns null
	 * for a null spec or when no such set-style exists.
	 */
	private Color getDataCellBackgrdColor(SetCellPropertiesSpecification cellPropSpec) {
        Color sysColor = null;
        if (cellPropSpec != null) 
        {
            // find the element background color
            SetStyleSpecification[] specifications = (SetStyleSpecification[]) cellPropSpec.findDescendantsOfType(SetStyleSpecification.class);
            for (SetStyleSpecification styleSpec : specifications)
            {
                if (styleSpec.getTarget() instanceof IntervalSpecification) 
                {
                	StyleSpecification spec = styleSpec.getStyle();
                	if (spec != null)
                	{
                		sysColor = spec.getColor();
                		break;
                	}                	                	
                }
            }
        }
        return sysColor;
    }
	
	/**
	 * Orders selection items by the left x of the integer bounds of their first shape. Every item
	 * needs a non-empty SHAPE_KEY array, or the compare throws. One shared instance is used
	 * because it has no state.
	 */
	public static class SelectedItemXPosComparator implements Comparator
    {
        private static SelectedItemXPosComparator sComparator = new SelectedItemXPosComparator();
        public static SelectedItemXPosComparator getInstance()
        {
            return sComparator;
        }
        public int compare(Object a, Object b)
        {
            IPvtSelectItem selectedItemA = (IPvtSelectItem) a;
            IPvtSelectItem selectedItemB = (IPvtSelectItem) b;            
                        
	        Shape shapeA = ((Shape[])selectedItemA.getItemInfo().get(ItemInfo.SHAPE_KEY))[0];
            Shape shapeB = ((Shape[])selectedItemB.getItemInfo().get(ItemInfo.SHAPE_KEY))[0];            
                        
            return shapeA.getBounds().x - shapeB.getBounds().x;
        }
    }
    /**
     * Orders by the top y of the first shape. An item without a shape array compares equal to
     * every other item, so its position relative to the others stays as it was under the stable
     * list sort.
     */
    public static class SelectedItemYPosComparator implements Comparator
    {        
        private static SelectedItemYPosComparator sComparator = new SelectedItemYPosComparator();
        public static SelectedItemYPosComparator getInstance()
        {
            return sComparator;
        }
        public int compare(Object a, Object b)
        {
            IPvtSelectItem selectedItemA = (IPvtSelectItem) a;
            IPvtSelectItem selectedItemB = (IPvtSelectItem) b;
            
            if (selectedItemA.getItemInfo().get(ItemInfo.SHAPE_KEY) == null || selectedItemB.getItemInfo().get(ItemInfo.SHAPE_KEY) == null)
            {
            	return 0;
            }
            
	        Shape shapeA = ((Shape[])selectedItemA.getItemInfo().get(ItemInfo.SHAPE_KEY))[0];
            Shape shapeB = ((Shape[])selectedItemB.getItemInfo().get(ItemInfo.SHAPE_KEY))[0];            
                        
            return shapeA.getBounds().y - shapeB.getBounds().y;
        }
    }
    
	/**
	 * Get tick texts from different sources, expression or value relabel
	 */
    private ArrayList<String> getTickTexts(IPvtSelectItem item, 
    		ArrayList<Specification> refVarsForTicks, int[] range) {
    	// Picks the reference variable at index refSize minus the item's facet count minus 1,
    	// clamped to 0. Example: 4 reference variables and 1 facet give index 2, while 5 facets
    	// give 0. An empty reference list makes get(0) throw.
    	ArrayList<String> ticksTxt = new ArrayList<String>();
		int refSize = refVarsForTicks.size();
		String[] facets = (String[]) item.getItemInfo().get(ItemInfo.FACET_KEY);
		int facetCap = (facets != null) ? facets.length : 0;
		int refIdx = refSize - facetCap - 1;
		if (refIdx < 0) {
			refIdx = 0;
		}
		Specification refVar = (Specification) refVarsForTicks.get(refIdx);
			
		if (refVar instanceof SourceVariableSpecification) {
			SourceVariableSpecification sourceVar = 
				(SourceVariableSpecification) refVar;	
			//here check the value relabels and get their text			
			RelabelSpecification[] relabels = (RelabelSpecification[])sourceVar.findDescendantsOfType(RelabelSpecification.class);
			if (relabels.length > 0) {
				// Relabels defined on the variable turn each tick value into its label, in the
				// order of range. Without relabels, the values map is used, which yields null for
				// values it does not hold.
				for (int j : range) {
					ticksTxt.add(ItemInfoUtils.getRelabeling(String.valueOf(j), relabels));
				}
			} else {
				Map<String, String> valuesMap = EditorUtil.getRelabelsMap(mPTInfo, sourceVar);
				for (int j : range) {
					ticksTxt.add(valuesMap.get(String.valueOf(j)));
				}				
			}
		} else if (refVar instanceof DerivedVariableSpecification) {
			DerivedVariableSpecification derived = (DerivedVariableSpecification) refVar;
			RelabelSpecification[] relabels = (RelabelSpecification[])derived.findDescendantsOfType(RelabelSpecification.class);
			if (relabels.length > 0) {
				for (int j : range) {					
					ticksTxt.add(ItemInfoUtils.getRelabeling(String.valueOf(j), relabels));
				}
			} else {
				//handle constant expressions
				String value = derived.getValue();
				// A derived variable without relabels only adds text when its value is a
				// constant(...) expression, and then adds it once. Other variables leave the list
				// empty.
				if (value != null && value.length() > 0 && value.startsWith("constant(")) {
					ticksTxt.add(derived.getValue());
				}
			}
		}			    	
		
		return ticksTxt;
    }
    
    /**
     * Get a copy of the ticks ordered by their numeric values.
     */
    private String[] getTicksInNumericOrder(String[] ticks) {
    	// The array is cloned, so the ItemInfo's tick array keeps its order. Example: {"10","2"}
    	// becomes {"2","10"}, whereas a string sort would leave "10" first.
    	String[] sorted = ticks.clone();
    	java.util.Arrays.sort(sorted, Comparator.comparingInt(Integer::parseInt));
    	return sorted;
    }
    
    /**
     * Compares the clipboard's size with the target according to the region of the start item,
     * testing the regions in order. The first test that matches wins, so a start point on a
     * boundary, such as exactly at the first data cell, counts as data.
     */
    private boolean hasSameShpaes(ArrayList<ArrayList<TableCellItem>> localCopied, ArrayList<ArrayList<IPvtSelectItem>> realSelection) {
    	boolean isTheSame = false;
    	
    	int clipboardRows = localCopied.size();
    	// The column count comes from the first clipboard row only, and an empty clipboard makes
    	// get(0) throw.
    	int clipboardCols = (localCopied.get(0)).size();
    	
    	Point firstDCLocation = EditorUtil.getFirstDataCellLocation(mPTInfo);
    	IPvtSelectItem startItem = realSelection.get(0).get(0);
    	if (startItem.getBounds().getX() >= firstDCLocation.x && startItem.getBounds().getY() >= firstDCLocation.y) {
    		//data cell region
    		int selectedRows = realSelection.size();
    		int selectedCols = (realSelection.get(0)).size();
    		isTheSame = (clipboardRows == selectedRows && clipboardCols == selectedCols);
    	} else if (startItem.getBounds().getX() <= firstDCLocation.x && startItem.getBounds().getY() <= firstDCLocation.y) {
    		//corner cell region
    		int selectedRows = realSelection.size();
    		int selectedCols = (realSelection.get(0)).size();
    		isTheSame = (clipboardRows == selectedRows && clipboardCols == selectedCols);
    	} else if (startItem.getBounds().getX() >= firstDCLocation.x && startItem.getBounds().getY() <= firstDCLocation.y){
    		//column headers
    		int selectedRows = realSelection.size();
    		// A column header target is measured by the tick count of its start item. Example: a
    		// header with 4 ticks matches a clipboard of one row with 4 cells when one row is
    		// selected.
    		int ticksLen = ((String[]) startItem.getItemInfo().get(ItemInfo.TICKS_KEY)).length;	
    		isTheSame = (clipboardRows == selectedRows && clipboardCols == ticksLen);
    	} else if (startItem.getBounds().getX() <= firstDCLocation.x && startItem.getBounds().getY() >= firstDCLocation.y){
    		//row headers
    		int ticksLen = ((String[]) startItem.getItemInfo().get(ItemInfo.TICKS_KEY)).length;
    		int selectedCols = (realSelection.get(0)).size();
    		isTheSame = (clipboardRows == ticksLen && clipboardCols == selectedCols);
    	}    	
    	
    	// Stays false when no region test matches, which makes the caller ask for confirmation.
    	return isTheSame;
    }
    
    /**
     * Fills a copied header cell from its spec: the background comes from EditorUtil, while
     * alignment, margins, color and font come from the set-style that targets major ticks, and the
     * format from the first set-format.
     */
    private void loadLabelStyles(SetCellPropertiesSpecification spec, TableCellItem subItem) {
    	//set cell background color
    	Color sysColor = EditorUtil.getLabelCellBackgrdColor(spec, null); 
    	subItem.setBackgroundColor(sysColor);
    	
    	//padding setting
    	SetStyleSpecification[] color_setStyles = (SetStyleSpecification[]) spec.findDescendantsOfType(SetStyleSpecification.class);
    	SetStyleSpecification ticks_setStyle = null;
		for (SetStyleSpecification sp : color_setStyles) {						
			if (sp.getTarget() instanceof MajorTicksSpecification) {
				ticks_setStyle = sp;
				break;
			}
		}
		if (ticks_setStyle != null) {
			StyleSpecification styleSpec = ticks_setStyle.getStyle();						
			subItem.setHorzAlign(styleSpec.getTextAlignment());
			subItem.setVertAlign(styleSpec.getTextLocationVertical());
			subItem.setMarginLeft(styleSpec.getMarginLeft());
			subItem.setMarginRight(styleSpec.getMarginRight());
			subItem.setMarginTop(styleSpec.getMarginTop());
			subItem.setMarginBottom(styleSpec.getMarginBottom());
			subItem.setDecimalOffset(styleSpec.getDecimalOffset());
			
			//font style
			subItem.setForegroundColor(styleSpec.getColor());
			
			String family = styleSpec.getFontFamily();
			Length ptSize = styleSpec.getFontSize();
			// The stored font size is truncated to an int, and a missing size defaults to 8. A
			// null bold or italic flag counts as false.
			int size = ptSize != null ? (int)ptSize.getValue() : 8;
			Boolean bBold = styleSpec.getFontBold();
			Boolean bItalic = styleSpec.getFontItalic();
			
			int style = Font.PLAIN;
			if (bBold != null && bBold.booleanValue() == true) style |= Font.BOLD;
			if (bItalic != null && bItalic.booleanValue() == true) style |= Font.ITALIC;
			subItem.setFont(new Font(family,style,size));
		}
		
		//format spec
		SetFormatSpecification[] setFormatSpecs = (SetFormatSpecification[]) spec.findDescendantsOfType(SetFormatSpecification.class);						
		if (setFormatSpecs.length > 0) {
			subItem.setFormatSpecification(setFormatSpecs[0].getFormatChild());
		}
    }
    
    /**
     * Writes a pasted header cell's style into the spec, creating a major-ticks set-style on the
     * item's axis when the spec has none. Only non-null fields overwrite, so a cell copied without
     * a style leaves the existing values as they are.
     */
    private void applyLabelStyles(IPvtSelectItem item, SetCellPropertiesSpecification spec,
    		TableCellItem subItem) {
    	//apply label cell background color
		Color bgColor = subItem.getBackgroundColor();
		if (bgColor != null) {
			EditorUtil.applyLabelCellBackgrdColor(item, spec, bgColor, mPTInfo);
		}
		
		SetStyleSpecification[] specs = (SetStyleSpecification[])spec.findDescendantsOfType(SetStyleSpecification.class);
		SetStyleSpecification setStyle = null;

		//Get target object of setStyle
		for(SetStyleSpecification specItem : specs)
		{						
			if(specItem.getTarget() instanceof MajorTicksSpecification)
			{
				setStyle = specItem;
				break;
			}
		}

		if (setStyle == null) {
			//Create if (setStyleSpecification is not available)
			setStyle = new SetStyleSpecification();
			// The item's name is looked up in the visualization specification and the result is
			// cast to AxisSpecification. Its major-tick child becomes the target of the new
			// set-style.
			AxisSpecification axisSpec = (AxisSpecification)mPTInfo.getVisualizationSpecification().getSpecification((item.getName()));
			MajorTicksSpecification majorTicsSpec = axisSpec.getMajorTickChild();
			setStyle.setTarget(majorTicsSpec);
			spec.addCellProperty(setStyle);
		}

		StyleSpecification styleSpec = setStyle.getStyle();
		if (styleSpec == null) {
			styleSpec = new StyleSpecification();
			setStyle.setStyle(styleSpec);
		}

		if (subItem.getHorzAlign() != null) {
			styleSpec.setTextAlignment(subItem.getHorzAlign());
		}
		if (subItem.getVertAlign() != null) {
			styleSpec.setTextLocationVertical(subItem.getVertAlign());
		}
		if (subItem.getMarginLeft() != null) {
			styleSpec.setMarginLeft(subItem.getMarginLeft());
		}
		if (subItem.getMarginRight() != null) {
			styleSpec.setMarginRight(subItem.getMarginRight());
		}
		if (subItem.getMarginTop() != null) {
			styleSpec.setMarginTop(subItem.getMarginTop());
		}
		if (subItem.getMarginBottom() != null) {
			styleSpec.setMarginBottom(subItem.getMarginBottom());
		}
		if (subItem.getDecimalOffset() != null) {
			styleSpec.setDecimalOffset(subItem.getDecimalOffset());
		}
		if (subItem.getForegroundColor() != null) {
			styleSpec.setColor(subItem.getForegroundColor());
		}
		
		Font font = subItem.getFont();
		if (font != null) {
			styleSpec.setFontFamily(font.getFamily());
			// The size is stored as the bare integer string, with no unit suffix.
			styleSpec.setFontSize(new Length(String.valueOf(font.getSize())));
			styleSpec.setFontBold(font.isBold());
			styleSpec.setFontItalic(font.isItalic());			
		}
		
		// This reads back the other way: the spec's first set-format child replaces the clipboard
		// item's format, and the copied format itself is not written into the spec.
		SetFormatSpecification[] setFormatSpecs = (SetFormatSpecification[]) spec.findDescendantsOfType(SetFormatSpecification.class);						
		if (setFormatSpecs.length > 0) {
			subItem.setFormatSpecification(setFormatSpecs[0].getFormatChild());
		}				
    }
    
    /**
     * Adds a cell only when the item's specification is a LabelSpecification. The cell text is the
     * styled content as a string, which may be null.
     */
    private void addTableCellItemForLabelText(VisualizationSpecification visualSpec, IPvtSelectItem item,
    		ArrayList<TableCellItem> subItems) {
    	Specification spec = visualSpec.getSpecification(item.getName());
    	if (spec instanceof LabelSpecification) {
    		LabelSpecification labelSpec = (LabelSpecification) spec;
    		TableCellItem subItem = new TableCellItem();
    		subItems.add(subItem);
    		    			
    		//add original editable string if gets
			String txt = CharacterUtil.characterIteratorToString(((CharacterIterator)item.getItemInfo().get(ItemInfo.CONTENT_KEY_STYLED)));
			subItem.setCellText(txt);						
    		
    		loadStyleFromLabel(subItem, labelSpec);
    	}    			
    }
    
    /**
     * The background is copied only when the label's text frame has a color, so otherwise the cell
     * keeps its default.
     */
    private void loadStyleFromLabel(TableCellItem subItem, LabelSpecification labelSpec) {
    	//set cell background color
    	Color sysColor = labelSpec.getTextFrameStyle() != null ? labelSpec.getTextFrameStyle().getColor() : null;
    	if (sysColor != null) {
    		subItem.setBackgroundColor(sysColor);
    	}
    	
    	//padding setting
    	StyleSpecification styleSpec = labelSpec.getStyle("");
		subItem.setHorzAlign(styleSpec.getTextAlignment());
		subItem.setVertAlign(styleSpec.getTextLocationVertical());
		subItem.setMarginLeft(styleSpec.getMarginLeft());
		subItem.setMarginRight(styleSpec.getMarginRight());
		subItem.setMarginTop(styleSpec.getMarginTop());
		subItem.setMarginBottom(styleSpec.getMarginBottom());
		subItem.setDecimalOffset(styleSpec.getDecimalOffset());
		
		//font style
		subItem.setForegroundColor(styleSpec.getColor());
		
		String family = styleSpec.getFontFamily();
		Length ptSize = styleSpec.getFontSize();
		// As in loadLabelStyles, a missing font size becomes 8 and a fractional size is truncated.
		int size = ptSize != null ? (int)ptSize.getValue() : 8;
		Boolean bBold = styleSpec.getFontBold();
		Boolean bItalic = styleSpec.getFontItalic();
		
		int style = Font.PLAIN;
		if (bBold != null && bBold.booleanValue() == true) style |= Font.BOLD;
		if (bItalic != null && bItalic.booleanValue() == true) style |= Font.ITALIC;
		subItem.setFont(new Font(family,style,size));
		
		// The format is the first FormatSpecification anywhere under the label's parent. It is
		// stored without cloning, so the clipboard item and the spec share that instance.
		FormatSpecification[] formatSpecs = (FormatSpecification[]) labelSpec.getParent().findDescendantsOfType(FormatSpecification.class);						
		if (formatSpecs.length > 0) {
			subItem.setFormatSpecification(formatSpecs[0]);						
		}				
    }
    
    private void applyStyleToLabel(VisualizationSpecification visualSpec, IPvtSelectItem item,
    		TableCellItem subItem) {
    	// Does nothing unless the item maps to a LabelSpecification. Otherwise it creates a text
    	// frame style if needed so the background can be stored.
    	Specification spec = visualSpec.getSpecification(item.getName());
    	if (spec instanceof LabelSpecification) {
    		LabelSpecification labelSpec = (LabelSpecification) spec;						
						
			Color buttonCellbgColor = subItem.getBackgroundColor();
			Color labelFgColor = subItem.getForegroundColor();
			Font labelFont = subItem.getFont();
						
			if (labelSpec.getTextFrameStyle() == null) {
				labelSpec.setTextFrameStyle(new StyleSpecification());
			}
			// The background and foreground are written even when null, unlike alignment and
			// margins, which are skipped when null.
			labelSpec.getTextFrameStyle().setColor(buttonCellbgColor);
			StyleSpecification styleSpec = labelSpec.getStyle("");						
			if (subItem.getHorzAlign() != null) {
				styleSpec.setTextAlignment(subItem.getHorzAlign());
			}
			if (subItem.getVertAlign() != null) {
				styleSpec.setTextLocationVertical(subItem.getVertAlign());
			}
			if (subItem.getMarginLeft() != null) {
				styleSpec.setMarginLeft(subItem.getMarginLeft());
			}
			if (subItem.getMarginRight() != null) {
				styleSpec.setMarginRight(subItem.getMarginRight());
			}
			if (subItem.getMarginTop() != null) {
				styleSpec.setMarginTop(subItem.getMarginTop());
			}
			if (subItem.getMarginBottom() != null) {
				styleSpec.setMarginBottom(subItem.getMarginBottom());
			}
			if (subItem.getDecimalOffset() != null) {
				styleSpec.setDecimalOffset(subItem.getDecimalOffset());
			}
			styleSpec.setColor(labelFgColor);
			
			if (labelFont != null) {
				// The AWT integer size is written with a "pt" suffix, with no unit conversion.
				styleSpec.setFontSize( new Length(String.valueOf(labelFont.getSize()) + "pt"));
				styleSpec.setFontFamily(labelFont.getFamily());
				styleSpec.setFontBold(labelFont.isBold());
				styleSpec.setFontItalic(labelFont.isItalic());							
			}													
		}
    }
    
    /**
	 * Parse these items into two kinds
	 */
	private void parseSelItems(ArrayList<IPvtSelectItem> ticksItems, 
			ArrayList<IPvtSelectItem> normalItems,
			SelectionMgr selMgr) {
		// A header item is any item whose TICKS_KEY value is non-null, even an empty array.
		// getSortedCellItems only uses the two lists to tell whether the selection mixes headers
		// and data.
		for (Iterator<IPvtSelectItem> iter = selMgr.iterator(); iter.hasNext();)
		{
			IPvtSelectItem selectionItem = iter.next();
			ItemInfo itemInfo = selectionItem.getItemInfo();
			if (itemInfo != null) {
				String[] ticks = (String[]) itemInfo.get(ItemInfo.TICKS_KEY);
				if (ticks == null) {
					normalItems.add(selectionItem);
				} else {
					ticksItems.add(selectionItem);
				}
			}
		}		
	}
	
	/**
	 * Builds one single-cell row per distinct label frame that the selected items belong to. The
	 * cell text joins every TextSpecification under that frame, and its font and color come from
	 * the label holding the first text.
	 */
	private ArrayList<ArrayList<TableCellItem>> getTextItems() {
		ArrayList<ArrayList<TableCellItem>> items = new ArrayList<ArrayList<TableCellItem>>();
		
		VisualizationSpecification specification = mPTInfo.getVisualizationSpecification();
		SelectionMgr selMgr = mPTInfo.getSelectionMgr();
		
		//frames could be reorder if these selected text items are not sequence
		ArrayList<LabelFrameSpecification> frames = new ArrayList<LabelFrameSpecification>();
		for (IPvtSelectItem selectItem : selMgr) {				
			Specification spec = specification.getSpecification(selectItem.getName());
			LabelFrameSpecification frameSpec = (LabelFrameSpecification)spec.findAncestorOfType(LabelFrameSpecification.class);
			if (!frames.contains(frameSpec)) {
				frames.add(frameSpec);
			}
		}	
		// The frames are collected in order of first appearance and then reversed. Example:
		// selected items in frames A, B, A give the rows B then A.
		Collections.reverse(frames);
		
		for (LabelFrameSpecification frameSpec : frames) {
			ArrayList<TableCellItem> rowItems = new ArrayList<TableCellItem>();
			items.add(rowItems);
			
			TableCellItem cellItem = new TableCellItem();
			rowItems.add(cellItem);
			
			StringBuilder builder = new StringBuilder();
			TextSpecification[] textSpecs = (TextSpecification[]) frameSpec.findDescendantsOfType(TextSpecification.class);
			if (textSpecs.length > 0) {		
				LabelSpecification sample = (LabelSpecification) textSpecs[0].getParent();
				
				for (TextSpecification textSpec : textSpecs) {
					builder.append(textSpec.getText());
				}
				//Caption font and color
				
				StyleSpecification styleSpec = sample.getStyle("");
				Color color = styleSpec.getColor();
				Length ptSize = styleSpec.getFontSize();
				String family = styleSpec.getFontFamily();
				Boolean bBold = styleSpec.getFontBold();
				Boolean bItalic = styleSpec.getFontItalic();
				
				int style = Font.PLAIN;
				// The font style comes from the two flags, where null counts as not set. Example:
				// bold TRUE and italic null give Font.BOLD.
				if (bBold == Boolean.TRUE && bItalic == Boolean.TRUE) {
					style = Font.BOLD | Font.ITALIC; 
				} else if (bBold == Boolean.TRUE) {
					style = Font.BOLD;
				} else if (bItalic == Boolean.TRUE) {
					style = Font.ITALIC;
				} 
				
				// A missing font size defaults to 9 here, whereas the header readers default to 8.
				// A fractional size is truncated.
				Font font = new Font(family, style, (ptSize == null) ? 9 : (int)ptSize.getValue());
				cellItem.setFont(font);
				cellItem.setForegroundColor(color);
			}
			// The text is set even for a frame with no TextSpecification, which gives an empty
			// cell with the default font.
			cellItem.setCellText(builder.toString());
		}									
				
		return items;
	}
}
