/* Replacement for the qualara shared table-export library (com.qualara.shared.export.table_export.rtf): RTF escaping of
   strings: backslash and braces are escaped, characters beyond ASCII become \\uN? escapes, tabs and line breaks become
   \\tab and \\line; and the reverse for decorated text. */
package com.qualara.shared.export.table_export.rtf;

/**
 * RTF string escaping.
 */
public class SpssRtfUtil {

    /**
     * @param s any text (markup such as HTML passes through, as it uses none of the escaped characters)
     * @return the text with RTF escapes: \\ \{ \} and \\uN? for non-ASCII characters
     */
    public static String getRtfDecoratedStr(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '{' || c == '}') {
                sb.append('\\').append(c);
            } else if (c > 127) {
                sb.append("\\u").append((int) (short) c).append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * @param s plain text
     * @return the text for an RTF paragraph: escaped, with tabs and line breaks as RTF control words
     */
    public static String getRtfText(String s) {
        return getRtfDecoratedStr(s).replace("\r\n", "\n").replace("\t", "\\tab ").replace("\n", "\\line ");
    }

    /**
     * Undoes getRtfDecoratedStr.
     * @param s decorated text
     * @return the plain text
     */
    public static String getPlainStr(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(i + 1);
                if (n == '\\' || n == '{' || n == '}') {
                    sb.append(n);
                    i++;
                    continue;
                }
                int end = i + 2;
                if (n == 'u') {
                    while (end < s.length() && (Character.isDigit(s.charAt(end)) || (end == i + 2 && s.charAt(end) == '-'))) {
                        end++;
                    }
                    if (end > i + 2 && end < s.length() && s.charAt(end) == '?') {
                        sb.append((char) Integer.parseInt(s.substring(i + 2, end)));
                        i = end;
                        continue;
                    }
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
