/* Replacement for the visualization library's value formatter (com.qualara.vis.util.format): turns a cell or category value
   into its display text by a FormatSpecification: relabel from->to, then for numbers the fraction digits, grouping,
   decimal/grouping characters (separaterCharacters), scientific notation, prefix/suffix, and the plain affixes.
   Non-numbers are shown as they are after relabeling. Footnote-marker affixes (definesReference) are left to the caller,
   which draws them as marker runs. */
package com.qualara.vis.util.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.ScientificType;

public class Format {

    /** Fraction digits shown when the format sets no maximum. */
    private static final int DEFAULT_MAX_FRACTION = 15;

    private final FormatSpecification mSpec;
    private final Locale mLocale;

    /**
     * @param spec the format, or null for values as they are (numbers in plain notation)
     * @param locale gives the decimal and grouping characters unless the format's separaterCharacters does
     * @param context not used; callers pass null
     */
    public Format(FormatSpecification spec, Locale locale, Object context) {
        mSpec = spec;
        mLocale = locale == null ? Locale.getDefault() : locale;
    }

    /** The display text of value: a Number, or a String holding a number or a category. Null gives "". */
    public String format(Object value) {
        if (value == null) {
            return "";
        }
        String raw = value.toString();
        Double num = value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : parseNumber(raw);
        String text = null;
        if (mSpec != null) {
            for (RelabelSpecification r : mSpec.getRelabeling()) {
                if (matches(r.getFrom(), raw, num)) {
                    text = r.getTo() == null ? "" : r.getTo();
                    break;
                }
            }
        }
        if (text == null) {
            boolean dateTime = mSpec != null && mSpec.getBaseFormat() != null;
            text = num == null || num.isNaN() || num.isInfinite() || dateTime ? raw : formatNumber(num.doubleValue());
        }
        if (mSpec == null) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text);
        for (AffixSpecification a : mSpec.getAffixes()) {
            if (a.getDefinesReference() == null && a.getValue() != null) {
                if (a.isSuffix()) {
                    sb.append(a.getValue());
                }
                else {
                    sb.insert(0, a.getValue());
                }
            }
        }
        return sb.toString();
    }

    private static boolean matches(String from, String raw, Double num) {
        if (from == null) {
            return false;
        }
        if (from.equals(raw) || from.trim().equals(raw.trim())) {
            return true;
        }
        Double f = parseNumber(from);
        return f != null && num != null && f.doubleValue() == num.doubleValue();
    }

    /** The number a string holds (plain or E notation), or null. */
    private static Double parseNumber(String s) {
        String t = s.trim();
        if (!t.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?")) {
            return null;
        }
        return Double.valueOf(t);
    }

    private String formatNumber(double v) {
        FormatSpecification f = mSpec;
        Integer minSet = f == null ? null : f.getMinimumFractionDigits();
        Integer maxSet = f == null ? null : f.getMaximumFractionDigits();
        int min = minSet == null ? 0 : Math.max(0, minSet.intValue());
        int max = maxSet == null ? Math.max(min, DEFAULT_MAX_FRACTION) : Math.max(min, maxSet.intValue());
        boolean grouping = f != null && Boolean.TRUE.equals(f.getUseGrouping());
        ScientificType sci = f == null ? null : f.getUseScientific();

        DecimalFormatSymbols sym = DecimalFormatSymbols.getInstance(mLocale);
        String sep = f == null ? null : f.getSeparaterCharacters();
        if (sep != null && sep.length() >= 2) {
            sym.setDecimalSeparator(sep.charAt(0));
            sym.setGroupingSeparator(sep.charAt(1));
        }

        BigDecimal rounded = BigDecimal.valueOf(v).setScale(max, RoundingMode.HALF_UP);
        double abs = Math.abs(v);
        boolean useSci = sci == ScientificType.TRUE
            || (sci == ScientificType.WHEN_NEEDED && (abs >= 1e15 || (v != 0 && rounded.signum() == 0)));
        String number;
        if (useSci) {
            DecimalFormat df = new DecimalFormat("0E0", sym);
            df.setMinimumFractionDigits(min);
            df.setMaximumFractionDigits(max);
            df.setRoundingMode(RoundingMode.HALF_UP);
            number = df.format(v);
        }
        else {
            DecimalFormat df = new DecimalFormat("#,##0", sym);
            df.setGroupingUsed(grouping);
            df.setMinimumFractionDigits(min);
            df.setMaximumFractionDigits(max);
            df.setRoundingMode(RoundingMode.HALF_UP);
            number = df.format(rounded.signum() == 0 ? BigDecimal.ZERO.setScale(max) : rounded);
        }
        String prefix = f == null || f.getPrefix() == null ? "" : f.getPrefix();
        String suffix = f == null || f.getSuffix() == null ? "" : f.getSuffix();
        return prefix + number + suffix;
    }
}
