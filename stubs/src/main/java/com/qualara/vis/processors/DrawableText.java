/* Plain stand-in for the visualization engine (com.qualara.vis.processors): a styled text run and its baseline origin. */
package com.qualara.vis.processors;

import java.text.AttributedCharacterIterator;

public class DrawableText {
    private final AttributedCharacterIterator text;
    private final float x;
    private final float y;

    public DrawableText(AttributedCharacterIterator text, float x, float y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public AttributedCharacterIterator getText() {
        return text;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
