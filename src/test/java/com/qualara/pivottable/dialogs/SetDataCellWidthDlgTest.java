package com.qualara.pivottable.dialogs;

import static com.qualara.pivottable.UiDriver.bounds;
import static com.qualara.pivottable.MenuDriver.first;
import static com.qualara.pivottable.MenuDriver.press;
import static com.qualara.pivottable.UiDriver.whileShown;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.controls.NumberSpinner;

import org.junit.jupiter.api.Test;

/** Format > Set Data Cell Widths gives every data column the width set in the dialog, within its range. */
class SetDataCellWidthDlgTest {

    @Test
    void setDataCellWidthsWidensAllColumns() {
        try (EditorFixture f = EditorFixture.open()) {
            int before = bounds(f, "12.5").width;
            whileShown(SetDataCellWidthDlg.class, dlg -> {
                first(dlg, NumberSpinner.class, c -> true).setValue(150);
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("SetDataCellWidths"));
            // 150 pt at 96 dpi is 150 * 96 / 72 = 200 px; the integer 150 * 4 / 3 gives the same
            // 200.
            assertEquals(150 * 4 / 3, bounds(f, "12.5").width, "150 pt at 96 dpi, was " + before);
            assertEquals(150 * 4 / 3, bounds(f, "14.0").width);

            // a typed width above the range (18-200 pt) is not applied: the cells get the largest width
            whileShown(SetDataCellWidthDlg.class, dlg -> {
                first(dlg, NumberSpinner.class, c -> true).getEditor().setText("500");
                press(dlg, PTResUtil.getString("PropertyOK"));
            }, () -> f.run("SetDataCellWidths"));
            // 200 pt is 200 * 4 / 3 = 266.67 px, which rounds to 267; integer division would give
            // 266.
            assertEquals(Math.round(200 * 4 / 3f), bounds(f, "12.5").width);
        }
    }
}
