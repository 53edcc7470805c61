/*
 * Drives the editor's scripting objects (PivotManager, Dimension, DataCells, Labels, Footnotes,
 * LayerLabels) and the static helpers of a few actions, as a host script would, and checks each
 * change three ways: in the table text from f.table(), in the specification from f.spec(), or in
 * what the engine draws, read back through ItemPicker. Every call into the editor goes through
 * onEdt, which runs it on the event dispatch thread and returns its result. Each test opens its
 * own EditorFixture in try-with-resources, so the fixture is closed after the test. The helpers
 * runFont, labelBackground and drawn scan the drawn items of the 5000-pixel square at the origin.
 */
package com.qualara.pivottable.scripting;

import static com.qualara.pivottable.EditorFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.gui.actions.SetCornerTextAction;
import com.qualara.pivottable.gui.actions.menu_actions.ApplyBoldAction;
import com.qualara.pivottable.gui.actions.menu_actions.InsertCaptionAction;
import com.qualara.pivottable.gui.actions.menu_actions.InsertFootnoteAction;
import com.qualara.pivottable.gui.actions.menu_actions.InsertTitleAction;
import com.qualara.pivottable.gui.actions.menu_actions.ShowAllAction;

import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.facet.PageBreakType;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.SetPageBreakSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The scripting API as a host script drives it, from TableEditor.getPivotTable() and the table's editor. */
class ScriptingTest {

    /** The font the engine draws the run holding the word in (footnote texts carry their own styles). */
    static Font runFont(EditorFixture f, String word) {
        // Finds the first drawn item whose styled text holds the word and returns the font
        // attribute at the word's first character.
        return onEdt(() -> {
            for (ItemInfo item : ItemPicker.getPickedItems(new Rectangle(0, 0, 5000, 5000), f.info)) {
                Object content = item.get(ItemInfo.CONTENT_KEY_STYLED);
                if (content instanceof AttributedCharacterIterator) {
                    // The iterator is cloned before it is walked, so moving through it leaves the
                    // item's own iterator where it was.
                    AttributedCharacterIterator it = (AttributedCharacterIterator) ((CharacterIterator) content).clone();
                    StringBuilder sb = new StringBuilder();
                    for (char c = it.first(); c != CharacterIterator.DONE; c = it.next()) {
                        sb.append(c);
                    }
                    int at = sb.indexOf(word);
                    if (at >= 0) {
                        // The offset found in the rebuilt string is relative to the text, so the
                        // iterator's begin index is added before reading the attribute there.
                        it.setIndex(it.getBeginIndex() + at);
                        return (Font) it.getAttribute(TextAttribute.FONT);
                    }
                }
            }
            // No drawn run held the word, so the test fails here rather than measuring the wrong
            // font.
            throw new AssertionError("nothing drawn holds " + word);
        });
    }

    /** Transpose, then move the layer into the columns. */
    @Test
    void pivotManagerTransposesAndMovesLayers() {
        try (EditorFixture f = EditorFixture.open()) {
            PivotManager pm = onEdt(() -> f.editor.getPivotTable().PivotManager());
            // The default table has one row dimension (Region), one column dimension (Gender) and
            // one layer (Year).
            assertEquals("1 1 1", onEdt(() -> pm.getNumRowDimensions() + " " + pm.getNumColumnDimensions() + " "
                    + pm.getNumLayerDimensions()));
            // After the transpose, the Region categories head the columns and Male and Female
            // become the rows.
            onEdt(() -> pm.TransposeRowsWithColumns());
            assertTrue(f.table().contains("\tNorth\tSouth\tWest\n"), f.table());
            assertTrue(f.table().contains("Male\t12.5\t9.8\t10.1\n"), f.table());
            assertTrue(f.table().contains("Female\t14.0\t11.2a\t13.4\n"), f.table());
            // The layer joins the columns, so layers drop to 0 and columns rise to 2. The Male row
            // then holds six values: 2023's three, then 2024's three, where 12.9 is North's 2024
            // Male value as paged in the test below.
            onEdt(() -> pm.MoveLayersToColumns());
            assertEquals("0 2", onEdt(() -> pm.getNumLayerDimensions() + " " + pm.getNumColumnDimensions()));
            assertTrue(f.table().contains("Male\t12.5\t9.8\t10.1\t12.9\t10.3\t10.0\n"), f.table());
        }
    }

    /** Bookmarks are not supported and say so. */
    @Test
    void bookmarksAreUnsupported() {
        try (EditorFixture f = EditorFixture.open()) {
            PivotManager pm = onEdt(() -> f.editor.getPivotTable().PivotManager());
            // Both bookmark calls throw instead of returning a count or moving.
            assertThrows(UnsupportedOperationException.class, () -> pm.getNumBookMarks());
            assertThrows(UnsupportedOperationException.class, () -> pm.GotoBookmark("b1"));
        }
    }

    /** Read a row dimension, rename it, and page the layer to 2024. */
    @Test
    void dimensionRenamesAndPagesTheLayer() {
        try (EditorFixture f = EditorFixture.open()) {
            PivotManager pm = onEdt(() -> f.editor.getPivotTable().PivotManager());
            Dimension region = onEdt(() -> pm.getRowDimension(0));
            // Category indexes are zero-based, so index 1 of North, South, West is South.
            assertEquals("Region 3 South", onEdt(() -> region.getDimensionName() + " " + region.getNumCategories() + " "
                    + region.getCategoryValueAt(1)));
            onEdt(() -> region.setDimensionName("Area"));
            assertTrue(f.table().contains("Area\t") && !f.table().contains("Region"), f.table());
            // Hiding the dimension label removes "Area" while the category rows keep their data.
            onEdt(() -> region.HideLabel());
            assertFalse(f.table().contains("Area"), f.table());
            assertTrue(f.table().contains("North\t12.5\t14.0\n"), f.table());
            onEdt(() -> region.ShowLabel());
            assertTrue(f.table().contains("Area\t"), f.table());

            Dimension year = onEdt(() -> pm.getLayerDimension(0));
            // Pages the layer to its second category. The table then shows 2024's figures, for
            // example North 12.9 and 14.6 in place of 12.5 and 14.0.
            onEdt(() -> year.setCurrentCategory(1));
            assertEquals(1, (int) onEdt(() -> year.getCurrentCategory()));
            assertTrue(f.table().contains("North\t12.9\t14.6\n"), f.table());
            // The layer has only categories 0 and 1, so 2 is out of range, and the exception
            // reaches the test through onEdt.
            assertThrows(IndexOutOfBoundsException.class, () -> onEdt(() -> year.setCurrentCategory(2)));
        }
    }

    /** Read cells, write a value (undoable), add a footnote, hide and show the referred footnote, set the decimals
     *  of a cell (its own format mapping). */
    @Test
    void dataCellsReadWriteAndFootnotes() {
        try (EditorFixture f = EditorFixture.open()) {
            DataCells cells = onEdt(() -> new DataCells(f.editor));
            // Three regions by two genders gives 3x2. Cell (1,1) is South/Female: its formatted
            // value carries the footnote marker "a", while the unformatted value is the bare 11.2.
            assertEquals("3x2 11.2a 11.2", onEdt(() -> cells.getNumRows() + "x" + cells.getNumColumns() + " "
                    + cells.getValueAt(1, 1) + " " + cells.getUnformattedValueAt(1, 1)));
            // "a" is taken, so the new footnote on North/Female gets "b" and is listed last.
            onEdt(() -> cells.insertNewFootnoteAt(0, 1, "Script note."));
            assertTrue(f.table().contains("North\t12.5\t14.0b\n"), f.table());
            assertTrue(f.table().endsWith("b. Script note.\n"), f.table());
            // Hiding acts on South/Female only: its "a" marker goes, and showing brings it back.
            onEdt(() -> cells.hideFootnotesAt(1, 1));
            assertTrue(f.table().contains("South\t9.8\t11.2\n"), f.table());
            onEdt(() -> cells.showFootnotesAt(1, 1));
            assertTrue(f.table().contains("South\t9.8\t11.2a\n"), f.table());

            // Three decimals on South/Male expose 9.750, which one decimal showed as 9.8. Cell
            // (0,0) keeps 1, because the digits go to that cell's own format mapping.
            onEdt(() -> cells.setHDecDigitsAt(1, 0, 3));
            assertEquals("3 1", onEdt(() -> cells.getHDecDigitsAt(1, 0) + " " + cells.getHDecDigitsAt(0, 0)));
            assertTrue(f.table().contains("South\t9.750\t11.2a\n"), f.table());

            // The written 20 is shown as 20.0 with the cell's one decimal. The following Undo
            // restores 12.5, so a script write joins the undo history.
            onEdt(() -> cells.setValueAt(0, 0, "20"));
            assertTrue(f.table().contains("North\t20.0\t14.0b\n"), f.table());
            f.run("Undo");
            assertTrue(f.table().contains("North\t12.5\t14.0b\n"), f.table());
        }
    }

    /** The row labels' dimension label, and a footnote inserted on it: showing it keeps it shown, hiding it twice keeps it
     *  hidden, showing it again brings it back. */
    @Test
    void labelsReadAndFootnote() {
        try (EditorFixture f = EditorFixture.open()) {
            // The false flag selects the row labels (true gives the column labels, as used below).
            // Position (0,0) is the dimension label "Region".
            Labels rows = onEdt(() -> new Labels(f.editor, false));
            assertEquals("3 Region", onEdt(() -> rows.getNumRows() + " " + rows.getValueAt(0, 0, false)));
            onEdt(() -> rows.InsertNewFootnoteAt(0, 0, "Label note."));
            assertTrue(f.table().contains("Regionb\t"), f.table());
            assertTrue(f.table().endsWith("b. Label note.\n"), f.table());
            // Showing an already shown footnote changes nothing. The second hide still leaves it
            // hidden, and one show restores it, so hides are not counted.
            onEdt(() -> rows.ShowFootnotesAt(0, 0));
            assertTrue(f.table().contains("Regionb\t"), f.table());
            onEdt(() -> rows.HideFootnotesAt(0, 0));
            onEdt(() -> rows.HideFootnotesAt(0, 0));
            assertTrue(f.table().contains("Region\t") && !f.table().contains("Regionb"), f.table());
            onEdt(() -> rows.ShowFootnotesAt(0, 0));
            assertTrue(f.table().contains("Regionb\t"), f.table());
        }
    }

    /** The background the engine draws behind the label reading the text, or null. */
    static Color labelBackground(EditorFixture f, String label) {
        // Returns the background of the first drawn item that reads the text and has a background
        // set, or null when none does.
        return onEdt(() -> {
            for (ItemInfo item : ItemPicker.getPickedItems(new Rectangle(0, 0, 5000, 5000), f.info)) {
                if (label.equals(EditorFixture.plainText(item)) && item.get(ItemInfo.BACKGROUND_COLOR_KEY) != null) {
                    return (Color) item.get(ItemInfo.BACKGROUND_COLOR_KEY);
                }
            }
            return null;
        });
    }

    /** The labels' outer position is the dimension label, the inner one the categories; a relabel and a
     *  label's colour go to that category's label. */
    @Test
    void labelsAddressTheCategories() {
        try (EditorFixture f = EditorFixture.open()) {
            Labels rows = onEdt(() -> new Labels(f.editor, false));
            Labels cols = onEdt(() -> new Labels(f.editor, true));
            // For rows, column 0 is the dimension label and column 1 the categories, so (1,0) is
            // "Region" and (1,1) is "South". For columns, row 0 is the label and row 1 the
            // categories, so (0,1) is "Gender" and (1,1) is "Female".
            assertEquals("3x2 Region South 2x2 Gender Female", onEdt(() -> rows.getNumRows() + "x" + rows.getNumColumns()
                    + " " + rows.getValueAt(1, 0, false) + " " + rows.getValueAt(1, 1, false) + " " + cols.getNumRows() + "x"
                    + cols.getNumColumns() + " " + cols.getValueAt(0, 1, false) + " " + cols.getValueAt(1, 1, false)));
            // Only South's label changes to "Sud"; the header row keeps "Region", "Male" and
            // "Female".
            onEdt(() -> rows.setValueAt(1, 1, "Sud"));
            assertTrue(f.table().contains("Region\tMale\tFemale\n") && f.table().contains("Sud\t9.8\t11.2a\n"), f.table());
            // The colour is an int of the form 0xRRGGBB, so 0x00ff00 reads back unchanged and is
            // drawn as Color.GREEN behind Female only; Male still has no background.
            onEdt(() -> cols.setBackgroundColorAt(1, 1, 0x00ff00));
            assertEquals(0x00ff00, (int) onEdt(() -> cols.getBackgroundColorAt(1, 1)));
            assertEquals(Color.GREEN, labelBackground(f, "Female"));
            assertEquals(null, labelBackground(f, "Male"));
        }
    }

    /** Swap and InsertBefore move the selected category (column, row); page breaks after a row and a column label,
     *  row labels kept together and no longer; a label hidden with its data, and all labels of a dimension. */
    @Test
    void labelsReorderHideAndBreak() {
        try (EditorFixture f = EditorFixture.open()) {
            Labels rows = onEdt(() -> new Labels(f.editor, false));
            Labels cols = onEdt(() -> new Labels(f.editor, true));
            // Swap and InsertBefore move the selected category, so a click precedes each call.
            // Here Swap puts Female before Male, and the data columns follow: 14.0 then 12.5.
            f.click("Male");
            onEdt(() -> cols.Swap(1, 1));
            assertTrue(f.table().contains("Region\tFemale\tMale\nNorth\t14.0\t12.5\n"), f.table());
            f.click("Male");
            // With Male selected, this returns it to the first column, restoring the original
            // order.
            onEdt(() -> cols.InsertBefore(1, 0));
            assertTrue(f.table().contains("Region\tMale\tFemale\nNorth\t12.5\t14.0\n"), f.table());
            f.click("North");
            // With North selected, the rows become South, North, West.
            onEdt(() -> rows.Swap(1, 1));
            assertTrue(f.table().contains("Female\nSouth\t9.8\t11.2a\nNorth\t12.5\t14.0\nWest\t"), f.table());
            f.click("South");
            // With South selected, the rows return to North, South, West.
            onEdt(() -> rows.InsertBefore(2, 1));
            assertTrue(f.table().contains("Female\nNorth\t12.5\t14.0\nSouth\t9.8\t11.2a\nWest\t"), f.table());
            onEdt(() -> rows.BreakHere(0));
            onEdt(() -> cols.BreakHere(0));
            onEdt(() -> rows.KeepTogether(0, 1));
            // Each break is a SetPageBreakSpecification whose parent
            // SetCellPropertiesSpecification holds a WhereSpecification naming the variable and
            // its included categories. The loop joins "type id[categories] " for each break in the
            // order the specification holds them.
            StringBuilder breaks = new StringBuilder();
            for (SetPageBreakSpecification b : f.spec().findDescendantsOfType(SetPageBreakSpecification.class)) {
                WhereSpecification where = ((SetCellPropertiesSpecification) b.getParent()).findDescendantsOfType(WhereSpecification.class)[0];
                breaks.append(b.getPageBreakType()).append(' ').append(where.getVariableSpecification().getId())
                        .append(Arrays.toString(where.getIncludeCategories())).append(' ');
            }
            assertEquals("BELOW region[1] RIGHT gender[1] KEEP_TOGETHER_TOP region[1, 2] ", breaks.toString());
            // Afterwards no keep-together break remains in the specification; the BELOW and RIGHT
            // breaks are not checked here.
            onEdt(() -> rows.RemoveKeepTogether(0, 1));
            assertFalse(Arrays.stream(f.spec().findDescendantsOfType(SetPageBreakSpecification.class))
                    .anyMatch(b -> b.getPageBreakType() == PageBreakType.KEEP_TOGETHER_TOP), f.spec().toXml());

            // The South label and its data row both go; North and West become adjacent.
            onEdt(() -> rows.HideLabelsWithDataAt(1, 1));
            assertTrue(f.table().contains("North\t12.5\t14.0\nWest\t10.1\t13.4\n") && !f.table().contains("South"), f.table());
            // Position (1,0) of the column labels reaches the Gender categories, and the call
            // hides both Male and Female.
            onEdt(() -> cols.HideAllLabelsInDimensionAt(1, 0));
            assertFalse(f.table().contains("Male") || f.table().contains("Female"), f.table());
        }
    }

    /** A row label width by script widens the row labels, as dragging their border does, not the data columns;
     *  it reads back. */
    @Test
    void rowLabelWidth() {
        try (EditorFixture f = EditorFixture.open()) {
            Labels rows = onEdt(() -> new Labels(f.editor, false));
            // The horizontal distance between two cells of one row measures the data column width
            // before the change.
            int columns = f.pointOf("14.0").x - f.pointOf("12.5").x;
            onEdt(() -> rows.setRowLabelWidthAt(0, 1, 90));
            assertEquals(90, (int) onEdt(() -> rows.getRowLabelWidthAt(0, 1)));
            // North's point lies at x 45, half the new 90-pixel width, while the data column width
            // measured above stays the same.
            assertEquals(45, f.pointOf("North").x);
            assertEquals(columns, f.pointOf("14.0").x - f.pointOf("12.5").x);
        }
    }

    /** Footnote text, special marker (at most 2 characters), style and size by script; relabel the layer value. */
    @Test
    void footnotesAndLayerLabels() {
        try (EditorFixture f = EditorFixture.open()) {
            Footnotes notes = onEdt(() -> new Footnotes(f.editor));
            // The default table has one footnote, with marker "a".
            assertEquals("1 Fewer than 30 cases. a", onEdt(() -> notes.getCount() + " " + notes.getValueAt(0) + " "
                    + notes.getMarker(0)));
            // Style 0 with size 8 is the footnote's starting text style.
            assertEquals("0 8", onEdt(() -> notes.getTextStyleAt(0) + " " + notes.getTextSizeAt(0)));
            onEdt(() -> notes.setValueAt(0, "Small sample."));
            assertTrue(f.table().endsWith("a. Small sample.\n"), f.table());
            // "abc" is longer than the two characters a special marker may have, so the call
            // throws, and the cell keeps its "a".
            assertThrows(IllegalArgumentException.class, () -> onEdt(() -> notes.changeMarkerToSpecial(0, "abc")));
            assertTrue(f.table().contains("South\t9.8\t11.2a\n"), f.table());
            onEdt(() -> notes.changeMarkerToSpecial(0, "#"));
            assertTrue(f.table().contains("South\t9.8\t11.2#\n"), f.table());
            // The footnote text "Small sample." is located through its drawn run, so the size
            // compared is the one the engine actually draws.
            float before = runFont(f, "Small").getSize2D();
            onEdt(() -> notes.setTextSizeAt(0, 14));
            assertTrue(runFont(f, "Small").getSize2D() > before, before + " -> " + runFont(f, "Small"));

            LayerLabels layers = onEdt(() -> new LayerLabels(f.editor));
            // The layer label reads as dimension name, " : ", then the current value; relabelling
            // replaces only the value part.
            assertEquals("Year : 2023", onEdt(() -> layers.getValueAt(0, 0)));
            onEdt(() -> layers.setValueAt(0, 0, "FY2023"));
            assertEquals("Year : FY2023", onEdt(() -> layers.getValueAt(0, 0)));
        }
    }

    /** The table-level helpers: title, caption, corner text, footnote on the selection, show all; Undo takes back Hide
     *  Category. */
    @Test
    void tableLevelHelpers() {
        try (EditorFixture f = EditorFixture.open()) {
            // These static action helpers take f.info directly and so bypass the menu. The
            // footnote on the selected 9.8 is marked "b" because "a" exists.
            onEdt(() -> InsertTitleAction.insertTitle(f.info, "New title"));
            onEdt(() -> InsertCaptionAction.insertCaption(f.info, "Source: survey"));
            onEdt(() -> SetCornerTextAction.setCornerText(f.info, "Corner"));
            f.click("9.8");
            onEdt(() -> InsertFootnoteAction.insertFootnote(f.info, "Helper note."));
            assertEquals("New title Source: survey", onEdt(() -> InsertTitleAction.getTitle(f.info).getText() + " "
                    + InsertCaptionAction.getCaption(f.info).getText()));
            String table = f.table();
            // The title opens the table text, and the corner text fills the first cell of the
            // header row.
            assertTrue(table.startsWith("New title\nCorner\t"), table);
            assertTrue(table.contains("South\t9.8b\t11.2a\n"), table);
            assertTrue(table.contains("Source: survey\n"), table);

            f.click("West");
            f.run("ContextHideCategory");
            assertFalse(f.table().contains("West"), f.table());
            f.run("Undo");
            assertTrue(f.table().contains("South\t9.8b\t11.2a\n\tWest\t10.1\t13.4\n"), f.table());
            f.click("West");
            f.run("ContextHideCategory");
            // After a second hide, showAll brings West's row and data back.
            onEdt(() -> ShowAllAction.showAll(f.info));
            assertTrue(f.table().contains("West\t10.1\t13.4\n"), f.table());
        }
    }

    // ---- Dimension, DataCells, Footnotes, LayerLabels ----

    /** What the engine draws for the item reading the text, under the key. */
    static Object drawn(EditorFixture f, String text, ItemInfo.Key key) {
        // Unlike labelBackground, this returns the value under the key even when it is null, and
        // fails only when no drawn item reads the text.
        return onEdt(() -> {
            for (ItemInfo item : ItemPicker.getPickedItems(new Rectangle(0, 0, 5000, 5000), f.info)) {
                if (text.equals(EditorFixture.plainText(item))) {
                    return item.get(key);
                }
            }
            throw new AssertionError("nothing drawn reads " + text);
        });
    }

    /** Categories are counted as shown: rows top down, columns left to right, layers by their value labels. */
    @Test
    void dimensionCategoriesInShownOrder() {
        try (EditorFixture f = EditorFixture.open()) {
            PivotManager pm = onEdt(() -> f.editor.getPivotTable().PivotManager());
            Dimension region = onEdt(() -> pm.getRowDimension(0));
            assertEquals("North South West", onEdt(() -> region.getCategoryValueAt(0) + " " + region.getCategoryValueAt(1)
                    + " " + region.getCategoryValueAt(2)));
            Dimension gender = onEdt(() -> pm.getColumnDimension(0));
            assertEquals("Male Female", onEdt(() -> gender.getCategoryValueAt(0) + " " + gender.getCategoryValueAt(1)));
            Dimension year = onEdt(() -> pm.getLayerDimension(0));
            assertEquals("2023 2024", onEdt(() -> year.getCategoryValueAt(0) + " " + year.getCategoryValueAt(1)));
        }
    }

    /**
     * Text style, size, colour and fill of one cell go through the font panel the script builds without its dialog;
     * a cell made bold by the bold action reads back bold (its style starts from the data cells' common text style).
     */
    @Test
    void dataCellsStyleThroughTheFontPanel() {
        try (EditorFixture f = EditorFixture.open()) {
            DataCells cells = onEdt(() -> new DataCells(f.editor));
            float before = runFont(f, "12.5").getSize2D();
            onEdt(() -> {
                // Style 3 draws as bold and italic. The colours are read back as decimal ints:
                // 0x0000ff as 255 and 0x00ff00 as 65280.
                cells.setTextStyleAt(0, 0, 3);
                cells.setTextSizeAt(0, 0, 14);
                cells.setTextColorAt(0, 0, 0x0000ff);
                cells.setBackgroundColorAt(0, 0, 0x00ff00);
            });
            Font font = runFont(f, "12.5");
            assertTrue(font.isBold() && font.isItalic() && font.getSize2D() > before, before + " -> " + font);
            assertEquals(Color.red, drawn(f, "12.5", ItemInfo.FOREGROUND_COLOR_KEY));
            assertEquals(Color.green, drawn(f, "12.5", ItemInfo.BACKGROUND_COLOR_KEY));
            assertEquals("3 14 255 65280", onEdt(() -> cells.getTextStyleAt(0, 0) + " " + cells.getTextSizeAt(0, 0) + " "
                    + cells.getTextColorAt(0, 0) + " " + cells.getBackgroundColorAt(0, 0)));

            f.click("9.8");
            onEdt(() -> ApplyBoldAction.setBold(f.info, true));
            // A freshly built DataCells reads South/Male as style 2 after bolding alone, where
            // style 3 above was bold plus italic.
            assertEquals(2, (int) onEdt(() -> new DataCells(f.editor).getTextStyleAt(1, 0)));
        }
    }

    /** A cell's footnotes and number format (read and set) are those of its format mapping. */
    @Test
    void dataCellsFootnotesAndFormatOfTheMapping() {
        try (EditorFixture f = EditorFixture.open()) {
            DataCells cells = onEdt(() -> new DataCells(f.editor));
            // South/Female refers to one footnote, marked "a", and North/Male to none.
            assertEquals("1 a 0", onEdt(() -> cells.GetReferredFootnotesAt(1, 1).getCount() + " "
                    + cells.GetReferredFootnotesAt(1, 1).getMarker(0) + " " + cells.GetReferredFootnotesAt(0, 0).getCount()));
            assertEquals("#,###.##", onEdt(() -> cells.getNumericFormatAt(1, 0)));
            // The result 9.75 shows the two decimals of the last argument, although the "#.#"
            // pattern has one.
            onEdt(() -> cells.setNumericFormatAt(1, 0, "#.#", 2));
            assertTrue(f.table().contains("South\t9.75\t11.2a\n"), f.table());
        }
    }

    /** A special marker shows in the cell and on the footnote line, and a regular one brings the letter back to both. */
    @Test
    void footnoteMarkerSpecialAndBack() {
        try (EditorFixture f = EditorFixture.open()) {
            Footnotes notes = onEdt(() -> new Footnotes(f.editor));
            // The special marker replaces "a" both in the cell and at the start of the footnote
            // line; going back to regular restores "a" in both places.
            onEdt(() -> notes.changeMarkerToSpecial(0, "*"));
            assertTrue(f.table().contains("South\t9.8\t11.2*\n") && f.table().endsWith("*. Fewer than 30 cases.\n"), f.table());
            onEdt(() -> notes.changeMarkerToRegular(0));
            assertTrue(f.table().contains("South\t9.8\t11.2a\n") && f.table().endsWith("a. Fewer than 30 cases.\n"), f.table());
        }
    }

    /** Relabelling the layer value relabels the year shown, here the second one, and no other. */
    @Test
    void layerLabelRelabelsTheShownYear() {
        try (EditorFixture f = EditorFixture.open()) {
            Dimension year = onEdt(() -> f.editor.getPivotTable().PivotManager().getLayerDimension(0));
            // The relabel is made while 2024 is shown, so only that year changes, and paging back
            // shows 2023 as before.
            onEdt(() -> year.setCurrentCategory(1));
            LayerLabels layers = onEdt(() -> new LayerLabels(f.editor));
            onEdt(() -> layers.setValueAt(0, 0, "FY2024"));
            assertEquals("Year : FY2024", onEdt(() -> layers.getValueAt(0, 0)));
            onEdt(() -> year.setCurrentCategory(0));
            assertEquals("Year : 2023", onEdt(() -> layers.getValueAt(0, 0)));
        }
    }

    /** A label hidden by script is shown again by script. */
    @Test
    void labelHiddenAndShownAgain() {
        try (EditorFixture f = EditorFixture.open()) {
            Labels rows = onEdt(() -> new Labels(f.editor, false));
            // Position (1,1) is South's label: hidden text reads back true, and after unhiding,
            // the row is shown in full again.
            onEdt(() -> rows.setTextHiddenAt(1, 1, true));
            assertTrue(onEdt(() -> rows.getTextHiddenAt(1, 1)));
            onEdt(() -> rows.setTextHiddenAt(1, 1, false));
            assertFalse(onEdt(() -> rows.getTextHiddenAt(1, 1)));
            assertTrue(f.table().contains("South\t9.8\t11.2a\n"), f.table());
        }
    }

    /** Row blocks: a cell of the second block is addressed by its table row; a footnote inserted
     *  there marks that cell. */
    @Test
    void dataCellsOnALaterRowBlock() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            onEdt(() -> {
                // Breaks the rows into blocks of 10 with an orphan tolerance of 1;
                // DisplayTableRows then runs with these settings.
                f.info.getDataFilterInfo().setRowBreakNumber(10);
                f.info.getDataFilterInfo().setOrphanTolerance(1);
            });
            f.run("DisplayTableRows");
            DataCells cells = onEdt(() -> new DataCells(f.editor));
            // All 40 rows are counted, not just the first block, so table row 12 lies in the
            // second block and is Marlow with 14.7.
            assertEquals("40 14.7", onEdt(() -> cells.getNumRows() + " " + cells.getValueAt(12, 0)));
            onEdt(() -> cells.insertNewFootnoteAt(12, 0, "Script note."));
            assertTrue(f.table().contains("Marlow\t14.7b\n"), f.table());
        }
    }

    /** Past 26 footnotes the regular markers go on as aa, ab, ...; a special marker set back to regular there. */
    @Test
    void regularMarkerPastZ() {
        try (EditorFixture f = EditorFixture.open()) {
            DataCells cells = onEdt(() -> new DataCells(f.editor));
            onEdt(() -> {
                // The 26 notes follow the existing one, making 27. The letters a to z are then
                // used up, so note 25, at index 26, is marked "aa".
                for (int i = 0; i < 26; i++) {
                    cells.insertNewFootnoteAt(0, 0, "Note " + i + ".");
                }
            });
            Footnotes notes = onEdt(() -> new Footnotes(f.editor));
            assertEquals(27, (int) onEdt(() -> notes.getCount()));
            onEdt(() -> notes.changeMarkerToSpecial(26, "*"));
            assertTrue(f.table().endsWith("*. Note 25.\n"), f.table());
            onEdt(() -> notes.changeMarkerToRegular(26));
            assertTrue(f.table().endsWith("aa. Note 25.\n"), f.table());
        }
    }
}
