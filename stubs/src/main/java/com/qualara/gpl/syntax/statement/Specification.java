/* Plain stand-in for the GPL chart language's parse result (com.qualara.gpl.syntax.statement.Specification): the
 * statements of a GPL text, each a keyword (SOURCE, DATA, COORD, GUIDE, SCALE, ELEMENT) and its body. */
package com.qualara.gpl.syntax.statement;

import java.util.ArrayList;
import java.util.List;

public class Specification {
    private final List<String[]> mStatements;

    /** @param statements pairs {keyword, body}, in the order of the text */
    public Specification(List<String[]> statements) {
        mStatements = statements;
    }

    /** Bodies of the statements with the keyword, in order. */
    public List<String> getStatements(String keyword) {
        List<String> bodies = new ArrayList<String>();
        for (String[] s : mStatements) {
            if (s[0].equals(keyword)) {
                bodies.add(s[1]);
            }
        }
        return bodies;
    }
}
