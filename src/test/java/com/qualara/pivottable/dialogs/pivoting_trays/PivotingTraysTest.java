package com.qualara.pivottable.dialogs.pivoting_trays;

import static com.qualara.pivottable.MenuDriver.checked;
import static com.qualara.pivottable.MenuDriver.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.MenuDriver;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The pivoting trays: open them from the Pivot menu and drag dimension icons between trays. */
class PivotingTraysTest {

    /** The tray table whose model holds the dimension of the given name. */
    private static JTable tray(PivotingTrayDlg d, String dimension) {
        // The tray is found by its content, so after a drag the same dimension name can return
        // another table.
        return MenuDriver.first(d, JTable.class, t -> {
            for (int r = 0; r < t.getRowCount(); r++) {
                for (int c = 0; c < t.getColumnCount(); c++) {
                    Object v = t.getValueAt(r, c);
                    if (v instanceof IconText && dimension.equals(((IconText) v).getText())) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /** The cell of the table showing the dimension (or the first cell with empty text for ""). */
    private static Rectangle cell(JTable t, String dimension) {
        for (int r = 0; r < t.getRowCount(); r++) {
            for (int c = 0; c < t.getColumnCount(); c++) {
                Object v = t.getValueAt(r, c);
                if (v instanceof IconText && dimension.equals(((IconText) v).getText())) {
                    return t.getCellRect(r, c, true);
                }
            }
        }
        throw new AssertionError("no " + dimension);
    }

    /** Drags with the mouse, as a user does: press on the icon, move away and onto the target cell, release there. */
    private static void drag(JTable from, Rectangle fromCell, JTable to, Rectangle toCell) {
        EditorFixture.onEdt(() -> {
            // Both centres start in their own table's coordinates.
            Point p = new Point((int) fromCell.getCenterX(), (int) fromCell.getCenterY());
            Point target = new Point((int) toCell.getCenterX(), (int) toCell.getCenterY());
            // The target goes through screen coordinates into the source table's space, because
            // every event of the drag goes to the source table.
            SwingUtilities.convertPointToScreen(target, to);
            Point local = new Point(target);
            SwingUtilities.convertPointFromScreen(local, from);
            Point screen = new Point(p);
            SwingUtilities.convertPointToScreen(screen, from);
            // The first move goes 30 px away from the press, so a drag starts even when the target
            // is the pressed cell.
            Point away = new Point(p.x + 30, p.y + 30);
            Point awayScreen = new Point(screen.x + 30, screen.y + 30);
            from.dispatchEvent(event(from, MouseEvent.MOUSE_PRESSED, p, screen, InputEvent.BUTTON1_DOWN_MASK));
            from.dispatchEvent(event(from, MouseEvent.MOUSE_DRAGGED, away, awayScreen, InputEvent.BUTTON1_DOWN_MASK));
            from.dispatchEvent(event(from, MouseEvent.MOUSE_DRAGGED, local, target, InputEvent.BUTTON1_DOWN_MASK));
            // The release carries no button mask, since the button is up by then.
            from.dispatchEvent(event(from, MouseEvent.MOUSE_RELEASED, local, target, 0));
        });
        MenuDriver.flush();
    }

    private static MouseEvent event(Component c, int id, Point p, Point screen, int mods) {
        // Every event has click count 1, no popup trigger and BUTTON1, the drag events included.
        return new MouseEvent(c, id, System.currentTimeMillis(), mods, p.x, p.y, screen.x, screen.y, 1, false,
                MouseEvent.BUTTON1);
    }

    private static PivotingTrayDlg openTrays(EditorFixture f) {
        click(f, "Pivot", "PivotingTrays");
        PivotingTrayDlg d = f.info.getTraysDlg();
        assertNotNull(d);
        assertTrue(EditorFixture.onEdt(d::isShowing));
        // The menu item's check mark tracks whether the trays are shown.
        assertTrue(checked(f, "Pivot", "PivotingTrays"));
        return d;
    }

    /** Dragging Gender from the column tray onto Region in the row tray nests it outside Region in the rows; Undo takes it back. */
    @Test
    void dragColumnDimensionIntoRows() {
        try (EditorFixture f = EditorFixture.open()) {
            String before = f.table();
            PivotingTrayDlg d = openTrays(f);
            JTable columns = EditorFixture.onEdt(() -> tray(d, "Gender"));
            JTable rows = EditorFixture.onEdt(() -> tray(d, "Region"));
            drag(columns, EditorFixture.onEdt(() -> cell(columns, "Gender")), rows, EditorFixture.onEdt(() -> cell(rows, "Region")));
            String table = f.table();
            int male = MenuDriver.line(table, "Male");
            int female = MenuDriver.line(table, "Female");
            // Gender now sits outside Region. Male's line holds North 12.5, and Female's later
            // line holds North 14.0.
            assertTrue(male >= 0 && male == MenuDriver.line(table, "North\t12.5") && female > male, table);
            assertEquals(female, MenuDriver.line(table, "North\t14.0"), table);
            // South 9.8 is on the line right after Male, under the same gender.
            assertEquals(male + 1, MenuDriver.line(table, "South\t9.8"), table);
            // No line holds Male and Female side by side, so the genders no longer head columns.
            assertEquals(-1, MenuDriver.line(table, "Male\tFemale"), table);
            assertSame(rows, EditorFixture.onEdt(() -> tray(d, "Gender")));

            click(f, "Edit", "Undo");
            // Undo restores the table text exactly.
            assertEquals(before, f.table());
        }
    }

    /** Dropping Year back on its own place in the layer tray changes nothing, and a later pivot is still undone by Undo. */
    @Test
    void dropOnOwnPlaceKeepsUndo() {
        try (EditorFixture f = EditorFixture.open()) {
            String before = f.table();
            PivotingTrayDlg d = openTrays(f);
            JTable layers = EditorFixture.onEdt(() -> tray(d, "Year"));
            Rectangle year = EditorFixture.onEdt(() -> cell(layers, "Year"));
            // The source and the target are the same cell.
            drag(layers, year, layers, year);
            assertEquals(before, f.table());
            JTable columns = EditorFixture.onEdt(() -> tray(d, "Gender"));
            JTable rows = EditorFixture.onEdt(() -> tray(d, "Region"));
            drag(columns, EditorFixture.onEdt(() -> cell(columns, "Gender")), rows, EditorFixture.onEdt(() -> cell(rows, "Region")));
            // The second drag really pivots, so the Undo below must take back this pivot and not
            // the drop that did nothing.
            assertFalse(before.equals(f.table()));

            click(f, "Edit", "Undo");
            assertEquals(before, f.table());
        }
    }

    /** Dragging City onto Region inside the row tray puts it before Region: City outside, Region inside. */
    @Test
    void dragWithinRowTray() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            PivotingTrayDlg d = openTrays(f);
            JTable rows = EditorFixture.onEdt(() -> tray(d, "Region"));
            drag(rows, EditorFixture.onEdt(() -> cell(rows, "City")), rows, EditorFixture.onEdt(() -> cell(rows, "Region")));
            String table = f.table();
            // City is outside: Ashford shares its line with North 15.6.
            assertEquals(MenuDriver.line(table, "Ashford"), MenuDriver.line(table, "North\t15.6"), table);
        }
    }

    /** Dragging Year from the layer tray into the column tray puts the years across the columns, with every case shown. */
    @Test
    void dragLayerIntoColumns() {
        try (EditorFixture f = EditorFixture.open()) {
            PivotingTrayDlg d = openTrays(f);
            JTable layers = EditorFixture.onEdt(() -> tray(d, "Year"));
            JTable columns = EditorFixture.onEdt(() -> tray(d, "Gender"));
            drag(layers, EditorFixture.onEdt(() -> cell(layers, "Year")), columns, EditorFixture.onEdt(() -> cell(columns, "Gender")));
            String table = f.table();
            // Each year spans two gender columns, so an empty header cell follows 2023.
            assertTrue(MenuDriver.line(table, "2023\t\t2024") >= 0, table);
            // Two years by two genders give four cells per region.
            assertTrue(MenuDriver.line(table, "North\t12.5\t14.0\t12.9\t14.6") >= 0, table);
        }
    }

    /** Pivot > Pivoting Trays again hides the trays. */
    @Test
    void menuTogglesTrays() {
        try (EditorFixture f = EditorFixture.open()) {
            PivotingTrayDlg d = openTrays(f);
            click(f, "Pivot", "PivotingTrays");
            assertFalse(EditorFixture.onEdt(d::isShowing));
            assertFalse(checked(f, "Pivot", "PivotingTrays"));
        }
    }
}
