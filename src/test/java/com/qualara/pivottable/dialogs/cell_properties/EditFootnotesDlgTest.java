package com.qualara.pivottable.dialogs.cell_properties;

import static com.qualara.pivottable.MenuDriver.first;
import static com.qualara.pivottable.MenuDriver.press;
import static com.qualara.pivottable.UiDriver.whileShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.dialogs.FootnoteMarkerDialog;
import com.qualara.pivottable.gui.actions.menu_actions.FootnoteMarkerAction;
import com.qualara.pivottable.resources.PTResUtil;

import java.awt.event.ActionEvent;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Jobs 42, 43: Format > Edit Footnotes, and the footnote marker dialog from its table's context menu. */
class EditFootnotesDlgTest {

    /** Job 42: the footnote text typed in the editor replaces the old one on OK. */
    @Test
    void editFootnotesRewritesText() {
        try (EditorFixture f = EditorFixture.open()) {
            whileShown(EditFootnotesDlg.class, dlg -> {
                assertEquals("Fewer than 30 cases.", dlg.getFootnoteText(0));
                dlg.getTable().setValueAt("Small sample.", 0, EditFootnotesDlg.COLUMN_FOOTNOTE);
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("EditFootnotes"));
            String table = f.table();
            assertTrue(table.endsWith("a. Small sample.\n"), table);
            assertTrue(table.contains("South\t9.8\t11.2a\n"), table);
        }
    }

    /** Job 43: a special marker chosen in the marker dialog replaces "a" once Edit Footnotes is OK'd. */
    @Test
    void footnoteMarkerBecomesSpecial() {
        try (EditorFixture f = EditorFixture.open()) {
            whileShown(EditFootnotesDlg.class, dlg -> {
                dlg.getTable().setRowSelectionInterval(0, 0);
                FootnoteMarkerAction marker = (FootnoteMarkerAction) f.info.getActionManager().getAction("FootnoteMarker");
                marker.prepareForDialog(dlg.getTable(), 0);
                whileShown(FootnoteMarkerDialog.class, mdlg -> {
                    first(mdlg, JRadioButton.class, b -> b.getText().equals(PTResUtil.getString("FootnoteMarkerSpecial"))).doClick();
                    first(mdlg, JTextField.class, c -> true).setText("*");
                    press(mdlg, PTResUtil.getString("PropertyContinue"));
                }, () -> marker.actionPerformed(new ActionEvent(dlg.getTable(), ActionEvent.ACTION_PERFORMED, "FootnoteMarker")));
                assertEquals("*", dlg.getMarker(0));
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("EditFootnotes"));
            String table = f.table();
            assertTrue(table.contains("South\t9.8\t11.2*\n"), table);
            assertTrue(table.endsWith("*. Fewer than 30 cases.\n"), table);
        }
    }
}
