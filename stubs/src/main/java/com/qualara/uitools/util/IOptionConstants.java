/* Replacement for the qualara UI toolkit's option constants (com.qualara.uitools.util): the values of the
   "measurement_system" preference. */
package com.qualara.uitools.util;

/**
 * Values of the user options.
 */
public interface IOptionConstants
{
    /** Measurement systems: [0] points, [1] inches, [2] centimeters (the order gives the unit type of {@link DrawUtil}). */
    String[] OUTPUT_MEASUREMENT_SYSTEM_VALUES = {"points", "inches", "centimeters"};
}
