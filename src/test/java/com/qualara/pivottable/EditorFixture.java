package com.qualara.pivottable;

import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.table.DelimitedTableProcessor;
import com.qualara.vis.specification.VisualizationSpecification;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.text.CharacterIterator;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

/**
 * Opens the editor on an examples/ file the way EditorDriver does, and drives it as a user would:
 * clicks on drawn items, runs menu actions, reads back what the engine draws.
 */
public class EditorFixture implements AutoCloseable {

    public final TableEditor editor;
    public final PTInfo info;

    private EditorFixture(TableEditor editor) {
        this.editor = editor;
        this.info = editor.getPivotTableInfo();
    }

    /** Opens examples/table.xml (or another examples/ file), with its data file when one is given. */
    public static EditorFixture open(String spec, String... dataFile) {
        // The editor is built and rendered on the event thread, as Swing requires.
        return onEdt(() -> {
            TableEditor editor = new TableEditor();
            // Both paths are relative to the working directory.
            try (InputStream in = new FileInputStream("examples/" + spec)) {
                // Only the first data file name is used. Any further names are ignored.
                if (dataFile.length == 0) {
                    editor.renderXMLAtLocation(0, 0, 500, 700, in);
                } else {
                    byte[] data = Files.readAllBytes(Paths.get("examples/" + dataFile[0]));
                    editor.renderXMLAtLocation(0, 0, 500, 700, in, ByteBuffer.wrap(data));
                }
            }
            return new EditorFixture(editor);
        });
    }

    public static EditorFixture open() {
        return open("table.xml");
    }

    /** Runs the code on the event thread and hands back its result (or rethrows its failure). */
    public static <T> T onEdt(Callable<T> code) {
        // The references carry the result and the failure out of the lambda. invokeAndWait returns
        // only after the lambda has run.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(code.call());
                } catch (Throwable t) {
                    failure.set(t);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Unchecked failures keep their type, so an AssertionError still fails the test as one.
        // Checked ones are wrapped.
        if (failure.get() instanceof RuntimeException) {
            throw (RuntimeException) failure.get();
        } else if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw new RuntimeException(failure.get());
        }
        // This is null when the code returned null.
        return result.get();
    }

    public static void onEdt(Runnable code) {
        onEdt(() -> {
            code.run();
            return null;
        });
    }

    public VisualizationSpecification spec() {
        return info.getVisualizationSpecification();
    }

    /** The table as the engine lays it out now: one tab-separated line per grid row, with title and footnotes. */
    public String table() {
        return onEdt(() -> {
            StringWriter text = new StringWriter();
            DelimitedTableProcessor processor = new DelimitedTableProcessor(new PrintWriter(text));
            // With the caption on, the title is the first line of the text.
            processor.setCaptionAndFootnotes(true);
            info.getVisualization().runProcessor(processor);
            return text.toString();
        });
    }

    /** The centre of the first drawn item whose content (or tick) is the given text, as plain characters. */
    public Point pointOf(String text) {
        return onEdt(() -> {
            // The 5000-pixel square covers the tables opened here. Items outside it are never
            // found. "First" means first in the picker's order.
            for (ItemInfo item : ItemPicker.getPickedItems(new Rectangle(0, 0, 5000, 5000), info)) {
                Shape[] shapes = (Shape[]) item.get(ItemInfo.SHAPE_KEY);
                String[] ticks = (String[]) item.get(ItemInfo.TICKS_KEY);
                if (shapes != null && (text.equals(plainText(item)) || (ticks != null && Arrays.asList(ticks).contains(text)))) {
                    // This is the centre of the item's first shape.
                    Rectangle r = shapes[0].getBounds();
                    return new Point(r.x + r.width / 2, r.y + r.height / 2);
                }
            }
            throw new AssertionError("nothing drawn reads " + text);
        });
    }

    /** The drawn text of the item as plain characters, trimmed, or null when it draws no text. */
    public static String plainText(ItemInfo item) {
        Object content = item.get(ItemInfo.CONTENT_KEY_STYLED);
        if (!(content instanceof CharacterIterator)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The iterator is cloned, so the item's own iterator keeps its position.
        CharacterIterator it = (CharacterIterator) ((CharacterIterator) content).clone();
        for (char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
            sb.append(c);
        }
        return sb.toString().trim();
    }

    /** A plain click on the drawn item reading the text: the selection becomes that item. */
    public IPvtSelectItem click(String text) {
        // Located in its own event-thread call, before the click.
        Point p = pointOf(text);
        return onEdt(() -> {
            // The selection is cleared first, so the click replaces it instead of adding to it.
            info.getSelectionMgr().clear();
            info.getSelectionMgr().getSelectionProcessor().process(info, p);
            // Returns null when the point hit nothing selectable. Only the first selected item is
            // handed back.
            return info.getSelectionMgr().isEmpty() ? null : info.getSelectionMgr().get(0);
        });
    }

    /** Runs the menu action with the given ActionMgr id, as its menu item does. */
    public void run(String actionId) {
        // The event carries the editor frame as source and the action id as its command.
        onEdt(() -> info.getActionManager().getAction(actionId)
                .actionPerformed(new ActionEvent(info.getEditorFrame(), ActionEvent.ACTION_PERFORMED, actionId)));
    }

    @Override
    public void close() {
        onEdt(() -> {
            // The frame may be null, and then there is nothing to dispose.
            if (editor.getFrame() != null) {
                editor.getFrame().dispose();
            }
        });
    }
}
