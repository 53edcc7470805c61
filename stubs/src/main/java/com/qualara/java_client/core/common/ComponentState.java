/* Plain stand-in for the host client's component state (com.qualara.java_client.core.common.ComponentState):
 * text direction is left to right, so no bidirectional text handling; the output language is the default locale. */
package com.qualara.java_client.core.common;

import java.util.Locale;

public class ComponentState {
    /** Base text direction: 0 = left to right (1 would be right to left). */
    public static int getBTD() {
        return 0;
    }

    /** Whether an explicit bidirectional direction is set: never, text is shown as it is. */
    public static boolean isBtdRtlOrLtr() {
        return false;
    }

    public static String prepareStringForBidiRendering(String text) {
        return text;
    }

    /** The text without Unicode direction marks (LRM, RLM, embeddings and overrides). */
    public static String removeBidiDirectionMarks(String text) {
        return text == null ? null : text.replaceAll("[\u200E\u200F\u202A-\u202E]", "");
    }

    /** Locale of the output language. */
    public static Locale getOLangLocale() {
        return Locale.getDefault();
    }
}
