/*
 * Drives TableEditor the way a host program embeds it: opening example files with or without a
 * data file, showing a host-built Visualization on screen or in place, taking back the edited spec
 * and data, hearing close events, running locked, and reacting to script changes. Swing calls go
 * through EditorFixture.onEdt so they run on the event thread. Editors opened through
 * EditorFixture are disposed by try-with-resources. Editors built directly are disposed in a
 * finally block.
 */
package com.qualara.pivottable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.pivottable.gui.LayersControl;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.InflaterInputStream;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

import org.junit.jupiter.api.Test;

/** The editor as a host program embeds it, through TableEditor's public methods. */
class HostApiTest {

    /** examples/table.xml as a host hands it over: a built Visualization, the spec asking for gridlines. */
    private static Visualization hostVisualization() throws Exception {
        try (InputStream in = new FileInputStream("examples/table.xml")) {
            VisualizationSpecification spec = new VisualizationSpecification(in);
            ExtensionSpecification extension = new ExtensionSpecification();
            // The extension entry sets gridlines on in the host's spec, so the tests that render
            // this visualization expect isShowGridline() to be true afterwards.
            extension.put("showGridline", "true");
            spec.addChild(extension);
            return VisualizationFactory.getInstance().makeVisualization(spec);
        }
    }

    /** With the data-file pair the table is drawn from the data file, which becomes the external source. */
    @Test
    void opensWithDataFile() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            // Passing a second file name makes the fixture read it as a ByteBuffer and hand it to
            // renderXMLAtLocation, so an external data source must exist.
            assertNotNull(f.info.getExternalDataSource());
            String table = f.table();
            assertTrue(table.contains("Mean income by city"), table);
            assertTrue(table.contains("Queensbury"), table);
            assertTrue(EditorFixture.onEdt(() -> f.info.getEditorFrame().isShowing()));
        }
    }

    /**
     * Searches depth first in component order and returns the first instance of the type, or null
     * when the tree holds none.
     */
    private static Component find(Container root, Class<?> type) {
        for (Component c : root.getComponents()) {
            // A component of the type is returned without looking at its children; any other
            // container is searched recursively; a non-container leaf yields null.
            Component found = type.isInstance(c) ? c : c instanceof Container ? find((Container) c, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** renderXMLToScreen shows the host's visualization, restores its gridlines and selects the first object. */
    @Test
    void renderToScreen() throws Exception {
        Visualization vis = hostVisualization();
        // The editor is built here, not through EditorFixture, so its frame is disposed in the
        // finally block below.
        TableEditor editor = EditorFixture.onEdt(() -> new TableEditor());
        try {
            EditorFixture.onEdt(() -> {
                editor.renderXMLToScreen(vis, null, 10, 10, 700, 500);
                return null;
            });
            // invokeAndWait queues behind whatever rendering has queued, so this empty task waits
            // for that work to finish before the asserts run.
            EditorFixture.onEdt(() -> { });
            PTInfo info = editor.getPivotTableInfo();
            assertTrue(EditorFixture.onEdt(() -> info.getEditorFrame().isShowing()));
            assertEquals(vis, info.getVisualization());
            assertTrue(info.isShowGridline());
            // The host path selects the first object, so after rendering the selection is not
            // empty.
            assertFalse(EditorFixture.onEdt(() -> info.getSelectionMgr().isEmpty()));
            // the headers are locked: the layer control stands above the column headers, not over them
            int[] ys = EditorFixture.onEdt(() -> {
                Component layers = find(info.getImageComponent(), LayersControl.class);
                JViewport header = ((JScrollPane) find(info.getImageComponent(), JScrollPane.class)).getColumnHeader();
                // Both values are screen y coordinates: the bottom edge of the layer control and
                // the top edge of the scroll pane's column header. The message prints both if the
                // check fails.
                return new int[] {layers.getLocationOnScreen().y + layers.getHeight(), header.getLocationOnScreen().y};
            });
            assertTrue(ys[0] <= ys[1], Arrays.toString(ys));
        } finally {
            EditorFixture.onEdt(() -> editor.getFrame().dispose());
        }
    }

    /** In-place editing uses the host's size; leaving it hides the gridlines again and keeps their state in the spec. */
    @Test
    void editInPlace() throws Exception {
        Visualization vis = hostVisualization();
        // The XML is captured before rendering so the test can later show that in-place rendering
        // changed the host's spec.
        String before = vis.getSpecification().toXml();
        TableEditor editor = EditorFixture.onEdt(() -> new TableEditor());
        try {
            PTInfo info = editor.getPivotTableInfo();
            EditorFixture.onEdt(() -> {
                editor.renderXMLInPlace(vis, null, 0, 0, 400, 300);
                return null;
            });
            assertTrue(info.isInplaceEditing());
            // The image component takes exactly the width and height the host passed, here 400 by
            // 300.
            assertEquals(new Dimension(400, 300), info.getImageComponent().getSize());
            assertTrue(info.isShowGridline());
            assertNotEquals(before, vis.getSpecification().toXml());
            // Turning gridlines off before deactivating lets the test check that deactivateInPlace
            // writes the current state into the first extension specification.
            info.setShowGridline(false);
            EditorFixture.onEdt(() -> editor.deactivateInPlace());
            assertEquals("false", vis.getSpecification().getExtensionSpecifications()[0].get("showGridline"));
        } finally {
            EditorFixture.onEdt(() -> editor.getFrame().dispose());
        }
    }

    /** The host gets the edited spec back deflated, and the data sources of the data file (layout listeners hear the redraw). */
    @Test
    void handsEditedTableBack() throws Exception {
        try (EditorFixture f = EditorFixture.open()) {
            // A one-element array serves as a counter the lambda can change, since a captured
            // local must be effectively final.
            int[] relayouts = {0};
            f.editor.addLayoutListener(() -> relayouts[0]++);
            // A freshly opened table needs no rerendering. Clicking South and running Clear
            // changes that.
            assertFalse(f.editor.needsRerendering());
            f.click("South");
            f.run("Clear");
            assertTrue(f.editor.needsRerendering());
            assertTrue(relayouts[0] > 0);
            // The bytes come back deflated, so they are read through an InflaterInputStream before
            // being parsed as a spec.
            byte[] compressed = EditorFixture.onEdt(() -> f.editor.extractCompressedXML());
            VisualizationSpecification back = new VisualizationSpecification(
                    new InflaterInputStream(new ByteArrayInputStream(compressed)));
            assertTrue(back.equivalent(f.spec()));
            assertTrue(back.toXml().contains("from=\"2\" to=\" \""), back.toXml());
            // table.xml is opened without a data file, so there is no externalized data to return.
            assertNull(f.editor.extractExternalizedData());
        }
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            ByteBuffer data = EditorFixture.onEdt(() -> f.editor.extractExternalizedData());
            VizDataProcessor processor = new VizDataProcessor();
            // readDataSources returns the number of sources read; the data-file example holds
            // exactly one, named tableData.
            assertEquals(1, processor.readDataSources(data));
            VizDataSource source = processor.getSources().iterator().next();
            assertEquals("tableData", source.getName());
        }
    }

    /** Closing (File > Close, the window's close box, close(false)) notifies the host. */
    @Test
    void closeNotifiesHost() {
        try (EditorFixture f = EditorFixture.open()) {
            List<String> events = new ArrayList<>();
            f.editor.addPTECloseListener(() -> events.add("close"));
            // Each action event is recorded with both its id and its command, so the assertion
            // checks their values and their order after the close listener.
            f.editor.addActionListener(e -> events.add(e.getID() + " " + e.getActionCommand()));
            f.run("Close");
            assertEquals(List.of("close", "201 exit"), events);
            // A frame that is no longer displayable has been disposed by the Close action.
            assertFalse(EditorFixture.onEdt(() -> f.editor.getFrame().isDisplayable()));
        }
        try (EditorFixture f = EditorFixture.open()) {
            List<String> events = new ArrayList<>();
            f.editor.addPTECloseListener(() -> events.add("close"));
            f.editor.addActionListener(e -> events.add(e.getActionCommand()));
            // close(false) sends the action event only; the close listener stays silent, as the
            // assertion shows.
            EditorFixture.onEdt(() -> f.editor.close(false));
            assertEquals(List.of("exit"), events);
        }
        try (EditorFixture f = EditorFixture.open()) {
            List<String> events = new ArrayList<>();
            f.editor.addPTECloseListener(() -> events.add("close"));
            // Dispatching WINDOW_CLOSING directly imitates the window's close box, which notifies
            // only the close listener.
            EditorFixture.onEdt(() -> f.editor.getFrame().dispatchEvent(new WindowEvent(f.editor.getFrame(), WindowEvent.WINDOW_CLOSING)));
            assertEquals(List.of("close"), events);
        }
    }

    /** A locked editor selects nothing at start and takes no mouse; setOuterFrameSize writes the table's outer
     *  frame (a canvas whose headers are locked takes no preferred size). */
    @Test
    void lockedEditorAndFrameSize() throws Exception {
        TableEditor editor = EditorFixture.onEdt(() -> new TableEditor("", false, null, true));
        try (InputStream in = new FileInputStream("examples/table.xml")) {
            EditorFixture.onEdt(() -> {
                editor.renderXMLAtLocation(0, 0, 500, 700, in);
                return null;
            });
            // Lets the event-thread work queued by rendering finish before the selection and
            // listener checks.
            EditorFixture.onEdt(() -> { });
            PTInfo info = editor.getPivotTableInfo();
            assertTrue(info.isSpvLocked());
            assertTrue(EditorFixture.onEdt(() -> info.getSelectionMgr().isEmpty()));
            // A locked editor registers no mouse listeners on the image component, so clicks
            // cannot change the selection.
            assertEquals(0, info.getImageComponent().getMouseListeners().length);
            EditorFixture.onEdt(() -> editor.setOuterFrameSize(300, 200, true));
            String xml = info.getVisualizationSpecification().toXml();
            // setOuterFrameSize stores the width as a fixed pixel value for the right part of the
            // table frame in the spec.
            assertTrue(xml.contains("id=\"tableFrameRight\" part=\"right\" method=\"fixed\" value=\"300px\""), xml);
        } finally {
            EditorFixture.onEdt(() -> editor.getFrame().dispose());
        }
    }

    /** A host script changes the table and the viewer is told to update. */
    @Test
    void scriptBridgeUpdatesViewer() {
        try (EditorFixture f = EditorFixture.open("table-data.xml", "table-data.dat")) {
            List<Boolean> updates = new ArrayList<>();
            f.editor.addViewerUpdateListener(updates::add);
            // Update notification is switched off while the spec change fires, so no listener is
            // told.
            ScriptDataUtil.setUpdateScreen(false);
            EditorFixture.onEdt(() -> f.editor.fireSpecificationChange());
            // The static flag is turned back on before the assertion, so a failing check cannot
            // leave it off for later calls.
            ScriptDataUtil.setUpdateScreen(true);
            assertTrue(updates.isEmpty());
            EditorFixture.onEdt(() -> f.editor.fireSpecificationChange());
            // With updates on, a spec change reaches the viewer listener once, passing true.
            assertEquals(List.of(true), updates);

            EditorFixture.onEdt(() -> f.editor.fireExternalDatChange());
            assertEquals(List.of(true, true), updates);

            // a script changes the spec, then has the table redrawn
            ((com.qualara.vis.specification.label.TextSpecification) f.spec().getSpecification("titleText")).setText("Income");
            // The title is changed directly in the spec off the event thread, and
            // scriptRedrawTable then makes the engine lay the table out again.
            EditorFixture.onEdt(() -> f.editor.scriptRedrawTable());
            // table() writes the caption first, so the new title must be the first line.
            assertTrue(f.table().startsWith("Income\n"), f.table());
            // The redraw notifies the viewer a third time, after the spec change and the data
            // change.
            assertEquals(3, updates.size());
        }
    }
}
