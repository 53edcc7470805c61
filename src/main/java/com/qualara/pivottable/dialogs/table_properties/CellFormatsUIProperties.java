package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.shared.export.table_look.CellFormatsProperties;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;

/**
 * UI extension of the CellFormatsProperties Class that supports loading of preview specs.
 */
public class CellFormatsUIProperties extends CellFormatsProperties {

	/**
	 * Reference to special instance of the VisualizationSpecification describing the entire
	 * table composed of sample cells.
	 */
	protected VisualizationSpecification mSampleVisSpec;
	protected VisualizationSpecification mDecoSampleVisSpec;

	/**
	 * Creates from the Table Visualization Specification.
	 * @param pTableUICache The table UI properties providing the visualization and preview specifications.
	 */
	public CellFormatsUIProperties(TableUIProperties pTableUICache) {
		super(pTableUICache.getVisSpec(), pTableUICache.getTableProp().getCellFormatProperties());
		mSampleVisSpec = pTableUICache.getPreviewVisSpec();
		mDecoSampleVisSpec = pTableUICache.getDecoPreviewVisSpec();
	}

	public VisualizationSpecification getSampleVisSpec() {
		return mSampleVisSpec;
	}

	public VisualizationSpecification getDecoSampleVisSpec() {
		return mDecoSampleVisSpec;
	}

	/**
	 * pAreaType indexes mFormatAreas directly, so it must be a valid area index or an
	 * ArrayIndexOutOfBoundsException is thrown. The styles are read before the alternating color
	 * is applied and are then passed to the base class unchanged.
	 */
	public void applyArea(int pAreaType) {
		CellFormatsPropArea area = mFormatAreas[pAreaType];
		StyleSpecification frameStyle = area.getFrameStyle();
		StyleSpecification textStyle = area.getTextStyle();

		//Apply the alternating color first.
		applyAlternatingColor(pAreaType);

		//Apply whatever the style of the style is currently.
		super.applyArea(pAreaType, textStyle, frameStyle);
	} //applyArea

	//Override methods for section-specific initialization.//

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CellFormatsPropArea loadLabelFrameArea(VisualizationSpecification pEntireVisSpec, FramePurposeType pPurpose,
			int pAreaType) {
		// The base class builds the area from the main table spec. The two passes below then push
		// the same area styles onto the matching frames of each preview spec.
		CellFormatsPropArea area = super.loadLabelFrameArea(pEntireVisSpec, pPurpose, pAreaType);

		// sample preview
		ArrayList<LabelFrameSpecification> decoStyleFrames = findLabelFrames(mSampleVisSpec, pPurpose);
		// The list is copied into an array because loadToPreview and setSampleSpecs take arrays.
		// The order of the frames found is kept.
		AbstractSpecification[] specs = new AbstractSpecification[decoStyleFrames.size()];
		for (int i = 0; i < specs.length; i++) {
			specs[i] = decoStyleFrames.get(i);
		}
		loadToPreview(area, specs);

		// decorated preview
		ArrayList<LabelFrameSpecification> topStyleFrames = findLabelFrames(mDecoSampleVisSpec, pPurpose);
		AbstractSpecification[] decoSpecs = new AbstractSpecification[topStyleFrames.size()];
		for (int i = 0; i < decoSpecs.length; i++) {
			decoSpecs[i] = topStyleFrames.get(i);
		}
		loadToPreview(area, decoSpecs);

		// Both arrays are stored only after they have been styled, so the area keeps the styled
		// preview specs for both previews.
		area.setSampleSpecs(specs, decoSpecs);

		return area;
	} //loadLabelFrameArea

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CellFormatsPropArea loadDataArea(VisualizationSpecification pEntireVisSpec) {
		CellFormatsPropArea area = super.loadDataArea(pEntireVisSpec);

		// sample preview
		IntervalSpecification intervalFrame =
			(IntervalSpecification)findFirstDescendantOfType(mSampleVisSpec, IntervalSpecification.class);
		// Either lookup may return null. loadToPreview skips a null entry because no instanceof
		// test matches it.
		GraphSpecification intervalFrameGraph =
			(GraphSpecification)findFirstDescendantOfType(mSampleVisSpec, GraphSpecification.class);
		// Load both the interval specification for data and the graph specification for frame.
		AbstractSpecification[] specs =  { intervalFrame, intervalFrameGraph };
		loadToPreview(area, specs);

		// decorated preview
		GraphSpecification decoIntervalFrameGraph =
			(GraphSpecification)findFirstDescendantOfType(mDecoSampleVisSpec, GraphSpecification.class);
		// Load both the interval specification for data and the graph specification for frame.
		AbstractSpecification[] decoSpecs = ((intervalFrame == null) ?
				new AbstractSpecification[] { decoIntervalFrameGraph } :
				new AbstractSpecification[] { decoIntervalFrameGraph, intervalFrame });
		// The interval spec found in the sample preview is reused here and styled a second time.
		// The graph comes first, so the alternating-color test in loadToPreview depends on the
		// graph spec. When no interval spec was found, the array holds only the graph.
		loadToPreview(area, decoSpecs);

		area.setSampleSpecs(specs, decoSpecs);

		return area;
	} //loadDataArea

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CellFormatsPropArea loadDimensionLabelArea(VisualizationSpecification pEntireVisSpec, boolean pIsForRow) {
		CellFormatsPropArea area = super.loadDimensionLabelArea(pEntireVisSpec, pIsForRow);

		// sample preview
		AbstractSpecification[] specs = getDimensionLabelSpecs((GraphSpecification)findFirstDescendantOfType(mSampleVisSpec, GraphSpecification.class), pIsForRow);
		loadToPreview(area, specs);

		// decorated preview
		AbstractSpecification[] decoSpecs = getDimensionLabelSpecs((GraphSpecification)findFirstDescendantOfType(mDecoSampleVisSpec, GraphSpecification.class), pIsForRow);
		loadToPreview(area, decoSpecs);

		area.setSampleSpecs(specs, decoSpecs);

		return area;
	} //loadDimensionLabelArea

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected CellFormatsPropArea loadCornerLabelArea(VisualizationSpecification pEntireVisSpec) {
		CellFormatsPropArea area = super.loadCornerLabelArea(pEntireVisSpec);

		// sample preview
		AbstractSpecification[] specs = loadCornerLabelAreaToPreview(area, mSampleVisSpec);

		// decorated preview
		AbstractSpecification[] decoSpecs = loadCornerLabelAreaToPreview(area, mDecoSampleVisSpec);

		area.setSampleSpecs(specs, decoSpecs);

		return area;
	} //loadCornerLabelArea

	/**
	 * Returns the format area that corresponds to the specified area index.
	 * @param pAreaIndex The index of the area type whose area is to be returned.
	 * @return The CellFormatsPropArea for the area type specified.
	 */
	protected CellFormatsPropArea getFormatArea(int pAreaIndex) {
		return mFormatAreas[pAreaIndex];
	} //getFormatArea

	/**
	 * Returns the area index that corresponds to the format area specified.
	 * @param pArea The CellFormatsPropArea to find the area of.
	 * @return The integer representing the area type of the CellFormatsPropArea specified, or -1 if not found.
	 */
	protected int getFormatAreaIndex(CellFormatsPropArea pArea) {
		int retval = -1;
		for (int i = 0; i < mFormatAreas.length; i++) {
			// Areas are compared by identity, and the first match wins.
			if (pArea == mFormatAreas[i]) {
				retval = i;
				break;
			} //if found
		} //for
		return retval;
	} //getFormatAreaIndex

	/**
	 * graphSpec is dereferenced without a null check, so the preview spec must contain a
	 * GraphSpecification. Title labels come first, and only when a visible title sits in the
	 * corner. The corner table layout is always the last element, so the array has at least one
	 * entry.
	 */
	private AbstractSpecification[] loadCornerLabelAreaToPreview(CellFormatsPropArea pArea, VisualizationSpecification pEntireVisSpec) {
		GraphSpecification graphSpec =
			(GraphSpecification)BaseTableProperties.findFirstDescendantOfType(pEntireVisSpec, GraphSpecification.class);

		// Since the corner label/area may be composed of multiple sub-areas (multiple label specs and a table layout), put
		// them all in an array list (of size 1 or more elements) and then into the array to be loaded on the preview.
		ArrayList<Specification> specList = new ArrayList<Specification>();

		if (BaseTableProperties.hasVisibleTitleInCorner(graphSpec)) {
			ArrayList<LabelSpecification> labelSpecs =
				(ArrayList<LabelSpecification>)(ArrayList)findLabelSpecsForDimensionFacetLevels(pEntireVisSpec, true);
			for (LabelSpecification labelSpec : labelSpecs) {
				specList.add(labelSpec);
			}
		}

		FacetLayoutSpecification facetLayoutSpec = graphSpec.getFacetLayoutChild();
		TableLayoutSpecification cornerFacet = facetLayoutSpec.getCornerChild();
		specList.add(cornerFacet);

		AbstractSpecification[] specs = new AbstractSpecification[specList.size()];
		for (int i = 0; i < specs.length; i++) {
			specs[i] = (AbstractSpecification)specList.get(i);
		}

		loadToPreview(pArea, specs);

		return specs;
	}
	/**
	 * Applies the area's text and frame styles to the sample specifications, and its alternating
	 * color where applicable.
	 * @param pArea The area whose styles are applied.
	 * @param pSpecs The specs to style.
	 */
	private void loadToPreview(CellFormatsPropArea pArea, Specification[] pSpecs) {
		StyleSpecification textStyle = pArea.getTextStyle();
		StyleSpecification frameStyle = pArea.getFrameStyle();
		// This is -1 when pArea is not one of mFormatAreas, and -1 is passed on as it is.
		int areaType = getFormatAreaIndex(pArea);

		// When both styles are null, neither the specs nor the alternating color are touched.
		if (textStyle == null && frameStyle == null) {
			return; // nothing to do
		}

		for (Specification pSpec : pSpecs) {
			if (pSpec instanceof LabelFrameSpecification) {
				LabelFrameSpecification frameSpec = (LabelFrameSpecification)pSpec;
				updateTextStyle(frameSpec.getLabelChild(), areaType, textStyle);
				updateFrameStyle(frameSpec, areaType, frameStyle);

			} else if (pSpec instanceof IntervalSpecification) {
				IntervalSpecification intervalSpec = (IntervalSpecification)pSpec;
				updateTextStyle(intervalSpec, areaType, textStyle);
				updateFrameStyle(intervalSpec, areaType, frameStyle);

			} else if (pSpec instanceof LabelSpecification) {
				updateTextStyle((LabelSpecification)pSpec, areaType, textStyle);

			} else if (pSpec instanceof MajorTicksSpecification) {
				MajorTicksSpecification majorTicksSpec = (MajorTicksSpecification)pSpec;
				updateTextStyle(majorTicksSpec, areaType, textStyle);
				updateFrameStyle(majorTicksSpec, areaType, frameStyle);

			} else if (pSpec instanceof TableLayoutSpecification) {
				updateFrameStyle((TableLayoutSpecification)pSpec, areaType, frameStyle);
			}
		} //for every spec in the array of specs

		//If applicable for the area being loaded, load alternating color properties onto the specs.
		if (pArea.isAlternatingColor() && (pSpecs.length > 0) && (pSpecs[0] != null) && (pSpecs[0].getTop() != null)) {
			updateAlternatingColor(mVisSpec, pArea);
		} //if applicable
	} //loadToPreview
}//CellFormatsUIProperties
