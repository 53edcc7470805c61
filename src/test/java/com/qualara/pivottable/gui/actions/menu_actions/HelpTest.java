package com.qualara.pivottable.gui.actions.menu_actions;

import static com.qualara.pivottable.MenuDriver.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.MenuDriver;
import com.qualara.pivottable.dialogs.GotoLayerDialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JToolTip;

import org.junit.jupiter.api.Test;

/** Help: help topics and "What's This?". */
class HelpTest {

    /** Help > Help Topics asks the help system for the overview topic; a dialog's Help button for its own topic. */
    @Test
    void helpTopicsAndDialogHelp() {
        List<String> asked = new ArrayList<>();
        // Help requests are observed as log messages of the help package's logger, so a handler
        // collects them.
        Logger log = Logger.getLogger("com.qualara.uitools.help");
        Handler h = new Handler() {
            @Override
            public void publish(LogRecord r) {
                asked.add(r.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        log.addHandler(h);
        try (EditorFixture f = EditorFixture.open()) {
            click(f, "Help", "help_pt_Topics");
            // This handler is set up before the click that opens the dialog; it presses Help, then
            // Cancel.
            MenuDriver.whenShown(GotoLayerDialog.class, d -> {
                MenuDriver.press(d, "Help");
                MenuDriver.press(d, "Cancel");
            });
            click(f, "Pivot", "GotoLayer");
            // The list must match exactly, in order: the overview topic first, then the dialog's
            // topic, and nothing else.
            assertEquals(List.of("Help topic requested: BASE/overvw_auto_0", "Help topic requested: BASE/idh_idd_goto_layer"), asked);
        } finally {
            // The handler is removed in finally because the logger is global by name and would
            // keep collecting in later tests.
            log.removeHandler(h);
        }
    }

    /** The text of the What's This tooltip showing in any window, or null. */
    private static String shownTip() {
        return EditorFixture.onEdt(() -> {
            // A tooltip can be shown in a popup window of its own, so every window is searched.
            for (Window w : Window.getWindows()) {
                JToolTip tip = MenuDriver.first(w, JToolTip.class, t -> t.isShowing());
                if (tip != null) {
                    return tip.getTipText();
                }
            }
            return null;
        });
    }

    /** What's This on "South" shows the glossary text of the helpId in the region's extension; on "North" it is off. */
    @Test
    void whatsThisShowsGlossaryEntry() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("North");
            assertFalse(enabled(f, "WhatIsThis"));
            f.click("South");
            assertTrue(enabled(f, "WhatIsThis"));
            f.run("WhatIsThis");
            String tip = shownTip();
            assertNotNull(tip);
            assertTrue(tip.startsWith("<html>South: the southern sales region"), tip);
            assertTrue(tip.contains("<br>"), tip);
            // Hiding must leave no showing tooltip in any window.
            EditorFixture.onEdt(WhatIsThisAction::hideTooltip);
            assertNull(shownTip());
        }
    }

    /** The enable state of a context-menu action, as the context menu reads it before showing. */
    private static boolean enabled(EditorFixture f, String id) {
        // This asks the action directly instead of opening a menu.
        return EditorFixture.onEdt(() -> f.info.getActionManager().getAction(id).getMenuItemEnableStatus(f.info.getEditorFrame()));
    }
}
