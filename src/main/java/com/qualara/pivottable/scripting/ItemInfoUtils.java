/*
 * Converts between the item descriptions that picking returns from a faceted visualization
 * (ItemInfo, IPvtSelectItem) and the specification tree that defines the pivot table. It also
 * converts number formats, colors, margins and alignments. The central path takes an item's facet
 * values, lines them up with the reference variables, and searches the graph's facet layout for a
 * SetCellPropertiesSpecification whose first intersect of where clauses matches. When asked, it
 * creates one and tags it with metadata. Instance methods share a PTInfo and a FacetStructure:
 * they turn a facet-label index into a synthetic ItemInfo, enrich it with an InformationProcessor
 * run, and read styles or formats from the matched specification. A static selection backup must
 * be filled by backupSelection before restoreSelection puts it back.
 */
package com.qualara.pivottable.scripting;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.dialogs.cell_properties.CellFormatPanel;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemWrapper;
import com.qualara.pivottable.selection.SelectionMgr;
import com.qualara.pivottable.util.CellPropInfo;
import com.qualara.pivottable.util.CellPropUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.res.UIToolResUtil;
import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.implementation.FacetStructure;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.ScientificType;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.RelativeLocationType;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.SetMetaDataSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.util.TextAlignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.text.AttributedCharacterIterator;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/*
 * Contains methods for converting from ItemInfoUtils <==> Vizic Specification; converting
 * between different forms of ItemInfoUtils; and some numeric conversions.
 */
public class ItemInfoUtils {
	
	/**
	 * Shared by both getWidthOfTextContents methods, so text widths are measured with one fixed
	 * rendering context and do not depend on any screen device.
	 */
	private static final FontRenderContext frc = 
		// anti-aliased, no fractional font metrics
	    new FontRenderContext(null, true, false);
	
	/**
	 * Plain fixed-point format without grouping; with a null dp only the grouping flag changes and
	 * every other setting of fs is kept.
	 */
	static public void setNumFormat0(FormatSpecification fs, Integer dp){
		// default
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(UIToolResUtil.getSPSSLocale());
		// The separator characters come from the application's locale, so the separator string is
		// built at run time; for example '.' and ',' give ".,::".
		char decSep = getDecimalSeparator(dfs);	
		char groupSep = getGroupSeparator(dfs);		
		
		// Grouping is switched off even when dp is null, unlike the settings inside the if block
		// below.
		fs.setUseGrouping(false);
		
		if (dp != null){
			fs.setMaximumFractionDigits(dp.intValue());
			fs.setMinimumFractionDigits(dp.intValue());
			fs.setUseScientific(ScientificType.FALSE);
			fs.setSeparaterCharacters(""+decSep+groupSep+"::");
			fs.setSuffix(null);
		}
	}
	
	/**
	 * Scientific-when-needed format; unlike setNumFormat0 the grouping flag is left untouched, so
	 * a null dp changes nothing at all.
	 */
	static public void setNumFormat1(FormatSpecification fs, Integer dp){
		// Scientific format
		
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(PTResUtil.getSpssLocale());
		char decSep = getDecimalSeparator(dfs);
		char groupSep = getGroupSeparator(dfs);
		
		if (dp != null){
			fs.setMaximumFractionDigits(dp.intValue());
			fs.setMinimumFractionDigits(dp.intValue());
			// WHEN_NEEDED lets the formatter pick scientific notation per value, while the
			// fraction digits stay fixed at dp.
			fs.setUseScientific(ScientificType.WHEN_NEEDED);
			fs.setSeparaterCharacters(""+decSep+groupSep+"::");
			fs.setSuffix(null);
		}
	}
	
	/**
	 * Grouping format with the separators fixed as "." decimal and "," group, whatever the locale.
	 */
	static public void setNumFormat2(FormatSpecification fs, Integer dp){
		// grouping format
		
		fs.setUseGrouping(true);
		
		if (dp != null){
			fs.setMaximumFractionDigits(dp.intValue());
			fs.setMinimumFractionDigits(dp.intValue());
			fs.setUseScientific(ScientificType.FALSE);
			// Literal separators, so the same pattern renders identically in every locale.
			fs.setSeparaterCharacters(".,::");
			fs.setSuffix(null);
		}

	}
	
	/**
	 * Same as setNumFormat2 but with the separators swapped: "," for decimals and "." for groups.
	 */
	static public void setNumFormat3(FormatSpecification fs, Integer dp){
		fs.setUseGrouping(true);
		
		if (dp != null){
			fs.setMaximumFractionDigits(dp.intValue());
			fs.setMinimumFractionDigits(dp.intValue());
			fs.setUseScientific(ScientificType.FALSE);
			fs.setSeparaterCharacters(",.::");
			fs.setSuffix(null);
		}
	}
	
	/**
	 * Always-scientific format; there is no null check, so dp is unboxed directly into the
	 * fraction-digit setters.
	 */
	static public void setNumFormat4(FormatSpecification fs, Integer dp){
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(PTResUtil.getSpssLocale());
		char decSep = getDecimalSeparator(dfs);
		char groupSep = getGroupSeparator(dfs);
		
		// TRUE forces exponent notation for every value, unlike WHEN_NEEDED in setNumFormat1.
		fs.setUseScientific(ScientificType.TRUE);
		fs.setSeparaterCharacters(""+decSep+groupSep+"::");
		fs.setSuffix(null);
		fs.setMaximumFractionDigits(dp);
		fs.setMinimumFractionDigits(dp);
	}
	
	/**
	 * Percent format: the digit and separator settings need a non-null dp, but grouping,
	 * scientific mode and the suffix are set in every case.
	 */
	static public void setNumFormat5(FormatSpecification fs, Integer dp){
		DecimalFormatSymbols dfs = new DecimalFormatSymbols(PTResUtil.getSpssLocale());
		char decSep = getDecimalSeparator(dfs);
		char groupSep = getGroupSeparator(dfs);
		
		fs.setUseGrouping(false);
		if(dp != null) {
			fs.setMaximumFractionDigits(dp.intValue());
			fs.setMinimumFractionDigits(dp.intValue());
			fs.setSeparaterCharacters(""+decSep+groupSep+"::");
		}
		fs.setUseScientific(ScientificType.FALSE);
		// The suffix text comes from the localized resource bundle, so what the percent sign looks
		// like depends on the resources.
		fs.setSuffix(PTResUtil.getString("CellFormatPercent"));
	}
	
	static private char getDecimalSeparator(DecimalFormatSymbols dfs){
		return dfs.getDecimalSeparator();
	}
	
	static private char getGroupSeparator(DecimalFormatSymbols dfs){
		return dfs.getGroupingSeparator();
	}
	
	/**
	 * Dispatches a pattern string to one of the setNumFormat methods; a pattern matching none of
	 * the six cases leaves fs unchanged, and a null fs returns before pattern is read.
	 */
	static public void setFormatFromStrng(FormatSpecification fs, String pattern, Integer dp){
		
		if (fs == null)
			return;
		
		// Exact string comparison: a pattern with extra spaces or different digit placeholders
		// matches no branch.
		if (pattern.equals("#.#")) {
			ItemInfoUtils.setNumFormat0(fs, dp);
		} else if (pattern.equals("#.#;#.##E-#")) {
			ItemInfoUtils.setNumFormat1(fs, dp);
		} else if (pattern.equals("#,###.##")) {
			ItemInfoUtils.setNumFormat2(fs, dp);
		} else if (pattern.equals("#.###,##")) {
			ItemInfoUtils.setNumFormat3(fs, dp);
		} else if (pattern.equals("")) { // the scientific pattern is passed as an empty string
			ItemInfoUtils.setNumFormat4(fs, dp);	
		} else if (pattern.equals("##.#%")){
			ItemInfoUtils.setNumFormat5(fs, dp);
		}
	}
	
	/**
	 * Applies a pattern to the last FormatSpecification found under spec, or to a newly made one
	 * when spec has none.
	 */
	static public void setNumberFormat(Specification spec, String pattern, Integer dp)
	{
		// Setup Format
		FormatSpecification fs = null;

		// finds all the format specification in the spec
		FormatSpecification[] fs_arr = (FormatSpecification[])spec.findDescendantsOfType(FormatSpecification.class);
		// if there are format specifications in the spec 
		if(fs_arr.length > 0)
			// set fs to the last format spec
			fs = fs_arr[fs_arr.length-1];
		else
		{
			// A new format is only wired into the tree below when spec is a cell-properties
			// specification.
			fs = new FormatSpecification();
			// update the GraphSpec by adding a new format spec
			if(spec instanceof SetCellPropertiesSpecification){
				// this set format is used to reset the format setting that only
				// works on the labels in the PVT item
				SetFormatSpecification sfs = new SetFormatSpecification();
				// With reset set, the format replaces the label format instead of being merged
				// into it.
				sfs.setReset(true);
				sfs.setFormatChild(fs);
				// target the first labeling spec
				LabelingSpecification[] ls_arr = (LabelingSpecification[])spec.getTop().findDescendantsOfType(LabelingSpecification.class);
				// Targets the first LabelingSpecification of the whole tree; this assumes the tree
				// has at least one, otherwise the array access fails.
				sfs.setTarget(ls_arr[0]);
				((SetCellPropertiesSpecification)spec).addCellProperty(sfs);
			}
		}
		
		setFormatFromStrng (fs, pattern, dp);
	}

	/**
	 * Looks up the numeric index of the pattern and hands it, with the scaling factor, to
	 * CellFormatPanel, which writes it into the format mapping.
	 */
	static public void setNumberFormat(FormatMappingSpecification fms, PTInfo pt_info, String pattern, int factor) {
		int format_index = getFormatIndex(pattern);
		// Indices above 29 are the currency patterns ("$#,###.##" and the CC entries), which may
		// first need CellFormatPanel's currency formats prepared from pt_info.
		if(format_index > 29 && CellFormatPanel.isCurrencyFormatInit())
			CellFormatPanel.initCurrencyFormat(pt_info);
		CellFormatPanel.setDataCellFormat(fms, format_index, factor);
	}
	
	/**
	 * Pattern-to-index table shared across the class and filled lazily by initFormatMapping.
	 */
	private static HashMap<String, Integer> sFormatMapping = new HashMap<String, Integer>();
	public static int getFormatIndex(String pattern) {
		
		// The table is filled on first use; 36 is the number of entries initFormatMapping puts in.
		if(sFormatMapping.size() < 36)
			initFormatMapping();
		
		// A pattern not in the table makes get return null, and unboxing it throws
		// NullPointerException.
		return sFormatMapping.get(pattern).intValue();
	}
	
	/**
	 * The indices 0 to 35 are the positions CellFormatPanel.setDataCellFormat expects; the first
	 * six match the cases handled by setFormatFromStrng.
	 */
	private static void initFormatMapping() {
		
		sFormatMapping.put("#.#", 0);
		sFormatMapping.put("#.#;#.##E-#", 1);
		sFormatMapping.put("#,###.##", 2);
		sFormatMapping.put("#.###,##", 3);
		sFormatMapping.put("#.##E+##", 4);
		sFormatMapping.put("##.#%", 5);
		sFormatMapping.put("dd-mmm-yy", 6);
		sFormatMapping.put("dd-mmm-yyyy", 7);
		sFormatMapping.put("mm/dd/yy", 8);
		sFormatMapping.put("mm/dd/yyyy", 9);
		sFormatMapping.put("dd.mm.yy", 10);
		sFormatMapping.put("dd.mm.yyyy", 11);
		sFormatMapping.put("yy/mm/dd", 12);
		sFormatMapping.put("yyyy/mm/dd", 13);
		sFormatMapping.put("yyddd", 14);
		sFormatMapping.put("yyyyddd", 15);
		sFormatMapping.put("q Q yy", 16);
		sFormatMapping.put("q Q yyyy", 17);
		sFormatMapping.put("mmm yy", 18);
		sFormatMapping.put("mmm yyyy", 19);
		sFormatMapping.put("ww WK yy", 20);
		sFormatMapping.put("ww WK yyyy", 21);
		sFormatMapping.put("dd-mmm-yyyy hh:mm", 22);
		sFormatMapping.put("dd-mmm-yyyy hh:mm.ss.", 23);
		sFormatMapping.put("ddd.hh.mm", 24);
		sFormatMapping.put("ddd.hh/mm.ss.##", 25);
		sFormatMapping.put("Monday, Tuesday...", 26);
		sFormatMapping.put("January, February...", 27);
		sFormatMapping.put("hh:mm", 28);
		sFormatMapping.put("hh:mm:ss.##", 29);
		sFormatMapping.put("$#,###.##", 30);
		sFormatMapping.put("CCA", 31);
		sFormatMapping.put("CCB", 32);
		sFormatMapping.put("CCC", 33);
		sFormatMapping.put("CCD", 34);
		sFormatMapping.put("CCE", 35);
	}
	
	/**
	 * Returns the packed background color, falling back to white when the item has none.
	 */
	public static int getBackgroundColor(ItemInfo info) {
		final Color color_key = getColor(info, ItemInfo.BACKGROUND_COLOR_KEY);
		
		return convertColor(color_key, Color.white);
	}
	
	/**
	 * Packs color, else default_color, with translateColor; -1 marks that both were null.
	 */
	public static int convertColor(Color color, Color default_color) {
		if (null != color)
			return translateColor(color);
		else if (null != default_color)
			return translateColor(default_color);
		
		return -1;
	}
	
	// packs the color with blue in the high byte and red in the low byte
    public static int translateColor( final Color color ) {
        // Example: Color(10, 20, 30) gives 30 << 16 + 20 << 8 + 10 = 1971210, which is the reverse
        // byte order of color2RGB.
        int rgb;
        rgb = color.getBlue();
        rgb = (rgb << 8) + color.getGreen();
        rgb = (rgb << 8) + color.getRed();
        return rgb;
    }

    /**
     * Inverse of translateColor: red from the low byte, blue from the third byte; bits above 24
     * are ignored.
     */
    public static Color convertToColor(int rgb) {
    	int r = (rgb & 0xFF);
    	int g = (rgb & 0xFF00) >> 8;
    	int b = (rgb & 0xFF0000) >> 16;
    	
		return new Color(r, g, b);
	}

	private static Color getColor(final ItemInfo info, final ItemInfo.Key key) {
        return (Color)info.get(key);
    }

	/**
	 * No default here, so an item without a foreground color yields -1.
	 */
	public static int getForegroundColor(ItemInfo info) {
		final Color color_key = getColor(info, ItemInfo.FOREGROUND_COLOR_KEY);
		
		return convertColor(color_key, null);
	}
	
	/**
	 * Same key as getForegroundColor but defaults to black, so the result is never -1.
	 */
	public static int getTextColor(ItemInfo info) {
		final Color color_key = getColor(info, ItemInfo.FOREGROUND_COLOR_KEY);
		
		return convertColor(color_key, Color.black);
	}

	public static int getBottomMargin(ItemInfo info) {
		return getMargin(info, 3);
	}

	/**
	 * Padding is read as a four-element array ordered left, top, right, bottom, as the callers'
	 * offsets 0 to 3 show.
	 */
	private static int getMargin(ItemInfo info, int offset) {
		// An item without padding has a margin of 0 on every side.
		float[] padding = (float[]) info.get(ItemInfo.PADDING_KEY);
		if (padding == null)
			return 0;
		
		float unit = padding[offset];
        final Length len = new Length(unit, UnitType.PX);
        
        // The stored padding is in pixels and the result is in points, rounded to the nearest
        // integer.
        float value = len.getValueInUnits(UnitType.PT, 100);
        
		return (int)Math.rint(value);
	}
	
	public static int getLeftMargin(ItemInfo info) {
		return getMargin(info, 0);
	}
	
	public static int getRightMargin(ItemInfo info) {
		return getMargin(info, 2);
	}
	
	public static int getTopMargin(ItemInfo info) {
		return getMargin(info, 1);
	}
	
	/**
	 * Central lookup: first ensures the graph has a facet layout, then searches it strictly and,
	 * unless row_cell_property is set, non-strictly, and finally creates a new entry if
	 * makeNewIfNotFound allows.
	 */
	public static SetCellPropertiesSpecification getSetCellProperties(
			GraphSpecification gs,
			List<VariableSpecification> all_variable_specs,
			String[] facets,
			boolean row_cell_property,
			boolean create_if_missing,
			boolean makeNewIfNotFound) {
		
		// A graph without a facet layout gets an empty one here even when nothing else is created,
		// so this call can change gs.
		if (null == (gs.getFacetLayoutChild())) {
			gs.setFacetLayoutChild(new FacetLayoutSpecification());
			// A freshly added empty layout cannot contain a match, so with creation off the result
			// is null straight away.
			if (!makeNewIfNotFound)
				return null;
			SetCellPropertiesSpecification newSpec = createSetCellProperties(gs, all_variable_specs, facets, create_if_missing);
			addMetaData(newSpec, gs);
			gs.getFacetLayoutChild().addSetCellProperties(newSpec);
			return newSpec;
		}
		
		// The facet layout already exists from here on, and scps holds its current cell-property
		// entries in order.
		FacetLayoutSpecification flc = gs.getFacetLayoutChild();
		SetCellPropertiesSpecification[] scps = flc.getSetCellProperties();
		
		// strict search
		SetCellPropertiesSpecification psl = 
			findCellProperties(gs, scps, all_variable_specs, facets, create_if_missing, true);
		
		// if not found and this might be a cell property, then search non-strict
		if ((null == psl) && !row_cell_property) {
			// row_cell_property is false in this branch, so this is the non-strict pass, which
			// does not require equal where-clause counts.
			psl = findCellProperties(gs, scps, all_variable_specs, facets, create_if_missing, row_cell_property);
		}
		
		// A new entry is tagged with its own id through addMetaData before being added, on the
		// same path as when the layout was missing.
		if (makeNewIfNotFound && (null == psl)) {
			psl = createSetCellProperties(gs, all_variable_specs, facets, create_if_missing);
			addMetaData(psl, gs);			
			flc.addSetCellProperties(psl);
		}
		
		return psl;
	}

	/**
	 * Returns the first entry in array order that isMatch accepts; order matters when several
	 * entries would match.
	 */
	private static SetCellPropertiesSpecification findCellProperties(
			GraphSpecification gs,
			SetCellPropertiesSpecification[] scps,
			List<VariableSpecification> all_variable_specs,
			String[] facets,
			boolean create_if_missing,
			boolean strict) {
		
		Map<VariableSpecification, String> map = makeWhereMap(all_variable_specs, facets);
		
		SetCellPropertiesSpecification result_scp = null;
		for (SetCellPropertiesSpecification scp: scps) {
			if (isMatch(gs, scp, map, all_variable_specs, create_if_missing, strict)) {
				result_scp = scp;
				break;
			}
		}
		return result_scp;
	}

	/**
	 * Pairs the facet values with the last facets.length variables, for example 5 variables and 3
	 * facets give offset 2, so facets[0] pairs with variable 2; a null variable or value is left
	 * out of the map.
	 */
	private static Map<VariableSpecification, String> makeWhereMap(
			List<VariableSpecification> all_variable_specs,
			String[] facets) {
		
		// The facet array is taken as the suffix of the variable array; compute
		// the offset of the first facet within the variable list.
		int offset = all_variable_specs.size() - facets.length;

		// Make a map of (var spec --> facet values); null variables or facet values
		// are skipped.
		Map<VariableSpecification, String> map = new HashMap<VariableSpecification, String>();
		// This assumes facets is no longer than the variable list, otherwise offset is negative
		// and get fails.
		for (int i=0; i<facets.length; i++) {
			if ((all_variable_specs.get(i + offset) != null) && (facets[i] != null)) {
				map.put(all_variable_specs.get(i + offset), facets[i]);
			}
		}
		return map;
	}

	/**
	 * An entry matches when the where clauses of its first intersect each pick exactly the map's
	 * value for their variable, with enough clauses for the required source variables.
	 */
	private static boolean isMatch(GraphSpecification gs, SetCellPropertiesSpecification scps,
									Map<VariableSpecification, String> map,
									List<VariableSpecification> all_variable_specs,
									boolean create_if_missing, boolean strict) {
		// Check for a single intersect specification. If found,
		// check for membership of each where clause in the match map.
		
		UnionSpecification us = scps.getUnionChild();
		// The minimum is computed before looking at the entry, so an entry with too few where
		// clauses is rejected even when each clause it has matches.
		int min_srcv_cnt = 
				getMinWhereCountOfSrcVars(gs, map, all_variable_specs, create_if_missing);
		
		// createSetCellProperties makes entries without a union when no where clause applies, and
		// this branch is what lets those entries match again.
		if (null == us) {
			// no union: matches only when no source variable needs a where clause
			return (min_srcv_cnt == 0);
		}
		
		// Only the first intersect is examined; further intersects in the union never affect the
		// match.
		IntersectSpecification is[] = us.getIntersectSpecifications();
		if (is.length < 1)
			return false;
		
		// Collects the where clauses at any depth below the first intersect, not only its direct
		// children.
		WhereSpecification[] wss = (WhereSpecification[]) is[0].findDescendantsOfType(WhereSpecification.class);
		
		// Strict mode requires one where clause for each non-null facet value; for example a map
		// of 2 pairs rejects an entry with 3 clauses.
		if (strict && (wss.length != map.size())) {
			return false;
		}
		
		// check number of where clauses in the specification
		// it must have enough categorical variables involved
		if (wss.length < min_srcv_cnt)
			return false;
		
		for (WhereSpecification ws: wss) {
			String[] iss = ws.getIncludeCategories();
			
			// A clause that includes several categories describes a range of cells, not the single
			// cell being looked up.
			if (iss.length > 1)
				return false;
			
			// catstr is null when the clause's variable has no value in the map.
			String catstr = map.get(ws.getVariableSpecification());
			// a missing value for a layer variable ends the check with a match
			if (null == catstr && isVarforLayerSpec(gs, ws)) {
				break;
			}
			
			// A clause with no include categories also fails here, and so does a null catstr,
			// because equals(null) is false.
			if (!isMember(iss, catstr))
				return false;
			
			// also check for membership of exclude categories
			String[] ess = ws.getExcludeCategories();
			
			// A value listed both as included and excluded rejects the entry.
			if (isMember(ess, catstr))
				return false;
			
		}
		
		// Reached when every clause passed, or when the loop stopped early at a layer variable
		// that has no value.
		return true;
	}

	/**
	 * Answers whether the clause's variable is the variable of any layer spec in the
	 * visualization, using equivalent rather than identity.
	 */
	private static boolean isVarforLayerSpec(GraphSpecification gs, WhereSpecification ws) {
		VisualizationSpecification vs = gs.getTop();
		LayerSpecification[] lss = EditorUtil.getLayerSpecs(vs);
		for (LayerSpecification ls : lss) {
			if (ls.getVariable().equivalent(ws.getVariableSpecification())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Linear search with equals on the array elements; a null element in a throws
	 * NullPointerException.
	 */
	private static boolean isMember(String []a, String v) {
		for (String s: a) {
			if (s.equals(v))
				return true;
		}
		return false;
	}

	/**
	 * Counts the facet variables that any matching entry must constrain: source variables with no
	 * dependsOn, not constant, and, when create_if_missing is set, placed before min_level - 1 in
	 * the list.
	 */
	private static int getMinWhereCountOfSrcVars(
			GraphSpecification gs,
			Map<VariableSpecification, String> varToCatMap, 
			List<VariableSpecification> all_variable_specs, 
			boolean create_if_missing) {
		int where_count = 0;
		for (VariableSpecification vs : varToCatMap.keySet()) {
			if (vs instanceof SourceVariableSpecification) {
				// Variables that depend on another variable are never counted.
				if (null != vs.getDependsOn())
					continue;
				SourceVariableSpecification srcv = (SourceVariableSpecification) vs;
				// Recomputed on each pass of the loop; the value depends only on gs.
				int min_level = BaseTableProperties.getMinimumFacetLevel(gs, false);
				// Example: with create_if_missing set and a minimum facet level of 3, only
				// variables at list index 0 or 1 are counted.
				if (notConstant(srcv) && 
						(!create_if_missing || (all_variable_specs.indexOf(srcv) < min_level - 1)))
					where_count++;
			}
		}
		return where_count;
	}

	/**
	 * Builds a new entry with one intersect holding a single-category where clause per facet
	 * value, using the same variable filter as getMinWhereCountOfSrcVars.
	 */
	private static SetCellPropertiesSpecification createSetCellProperties(
			GraphSpecification gs,
			List<VariableSpecification> all_variable_specs,
			String[] facets, boolean create_if_missing) {
		UnionSpecification union = new UnionSpecification();
		IntersectSpecification intersect = new IntersectSpecification();
		union.addIntersect(intersect);
		
		// The facet array is taken as the suffix of the variable array; compute
		// the offset of the first facet within the variable list.
		int offset = all_variable_specs.size() - facets.length;
		// Like getMinWhereCountOfSrcVars, this keeps the where clauses of a new entry consistent
		// with the minimum count isMatch later demands.
		int min_level = BaseTableProperties.getMinimumFacetLevel(gs, false);
		for (int i=0; i<facets.length; i++) {
			if ((all_variable_specs.get(i + offset) != null) && (facets[i] != null)) {
				VariableSpecification srcv = all_variable_specs.get(i + offset);
				if (notConstant(srcv) && 
						(!create_if_missing || (all_variable_specs.indexOf(srcv) < min_level - 1)))
					intersect.addWhere(new WhereSpecification(srcv, new String[] {facets[i]}));
			}
		}
		SetCellPropertiesSpecification psl;
		// When every value was filtered out, the entry has no union at all, and isMatch then
		// accepts it only when the required count is zero.
		if (intersect.getWhereSpecifications().length > 0) {
			psl = new SetCellPropertiesSpecification(union);
		} else {
			psl = new SetCellPropertiesSpecification();
		}
		return psl;
	}

	/**
	 * Returns the font size converted from pixels to points, rounded; 0 when the item has no font.
	 */
	public static int getTextSize(ItemInfo info) {
		Font font = getFont(info);
		if (null == font)
			return 0;
		
		float unit = font.getSize2D();
        final Length len = new Length(unit, UnitType.PX);
        // The second argument to getValueInUnits differs from the one in getMargin (1000 here, 100
        // there).
        float value = len.getValueInUnits(UnitType.PT, 1000);
        return (int)Math.rint(value);
	}

	public static Font getFont(final ItemInfo info) {
        return (Font)info.get(ItemInfo.FONT_KEY);
	}
	
	/**
	 * Style code: italic adds 1 and bold adds 2, so bold italic is 3 and plain is 0.
	 */
	public static int getTextStyle(final ItemInfo info) {
		final Font f = getFont(info);
		if (null == f)
			return 0;
		
		return (f.isItalic()?1:0)+(f.isBold()?2:0);
	}
	
	/**
	 * Same encoding from a style specification; both font flags are unboxed, so they must be set.
	 */
	public static int getTextStyle(final StyleSpecification ss) {
		if (null == ss)
			return 0;
		
		return (ss.getFontItalic().booleanValue()?1:0)+(ss.getFontBold().booleanValue()?2:0);
	}

	public static String getFontFamily(final ItemInfo info) {
		final Font f = getFont(info);
		
		return f.getFamily();
	}

	/**
	 * Only the attributes of the first character are checked, so text underlined after its first
	 * character reports false.
	 */
	public static boolean getTextUnderlined(final ItemInfo info) {
		AttributedCharacterIterator aci = (AttributedCharacterIterator) 
		info.get(ItemInfo.CONTENT_KEY_STYLED);
		// Moves the iterator to its start, which also changes the position any other user of this
		// shared iterator sees.
		aci.first();
		
		return aci.getAttribute(java.awt.font.TextAttribute.UNDERLINE) != null;
	}

	private final PTInfo ptInfo;
	private final FacetStructure structure;
	/**
	 * Number of guarded attempts in getCellPropStyleForFacetLabel before its final unguarded one.
	 */
	private final int LOOP = 3;
	
	/**
	 * Builds its own FacetStructure from the current visualization; use the other constructor to
	 * share an existing structure.
	 */
	ItemInfoUtils(PTInfo pt_info) {
		ptInfo = pt_info;
		structure = new FacetStructure(ptInfo.getVisualization());
	}

	ItemInfoUtils(PTInfo pt_info, FacetStructure local_structure) {
		ptInfo = pt_info;
		structure = local_structure;
	}

	/**
	 * Maps the integer alignment codes 0 to 4 to alignment types; any other code gives MIXED.
	 */
	public TextAlignmentType convertTextAlignment(int al) {
		if (al == 0)
			return TextAlignmentType.LEFT;
		else if (al == 1)
			return TextAlignmentType.RIGHT;
		else if (al == 2)
			return TextAlignmentType.CENTER;
		else if (al == 3)
			return TextAlignmentType.MIXED;
		else if (al == 4)
			return TextAlignmentType.DECIMAL;

		return TextAlignmentType.MIXED;
	}

	/**
	 * 0 is POSITIVE, 1 is NEGATIVE, and every other value is CENTER.
	 */
	public RelativeLocationType convertTextLocation(int al) {
		if (al == 0)
			return RelativeLocationType.POSITIVE;
		else if (al == 1)
			return RelativeLocationType.NEGATIVE;

		return RelativeLocationType.CENTER;
	}

	/**
	 * Reads the first non-null alignment among the item's infos, for the x or the y key.
	 */
	public int getAlignment(IPvtSelectItem item, boolean is_x_axis) {
		final Integer al = (Integer) getKey(item, is_x_axis ? ItemInfo.ALIGNMENT_X_KEY : ItemInfo.ALIGNMENT_Y_KEY);
		// The Integer argument selects the static convertTextAlignment(Integer) overload, which
		// maps TextAlignment values to codes and treats null as 2.
		if (is_x_axis) {
			return convertTextAlignment(al);
		} else if (null == al) {
			return 1;
		} else {
			// vertical values 1 and 2 are swapped
			if (al == 1)
				return 2;
			else if (al == 2)
				return 1;
		}
		// Vertical values other than 1 and 2 are returned unchanged.
		return al;
	}

	/**
	 * @param item
	 * @return The value of the first {@link ItemInfo} instance that has a
	 *         non-null value, or null if they are all null, or there are no
	 *         ItemInfos for the item
	 */
	public Object getKey(final IPvtSelectItem item, final ItemInfo.Key key) {
		// The infos are searched in array order, so earlier infos take precedence.
		if ((item == null) || (item.getItemInfos() == null))
			return null;

		final ItemInfo[] infos = item.getItemInfos();
		for (ItemInfo info : infos) {
			final Object obj = info.get(key);
			if (obj != null)
				return obj;
		}

		return null;
	}

	/**
	 * Turns a TextAlignment value into the integer codes used by convertTextAlignment(int); null
	 * and unknown values both give 2.
	 */
	public static int convertTextAlignment(Integer alignment) {
		if (null == alignment)
			return 2;

		else if (alignment.intValue() == TextAlignment.LEFT.getValue())
			return 0;
		else if (alignment.intValue() == TextAlignment.RIGHT.getValue())
			return 1;
		else if (alignment.intValue() == TextAlignment.CENTER.getValue())
			return 2;
		else if (alignment.intValue() == TextAlignment.MIXED.getValue())
			return 3;
		else if (alignment.intValue() == TextAlignment.DECIMAL.getValue())
			return 4;

		return 2;
	}

	/**
	 * Retries a few times when the visualization throws a runtime exception,
	 * then makes a last unguarded attempt.
	 */
	public StyleSpecification getCellPropStyleForFacetLabel(int facet_index,
		 int versus_index, boolean facet_is_row) {

		// The first LOOP attempts swallow VisualizationRuntimeException; the fourth attempt below
		// lets it propagate to the caller.
		int count = 0;
		while (count < LOOP) {
			try {
				IPvtSelectItem item =
					makePvtSelectItemForLabel(facet_index, versus_index, facet_is_row);
				return getCellPropStyleForFacetLabel(item);
			} catch (VisualizationRuntimeException e1) {
				count++;
			}
		}
		
		// Builds the item again from scratch, so every attempt reads the current visualization
		// state.
		IPvtSelectItem item = makePvtSelectItemForLabel(facet_index, versus_index, facet_is_row);
		return getCellPropStyleForFacetLabel(item);

	}

	/**
	 * Finds or creates the item's cell properties, then takes the style either from a label
	 * specification or from the axis's major tick labels within those cell properties.
	 */
	public StyleSpecification getCellPropStyleForFacetLabel(final IPvtSelectItem item) {

		SetCellPropertiesSpecification sp = getSetCellProperties(item, ptInfo, false, true);
		Specification spec = EditorUtil
			.getSpecFromItemInfo(item.getItemInfo(), ptInfo);

		// A label uses its own style under the empty key, so in that case the cell-properties
		// lookup is done but not used for the result.
		if (spec instanceof LabelSpecification) {
			return ((LabelSpecification)spec).getStyle("");
		} else if (spec instanceof AxisSpecification) {
			return CellPropUtil.getLabelStyle(sp, ((AxisSpecification)spec).getMajorTickChild());
		}
		
		return null;

	}

	/**
	 * Builds an item for the data cells under a facet label, then returns the label style the
	 * matching cell properties hold for the enclosing graph.
	 */
	public StyleSpecification getCellPropStyleForDataCells(int facet_index,
		 int versus_index, boolean facet_is_row) {
		ItemInfo info = makeItemInfoForCellUnderLabel(facet_index, versus_index, facet_is_row);
		IPvtSelectItem item = makePvtSelectItem(info, ptInfo);
		
		SetCellPropertiesSpecification sp = getSetCellProperties(item, ptInfo, false, true);
		// This assumes the lookup returned an entry; a null result here throws
		// NullPointerException.
		return CellPropUtil.getLabelStyle(sp, sp.findAncestorOfType(GraphSpecification.class));
	}

	/**
	 * Returns null for anything but an axis, as only axes carry the major-tick format that cell
	 * properties can override.
	 */
	public FormatSpecification getCellPropFormatForFacetLabel(int facet_index,
		 int versus_index, boolean facet_is_row) {
		IPvtSelectItem item = makePvtSelectItemForLabel(facet_index, versus_index, facet_is_row);
		SetCellPropertiesSpecification sp = getSetCellProperties(item, ptInfo, false, true);
		Specification spec = EditorUtil.getSpecFromItemInfo(item.getItemInfo(), ptInfo);
		if (!(spec instanceof AxisSpecification))
			return null;
		return CellPropUtil.getLabelFormat(sp, ((AxisSpecification) spec)
				.getMajorTickChild());
	}

	/**
	 * Passes true as the second flag, so the ItemInfo overload runs only the strict search; the
	 * style is read for the graph that owns the item's specification.
	 */
	public StyleSpecification getCellPropStyleForFacetDataColumn(
		 int facet_index, int versusIndex, boolean facet_is_row) {
		IPvtSelectItem item = makePvtSelectItemForLabel(facet_index, versusIndex, facet_is_row);
		SetCellPropertiesSpecification sp = getSetCellProperties(item, ptInfo, true, true);
		return CellPropUtil.getLabelStyle(sp, 
				(GraphSpecification) sp.getTop().getSpecification(item.getItemInfo().getId()).findAncestorOfType(GraphSpecification.class));
	}

	/**
	 * Resolves the item's identifier to a specification, then returns a label's own text frame or
	 * an axis's tick-label frame from the cell properties.
	 */
	public FrameStyle getCellPropStyleForFacetLabelFrame(
			IPvtSelectItem item) {
		SetCellPropertiesSpecification sp = getSetCellProperties(item, ptInfo, false, true);
		Identifier id = item.getItemInfo().getIdentifier();
		// A SimpleIdentifier carries only an id, so it is looked up in the current visualization
		// specification before the cast below.
		if (id instanceof SimpleIdentifier)
			id = ptInfo.getVisualization().getSpecification().getSpecification(id.getId());
		Specification spec = (Specification) id;
		if (spec instanceof LabelSpecification) {
			return ((LabelSpecification)spec).getTextFrameStyle();
		}
		// Anything that is not a label is treated as an axis here.
		return CellPropUtil.getLabelFrameStyle(sp, ((AxisSpecification) spec)
			.getMajorTickChild());
	}

	public FrameStyle getCellPropStyleForFacetLabelFrame(int facet_index,
		 int versusIndex, boolean facet_is_row) {
		return
			getCellPropStyleForFacetLabelFrame(makePvtSelectItemForLabel(facet_index, versusIndex, facet_is_row));
	}


	/**
	 * Returns null when no label can be built; otherwise the result is enriched through
	 * makePvtSelectItem.
	 */
	IPvtSelectItem makePvtSelectItemForLabel(int facet_index, int versus_index, boolean fs_is_row) {
		ItemInfo info = makeItemInfoForLabel(facet_index, versus_index, fs_is_row);
		if (info == null)
			return null;
		IPvtSelectItem item = ItemInfoUtils.makePvtSelectItem(info, ptInfo);
		return item;
	}
	
	/**
	 * Builds a synthetic ItemInfo for a facet label: the facet level is found by index, its value
	 * is read from the faceting of the first row or first column, and it is tagged as a tick label
	 * when the axis has no label.
	 */
	ItemInfo makeItemInfoForLabel(int level_index, int facet_index, boolean fs_is_row){
		FacetLevelSpecification fls = findFacetLevelSpecByIndex(level_index, facet_index, fs_is_row);
		if (fls == null)
			return null;
		
		String[] fs = null;
		if (fs_is_row) {
			fs = structure.getFaceting(0, facet_index);
		} else {
			fs = structure.getFaceting(level_index, 0);
		}

		if (fs == null)
			return null;
		
		// levels are 1-based
		String facet = fs[fls.getLevel().intValue() -1];
		// Only the first axis of the level is used.
		AxisSpecification as = fls.getAxis()[0];
		LabelSpecification ls = as.getLabel();
		
		Map<ItemInfo.Key, Object> attributes = new HashMap<ItemInfo.Key, Object>(); 
		
		// Without a label spec, the item names the axis and carries the facet value as its only
		// tick, as a picked tick label would.
		if (ls == null) {
			// ticklabel
			attributes.put(ItemInfo.PART_KEY, "tickLabel");
			attributes.put(ItemInfo.TICKS_KEY, new String[] {facet});
		}

		// Example: faceting {"A","B","C"} at level 1 gives facet "A" and FACET_KEY {"B","C"}; at
		// level 3 there are no later values, so FACET_KEY is not set.
		int fl = fls.getLevel().intValue();
		if (fs.length > fl) {
			attributes.put(ItemInfo.FACET_KEY, removeFirst(fls.getLevel(), fs));
		}
		
		// The identifier is the axis for a tick label and the label spec otherwise.
		ItemInfo item_info = ItemInfo.makeItemInfo((ls == null) ? as.getId() : ls.getId(), attributes);

		return item_info;
	}

	/**
	 * Copies allValues without its first numberToRemove entries; numberToRemove must not exceed
	 * the array length.
	 */
	private String[] removeFirst(int numberToRemove, String[] allValues) {
		String[] result = new String[allValues.length - numberToRemove];
		for (int i = 0; i < result.length; i++) {
			result[i] = allValues[i + numberToRemove];
		}
		return result;
	}

	/**
	 * Walks the facets from the last to the first and returns the level spec of
	 * the n-th column (or row) facet, or null if there is none.
	 */
	FacetLevelSpecification findFacetLevelSpecByIndex(int level_index, int facet_index, boolean fs_is_row) {
		// Only the first graph spec of the visualization is searched.
		GraphSpecification gs = EditorUtil.getFirstGraphSpec(ptInfo.getVisualizationSpecification());
		FacetLayoutSpecification flc = gs.getFacetLayoutChild();

		// Facet indices given to facetIndexToFacetType are 1-based, hence the fsell_index + 1
		// below.
		FacetDimensionAssignment fda = new FacetDimensionAssignment(gs.getFacetingChild());
		int fsell_index = 0;

		// When fs_is_row is set, this branch counts facets of type COLUMN using level_index; the
		// other branch counts ROW facets using facet_index.
		if (fs_is_row) {
			fsell_index = fda.getFacetCount() - 1;
			// Example: four facets of types ROW, COLUMN, COLUMN, ROW and level_index 1: index 3 is
			// skipped, index 2 uses up the count, and index 1 stops the loop, so level 1 is
			// returned.
			for (; fsell_index >= 0; fsell_index--) {
				if (fda.facetIndexToFacetType(fsell_index + 1) != FacetType.COLUMN)
					continue;
				if (level_index == 0)
					break;
				level_index--;
			}
		} else {
			fsell_index = fda.getFacetCount() - 1;
			for (; fsell_index >= 0; fsell_index--) {
				if (fda.facetIndexToFacetType(fsell_index + 1) != FacetType.ROW)
					continue;
				if (facet_index == 0)
					break;
				facet_index--;
			}
		}
		// The loop runs to -1 when fewer matching facets exist than the index asked for.
		if (fsell_index < 0)
			return null;
			
		// This relies on the facet levels being in the same order as the faceting facets.
		return flc.getFacetLevels()[fsell_index];
	}

	/**
	 * A derived variable whose value starts with "constant" after trimming counts as constant;
	 * every other variable, including null, counts as non-constant.
	 */
	public static boolean notConstant(
			VariableSpecification vs) {
		if ((vs instanceof DerivedVariableSpecification) &&
				((DerivedVariableSpecification) vs).getValue().trim().startsWith("constant")) {
			return false;
		}
		return true;
	}

	/**
	 * The wrapper starts with the given ItemInfo, so it is still usable when the processor finds
	 * nothing.
	 */
	public static IPvtSelectItem makePvtSelectItem(ItemInfo itemInfo, PTInfo pt_info) {
		ItemWrapper result = new ItemWrapper(itemInfo.getId(), null, null, itemInfo, null);
		ItemInfo[] items = ItemInfoUtils.getFullInformation(itemInfo, pt_info);
		if ((items == null) || (items.length == 0)) {
			return result;
		}
		// The first returned info becomes the primary one, and the full array is kept for
		// getKey-style searches.
		result.setItemInfo(items[0]);
		result.setItemInfos(items);
		return result;
	}
	
    /**
     * Creates an <code>InformationProcessor</code> and runs it.
     * 
     * @param itemInfo is the item for which the info is queried
     * @return the item info s or null if no info could be found
     */
    static ItemInfo[] getFullInformation(ItemInfo itemInfo, PTInfo pt_info) {
    	// Seeds the processor with the item's id and all its attributes, so the returned items
    	// describe the same picked element.
    	InformationProcessor ip = InformationProcessor.getInfoProcessor(itemInfo.getId(), itemInfo.getAll());
    	try {
			// Invisible items are included, so hidden cells and labels can still be resolved.
			ip.setProcessInvisibles(true);
			// Runs are serialized on the visualization object; other processor runs in this class
			// lock the same object.
			synchronized (pt_info.getVisualization()) {
				pt_info.getVisualization().runProcessor(ip);
			}
			ItemInfo[] infos = ip.getItems();
			if ((infos == null) || (infos.length == 0))
				return null;
			return infos;
		} catch (VisualizationException e) {
			return null;
		}
    }

	/**
	 * Overloads that take an IPvtSelectItem delegate with its primary ItemInfo.
	 */
	public static SetCellPropertiesSpecification getSetCellProperties(
			IPvtSelectItem pvtSelectItem, PTInfo pt_info, boolean row_cell_property, boolean makeNewIfNotFound) {
		return getSetCellProperties(pvtSelectItem.getItemInfo(), pt_info, row_cell_property, makeNewIfNotFound);
	}
	
	public static SetCellPropertiesSpecification getSetCellProperties(
			IPvtSelectItem pvtSelectItem, PTInfo pt_info, boolean create_if_missing) {
		return getSetCellProperties(pvtSelectItem.getItemInfo(), pt_info, create_if_missing, true);
	}
	
	public static SetCellPropertiesSpecification getSetCellProperties(
			IPvtSelectItem pvtSelectItem, PTInfo pt_info, String[] facet_or_tick_values,
			boolean row_cell_property, boolean makeNewIfNotFound) {
		return getSetCellProperties(pvtSelectItem.getItemInfo(), pt_info, facet_or_tick_values, row_cell_property, makeNewIfNotFound);
	}
	
	/**
	 * Prepares the facet values of an item (with the tick value first for axes) and runs the
	 * central lookup with the reference variables.
	 */
	public static SetCellPropertiesSpecification getSetCellProperties(
			ItemInfo item_info, PTInfo pt_info, boolean row_cell_property, boolean makeNewIfNotFound) {
		
		// Items without facet values, such as those outside the faceted area, have no cell
		// properties.
		String[] variable_values = (String[]) item_info.get(ItemInfo.FACET_KEY);
		if (variable_values == null)
			return null;

		// Only for axis items does the central lookup also try the non-strict search; other items
		// get only the strict one.
		Specification spec = EditorUtil.getSpecFromItemInfo(item_info, pt_info);
		if (spec instanceof AxisSpecification) {
			// row variable: 
			// NOTA BENE: assume: ticks are always first (upper) row faceting variable.
			variable_values = augment(variable_values, (String[]) item_info.get(ItemInfo.TICKS_KEY));
		}

		// find graph spec
		GraphSpecification gs =
			((GraphSpecification[]) ((AbstractSpecification)spec).getTop()
				.findDescendantsOfType(GraphSpecification.class))[0];
		// find var spec
		return getSetCellProperties(gs, EditorUtil.getReferenceVariables(pt_info),
				variable_values, !(spec instanceof AxisSpecification), row_cell_property, makeNewIfNotFound);
	}
	
	
	/**
	 * Shorthand that always allows a new entry to be created.
	 */
	public static SetCellPropertiesSpecification getSetCellProperties(
			ItemInfo item_info, PTInfo pt_info, boolean create_if_missing) {
		return getSetCellProperties(item_info, pt_info, create_if_missing, true);
	}
	
	/**
	 * Variant for an axis where the caller supplies the tick value: the item's own facet values
	 * are discarded and only the supplied first value is kept.
	 */
	public static SetCellPropertiesSpecification getSetCellProperties(
			ItemInfo item_info, PTInfo pt_info, String[] facet_or_tick_values,
			boolean row_cell_property, boolean makeNewIfNotFound) {
		String[] variable_values = (String[]) item_info.get(ItemInfo.FACET_KEY);
		if (variable_values == null)
			return null;
		
		Specification spec = EditorUtil.getSpecFromItemInfo(item_info, pt_info);
		
		// Example: facet values {"A","B"} with supplied {"t"} become {"t", null, null}; null
		// values are then left out of the where map.
		if (spec instanceof AxisSpecification) { // row variable: replace ticks with facet values
			// Cloning keeps the array held by item_info unchanged while it is blanked.
			variable_values = variable_values.clone();
			for (int i = 0; i < variable_values.length; i++)
				variable_values[i] = null;
			// NOTA BENE: assume: ticks are always first row faceting variable.
			variable_values = augment(variable_values, facet_or_tick_values);
		}

		// find graph spec
		GraphSpecification gs = ((GraphSpecification[]) spec.getTop()
			.findDescendantsOfType(GraphSpecification.class))[0];
		// find var spec
		return getSetCellProperties(gs, EditorUtil.getReferenceVariables(pt_info), variable_values,
				false, row_cell_property, makeNewIfNotFound);
	}

	/**
	 * Same preparation as the ItemInfo overload, but creation in the central lookup is always
	 * allowed and the caller's makeNewIfNotFound goes into its create_if_missing position.
	 */
	public static SetCellPropertiesSpecification getSetCellProperties(
			PTInfo pt_info, ItemInfo item_info, boolean row_cell_property, boolean makeNewIfNotFound) {
		String[] variable_values = (String[]) item_info.get(ItemInfo.FACET_KEY);
		if (variable_values == null)
			return null;

		Specification spec = EditorUtil.getSpecFromItemInfo(item_info, pt_info);
		if (spec instanceof AxisSpecification) {
			// NOTA BENE: assume: ticks are always first row faceting variable.
			variable_values = augment(variable_values, (String[]) item_info.get(ItemInfo.TICKS_KEY));
		}

		// find graph spec
		GraphSpecification gs =
			((GraphSpecification[]) ((AbstractSpecification)spec).getTop()
				.findDescendantsOfType(GraphSpecification.class))[0];
		// find var spec
		return getSetCellProperties(gs, EditorUtil.getReferenceVariables(pt_info),
				variable_values, makeNewIfNotFound, row_cell_property, true);
	}
	
	/**
	 * Lookup that never creates an entry, since the last argument to the central lookup is false.
	 */
	public static SetCellPropertiesSpecification findSetCellProperties(
			ItemInfo item_info, PTInfo pt_info, boolean row_cell_property,
			boolean makeNewIfNotFound) {
		String[] variable_values = (String[]) item_info.get(ItemInfo.FACET_KEY);
		if (variable_values == null)
			return null;

		Specification spec = EditorUtil.getSpecFromItemInfo(item_info, pt_info);
		if (spec instanceof AxisSpecification) {
			// row variable: 
			// NOTA BENE: assume: ticks are always first (upper) row faceting variable.
			variable_values = augment(variable_values, (String[]) item_info.get(ItemInfo.TICKS_KEY));
		}

		// find graph spec
		GraphSpecification gs =
			((GraphSpecification[]) ((AbstractSpecification)spec).getTop()
				.findDescendantsOfType(GraphSpecification.class))[0];
		// find var spec
		return getSetCellProperties(gs, EditorUtil.getReferenceVariables(pt_info),
				variable_values, makeNewIfNotFound, row_cell_property, false);
	}

	/**
	 * @return a copy of a with the first value of b prepended, or a itself if b is null
	 */
	public static String[] augment(String[] a, String[] b) {
		// When b is given, it must have at least one element.
		if (b == null)
			return a;
		String[] c = new String[a.length + 1];
		for (int i = 0; i < a.length; i++) {
			c[i+1] = a[i];
		}
		c[0] = b[0];
		return c;
	}

	/**
	 * Returns null for no selection; otherwise a new CellPropInfo filled by CellPropUtil.
	 */
	CellPropInfo getFullCellProperties(IPvtSelectItem selection) {
		if (selection == null)
			return null;
		
		CellPropInfo cpi = new CellPropInfo();
		CellPropUtil.loadFullItemProperty(selection, cpi);
		return cpi;
	}
	
	/**
	 * @return the number of data columns in the pivot table.
	 */
	public int getNumColumns() {
		return structure.columnCount();
	}
	
	/**
	 * @return the number of data rows in the pivot table.
	 */
	public int getNumRows() {
		return structure.rowCount();
	}
	
	/**
	 * @param fls the facet level to query
	 * @param sort_values true to sort the values, false to reverse their order
	 * @return the unique categorical values for a given facet level
	 */
	public String[] getValuesForLevel(FacetLevelSpecification fls, boolean sort_values) {

		// A level without an axis or tick marks has no categorical values to list.
		AxisSpecification speci[] = fls.getAxis();
		if ((speci.length == 0) || (speci[0].getMajorTickChild() == null)) {
			return null;
		}
		
		// Any VisualizationException from the run yields null, the same as a level with no ticks.
		try {
			InformationProcessor ip = InformationProcessor.getInfoProcessor(speci[0].getId());
			synchronized (ptInfo.getVisualization()) {
				ptInfo.getVisualization().runProcessor(ip);
			}
			ItemInfo[] infos = ip.getItems();

			// Collects tick values across all returned infos in first-seen order, without
			// duplicates; example: {"b","a"} and {"a","c"} give [b, a, c].
			List<String> all_ticks = new LinkedList<String>();
			for (ItemInfo ii : infos) {
				String[] ticks = (String[]) ii.get(ItemInfo.ALL_TICKS_KEY);
				if (ticks != null) {
					for (String tick : ticks) {
						if (!all_ticks.contains(tick))
							all_ticks.add(tick);
					}
				}
			}

			// Continuing the example, sorting gives [a, b, c] and reversing gives [c, a, b].
			if (!sort_values)
				Collections.reverse(all_ticks);
			else
				Collections.sort(all_ticks);

			return (String[]) all_ticks.toArray(new String[all_ticks.size()]);
		} catch (VisualizationException e) {
			return null;
		}
	}

	/**
	 * Measures the first styled text among the item's infos using the font of its first character;
	 * items without styled text measure 0.
	 */
	int getWidthOfTextContents(IPvtSelectItem item) {
		if (item.getItemInfos() == null)
			return 0;
		for (ItemInfo ii : item.getItemInfos()) {
			AttributedCharacterIterator  aci 
				= (AttributedCharacterIterator) ii.get(ItemInfo.CONTENT_KEY_STYLED);
			if (aci != null) {
				// The font attribute is read at the first character, so the whole string is
				// measured with that one font.
				aci.first();
				Font f = (Font) aci.getAttribute(TextAttribute.FONT);
			    
				Rectangle2D r = f.getStringBounds(aci,
											aci.getBeginIndex(), aci.getEndIndex(),
											frc);
				return (int) Math.round(r.getWidth());
			}
		}
		return 0;
	}

	/**
	 * Measures only the labeling info that EditorUtil selects for the item, instead of the first
	 * styled info.
	 */
	int getWidthOfTextContents(PTInfo pt_info, IPvtSelectItem item) {
		if (item.getItemInfos() == null)
			return 0;
		ItemInfo item_info = EditorUtil.getLabelingItemInfo(pt_info, item);
		AttributedCharacterIterator  aci =
			(AttributedCharacterIterator) item_info.get(ItemInfo.CONTENT_KEY_STYLED);
		
		if (aci != null) {
			aci.first();
			Font f = (Font) aci.getAttribute(TextAttribute.FONT);

			Rectangle2D r = f.getStringBounds(aci,
										aci.getBeginIndex(), aci.getEndIndex(),
										frc);
			return (int) Math.round(r.getWidth());
		}
		return 0;
	}
	
	/**
	 * Ids that do not resolve to a visual specification are ignored without error.
	 */
	public void setVisibilityViaStyle(ItemInfo item_info, boolean visible) {
		if (item_info == null)
			return;
		Specification spec = 
			ptInfo
				.getVisualizationSpecification()
					.getSpecification(item_info.getId());
		if (!(spec instanceof AbstractVisualSpecification))
			return;
		
		setVisibilityViaStyle((AbstractVisualSpecification) spec, visible);
	}

	/**
	 * Visibility is set on the main style, which is created first when the spec has none.
	 */
	public void setVisibilityViaStyle(AbstractVisualSpecification spec, boolean visible) {
		StyleSpecification ss = spec.getMainStyle();
		if (ss == null) {
			ss = new StyleSpecification();
			spec.setMainStyle(ss);
		}
		
		ss.setVisible(visible);
	}
	
	/**
	 * Walks the styled text run by run and collects every non-null REFERENCE attribute in order;
	 * example: runs none, "a", none, "b" give [a, b].
	 */
	public static List<String> getReferencedFootnotes(ItemInfo item_info) {
		AttributedCharacterIterator aci =
			(AttributedCharacterIterator) item_info.get(ItemInfo.CONTENT_KEY_STYLED);
		if (aci == null)
			return null;
		List<String> cells = new LinkedList<String>();
		// Resets the shared iterator to the start before walking it.
		aci.first();
		while(aci.getIndex() < aci.getEndIndex()) {

			String cell = (String) aci.getAttribute(TextAlignment.REFERENCE);
			if (cell != null) {
				cells.add(cell);
			}
			// Jumping to the run limit visits each reference run once instead of once per
			// character.
			aci.setIndex(aci.getRunLimit(TextAlignment.REFERENCE));
			
		}
		// An empty result is reported as null, the same as text without styling.
		if (cells.size() == 0)
			return null;
		
		return cells;
	}

	/**
	 * Return a selection item for the data cells under the given facet label.
	 */
	public IPvtSelectItem makePvtSelectItemForCellUnderLabel(int facet_index,
			 int versus_index, boolean facetlabel_is_row) {
		return makePvtSelectItem(makeItemInfoForCellUnderLabel(facet_index, versus_index, facetlabel_is_row), ptInfo);
	}
	
	
	/**
	 * Like makeItemInfoForLabel, but the item names the whole graph as a cell and keeps only the
	 * requested level's value; example: {"A","B","C"} at level 2 becomes {null, "B", null}.
	 */
	private ItemInfo makeItemInfoForCellUnderLabel(int level_index, int facet_index, boolean fs_is_row) {
		
		FacetLevelSpecification fls = findFacetLevelSpecByIndex(level_index, facet_index, fs_is_row);
		if (fls == null)
			return null;
		
		String[] fs = null;
		if (fs_is_row) {
			fs = structure.getFaceting(0, facet_index);
		} else {
			fs = structure.getFaceting(level_index, 0);
		}
		if (fs == null)
			return null;
		
		// keep only the value of the requested level; set all other values to null
		for (int i = 0; i < fs.length; i++) {
			String facet = fs[i];
			if (i == fls.getLevel().intValue() - 1)
				continue;
			fs[i] = null;
		}	
		
		// The level is 1-based, so level 2 is array index 1.
		String facet = fs[fls.getLevel().intValue() - 1];
		GraphSpecification top_gs = (GraphSpecification) fls.findAncestorOfType(GraphSpecification.class);

		Map<ItemInfo.Key,Object> attributes = new HashMap<ItemInfo.Key, Object>(); 
		
		// Non-null values are the only ones a later cell-properties lookup turns into where
		// clauses.
		attributes.put(ItemInfo.FACET_KEY, fs);
		attributes.put(ItemInfo.PART_KEY, "cell");
		
		ItemInfo ii = ItemInfo.makeItemInfo(top_gs, attributes);
		return ii;
	}

	/**
	 * Returns a custom-ordered sort for the variable that the item's facet values follow, creating
	 * the domain or replacing a non-custom sort as needed.
	 */
	public SimpleSortSpecification getSortSpecification(IPvtSelectItem pvtSelectItem) {
		String[] values = (String[]) pvtSelectItem.getItemInfo().get(ItemInfo.FACET_KEY);

		ArrayList<VariableSpecification> vars = EditorUtil.getReferenceVariables(ptInfo);
		// Example: with 5 reference variables and 2 facet values the sort variable is at index 2,
		// directly before the facet suffix.
		int index = vars.size() - values.length - 1;
		VariableSpecification vs = vars.get(index);
		
		CategoricalDomainSpecification cds = (CategoricalDomainSpecification) vs.getDomain();
		// A variable without a domain gets a new categorical domain that references it, with a
		// custom order seeded from the item's tick list.
		if (null == cds) {
			cds = new CategoricalDomainSpecification();
			String[] ticks = (String[]) pvtSelectItem
																.getItemInfo().get(ItemInfo.ALL_TICKS_KEY);

			cds.addVariableReference(vs);

			SimpleSortSpecification sss = new SimpleSortSpecification();
			sss.setSortMethod(SortMethodType.CUSTOM);
			sss.setCategoryOrder(ticks);
			
			cds.setSortChild(sss);
			
			vs.setDomain(cds);
			
			return sss;
		}
		// An existing custom sort is returned as it is, so edits by the caller build on the
		// current order.
		SortSpecification ss = cds.getSortChild();
		
		if((ss instanceof SimpleSortSpecification) 
				&& (((SimpleSortSpecification) ss).getSortMethod() == SortMethodType.CUSTOM)) {
			return (SimpleSortSpecification) ss;
		}
		
		// Any other sort is replaced by a new custom sort seeded with the current tick order.
		String[] ticks = (String[]) pvtSelectItem
															.getItemInfo().get(ItemInfo.ALL_TICKS_KEY);

		SimpleSortSpecification sss = new SimpleSortSpecification();
		sss.setSortMethod(SortMethodType.CUSTOM);
		sss.setCategoryOrder(ticks);
		cds.setSortChild(sss);
		
		return sss;
	}
	
	/**
	 * Relabelings in the variable's display format take precedence; the EditorUtil map is
	 * consulted only when that format has none.
	 */
	static String getPossiblyRelabeledValue(PTInfo pt_info, String from, VariableSpecification spec) {
		FormatSpecification fs = spec.getDisplayFormatChild();
		if (fs != null) {
			// If the format has relabelings and none matches, the value is returned unchanged
			// without checking the map.
			RelabelSpecification[] rs = fs.getRelabeling();
			if (rs.length > 0) return getRelabeling(from, rs);
		}
		// Only source variables have a relabel map from EditorUtil.
		if ((spec instanceof SourceVariableSpecification))
		{
			Map<String,String> relabels = 
				EditorUtil.getRelabelsMap(pt_info, (SourceVariableSpecification) spec);
			for (String key : relabels.keySet()) {
				if (key.equals(from)) return relabels.get(key);
			}
		}
		return from;
	}
	
	/**
	 * The first relabeling whose from value equals from wins; without a match the input is
	 * returned.
	 */
	public static String getRelabeling(String from, RelabelSpecification[] rs) {
		for (RelabelSpecification r : rs) {
			if (r.getFrom().equals(from)) return r.getTo();
		}
		return from;
	}
	
	/**
	 * Returns the chosen margin from the style as an integer (its value truncated); 1 when the
	 * style or that margin is missing.
	 */
	static int getMarginFromStyle(StyleSpecification style, MarginType type)
	{
		int value = 1;
		if(style != null){
			Length length = null;
			if(type == MarginType.Left)
				length = style.getMarginLeft();
			else if(type == MarginType.Right)
				length = style.getMarginRight();
			else if(type == MarginType.Top)
				length = style.getMarginTop();
			else if(type == MarginType.Bottom)
				length = style.getMarginBottom();
			if(length != null)
				value = (int)length.getValue();
		}
		return value;
	}
	
	/**
	 * Chooses the side read by getMarginFromStyle.
	 */
	static enum MarginType
	{
		Left,
		Right,
		Top,
		Bottom
	}
	
	/**
	 * Unpacks red from the third byte and blue from the low byte, the layout color2RGB produces,
	 * not the one translateColor uses.
	 */
	public static Color RGB2Color(int c)
	{
		return new Color((c & 0x00ff0000) >>> 16,
				(c & 0x0000ff00) >>> 8,
				(c & 0x000000ff));
	}
	
	/**
	 * Example: Color(10, 20, 30) gives 10*65536 + 20*256 + 30 = 660510.
	 */
	public static int color2RGB(Color c)
	{
		return  c.getRed() * 65536 + 
				c.getGreen() * 256 + 
				c.getBlue();
	}
	
    /**
     *  Wait for the UI thread to finish running all current tasks. <br/>
     *  Note: In case we were interrupted we only return though the events might not have been processed yet.
     */
    static public void waitForUI()
    {
        // An empty task queued with invokeAndWait returns only after the event queue has run
        // everything queued before it; calling this on the event dispatch thread makes
        // invokeAndWait throw an Error.
        try {
				SwingUtilities.invokeAndWait(new Runnable() {
				    public void run()
				    {
				    }
				} );
        }
        catch (InterruptedException e) {}
        catch (InvocationTargetException e) {}
    }

	/**
	 * Tags a new cell-properties entry with its own id under the key "cellPropId", attached to the
	 * graph spec.
	 */
	private static void addMetaData(SetCellPropertiesSpecification newSpec, GraphSpecification gs) {
		SetMetaDataSpecification metaSpec = new SetMetaDataSpecification();
		metaSpec.setMetaData("cellPropId", newSpec.getId());
		metaSpec.setTarget(gs);
		newSpec.addCellProperty(metaSpec);
	}
	
	
	/**
	 * Holds the backed-up selection.  Use backupSelection()/restoreSelection() to save and restore the previous selection.
	 */
	private static ArrayList<IPvtSelectItem> backup = new ArrayList<IPvtSelectItem>();
	
	/**
	 * Save the current selection, and clear (i.e. deselect).
	 * 
	 * @param pt_info
	 */
	public static void backupSelection(PTInfo pt_info) {
		// Any earlier backup is replaced, not merged.
		backup.clear();
		SelectionMgr selectionMgr = pt_info.getSelectionMgr();
		backup.addAll(selectionMgr);
		selectionMgr.clear();
	}

	/**
	 * Undo the backup, or restore the previous selection.
	 * 
	 * @param pt_info
	 */
	public static void restoreSelection(PTInfo pt_info) {
		// The current selection is replaced by the backup, and the backup is then emptied, so
		// calling this twice in a row leaves the selection empty.
		SelectionMgr selectionMgr = pt_info.getSelectionMgr();
		selectionMgr.clear();
		selectionMgr.addAll(backup);
		backup.clear();
	}
}
