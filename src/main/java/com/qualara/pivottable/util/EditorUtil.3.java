package com.qualara.pivottable.util;
import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.component.EditorHitInfo;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.uitools.util.IOptionConstants;
import com.qualara.vis.Identifier;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.aesthetic.FootnotesSpecification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ValueMapEntrySpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.specification.style.TextStyle;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collection;

public class EditorUtil {
	
	public static boolean isLayer(PTInfo ptInfo, IPvtSelectItem iPvtSelectItem) {
		boolean actual = false;
		AbstractSpecification spec;
		VisualizationSpecification viz = ptInfo.getVisualizationSpecification();
		spec = (AbstractSpecification) viz.getSpecification(iPvtSelectItem.getName());
		if (spec != null) {
			LabelFrameSpecification lfs = (LabelFrameSpecification) 
					spec.findAncestorOfType(LabelFrameSpecification.class);
					if (lfs != null) {
				DescriptionGroupSpecification[] dgs = (DescriptionGroupSpecification[]) lfs.findDescendantsOfType(DescriptionGroupSpecification.class);
				for (DescriptionGroupSpecification dg : dgs) {
					if (dg.getTarget() instanceof FacetingSpecification) {
						return true;
					}
				}
			}
		}
		return actual;
	}
	
	public static boolean isDataCell(IPvtSelectItem iPvtSelectItem) {
		String idType = iPvtSelectItem.getItemInfo().getIdentifier().getIdType();
		boolean actual = false;
		if (idType.equalsIgnoreCase("interval")) {
			actual = true;
		}
		else if (idType.equalsIgnoreCase("graph")) {
			actual = true;
		}
		return actual;
	}
	
	public static boolean isDataCell(AbstractSpecification spec) {
		String idType = spec.getIdType();
		boolean actual = false;
		if (idType.equalsIgnoreCase("interval")) {
			LabelingSpecification[] lsArray = (LabelingSpecification[]) spec.findDescendantsOfType(LabelingSpecification.class);
			if (lsArray.length > 0) {
				actual = true;
			}
		}
		else if (idType.equalsIgnoreCase("graph")) {
			actual = true;
		}
		return actual;
	}
	
	public static boolean isDimensionTitle(AbstractSpecification spec) {
		String idType = spec.getIdType();
		boolean actual = false;
		if (idType.equalsIgnoreCase("axis")) {
			actual = true;
		}
		return actual;
	}
	
	public static boolean isDimensionTitle(IPvtSelectItem item) {
		boolean actual = false;
		Identifier id = item.getItemInfo().getIdentifier();
		String idType = id.getIdType();
		if (idType.equalsIgnoreCase("axis")) {
			actual = true;
		}
		return actual;
	}
	
	public static boolean isCornerCell(IPvtSelectItem item) {
		boolean actual = false;
		Identifier id = item.getItemInfo().getIdentifier();
		if ((id instanceof LabelSpecification && !isLabelFrameParent((AbstractSpecification)id)) 
				|| id instanceof TableLayoutSpecification) {
			actual = true;
		}
		return actual;
	}
	
	public static boolean isDataCellSimple(IPvtSelectItem item) {
		boolean isDataCellSimple = false;
		String idType = item.getItemInfo().getIdentifier().getIdType();
		if ("simple".equals(idType)) {
			isDataCellSimple = true;
		}
		return isDataCellSimple;
	}
	
	public static UnitType toVizUnitType(String unitType) {
		UnitType ut = UnitType.PT;
		if (unitType.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[0])) {
			ut = UnitType.PT;
		}
		else if (unitType.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[1])) {
			ut = UnitType.IN;
		}
		else if (unitType.equals(IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES[2])) {
			ut = UnitType.CM;
		}
		return ut;
	}
	
	public static boolean isInteger(String num) {
		boolean actual = true;
		char[] cArray = num.toCharArray();
		for (char c : cArray) {
			if (!Character.isDigit(c))  {
				actual = false;
				break;
			}
		}
		return actual;
	}
	
	public static void showOrHideLabelFrames(VisualizationSpecification viz, 
			LabelPurposeType labelPurpose, boolean isShown) {
		ArrayList<LabelFrameSpecification> frameLabelList = findLabelFrames(viz, BaseTableProperties.FramePurposeType.FOOTNOTE);
		for (LabelFrameSpecification lfs : frameLabelList) {
			showOrHideLabelFrame(viz, lfs, labelPurpose, isShown);
		}
	}
	
	public static void showOrHideLabelFrame(VisualizationSpecification viz, 
			LabelFrameSpecification lfs, LabelPurposeType labelPurpose, boolean isShown) {
		if (lfs == null) {
			return;
		}
		FrameStyle frameStyle = lfs.getStyle();
		if (frameStyle != null) {
			frameStyle.setVisible(isShown);
		}
		if (labelPurpose == LabelPurposeType.FOOTNOTE) {
			LabelSpecification label = lfs.getLabelChild();
			showOrHideFootnoteDenoteForLabelSpec(viz, label, isShown);
		}
	}
	
	public static void showOrHideFootnoteDenoteForLabelSpec(VisualizationSpecification viz, LabelSpecification label, 
			boolean isShown) {
		ArrayList<TextSpecification> tsArray = getMarkerTextSpecs(label);
		String denoteRef = "";
		String marker = "";
		for (TextSpecification ts : tsArray) {
			String usesRef = ts.getUsesReference();
			//defines ref is the uses ref without dashes
			String defineRef = usesRef.replace("-", "");
			String denoteTxt = ts.getText();
			
			int dotPos = denoteTxt.indexOf(".");
			if (dotPos > -1) {
				marker = denoteTxt.substring(0, dotPos);
			}
			if (denoteTxt.length() > 1) {
				marker = denoteTxt.substring(0, 1);
			}
			//set footnote denotes on the defining specification
			Specification sp = findFootnoteDefineRef(viz, defineRef);
			if (sp != null) {
				showOrHideFootnoteDenote(sp, marker, isShown);
			}
			
			FootnotesSpecification[] fss = (FootnotesSpecification[]) viz.findDescendantsOfType(FootnotesSpecification.class);
			if (fss.length > 0) {
				for (FootnotesSpecification fs : fss) {
					for (FootnoteMappingSpecification fms : fs.getAestheticMappings()) {
						if (usesRef.equals(fms.getDefinesReference())) {
							//special markers are left unchanged
							if (!isSpecialMarker(usesRef)) {
								if (isShown == true) {
									fms.setToAesthetic(marker);
								}
								else {
									fms.setToAesthetic(null);
								}
								break;
							}
						}
					}
				}
			}
			
			TextStyle style = ts.getStyle();
			if (style != null) {
				style.setVisible(isShown);
			}
		}
	}
	
	public static ArrayList<TextSpecification> getMarkerTextSpecs(Specification spec) {
		ArrayList<TextSpecification> tsList = new ArrayList<TextSpecification>();
		TextSpecification[] tsArray = (TextSpecification[]) 
				spec.findDescendantsOfType(TextSpecification.class);
		for (TextSpecification ts : tsArray) {
			String usesRef = ts.getUsesReference();
			if (usesRef == null) {
				continue;
			}
			if (!containUsesReference(tsList, usesRef)) {
				tsList.add(ts);
			}
		}
		return tsList;
	}
	
	public static ArrayList<TextSpecification> getNoneMarkerTextSpecs(Specification spec) {
		ArrayList<TextSpecification> tsList = new ArrayList<TextSpecification>();
		TextSpecification[] tsArray = (TextSpecification[]) 
				spec.findDescendantsOfType(TextSpecification.class);
		for (int i = 0; i < tsArray.length; i++) {
			if (i % 2 != 0) {
				String usesRef = tsArray[i].getUsesReference();
				if (usesRef == null) {
					continue;
				}
				if (!containUsesReference(tsList, usesRef)) {
					tsList.add(tsArray[i]);
				}
			}
		}
		return tsList;
	}
	
	public static boolean containUsesReference(ArrayList<TextSpecification> tsList, String usesRef) {
		return BaseTableProperties.containUsesReference(tsList, usesRef);
	}
	
	//show or hide footnote denotes for combined variables
	public static void showOrHideFootnoteDenoteForCombined(VisualizationSpecification viz, 
			TextSpecification defineRef, boolean isShown) {
		String usesRef = defineRef.getUsesReference();
		String denoteRef = defineRef.getText().trim();
		if (denoteRef != null && denoteRef.endsWith(".")) {
			denoteRef = denoteRef.replace(".", "");
		}
		//set footnote denotes
		if (denoteRef != null && denoteRef.length() > 0) {
			Specification sp = findFootnoteDefineRef(viz, usesRef);
			showOrHideFootnoteDenote(sp, denoteRef, isShown);
		}
	}
	
	public static void showOrHideFootnoteDenote(Specification sp, String denoteRef, boolean isShown) {
		if (sp == null) {
			return;
		}
		if (sp instanceof AffixSpecification) {
			AffixSpecification afSpec = (AffixSpecification)sp;
			if (isShown == true) {
				afSpec.setValue(denoteRef);
			}
			else {
				afSpec.setValue("");
			}
			addOrRemoveMarkerSeparatorAsNeeded(afSpec, isShown);
		}
		else if (sp instanceof TextSpecification) {
			TextSpecification txtSpec = (TextSpecification)sp;
			if (isShown == true) {
				txtSpec.setText(denoteRef);
			}
			else {
				txtSpec.setText("");
			}
			addOrRemoveMarkerSeparatorAsNeeded(txtSpec, isShown);
		}
	}
	
	public static FacetLevelSpecification findFacetLevelSpecForVariable(VariableSpecification var) {
		FacetLevelSpecification facetLevelSpec = null;
		
		ArrayList<VariableSpecification> varList = new ArrayList<VariableSpecification>();
		FacetingSpecification[] fs = (FacetingSpecification[]) var.getTop().findDescendantsOfType(FacetingSpecification.class);
		if (fs.length > 0) {
			CrossSpecification cs = (CrossSpecification) findFirstDescendantOfType(fs[0], CrossSpecification.class);
			if (cs != null) {
				Specification[] children = cs.getChildren();
				if (children != null && children.length > 0) {
					for (Specification child : children) {
						if (child instanceof NestSpecification) {
							NestSpecification ns = (NestSpecification)child;
							Specification[] varRefSp = ns.getOperands();
							varList = referencesToVariables(varRefSp);
						}
					}
				}
				GraphSpecification graph = (GraphSpecification) 
						cs.findAncestorOfType(GraphSpecification.class);
				//find out the facet level
				int level = varList.indexOf(var);
				if (level >= 0) {
					facetLevelSpec = findFacetLevelSpec(graph, level + 1);
				}
			}
		}
		return facetLevelSpec;
	}
	
	public static FacetLevelSpecification findFacetLevelSpec(GraphSpecification graphSpec, int level) {
		FacetLevelSpecification fls = null;
		FacetLevelSpecification[] facetLevels = 
				(FacetLevelSpecification[]) graphSpec.findDescendantsOfType(FacetLevelSpecification.class);
		for (FacetLevelSpecification flc : facetLevels) {
			if (flc.getLevel().intValue() == level) {
				fls = flc;
				break;
			}
		}
		return fls;
	}
	
	public static FacetLevelSpecification findFacetLevelForDimensionLabelOf(GraphSpecification graph, 
			FacetLevelSpecification facetLevel) {
		boolean isRef = BaseTableProperties.isFacetLevelOnRowHeader(facetLevel);
		int diff = BaseTableProperties.getMinimumFacetLevel(graph, !isRef);
		int alevel = facetLevel.getLevel().intValue();
		ArrayList<VariableReferenceSpecification> refs = 
				BaseTableProperties.getDimensionRefs(graph, isRef, !isRef);
		int rlevel = alevel;
		for (int i = alevel - diff; i < refs.size(); i++) {
			VariableSpecification ds = refs.get(i).getReference();
			if (BaseTableProperties.isDimensionLabelVariable(ds)) {
				rlevel = i + diff;
				break;
			}
		}
		
		return findFacetLevelSpec(graph, rlevel);
	}
	
	//find first level of the dimension label
	public static FacetLevelSpecification findFirstFacetLevelOfDimensionLabel(GraphSpecification graph, 
			boolean isRef) {
		int diff = BaseTableProperties.getMinimumFacetLevel(graph, !isRef);
		ArrayList<VariableReferenceSpecification> refs = 
				BaseTableProperties.getDimensionRefs(graph, isRef, !isRef);
		
		int rlevel = -1;
		for (int i = 0; i < refs.size(); i++) {
			VariableSpecification ds = refs.get(i).getReference();
			//look for derived variables with an empty value map
			if (ds instanceof DerivedVariableSpecification) {
				ValueMapEntrySpecification[] vmList = ((DerivedVariableSpecification)ds).getValueMapChildren();
				if (vmList != null && vmList.length == 0) {
					rlevel = i + diff;
				}
			}
		}
		
		return findFacetLevelSpec(graph, rlevel);
	}
	
	public static boolean hasVisibleDimensionLabelInCorner(GraphSpecification graph) {
		if (BaseTableProperties.isTitleInCorner(graph)) {
			return BaseTableProperties.hasVisibleDimensionLabel(graph, true);
		}
		return false;
	}
	
	public static void writeVisToFile(VisualizationSpecification viz) {
		String fileName = "visFile.xml";
		try {
			FileWriter fw = new FileWriter(fileName);
			viz.writeXml(fw);
			fw.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Point getFirstDataCellLocation(PTInfo ptInfo) {
		Rectangle firstDataRect = ptInfo.getDataCellRect();
		return new Point(firstDataRect.x, firstDataRect.y);
	}
	
	public static Rectangle getMultiSelectedArea(Collection<EditorHitInfo> hitInfoCol, 
			Point startPt, Point endPt) {
		if (startPt == null || endPt == null) {
			return null;
		}
		Specification sp = getSpecAtPoint(hitInfoCol, startPt);
		ArrayList<Shape> shapes = new ArrayList<Shape>();
		int x0 = Math.min(startPt.x, endPt.x);
		int y0 = Math.min(startPt.y, endPt.y);
		int x1 = Math.max(startPt.x, endPt.x);
		int y1 = Math.max(startPt.y, endPt.y);
		
		x1 = Math.max(2, Math.abs(x1 - x0));
		y1 = Math.max(2, Math.abs(y1 - y0));
			
		Rectangle multiRect = new Rectangle(x0, y0, x1, y1);
		Rectangle multiRect1 = (Rectangle) multiRect.clone();
		multiRect1.grow(1, 1);
		for (EditorHitInfo hitInfo : hitInfoCol) {
			if (hitInfo.getSpecification() == sp || isFootnote(hitInfo.getSpecification()) || 
					("graph".equals(hitInfo.getType()) && sp instanceof IntervalSpecification)) {
				if ("graph".equals(hitInfo.getType())) {
					if (hitInfo.getSubType() != null) {
						addSelectedShape(hitInfo, multiRect, multiRect1, shapes);
					}
				}
				else {
					addSelectedShape(hitInfo, multiRect, multiRect1, shapes);
				}
			}
		}
		
		//find out the bounds of the shapes
		Rectangle rect = null;
		for (Shape shape : shapes) {
			if (rect == null) {
				rect = shape.getBounds();
			}
			else {
				rect = rect.union(shape.getBounds());
			}
		}
		return rect;
	}
	
	public static Specification findFootnoteDefineRef(VisualizationSpecification viz, String defineRef) {
		Specification retSpec = null;
		FootnotesSpecification fts = BaseTableProperties.getFootnotesSpecification(viz);
		if (fts != null) {
			//check if there is footnote specification
			for (FootnoteMappingSpecification spec : fts.getAestheticMappings()) {
				String specRef = spec.getDefinesReference();
				if (specRef != null && specRef.equals(defineRef)) {
					return spec;
				}
			}
		}
		
		//find AffixSpecification
		FormatMappingSpecification[] fsps = (FormatMappingSpecification[]) 
				viz.findDescendantsOfType(FormatMappingSpecification.class);
		for (FormatMappingSpecification f : fsps) {
			AffixSpecification[] afs = (AffixSpecification[]) 
					f.findDescendantsOfType(AffixSpecification.class);
			for (AffixSpecification af : afs) {
				String ref = af.getDefinesReference();
				if (ref != null && ref.equals(defineRef)) {
					return af;
				}
			}
		}
		
		SetCellPropertiesSpecification[] scps = (SetCellPropertiesSpecification[])
				viz.findDescendantsOfType(SetCellPropertiesSpecification.class);
		for (SetCellPropertiesSpecification scp : scps) {
			SetFormatSpecification[] sfcp = (SetFormatSpecification[])
					scp.findDescendantsOfType(SetFormatSpecification.class);
			for (SetFormatSpecification ss : sfcp) {
				AffixSpecification[] afcp = (AffixSpecification[])
						ss.findDescendantsOfType(AffixSpecification.class);
				for (AffixSpecification af : afcp) {
					String ref = af.getDefinesReference();
					if (ref != null && ref.equals(defineRef)) {
						return af;
					}
				}
			}
		}
		
		FacetLevelSpecification[] fcls = (FacetLevelSpecification[])
				viz.findDescendantsOfType(FacetLevelSpecification.class);
		for (FacetLevelSpecification flc : fcls) {
			LabelSpecification ls = (LabelSpecification)
					findFirstDescendantOfType(flc, LabelSpecification.class);
			if (ls != null) {
				for (TextSpecification ts : ls.getTextSpecifications()) {
					String ref = ts.getDefinesReference();
					if (ref != null && ref.equals(defineRef)) {
						retSpec = ts;
						break;
					}
				}
			}
		}
		
		//finally check the texts of the label frames
		if (retSpec == null) {
			LabelFrameSpecification[] frames = (LabelFrameSpecification[])
					viz.findDescendantsOfType(LabelFrameSpecification.class);
			for (LabelFrameSpecification frame : frames) {
				LabelSpecification ls = frame.getLabelChild();
				if (ls != null && ls.getLabelPurpose() != null) {
					for (TextSpecification ts : ls.getTextSpecifications()) {
						String ref = ts.getDefinesReference();
						if (ref != null && ref.equals(defineRef)) {
							retSpec = ts;
							break;
						}
					}
				}
			}
		}
		return retSpec;
	}
	
	public static int[] string2IntArray(String[] strs) {
		int[] result = new int[strs.length];
		for (int i = 0; i < strs.length; i++) {
			result[i] = Integer.parseInt(strs[i]);
		}
		return result;
	}
	
	public static String stripPrefixSuffix(String value, IPvtSelectItem item, PTInfo ptInfo) {
		FormatSpecification formatSpec = getFormatSpecForItem(item, ptInfo);
		return stripPrefixSuffix(value, formatSpec);
	}
	
	public static String stripPrefixSuffix(String value, FormatSpecification formatSpec) {
		String s = value;
		
		if (formatSpec != null && value != null && value.length() > 0) {
			String prefix = formatSpec.getPrefix();
			String suffix = formatSpec.getSuffix();
			
			if (prefix != null && prefix.length() > 0 && s.startsWith(prefix)) {
				s = s.substring(prefix.length());
			}
			if (suffix != null && suffix.length() > 0 && s.endsWith(suffix)) {
				s = s.substring(0, s.length() - suffix.length());
			}
		}
		
		return s;
	}
	

}
