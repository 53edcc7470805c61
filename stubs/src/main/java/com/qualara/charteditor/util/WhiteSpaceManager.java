/* Plain stand-in for the chart editor's white-space manager (com.qualara.charteditor.util.WhiteSpaceManager): only
 * its option flag. */
package com.qualara.charteditor.util;

public class WhiteSpaceManager {
    /** Whether a new chart's graph makes room for its title (the graph's top is attached below the title frame). */
    public static boolean sChartResize = true;
}
