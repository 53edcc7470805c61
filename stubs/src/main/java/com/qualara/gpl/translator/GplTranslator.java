/* Plain stand-in for the GPL chart language's translator (com.qualara.gpl.translator.GplTranslator): turns the GPL
 * statements into a small chart visualization: the userSource, a sourceVariable per DATA statement, a graph whose
 * coordinates (COORD) hold an axis per labelled GUIDE axis, the ELEMENT (interval, line, point, area; its functions
 * as attributes), and a legend container per GUIDE legend. SCALE statements are not translated. */
package com.qualara.gpl.translator;

import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.vis.specification.VisualizationSpecification;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GplTranslator {
    private static final Pattern LABEL = Pattern.compile("label\\(\"(.*)\"\\)");
    private static final Pattern DIM = Pattern.compile("dim\\((\\d+)\\)");

    public VisualizationSpecification getVisualizationSpecification(Specification gpl) throws Exception {
        StringBuilder x = new StringBuilder("<visualization xmlns=\"" + VisualizationSpecification.NAMESPACE
                + "\" id=\"chart\" version=\"2.5\" lang=\"" + Locale.getDefault().getLanguage() + "\">\n");
        Map<String, String> sources = new HashMap<String, String>();
        for (String body : gpl.getStatements("SOURCE")) {
            int eq = body.indexOf('=');
            String id = arguments(body.substring(eq + 1)).get("id");
            sources.put(body.substring(0, eq).trim(), unquote(id));
            x.append("  <userSource id=\"").append(xml(unquote(id))).append("\"/>\n");
        }
        for (String body : gpl.getStatements("DATA")) {
            int eq = body.indexOf('=');
            Map<String, String> args = arguments(body.substring(eq + 1));
            String source = sources.get(args.get("source"));
            x.append("  <sourceVariable id=\"").append(xml(body.substring(0, eq).trim()))
                    .append("\" categorical=\"").append(body.contains("unit.category()"))
                    .append("\" source=\"").append(xml(source == null ? args.get("source") : source))
                    .append("\" sourceName=\"").append(xml(unquote(args.get("name")))).append("\"/>\n");
        }
        x.append("  <graph id=\"graph\">\n");
        x.append("    <location id=\"graphLeft\" method=\"fixed\" part=\"left\" value=\"0%\"/>\n");
        x.append("    <location id=\"graphTop\" method=\"fixed\" part=\"top\" value=\"0%\"/>\n");
        x.append("    <location id=\"graphBottom\" method=\"fixed\" part=\"bottom\" value=\"100%\"/>\n");
        x.append("    <coordinates id=\"coordinates\"");
        for (String body : gpl.getStatements("COORD")) {
            x.append(" type=\"").append(xml(name(body))).append('"').append(attributes(body));
        }
        x.append(">\n");
        List<String> legends = new ArrayList<String>();
        for (String body : gpl.getStatements("GUIDE")) {
            Matcher label = LABEL.matcher(body);
            Matcher dim = DIM.matcher(body);
            if (!label.find()) {
                continue;
            }
            if (name(body).equals("legend")) {
                legends.add(label.group(1));
            } else if (name(body).equals("axis") && dim.find()) {
                String id = "axis" + dim.group(1);
                x.append("      <axis id=\"").append(id).append("\" dimension=\"").append(dim.group(1)).append("\">\n");
                x.append("        <label id=\"").append(id).append("Label\"><text id=\"").append(id).append("Text\">")
                        .append(xml(label.group(1))).append("</text></label>\n");
                x.append("        <majorTicks id=\"").append(id).append("Ticks\"/>\n      </axis>\n");
            }
        }
        x.append("    </coordinates>\n");
        int n = 0;
        for (String body : gpl.getStatements("ELEMENT")) {
            String[] type = name(body).split("\\.", 2);
            x.append("    <").append(type[0]).append(" id=\"element").append(++n).append('"');
            if (type.length > 1) {
                x.append(' ').append(type[1]).append("=\"true\"");
            }
            x.append(attributes(body)).append("/>\n");
        }
        x.append("  </graph>\n");
        for (int i = 0; i < legends.size(); i++) {
            String id = "legend" + (i + 1);
            x.append("  <container id=\"").append(id).append("Container\">\n");
            x.append("    <location id=\"").append(id).append("Right\" method=\"fixed\" part=\"right\" value=\"100%\"/>\n");
            x.append("    <location id=\"").append(id).append("Width\" method=\"sizeToContent\" part=\"width\"/>\n");
            x.append("    <legend id=\"").append(id).append("\">\n");
            x.append("      <location id=\"").append(id).append("Top\" method=\"fixed\" part=\"top\" value=\"0%\"/>\n");
            x.append("      <label id=\"").append(id).append("Label\"><text id=\"").append(id).append("Text\">")
                    .append(xml(legends.get(i))).append("</text></label>\n    </legend>\n  </container>\n");
        }
        x.append("</visualization>\n");
        return new VisualizationSpecification(new StringReader(x.toString()));
    }

    /** Name of a call: "interval.stack(...)" -> "interval.stack". */
    private static String name(String call) {
        int p = call.indexOf('(');
        return (p < 0 ? call : call.substring(0, p)).trim();
    }

    /** The top-level arguments of a call, each "f(v)" as f -> v ("f" alone as f -> ""). */
    private static Map<String, String> arguments(String call) {
        Map<String, String> args = new LinkedHashMap<String, String>();
        int open = call.indexOf('(');
        int end = call.lastIndexOf(')');
        if (open < 0 || end < open) {
            return args;
        }
        String inner = call.substring(open + 1, end);
        int depth = 0;
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i <= inner.length(); i++) {
            char ch = i < inner.length() ? inner.charAt(i) : ',';
            if (ch == '"') {
                quoted = !quoted;
            } else if (!quoted && ch == '(') {
                depth++;
            } else if (!quoted && ch == ')') {
                depth = Math.max(0, depth - 1);
            } else if (!quoted && depth == 0 && ch == ',') {
                String arg = inner.substring(start, Math.min(i, inner.length())).trim();
                int p = arg.indexOf('(');
                if (!arg.isEmpty()) {
                    args.put(p < 0 ? arg : arg.substring(0, p).trim(), p < 0 ? "" : arg.substring(p + 1, close(arg, p)).trim());
                }
                start = i + 1;
            }
        }
        return args;
    }

    /** Index of the parenthesis that closes the one at open (or the end of the text). */
    private static int close(String s, int open) {
        int depth = 0;
        for (int i = open; i < s.length(); i++) {
            depth += s.charAt(i) == '(' ? 1 : s.charAt(i) == ')' ? -1 : 0;
            if (depth == 0) {
                return i;
            }
        }
        return s.length();
    }

    /** The arguments of a call written as XML attributes. */
    private static String attributes(String call) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : arguments(call).entrySet()) {
            if (e.getKey().matches("[A-Za-z_][\\w.-]*")) {
                sb.append(' ').append(e.getKey()).append("=\"").append(xml(e.getValue())).append('"');
            }
        }
        return sb.toString();
    }

    private static String unquote(String s) {
        return s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
