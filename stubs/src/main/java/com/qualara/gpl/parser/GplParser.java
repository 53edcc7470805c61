/* Plain stand-in for the GPL chart language's parser (com.qualara.gpl.parser.GplParser): splits GPL text into its
 * statements, one a line, "KEYWORD: body". */
package com.qualara.gpl.parser;

import com.qualara.gpl.syntax.statement.Specification;

import java.util.ArrayList;
import java.util.List;

public class GplParser {
    public Specification parse(String gpl) {
        List<String[]> statements = new ArrayList<String[]>();
        for (String line : gpl.split("\r?\n")) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            int colon = line.indexOf(':');
            if (colon <= 0) {
                throw new IllegalArgumentException("GPL statement without keyword: " + line);
            }
            statements.add(new String[] {line.substring(0, colon).trim(), line.substring(colon + 1).trim()});
        }
        return new Specification(statements);
    }
}
