/*
 * Applies a table look through the TableLooks dialog and checks its effect on the alignment the
 * engine reports for drawn labels, then checks that Undo restores it. The dialog is driven by
 * UiDriver.whileShown while the action blocks on it, and each check reads the item drawn for a
 * given text.
 */
package com.qualara.pivottable.dialogs;

import static com.qualara.pivottable.UiDriver.drawn;
import static com.qualara.pivottable.MenuDriver.first;
import static com.qualara.pivottable.MenuDriver.press;
import static com.qualara.pivottable.UiDriver.whileShown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.TextAlignment;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

/** Format > TableLooks applies the chosen look to the table. */
class TableLookDialogTest {

    /** The System Default look centres the column labels (the example has them left-aligned); Undo takes the look back. */
    @Test
    void systemDefaultLookIsAppliedAndUndone() {
        try (EditorFixture f = EditorFixture.open()) {
            // Precondition: the example draws Male left-aligned, so a centred Male afterwards can
            // only come from the look.
            assertEquals(TextAlignment.LEFT.getValue(), drawn(f, "Male").get(ItemInfo.ALIGNMENT_X_KEY));
            whileShown(TableLookDialog.class, dlg -> {
                first(dlg, JList.class, c -> true).setSelectedIndex(1); // System Default
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("TableLooks"));
            assertEquals(TextAlignment.CENTER.getValue(), drawn(f, "Male").get(ItemInfo.ALIGNMENT_X_KEY));
            // The row label North stays left-aligned, so the look's effect on row labels is pinned
            // down as well.
            assertEquals(TextAlignment.LEFT.getValue(), drawn(f, "North").get(ItemInfo.ALIGNMENT_X_KEY));

            // Undo is run directly as an action, with no dialog open, and must bring Male back to
            // left alignment.
            f.run("Undo");
            assertEquals(TextAlignment.LEFT.getValue(), drawn(f, "Male").get(ItemInfo.ALIGNMENT_X_KEY));
        }
    }
}
