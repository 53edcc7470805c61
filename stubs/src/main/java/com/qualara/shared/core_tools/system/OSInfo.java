/* Replacement for the qualara shared core-tools library (com.qualara.shared.core_tools.system): the operating system
   the program runs on, read from the os.name system property. */
package com.qualara.shared.core_tools.system;

import java.util.Locale;

/**
 * Operating system information.
 */
public class OSInfo {

    /** The operating system families the callers distinguish. */
    public enum OSType { WIN, MAC, LINUX, OTHER }

    /**
     * @return the family of the running operating system, from the os.name property
     */
    public static OSType getOSType() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("windows")) {
            return OSType.WIN;
        }
        if (name.startsWith("mac")) {
            return OSType.MAC;
        }
        if (name.contains("linux")) {
            return OSType.LINUX;
        }
        return OSType.OTHER;
    }
}
