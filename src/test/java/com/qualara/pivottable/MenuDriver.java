package com.qualara.pivottable;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.Timer;

/**
 * Drives the editor's menu bar as a user does (opening a menu refreshes its enable states, texts and check marks), and
 * modal dialogs by a timer that acts on them once they show.
 */
public final class MenuDriver {

    private MenuDriver() {
    }

    /** Opens the menu titled by the resource key (e.g. "View") and hands back the item of the action id. */
    public static JMenuItem item(EditorFixture f, String menuKey, String actionId) {
        return EditorFixture.onEdt(() -> {
            JMenuBar bar = f.info.getEditorFrame().getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                // Menus are matched by their resource text, so the match follows the loaded
                // resources.
                if (menu.getText().equals(PTResUtil.getString(menuKey))) {
                    // Opened before searching, so enable states, texts and check marks are
                    // refreshed when read.
                    return findRequired(open(menu), actionId);
                }
            }
            throw new AssertionError("no menu " + menuKey);
        });
    }

    /** Opens the menu and clicks the item of the action id, which must be enabled. */
    public static void click(EditorFixture f, String menuKey, String actionId) {
        JMenuItem item = item(f, menuKey, actionId);
        // A disabled item's doClick does nothing, so a disabled item is reported instead of
        // passing silently.
        assertTrue(EditorFixture.onEdt(item::isEnabled), actionId + " is disabled");
        // A zero press time clicks at once.
        EditorFixture.onEdt(() -> item.doClick(0));
    }

    /** Whether the menu item of the action id is enabled once its menu is opened. */
    public static boolean enabled(EditorFixture f, String menuKey, String actionId) {
        JMenuItem item = item(f, menuKey, actionId);
        return EditorFixture.onEdt(item::isEnabled);
    }

    /** Whether the (check box) menu item of the action id is checked once its menu is opened. */
    public static boolean checked(EditorFixture f, String menuKey, String actionId) {
        JMenuItem item = item(f, menuKey, actionId);
        return EditorFixture.onEdt(item::isSelected);
    }

    /** The text of the menu item of the action id once its menu is opened. */
    public static String text(EditorFixture f, String menuKey, String actionId) {
        JMenuItem item = item(f, menuKey, actionId);
        return EditorFixture.onEdt(item::getText);
    }

    /** Fires the menu's "selected" event, as showing it does, and closes it again. */
    public static JMenu open(JMenu menu) {
        // Selecting fires the menu listeners' selected event without showing the popup.
        // Deselecting closes it again.
        menu.setSelected(true);
        menu.setSelected(false);
        return menu;
    }

    private static JMenuItem find(JMenu menu, String actionId) {
        for (Component c : menu.getMenuComponents()) {
            // Only items bound to a PTBaseAction are matched, by action id, so a changed item text
            // does not matter.
            if (c instanceof JMenuItem && ((JMenuItem) c).getAction() instanceof PTBaseAction
                    && actionId.equals(((PTBaseAction) ((JMenuItem) c).getAction()).getActionId())) {
                return (JMenuItem) c;
            }
            if (c instanceof JMenu) {
                // Submenus are searched depth first, and the first match wins.
                JMenuItem found = find((JMenu) c, actionId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JMenuItem findRequired(JMenu menu, String actionId) {
        JMenuItem found = find(menu, actionId);
        if (found != null) {
            return found;
        }
        throw new AssertionError("no item " + actionId + " in " + menu.getText());
    }

    /** Once a showing window of the class appears (within 10 s, else it is closed), runs the code on it on the event thread. */
    public static <T extends Window> void whenShown(Class<T> cls, Consumer<T> code) {
        whenShown(cls, w -> true, code);
    }

    /** Once a showing window of the class is ready (within 10 s), runs the code on it on the event thread. */
    public static <T extends Window> void whenShown(Class<T> cls, java.util.function.Predicate<T> ready, Consumer<T> code) {
        // The deadline counts from the call, not from when the window shows.
        long end = System.currentTimeMillis() + 10000;
        // A Swing Timer fires on the event thread every 50 ms. Because the timer is started before
        // the code opens a modal dialog, it keeps firing while that dialog waits.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (cls.isInstance(w) && w.isShowing() && ready.test(cls.cast(w))) {
                    // The timer is stopped before the code runs, so code that shows another window
                    // cannot be run twice.
                    timer.stop();
                    code.accept(cls.cast(w));
                    return;
                }
            }
            // Readiness is checked before the deadline, so a window ready at the last tick is
            // still used.
            if (System.currentTimeMillis() > end) {
                // never ready: close it, so that a modal dialog does not hang the test
                timer.stop();
                // Every showing window of the class is closed, ready or not.
                for (Window w : Window.getWindows()) {
                    if (cls.isInstance(w) && w.isShowing()) {
                        w.dispose();
                    }
                }
            }
        });
        timer.start();
    }

    /** Clicks the first button with the text inside the container. */
    public static void press(Container c, String text) {
        AbstractButton b = first(c, AbstractButton.class, x -> text.equals(x.getText()));
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        b.doClick(0);
    }

    /** The first component of the class (depth first) that passes the test, or null. */
    public static <T> T first(Component c, Class<T> cls, java.util.function.Predicate<T> test) {
        if (cls.isInstance(c) && test.test(cls.cast(c))) {
            return cls.cast(c);
        }
        if (c instanceof Container) {
            // A JMenu keeps its items in its popup, not among its children.
            Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : ((Container) c).getComponents();
            for (Component k : kids) {
                T found = first(k, cls, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The number of the first line of the tab-separated table that holds the given cells side by side (whole cells), or -1.
     * Independent of where the row dimension titles are drawn (corner or a column of their own).
     */
    public static int line(String table, String cells) {
        // split drops trailing empty lines.
        String[] lines = table.split("\n");
        for (int i = 0; i < lines.length; i++) {
            // Tabs pad both sides, so only whole cells match. For example, "\ta\tb\tc\t" contains
            // "\tb\tc\t", but "1" does not match inside "10".
            if (("\t" + lines[i] + "\t").contains("\t" + cells + "\t")) {
                return i;
            }
        }
        return -1;
    }

    /** Lets the event thread run what is queued now (and what that queues in turn, a few levels deep). */
    public static void flush() {
        // Each empty call waits for everything queued before it, so work queued up to five levels
        // deep has run.
        for (int i = 0; i < 5; i++) {
            EditorFixture.onEdt(() -> { });
        }
    }
}
