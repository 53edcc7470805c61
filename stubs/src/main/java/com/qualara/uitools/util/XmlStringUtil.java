/* Replacement for the qualara UI toolkit's XML value helpers (com.qualara.uitools.util): numbers with units such as
   "12pt", "1.5in", "100%". */
package com.qualara.uitools.util;

/**
 * Helpers for measurement values written in XML.
 */
public class XmlStringUtil
{
    /**
     * @param value a value such as "12pt" or "12"
     * @return true if a unit (letters or %) follows the number
     */
    public static boolean hasUnit(String value)
    {
        if (value == null)
        {
            return false;
        }
        String v = value.trim();
        int end = numberEnd(v);
        return end > 0 && end < v.length();
    }

    /**
     * @param value a value such as "12pt", "10.50in" or "12.0"
     * @return the number without its unit and without trailing zero decimals ("12", "10.5", "12")
     */
    public static String getStrippedNumber(String value)
    {
        if (value == null)
        {
            return null;
        }
        String v = value.trim();
        String num = v.substring(0, numberEnd(v));
        if (num.indexOf('.') >= 0)
        {
            num = num.replaceAll("0+$", "");
            if (num.endsWith("."))
            {
                num = num.substring(0, num.length() - 1);
            }
        }
        return num;
    }

    /** @return the index just after the leading number (sign, digits, one decimal point) of v */
    private static int numberEnd(String v)
    {
        int i = 0;
        if (i < v.length() && (v.charAt(i) == '-' || v.charAt(i) == '+'))
        {
            i++;
        }
        boolean point = false;
        while (i < v.length() && (Character.isDigit(v.charAt(i)) || (v.charAt(i) == '.' && !point)))
        {
            point |= v.charAt(i) == '.';
            i++;
        }
        return i;
    }
}
