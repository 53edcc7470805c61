/* Replacement for the qualara UI toolkit's drawing and measurement helpers (com.qualara.uitools.util). */
package com.qualara.uitools.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Screen resolution and measurement units. Unit types: 0 points, 1 inches, 2 centimeters (the order of
 * {@link IOptionConstants#OUTPUT_MEASUREMENT_SYSTEM_VALUES}), 3 pixels of the table image (96 per inch).
 */
public class DrawUtil
{
    private static final String[] UNITS = {"pt", "in", "cm"};
    /** Points per unit, for unit types 0 to 3. */
    private static final double[] POINTS_PER_UNIT = {1.0, 72.0, 72.0 / 2.54, 72.0 / 96.0};

    /** @return the screen resolution in dots per inch (96 without a display) */
    public static int getDPI()
    {
        if (GraphicsEnvironment.isHeadless())
        {
            return 96;
        }
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /**
     * @param measurementSystem a value of {@link IOptionConstants#OUTPUT_MEASUREMENT_SYSTEM_VALUES}
     * @return its unit type: 0 points (also for unknown values), 1 inches, 2 centimeters
     */
    public static int getMeasurementUnitType(String measurementSystem)
    {
        String[] values = IOptionConstants.OUTPUT_MEASUREMENT_SYSTEM_VALUES;
        for (int i = 0; i < values.length; i++)
        {
            if (values[i].equals(measurementSystem))
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * @param measurementSystem a value of {@link IOptionConstants#OUTPUT_MEASUREMENT_SYSTEM_VALUES}
     * @return the unit written after numbers: "pt", "in" or "cm"
     */
    public static String getMeasurementUnit(String measurementSystem)
    {
        return UNITS[getMeasurementUnitType(measurementSystem)];
    }

    /**
     * Converts a value between unit types.
     *
     * @param value the value
     * @param fromType the unit type of the value (0 pt, 1 in, 2 cm, 3 px)
     * @param toType the unit type wanted (0 pt, 1 in, 2 cm, 3 px)
     * @return the value in the wanted unit
     */
    public static float convertToUserValue(float value, int fromType, int toType)
    {
        return (float)(value * POINTS_PER_UNIT[fromType] / POINTS_PER_UNIT[toType]);
    }
}
