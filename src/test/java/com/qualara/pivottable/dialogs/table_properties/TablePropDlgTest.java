/*
 * Drives the Table Properties dialog and checks both the drawn table and the spec written back.
 * One test changes the Footnotes, Cell Formats and Printing tabs in a single dialog and checks the
 * marker style in the dump, bold fonts on drawn data cells, and an attribute on the spec's
 * extensions. The other selects two borders with different styles on the Borders tab, applies one
 * colour to both, and reads the XML that the spec produces.
 */
package com.qualara.pivottable.dialogs.table_properties;

import static com.qualara.pivottable.UiDriver.drawn;
import static com.qualara.pivottable.MenuDriver.first;
import static com.qualara.pivottable.MenuDriver.press;
import static com.qualara.pivottable.UiDriver.whileShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.uitools.drop_menu_button.DropButton;
import com.qualara.vis.specification.ExtensionSpecification;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** Format > Table Properties: row titles in the corner (General), numeric footnote markers, bold data area (Cell
 *  Formats), print all layers (Printing). */
class TablePropDlgTest {

    @Test
    void tablePropertiesApplyFootnotesCellFormatsAndPrinting() {
        try (EditorFixture f = EditorFixture.open()) {
            whileShown(TablePropDlg.class, dlg -> {
                // Tabs are cast by position: 0 is General, 1 Footnotes, 2 Cell Formats, 3 Borders
                // and 4 Printing; a change in tab order makes a cast fail.
                JTabbedPane tabs = first(dlg, JTabbedPane.class, c -> true);
                // the table draws the row dimension title in the corner, and General says so
                assertTrue(first((TablePropGeneralPanel) tabs.getComponentAt(0), JRadioButton.class,
                        b -> b.getText().equals(PTResUtil.getString("TablePropGeneralInConer"))).isSelected());
                // Numeric markers replace the letter a with 1 in the table.
                first((TablePropFootnotesPanel) tabs.getComponentAt(1), JRadioButton.class,
                        b -> b.getText().equals(PTResUtil.getString("TablePropFootnotesNumeric"))).doClick();
                TablePropCellFormatsPanel formats = (TablePropCellFormatsPanel) tabs.getComponentAt(2);
                first(formats, JList.class, c -> true).setSelectedIndex(5); // Data
                // The bold check box acts on the area selected in the list, here Data.
                first(formats, JCheckBox.class, b -> b.getText().equals(PTResUtil.getString("CellPropeBold"))).doClick();
                first((TablePropPrintingPanel) tabs.getComponentAt(4), JCheckBox.class,
                        b -> b.getText().equals(PTResUtil.getString("TablePrintingAllLayers"))).doClick();
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("TableProperties"));
            String table = f.table();
            // The numeric marker now follows 11.2 directly, so the dump reads 11.21, and the
            // footnote line starts with 1.
            assertTrue(table.contains("South\t9.8\t11.21\n"), table);
            assertTrue(table.endsWith("1. Fewer than 30 cases.\n"), table);
            // Two data cells, 12.5 and 13.4, become bold, while the row label North stays regular,
            // so only the data area changed.
            assertTrue(((Font) drawn(f, "12.5").get(ItemInfo.FONT_KEY)).isBold());
            assertTrue(((Font) drawn(f, "13.4").get(ItemInfo.FONT_KEY)).isBold());
            assertFalse(((Font) drawn(f, "North").get(ItemInfo.FONT_KEY)).isBold());
            ExtensionSpecification[] ext = f.spec().findDescendantsOfType(ExtensionSpecification.class);
            // The last extension found is read, and the attribute is held as the string "true".
            assertEquals("true", ext[ext.length - 1].getAttribute("printAllLayers"));
        }
    }

    /** Borders: with two borders of different styles selected the style box is blank; a colour applied to both
     *  colours them and keeps each one's style. */
    @Test
    void bordersColourOnMixedStyles() {
        try (EditorFixture f = EditorFixture.open()) {
            whileShown(TablePropDlg.class, dlg -> {
                TablePropBordersPanel borders = (TablePropBordersPanel) first(dlg, JTabbedPane.class, c -> true).getComponentAt(3);
                JList<?> list = first(borders, JList.class, c -> true);
                JComboBox<?> style = first(borders, JComboBox.class, c -> true);
                // Border 1 alone first gets style index 3 (thick), so that borders 1 and 2 differ
                // once both are selected.
                list.setSelectedIndex(1);
                style.setSelectedIndex(3); // thick
                list.setSelectedIndices(new int[] {1, 2});
                // With two differing styles selected, the style box shows no item.
                assertNull(style.getSelectedItem());
                DropButton colour = first(borders, DropButton.class, c -> true);
                colour.setUserSelectedColor(Color.RED);
                // The colour is set on the drop button and then applied to both selected borders
                // by clicking it.
                colour.doClick();
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("TableProperties"));
            String xml = f.spec().toXml();
            // The left border keeps its thick style and gets red as #ff0000 in the XML.
            assertTrue(xml.contains("border-left=\"thick\"") && xml.contains("border-left-color=\"#ff0000\""), xml);
        }
    }
}
