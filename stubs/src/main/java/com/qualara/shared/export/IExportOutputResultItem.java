/* Replacement for the qualara shared export library (com.qualara.shared.export): one warning produced by an export. */
package com.qualara.shared.export;

/**
 * A result item (warning) of an export.
 */
public interface IExportOutputResultItem {

    /** @return the label of the exported item the warning is about (e.g. the table title) */
    String getLabel();
}
