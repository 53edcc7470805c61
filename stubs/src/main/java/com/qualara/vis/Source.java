/* Plain stand-in for the visualization engine (com.qualara.vis): a user data source the engine reads cases from
 * (implemented by vizimager.VizDataSource); a <userSource> element names it by getName(). */
package com.qualara.vis;

import java.util.Iterator;

public interface Source {
    /** The name a userSource specification refers to (its id). */
    String getName();

    /** Column (source) names, in file order. */
    String[] getColumnNames();

    /** The rows the engine shows. */
    Iterator<Row> iterator();
}
