package com.qualara.pivottable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 1: the editor opens a spec file and draws its table. */
class StartTest {

    @Test
    void opensExampleAndDrawsLayer2023() {
        try (EditorFixture f = EditorFixture.open()) {
            String table = f.table();
            assertTrue(table.contains("Mean income by region and gender"), table);
            assertTrue(table.contains("North\t12.5\t14.0"), table);
            assertTrue(table.contains("South\t9.8\t11.2a"), table);
            assertTrue(table.contains("West\t10.1\t13.4"), table);
            assertTrue(table.contains("a. Fewer than 30 cases."), table);
            assertTrue(EditorFixture.onEdt(() -> f.info.getEditorFrame().isShowing()));
        }
    }
}
