/*
 * Opens the editor on its default example and on a larger spec file, and checks the result in two
 * ways: through the fixture's tab-separated text dump of the table, and through the Swing
 * components that draw it. Each test holds the fixture in try-with-resources, so its close runs
 * even when an assertion fails. Component state is read only inside EditorFixture.onEdt, which
 * runs the code on the event thread and hands back its value.
 */
package com.qualara.pivottable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.gui.CanvasComponent;

import java.awt.Rectangle;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.Test;

/** The editor opens a spec file and draws its table. */
class StartTest {

    @Test
    void opensExampleAndDrawsLayer2023() {
        try (EditorFixture f = EditorFixture.open()) {
            String table = f.table();
            // Each check passes the whole dump as its message, so a failure prints the table as it
            // was drawn.
            assertTrue(table.contains("Mean income by region and gender"), table);
            assertTrue(table.contains("North\t12.5\t14.0"), table);
            // The trailing a after 11.2 is South's footnote marker, written straight after the
            // value in the dump.
            assertTrue(table.contains("South\t9.8\t11.2a"), table);
            assertTrue(table.contains("West\t10.1\t13.4"), table);
            assertTrue(table.contains("a. Fewer than 30 cases."), table);
            assertTrue(EditorFixture.onEdt(() -> f.info.getEditorFrame().isShowing()));
        }
    }

    /** A table taller than the window scrolls under its locked headers: they hold the column labels and no
     *  city, and the bar pages the row labels with the cells down to the footnote. */
    @Test
    void scrollsTallTableUnderLockedHeaders() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            // These bounds are taken before any scrolling, in the picker's whole-table
            // coordinates, so they act as fixed reference points for the checks below.
            Rectangle labels = UiDriver.bounds(f, "Mean income");
            Rectangle firstCity = UiDriver.bounds(f, "Ashford");
            Rectangle footnote = UiDriver.bounds(f, "a. Estimate from fewer than 30 cases.");
            EditorFixture.onEdt(() -> {
                JScrollPane pane = MenuDriver.first(f.info.getImageComponent(), JScrollPane.class, p -> true);
                assertNotNull(pane);
                Rectangle header = ((CanvasComponent) pane.getColumnHeader().getView()).getCellRectangle();
                // The locked header must start above the centre of the column label and end above
                // the first city's centre, so it holds the labels but no row.
                assertTrue(header.y < labels.getCenterY() && header.getMaxY() < firstCity.getCenterY(), header.toString());
                JScrollBar bar = pane.getVerticalScrollBar();
                assertTrue(bar.isVisible());
                // Asking for the maximum scrolls as far down as the bar allows, because the model
                // clamps the value to maximum minus extent.
                bar.setValue(bar.getMaximum());
                Rectangle cells = ((CanvasComponent) pane.getViewport().getView()).getCellRectangle();
                // Adding the cells' y offset to the bottom of the visible rectangle puts it in
                // table coordinates; reaching the footnote's bottom means the last page shows it.
                assertTrue(cells.y + pane.getViewport().getViewRect().getMaxY() >= footnote.getMaxY());
                // The row header must follow the cells vertically, while the column header stays
                // at the top.
                assertEquals(pane.getViewport().getViewPosition().y, pane.getRowHeader().getViewPosition().y);
                assertEquals(0, pane.getColumnHeader().getViewPosition().y);
            });
        }
    }
}
