/*
 * Drives the editor's image component with synthetic mouse and key events, each dispatched on the
 * event thread. It then checks the result through the selection manager, the in-place text editor
 * and the fixture's table text. Each test opens its own fixture in try-with-resources. Selected
 * items are encoded as identifier type plus the top-left corner of their integer bounds, so lists
 * compare items by kind and position. Popup menus are read and clicked through the shared
 * MenuSelectionManager, so clickPopupItem needs a menu already open, either from popup or from the
 * drop at the end of dragCategory.
 */
package com.qualara.pivottable.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.selection.IPvtSelectItem;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

/** Editing and selecting on the canvas with mouse and keys. */
class CanvasEditingTest {

    /**
     * The popup-trigger flag is true only for a BUTTON3 release, so context menus open on release,
     * as popup expects. Every other event carries false.
     */
    private static void mouse(EditorFixture f, int id, Point p, int modifiers, int button, int clicks) {
        EditorFixture.onEdt(() -> {
            JComponent c = f.info.getImageComponent();
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, p.x, p.y, clicks,
                    button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_RELEASED, button));
        });
    }

    /**
     * Only the press carries BUTTON1_DOWN_MASK, since the button is down at that moment. For
     * example, a Shift click sends Shift plus button 1 on press, and only Shift on release and
     * clicked.
     */
    private static void click(EditorFixture f, String text, int modifiers) {
        Point p = f.pointOf(text);
        mouse(f, MouseEvent.MOUSE_PRESSED, p, modifiers | InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 1);
        mouse(f, MouseEvent.MOUSE_RELEASED, p, modifiers, MouseEvent.BUTTON1, 1);
        mouse(f, MouseEvent.MOUSE_CLICKED, p, modifiers, MouseEvent.BUTTON1, 1);
    }

    /**
     * Only KEY_PRESSED is sent, with CHAR_UNDEFINED, so a handler that waits for a typed character
     * sees nothing. Arrows and Esc are read from the key code.
     */
    private static void key(EditorFixture f, int code, int modifiers) {
        EditorFixture.onEdt(() -> {
            JComponent c = f.info.getImageComponent();
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED));
        });
    }

    /** Types into the open in-place editor and ends with the key (Enter commits, Esc cancels). */
    private static void type(EditorFixture f, String text, int keyId, int code, char ch) {
        // setText replaces the whole editor content before the closing key is sent. Callers choose
        // the event id: Enter goes as KEY_PRESSED, Esc as KEY_RELEASED.
        EditorFixture.onEdt(() -> {
            // The cast assumes an editor is open; a null text editor ends in a
            // NullPointerException here.
            JTextPane pane = (JTextPane) f.info.getTextEditor().getComponent();
            pane.setText(text);
            pane.dispatchEvent(new KeyEvent(pane, keyId, System.currentTimeMillis(), 0, code, ch));
        });
    }

    /**
     * Keeps the selection manager's iteration order, which the assertEquals checks on Ctrl+click
     * selections depend on.
     */
    private static List<String> selected(EditorFixture f) {
        return EditorFixture.onEdt(() -> {
            List<String> list = new ArrayList<>();
            for (IPvtSelectItem item : f.info.getSelectionMgr()) {
                // The outer getBounds turns the item's shape into an integer Rectangle, so x and y
                // print without fractions.
                Rectangle r = item.getBounds().getBounds();
                list.add(item.getItemInfo().getIdentifier().getIdType() + "@" + r.x + "," + r.y);
            }
            return list;
        });
    }

    /**
     * The fixture's click changes the current selection. The assert confirms the first selected
     * item really lies under the text's point, so the returned key matches what selected later
     * reports for that cell.
     */
    private static String at(EditorFixture f, String type, String text) {
        Point p = f.pointOf(text);
        f.click(text);
        Rectangle r = EditorFixture.onEdt(() -> f.info.getSelectionMgr().get(0).getBounds().getBounds());
        assertTrue(r.contains(p));
        return type + "@" + r.x + "," + r.y;
    }

    /** Edit Text opens the cell's value; Enter commits it, Esc leaves the cell as it was; double-click opens it too. */
    @Test
    void editCellInPlace() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("9.8");
            f.run("EditText");
            // The editor shows 9.75 although the cell reads 9.8, so it opens the stored value, not
            // the rounded display text.
            assertEquals("9.75", EditorFixture.onEdt(() -> ((JTextPane) f.info.getTextEditor().getComponent()).getText()));
            type(f, "7.5", KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
            assertNull(f.info.getTextEditor());
            // The committed 7.5 replaces only the Male value; the Female cell keeps its footnote
            // marker "a".
            assertTrue(f.table().contains("South\t7.5\t11.2a"), f.table());

            f.click("12.5");
            f.run("EditText");
            // The text "1" is set but Esc discards it, so the North row still reads 12.5.
            type(f, "1", KeyEvent.KEY_RELEASED, KeyEvent.VK_ESCAPE, (char) KeyEvent.VK_ESCAPE);
            assertNull(f.info.getTextEditor());
            assertTrue(f.table().contains("North\t12.5\t14.0"), f.table());

            // A single MOUSE_CLICKED with clickCount 2 opens the editor, with no press or release
            // before it.
            mouse(f, MouseEvent.MOUSE_CLICKED, f.pointOf("10.1"), 0, MouseEvent.BUTTON1, 2);
            assertNotNull(f.info.getTextEditor());
            type(f, "3", KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
            // The typed "3" appears as 3.0, in the cell's one-decimal display.
            assertTrue(f.table().contains("West\t3.0\t13.4"), f.table());

            // a category label is relabelled, the title retexted
            f.click("South");
            f.run("EditText");
            type(f, "Southern", KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
            assertTrue(f.table().contains("\nSouthern\t7.5\t11.2a\n"), f.table());
            mouse(f, MouseEvent.MOUSE_CLICKED, f.pointOf("Mean income by region and gender"), 0, MouseEvent.BUTTON1, 2);
            type(f, "Income", KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER, '\n');
            assertTrue(f.table().startsWith("Income\n"), f.table());
        }
    }

    /** Click, Shift+click (block), Ctrl+click (toggle), arrows (Shift keeps the old cell), Esc. */
    @Test
    void selectWithMouseAndKeys() {
        try (EditorFixture f = EditorFixture.open()) {
            // All keys are recorded first, because each at call clicks and replaces the selection.
            String c125 = at(f, "interval", "12.5");
            String c98 = at(f, "interval", "9.8");
            String c112 = at(f, "interval", "11.2a");
            String c101 = at(f, "interval", "10.1");
            String c134 = at(f, "interval", "13.4");
            String north = at(f, "axis", "North");
            String west = at(f, "axis", "West");

            click(f, "9.8", 0);
            assertEquals(List.of(c98), selected(f));
            // The block runs from the anchor 9.8 to 13.4, covering South and West in both columns:
            // four cells, and no row label.
            click(f, "13.4", InputEvent.SHIFT_DOWN_MASK);
            List<String> block = selected(f);
            assertTrue(block.containsAll(List.of(c98, c112, c101, c134)), block.toString());
            assertFalse(block.contains(north), block.toString());
            click(f, "12.5", 0);
            click(f, "9.8", InputEvent.SHIFT_DOWN_MASK);
            List<String> column = selected(f);
            // The anchor is 12.5 and the target 9.8 in the same column, so exactly two cells are
            // selected.
            assertTrue(column.size() == 2 && column.containsAll(List.of(c125, c98)), column.toString());

            Point from = f.pointOf("12.5"), to = f.pointOf("11.2a");
            mouse(f, MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 1);
            mouse(f, MouseEvent.MOUSE_DRAGGED, to, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 1);
            mouse(f, MouseEvent.MOUSE_RELEASED, to, 0, MouseEvent.BUTTON1, 1);
            // The drag rectangle spans North to South, so 13.4 in the West row stays outside it.
            List<String> dragged = selected(f);
            assertTrue(dragged.containsAll(List.of(c125, c98, c112)), dragged.toString());
            assertFalse(dragged.contains(c134), dragged.toString());

            click(f, "North", 0);
            click(f, "West", InputEvent.CTRL_DOWN_MASK);
            // Ctrl+click adds West after North; a second Ctrl+click on North removes it again.
            assertEquals(List.of(north, west), selected(f));
            click(f, "North", InputEvent.CTRL_DOWN_MASK);
            assertEquals(List.of(west), selected(f));

            click(f, "9.8", 0);
            key(f, KeyEvent.VK_RIGHT, 0);
            // The right arrow moves the single selection from 9.8 to 11.2a. Shift+Down then adds
            // 13.4 and keeps 11.2a.
            assertEquals(List.of(c112), selected(f));
            key(f, KeyEvent.VK_DOWN, InputEvent.SHIFT_DOWN_MASK);
            assertTrue(selected(f).containsAll(List.of(c112, c134)), selected(f).toString());
            key(f, KeyEvent.VK_ESCAPE, 0);
            assertTrue(selected(f).isEmpty());
        }
    }

    /** Dragging a column border (resize cursor) sets the column's width; dragged below 21 px the column hides. */
    @Test
    void resizeColumnByDragging() {
        try (EditorFixture f = EditorFixture.open()) {
            Rectangle cell = bounds(f, "14.0");
            // This point lies on the right edge of the 14.0 cell, at half its height.
            Point border = new Point(cell.x + cell.width, cell.y + cell.height / 2);
            // Ten pixels inside the cell, the cursor stays the default, so only the edge itself
            // starts a resize.
            mouse(f, MouseEvent.MOUSE_MOVED, new Point(border.x - 10, border.y), 0, MouseEvent.NOBUTTON, 0);
            assertEquals(Cursor.DEFAULT_CURSOR, f.info.getImageComponent().getCursor().getType());
            dragBorder(f, border, 40);
            // The expected width is the old width plus 40, within 2 px.
            assertEquals(cell.width + 40, bounds(f, "14.0").width, 2);

            Rectangle label = bounds(f, "North");
            dragBorder(f, new Point(label.x + label.width, label.y + label.height / 2), 30);
            assertEquals(label.width + 30, bounds(f, "North").width, 2);

            cell = bounds(f, "14.0");
            // dx equals 15 minus the width, so the column ends up 15 px wide. The Female column
            // hides, and the North row ends after 12.5.
            dragBorder(f, new Point(cell.x + cell.width, cell.y + cell.height / 2), 15 - cell.width);
            assertFalse(f.table().contains("14.0"), f.table());
            assertTrue(f.table().contains("North\t12.5"), f.table());
        }
    }

    /**
     * Clicking the text to read its bounds also replaces the current selection.
     */
    private static Rectangle bounds(EditorFixture f, String text) {
        f.click(text);
        return EditorFixture.onEdt(() -> f.info.getSelectionMgr().get(0).getBounds().getBounds());
    }

    private static void dragBorder(EditorFixture f, Point border, int dx) {
        Point to = new Point(border.x + dx, border.y);
        mouse(f, MouseEvent.MOUSE_MOVED, border, 0, MouseEvent.NOBUTTON, 0);
        // The resize cursor must show before the press, so the drag moves the border instead of
        // selecting.
        assertEquals(Cursor.E_RESIZE_CURSOR, f.info.getImageComponent().getCursor().getType());
        mouse(f, MouseEvent.MOUSE_PRESSED, border, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 1);
        mouse(f, MouseEvent.MOUSE_DRAGGED, to, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 1);
        mouse(f, MouseEvent.MOUSE_RELEASED, to, 0, MouseEvent.BUTTON1, 1);
    }

    /** Dragging a selected category onto another offers Insert Before and Swap, which reorder the categories. */
    @Test
    void reorderCategoriesByDragging() {
        try (EditorFixture f = EditorFixture.open()) {
            dragCategory(f, "North", "West", "Swap");
            // (?s) lets .* cross lines, while [^\n]* stays within one row, so the pattern checks
            // only the order of the rows. After the swap the order is West, South, North.
            assertTrue(f.table().matches("(?s).*\nWest\t[^\n]*\nSouth\t[^\n]*\nNorth\t.*"), f.table());
            dragCategory(f, "North", "South", "Insert Before");
            // Insert Before moves North ahead of South, giving West, North, South. One Undo
            // returns only to the order after the swap.
            assertTrue(f.table().matches("(?s).*\nWest\t[^\n]*\nNorth\t[^\n]*\nSouth\t.*"), f.table());
            f.run("Undo");
            assertTrue(f.table().matches("(?s).*\nWest\t[^\n]*\nSouth\t[^\n]*\nNorth\t.*"), f.table());
        }
    }

    /**
     * The category is clicked first so that the drag starts on a selected item. The release opens
     * the menu that clickPopupItem then chooses from.
     */
    private static void dragCategory(EditorFixture f, String category, String target, String menuItem) {
        f.click(category);
        Point from = f.pointOf(category), to = f.pointOf(target);
        // The drop point is shifted 5 px right of the target text's point.
        to.translate(5, 0);
        mouse(f, MouseEvent.MOUSE_MOVED, from, 0, MouseEvent.NOBUTTON, 0);
        mouse(f, MouseEvent.MOUSE_PRESSED, from, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 1);
        mouse(f, MouseEvent.MOUSE_DRAGGED, to, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1, 1);
        mouse(f, MouseEvent.MOUSE_RELEASED, to, 0, MouseEvent.BUTTON1, 1);
        clickPopupItem(menuItem);
    }

    /** A right-click on the selection opens the menu for its kind; its items act on the selection. */
    @Test
    void contextMenu() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("12.5");
            List<String> data = popup(f, "12.5");
            assertTrue(data.containsAll(List.of("Cut", "Copy", "Paste", "Clear", "Insert Footnote", "Cell Properties...")), data.toString());
            assertFalse(data.contains("Hide"), data.toString());
            clickPopupItem("Clear");
            // Clear leaves an empty field between the tabs, and the row stays in place.
            assertTrue(f.table().contains("North\t\t14.0"), f.table());

            f.click("a. Fewer than 30 cases.");
            List<String> footnote = popup(f, "a. Fewer than 30 cases.");
            assertTrue(footnote.contains("Hide") && !footnote.contains("Insert Footnote"), footnote.toString());
            f.click("Mean income by region and gender");
            List<String> title = popup(f, "Mean income by region and gender");
            assertTrue(title.contains("Hide") && title.contains("Delete"), title.toString());
            clickPopupItem("Hide");
            assertFalse(f.table().contains("Mean income by region and gender"), f.table());
        }
    }

    private static List<String> popup(EditorFixture f, String text) {
        // Clears any path left from an earlier menu, so getSelectedPath reflects only the menu
        // opened here.
        MenuSelectionManager.defaultManager().clearSelectedPath();
        Point p = f.pointOf(text);
        mouse(f, MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3, 1);
        mouse(f, MouseEvent.MOUSE_RELEASED, p, 0, MouseEvent.BUTTON3, 1);
        return EditorFixture.onEdt(() -> {
            List<String> items = new ArrayList<>();
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            // No open menu gives an empty list; otherwise the items are the subelements of the
            // first path element, each cast to JMenuItem.
            for (MenuElement e : path.length == 0 ? new MenuElement[0] : path[0].getSubElements()) {
                items.add(((JMenuItem) e).getText());
            }
            return items;
        });
    }

    private static void clickPopupItem(String text) {
        EditorFixture.onEdt(() -> {
            // With no menu open, index 0 throws ArrayIndexOutOfBoundsException. Every item whose
            // text matches is clicked.
            for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements()) {
                if (text.equals(((JMenuItem) e).getText())) {
                    ((JMenuItem) e).doClick();
                }
            }
        });
    }
}
