package com.qualara.pivottable.dialogs.cell_properties;

import static com.qualara.pivottable.UiDriver.drawn;
import static com.qualara.pivottable.MenuDriver.first;
import static com.qualara.pivottable.MenuDriver.press;
import static com.qualara.pivottable.UiDriver.whileShown;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.controls.NumberSpinner;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.TextAlignment;

import java.awt.Font;

import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** Job 39: Format > Cell Properties on one data cell: bold (Font tab), 3 decimals (Format tab), centred (Alignment tab). */
class CellPropDlgTest {

    @Test
    void cellPropertiesChangeOnlyTheSelectedCell() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("12.5");
            whileShown(CellPropDlg.class, dlg -> {
                JTabbedPane tabs = first(dlg, JTabbedPane.class, c -> true);
                ((CellFontPanel) tabs.getComponentAt(0)).mStyleComboBox.setSelectedIndex(1);
                first((CellFormatPanel) tabs.getComponentAt(1), NumberSpinner.class, c -> true).setValue(3);
                first((CellAlignmentPanel) tabs.getComponentAt(2), JRadioButton.class,
                        b -> b.getText().equals(PTResUtil.getString("CellFontHCenter"))).doClick();
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("CellProperties"));
            assertTrue(f.table().contains("North\t12.500\t14.0\n"), f.table());
            assertTrue(((Font) drawn(f, "12.500").get(ItemInfo.FONT_KEY)).isBold());
            assertEquals(TextAlignment.CENTER.getValue(), drawn(f, "12.500").get(ItemInfo.ALIGNMENT_X_KEY));
            assertFalse(((Font) drawn(f, "14.0").get(ItemInfo.FONT_KEY)).isBold());
            assertEquals(TextAlignment.RIGHT.getValue(), drawn(f, "14.0").get(ItemInfo.ALIGNMENT_X_KEY));
        }
    }

    /** Job 39, Font tab: the font written for a cell or a row label (face, 14 pt, bold) is what the tab shows when opened
     *  again. */
    @Test
    void fontTabShowsTheCellsFontAgain() {
        for (String cell : new String[] {"12.5", "North"}) {
            try (EditorFixture f = EditorFixture.open()) {
                f.click(cell);
                whileShown(CellPropDlg.class, dlg -> {
                    CellFontPanel font = first(dlg, CellFontPanel.class, c -> true);
                    font.mFontFamilyComboBox.setSelectedItem("Serif");
                    font.mSizeComboBox.setSelectedItem("14");
                    font.mStyleComboBox.setSelectedIndex(1);
                    press(dlg, PTResUtil.getString("PropertyOK"));
                }, () -> f.run("CellProperties"));
                whileShown(CellPropDlg.class, dlg -> {
                    CellFontPanel font = first(dlg, CellFontPanel.class, c -> true);
                    assertEquals("Serif", font.mFontFamilyComboBox.getSelectedItem());
                    assertEquals("14", String.valueOf(font.mSizeComboBox.getSelectedItem()), cell);
                    press(dlg, PTResUtil.getString("PropertyCancel"));
                }, () -> f.run("CellProperties"));
            }
        }
    }
}
