/*
 * Two string constants form one XML visualization document that shows a single preview cell. A
 * caller writes the first pattern, then the cell text, then the second pattern, so the text
 * becomes the only data row. The second pattern then binds that row's columns to variables, facets
 * the graph by two of them, and labels one interval with the cell text.
 */
package com.qualara.pivottable.dialogs.cell_properties;

/**
 * Holds the VizML template for the cell preview chart. The cell contents are
 * placed between <code>sChartXMLPattern1</code> and <code>sChartXMLPattern2</code>.
 */
public final class CellPreviewString
{
    /**
     * This ends with an open row element, so text appended here is the first value in the row. The
     * row follows the semicolon-separated order of the names and types lists, which makes that
     * first value cellContents. Because the text lands inside XML element content, characters such
     * as "<" or "&" in it would need escaping to keep the document well formed.
     */
    public static String sChartXMLPattern1 =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<visualization creator=\"150100\" date=\"2007-01-02\" id=\"sample\" name=\"Descriptive Statistics\""
            + "                version=\"2.5\" xmlns=\"http://xml.qualara.com/visualization\""
            + "                xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
            + "                xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.5.xsd\">"
            + "<embeddedSource id=\"embeddedSource\"><names>cellContents;helpId;column0;row0</names><types>string;string;string;string</types>"
            + "<row>";
    
    /**
     * The leading semicolon ends cellContents and fills in the other three columns. For example,
     * inserting 12.345 gives the row "12.345;;0;0": cellContents is 12.345, helpId is blank, and
     * column0 and row0 are both 0. Crossing column0 and row0 therefore yields one facet cell. The
     * setCellProperties block targets that cell through index 0 on facet levels 1 and 2, and gives
     * its label styles plus a format of exactly three fraction digits.
     */
    public static String sChartXMLPattern2 = ";;0;0</row>"
            + "</embeddedSource>"
            + "<sourceVariable categorical=\"true\" id=\"cellContents\" label=\"cellContents\" source=\"embeddedSource\""
                    + "                    sourceName=\"cellContents\"/>"
            + "<sourceVariable categorical=\"true\" id=\"helpId\" label=\"helpId\" source=\"embeddedSource\" sourceName=\"helpId\"/>"
            + "<sourceVariable categorical=\"true\" id=\"column0\" label=\"Variables\" source=\"embeddedSource\" sourceName=\"column0\"/>"
            + "<sourceVariable categorical=\"true\" id=\"row0\" label=\"Statistics\" source=\"embeddedSource\" sourceName=\"row0\"/>"
            + "<graph id=\"graph\">"
                + "<coordinates id=\"coordinates\"/>"
                + "<faceting id=\"faceting_491\" method=\"cross\">"
                    + "<cross id=\"cross_492\">"
                        + "<variableReference ref=\"column0\"/><variableReference ref=\"row0\"/>"
                    + "</cross>"
                + "</faceting>"
                + "<facetLayout id=\"facetLayout_495\" method=\"structured\" topDown=\"true\">"
                    + "<setCellProperties>"
                        + "<setStyle style=\"graphStyle4\" target=\"labeling_507\"/>"
                        + "<setStyle style=\"graphStyle5\" target=\"interval\"/>"
                        + "<setFormat id=\"formatid\" target=\"labeling_507\">"
                            + "<format minimumFractionDigits=\"3\" maximumFractionDigits=\"3\" prefix=\"\"/>"
                        + "</setFormat>"
                        + "<union>"
                            + "<intersect>"
                                + "<where facetLevel=\"2\" include=\"0\"/><where facetLevel=\"1\" include=\"0\"/>"
                            + "</intersect>"
                        + "</union>"
                        + "</setCellProperties>"
                        + "<facetLevel gap=\"-0.5\" id=\"facetLevel1\" level=\"1\"/>"
                        + "<facetLevel gap=\"-0.5\" id=\"facetLevel2\" level=\"2\"/>"
            + "</facetLayout>"
            + "<interval id=\"interval\" name=\"Descriptive Statistics\" style=\"intervalstyle\"><labeling "
                    + "id=\"labeling_507\" style=\"labelingStyle\" textFrameStyle=\"labelingStyle2\" variable=\"cellContents\"/>"
            + "</interval>"
        + "</graph>"
        + "<style id=\"intervalstyle\" width=\"100%;;\"/>"
        + "<style id=\"labelingStyle\" />"
        + "<style id=\"labelingStyle2\" color=\"transparent\" color2=\"transparent\"/>"
        + "<style id=\"graphStyle4\" />"
        + "<style id=\"graphStyle5\" />"
        + "</visualization>";
    
}
