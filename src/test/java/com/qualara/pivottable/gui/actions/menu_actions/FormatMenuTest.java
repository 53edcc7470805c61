package com.qualara.pivottable.gui.actions.menu_actions;

import static com.qualara.pivottable.UiDriver.bounds;
import static com.qualara.pivottable.UiDriver.drawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.MenuDriver;
import com.qualara.pivottable.gui.actions.SetCornerTextAction;
import com.qualara.pivottable.gui.menus.ContextMenuMgr;
import com.qualara.pivottable.gui.toolbars.FormatToolBar;
import com.qualara.pivottable.selection.IPvtSelectItem;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.uitools.drop_menu_button.DropButton;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.TextAlignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** The Format menu actions and the format toolbar, run on the example table. */
class FormatMenuTest {

    /** Right-clicks the selected item reading the text (its context menu is refreshed) and tells whether the entry is enabled. */
    static boolean contextMenu(EditorFixture f, String text, String id) {
        Point p = f.pointOf(text);
        return EditorFixture.onEdt(() -> {
            ContextMenuMgr menus = f.info.getContextMenuMgr();
            // Refreshing the context menu is what updates the action's enabled flag; reading
            // isEnabled without it gives whatever state the last refresh left behind.
            menus.getContextMenu(menus.getContextFor(p)).refreshMenuStatus();
            return f.info.getActionManager().getAction(id).isEnabled();
        });
    }

    static String name(EditorFixture f, String id) {
        return (String) f.info.getActionManager().getAction(id).getValue(Action.NAME);
    }

    /** A control of the format toolbar (private fields; the toolbar has no getters). */
    static <T> T toolbarField(EditorFixture f, String name) throws Exception {
        // The controls are private fields of FormatToolBar, so they are reached by name. A renamed
        // field makes getDeclaredField throw NoSuchFieldException.
        Field field = FormatToolBar.class.getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller's
        // assignment, not here.
        @SuppressWarnings("unchecked")
        T value = (T) field.get(f.info.getEditorFrame().getToolBar());
        return value;
    }

    static MajorTicksSpecification ticks(EditorFixture f, String id) {
        return (MajorTicksSpecification) f.spec().getSpecification(id);
    }

    static SetPageBreakSpecification[] breaks(EditorFixture f) {
        return f.spec().findDescendantsOfType(SetPageBreakSpecification.class);
    }

    /** After the footnote "a" is deleted, renumbering turns the remaining "b" into "a"; the lines follow the letters. */
    @Test
    void renumberFootnotesClosesGaps() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("North");
            EditorFixture.onEdt(() -> InsertFootnoteAction.insertFootnote(f.info, "Row note."));
            f.click("11.2a");
            f.run("ContextDeleteFootnotes");
            // Deleting the marker leaves a gap: before renumbering, North keeps letter b although
            // no footnote a remains.
            assertTrue(f.table().contains("Northb\t12.5"), f.table());
            f.run("RenumberFootnotes");
            String table = f.table();
            assertTrue(table.contains("Northa\t12.5"), table);
            assertTrue(table.endsWith("a. Row note.\n"), table);

            // a footnote on the title comes first: the footnote lines follow the new letters
            f.click("Mean income by region and gender");
            EditorFixture.onEdt(() -> InsertFootnoteAction.insertFootnote(f.info, "Source."));
            f.run("RenumberFootnotes");
            table = f.table();
            assertTrue(table.contains("Northb\t12.5"), table);
            assertTrue(table.endsWith("a. Source.\nb. Row note.\n"), table);
        }
    }

    /** Hide/show and delete the marker of the footnoted cell from its context menu. */
    @Test
    void hideShowAndDeleteFootnoteMarkers() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("11.2a");
            assertTrue(contextMenu(f, "11.2a", "ContextHideFootnotes"));
            assertEquals(PTResUtil.getString("ContextHideFootnotes"), name(f, "ContextHideFootnotes"));
            f.run("ContextHideFootnotes");
            assertTrue(f.table().contains("South\t9.8\t11.2\n"), f.table());
            assertFalse(f.table().contains("Fewer than 30 cases"), f.table());

            // With the marker hidden, the cell is found by its text without the letter.
            f.click("11.2");
            assertTrue(contextMenu(f, "11.2", "ContextHideFootnotes"));
            // It is the same action id, but with the marker hidden its name switches to the _SHOW
            // text.
            assertEquals(PTResUtil.getString("ContextHideFootnotes_SHOW"), name(f, "ContextHideFootnotes"));
            f.run("ContextHideFootnotes");
            assertTrue(f.table().contains("South\t9.8\t11.2a"), f.table());
            assertTrue(f.table().contains("a. Fewer than 30 cases."), f.table());

            f.click("11.2a");
            assertTrue(contextMenu(f, "11.2a", "ContextDeleteFootnotes"));
            f.run("ContextDeleteFootnotes");
            assertTrue(f.table().contains("South\t9.8\t11.2\n"), f.table());
            assertFalse(f.table().contains("Fewer than 30 cases"), f.table());
            // Delete removes the affix specification itself, unlike Hide, which only stops it
            // showing.
            assertEquals(0, f.spec().findDescendantsOfType(AffixSpecification.class).length);
        }
    }

    /** A footnote text stays while another cell still shows its marker, and goes with the last one. */
    @Test
    void deleteFootnoteMarkersKeepsTextStillReferenced() {
        try (EditorFixture f = EditorFixture.open()) {
            // The item is kept because clicking 14.0 replaces the selection. Adding it back lets
            // one insert put the same footnote, letter b, on both cells.
            IPvtSelectItem male = f.click("12.5");
            f.click("14.0");
            EditorFixture.onEdt(() -> {
                f.info.getSelectionMgr().add(male);
                InsertFootnoteAction.insertFootnote(f.info, "Provisional.");
            });
            f.click("12.5b");
            f.run("ContextDeleteFootnotes");
            assertTrue(f.table().contains("North\t12.5\t14.0b"), f.table());
            assertTrue(f.table().contains("b. Provisional."), f.table());
            f.click("14.0b");
            f.run("ContextDeleteFootnotes");
            assertFalse(f.table().contains("Provisional."), f.table());
        }
    }

    /** Both entries are disabled for a cell without a marker. */
    @Test
    void footnoteEntriesDisabledWithoutMarker() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("11.2a");
            // This is a positive check on the same menu, so the false results below come from the
            // cell and not from a stale menu.
            assertTrue(contextMenu(f, "11.2a", "ContextHideFootnotes"));
            f.click("12.5");
            assertFalse(contextMenu(f, "12.5", "ContextDeleteFootnotes"));
            assertFalse(contextMenu(f, "12.5", "ContextHideFootnotes"));
        }
    }

    /** Autofit bounds data cells by 300 pt and labels by the look's row widths; the data columns widen. */
    @Test
    void autofitBoundsCellWidths() {
        try (EditorFixture f = EditorFixture.open()) {
            int before = bounds(f, "12.5").width;
            f.run("Autofit");
            StyleSpecification cell = (StyleSpecification) f.spec().getSpecification("cellStyle");
            // Data cells get a bounded width with a 300pt maximum; tick labels get a size of 100%
            // of the look's row width.
            assertEquals("300pt", ((BoundedLength) cell.getWidth()).getMax().toString());
            StyleSpecification tick = ticks(f, "ticksGender").getStyle("");
            assertEquals("100%", ((BoundedLength) tick.getSize()).getLength().toString());
            assertTrue(bounds(f, "12.5").width > before, before + " -> " + bounds(f, "12.5").width);
        }
    }

    /** Rotate Inner Column Labels sets the inner column ticks to -90 degrees; run again (menu re-read) it undoes it. */
    @Test
    void rotateInnerColumnLabelsToggles() {
        try (EditorFixture f = EditorFixture.open()) {
            assertTrue(MenuDriver.enabled(f, "Format", "RotateInnerColumnLabels"));
            f.run("RotateInnerColumnLabels");
            assertEquals(-90.0, ticks(f, "ticksGender").getLabelAngle());
            assertEquals(0.0, ticks(f, "ticksRegion").getLabelAngle());
            // The return value is ignored on purpose. Without this read, the second run would not
            // see the checked state and would not undo the rotation.
            MenuDriver.enabled(f, "Format", "RotateInnerColumnLabels"); // opening the menu reads the checked state
            f.run("RotateInnerColumnLabels");
            assertEquals(0.0, ticks(f, "ticksGender").getLabelAngle());
        }
    }

    /** Outer row labels rotate only when rows are nested (table-data: region > city). */
    @Test
    void rotateOuterRowLabelsNeedsNestedRows() {
        try (EditorFixture f = EditorFixture.open()) {
            // The example table has a single row dimension, so it has no outer row labels.
            assertFalse(MenuDriver.enabled(f, "Format", "RotateOuterRowLabels"));
        }
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            assertTrue(MenuDriver.enabled(f, "Format", "RotateOuterRowLabels"));
            f.run("RotateOuterRowLabels");
            assertEquals(-90.0, ticks(f, "ticksRegion").getLabelAngle());
            // Only the outer dimension, region, rotates; the inner city ticks keep 0 degrees.
            assertEquals(0.0, ticks(f, "ticksCity").getLabelAngle());
        }
    }

    /** Break Here below row label North, then Remove Break Here; Keep Together on an outer row label. */
    @Test
    void pageBreaksOnRowLabels() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("North");
            assertTrue(MenuDriver.enabled(f, "Format", "BreakHere"));
            // Before a break exists, only Break Here is offered; once it is set, the two entries
            // swap.
            assertFalse(MenuDriver.enabled(f, "Format", "RemoveBreakHere"));
            f.run("BreakHere");
            SetPageBreakSpecification[] added = breaks(f);
            assertEquals(1, added.length);
            assertEquals(PageBreakType.BELOW, added[0].getPageBreakType());
            // The break's parent holds the WhereSpecification that picks the category the break
            // belongs to.
            WhereSpecification where = added[0].getParent().findDescendantsOfType(WhereSpecification.class)[0];
            assertEquals("1", String.join(";", where.getIncludeCategories())); // region code of North

            f.click("North");
            assertFalse(MenuDriver.enabled(f, "Format", "BreakHere"));
            assertTrue(MenuDriver.enabled(f, "Format", "RemoveBreakHere"));
            f.run("RemoveBreakHere");
            assertEquals(0, breaks(f).length);
        }
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            f.click("South");
            // the entry's own check: opening the whole menu fails here on table-data's text region codes (Remove Keep
            // Together's check parses ticks as numbers, GroupUngroupHelper.isIncludedContinuousTicks)
            assertTrue(EditorFixture.onEdt(() -> f.info.getActionManager().getAction("KeepTogether")
                    .getMenuItemEnableStatus(f.info.getEditorFrame())));
            f.run("KeepTogether");
            SetPageBreakSpecification[] added = breaks(f);
            assertEquals(1, added.length);
            assertEquals(PageBreakType.KEEP_TOGETHER_TOP, added[0].getPageBreakType());
        }
    }

    /** Keep Together is not offered for a label of the innermost row dimension. */
    @Test
    void keepTogetherDisabledOnInnermostLabel() {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("South");
            // In the example table, South belongs to the only row dimension, which is also the
            // innermost one.
            assertFalse(MenuDriver.enabled(f, "Format", "KeepTogether"));
        }
    }

    /** Toolbar size, bold, face and text colour change the selected row label only; the toolbar shows them. */
    @Test
    void toolbarFontAppliesToSelectedLabel() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            f.click("North");
            // updateToolbar makes the controls reflect the current selection. Without it they keep
            // showing the previous item's state, and the read-backs below would test nothing.
            EditorFixture.onEdt(() -> f.info.getEditorFrame().updateToolbar());
            JComboBox<?> size = toolbarField(f, "mFontSizeCombo");
            AbstractButton bold = toolbarField(f, "mBoldButton");
            JComboBox<?> face = toolbarField(f, "mFontFaceCombo");
            assertFalse(EditorFixture.onEdt(bold::isSelected));
            EditorFixture.onEdt(() -> size.setSelectedItem("14"));
            EditorFixture.onEdt(() -> bold.doClick());
            EditorFixture.onEdt(() -> face.setSelectedItem("Serif"));
            Font north = (Font) drawn(f, "North").get(ItemInfo.FONT_KEY);
            Font west = (Font) drawn(f, "West").get(ItemInfo.FONT_KEY);
            assertEquals("Serif", north.getFamily());
            assertTrue(north.isBold());
            // West keeps the original size, so a larger North size can only come from the size
            // combo.
            assertTrue(north.getSize() > west.getSize(), north + " vs " + west);
            assertEquals("SansSerif", west.getFamily());
            assertFalse(west.isBold());

            f.click("West");
            EditorFixture.onEdt(() -> f.info.getEditorFrame().updateToolbar());
            assertFalse(EditorFixture.onEdt(bold::isSelected));
            f.click("North");
            EditorFixture.onEdt(() -> f.info.getEditorFrame().updateToolbar());
            assertTrue(EditorFixture.onEdt(bold::isSelected));
            assertEquals("14", EditorFixture.onEdt(size::getSelectedItem));

            DropButton colour = toolbarField(f, "mTextColorButton");
            f.click("West");
            EditorFixture.onEdt(() -> {
                // The colour has to be chosen before the click, which applies the button's
                // user-selected colour to the selection.
                colour.setUserSelectedColor(Color.RED);
                colour.doClick();
            });
            assertEquals(Color.RED, drawn(f, "West").get(ItemInfo.FOREGROUND_COLOR_KEY));
            // North was changed only in font, so it must still be black; the colour went to West
            // alone.
            assertEquals(Color.BLACK, drawn(f, "North").get(ItemInfo.FOREGROUND_COLOR_KEY));
        }
    }

    /** The toolbar's Bold makes a corner text bold that was set without a style of its own. */
    @Test
    void toolbarBoldAppliesToCornerText() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            // The corner text is created without a style of its own, the case the Bold button has
            // to handle.
            EditorFixture.onEdt(() -> SetCornerTextAction.setCornerText(f.info, "Corner"));
            f.click("Corner");
            AbstractButton bold = toolbarField(f, "mBoldButton");
            EditorFixture.onEdt(() -> bold.doClick());
            assertTrue(((Font) drawn(f, "Corner").get(ItemInfo.FONT_KEY)).isBold());
        }
    }

    /** The toolbar reads a data cell's underline and face back when the cell is selected again. */
    @Test
    void toolbarShowsSelectedCellsUnderlineAndFace() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            AbstractButton underline = toolbarField(f, "mUnderlineButton");
            JComboBox<?> face = toolbarField(f, "mFontFaceCombo");
            f.click("12.5");
            EditorFixture.onEdt(() -> underline.doClick());
            EditorFixture.onEdt(() -> face.setSelectedItem("Monospaced"));
            f.click("9.8");
            assertFalse(EditorFixture.onEdt(underline::isSelected));
            // The other cell shows the defaults, not underlined and SansSerif, so the toolbar
            // really reads each selection.
            assertEquals("SansSerif", EditorFixture.onEdt(face::getSelectedItem));
            f.click("12.5");
            assertTrue(EditorFixture.onEdt(underline::isSelected));
            assertEquals("Monospaced", EditorFixture.onEdt(face::getSelectedItem));
        }
    }

    /** The toolbar's centre alignment changes the selected data cell only. */
    @Test
    void toolbarAlignmentAppliesToSelectedCell() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            AbstractButton center = toolbarField(f, "mCenterAlignButton");
            f.click("12.5");
            EditorFixture.onEdt(() -> center.doClick());
            assertEquals(TextAlignment.CENTER.getValue(), drawn(f, "12.5").get(ItemInfo.ALIGNMENT_X_KEY));
            // The neighbouring cell keeps the right alignment, so the change applied only to the
            // selected cell.
            assertEquals(TextAlignment.RIGHT.getValue(), drawn(f, "14.0").get(ItemInfo.ALIGNMENT_X_KEY));
        }
    }
}
