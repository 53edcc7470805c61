package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.shared.export.table_look.BaseTableProperties;
import com.qualara.shared.export.table_look.BordersProperties;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.TableLayoutSpecification;
import com.qualara.vis.specification.style.BorderStyleType;

import java.awt.Color;

/**
 * UI extension of the Borders Properties Class that supports loading of preview specs.
 */
public class BordersUIProperties extends BordersProperties {

	/**
	 * Reference to special instance of the VisualizationSpecification describing the entire
	 * table composed of sample cells.
	 */
	protected VisualizationSpecification mSampleVisSpec;
	protected VisualizationSpecification mDecoSampleVisSpec;

	/**
	 * Creates from the Table Visualization Specification.
	 * @param pProperties The table UI properties providing the visualization and preview specifications.
	 */
	public BordersUIProperties(TableUIProperties pProperties) {
		super(pProperties.getVisSpec(), pProperties.getTableProp().getBorderProperties());
		mSampleVisSpec = pProperties.getPreviewVisSpec();
		mDecoSampleVisSpec = pProperties.getDecoPreviewVisSpec();
	}

	public VisualizationSpecification getSampleVisSpec() {
		return mSampleVisSpec;
	}

	public VisualizationSpecification getDecoSampleVisSpec() {
		return mDecoSampleVisSpec;
	}

	public void applyArea(int pAreaType) {
		applyArea(pAreaType, mBorderAreas[pAreaType].getBorderStyleHolder());
	}

	/**
	 * Re-apply the decorative fake borders to the decorative preview.
	 */
	public void applyFakeBorderDecorationToDecoPreview() {

		for (int i = 0; i < mBorderAreas.length; i++) {
			BordersPropArea area = mBorderAreas[i];
			AbstractSpecification[] specs = area.getDecoSampleSpecs();
			applyToSpecs(area, specs, createFakeBorders(i), false, true);
		} //for every area
	} //applyFakeBorderDecorationToDecoPreview


	public void updatePreview(int pObjectId, Color pNewColor, BorderStyleType pNewWeight) {

		//Get the area that the independent specification falls into.
		int areaIndex = getObjectArea(pObjectId);
		BordersPropArea area = getBorderAreas()[areaIndex];

		//Update the preview's style.
		area.getBorderStyleHolder().update(pObjectId, pNewColor, pNewWeight);

		//Update the style for all of the sample specs.
		AbstractSpecification[] styleSpecs = area.getSampleSpecs();
		if (styleSpecs != null) {
			for (AbstractSpecification spec : styleSpecs) {
				updateTargetStyle(pObjectId, spec, pNewColor, pNewWeight);
			} //for
		}

		styleSpecs = area.getDecoSampleSpecs();
		if (styleSpecs != null) {
			for (AbstractSpecification spec : styleSpecs) {
				updateTargetStyle(pObjectId, spec, pNewColor, pNewWeight);
			} //for
		}
	} //updatePreview


	//Override methods for section-specific initialization.//

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BordersPropArea loadOuterFrame(VisualizationSpecification pEntireVisSpec) {
		BordersPropArea area = super.loadOuterFrame(pEntireVisSpec);
		loadToPreview(area,
			new VisualizationSpecification[] { mSampleVisSpec },
			new VisualizationSpecification[] { mDecoSampleVisSpec });
		return area;
	} //loadOuterFrame

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BordersPropArea loadLayerFrame(VisualizationSpecification pEntireVisSpec) {
		BordersPropArea area = super.loadLayerFrame(pEntireVisSpec);
		LabelFrameSpecification[] specs = { findFirstLabelFrame(mSampleVisSpec, BaseTableProperties.FramePurposeType.LAYER) };
		LabelFrameSpecification[] decoSpecs = { findFirstLabelFrame(mDecoSampleVisSpec, BaseTableProperties.FramePurposeType.LAYER) };
		loadToPreview(area, specs, decoSpecs);
		return area;
	} //loadLayerFrame

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BordersPropArea loadInnerFrame(VisualizationSpecification pEntireVisSpec) {
		BordersPropArea area = super.loadInnerFrame(pEntireVisSpec);
		loadToPreview(area,
			new GraphSpecification[] { (GraphSpecification)findFirstDescendantOfType(mSampleVisSpec, GraphSpecification.class) },
			new GraphSpecification[] { (GraphSpecification)findFirstDescendantOfType(mDecoSampleVisSpec, GraphSpecification.class) });
		return area;
	} //loadInnerFrame

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BordersPropArea loadForDataBorder(VisualizationSpecification pEntireVisSpec) {
		BordersPropArea area = super.loadForDataBorder(pEntireVisSpec);
		//Load the bottom corner table layout.
		FacetLayoutSpecification facetLayoutSpec = 
			((GraphSpecification)findFirstDescendantOfType(mSampleVisSpec, GraphSpecification.class)).getFacetLayoutChild();
		TableLayoutSpecification[] specs = { facetLayoutSpec.getCornerChild() };

		FacetLayoutSpecification decoFacetLayoutSpec = 
				((GraphSpecification)findFirstDescendantOfType(mDecoSampleVisSpec, GraphSpecification.class)).getFacetLayoutChild();
		TableLayoutSpecification[] decoSpecs = { decoFacetLayoutSpec.getCornerChild() };
		loadToPreview(area, specs, decoSpecs);
		return area;
	} //loadForDataBorder

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BordersPropArea loadForCatHeaderBorder(GraphSpecification pEntireGraphSpec, boolean pIsForRow) {
		BordersPropArea area = super.loadForCatHeaderBorder(pEntireGraphSpec, pIsForRow);
		AbstractSpecification[] specs =
			getHeaderCatGroupMajorTicks((GraphSpecification)findFirstDescendantOfType(mSampleVisSpec, GraphSpecification.class), pIsForRow);
		AbstractSpecification[] decoSpecs =
				getHeaderCatGroupMajorTicks((GraphSpecification)findFirstDescendantOfType(mDecoSampleVisSpec, GraphSpecification.class), pIsForRow);
		loadToPreview(area, specs, decoSpecs);
		return area;
	} //loadForCatHeaderBorder



	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BordersPropArea loadForDimensionHeaderBorder(GraphSpecification pEntireGraphSpec, boolean pIsForRow) {
		BordersPropArea area = super.loadForDimensionHeaderBorder(pEntireGraphSpec, pIsForRow);
		AbstractSpecification[] specs =
			getHeaderDimensionCatGroupMajorTicks((GraphSpecification)findFirstDescendantOfType(mSampleVisSpec, GraphSpecification.class), pIsForRow);
		AbstractSpecification[] decoSpecs =
				getHeaderDimensionCatGroupMajorTicks((GraphSpecification)findFirstDescendantOfType(mDecoSampleVisSpec, GraphSpecification.class), pIsForRow);
		loadToPreview(area, specs, decoSpecs);
		return area;
	} //loadForDimensionHeaderBorder



	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BordersPropArea loadForDataCatBorder(GraphSpecification pEntireGraphSpec, boolean pIsForRow) {
		BordersPropArea area = super.loadForDataCatBorder(pEntireGraphSpec, pIsForRow);

		String gridlineName = pIsForRow ? "gridline5" : "gridline1";

		GridlineSpecification[] specs =
			new GridlineSpecification[] { (GridlineSpecification)mSampleVisSpec.getSpecification(gridlineName) };
		GridlineSpecification[] decoSpecs =
			new GridlineSpecification[] { (GridlineSpecification)mDecoSampleVisSpec.getSpecification(gridlineName) };
		loadToPreview(area, specs, decoSpecs);
		return area;
	} //loadForDataCatBorder

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected BordersPropArea loadForDataDimBorder(GraphSpecification pEntireGraphSpec, boolean pIsForRow) {
		BordersPropArea area = super.loadForDataDimBorder(pEntireGraphSpec, pIsForRow);
		loadToPreview(area,
			getOuterGridlineSpecs((GraphSpecification)findFirstDescendantOfType(mSampleVisSpec, GraphSpecification.class), pIsForRow),
			getOuterGridlineSpecs((GraphSpecification)findFirstDescendantOfType(mDecoSampleVisSpec, GraphSpecification.class), pIsForRow));
		return area;
	} //loadForDataDimBorder


	/**
	 * Stores the sample specifications in the area and applies the area's border styles to them.
	 * @param pArea The area to load the specs into.
	 * @param pSpecs The specs for which each border is loaded.
	 * @param pDecorationSpecs The matching specs of the decorative preview.
	 */
	private void loadToPreview(BordersPropArea pArea, AbstractSpecification[] pSpecs, AbstractSpecification[] pDecorationSpecs) {

		//Store the specs in the area.
		pArea.setSampleSpecs(pSpecs, pDecorationSpecs);

		//Apply style attributes for the preview for each specification in the array.
		if (pSpecs != null && pSpecs.length > 0 && pSpecs[0] != null) {
			applyToSpecs(pArea, pSpecs, pArea.getBorderStyleHolder(), true, false);
			//Apply the visible preview to the decorative preview specs.
			applyToSpecs(pArea, pDecorationSpecs, pArea.getBorderStyleHolder(), true, false);
		} //if valid specs
	} //loadToPreview

}//BordersUIProperties
