package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.shared.export.table_look.TableProperties;
import com.qualara.vis.specification.VisualizationSpecification;

/**
 * What the Table Properties tabs work on: the displayed table look, the table's specification and the two
 * sample specifications shown as previews (plain and decorated).
 */
public class TableUIProperties {
    private final TableProperties mTableProp;
    private final VisualizationSpecification mVisSpec;
    private final VisualizationSpecification mPreviewVisSpec;
    private final VisualizationSpecification mDecoPreviewVisSpec;

    public TableUIProperties(TableProperties tableProp, VisualizationSpecification visSpec,
            VisualizationSpecification previewVisSpec, VisualizationSpecification decoPreviewVisSpec) {
        mTableProp = tableProp;
        mVisSpec = visSpec;
        mPreviewVisSpec = previewVisSpec;
        mDecoPreviewVisSpec = decoPreviewVisSpec;
    }

    public TableProperties getTableProp() {
        return mTableProp;
    }

    public VisualizationSpecification getVisSpec() {
        return mVisSpec;
    }

    public VisualizationSpecification getPreviewVisSpec() {
        return mPreviewVisSpec;
    }

    public VisualizationSpecification getDecoPreviewVisSpec() {
        return mDecoPreviewVisSpec;
    }
}
