/*
 * Parses a fixed XML table of six data rows, three row categories crossed with two column
 * categories, into a VisualizationSpecification for previews. Unlike GeneralPreview it takes no
 * localized strings and keeps no cache: each call parses the constant anew.
 */
package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.pivottable.util.PvtLogger;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.IOException;
import java.io.StringReader;

/**
 * Builds a small fixed sample table visualization for previews.
 */
public class PropGeneralPreview {

	/**
	 * Used verbatim with no MessageFormat step, so braces or quotes may be added freely. Each data
	 * row holds three values to match names and types. Facet level 1 is the column header drawn on
	 * the opposite side and level 2 the row header, and the label frame fills the 20 pixels above
	 * the graph, whose top is fixed at 20px.
	 */
	private static String sXml =
      "<visualization xmlns=\"http://xml.qualara.com/visualization\" id=\"table1\" version=\"2.2\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
      "xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.2.xsd\">" +
      "<embeddedSource id=\"table\">" +
      "<names>row1;column1;value</names>" +
      "<types>string;string;string</types>" +
      "<row>North East;Count;582</row>" +
      "<row>North East;Mean;37</row>" +
      "<row>South East;Count;307</row>" +
      "<row>South East;Mean;46</row>" +
      "<row>West;Count;375</row>" +
      "<row>West;Mean;40</row>" +
      "</embeddedSource>" +
      "<sourceVariable categorical=\"true\" id=\"row1\" source=\"table\" sourceName=\"row1\" />" +
      "<sourceVariable categorical=\"true\" id=\"column1\" source=\"table\" sourceName=\"column1\" />" +
      "<sourceVariable categorical=\"true\" id=\"value\" source=\"table\" sourceName=\"value\" />" +
      "<intervalDomain date=\"false\" id=\"d\">" +
      "<range exact=\"false\" max=\"1\" min=\"0\" />" +
      "</intervalDomain>" +
      "<graph>" +
      "<location method=\"fixed\" part=\"left\" value=\"0px\" />" +
      "<location method=\"fixed\" part=\"right\" value=\"220px\" />" +
      "<location method=\"fixed\" part=\"top\" value=\"20px\" />" +
      "<location method=\"fixed\" part=\"bottom\" value=\"200px\" />" +
      "<coordinates />" +
      "<faceting method=\"cross\">" +
      "<cross>" +
      "<variableReference ref=\"column1\" />" +
      "<variableReference ref=\"row1\" />" +
      "</cross>" +
      "</faceting>" +
      "<facetLayout topDown=\"false\">" +
      "<facetLevel gap=\"-0.5px\" level=\"1\">" +
      "<axis opposite=\"true\">" +
      "<label><text>Column Heading</text></label>" +
      "<majorTicks length=\"1px\">" +
      "<gridline />" +
      "</majorTicks>" +
      "</axis>" +
      "</facetLevel>" +
      "<facetLevel gap=\"-0.2px\" level=\"2\">" +
      "<axis>" +
      "<label><text>Row Heading</text></label>" +
      "<majorTicks length=\"1px\" />" +
      "</axis>" +
      "</facetLevel>" +
      "</facetLayout>" +
      "<interval>" +
      "<labeling variable=\"value\" />" +
      "</interval>" +
      "</graph>" +
      "<labelFrame>" +
      "<location method=\"fixed\" part=\"top\" value=\"0px\" />" +
      "<location method=\"fixed\" part=\"bottom\" value=\"20px\" />" +
      "<label><text>Notes</text></label>" +
      "</labelFrame>" +
      "</visualization>";

	/**
	 * Returns a new object on every call, so callers may modify it without affecting other
	 * previews; on IOException or VisualizationException the stack trace is logged and null is
	 * returned, so callers must check for null.
	 */
	public static VisualizationSpecification getPreviewSpec() {
		VisualizationSpecification spec = null;
		try {
				spec = new VisualizationSpecification( new StringReader(sXml));
		}
		catch (IOException e) {
			PvtLogger.printStackTrace(e);
		}
		catch (VisualizationException e) {
			PvtLogger.printStackTrace(e);
		}
	return spec;
	}
}
