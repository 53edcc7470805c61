/* Replacement for the qualara shared core-tools library (com.qualara.shared.core_tools.utils): converts font sizes between
   the logical size shown to the user (points, 72 a inch) and the physical size used for drawing (pixels, 96 a inch). */
package com.qualara.shared.core_tools.utils;

/**
 * Font size conversion between logical points and physical pixels.
 */
public class FontUtil {

    /** Pixels per inch of the drawing surface (the same as the spec model's px unit). */
    private static final float PIXELS_PER_INCH = 96f;
    /** Points per inch. */
    private static final float POINTS_PER_INCH = 72f;

    /**
     * @param logicalSize a font size in points as shown to the user
     * @return the same size in pixels
     */
    public static float logicalToPhysicalSize(float logicalSize) {
        return logicalSize * PIXELS_PER_INCH / POINTS_PER_INCH;
    }

    /**
     * @param physicalSize a font size in pixels
     * @return the same size in points as shown to the user
     */
    public static float physicalToLogicalSize(float physicalSize) {
        return physicalSize * POINTS_PER_INCH / PIXELS_PER_INCH;
    }
}
