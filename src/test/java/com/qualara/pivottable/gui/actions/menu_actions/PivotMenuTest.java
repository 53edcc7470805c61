package com.qualara.pivottable.gui.actions.menu_actions;

import static com.qualara.pivottable.MenuDriver.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.MenuDriver;
import com.qualara.pivottable.UiDriver;
import com.qualara.pivottable.dialogs.GotoLayerDialog;
import com.qualara.pivottable.gui.menus.ReorderMenu;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.vis.specification.facet.LayerSpecification;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/** Pivot menu: reorder categories, transpose, go to layer. */
class PivotMenuTest {

    /** Opens Pivot > Reorder Categories > (Insert Before | Swap) and clicks the item of the other category. */
    private static void reorder(EditorFixture f, String kind, String target) {
        // Each menu is opened before it is searched or read, the same way the enable check at the
        // end of reorderCategories reads ReorderMenu only after opening Pivot.
        EditorFixture.onEdt(() -> {
            JMenu pivot = MenuDriver.open(MenuDriver.first(f.info.getEditorFrame().getJMenuBar(), JMenu.class,
                    m -> m.getText().equals(PTResUtil.getString("Pivot"))));
            ReorderMenu reorder = MenuDriver.first(pivot, ReorderMenu.class, m -> true);
            assertTrue(reorder.isEnabled());
            MenuDriver.open(reorder);
            JMenu sub = MenuDriver.first(reorder, JMenu.class, m -> m.getText().equals(PTResUtil.getString(kind)));
            // doClick(0) fires the item without the default pressed-state delay.
            MenuDriver.first(sub, JMenuItem.class, i -> i.getText().equals(target)).doClick(0);
        });
    }

    /** Insert Before moves the selected category in front of the chosen one; Swap exchanges the two. */
    @Test
    void reorderCategories() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("West");
            reorder(f, "InsertBefore", "North");
            String table = f.table();
            assertRowsInOrder(table, "West\t10.1\t13.4", "North\t12.5\t14.0", "South\t9.8\t11.2a");

            f.click("West");
            // After the first step the order is West, North, South; swapping West and South gives
            // South, North, West.
            reorder(f, "Swap", "South");
            table = f.table();
            assertRowsInOrder(table, "South\t9.8\t11.2a", "North\t12.5\t14.0", "West\t10.1\t13.4");

            f.click("12.5");
            EditorFixture.onEdt(() -> MenuDriver.open(MenuDriver.first(f.info.getEditorFrame().getJMenuBar(), JMenu.class,
                    m -> m.getText().equals(PTResUtil.getString("Pivot")))));
            // With a data cell selected, Reorder Categories is disabled.
            assertFalse(EditorFixture.onEdt(() -> MenuDriver.first(f.info.getEditorFrame().getJMenuBar(), ReorderMenu.class,
                    m -> true).isEnabled()));
        }
    }

    private static void assertRowsInOrder(String table, String... rows) {
        for (int i = 0; i < rows.length; i++) {
            int line = MenuDriver.line(table, rows[i]);
            // Each row must be found, and after the first it must sit on the line right after the
            // previous one. A missing row gives -1 and fails.
            assertTrue(line >= 0 && (i == 0 || line == MenuDriver.line(table, rows[i - 1]) + 1), rows[i] + " in\n" + table);
        }
    }

    /** Pivot > Transpose Rows and Columns swaps the row and column dimensions; twice gives the rows and columns back. */
    @Test
    void transposeRowsAndColumns() {
        try (EditorFixture f = EditorFixture.open()) {
            click(f, "Pivot", "TransposeRowColumn");
            String table = f.table();
            assertTrue(table.contains("North\tSouth\tWest"), table);
            assertTrue(table.contains("Male\t12.5\t9.8\t10.1"), table);
            assertTrue(table.contains("Female\t14.0\t11.2a\t13.4"), table);
            click(f, "Pivot", "TransposeRowColumn");
            table = f.table();
            // After a second transpose, Gender is back in the columns and the regions back in the
            // rows.
            assertTrue(MenuDriver.line(table, "Male\tFemale") >= 0 && MenuDriver.line(table, "North\t12.5\t14.0") >= 0
                    && MenuDriver.line(table, "South\t9.8\t11.2a") >= 0, table);
        }
    }

    /** Nested: every row dimension goes to the columns, outer still outside inner. */
    @Test
    void transposeNestedRows() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            click(f, "Pivot", "TransposeRowColumn");
            String table = f.table();
            int north = MenuDriver.line(table, "North");
            // All row dimensions are now column headers: the city labels sit on a line below the
            // region line.
            assertTrue(north >= 0 && MenuDriver.line(table, "Ashford\tBramley\tCobham") > north, table);
            assertTrue(MenuDriver.line(table, "Mean income\t15.6\t9.0\t17.0") > north, table);
            // Cities no longer start data rows, so no line begins with a city followed by its
            // value.
            assertEquals(-1, MenuDriver.line(table, "Ashford\t15.6"), table);
        }
    }

    /** One side empty: with Region moved to the columns, Transpose puts both in the rows; again, both in the columns. */
    @Test
    void transposeWithEmptySide() {
        try (EditorFixture f = EditorFixture.open()) {
            // This moves Region out of the rows and leaves the rows with no dimension.
            EditorFixture.onEdt(() -> f.editor.getPivotTable().PivotManager().getRowDimension(0).MoveToColumn(1));
            click(f, "Pivot", "TransposeRowColumn");
            String table = f.table();
            // Both dimensions are now rows, Region outside Gender.
            assertTrue(table.contains("\tSouth\tGender\tMale\t9.8\n\t\t\tFemale\t11.2a\n"), table);
            click(f, "Pivot", "TransposeRowColumn");
            table = f.table();
            // All six values on one line means both dimensions are in the columns.
            assertTrue(MenuDriver.line(table, "12.5\t14.0\t9.8\t11.2a\t10.1\t13.4") >= 0, table);
        }
    }

    /** Pivot > Go to Layer, pick the second year, OK: the table shows the 2024 layer. */
    @Test
    void gotoLayer() {
        try (EditorFixture f = EditorFixture.open()) {
            MenuDriver.whenShown(GotoLayerDialog.class, d -> {
                // The year list is found by its two entries.
                JList<?> categories = MenuDriver.first(d, JList.class, l -> l.getModel().getSize() == 2);
                categories.setSelectedIndex(1);
                MenuDriver.press(d, "OK");
            });
            click(f, "Pivot", "GotoLayer");
            // The layer value is the 0-based index, so "1" is the second year.
            assertEquals("1", ((LayerSpecification) f.spec().getSpecification("layerYear")).getValue());
            String table = f.table();
            assertTrue(table.contains("North\t12.9\t14.6"), table);
            // The first layer's North value 12.5 no longer shows.
            assertFalse(table.contains("12.5"), table);
        }
    }

    /** Ctrl+click on the chosen year deselects it in the list; OK still goes to that year's layer. */
    @Test
    void gotoLayerAfterDeselectingCategory() {
        try (EditorFixture f = EditorFixture.open()) {
            UiDriver.whileShown(GotoLayerDialog.class, d -> {
                JList<?> categories = MenuDriver.first(d, JList.class, l -> l.getModel().getSize() == 2);
                categories.setSelectedIndex(1);
                categories.removeSelectionInterval(1, 1); // what Ctrl+click on the selected item does
                MenuDriver.press(d, "OK");
            }, () -> click(f, "Pivot", "GotoLayer"));
            // Deselecting the item does not undo the choice; OK still goes to index 1.
            assertEquals("1", ((LayerSpecification) f.spec().getSpecification("layerYear")).getValue());
        }
    }
}
