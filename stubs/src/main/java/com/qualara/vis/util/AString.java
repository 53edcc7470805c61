/* Plain stand-in for the visualization engine (com.qualara.vis.util): an attributed string; toString() is the plain text. */
package com.qualara.vis.util;

import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

public class AString {
    private final AttributedString styled;
    private final String text;

    public AString(AttributedString styled) {
        this.styled = styled;
        StringBuilder sb = new StringBuilder();
        AttributedCharacterIterator it = styled.getIterator();
        for (char c = it.first(); c != AttributedCharacterIterator.DONE; c = it.next()) {
            sb.append(c);
        }
        this.text = sb.toString();
    }

    public AttributedCharacterIterator getIterator() {
        return styled.getIterator();
    }

    @Override
    public String toString() {
        return text;
    }
}
