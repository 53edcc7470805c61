/* Plain stand-in for the visualization engine (com.qualara.vis.util): colour helper. */
package com.qualara.vis.util;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;

public class NamedColor {
    private NamedColor() {
    }

    /** The colour of a paint: the paint itself when it is a Color, the first colour of a gradient, else black. */
    public static Color getMainColor(Paint paint) {
        if (paint instanceof Color) {
            return (Color) paint;
        }
        if (paint instanceof GradientPaint) {
            return ((GradientPaint) paint).getColor1();
        }
        return Color.black;
    }
}
