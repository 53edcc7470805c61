package com.qualara.pivottable.gui.actions.menu_actions;

import static com.qualara.pivottable.MenuDriver.checked;
import static com.qualara.pivottable.MenuDriver.click;
import static com.qualara.pivottable.MenuDriver.enabled;
import static com.qualara.pivottable.MenuDriver.text;
import static com.qualara.pivottable.UiDriver.bounds;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.MenuDriver;
import com.qualara.pivottable.TableEditor;
import com.qualara.pivottable.dialogs.DisplayTableByRowDialog;
import com.qualara.pivottable.scripting.Footnotes;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** View menu: toolbar, hiding and showing table parts, gridlines, row blocks. */
class ViewMenuTest {

    /**
     * These strings must match the texts in the fixture tables exactly, because tests click and
     * search by them.
     */
    private static final String TITLE = "Mean income by region and gender";
    private static final String DATA_TITLE = "Mean income by city";
    private static final String FOOTNOTE = "a. Estimate from fewer than 30 cases.";

    /** View > Toolbar hides the floating toolbar window and shows it again. */
    @Test
    void toolbarToggles() {
        try (EditorFixture f = EditorFixture.open()) {
            // The toolbar lives in its own window, so the test checks that window's visibility
            // rather than the toolbar component's.
            Window toolbar = EditorFixture.onEdt(() -> SwingUtilities.getWindowAncestor(f.info.getEditorFrame().getToolBar()));
            assertTrue(EditorFixture.onEdt(toolbar::isShowing));
            click(f, "View", "Toolbar");
            assertFalse(EditorFixture.onEdt(toolbar::isShowing));
            assertFalse(checked(f, "View", "Toolbar"));
            click(f, "View", "Toolbar");
            assertTrue(EditorFixture.onEdt(toolbar::isShowing));
            assertTrue(checked(f, "View", "Toolbar"));
        }
    }

    /** View > Hide on a category with its data drops its row; on the title, the title. Data cells only: disabled. */
    @Test
    void hideCategoryAndTitle() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            selectCategoryWithData(f, "Kingsley");
            click(f, "View", "Hide");
            String table = f.table();
            assertFalse(table.contains("Kingsley"), table);
            // A leading tab places Larkhill in the city column. Its row with its value must
            // survive when the Kingsley row is hidden.
            assertTrue(table.contains("\tLarkhill\t9.2"), table);

            f.click(DATA_TITLE);
            click(f, "View", "Hide");
            assertFalse(f.table().contains(DATA_TITLE), f.table());

            // With a data cell alone selected there is nothing Hide can act on, so the item is
            // disabled.
            f.click("15.6");
            assertFalse(enabled(f, "View", "Hide"));
        }
    }

    /** Footnote: hiding a footnote also hides its markers in the table. */
    @Test
    void hidingFootnoteHidesItsMarkers() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("a. Fewer than 30 cases.");
            click(f, "View", "Hide");
            String table = f.table();
            assertFalse(table.contains("Fewer than 30 cases."), table);
            // The row is still there, but 11.2 has lost its "a" marker along with the footnote.
            assertTrue(MenuDriver.line(table, "South\t9.8\t11.2") >= 0, table);
        }
    }

    /** Clicks the category label, then Edit > Select > Data and Label Cells: the label with its data cells. */
    static void selectCategoryWithData(EditorFixture f, String category) {
        // Clicking the label selects only the label. SelectLabelCells then widens the selection to
        // its data cells, which Hide needs in order to drop the whole row.
        f.click(category);
        f.run("SelectLabelCells");
    }

    /** View > Hide Dimension Label on "Gender" hides it; on a Gender category the item reads Show and brings it back. */
    @Test
    void hideAndShowDimensionLabel() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("Gender");
            assertEquals("Hide Dimension Label", text(f, "View", "HideDimension"));
            click(f, "View", "HideDimension");
            assertFalse(f.table().contains("Gender"), f.table());

            // On a category of a dimension whose label is hidden, the same menu item flips to
            // Show.
            f.click("Male");
            assertEquals("Show Dimension Label", text(f, "View", "HideDimension"));
            click(f, "View", "HideDimension");
            assertTrue(f.table().contains("Gender"), f.table());
        }
    }

    /** View > Hide All Category Labels on a row category hides every row category; then it is disabled. */
    @Test
    void hideAllCategoryLabels() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("North");
            click(f, "View", "HideAllCategoryLabels");
            String table = f.table();
            assertFalse(table.contains("North") || table.contains("South") || table.contains("West"), table);
            // The data values and the column header row must remain once every row category label
            // is gone.
            assertTrue(table.contains("12.5\t14.0") && MenuDriver.line(table, "Male\tFemale") >= 0, table);
            assertFalse(enabled(f, "View", "HideAllCategoryLabels"));
        }
    }

    /** Show All Categories and Show All bring back what Hide took away. */
    @Test
    void showHiddenContentAgain() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            // With nothing hidden yet, Show All Categories is disabled.
            assertFalse(enabled(f, "View", "ShowCategories"));
            selectCategoryWithData(f, "Kingsley");
            click(f, "View", "Hide");
            click(f, "View", "ShowCategories");
            assertTrue(f.table().contains("\tKingsley\t10.1"), f.table());
            // Once every hidden category is back, the item is disabled again.
            assertFalse(enabled(f, "View", "ShowCategories"));

            f.click(FOOTNOTE);
            click(f, "View", "Hide");
            assertFalse(f.table().contains(FOOTNOTE), f.table());
            f.click(DATA_TITLE);
            click(f, "View", "Hide");
            selectCategoryWithData(f, "Otley");
            click(f, "View", "Hide");
            // Each kind of hiding is applied before Show All, so the loop below checks that Show
            // All undoes each of them.
            f.click("Region");
            click(f, "View", "HideDimension");
            assertFalse(f.table().contains("Region"), f.table());
            f.click("Ashford");
            click(f, "View", "HideAllCategoryLabels");
            click(f, "View", "ShowAll");
            String table = f.table();
            // "Region\tCity\t" checks that both dimension labels are back in the header row.
            for (String s : new String[] {"Region\tCity\t", "\tAshford\t15.6", "\tOtley\t11.2", FOOTNOTE, DATA_TITLE}) {
                assertTrue(table.contains(s), s + " in\n" + table);
            }
        }
    }

    /** Footnotes: Show All Footnotes is on once a footnote's text is hidden (Hide Footnote Markers) and shows it again. */
    @Test
    void showAllFootnotes() {
        try (EditorFixture f = EditorFixture.open()) {
            assertFalse(enabled(f, "View", "ShowFootnotes"));
            f.click("12.5");
            InsertMenuTest.footnote(f, "Provisional.");
            // The new footnote takes marker "b" because "a" is already in use.
            f.click("12.5b");
            // Hiding the footnote text through the context action is what enables Show All
            // Footnotes.
            f.run("ContextHideFootnotes");
            assertFalse(f.table().contains("Provisional."), f.table());
            click(f, "View", "ShowFootnotes");
            String table = f.table();
            assertTrue(table.contains("b. Provisional.") && MenuDriver.line(table, "North\t12.5b\t14.0") >= 0, table);
        }
    }

    /** Footnotes: a two-character special marker comes back whole in the cell when its hidden footnote is shown again. */
    @Test
    void showAllFootnotesKeepsSpecialMarker() {
        try (EditorFixture f = EditorFixture.open()) {
            Footnotes notes = EditorFixture.onEdt(() -> new Footnotes(f.editor));
            // "**" uses the full two characters a special marker may have. Both must come back,
            // not just the first.
            EditorFixture.onEdt(() -> notes.changeMarkerToSpecial(0, "**"));
            f.click("**. Fewer than 30 cases.");
            click(f, "View", "Hide");
            click(f, "View", "ShowFootnotes");
            String table = f.table();
            assertTrue(table.contains("South\t9.8\t11.2**\n") && table.endsWith("**. Fewer than 30 cases.\n"), table);
        }
    }

    /** View > Gridlines draws gridlines on the sides without borders (fake borders) and takes them off again. */
    @Test
    void gridlinesToggle() {
        try (EditorFixture f = EditorFixture.open()) {
            // A fresh table has no fake borders, so any found later come from the Gridlines
            // toggle.
            assertEquals(0, fakeBorders(f));
            click(f, "View", "Gridlines");
            assertTrue(f.info.isShowGridline());
            assertTrue(checked(f, "View", "Gridlines"));
            assertTrue(fakeBorders(f) > 0);
            click(f, "View", "Gridlines");
            assertFalse(f.info.isShowGridline());
            assertEquals(0, fakeBorders(f));
            // Gridlines only set the "-fake" flags. The real border attribute stays "none" after
            // they are turned off.
            assertEquals("none", ((StyleSpecification) f.spec().getSpecification("cellStyle")).getAttribute("border-left"));
        }
    }

    private static int fakeBorders(EditorFixture f) {
        int n = 0;
        for (StyleSpecification s : f.spec().findDescendantsOfType(StyleSpecification.class)) {
            for (String side : new String[] {"top", "bottom", "left", "right"}) {
                // Each flagged side of each style counts once. For example, one style with all
                // four sides fake adds 4.
                n += "true".equals(s.getAttribute("border-" + side + "-fake")) ? 1 : 0;
            }
        }
        return n;
    }

    /** Set Rows to Display 10, Display Table by Rows, then page through the row blocks. */
    @Test
    void rowBlocksAndNavigation() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            // 10 rows per block, with an orphan tolerance of 1.
            setRows(f, "10", "1");
            assertEquals(10, f.info.getDataFilterInfo().getRowBreakNumber());
            // The y position is recorded before showing by rows, to measure the room the
            // navigation panel takes.
            int top = bounds(f, "Measure").y;
            click(f, "View", "DisplayTableRows");
            assertTrue(f.info.getDataFilterInfo().isDisplayFiltering());
            // The first block holds Ashford but not Kingsley, so each block below is told apart by
            // one name it shows and one it doesn't.
            assertBlock(f, "Ashford", "Kingsley");
            assertTrue(bounds(f, "Measure").y >= top + TableEditor.NAVIGATION_PANEL_HEIGHT, "room for the navigation row");
            assertFalse(enabled(f, "View", "GoPrevRows"));

            click(f, "View", "GoNextRows");
            assertBlock(f, "Kingsley", "Ashford");
            click(f, "View", "GoLastRows");
            assertBlock(f, "Fenwick", "Upton");
            assertFalse(enabled(f, "View", "GoNextRows"));
            click(f, "View", "GoPrevRows");
            assertBlock(f, "Upton", "Fenwick");
            click(f, "View", "GoFirstRow");
            assertBlock(f, "Ashford", "Kingsley");

            click(f, "View", "DisplayTableRows");
            // Turning Display Table by Rows off shows the first and the last rows together again.
            assertTrue(f.table().contains("Ashford") && f.table().contains("Pickering"), f.table());
        }
    }

    /** Warnings: more rows per block than the table has warns; rows not above the orphan tolerance are refused;
     *  rows set while shown by rows put the navigation panel above the locked headers once drawn, and showing all rows
     *  takes it away with no gap left. */
    @Test
    void rowBlockWarnings() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            int top = headersTop(f);
            List<String> warnings = new ArrayList<>();
            // The handler is registered before the click. The warning is raised while the click
            // runs, and the table is still shown in full.
            okWarning(warnings);
            click(f, "View", "DisplayTableRows");
            assertEquals(List.of("The table has fewer rows than the number of rows to display."), warnings);
            assertTrue(f.table().contains("Pickering"));

            okWarning(warnings);
            List<Boolean> openAfterOk = new ArrayList<>();
            // A tolerance equal to the rows per block is refused. The dialog stays open after OK,
            // so Cancel closes it.
            MenuDriver.whenShown(DisplayTableByRowDialog.class, d -> {
                JTextField[] fields = fields(d);
                fields[0].setText("10");
                fields[1].setText("10");
                MenuDriver.press(d, "OK");
                // This records whether the dialog was still showing right after OK.
                openAfterOk.add(d.isShowing());
                MenuDriver.press(d, "Cancel");
            });
            click(f, "View", "SetRowsDisplay");
            assertEquals(List.of(true), openAfterOk);
            assertEquals(2, warnings.size());
            // The refused values were not applied, so the row count is still 100.
            assertEquals(100, f.info.getDataFilterInfo().getRowBreakNumber());

            setRows(f, "10", "2");
            // The check allows one pixel less than the panel's full height.
            assertTrue(headersTop(f) >= top + TableEditor.NAVIGATION_PANEL_HEIGHT - 1, "room for the navigation panel");
            click(f, "View", "DisplayTableRows");
            // Showing all rows returns the headers to their first position, with no gap left.
            assertEquals(top, headersTop(f));
        }
    }

    /** The top of the canvas' scroll pane (locked headers and cells) below its title and panels, once drawn and laid out. */
    private static int headersTop(EditorFixture f) {
        // The canvas is painted synchronously so its layout is current before the scroll pane's
        // position is read.
        EditorFixture.onEdt(() -> f.info.getImageComponent().paintImmediately(f.info.getImageComponent().getBounds()));
        return EditorFixture.onEdt(() -> MenuDriver.first(f.info.getImageComponent(), JScrollPane.class, p -> true).getY());
    }

    /** Presses OK on the next warning message box, noting its message. */
    private static void okWarning(List<String> messages) {
        // Only dialogs titled "Warning" are handled, so error or other dialogs are left alone.
        MenuDriver.whenShown(JDialog.class, d -> "Warning".equals(d.getTitle()), d -> {
            messages.add(String.valueOf(MenuDriver.first(d, JOptionPane.class, p -> true).getMessage()));
            MenuDriver.press(d, "OK");
        });
    }

    private static void assertBlock(EditorFixture f, String shown, String notShown) {
        String table = f.table();
        assertTrue(table.contains(shown) && !table.contains(notShown), table);
    }

    /** Runs View > Set Rows to Display and fills in the dialog (rows, orphan tolerance), pressing OK. */
    private static void setRows(EditorFixture f, String rows, String tolerance) {
        MenuDriver.whenShown(DisplayTableByRowDialog.class, d -> {
            JTextField[] fields = fields(d);
            fields[0].setText(rows);
            fields[1].setText(tolerance);
            MenuDriver.press(d, "OK");
        });
        click(f, "View", "SetRowsDisplay");
    }

    /** The dialog's text fields, in layout order (rows to display, orphan tolerance). */
    private static JTextField[] fields(JDialog d) {
        List<JTextField> list = new ArrayList<>();
        // ArrayList.add always returns true, so the predicate is always false. The search
        // therefore never stops early and collects every text field in order.
        MenuDriver.first(d, JTextField.class, t -> !list.add(t));
        return list.toArray(new JTextField[0]);
    }
}
