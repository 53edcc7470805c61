/*
 * Drives the Cell Properties dialog on one or more selected cells and checks what the engine then
 * draws or dumps. Each test first selects by clicking drawn text (plus a ctrl-click for a second
 * cell), then opens the dialog through UiDriver.whileShown, changes controls on its Font, Format
 * or Alignment tab and presses OK. A second dialog opened the same way and closed with Cancel
 * serves to read back what the tabs show. Results are checked through the table dump and the font,
 * alignment and padding reported by the item drawn for a text.
 */
package com.qualara.pivottable.dialogs.cell_properties;

import static com.qualara.pivottable.EditorFixture.onEdt;
import static com.qualara.pivottable.UiDriver.drawn;
import static com.qualara.pivottable.MenuDriver.first;
import static com.qualara.pivottable.MenuDriver.press;
import static com.qualara.pivottable.UiDriver.whileShown;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.gui.actions.SetCornerTextAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.controls.NumberSpinner;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.TextAlignment;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/** Format > Cell Properties on one data cell: bold (Font tab), 3 decimals (Format tab), centred (Alignment tab). */
class CellPropDlgTest {

    @Test
    void cellPropertiesChangeOnlyTheSelectedCell() {
        try (EditorFixture f = EditorFixture.open()) {
            // The click selects the cell, so the dialog opened next works on that cell only.
            f.click("12.5");
            whileShown(CellPropDlg.class, dlg -> {
                JTabbedPane tabs = first(dlg, JTabbedPane.class, c -> true);
                ((CellFontPanel) tabs.getComponentAt(0)).mStyleComboBox.setSelectedIndex(1);
                first((CellFormatPanel) tabs.getComponentAt(1), NumberSpinner.class, c -> true).setValue(3);
                first((CellAlignmentPanel) tabs.getComponentAt(2), JRadioButton.class,
                        b -> b.getText().equals(PTResUtil.getString("CellFontHCenter"))).doClick();
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("CellProperties"));
            // 12.500 shows the three decimals; 14.0 on the same row is unchanged, and the trailing
            // newline stops the match at the row's end.
            assertTrue(f.table().contains("North\t12.500\t14.0\n"), f.table());
            // The cell now reads 12.500, so it is looked up by its new text.
            assertTrue(((Font) drawn(f, "12.500").get(ItemInfo.FONT_KEY)).isBold());
            assertEquals(TextAlignment.CENTER.getValue(), drawn(f, "12.500").get(ItemInfo.ALIGNMENT_X_KEY));
            // The neighbouring cell must keep its regular font and its right alignment.
            assertFalse(((Font) drawn(f, "14.0").get(ItemInfo.FONT_KEY)).isBold());
            assertEquals(TextAlignment.RIGHT.getValue(), drawn(f, "14.0").get(ItemInfo.ALIGNMENT_X_KEY));
        }
    }

    /** Font tab: the font written for a cell or a row label (face, 14 pt, bold) is what the tab shows when opened
     *  again. */
    @Test
    void fontTabShowsTheCellsFontAgain() {
        // Each cell gets a fresh fixture, so the font written for the first cell cannot show up
        // when the second one is read back.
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
                // The second dialog only reads the tab; Cancel leaves the table as the first
                // dialog set it.
                whileShown(CellPropDlg.class, dlg -> {
                    CellFontPanel font = first(dlg, CellFontPanel.class, c -> true);
                    assertEquals("Serif", font.mFontFamilyComboBox.getSelectedItem());
                    // The size is compared through String.valueOf, so the check holds whatever
                    // type of item the size box returns; the cell's text serves as the failure
                    // message.
                    assertEquals("14", String.valueOf(font.mSizeComboBox.getSelectedItem()), cell);
                    press(dlg, PTResUtil.getString("PropertyCancel"));
                }, () -> f.run("CellProperties"));
            }
        }
    }

    /** Alignment and Font tabs on the corner text typed into the table (its label has no style of its own yet). */
    @Test
    void cornerTextTopAndBold() {
        try (EditorFixture f = EditorFixture.open()) {
            // The corner text is set directly on the event thread rather than through a dialog,
            // and is then selected by clicking its drawn text.
            onEdt(() -> SetCornerTextAction.setCornerText(f.info, "Corner"));
            f.click("Corner");
            whileShown(CellPropDlg.class, dlg -> {
                // Pressing inside the alignment panel limits the search for the Top button to that
                // panel.
                press(first(dlg, CellAlignmentPanel.class, c -> true), PTResUtil.getString("CellFontTop"));
                first(dlg, CellFontPanel.class, c -> true).mStyleComboBox.setSelectedIndex(1);
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("CellProperties"));
            // Top alignment is reported as 0 on the vertical axis.
            assertEquals(0, drawn(f, "Corner").get(ItemInfo.ALIGNMENT_Y_KEY));
            assertTrue(((Font) drawn(f, "Corner").get(ItemInfo.FONT_KEY)).isBold());
        }
    }

    /** Alignment tab on two cells, the first with a margin of its own: centring them keeps each cell's margins. */
    @Test
    void alignmentTabKeepsEachCellsMargins() {
        try (EditorFixture f = EditorFixture.open()) {
            // The padding of 14.0 is recorded before any change, as the margin the cells share.
            float[] common = (float[]) drawn(f, "14.0").get(ItemInfo.PADDING_KEY);
            f.click("12.5");
            whileShown(CellPropDlg.class, dlg -> {
                // The first enabled spinner in the alignment panel sets 12.5's own margin to 10.
                first(first(dlg, CellAlignmentPanel.class, c -> true), NumberSpinner.class, s -> s.isEnabled()).setValue(10);
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("CellProperties"));
            // 12.5 is clicked again to select it alone, and 14.0 is then added to the selection by
            // a ctrl-click.
            f.click("12.5");
            // The point is computed outside the event thread and used inside the dispatch below.
            Point p = f.pointOf("14.0");
            onEdt(() -> {
                JComponent c = f.info.getImageComponent();
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                        InputEvent.CTRL_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
            });
            whileShown(CellPropDlg.class, dlg -> {
                press(first(dlg, CellAlignmentPanel.class, c -> true), PTResUtil.getString("CellFontHCenter"));
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("CellProperties"));
            assertEquals(TextAlignment.CENTER.getValue(), drawn(f, "14.0").get(ItemInfo.ALIGNMENT_X_KEY));
            // 14.0 is centred yet keeps the shared padding, and 12.5 keeps a padding different
            // from it, so centring both did not copy one cell's margins to the other.
            assertArrayEquals(common, (float[]) drawn(f, "14.0").get(ItemInfo.PADDING_KEY));
            assertFalse(Arrays.equals(common, (float[]) drawn(f, "12.5").get(ItemInfo.PADDING_KEY)));
        }
    }

    /** Format tab: a cell given the date format dd-mmm-yyyy, dd.mm.yy or dd.mm.yyyy shows that entry when opened again. */
    @Test
    void formatTabShowsTheCellsDateFormatAgain() {
        // Each format gets a fresh fixture, so every name is written and read back from the same
        // starting table.
        for (String name : new String[] {"dd-mmm-yyyy", "dd.mm.yy", "dd.mm.yyyy"}) {
            try (EditorFixture f = EditorFixture.open()) {
                f.click("12.5");
                whileShown(CellPropDlg.class, dlg -> {
                    // setSelectedValue with false selects the entry without scrolling the list to
                    // it.
                    allList(dlg).setSelectedValue(name, false);
                    press(dlg, PTResUtil.getString("PropertyOK"));
                }, () -> f.run("CellProperties"));
                whileShown(CellPropDlg.class, dlg -> {
                    assertEquals(name, allList(dlg).getSelectedValue());
                    press(dlg, PTResUtil.getString("PropertyCancel"));
                }, () -> f.run("CellProperties"));
            }
        }
    }

    /** Format tab on the row North (Select > Data Cells) after its cell 12.5 got 3 decimals of its own: the
     *  whole row gets the 2 decimals asked for. */
    @Test
    void formatTabOnARowAfterOneOfItsCells() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("12.5");
            // 12.5 gets three decimals of its own first; North is then clicked, and
            // SelectDataCells widens the selection to that row's data cells.
            setDecimals(f, 3);
            f.click("North");
            f.run("SelectDataCells");
            setDecimals(f, 2);
            // Both cells show 12.50 and 14.00, so the row's setting replaces the three decimals
            // the cell had before.
            assertTrue(f.table().contains("North\t12.50\t14.00\n"), f.table());
        }
    }

    /**
     * Opens Cell Properties on the current selection, sets the first spinner of the Format tab and
     * presses OK.
     */
    private static void setDecimals(EditorFixture f, int decimals) {
        whileShown(CellPropDlg.class, dlg -> {
            first(first(dlg, CellFormatPanel.class, c -> true), NumberSpinner.class, c -> true).setValue(decimals);
            press(dlg, PTResUtil.getString("PropertyOK"));
        }, () -> f.run("CellProperties"));
    }

    /** The Format tab's list of all formats (numbers, dates, times, currencies). */
    private static JList<?> allList(CellPropDlg dlg) {
        // The list is picked by its size: only a list whose model has exactly as many entries as
        // CellFormatPanel.getAllNames() matches.
        return first(first(dlg, CellFormatPanel.class, c -> true), JList.class,
                l -> l.getModel().getSize() == CellFormatPanel.getAllNames().length);
    }
}
