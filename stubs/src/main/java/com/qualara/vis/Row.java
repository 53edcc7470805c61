/* Plain stand-in for the visualization engine (com.qualara.vis): one case of a user data source. */
package com.qualara.vis;

public interface Row {
    /** The cell of the column as text, or null when absent. */
    String getString(String column);

    /** Index of the case in its source (raw, unfiltered row number). */
    int getIndex();
}
