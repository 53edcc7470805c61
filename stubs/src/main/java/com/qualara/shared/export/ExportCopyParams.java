/* Replacement for the qualara shared export library (com.qualara.shared.export): the copy/export parameters the host hands
   to the editor (PTInfo holds them) and that the RTF exporter starts from. */
package com.qualara.shared.export;

/**
 * Parameters for copying or exporting a table.
 */
public class ExportCopyParams {

    private final IExportOptions.WideTablesOptions mWideTableOption = IExportOptions.WideTablesOptions.WT_Wrap;
    /** Usable page width in points, for wrapping wide tables (US letter less one-inch margins). */
    private final float mPageWidth = 468f;

    public IExportOptions.WideTablesOptions getWideTableOption() {
        return mWideTableOption;
    }

    public float getPageWidth() {
        return mPageWidth;
    }
}
