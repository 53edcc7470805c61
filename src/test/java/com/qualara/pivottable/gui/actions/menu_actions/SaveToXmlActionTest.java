/*
 * Tests File > Save XML end to end. Each test opens an editor fixture, lets saveAs drive the file
 * chooser with a polling Swing timer, then reads the written file from a JUnit temporary folder.
 * The timer is started on the event thread before the action runs, so it can find and approve the
 * chooser while the chooser is showing. find searches a window's component tree for that chooser.
 * The error test registers its dialog handler before saving.
 */
package com.qualara.pivottable.gui.actions.menu_actions;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.MenuDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File > Save XML writes the spec, with the data file's rows embedded, to the chosen file. */
class SaveToXmlActionTest {

    @TempDir
    Path dir;

    /** Runs Save XML and, in the file chooser it opens, picks the file name and presses Save. */
    private static void saveAs(EditorFixture f, File file) {
        // Fires every 100 ms on the event thread, so the listener can touch Swing components.
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // Windows that are not showing are skipped, so only a displayed chooser is
                // approved.
                JFileChooser chooser = w.isShowing() ? find(w) : null;
                if (chooser != null) {
                    // Stopping before approving keeps a later tick from approving the same chooser
                    // a second time.
                    timer.stop();
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                }
            }
        });
        EditorFixture.onEdt(() -> timer.start());
        f.run("SaveXml");
        // Also stops the timer if no chooser ever appeared, so it does not keep polling into later
        // tests.
        timer.stop();
    }

    /**
     * Depth-first search that returns the first JFileChooser in pre-order, or null when the tree
     * holds none.
     */
    private static JFileChooser find(Component c) {
        if (c instanceof JFileChooser) {
            return (JFileChooser) c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                JFileChooser found = find(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void savesSpecWithEmbeddedData() throws Exception {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            // The name is given without an extension, and the next line reads "saved.xml", so the
            // action appends ".xml".
            saveAs(f, dir.resolve("saved").toFile());
            String xml = Files.readString(dir.resolve("saved.xml"), StandardCharsets.UTF_8);
            assertTrue(xml.contains("<embeddedSource"), xml);
            assertTrue(xml.contains("<row>2;17;1;10.8;2</row>"), xml);
            assertFalse(xml.contains("<userSource"), xml);
            assertTrue(xml.contains("Mean income by city"), xml);
        }
    }

    /** The layer label is written visible; the editor hides it again afterwards. */
    @Test
    void savesLayerLabelVisible() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            // The next line reads "table.XML", so an upper-case extension is kept and no second
            // ".xml" is added.
            saveAs(f, dir.resolve("table.XML").toFile());
            String xml = Files.readString(dir.resolve("table.XML"), StandardCharsets.UTF_8);
            assertTrue(xml.contains("<style id=\"layerStyle\" font-family=\"SansSerif\" font-size=\"9pt\" visible=\"true\"/>"), xml);
            // The live spec still holds visible="false", so the visible label exists only in the
            // written file.
            assertTrue(f.spec().toXml().contains("<style id=\"layerStyle\" font-family=\"SansSerif\" font-size=\"9pt\" visible=\"false\"/>"));
        }
    }

    /** A file that cannot be written (its folder does not exist): an error message names it, nothing is written. */
    @Test
    void tellsWhenFileCannotBeWritten() {
        try (EditorFixture f = EditorFixture.open()) {
            AtomicReference<String> message = new AtomicReference<>();
            // The predicate waits for a dialog holding an error-type JOptionPane, so the file
            // chooser dialog does not trigger this handler.
            MenuDriver.whenShown(JDialog.class, d -> MenuDriver.first(d, JOptionPane.class,
                    p -> p.getMessageType() == JOptionPane.ERROR_MESSAGE) != null, d -> {
                message.set(String.valueOf(MenuDriver.first(d, JOptionPane.class, p -> true).getMessage()));
                MenuDriver.press(d, "OK");
            });
            // The "missing" folder is never created under the temporary directory, so the write
            // has to fail.
            File file = dir.resolve("missing").resolve("table.xml").toFile();
            saveAs(f, file);
            assertNotNull(message.get(), "no error message");
            assertTrue(message.get().contains(file.getPath()), message.get());
            assertFalse(file.exists());
        }
    }
}
