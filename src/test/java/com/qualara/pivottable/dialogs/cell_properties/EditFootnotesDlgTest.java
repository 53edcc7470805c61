package com.qualara.pivottable.dialogs.cell_properties;

import static com.qualara.pivottable.MenuDriver.first;
import static com.qualara.pivottable.MenuDriver.press;
import static com.qualara.pivottable.UiDriver.whileShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.dialogs.FootnoteMarkerDialog;
import com.qualara.pivottable.resources.PTResUtil;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

/** Format > Edit Footnotes, and the footnote marker dialog from its table's context menu. */
class EditFootnotesDlgTest {

    /** The footnote text typed in the editor replaces the old one on OK. */
    @Test
    void editFootnotesRewritesText() {
        try (EditorFixture f = EditorFixture.open()) {
            whileShown(EditFootnotesDlg.class, dlg -> {
                // Row 0 is footnote a, the one South's cell refers to.
                assertEquals("Fewer than 30 cases.", dlg.getFootnoteText(0));
                dlg.getTable().setValueAt("Small sample.", 0, EditFootnotesDlg.COLUMN_FOOTNOTE);
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("EditFootnotes"));
            String table = f.table();
            // The footnote is the table text's last line.
            assertTrue(table.endsWith("a. Small sample.\n"), table);
            // The cell keeps its marker a; only the text changed.
            assertTrue(table.contains("South\t9.8\t11.2a\n"), table);
        }
    }

    /** A special marker chosen in the marker dialog (opened by a right-click on the row) replaces "a" once Edit Footnotes is OK'd. */
    @Test
    void footnoteMarkerBecomesSpecial() {
        try (EditorFixture f = EditorFixture.open()) {
            whileShown(EditFootnotesDlg.class, dlg -> {
                JTable table = dlg.getTable();
                table.setRowSelectionInterval(0, 0);
                Rectangle row = table.getCellRect(0, 0, true);
                // a right-click on the row; the press is the popup trigger on X11 (the release on Windows)
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
                // The press opens the popup at once, so it is the first element of the menu
                // selection path.
                JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                JMenuItem marker = (JMenuItem) popup.getComponent(0);
                // This runs inside the outer steps. The outer timer is already stopped, so only
                // this timer acts while the marker dialog's modal loop pumps events.
                whileShown(FootnoteMarkerDialog.class, mdlg -> {
                    first(mdlg, JRadioButton.class, b -> b.getText().equals(PTResUtil.getString("FootnoteMarkerSpecial"))).doClick();
                    first(mdlg, JTextField.class, c -> true).setText("*");
                    press(mdlg, PTResUtil.getString("PropertyContinue"));
                }, () -> marker.doClick(0));
                // The dialog's table shows the new marker before OK; the drawn table changes only
                // on OK.
                assertEquals("*", dlg.getMarker(0));
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("EditFootnotes"));
            String table = f.table();
            assertTrue(table.contains("South\t9.8\t11.2*\n"), table);
            // The footnote line now starts with the special marker.
            assertTrue(table.endsWith("*. Fewer than 30 cases.\n"), table);
        }
    }
}
