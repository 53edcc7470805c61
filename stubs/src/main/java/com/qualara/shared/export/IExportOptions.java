/* Replacement for the qualara shared export library (com.qualara.shared.export): the option values of a table export. */
package com.qualara.shared.export;

/**
 * Export option values.
 */
public interface IExportOptions {

    /** Which layers of a pivot table are exported. */
    enum PivotTableOptions { PTExportAllLayers, PTExportVisibleLayer }

    /** How a table wider than the page is written: wrapped into column panels, or extended in one piece. */
    enum WideTablesOptions { WT_Wrap, WT_Extend }
}
