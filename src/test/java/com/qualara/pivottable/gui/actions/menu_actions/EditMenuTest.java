package com.qualara.pivottable.gui.actions.menu_actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.scripting.PivotManager;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.util.ITableToChartListener;
import com.qualara.uitools.util.IUISearchAndReplaceProxy;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.InflaterInputStream;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** The Edit menu, run as its menu items do. */
class EditMenuTest {

    private static String clipboardText() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** Another program puts text on the clipboard (the editor is told it lost the clipboard). */
    private static void putTextFromOtherProgram(String text) {
        EditorFixture.onEdt(() -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null));
        EditorFixture.onEdt(() -> { });
    }

    /** Runs the menu action, answering the message or question box it shows as the user would; returns the boxes' texts. */
    private static List<String> runAnswering(EditorFixture f, String actionId, int answer) {
        List<String> messages = new ArrayList<>();
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    timer.stop();
                    messages.add(String.valueOf(pane.getMessage()));
                    pane.setValue(answer);
                }
            }
        });
        EditorFixture.onEdt(() -> timer.start());
        f.run(actionId);
        timer.stop();
        return messages;
    }

    private static String inflate(byte[] bytes) throws Exception {
        return new String(new InflaterInputStream(new ByteArrayInputStream(bytes)).readAllBytes(), "UTF-8");
    }

    /** Undo takes an edit back, Redo applies it again; a new edit drops the redo. */
    @Test
    void undoRedo() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("South");
            f.run("Clear");
            assertTrue(f.table().contains("\n \t9.8\t11.2a\n"), f.table());
            f.run("Undo");
            assertTrue(f.table().contains("South\t9.8\t11.2a"), f.table());
            f.run("Redo");
            assertFalse(f.table().contains("South"), f.table());
            f.run("Undo");
            f.click("12.5");
            f.run("Clear");
            assertFalse(EditorFixture.onEdt(() -> f.info.getUndoManager().canRedo()));
            f.run("Undo");
            assertTrue(f.table().contains("North\t12.5\t14.0"), f.table());
        }
    }

    /** Copy puts the selected cell, the whole table with title and footnotes, or the table body on the clipboard; Cut also clears. */
    @Test
    void copyAndCut() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("12.5");
            f.run("Copy");
            assertEquals("12.5", clipboardText());
            f.run("SelectTable");
            f.run("Copy");
            assertEquals(f.table(), clipboardText());
            f.run("SelectTableBody");
            assertTrue(runAnswering(f, "Copy", JOptionPane.OK_OPTION).isEmpty());
            assertEquals("\tGender\t\nRegion\tMale\tFemale\nNorth\t12.5\t14.0\nSouth\t9.8\t11.2a\nWest\t10.1\t13.4\n", clipboardText());
            // cells dragged over are copied in reading order, the footnoted one without its marker
            drag(f, "14.0", "11.2a");
            f.run("Copy");
            assertEquals("14.0\n11.2", clipboardText());
            f.click("14.0");
            f.run("Cut");
            assertEquals("14.0", clipboardText());
            assertTrue(f.table().contains("North\t12.5\t\n"), f.table());
        }
    }

    /** Copy of dragged cells one of which was cleared copies that one empty. */
    @Test
    void copyWithClearedCell() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("10.1");
            f.run("Clear");
            drag(f, "9.8", "13.4");
            f.run("Copy");
            assertEquals("9.8\t11.2\n\t13.4", clipboardText());
        }
    }

    private static void drag(EditorFixture f, String from, String to) {
        java.awt.Point a = f.pointOf(from), b = f.pointOf(to);
        EditorFixture.onEdt(() -> {
            JComponent c = f.info.getImageComponent();
            long t = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, a.x, a.y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, t, InputEvent.BUTTON1_DOWN_MASK, b.x, b.y, 0, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, b.x, b.y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Paste puts a copied cell into the selected one; text from another program fills the selected cells; a copied row
     *  label or dimension label pasted onto another gives it its text. */
    @Test
    void paste() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            putTextFromOtherProgram("");
            f.click("12.5");
            f.run("Copy");
            f.click("9.8");
            f.run("Paste");
            assertTrue(f.table().contains("South\t12.5\t11.2a"), f.table());

            // another program takes the clipboard: the editor forgets its own cells and pastes the text
            putTextFromOtherProgram("7.5");
            f.click("13.4");
            f.run("Paste");
            assertTrue(f.table().contains("West\t10.1\t7.5"), f.table());

            f.click("West");
            f.run("Copy");
            f.click("North");
            f.run("Paste");
            f.click("Region");
            f.run("Copy");
            f.click("Gender");
            f.run("Paste");
            assertTrue(f.table().contains("\tRegion\t\nRegion\tMale\tFemale\nWest\t12.5\t14.0\n"), f.table());
        }
    }

    /** Copy refuses a selection with a gap; Paste of text shaped unlike the selection asks first. */
    @Test
    void copyAndPasteWarnings() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            putTextFromOtherProgram("unchanged");
            f.click("12.5");
            ctrlClick(f, "13.4");
            assertEquals(1, runAnswering(f, "Copy", JOptionPane.OK_OPTION).size());
            assertEquals("unchanged", clipboardText());
            // Cut of that selection keeps its cells, as its Copy refused them
            assertEquals(1, runAnswering(f, "Cut", JOptionPane.OK_OPTION).size());
            assertTrue(f.table().contains("North\t12.5\t14.0\nSouth\t9.8\t11.2a\nWest\t10.1\t13.4\n"), f.table());

            putTextFromOtherProgram("1.5\t2.5\n3.5\t4.5");
            f.click("12.5");
            assertEquals(1, runAnswering(f, "Paste", JOptionPane.NO_OPTION).size());
            assertTrue(f.table().contains("North\t12.5\t14.0"), f.table());
            runAnswering(f, "Paste", JOptionPane.YES_OPTION);
            assertTrue(f.table().contains("North\t1.5\t14.0"), f.table());
        }
    }

    private static void ctrlClick(EditorFixture f, String text) {
        java.awt.Point p = f.pointOf(text);
        EditorFixture.onEdt(() -> {
            JComponent c = f.info.getImageComponent();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK,
                    p.x, p.y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Clear empties a data cell; on a footnote it deletes the footnote and its marker; on the title its frame. */
    @Test
    void clear() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("10.1");
            f.run("Clear");
            assertTrue(f.table().contains("West\t\t13.4"), f.table());

            f.click("a. Fewer than 30 cases.");
            f.run("Clear");
            String table = f.table();
            assertFalse(table.contains("Fewer than 30 cases"), table);
            assertTrue(table.contains("South\t9.8\t11.2\n"), table);

            // the title's frame goes; the layer label below it is re-attached to the top
            f.click("Mean income by region and gender");
            f.run("Clear");
            assertFalse(f.table().contains("Mean income by region and gender"), f.table());
            assertNull(f.spec().getSpecification("title"));
            String xml = f.spec().toXml();
            assertTrue(xml.contains("<location id=\"layerTop\" part=\"top\" method=\"fixed\" value=\"0%\"/>"), xml);
        }
    }

    /** Select > Data Cells selects every data cell; Select > Table also takes the labels. */
    @Test
    void selectRegions() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("North");
            f.run("SelectDataCells");
            List<String> types = types(f);
            assertFalse(types.isEmpty());
            assertTrue(types.stream().allMatch("interval"::equals), types.toString());
            f.run("SelectTable");
            types = types(f);
            assertTrue(types.contains("axis") && types.contains("interval") && types.contains("labelFrame"), types.toString());
        }
    }

    private static List<String> types(EditorFixture f) {
        return EditorFixture.onEdt(() -> {
            List<String> list = new ArrayList<>();
            for (IPvtSelectItem item : f.info.getSelectionMgr()) {
                list.add(item.getItemInfo().getIdentifier().getIdType());
            }
            return list;
        });
    }

    /** Group puts the selected categories under a new group label; Ungroup on that label takes it away. */
    @Test
    void groupAndUngroup() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("North");
            ctrlClick(f, "South");
            f.run("Group");
            String table = f.table();
            assertTrue(table.contains("\nGroup\tNorth\t12.5\t14.0\n\tSouth\t9.8\t11.2a\n\tWest\t10.1\t13.4\n"), table);
            assertTrue(f.spec().toXml().contains("from=\"1;2\""), f.spec().toXml());
            f.click("Group");
            f.run("UnGroup");
            assertTrue(f.table().contains("\nNorth\t12.5\t14.0\nSouth\t9.8\t11.2a\n"), f.table());
        }
    }

    /** Grouping a category with one of a group's keeps the group's other categories (codes 9 and 10) together. */
    @Test
    void regroupKeepsRestTogether() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            f.click("Hollins");
            ctrlClick(f, "Ivybridge");
            ctrlClick(f, "Juniper");
            f.run("Group");
            f.click("Glenrock");
            ctrlClick(f, "Hollins");
            f.run("Group");
            assertTrue(f.table().contains("\tGroup\tIvybridge\t8.8\n\t\tJuniper\t9.6\n"), f.table());
        }
    }

    /** Find, Replace and Find Next go to the host's search window, which marks a hit through editAndSelect. */
    @Test
    void findGoesToHostProxy() {
        try (EditorFixture f = EditorFixture.open()) {
            List<String> calls = new ArrayList<>();
            java.awt.Point hit = f.pointOf("13.4");
            f.info.setSearchProxy(new IUISearchAndReplaceProxy() {
                public void showFindDialog(JFrame frame, boolean replace) {
                    calls.add((frame == f.info.getEditorFrame()) + " replace=" + replace);
                }

                public void doFindAgain(JFrame frame) {
                    f.info.getSelectionMgr().getSelectionProcessor().editAndSelect(f.info, hit, 0, 2, false);
                }

                public boolean hasFindItem(JFrame frame) {
                    return true;
                }

                public boolean isSearchWindowVisible(JFrame frame) {
                    return false;
                }
            });
            f.run("Find");
            f.run("Replace");
            assertEquals(List.of("true replace=false", "true replace=true"), calls);
            assertTrue(EditorFixture.onEdt(() -> f.info.getActionManager().getAction("FindNext")
                    .getMenuItemEnableStatus(f.info.getEditorFrame())));
            f.run("FindNext");
            EditorFixture.onEdt(() -> {
                javax.swing.JTextPane pane = (javax.swing.JTextPane) f.info.getTextEditor().getComponent();
                assertEquals("13", pane.getSelectedText());
                pane.replaceSelection("21");
                f.info.getTextEditor().commitEdit();
            });
            assertTrue(f.table().contains("West\t10.1\t21.4"), f.table());
        }
    }

    /** Create Graph hands the host a chart spec (deflated) and its data. */
    @Test
    void createGraphHandsChartToHost() throws Exception {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            List<Object[]> charts = new ArrayList<>();
            ITableToChartListener listener = (description, viz, data) -> charts.add(new Object[] {description, viz, data});
            f.editor.setTableToChartListener(listener);
            f.run("CreateBar");
            f.run("CreatePie");
            assertEquals(2, charts.size());
            assertFalse(charts.get(0)[0].equals(charts.get(1)[0]));
            String viz = inflate((byte[]) charts.get(0)[1]);
            String data = new String((byte[]) charts.get(0)[2], "UTF-8");
            assertTrue(viz.contains("<userSource id=\"chartData\"/>") && viz.contains("label=\"City\""), viz);
            assertTrue(viz.contains("to=\"North Ashford\""), viz);
            assertEquals(4 + 40, data.split("\n").length, data);
        }
    }

    /** With every dimension in the rows (no column nest), Create Graph still hands the host a chart. */
    @Test
    void createGraphWithoutColumnDimensions() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            List<String> charts = new ArrayList<>();
            f.editor.setTableToChartListener((description, viz, data) -> charts.add(description));
            PivotManager pm = EditorFixture.onEdt(() -> f.editor.getPivotTable().PivotManager());
            EditorFixture.onEdt(() -> pm.getColumnDimension(0).MoveToRow(0));
            assertEquals(0, (int) EditorFixture.onEdt(() -> pm.getNumColumnDimensions()));
            f.run("CreateBar");
            assertEquals(1, charts.size());
        }
    }
}
