/* Replacement for the qualara shared export/table-look library (com.qualara.shared.export.table_look): footnote numbering
   of a table look. Renumbers the footnotes of a table (a, b, c ... or 1, 2, 3 ..., in the order the footnote list shows
   them) and puts the markers in superscript or subscript. */
package com.qualara.shared.export.table_look;

import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.FootnoteMappingSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Footnote numbering.
 */
public class FootnotesProperties {

    /**
     * @param usesReference the reference a footnote's texts use
     * @return whether the footnote has a user-defined (special) marker: its reference is written "s_n"
     */
    public static boolean isSpecialMarker(String usesReference) {
        return usesReference != null && usesReference.startsWith("s_");
    }

    /**
     * Renumbers the table's footnotes in the order of the footnote list and sets the marker position. Footnotes with
     * special markers keep them.
     * @param vis the table spec
     * @param superscript markers in superscript (else subscript)
     * @param alphabetic markers a, b, c (else 1, 2, 3)
     */
    public static void updateFootnotes(VisualizationSpecification vis, boolean superscript, boolean alphabetic) {
        ContainerFrameSpecification container = BaseTableProperties.findContainer(vis);
        Map<String, String> markers = new LinkedHashMap<String, String>();
        Map<String, TextSpecification> markerTexts = new LinkedHashMap<String, TextSpecification>();
        for (TextSpecification text : BaseTableProperties.getOrderedTextSpecs(container)) {
            String ref = text.getUsesReference();
            if (ref != null && !isSpecialMarker(ref) && !markers.containsKey(ref)) {
                markers.put(ref, marker(markers.size(), alphabetic));
                markerTexts.put(ref, text);
            }
        }
        for (Map.Entry<String, TextSpecification> e : markerTexts.entrySet()) {
            String old = e.getValue().getText() == null ? "" : e.getValue().getText();
            int end = 0;
            while (end < old.length() && Character.isLetterOrDigit(old.charAt(end))) {
                end++;
            }
            e.getValue().setText(markers.get(e.getKey()) + (end == 0 ? ". " : old.substring(end)));
        }
        TextPositionType position = superscript ? TextPositionType.SUPERSCRIPT : TextPositionType.SUBSCRIPT;
        for (TextSpecification text : vis.findDescendantsOfType(TextSpecification.class)) {
            String m = markers.get(text.getDefinesReference());
            if (m != null) {
                text.setText(replaceMarker(text.getText(), m));
                text.setPosition(position);
            }
        }
        for (AffixSpecification affix : vis.findDescendantsOfType(AffixSpecification.class)) {
            String m = markers.get(affix.getDefinesReference());
            if (m != null) {
                affix.setValue(replaceMarker(affix.getValue(), m));
                affix.setPosition(position);
            }
        }
        for (FootnoteMappingSpecification mapping : vis.findDescendantsOfType(FootnoteMappingSpecification.class)) {
            String m = markers.get(mapping.getDefinesReference());
            if (m != null && mapping.getToAesthetic() != null) {
                mapping.setToAesthetic(replaceMarker(mapping.getToAesthetic(), m));
            }
        }
    }

    /** @return the n-th marker (from 0): a ... z, aa, ab ... or 1, 2, 3 ... */
    static String marker(int n, boolean alphabetic) {
        if (!alphabetic) {
            return String.valueOf(n + 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = n + 1; i > 0; i = (i - 1) / 26) {
            sb.insert(0, (char) ('a' + (i - 1) % 26));
        }
        return sb.toString();
    }

    /** Keeps the separator before a marker (",b" stays ",c") and replaces the marker itself. */
    private static String replaceMarker(String old, String marker) {
        int start = 0;
        while (old != null && start < old.length() && !Character.isLetterOrDigit(old.charAt(start))) {
            start++;
        }
        return (old == null ? "" : old.substring(0, start)) + marker;
    }
}
