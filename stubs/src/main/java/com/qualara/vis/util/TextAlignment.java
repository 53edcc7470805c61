/* Plain stand-in for the visualization engine (com.qualara.vis.util): text alignment values carried by items, and the
 * REFERENCE attribute that marks footnote-marker characters (its value is the footnote's reference id). */
package com.qualara.vis.util;

import java.text.AttributedCharacterIterator;

public class TextAlignment extends AttributedCharacterIterator.Attribute {
    public static final TextAlignment LEFT = new TextAlignment("left", 0);
    public static final TextAlignment RIGHT = new TextAlignment("right", 1);
    public static final TextAlignment CENTER = new TextAlignment("center", 2);
    public static final TextAlignment MIXED = new TextAlignment("mixed", 3);
    public static final TextAlignment DECIMAL = new TextAlignment("decimal", 4);
    /** Attribute of footnote-marker characters; the value is the reference id (String). */
    public static final TextAlignment REFERENCE = new TextAlignment("reference", -1);

    private final int value;

    protected TextAlignment(String name, int value) {
        super(name);
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
