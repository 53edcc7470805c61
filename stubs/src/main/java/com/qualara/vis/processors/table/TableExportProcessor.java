/* Plain stand-in for the visualization engine (com.qualara.vis.processors.table): receives the table grid for export
 * (Excel, chart data). */
package com.qualara.vis.processors.table;

public class TableExportProcessor extends TableLayer {
    public TableExportProcessor() {
    }
}
