/* Replacement for the qualara shared export library (com.qualara.shared.export): the options of one document export. */
package com.qualara.shared.export;

/**
 * Options for a document export.
 */
public class DocumentExportOptions {

    private IExportOptions.PivotTableOptions mPivotTableOption = IExportOptions.PivotTableOptions.PTExportVisibleLayer;

    public void setPivotTableOption(IExportOptions.PivotTableOptions option) {
        mPivotTableOption = option;
    }

    public IExportOptions.PivotTableOptions getPivotTableOption() {
        return mPivotTableOption;
    }
}
