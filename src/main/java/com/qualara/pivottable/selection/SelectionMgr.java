package com.qualara.pivottable.selection;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.ConditionalStyleSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The selection is this list itself, kept in insertion order. Several queries return the first
 * match, so the order of the items matters.
 */
public class SelectionMgr extends ArrayList<IPvtSelectItem>
{
	private SelectionProcessor mSelProcessor = new SelectionProcessor();

    private ArrayList<ItemInfo> mOriginalItemInfos;

    /**
     * Returns the item info for highlight shapes.
     * Process the result of selection processor, and mark all the real data cell selected.
     *
     * @param  ptInfo  the visualization of PTInfo
     * @return         the selected item info that can be used for highlight shape
     */
	public synchronized ArrayList<ItemInfo> getItemInfosForHighlightShapes(PTInfo ptInfo)
	{
		return getItemInfosForHighlightShapes(ptInfo, this);
	}

	/**
     * Returns the item info for highlight shapes.
     * Process the result of selection processor, and mark all the real data cell selected.
     *
     * @param  ptInfo  the visualization of PTInfo
     * @param  selectItemList  the array list of selection item wapper
     * @return         the selected item info that can be used for highlight shape
     */
	public synchronized ArrayList<ItemInfo> getItemInfosForHighlightShapes(PTInfo ptInfo, ArrayList<IPvtSelectItem> selectItemList)
	{
		Rectangle graphRect = ptInfo.getGraphRect();
		Rectangle dataCellRect = ptInfo.getDataCellRect();
		//lefBottomRect is the area of dimension label.
		Rectangle leftBottomRect = new Rectangle(graphRect.x, dataCellRect.y, dataCellRect.x - graphRect.x, dataCellRect.height);
		//rightTopRect is the area of the column header.
		Rectangle rightTopRect = new Rectangle(dataCellRect.x, graphRect.y, dataCellRect.width, dataCellRect.y - graphRect.y);

		VisualizationSpecification vSpec = ptInfo.getVisualizationSpecification();
		ItemInfo[] infos;
		ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
		try
		{
			for (IPvtSelectItem selection : selectItemList)
			{
				// The query info carries only the copied keys and the selection's name, not the
				// original shapes.
				ItemInfo selectionInfo = makeSelectionItemInfo(selection);

				if (selectionInfo == null)
				{
					continue;
				}

				String id = selectionInfo.getId();
				boolean mainSpec = true;
				if (id != null && id.length() > 0)
				{
					Specification spec = vSpec.getSpecification(id);
					//if the id is data cell which marked by ConditionalStyleSpecification
					if (spec != null )
					{
						ConditionalStyleSpecification[] styleSpecs = (ConditionalStyleSpecification[]) spec.findDescendantsOfType(ConditionalStyleSpecification.class);
						if (styleSpecs.length > 0)
						{
							// mainSpec is passed as processInvisible, so invisible parts are not
							// processed for specs that carry a conditional style.
							mainSpec = false;
						}
					}
				}
				Rectangle totalBounds = null;
				Rectangle curBounds = null;

				Rectangle itemBounds = null;
				ItemInfo itemInfo = selection.getItemInfo();
				if (itemInfo != null)
				{
					Shape[] bds = (Shape[]) itemInfo.get(ItemInfo.SHAPE_KEY);
					//mark all the real data cell, original item info only mark the column header
					if (bds != null && bds.length > 0)
					{
						// Which header area the item belongs to is decided by the centre of its
						// first shape only. For example, with graphRect at (0,0) and dataCellRect
						// (120,40,300,200), leftBottomRect is (0,40,120,200) and rightTopRect is
						// (120,0,300,40).
						itemBounds = bds[0].getBounds();

						//get the center value of x, y
						int x = (int) itemBounds.getCenterX();
						int y = (int) itemBounds.getCenterY();
						if (leftBottomRect.contains(x, y))
						{
							// Limiting the processor's view to one header area keeps the lookup to
							// cells in that area.
							infos = getInfo(selectionInfo, leftBottomRect, ptInfo, mainSpec);
						}
						else if (rightTopRect.contains(x, y))
						{
							infos = getInfo(selectionInfo, rightTopRect, ptInfo, mainSpec);
						}
						else
						{
							//corner cell.
							infos = getInfo(selectionInfo, ptInfo, mainSpec);
						}
					}
					else
					{
						// Un-marked corner cell.
						infos = getInfo(selectionInfo, ptInfo, mainSpec);
					}
				}
				else
				{
					infos = getInfo(selectionInfo, ptInfo, mainSpec);
				}

				//fill the bounds and arraylist, and save the bounds in selection.
				for (ItemInfo ii : infos)
				{
					Shape[] bds = (Shape[]) ii.get(ItemInfo.SHAPE_KEY);

					if (bds != null && bds.length > 0)
					{
						// Infos without shapes are still stored on the selection below but are not
						// returned. totalBounds stays null when none of them has a shape.
						result.add(ii);

						//get totalbounds as the union of all shape bounds.
						for (Shape shape : bds)
						{
							if (totalBounds == null)
							{
								totalBounds = shape.getBounds();
							}
							else
							{
								curBounds = shape.getBounds();
								totalBounds = totalBounds.union(curBounds);
							}
						}
					}
				}

				//save the selected items
				selection.setHighlightItemInfos(infos);

				//save the item infos
				selection.setItemInfos(infos);

				//save the total bounds
				selection.setBounds(totalBounds);
			}
		}
		catch (Exception exp)
		{
			// An exception ends the whole loop. Items already handled keep their new infos, items
			// after it keep their old ones, and the partial result is returned.
			PvtLogger.printStackTrace(exp);
		}
		return result;
	}

    /**
     * Returns the item info of each selection item in this manager.
     *
     * @return         the item info of each selection item
     */
    public synchronized ArrayList<ItemInfo> getItemInfosForHighlightShapesDirect()
    {
        return getItemInfosForHighlightShapesDirect(this);
    }

    /**
     * Returns the ItemInfo information array list.
     * Collects the item info of each selection item.
     *
     * @param selectItemList the array of selection item info wrapper
     * @return               the item info for each selection item
     */
    public synchronized ArrayList<ItemInfo> getItemInfosForHighlightShapesDirect(ArrayList<IPvtSelectItem> selectItemList)
    {
        ArrayList<ItemInfo> result = new ArrayList<ItemInfo>();
        try
        {
            for (IPvtSelectItem selectItem : selectItemList)
            {
                // A null item info is added as null, so the result always has one entry per
                // selection item.
                result.add(selectItem.getItemInfo());
            }
        } catch (Exception exp)
        {
            PvtLogger.printStackTrace(exp);
        }
        return result;
    }

	/**
     * Returns the set cell property specification of selection item.
     * Uses the cell property specification directly, if there's a directed specification; otherwise, create one based on
     * the meta item information or the item information of the IPvtSelectItem
     *
     * @param selectItem     the selection item
     * @param ptinfo         the PTInfo
     * @return               the specification of Set cell property component
     */
    public SetCellPropertiesSpecification getSetCellPropertySpec(IPvtSelectItem selectItem, PTInfo ptinfo)
    {
        SetCellPropertiesSpecification cellSpec = selectItem.getCellProperty();
        if (cellSpec == null)
        {
            // Meta item info takes precedence over the plain item info when no cell property is
            // attached.
            ItemInfo metaItemInfo = selectItem.getMetaItemInfo();
            if (metaItemInfo == null)
            {
                cellSpec = EditorUtil.getSetCellPropertySpec(selectItem.getItemInfo(), ptinfo, false);
            } else
            {
                cellSpec = EditorUtil.getSetCellPropertySpec(metaItemInfo, ptinfo, 2, false);
            }
        }
        return cellSpec;
    }

    /**
	 * Returns the set cell property specification of selection item.
	 * Uses the cell property specification directly, if there's a directed specification; otherwise, create one based on
	 * the meta item information of the IPvtSelectItem
	 *
	 * @param selectItem     the selection item
	 * @param ptinfo         the PTInfo
	 * @return               the specification of Set cell property component
	 */
	public SetCellPropertiesSpecification getSetCellPropertySpecForScript(IPvtSelectItem selectItem, PTInfo ptinfo)
	{
		SetCellPropertiesSpecification cellSpec = selectItem.getCellProperty();
		if (cellSpec == null)
		{
		    cellSpec = EditorUtil.getSetCellPropertySpec(selectItem.getMetaItemInfo(), ptinfo, 2, false);
		}
		return cellSpec;
	}

    /**
	 * Returns the existing cell info generated for data area.
	 * Return the setcellproperty spec for all
	 *
	 * @param ptinfo         the PTInfo
	 * @return               the specification of Set cell property component
	 */
	public SetCellPropertiesSpecification getCommonCellForDataArea(PTInfo ptinfo)
	{
		VisualizationSpecification vSpec = ptinfo.getVisualizationSpecification();
		SetCellPropertiesSpecification[] scpSpecs = (SetCellPropertiesSpecification[]) vSpec.findDescendantsOfType(SetCellPropertiesSpecification.class);

		SetCellPropertiesSpecification result = null;
		// The break leaves only the inner loop, so the last matching spec in descendant order
		// wins. The result is null when none matches.
		for (SetCellPropertiesSpecification specs : scpSpecs)
		{
			if (isDataCell(specs))
			{
				UnionSpecification unionSpecs = specs.getUnionChild();
				if (unionSpecs != null)
				{
					IntersectSpecification[] intersectSpecs = unionSpecs.getIntersectSpecifications();
					for(IntersectSpecification intersect:intersectSpecs)
					{
						// An intersect with fewer than two where clauses marks a cell spec that
						// applies to the data area as a whole.
						if(intersect.getWhereSpecifications().length < 2 )
						{
							result = specs;
							break;
						}
					}
				}
			}
		}
		return result;
	}


	/**
	 * Returns true if selected item is data cell.
	 * Return true on condition that found IntervalSpecification or GraphSpecification set property.
	 *
	 * @param specs          the SetCellPropertiesSpecification
	 */
	public boolean isDataCell(SetCellPropertiesSpecification specs)
	{
		boolean result = false;
		SetStyleSpecification[] setStyleSpecs = (SetStyleSpecification[]) specs.findDescendantsOfType(SetStyleSpecification.class);
		for (SetStyleSpecification style : setStyleSpecs)
		{
			// Any one style targeting an interval or graph spec makes this a data cell.
			Specification spec = style.getTarget();
			if (spec instanceof IntervalSpecification || spec instanceof GraphSpecification)
			{
				result = true;
				break;
			}
		}
		return result;
	}


	/**
	 * This builds a query ItemInfo named after the selection, copying only part, subparts,
	 * aesthetics, cases, facet and ticks, and only those that are non-null. It returns null when
	 * the selection has no item info.
	 */
	private static ItemInfo makeSelectionItemInfo(IPvtSelectItem selection)
    {
        Map map = new HashMap();
        ItemInfo itemInfo = selection.getItemInfo();
        if (itemInfo == null)
            return null;
        Object part = itemInfo.get(ItemInfo.PART_KEY);
        Object subParts = itemInfo.get(ItemInfo.SUBPARTS_KEY);
        Object aesthetics = itemInfo.get(ItemInfo.AESTHETICS_KEY);
        Object cases = itemInfo.get(ItemInfo.CASES_KEY);
        Object facet = itemInfo.get(ItemInfo.FACET_KEY);
        Object ticks = itemInfo.get(ItemInfo.TICKS_KEY);
        if (part != null)
            map.put(ItemInfo.PART_KEY, part);
        if (subParts != null)
            map.put(ItemInfo.SUBPARTS_KEY, subParts);
        if (aesthetics != null)
            map.put(ItemInfo.AESTHETICS_KEY, aesthetics);
        if (cases != null)
            map.put(ItemInfo.CASES_KEY, cases);
        if (facet != null)
            map.put(ItemInfo.FACET_KEY, facet);
        if (ticks != null)
            map.put(ItemInfo.TICKS_KEY, ticks);
        ItemInfo selectionInfo = ItemInfo.makeItemInfo(selection.getName(), map);
        return selectionInfo;
    }

    /*
     * Run the information processor on the main visualization, and return the array of ItemInfo objects.
     *
     * @param info             the item info the information processor is created from
     * @param ptinfo           the PTInfo holding the visualization
     * @param processInvisible if true, invisible parts will be processed
     */
    public static ItemInfo[] getInfo(ItemInfo info, PTInfo ptinfo, boolean processInvisible) throws VisualizationException
    {
        String id = info.getId();
        InformationProcessor infoProc = InformationProcessor.getInfoProcessor(id, info.getAll());
        infoProc.setProcessInvisibles(processInvisible);
        // The processor runs under the visualization's monitor, so code locking the same object
        // cannot run alongside it.
        synchronized(ptinfo.getVisualization())
        {
            ptinfo.getVisualization().runProcessor(infoProc);
        }
        return infoProc.getItems();
    }

    /**
     * Run the information processor on the main visualization, and return the array of ItemInfo objects.
     *
     * @param info             the item info the information processor is created from
     * @param viewRect         the rectangle for the view-port
     * @param ptinfo           the PTInfo holding the visualization
     * @param processInvisible if true, invisible parts will be processed
     */
    public static ItemInfo[] getInfo(ItemInfo info, Rectangle2D viewRect, PTInfo ptinfo, boolean processInvisible) throws VisualizationException
    {
        String id = info.getId();
        InformationProcessor infoProc = InformationProcessor.getInfoProcessor(id, info.getAll());
        infoProc.setProcessInvisibles(processInvisible);
        infoProc.setViewRect(viewRect);
        synchronized(ptinfo.getVisualization())
        {
            ptinfo.getVisualization().runProcessor(infoProc);
        }
        return infoProc.getItems();
    }

	/**
     * Returns the reference of SelectionProcessor.
     *
     * @return the instance SelectionProcessor in SelectionMgr
     */
	public synchronized SelectionProcessor getSelectionProcessor()
	{
		return mSelProcessor;
	}

	public synchronized boolean removeSelection(IPvtSelectItem item)
	{
		boolean result = false;
		for (IPvtSelectItem selectedItem : this)
		{
			ItemInfo info = selectedItem.getItemInfo();
			ItemInfo anotherInfo = item.getItemInfo();
			// A match needs equal non-null names, equal facets and equal ticks. Arrays.equals
			// treats two null tick arrays as equal.
			if (info != null && anotherInfo != null && selectedItem.getName() != null && selectedItem.getName().equals(item.getName()))
			{
				// Need further check.
                result = isSameFacet(info.get(ItemInfo.FACET_KEY), anotherInfo.get(ItemInfo.FACET_KEY));
				if (result)
				{
					result = Arrays.equals((String[]) info.get(ItemInfo.TICKS_KEY), (String[]) anotherInfo.get(ItemInfo.TICKS_KEY));
					if (result)
					{
						// Only the first match is removed, and the loop stops right after, so the
						// iterator is never used after the change. The method returns true only
						// when something was removed.
						this.remove(selectedItem);
						break;
					}
				}
			}
		}
		return result;
	}

    // an item is the same selection when the name, the facet and the ticks match.
	public synchronized boolean containSameSelection(IPvtSelectItem item)
	{
		boolean result = false;

		for (IPvtSelectItem selectedItem : this)
		{
			ItemInfo info = selectedItem.getItemInfo();
			ItemInfo anotherInfo = item.getItemInfo();

            // Items without an item info on either side never match.
            if (info != null && anotherInfo != null && selectedItem.getName() != null && selectedItem.getName().equals(item.getName()))
			{
				// Need further check.
                result = isSameFacet(info.get(ItemInfo.FACET_KEY), anotherInfo.get(ItemInfo.FACET_KEY));

				if (result)
				{
					result = Arrays.equals((String[]) info.get(ItemInfo.TICKS_KEY), (String[]) anotherInfo.get(ItemInfo.TICKS_KEY));
					if (result)
					{
						break;
					}
				}
			}
		}
		return result;
	}


	/**
     * Returns true if certain dimension header selected.
     * Get all the selected rows and cols, if it is the dimension header, return true.
     *
     * @return boolean  if it is a dimension header cell, return true, otherwise false.
     */
	public synchronized boolean isDimensionHeaderSelected(boolean isIncludeCornerCell)
	{
		boolean result = false;
		for (IPvtSelectItem selection : this)
		{
			ItemInfo selectionItemInfo = selection.getItemInfo();
			if (selectionItemInfo == null)
			{
				continue;
			}
			//tick label cell
			boolean isLabel = false;
			Object o = selectionItemInfo.get(ItemInfo.PART_KEY);
			if (o != null)
			{
				// Dimension headers are recognised only by the part name tickLabel.
				isLabel = o.toString().equals("tickLabel");
			}
			if (isIncludeCornerCell && (EditorUtil.isCornerCell(selection) || isLabel))
			{
				result = true;
				break;
			}
			else if (!isIncludeCornerCell && isLabel)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Checks if the selected object is a dimension header.
	 *
	 * @param point              Point on the table.
	 * @param isIncludeCornerCell Flag to indicate whether to consider the corner cell or not.
	 *
	 * @return boolean     True if the given point contains a dimension header.
	 */
	public boolean isSelectedDimensionHeader(Point point, boolean isIncludeCornerCell)
	{
		boolean result = false;
		for(IPvtSelectItem selection : this)
		{
			ItemInfo info = selection.getItemInfo();
			if(info == null)
			{
				continue;
			}

			boolean isLabel = false;
			Object o = info.get(ItemInfo.PART_KEY);
			if (o != null)
				isLabel = o.toString().equals("tickLabel");

			// Label cells always qualify; corner cells qualify only when isIncludeCornerCell is
			// set. The point is tested against the bounds saved on each selection.
			if((isIncludeCornerCell && (isLabel || EditorUtil.isCornerCell(selection))) || isLabel)
			{
				Rectangle rectangle = selection.getBounds();
				if(rectangle.contains(point))
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Returns the selected variable specification on the dimension/category axis.
	 *
	 * @param vspec The visualization specification containing the variable specification.
	 *
	 * @return VariableSpecification The selected variable specification.
	 */
	public VariableSpecification getSelectedVariableSpec(VisualizationSpecification vspec)
	{
		VariableSpecification result = null;
		if(isDimensionHeaderSelected(false))
		{
			for (IPvtSelectItem selectItem : this)
			{
				ItemInfo info = selectItem.getItemInfo();
				Object o = (info == null) ? null : info.get(ItemInfo.PART_KEY);
				// The variable spec comes from the first tickLabel item in list order.
				if (o != null && o.toString().equals("tickLabel"))
				{
					result = EditorUtil.getAssociatedVariableSpec(vspec, selectItem);
					break;
				}
			}
		}

		return result;
	}

	/**
     * Returns the selected identifiers for a given class.
     *
     * @param classItem The class of the item.
     *
     * @return ArrayList<Identifier> The array of selected identifiers.
     */
	public synchronized ArrayList<Identifier> getSelectedIdentifiersOf(Class<?> classItem)
	{
		ArrayList<Identifier> identifiers = new ArrayList<Identifier>();
		for(IPvtSelectItem selection : this)
		{
			ItemInfo info = selection.getItemInfo();
			if(info == null)
			{
				continue;
			}
			Identifier identifier = info.getIdentifier();
			// The class must match exactly, so identifiers of subclasses are not returned.
			if(identifier.getClass() == classItem)
			{
				identifiers.add(identifier);
			}
		}
		return identifiers;
	}

	/**
     * Returns the first found identifier for a given class.
     *
     * @param classItem The class of the item.
     *
     * @return Identifier The selected identifier.
     */
    public synchronized Identifier getFirstSelectedIdentifierOf(Class<?> classItem)
    {
        Identifier identifier = null;
        for (IPvtSelectItem selection : this)
        {
            ItemInfo info = selection.getItemInfo();
            if (info == null)
            {
                continue;
            }
            Identifier id = info.getIdentifier();
            if (id.getClass() == classItem)
            {
                identifier = id;
                break;
            }
        }
        return identifier;
    }

	/**
     * Checks if the given Label frame type is selected.
     *
     * @param labelPurposeType Label purpose to match.
     *
     * @return boolean True if criteria matches.
     */
	public synchronized boolean hasLabelFrameSelected(LabelPurposeType labelPurposeType)
	{
		boolean result = false;
		for (IPvtSelectItem selection : this)
		{
			ItemInfo info = selection.getItemInfo();
			if (info == null)
			{
				continue;
			}
			Identifier id = info.getIdentifier();
			if (id instanceof LabelFrameSpecification)
			{
				LabelFrameSpecification lfs = (LabelFrameSpecification) id;
				LabelSpecification ls = lfs.getLabelChild();
				if (ls == null)
				{
					continue;
				}
				LabelPurposeType labelPurpose = ls.getLabelPurpose();
				if (labelPurpose == labelPurposeType)
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
     * Checks if category and data cells are selected.
     * @return boolean True if the required selection matches.
     */
	public synchronized boolean hasCategoryAndDataCellsSelected()
	{
		boolean result = false;
		// At least two items are needed, since one item cannot be both a category and a data cell.
		if(this.size() > 1)
		{
			boolean categorySelected = false;
			boolean dataCellSelected = false;
			for (IPvtSelectItem selection : this)
			{
				ItemInfo info = selection.getItemInfo();
				if (info == null)
				{
					continue;
				}
				Identifier id = info.getIdentifier();
				if(id instanceof AxisSpecification)
				{
					categorySelected = true;
				}
				else if(id instanceof IntervalSpecification)
				{
					dataCellSelected = true;
				}
			}
			result = categorySelected && dataCellSelected;
		}
		return result;
	}

	/**
	 * Returns true if one or more data cell has been selected.
     *
     * @return boolean True if the required selection matches.
	 */
	public synchronized boolean hasDataCellSelected()
	{
		boolean result = false;
		if(this.size() > 0)
		{
			for (IPvtSelectItem selection : this)
			{
				ItemInfo info = selection.getItemInfo();
				if (info == null)
				{
					continue;
				}
				Identifier id = info.getIdentifier();
				if (id instanceof IntervalSpecification)
				{
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public ArrayList<Rectangle> getTotalSelectedlRect(List<ItemInfo> itemInfo)
	{
		ArrayList<Rectangle> result = new ArrayList<Rectangle>();
		Rectangle totalRect = null;
		for (ItemInfo info : itemInfo)
		{
			Shape[] bds = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
			if (bds != null && bds.length > 0)
			{
				if (totalRect == null)
				{
					totalRect = bds[0].getBounds();
					// Every rectangle is inset by 1 px per side before the union. For example,
					// (10,10,20,20) becomes (11,11,18,18).
					totalRect.grow(-1, -1);
					if (bds.length > 1)
					{
						for (int i = 1; i < bds.length; i++)
						{
							Rectangle rect = bds[i].getBounds();
							rect.grow(-1, -1);
							totalRect = totalRect.union(rect);
						}
					}
				}
				else
				{
					for (Shape shape : bds)
					{
						Rectangle rect = shape.getBounds();
						rect.grow(-1, -1);
						totalRect = totalRect.union(rect);
					}
				}
			}
		}

		if (totalRect != null)
		{
			// The result holds at most one rectangle, the union of all shapes, and is empty when
			// no item has a shape.
			result.add(totalRect);
		}
		return result;
	}

	public ArrayList<Rectangle> getMultipleSelectedRects(ArrayList<ItemInfo> itemInfo)
	{
		ArrayList<Rectangle> result = new ArrayList<Rectangle>();

		for (ItemInfo info : itemInfo)
		{
			Shape[] bds = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
			if (bds != null && bds.length > 0)
			{
				Rectangle rect = null;
				// Only the first shape of each item is used, and each gives one inset rectangle.
				rect = bds[0].getBounds();
				rect.grow(-1, -1);
				result.add(rect);
			}
		}

		return result;
	}

	public Shape getTotalSelectedShape(ArrayList<ItemInfo> itemInfo)
	{
		boolean isAppended = false;
		GeneralPath totalRect = new GeneralPath();

		for (ItemInfo info : itemInfo)
		{
			Shape[] bds = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
			if (bds != null && bds.length > 0)
			{
				Rectangle rect = bds[0].getBounds();
				rect.grow(-1, -1);

				//ignore empty rectangle
				if (rect.height > 0 && rect.width > 0)
				{
					totalRect.append(rect, false);
					isAppended = true;
				}
			}
		}
		//only close the path when a non-empty rect was appended.
		if (isAppended)
		{
			// GeneralPath.closePath throws IllegalPathStateException on a path with no segments.
			// The isAppended flag is what prevents that here.
			totalRect.closePath();
		}
		return totalRect;
	}

	/**
	 * Returns the corresponding IPvtSelectItem array according to itemInfo array.
	 * 1. If the item is data area, return distinct result for each column,
	 * so a list of column header selected item can be returned;
	 * 2. If the item is a label frame or table layout cell, it is added as a selected item too.
	 *
	 * @param selectedItemInfo    the items selected by mouse.
	 *
	 * @param info                 The PTInfo of the visualization.
	 *
	 * @return ArrayList<IPvtSelectItem>  The selection items that correspond to the given ItemInfo array.
	 **/
	public ArrayList<IPvtSelectItem> getUpdatedSelectionItems(ItemInfo[] selectedItemInfo, PTInfo info)
	{
		ArrayList<IPvtSelectItem> result = new ArrayList<IPvtSelectItem>();
		Map<String, IPvtSelectItem> distinctResult = new HashMap<String, IPvtSelectItem>();

		for (ItemInfo itemInfo : selectedItemInfo)
		{
			//data area or column header cell
			if (("interval".equals(itemInfo.getIdentifier().getIdType()) && "main".equals(itemInfo.get(ItemInfo.PART_KEY)))
					|| ("axis".equals(itemInfo.getIdentifier().getIdType()) && "tickLabel".equals(itemInfo.get(ItemInfo.PART_KEY)))
					|| ("graph".equals(itemInfo.getIdentifier().getIdType()) && itemInfo.get(ItemInfo.FACET_KEY) != null))
			{
				//find each selected column vertically
				String[] facetArray = (String[]) itemInfo.get(ItemInfo.FACET_KEY);
				// An interval or axis item with no facet array is dropped altogether.
				if (facetArray != null)
				{
					String isSameCell = EditorUtil.arrayToString(facetArray);
					/*
                     * One column only allow to be selected once.
                     * The source of data area cell(from graph) are always the same, so only need process them once.
                     */
					if ("graph".equals(itemInfo.getIdentifier().getIdType()) && distinctResult.containsKey(isSameCell))
						continue;

					IPvtSelectItem pvtSelecteItem = new ItemWrapper(itemInfo.getId(), null, null, itemInfo, null);
					result.add(pvtSelecteItem);
					// Every wrapper made here gets the whole input array as its raw item infos,
					// not just its own entry.
					pvtSelecteItem.setRawItemInos(selectedItemInfo);
					distinctResult.put(isSameCell, pvtSelecteItem);
				}
			}
			//label frame, corner cell or footnotes, or 4 header labels
			else if (("labelFrame".equals(itemInfo.getIdentifier().getIdType())) || ("tableLayout".equals(itemInfo.getIdentifier().getIdType())))
			{
				// Label frames and table layout cells are added without any facet check or
				// de-duplication.
				IPvtSelectItem pvtSelecteItem = new ItemWrapper(itemInfo.getId(), null, null, itemInfo, null);
				result.add(pvtSelecteItem);
			}
		}

		return result;
	}

	/**
	 * Returns the corresponding IPvtSelectItem array according to selected shape
	 *
	 * @param selectedItemInfo    the items selected by mouse.
	 *
	 * @param shape               the shape selected by mouse.
	 *
	 * @return ArrayList<IPvtSelectItem>  The selection items that correspond to the given ItemInfo list.
	 **/
	public ArrayList<IPvtSelectItem> getUpdatedSelectionItems(ArrayList<ItemInfo> selectedItemInfo, Shape shape)
	{
		ArrayList<IPvtSelectItem> result = new ArrayList<IPvtSelectItem>();
		Map<String, IPvtSelectItem> distinctResult = new HashMap<String, IPvtSelectItem>();
		boolean isFirst = false;
		IPvtSelectItem pvtSelecteItem;
		for (ItemInfo itemInfo : selectedItemInfo)
		{
			//data area or column header cell
			if (("interval".equals(itemInfo.getIdentifier().getIdType()) && "main".equals(itemInfo.get(ItemInfo.PART_KEY)))
					|| ("axis".equals(itemInfo.getIdentifier().getIdType()) && "tickLabel".equals(itemInfo.get(ItemInfo.PART_KEY)))
					|| ("graph".equals(itemInfo.getIdentifier().getIdType()) && itemInfo.get(ItemInfo.FACET_KEY) != null))
			{
				//find each selected column vertically
				String[] facetArray = (String[]) itemInfo.get(ItemInfo.FACET_KEY);
				if (facetArray != null)
				{
					String isSameCell = EditorUtil.arrayToString(facetArray);
					/*
                     * One column only allow to be selected once.
                     * The source of data area cell(from graph) are always the same, so only need process them once.
                     */
					if ("graph".equals(itemInfo.getIdentifier().getIdType()) && distinctResult.containsKey(isSameCell))
						continue;

					pvtSelecteItem = new ItemWrapper(itemInfo.getId(), null, null, itemInfo, null);
					result.add(pvtSelecteItem);
					//just fill the first item and empty for others.
					if (isFirst)
					{
						pvtSelecteItem.setSelectionShape(new Rectangle());
					}
					else
					{
						pvtSelecteItem.setSelectionShape(shape);
						isFirst = true;
					}
					distinctResult.put(isSameCell, pvtSelecteItem);
				}
			}
			//label frame or footnotes
			else if (("label".equals(itemInfo.getIdentifier().getIdType())) || ("labelFrame".equals(itemInfo.getIdentifier().getIdType())))
			{
				// Label and label frame items get no selection shape. Table layout items are not
				// collected by this overload.
				pvtSelecteItem = new ItemWrapper(itemInfo.getId(), null, null, itemInfo, null);
				result.add(pvtSelecteItem);
			}
		}

		return result;
	}

	/**
     * Returns the shape of the data cells referencing to the selected header shape.
     *
     * @param info               the PTInfo of the visualization.
     * @param selectionItems     the item infos of the selected header cells.
     * @param updateItemInfos     the array of updated ItemInfo of each data cell in header shape.
     * @param totalBounds        receives the bounds of the added rectangles.
     * @param outputRect         if true, the header cells themselves are added to the shape.
     *
     * @return Shape              the shape of the data cells corresponds to the given header shape.
     */
	public Shape getSelectedDataShapeFromHeaderShape(PTInfo info, ArrayList<ItemInfo> selectionItems, ArrayList<ItemInfo> updateItemInfos, ArrayList<Rectangle> totalBounds, boolean outputRect)
	{
		return getSelectedDataShapeFromHeaderShape(info, selectionItems, updateItemInfos, totalBounds, outputRect, true);
	}

	public Shape getSelectedDataShapeFromHeaderShape(PTInfo info, ArrayList<ItemInfo> selectionItems, ArrayList<ItemInfo> updateItemInfos, ArrayList<Rectangle> totalBounds, boolean outputRect, boolean checkDimensionHeader)
	{
		GeneralPath path = new GeneralPath();

		// This reads the selection manager held by info, not this instance, for both the
		// dimension-header test and the row/column test.
		SelectionMgr selMgr = info.getSelectionMgr();
		boolean check = true;
		//when requested, only go on if a dimension header is selected.
		if(checkDimensionHeader && !selMgr.isDimensionHeaderSelected(false))
		{
			check = false;
		}
		if (selMgr.size() > 0 && check)
		{
			boolean isAppend = false;

			//for each rectangle, get area of the columns in the row area and row in the col area.
			int count = 0;
			//check is row and column header selected.
			boolean selecteItemOnRowHeader = selMgr.isSelectedItemOnRowHeader();

			// The rectangle of dimension label cell.
			Rectangle graphRect = info.getGraphRect();
			Rectangle dataCellRect = info.getDataCellRect();
			Rectangle leftBottomRect = new Rectangle(graphRect.x, dataCellRect.y, dataCellRect.x - graphRect.x, dataCellRect.height);
			Rectangle rightTopRect = new Rectangle(dataCellRect.x, graphRect.y, dataCellRect.width, dataCellRect.y - graphRect.y);

			for (ItemInfo itemInfo : selectionItems)
			{
				boolean isEmpty = true;
				GeneralPath innerPath = new GeneralPath();

				Shape[] bds = (Shape[]) itemInfo.get(ItemInfo.SHAPE_KEY);
				if (bds != null && bds.length != 0)
				{
					for (Shape ii : bds)
					{
						Rectangle rectangle = ii.getBounds();
						//one item each time, for row, only need to compare
						//the y value to see if it is in the same row.
						int minPoint = selecteItemOnRowHeader ? rectangle.y : rectangle.x;
						int maxPoint = selecteItemOnRowHeader ? rectangle.y + rectangle.height : rectangle.x + rectangle.width;

						//add the shape for header item itself
						if (outputRect)
						{
							Rectangle rect = new Rectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
							rect.grow(-1, -1);
							innerPath.append(rect, false);
							isEmpty = false;
							if(totalBounds != null)
								totalBounds.add(rect);
						}

						//if the cell is a table header cell, we need to get datacell reference for it.

						int x = (int) rectangle.getCenterX();
						int y = (int) rectangle.getCenterY();
						Rectangle referenceRect = null;
						if (leftBottomRect.contains(x, y))
						{
							//set the width of the hit rectangle to the whole width of the table to
							//make sure the data cell comes from the same row.
							referenceRect = new Rectangle(x, y - 1, info.getVisWidth(), 2);
						}
						else if (rightTopRect.contains(x, y))
						{
							// This is the column form: a strip 2 px wide through the centre,
							// spanning the full visual height.
							referenceRect = new Rectangle(x - 1, y, 2, info.getVisHeight());
						}
						else
						{
							// When the header's centre is in neither header area, only its own
							// rectangle (if outputRect) is added; no data cells are looked up.
							continue;
						}

						//get the rectangles.
						EditorHitInfo[] hitInfos = info.getHitInfos(referenceRect).toArray(new EditorHitInfo[0]);

						//only allow the non-empty cell to be added.
						for (EditorHitInfo ehi : hitInfos)
						{
							// Only plain interval cells count here, meaning hits with no sub type.
							if (ehi.getType().equals("interval") && ehi.getSubType() == null)
							{
								//only when the cell lies within the span of the header cell.
								if ((selecteItemOnRowHeader && ehi.getY() >= minPoint && ehi.getMaxY() <= maxPoint) || (!selecteItemOnRowHeader && ehi.getX() >= minPoint && ehi.getMaxX() <= maxPoint))
								{

									//only allow non-empty cell to be added
									if (ehi.getHeight() > 0 && ehi.getWidth() > 0)
									{
										Rectangle tmpRect = ehi.getRectangle();
										tmpRect.grow(-1, -1);
										innerPath.append(tmpRect, false);
										if(totalBounds != null)
											totalBounds.add(tmpRect);

										//save the original cases for interval element.
										if (updateItemInfos != null && count < updateItemInfos.size())
										{
											// Entry count belongs to the count-th selection item
											// that has shapes. Every matching hit of that header
											// writes CASES_KEY here, so the last hit's cases are
											// the ones kept.
											ItemInfo selItemInfo = updateItemInfos.get(count);

											Object cases = ehi.getCases();
											selItemInfo.put(ItemInfo.CASES_KEY, cases);
										}

										isEmpty = false;
									}
								}
							}
						}
					}
					if (!isEmpty)
					{
						isAppend = true;
						// The inner path is closed only after something was appended to it, for
						// the same IllegalPathStateException reason.
						innerPath.closePath();
					}
					//append the bounds of the inner path.
					Shape newPath = innerPath.getBounds();
					// Each header contributes only the bounding rectangle of its inner path, so
					// its header cell and matched data cells come out as one rectangle. A header
					// with no matches still appends an empty rectangle, but that alone does not
					// set isAppend.
					path.append(newPath, false);
					count++;
				}
			}

			if (isAppend)
			{
				// The outer path is closed only when at least one header produced a non-empty
				// inner path.
				path.closePath();
			}
		}
		return path;
	}

	/**
     * Returns the ticks of the selected items.
     *
     * @return String[]  A array of string, which contains the ticks value of the selected items.
     */
	public synchronized String[] getSelectedTicks()
	{
		String[] result = null;

		// The result is null when no dimension header is selected, and otherwise the ticks of all
		// items joined in list order, which may be an empty array.
		if (isDimensionHeaderSelected(false))
		{
			List<String> list = new ArrayList<String>();

			for (IPvtSelectItem selection : this)
			{
				ItemInfo info = selection.getItemInfo();
				if (info != null)
				{
					String[] ticks = (String[]) info.get(ItemInfo.TICKS_KEY);
					if (ticks != null)
					{
						List<String> item = Arrays.asList(ticks);
						if (item != null)
							list.addAll(item);
					}
				}
			}

			result = list.toArray(new String[list.size()]);
		}
		return result;
	}

	/**
     * Detects if one or more selected dimension headers are on the row side .
     * Judge in the selected cells that ItemInfo not equals to null,
     * whose facetlevelSpec is the instance of ROW,
     * if any one IPvtSelectItem satisfy the condition, return true.
     * @return boolean  select the dimension header on row or not.
     */
	public synchronized boolean isSelectedItemOnRowHeader()
	{
		boolean result = false;

		for (IPvtSelectItem selItem : this)
		{
			ItemInfo info = selItem.getItemInfo();
			if (info == null)
			{
				continue;
			}
			Identifier ident = info.getIdentifier();

			if (ident instanceof AxisSpecification)
			{
				AxisSpecification spec = (AxisSpecification) ident;
				// The first axis item that has a facet level ancestor decides the answer; later
				// items are not looked at.
				FacetLevelSpecification facetLevelSpec = (FacetLevelSpecification) spec.findAncestorOfType(FacetLevelSpecification.class);
				if (facetLevelSpec != null)
				{
					result =  BaseTableProperties.isFacetLevelOnRowHeader(facetLevelSpec);
					break;
				}
			}
		}

		return result;
	}

    public ArrayList<ItemInfo> getOriginalItemInfos()
    {
        return mOriginalItemInfos;
    }

    public void setOriginalItemInfos(ArrayList<ItemInfo> mOriItemInfos)
    {
        // The list is kept as given, by reference.
        mOriginalItemInfos = mOriItemInfos;
    }

    protected boolean isSameFacet(Object obj1, Object obj2)
    {
    	boolean result = false;
        // This is the same reference, including both null. Otherwise both must be String arrays
        // with equal elements; any other pairing is not the same facet.
        if (obj1 == obj2)
        {
            result = true;
        }
        else if ((obj1 instanceof String[]) && (obj2 instanceof String[]))
        {
            result = Arrays.equals((String[]) obj1, (String[]) obj2);
        }
        return result;
    }
}
