package com.qualara.pivottable;

import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.vis.ItemInfo;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.Timer;

/**
 * Reads what the engine draws, and drives a modal dialog that a job opens: while the job's call is blocked in
 * setVisible(true), a timer finds the showing dialog of the given class and runs the user's steps on it (which end by
 * pressing OK, Continue or Cancel); a failing step closes the dialog and fails the test. The job goes to the event
 * thread itself (EditorFixture.run / onEdt).
 */
public final class UiDriver {

    private UiDriver() {
    }

    /**
     * A 50 ms Swing timer polls on the event thread for the first showing window of the class.
     * done is set before the steps, so a failing step still counts as shown.
     */
    public static <W extends Window> void whileShown(Class<W> dialog, Consumer<W> steps, Runnable job) {
        AtomicReference<Throwable> failure = new AtomicReference<>();
        AtomicReference<Boolean> done = new AtomicReference<>(false);
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (dialog.isInstance(w) && w.isShowing()) {
                    // The timer stops before the steps run: a step that opens a nested modal
                    // dialog pumps events, and a running timer would run these steps again on the
                    // same dialog.
                    timer.stop();
                    done.set(true);
                    try {
                        steps.accept(dialog.cast(w));
                    } catch (Throwable t) {
                        failure.set(t);
                        // Disposing lets the job's blocked setVisible(true) return; otherwise the
                        // test would hang.
                        w.dispose();
                    }
                    return;
                }
            }
        });
        timer.start();
        try {
            job.run(); // e.g. f.run("CellProperties"): runs on the event thread and returns when the dialog closes
        } finally {
            // This stops a timer left running by a throwing job, so it cannot act on a later
            // dialog.
            timer.stop();
        }
        // Errors, including assertion failures, are rethrown as they are; other throwables are
        // wrapped.
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        } else if (failure.get() != null) {
            throw new RuntimeException(failure.get());
        }
        if (!done.get()) {
            throw new AssertionError(dialog.getSimpleName() + " was not shown");
        }
    }

    /** What the engine draws for the first item reading the text (data cell, label, title...). */
    public static ItemInfo drawn(EditorFixture f, String text) {
        return EditorFixture.onEdt(() -> {
            // Only items inside 5000 by 5000 from the origin are picked; text drawn beyond that
            // area is not found.
            for (ItemInfo item : ItemPicker.getPickedItems(new Rectangle(0, 0, 5000, 5000), f.info)) {
                if (text.equals(EditorFixture.plainText(item))) {
                    return item;
                }
            }
            throw new AssertionError("nothing drawn reads " + text);
        });
    }

    public static Rectangle bounds(EditorFixture f, String text) {
        // Only the first shape's bounds are used.
        return ((Shape[]) drawn(f, text).get(ItemInfo.SHAPE_KEY))[0].getBounds();
    }
}
