/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): turns the colour
   strings of the spec and of table looks ("#rrggbb", "#rgb", "transparent", "rgb(r,g,b)", colour names) into Colors and
   back, in the spec model's XML form. */
package com.qualara.shared.export.table_look;

import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;

/**
 * Colour string decoding.
 */
public class ColorDecoder {

    /**
     * @param s a colour string
     * @return the colour, or null when the string is null or not a colour
     */
    public static Color getColor(String s) {
        return StyleSpecification.parseColor(s);
    }

    /**
     * @param c a colour
     * @return "#rrggbb", "transparent" for a fully transparent colour, or null for null
     */
    public static String toString(Color c) {
        return StyleSpecification.colorToXml(c);
    }
}
