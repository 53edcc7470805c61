/*
 * Produces the sample pivot table that the general table-properties preview draws, by filling a
 * nine-level faceted XML template with localized strings and parsing it into a
 * VisualizationSpecification. Two independent specifications, the display preview and the
 * decorated display preview, live in static fields shared by every caller. Each getter builds its
 * own copy from the template on first request when asked to, the setters replace them, and reset
 * clears both so the next auto request rebuilds. The remaining helpers read facet levels by the
 * template's numbering, where levels 1 to 4 form the column header and 5 to 9 the row header.
 */
package com.qualara.pivottable.dialogs.table_properties;

import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;

/**
 *  Builds the sample table visualization shown in the general properties preview.
 */
public class GeneralPreview {
	/**
	 * Must equal the id attribute of the gridline under facet level 5 in the template, the level
	 * isInnerMost reports for rows; the constant and the template must be changed together.
	 */
	public static final String GRIDLINE_ROW_CAT_ID = "gridline5"; //gridline on row label for row category
	/**
	 * Must equal the id of the gridline under facet level 1, the level isInnerMost reports for
	 * columns; keep it in step with the template.
	 */
	public static final String GRIDLINE_COL_CAT_ID = "gridline1"; // gridline on col label for col category

	/**
	 * Static, so one display preview is shared by every caller; it is null until
	 * getDisplayPreviewSpec builds it with auto set or setDisplayPreviewSpec assigns it, and null
	 * again after reset. isFacetLevel6Visible reads it directly.
	 */
	private static VisualizationSpecification sDispalyPreviewSpec;
	/**
	 * Held apart from the display preview: each is parsed separately from the same template, so
	 * changes made to one do not appear in the other.
	 */
	private static VisualizationSpecification sDisplayDecoPreviewSpec;
	// {0} title, {1} caption, {2}/{3} footnotes, {4} layer variable, {5} layer category, {6} group label, {7} language
	private static String sXml =
	"<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?> " +
	"<visualization xmlns=\"http://xml.qualara.com/visualization\" lang=\"{7}\" style=\"visualizationStyle\" version=\"2.5\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
" xsi:schemaLocation=\"http://xml.qualara.com/visualization http://xml.qualara.com/visualization/vizml-2.5.xsd\">"  +
" <embeddedSource id=\"tableData\">" +
  //<names> specifies names of variables. This MUST exactly match the number of values in each row
  //<types> specifies the data type of variables. This again needs to match the number of values in each row.
 " <filter domain=\"layerDomain\" sourceName=\"{4}\" />" +
 "<names>{4};RowDimension0;RowGroup0;RowDimension1;ColumnDimension0;ColumnDimension1;Cell</names>" +
 " <types>string;string;string;string;string;string;string</types>" +
 " <row>{5};dddd1;0;cccc1;bbbb1;aaaa1;0</row>" +
 " <row>{5};dddd1;1;cccc2;bbbb1;aaaa1;88.6</row>" +
 "<row>{5};dddd2;2;cccc1;bbbb1;aaaa1;105</row>" +
 "<row>{5};dddd2;3;cccc2;bbbb1;aaaa1;11.42</row>" +
 "<row>{5};dddd3;4;cccc1;bbbb1;aaaa1;89.45</row>" +
 "<row>{5};dddd1;0;cccc1;bbbb1;aaaa2;abcd</row>" +
"<row>{5};dddd1;1;cccc2;bbbb1;aaaa2;abcd</row>" +
"<row>{5};dddd2;2;cccc1;bbbb1;aaaa2;abcd</row>" +
"<row>{5};dddd2;3;cccc2;bbbb1;aaaa2;abcd</row>" +
"<row>{5};dddd3;4;cccc1;bbbb1;aaaa2;abcd</row>" +
"<row>{5};dddd1;0;cccc1;bbbb2;aaaa1;212.4</row>" +
"<row>{5};dddd1;1;cccc2;bbbb2;aaaa1;83.65</row>" +
"<row>{5};dddd2;2;cccc1;bbbb2;aaaa1;58.53</row>" +
"<row>{5};dddd2;3;cccc2;bbbb2;aaaa1;205</row>" +
"<row>{5};dddd3;4;cccc1;bbbb2;aaaa1;30.0</row>" +
"<row>{5};dddd1;0;cccc1;bbbb2;aaaa2;abcd</row>" +
"<row>{5};dddd1;1;cccc2;bbbb2;aaaa2;abcd</row>" +
"<row>{5};dddd2;2;cccc1;bbbb2;aaaa2;abcd</row>" +
"<row>{5};dddd2;3;cccc2;bbbb2;aaaa2;abcd</row>" +
"<row>{5};dddd3;4;cccc1;bbbb2;aaaa2;abcd</row>" +
"</embeddedSource>" +
"<derivedVariable categorical=\"true\" id=\"outerRow\" value=\"constant(dddd)\" />" +
"<derivedVariable categorical=\"true\" id=\"innerRow\" value=\"constant(cccc)\" />" +
"<derivedVariable categorical=\"true\" id=\"innerColumn\" value=\"constant(aaaa)\" />" +
"<derivedVariable categorical=\"true\" id=\"outerColumn\" value=\"constant(bbbb)\" />" +
"<sourceVariable categorical=\"true\" id=\"RowDimension0\" label=\"dddd\" source=\"tableData\" sourceName=\"RowDimension0\"/>" +
"<sourceVariable categorical=\"true\" id=\"RowDimension1\" label=\"cccc\" source=\"tableData\" sourceName=\"RowDimension1\"/>" +
"<sourceVariable categorical=\"true\" id=\"ColumnDimension0\" label=\"bbbb\" source=\"tableData\" sourceName=\"ColumnDimension0\"/>" +
"<sourceVariable categorical=\"true\" id=\"ColumnDimension1\" label=\"aaaa\" source=\"tableData\" sourceName=\"ColumnDimension1\"/>" +
"<sourceVariable categorical=\"true\" id=\"RowGroup0\" label=\"group\" source=\"tableData\" sourceName=\"RowGroup0\"/>" +
"<derivedVariable categorical=\"true\" id=\"RowGroup0map\" value=\"map(RowGroup0)\"><format><relabel from=\"0\" to=\"\" /><relabel from=\"1\" to=\"{6}\" /></format><valueMapEntry from=\"0;1\" to=\"0\" /><valueMapEntry from=\"2;3;4\" to=\"1\" /></derivedVariable>" +
"<sourceVariable categorical=\"true\" id=\"Cell\" source=\"tableData\" sourceName=\"Cell\"/>" +
"<categoricalDomain id=\"layerDomain\">" +
   "<categories>{5}</categories>" +
    "</categoricalDomain>" +

"<graph id=\"graph\" cellStyle=\"cellStyle\" style=\"graphStyle\">" +
"<location method=\"attach\" part=\"top\" target=\"layerLabelFrame\" />" +
"<location method=\"attach\" part=\"bottom\" target=\"captionAndFootnotes\" />" +
"<location method=\"fixed\" part=\"left\" value=\"2%\" />" +
 "<location method=\"fixed\" part=\"right\" value=\"98%\" />" +
  "<coordinates />" +

 "<faceting>" +
"<cross>" +
"<nest>" +
"<variableReference ref=\"ColumnDimension1\" />" +
"<variableReference ref=\"innerColumn\" />" +
"<variableReference ref=\"ColumnDimension0\" />" +
"<variableReference ref=\"outerColumn\" />" +
"</nest>" +
"<nest>" +
"<variableReference ref=\"RowDimension1\" />" +
"<variableReference ref=\"innerRow\" />" +
"<variableReference ref=\"RowDimension0\" />" +
"<variableReference ref=\"RowGroup0map\" />" +
"<variableReference ref=\"outerRow\" />" +
"</nest>" +
"</cross>" +
"</faceting>" +
"<facetLayout>" +
// levels 1-4 are the column header, levels 5-9 the row header
"<tableLayout fitCells=\"both\" style=\"tableLayoutStyle\"/>" +
"<facetLevel gap=\"0pt\" level=\"1\">" +
  "<axis opposite=\"true\" style=\"axis1style\">" +
    "<majorTicks labelAngle=\"0\" length=\"0\" style=\"style1\" tickFrameStyle=\"tickFrameStyle1\">" +
      " <gridline id=\"gridline1\" zOrder=\"21\" style=\"gridlineStyle1\"/>" +
   "</majorTicks>" +
  "</axis></facetLevel>" +

"<facetLevel gap=\"0pt\" level=\"2\">" +
  "<axis opposite=\"true\" style=\"axis2style\">" +
  "<label style=\"label2style\" textFrameStyle=\"label2framestyle\"><text>aaaa</text></label>" +
   "<majorTicks labelAngle=\"0\" length=\"0\" style=\"style2\" tickFrameStyle=\"tickFrameStyle2\" >" +
      " <gridline zOrder=\"22\" style=\"gridlineStyle2\"/>" +
   "</majorTicks>" +
  "</axis></facetLevel>" +

"<facetLevel gap=\"0pt\" level=\"3\">" +
  "<axis opposite=\"true\" style=\"axis3style\">" +
   "<majorTicks labelAngle=\"0\" length=\"0\" style=\"style3\" tickFrameStyle=\"tickFrameStyle3\" >" +
      " <gridline zOrder=\"23\" style=\"gridlineStyle3\"/>" +
   "</majorTicks>" +
  "</axis></facetLevel>" +

"<facetLevel gap=\"0pt\" level=\"4\">" +
  "<axis opposite=\"true\" style=\"axis4style\">" +
  "<label style=\"label4style\" textFrameStyle=\"label4framestyle\"><text>bbbb</text></label>" +
   "<majorTicks labelAngle=\"0\" length=\"0\" style=\"style4\" tickFrameStyle=\"tickFrameStyle4\" >" +
     "<gridline zOrder=\"24\" style=\"gridlineStyle4\"/>" +
   "</majorTicks>" +
  "</axis></facetLevel>" +

"<facetLevel gap=\"0pt\" level=\"5\">" +
  "<axis style=\"axis5style\">" +
   "<majorTicks labelAngle=\"0\" length=\"0\" style=\"style5\" tickFrameStyle=\"tickFrameStyle5\" >" +
      "<gridline id=\"gridline5\" zOrder=\"25\" style=\"gridlineStyle5\"/>" +
   "</majorTicks>" +
  "</axis></facetLevel>" +

"<facetLevel gap=\"0pt\" level=\"6\">" +
  "<axis style=\"axis6style\">" +
  "<label style=\"label6style\" textFrameStyle=\"label6framestyle\"><text>cccc</text> " +
  "</label>" +
   "<majorTicks labelAngle=\"0\" length=\"0\" style=\"style6\" tickFrameStyle=\"tickFrameStyle6\" >" +
     "<gridline zOrder=\"26\" style=\"gridlineStyle6\"/>" +
   "</majorTicks>" +
  "</axis></facetLevel>" +

"<facetLevel gap=\"0pt\" level=\"7\">" +
  "<axis style=\"axis7style\">" +
   "<majorTicks labelAngle=\"0\" length=\"0\" style=\"style7\" tickFrameStyle=\"tickFrameStyle7\" >" +
     "<gridline zOrder=\"27\" style=\"gridlineStyle7\"/>" +
   "</majorTicks>" +
  "</axis></facetLevel>" +

  "<facetLevel gap=\"0pt\" level=\"8\">" +
  "<axis style=\"axis8style\">" +
   "<majorTicks labelAngle=\"0\" length=\"0\" style=\"style8\" tickFrameStyle=\"tickFrameStyle8\" >" +
     "<gridline zOrder=\"28\" style=\"gridlineStyle8\"/>" +
   "</majorTicks>" +
  "</axis></facetLevel>" +

  "<facetLevel gap=\"0pt\" level=\"9\">" +
  "<axis style=\"axis9style\">" +
  "<label style=\"label9style\" textFrameStyle=\"label9framestyle\"><text>dddd</text></label>" +
   "<majorTicks labelAngle=\"0\" length=\"0\" style=\"style9\" tickFrameStyle=\"tickFrameStyle9\" >" +
     "<gridline zOrder=\"29\" style=\"gridlineStyle9\"/>" +
   "</majorTicks>" +
  "</axis></facetLevel>" +

"</facetLayout>" +
"<interval style=\"intervalstyle\">" +
"<labeling variable=\"Cell\" style=\"intervallabelstyle\"/>" +
"</interval>" +
"</graph>" +

"<labelFrame id=\"title\" style=\"titlestyle\">" +
" <location id=\"location_2884\" method=\"fixed\" part=\"top\" value=\"0%\" />" +
"<location id=\"location_2885\" method=\"sizeToContent\" part=\"height\" />" +
"<label id=\"label_2886\" purpose=\"title\" style=\"titleLabelStyle\">" +
"<text id=\"text_2887\">{0}</text>" +   //table title
"<text definesReference=\"1\" id=\"text1_title\" position=\"superscript\">a</text>" +
"<text definesReference=\"2\" id=\"text2_title\" position=\"superscript\">,b</text>" +
"</label>" +
"</labelFrame>" +
// layer label
"<labelFrame id=\"layerLabelFrame\" style=\"layerLabelFramestyle\">"+

"<location id=\"location_1413\" method=\"sizeToContent\" part=\"height\" />" +
"<location id=\"location_1414\" method=\"attach\" part=\"top\" target=\"title\" />" +

"<label id=\"label\" purpose=\"layer\" style=\"labelstyle\" textFrameStyle=\"labelTextFramestyle\">" +
"<descriptionGroup id=\"descriptionGroup_1416\" separator=\"&#xA; \" target=\"tableData\">" +
"<description id=\"description_1417\" name=\"filterVariable\" />" + //Layer variable name
"<text id=\"text_1418\">:</text>" +
"<description id=\"description_1419\" name=\"filterDomain\" />" +   //Layer category
"</descriptionGroup>" +
"</label>" +
"</labelFrame>" +

"<container id=\"captionAndFootnotes\" style=\"captionAndFootnotesstyle\">" +
"<location method=\"fixed\" part=\"height\" value=\"70px\" />" +
"<location method=\"fixed\" part=\"bottom\" value=\"100%\" />" +
"<labelFrame id=\"caption\" style=\"captionstyle\">" +
"<location method=\"fixed\" part=\"top\" value=\"0%\" />" +
"<location method=\"sizeToContent\" part=\"height\" />" +
"<location method=\"attach\" part=\"bottom\" target=\"footnote_0\" />" +
"<label purpose=\"footnote\" style=\"captiontitleStyle\">" +
"<text>{1}</text>" + //caption
"</label>" +
"</labelFrame>" +
"<labelFrame id=\"footnote_0\" style=\"footnote_0style\">" +
"<location method=\"sizeToContent\" part=\"height\" />" +
"<location method=\"attach\" part=\"bottom\" target=\"footnote_1\" />" +
"<label purpose=\"footnote\" style=\"footnote_0labelstyle\">" +
"<text usesReference=\"1\">a. </text>" +   //marker of reference 1
"<text usesReference=\"1\">{2}</text>" +     //text of reference 1
"</label>" +
"</labelFrame>" +
"<labelFrame id=\"footnote_1\" style=\"footnote_1style\">" +
"<location method=\"sizeToContent\" part=\"height\" />" +
"<location method=\"fixed\" part=\"bottom\" value=\"100%\" />" +
"<label purpose=\"footnote\" style=\"footnote_1labelstyle\">" +
"<text usesReference=\"2\">b. </text>" +     //marker of reference 2
"<text usesReference=\"2\">{3}</text>" +
"</label>" +
"</labelFrame>" +
"</container>" +
"<style id=\"intervalstyle\" color2=\"transparent\" />" +
"<style id=\"intervallabelstyle\"/>" +
"<style id=\"visualizationStyle\" color2=\"black\"/>" +
  "<style id=\"graphStyle\" color=\"white\" color2=\"black\" />" +
 "<style id=\"cellStyle\" color2=\"transparent\" border-top=\"none\" border-bottom=\"none\" border-right=\"none\" border-left=\"none\" width=\"100%,44pt,72pt\" />" +
"<style id=\"layerLabelFramestyle\" color2=\"transparent\" />"+
 "<style id=\"labelstyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"6pt\"  labelLocationHorizontal=\"negative\" labelLocationVertical=\"positive\" margin-bottom=\"1pt\"  margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\" />" +
"<style id=\"labelTextFramestyle\" color2=\"transparent\" />"+
"<style id=\"titlestyle\" />"+
 "<style id=\"titleLabelStyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"6pt\" font-weight=\"bold\"  labelLocationHorizontal=\"center\" labelLocationVertical=\"center\"  margin-bottom=\"6pt\" margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\" />" +
"<style id=\"captionAndFootnotesstyle\" />" +
"<style id=\"captionstyle\" />" +
 "<style id=\"captiontitleStyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"6pt\"  labelLocationHorizontal=\"negative\" labelLocationVertical=\"positive\" margin-bottom=\"1pt\"  margin-left=\"6pt\" margin-right=\"8pt\" margin-top=\"1pt\" />" +
 "<style id=\"axis1style\" color=\"transparent\"/>" +
  "<style id=\"axis2style\" color=\"transparent\"/>" +
  "<style id=\"axis3style\" color=\"transparent\"/>" +
  "<style id=\"axis4style\" color=\"transparent\"/>" +
  "<style id=\"axis5style\" color=\"transparent\"/>" +
  "<style id=\"axis6style\" color=\"transparent\"/>" +
  "<style id=\"axis7style\" color=\"transparent\"/>" +
  "<style id=\"axis8style\" color=\"transparent\"/>" +
  "<style id=\"axis9style\" color=\"transparent\"/>" +
  "<style id=\"label2style\" />" +
   "<style id=\"label2framestyle\" color2=\"transparent\" />" +
    "<style id=\"label4style\" />" +
   "<style id=\"label4framestyle\" color2=\"transparent\" />" +
  "<style id=\"label6style\" labelAngle=\"0\"/>" +
  "<style id=\"label6framestyle\" color2=\"transparent\" />" +
   "<style id=\"label9style\" labelAngle=\"0\"/>" +
   "<style id=\"label9framestyle\" color2=\"transparent\" />" +
  "<style id=\"tickFrameStyle1\" color2=\"transparent\"/>" +
  "<style id=\"tickFrameStyle2\" color2=\"transparent\"/>" +
  "<style id=\"tickFrameStyle3\" color2=\"transparent\"/>" +
  "<style id=\"tickFrameStyle4\" color2=\"transparent\"/>" +
   "<style color2=\"transparent\" id=\"tickFrameStyle5\" />" +
   "<style color2=\"transparent\" id=\"tickFrameStyle6\" />" +
   "<style color2=\"transparent\" id=\"tickFrameStyle7\" />" +
   "<style color2=\"transparent\" id=\"tickFrameStyle8\" />" +
   "<style color2=\"transparent\" id=\"tickFrameStyle9\" />" +
  "<style id=\"style1\" />" +
  "<style id=\"style2\" visible=\"false\" />" +
  "<style id=\"style3\" />" +
    "<style id=\"style4\" visible=\"false\" />" +
  "<style id=\"style5\" />" +
   "<style id=\"style6\" visible=\"false\" />" +
	"<style id=\"style7\" />" +
  "<style id=\"style8\" />" +
  "<style id=\"style9\" visible=\"false\" />" +
  "<style id=\"footnote_0style\" />" +
  "<style id=\"footnote_1style\" />" +
  "<style id=\"footnote_0labelstyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"6pt\"  labelLocationHorizontal=\"negative\" labelLocationVertical=\"positive\" margin-bottom=\"2pt\"  margin-left=\"18pt\" margin-right=\"18pt\" margin-top=\"2pt\" />" +
  "<style id=\"footnote_1labelstyle\" color=\"black\" color2=\"white\" font-family=\"Arial\" font-size=\"6pt\"  labelLocationHorizontal=\"negative\" labelLocationVertical=\"positive\" margin-bottom=\"2pt\"  margin-left=\"18pt\" margin-right=\"18pt\" margin-top=\"2pt\" />"+
  "<style id=\"setStyleRowCatStyle\" />" +
  "<style id=\"setStyleColCatStyle\" />" +
  "<style id=\"setStyleRowDimStyle\" />" +
  "<style id=\"setStyleColDimStyle\" />" +
 "<style id=\"tableLayoutStyle\" />" +
   "<style id=\"gridlineStyle1\" />" +
    "<style id=\"gridlineStyle2\" />" +
     "<style id=\"gridlineStyle3\" />" +
     "<style id=\"gridlineStyle4\" />" +
     "<style id=\"gridlineStyle5\" />" +
      "<style id=\"gridlineStyle6\" />" +
     "<style id=\"gridlineStyle7\" />" +
     "<style id=\"gridlineStyle8\" />" +
      "<style id=\"gridlineStyle9\" />" +
"</visualization>";

    /**
     * With auto false nothing is built and the cached value is returned as is, possibly null; with
     * auto true the cached spec or a newly parsed one is returned.
     */
    public static VisualizationSpecification getDisplayPreviewSpec(boolean auto) {

        // The null test runs on every call, so if createPreviewSpec failed and returned null, the
        // next auto call tries again instead of keeping the failure.
        if (sDispalyPreviewSpec == null && auto) {
            sDispalyPreviewSpec = createPreviewSpec();
        }
        return sDispalyPreviewSpec;
    }

    /**
     * Same lazy pattern as getDisplayPreviewSpec but on its own field, so the first auto call here
     * parses a second, independent copy of the template.
     */
    public static VisualizationSpecification getDisplayDecoPreviewSpec(boolean auto) {

        if (sDisplayDecoPreviewSpec == null && auto) {
            sDisplayDecoPreviewSpec = createPreviewSpec();
        }
        return sDisplayDecoPreviewSpec;
    }

    /**
     * Replaces the cached display preview; passing null makes the next auto request rebuild it
     * from the template.
     */
    public static void setDisplayPreviewSpec(final VisualizationSpecification displaySpec) {

        sDispalyPreviewSpec = displaySpec;
    }

    /**
     * Replaces the cached decorated preview; null likewise triggers a rebuild on the next auto
     * request.
     */
    public static void setDisplayDecoPreviewSpec(final VisualizationSpecification displaySpec) {

        sDisplayDecoPreviewSpec = displaySpec;
    }

    /**
     * Returns a new specification on every call, or null when parsing throws; the exception is
     * only logged, so callers must cope with null.
     */
    public static VisualizationSpecification createPreviewSpec() {
        VisualizationSpecification spec = null;
        // One slot per placeholder {0} to {7} in the template; the indexes below must stay aligned
        // with those numbers.
        Object[] param = new Object[8];
        String title = PTResUtil.getString("PivotSampleTitle");
        param[0] = title;
        param[1] = PTResUtil.getString("PivotSampleCaption");
        param[2] = PTResUtil.getString("PivotSampleFootA");
        param[3] = PTResUtil.getString("PivotSampleFootB");

        param[4] = PTResUtil.getString("PivotSampleLayer");
        // The single layer category is the lowercased layer name plus 1, for example a layer label
        // of Region gives region1. It fills the first column of every data row and is the only
        // category of layerDomain, so every row falls in that one category. toLowerCase uses the
        // default locale.
        param[5] = param[4].toString().toLowerCase() + "1";
        // Fills {6}: the map on RowGroup0 sends values 0 and 1 to 0, relabelled to an empty
        // string, and 2, 3 and 4 to 1, relabelled to this text, so the rows under dddd2 and dddd3
        // share this group label while dddd1 gets none.
        param[6] = PTResUtil.getString("PivotSampleGroup");
        // Fills {7}, which becomes the lang attribute of the visualization element.
        param[7] = PTResUtil.getString("PivotSampleLang");

        // MessageFormat treats single quotes and braces in the pattern as syntax, so adding an
        // apostrophe or a literal brace to the template would change or break the substitution;
        // the arguments are inserted as given.
        String xml = MessageFormat.format(sXml, param);
        try {
            spec = new VisualizationSpecification(new StringReader(xml));
        }
        catch (IOException e) {
            // Both checked exceptions end the same way: the stack trace goes to PvtLogger and spec
            // stays null.
            PvtLogger.printStackTrace(e);
        }
        catch (VisualizationException e) {
            PvtLogger.printStackTrace(e);
        }
        return spec;
    }

    /**
     * Follows the template numbering, so any level above 4 counts as row header; for example level
     * 5 gives true and level 4 gives false.
     */
    public static boolean isOnRowHeader(FacetLevelSpecification facetSpec) {

        //Row header levels are 5 - 9
        return facetSpec.getLevel().intValue() > 4;
    }

    /**
     * Picks the first level of each header: level 5 for rows and level 1 for columns, the two
     * levels whose gridlines carry GRIDLINE_ROW_CAT_ID and GRIDLINE_COL_CAT_ID. For example level
     * 5 with onRow false gives false, since on the column side only level 1 matches.
     */
    public static boolean isInnerMost(FacetLevelSpecification facetSpec,
            boolean onRow) {
        int level = facetSpec.getLevel().intValue();
        return onRow ? level == 5 : level == 1;
    }

    /**
     * Checks only the display preview, not the decorated one; style6 is the major-tick style of
     * facet level 6, the row level that also carries the cccc label. An unset visible flag counts
     * as visible, but the template sets style6 to visible false, so a freshly built preview
     * returns false until that style is changed. The display preview must already exist, since the
     * field is dereferenced without a check.
     */
    public static boolean isFacetLevel6Visible() {
        // getSpecification looks the entry up by id; the cast relies on style6 still naming a
        // style element in the template.
        StyleSpecification spec = (StyleSpecification) GeneralPreview.sDispalyPreviewSpec
                .getSpecification("style6");
        return spec.getVisible() == null || spec.getVisible();
    }

    /**
     * Drops both cached previews so the next get call with auto set parses them again, reading the
     * resource strings afresh.
     */
    public static void reset() {
        sDispalyPreviewSpec = null;
        sDisplayDecoPreviewSpec = null;
    }
}
