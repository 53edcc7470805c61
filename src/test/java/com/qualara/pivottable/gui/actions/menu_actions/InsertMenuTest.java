package com.qualara.pivottable.gui.actions.menu_actions;

import static com.qualara.pivottable.MenuDriver.click;
import static com.qualara.pivottable.MenuDriver.enabled;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.MenuDriver;
import com.qualara.pivottable.dialogs.cell_properties.EditFootnotesDlg;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.layout.LocationPartType;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** Insert menu: title, caption, footnote. */
class InsertMenuTest {

    private static final String TITLE = "Mean income by region and gender";

    /** Insert > Title is off while the title shows; after hiding it, it shows the title again with the default text. */
    @Test
    void insertTitleShowsHiddenTitle() {
        try (EditorFixture f = EditorFixture.open()) {
            assertFalse(enabled(f, "Insert", "Title"));
            f.click(TITLE);
            click(f, "View", "Hide");
            click(f, "Insert", "Title");
            String table = f.table();
            // The restored title carries the default text "Table Title", not the text it had
            // before hiding.
            assertTrue(table.startsWith("Table Title\n"), table);
            // The inserted title becomes the selection.
            assertEquals("title", EditorFixture.onEdt(() -> f.info.getSelectionMgr().get(0).getItemInfo().getId()));
            assertFalse(enabled(f, "Insert", "Title"));
        }
    }

    /** No title frame: Insert > Title makes a new title frame above the layer label, which is attached below it. */
    @Test
    void insertTitleCreatesFrameWhenNoneExists() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click(TITLE);
            f.run("Clear");
            assertFalse(f.table().contains(TITLE), f.table());
            click(f, "Insert", "Title");
            assertTrue(f.table().startsWith("Table Title\n"), f.table());
            LabelFrameSpecification layer = (LabelFrameSpecification) f.spec().getSpecification("layerLabelFrame");
            // The new frame is linked through the layer label frame: its TOP location is attached
            // to the title frame.
            LabelFrameSpecification title = (LabelFrameSpecification) layer.getLocation(
                    LocationPartType.TOP).getAttachedTo();
            assertEquals("Table Title", title.getLabelChild().getTextSpecifications()[0].getText());
        }
    }

    /** Insert > Caption adds a caption line above the footnotes; once a caption exists the item is off. */
    @Test
    void insertCaption() {
        try (EditorFixture f = EditorFixture.open()) {
            click(f, "Insert", "Caption");
            String table = f.table();
            // The caption goes between the last data row, 13.4, and the first footnote line.
            assertTrue(table.contains("13.4\nTable Caption\na. Fewer than 30 cases."), table);
            assertFalse(enabled(f, "Insert", "Caption"));
        }
    }

    /** Insert > Footnote on a data cell: the footnote editor's new row, OK'd, puts marker b on the cell and its text below. */
    @Test
    void insertFootnoteOnDataCell() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("12.5");
            // The new marker is b because letter a is already used by the existing footnote.
            footnote(f, "Provisional.");
            String table = f.table();
            assertTrue(table.contains("North\t12.5b\t14.0"), table);
            assertTrue(table.contains("b. Provisional."), table);
            assertTrue(table.contains("a. Fewer than 30 cases."), table);
        }
    }

    /** Labels: on a category the marker goes on its label; on a dimension label, on that label; Undo takes the last back. */
    @Test
    void insertFootnoteOnLabels() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("North");
            footnote(f, "Region note.");
            f.click("Gender");
            footnote(f, "Title note.");
            String table = f.table();
            assertTrue(MenuDriver.line(table, "Northb\t12.5\t14.0") >= 0, table);
            // Markers follow insertion order: b on North, c on the Gender dimension label.
            assertTrue(MenuDriver.line(table, "Genderc") >= 0, table);
            assertTrue(table.contains("a. Fewer than 30 cases.\nb. Region note.\nc. Title note."), table);
            // Undo takes back only the last footnote; the region note and its letter b stay.
            click(f, "Edit", "Undo");
            table = f.table();
            assertTrue(MenuDriver.line(table, "Gender") >= 0 && !table.contains("Title note."), table);
            assertTrue(table.contains("b. Region note."), table);
        }
    }

    /** Insert > Footnote on the selection, typing the text into the footnote editor's new row and pressing OK. */
    static void footnote(EditorFixture f, String text) {
        // The editor waits until the table is editing, so the new row's editor component, with its
        // text area, exists before text is typed.
        MenuDriver.whenShown(EditFootnotesDlg.class, d -> d.getTable().isEditing(), d -> {
            MenuDriver.first(d.getTable().getEditorComponent(), JTextArea.class, a -> true).setText(text);
            MenuDriver.press(d, "OK");
        });
        // The dialog handler is registered before this click, which opens the dialog.
        click(f, "Insert", "Footnote");
    }

    /** Cancel: closing the footnote editor with Cancel leaves the table as it was. */
    @Test
    void insertFootnoteCancelled() {
        try (EditorFixture f = EditorFixture.open()) {
            // The text is captured before anything is selected, so the selection alone must not
            // change the table.
            String before = f.table();
            f.click("12.5");
            MenuDriver.whenShown(EditFootnotesDlg.class, d -> MenuDriver.press(d, "Cancel"));
            click(f, "Insert", "Footnote");
            assertEquals(before, f.table());
        }
    }
}
