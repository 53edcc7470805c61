/*
 * Extends the shared general properties with the two sample previews taken from TableUIProperties,
 * so that loading the dimension-label setting for the real table also applies it to both samples.
 */
package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.shared.export.table_look.GeneralProperties;
import com.qualara.vis.specification.VisualizationSpecification;

/**
 * A wrapper class for the general properties
 *
 * Also applies dimension label changes to the sample visuals
 */
public class GeneralUIProperties extends GeneralProperties {


	protected VisualizationSpecification mSampleVisSpec;
	protected VisualizationSpecification mDecoSampleVisSpec;

	public GeneralUIProperties(TableUIProperties visualPropSet) {
		super(visualPropSet.getVisSpec(), visualPropSet.getTableProp().getGeneralProperties());
		// Captured once here; if the property set later swaps its preview specs, these fields
		// still point at the earlier ones.
		mSampleVisSpec = visualPropSet.getPreviewVisSpec();
  		mDecoSampleVisSpec = visualPropSet.getDecoPreviewVisSpec();
	}

	public VisualizationSpecification getSampleVisSpec() {
		return mSampleVisSpec;
	}

	public VisualizationSpecification getDecoSampleVisSpec() {
		return mDecoSampleVisSpec;
	}

	@Override
	public boolean loadDimensionLabel(
			VisualizationSpecification visualizationSpecification) {
		// The superclass decides the flag from the real specification; both samples receive the
		// same value, and it is returned unchanged.
		boolean hidden = super.loadDimensionLabel(visualizationSpecification);

		applyRowDimensionLabel(mSampleVisSpec, hidden);
		applyRowDimensionLabel(mDecoSampleVisSpec , hidden);
		return hidden;
	}

 }
