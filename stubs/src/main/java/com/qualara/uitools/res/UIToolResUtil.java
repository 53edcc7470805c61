/* Replacement for the qualara UI toolkit's resource helper (com.qualara.uitools.res): the host locale used for number
   formats, and the few texts of the toolkit's own bundle (dialog buttons, messages). */
package com.qualara.uitools.res;

import java.util.Locale;
import java.util.Map;

/**
 * Resources of the UI toolkit.
 */
public class UIToolResUtil
{
    /** The toolkit's own texts, by key. */
    private static final Map<String, String> TEXTS = Map.of(
        "IDS_DIMENSIONS_VARTYPE_NONE", "None",
        "IDS_CANCEL", "Cancel",
        "IDS_HELP", "Help",
        "IDS_OUT_OF_MEMORY", "There is not enough memory to complete this operation. Close some windows and try again.",
        "IDS_OUT_OF_MEMORY_TITLE", "Out of Memory",
        "IDS_HELP_TITLE", "Help",
        "IDS_HELP_TOPIC", "Help topic \"%s\" (%s) was requested. No help system is installed.",
        "IDS_TRANSPARENT", "Transparent",
        "IDS_MORE_COLORS", "More Colors...");

    /**
     * @return the locale of the host application for number formats: the system property
     *         <code>qualara.locale</code> (a language tag such as "de-DE") if set, else the JVM's format locale.
     */
    public static Locale getSPSSLocale()
    {
        String tag = System.getProperty("qualara.locale");
        return (tag != null && tag.length() > 0) ? Locale.forLanguageTag(tag) : Locale.getDefault(Locale.Category.FORMAT);
    }

    /**
     * @param key the key of a toolkit text
     * @return the text, or the key itself when the toolkit has no text for it
     */
    public static String getString(String key)
    {
        String text = TEXTS.get(key);
        return text != null ? text : key;
    }
}
