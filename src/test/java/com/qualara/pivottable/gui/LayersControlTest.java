/*
 * Checks that choosing a layer in the combo box writes the layerYear specification and redraws the
 * table with that layer's values. It also checks that the choice survives removing and rebuilding
 * the layer panel. The combo is found inside the image component as a JComboBox whose parent is a
 * LayersControl.
 */
package com.qualara.pivottable.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.EditorFixture;
import com.qualara.pivottable.MenuDriver;
import com.qualara.vis.specification.facet.LayerSpecification;

import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

/** The layer combo box above the table chooses the layer category that is drawn. */
class LayersControlTest {

    private static JComboBox<?> yearCombo(EditorFixture f) {
        return EditorFixture.onEdt(() -> MenuDriver.first(f.info.getImageComponent(), JComboBox.class,
                c -> c.getParent() instanceof LayersControl));
    }

    @Test
    void choosingInTheLayerComboRedrawsThatLayer() {
        try (EditorFixture f = EditorFixture.open()) {
            JComboBox<?> combo = yearCombo(f);
            // trim() ignores any spaces around the item's text.
            assertEquals("2023", EditorFixture.onEdt(() -> String.valueOf(combo.getSelectedItem())).trim());
            EditorFixture.onEdt(() -> combo.setSelectedIndex(1));
            // Index 1 is stored as "1", while the rebuilt combo later shows 2024.
            assertEquals("1", ((LayerSpecification) f.spec().getSpecification("layerYear")).getValue());
            String table = f.table();
            assertTrue(MenuDriver.line(table, "North\t12.9\t14.6") >= 0 && MenuDriver.line(table, "South\t10.3\t11.8a") >= 0
                    && MenuDriver.line(table, "West\t10.0\t13.1") >= 0, table);
            assertFalse(table.contains("12.5"), table);

            // after a redraw that rebuilds the controls, the combo still shows the chosen year
            EditorFixture.onEdt(() -> {
                // The combo is looked up again after the rebuild rather than reused, since these
                // calls rebuild the controls.
                f.info.getImageComponent().removeLayerPanel();
                f.info.getImageComponent().drawLayerAsNeeded();
            });
            JComboBox<?> rebuilt = yearCombo(f);
            assertEquals("2024", EditorFixture.onEdt(() -> String.valueOf(rebuilt.getSelectedItem())).trim());
        }
    }
}
