/* Plain stand-in for the host application that embeds the editor (the statistics product's client): it opens the
 * table in a TableEditor through renderXMLToScreen on the event thread, hands in a Find/Replace window (asks for the
 * texts, marks the next drawn cell or label containing the text through the editor's SelectionProcessor.editAndSelect)
 * and a chart receiver (prints what Create Graph hands over, where the host would add the chart to its output), and
 * exits when the editor closes. */
package com.qualara.java_client;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.TableEditor;
import com.qualara.pivottable.gui.editing.InPlaceEditor;
import com.qualara.pivottable.selection.ItemPicker;
import com.qualara.pivottable.util.ITableToChartListener;
import com.qualara.uitools.util.CharacterUtil;
import com.qualara.uitools.util.IUISearchAndReplaceProxy;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vizimager.VizDataProcessor;
import com.qualara.vizimager.VizDataSource;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.prefs.Preferences;
import java.util.zip.InflaterInputStream;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class EditorHost implements IUISearchAndReplaceProxy, ITableToChartListener {
    private final PTInfo mInfo;
    private String mFindText;
    private Rectangle mHitBounds;
    private int mHitStart = -1;
    private JDialog mSearchWindow;

    EditorHost(PTInfo info) {
        mInfo = info;
    }

    /** Opens the spec (and the data file, when given) in the editor: EditorHost spec.xml [data-file]. */
    public static void main(String[] args) throws Exception {
        // a host opens the editor on the event thread, where the editor selects its first object and refreshes its toolbar
        FutureTask<Void> open = new FutureTask<>(() -> {
            open(args);
            return null;
        });
        SwingUtilities.invokeLater(open);
        open.get();
    }

    private static void open(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("java EditorHost xmlfile [datafile]");
            System.exit(1);
        }
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        UIManager.put("Button.showMnemonics", Boolean.TRUE);

        TableEditor editor = new TableEditor();
        editor.getPivotTableInfo().setUIUserPrefs(Preferences.userRoot().node("/com/qualara/java_client/15.1/en/ui"));
        EditorHost host = new EditorHost(editor.getPivotTableInfo());
        editor.getPivotTableInfo().setSearchProxy(host);
        editor.setTableToChartListener(host);

        VisualizationSpecification spec;
        try (InputStream in = new FileInputStream(args[0])) {
            spec = new VisualizationSpecification(in);
        }
        Visualization visualization = VisualizationFactory.getInstance().makeVisualization(spec);
        VizDataProcessor data = new VizDataProcessor();
        if (args.length == 2 && data.readDataSources(ByteBuffer.wrap(Files.readAllBytes(Paths.get(args[1])))) > 0) {
            for (VizDataSource source : data.getSources()) {
                visualization.addUserSource(source);
            }
        }
        editor.renderXMLToScreen(visualization, data, 0, 0, 700, 500);
        editor.addActionListener(e -> System.exit(0));
    }

    // ---------------------------------------------------------------- Find / Replace

    public void showFindDialog(JFrame frame, boolean replace) {
        String title = replace ? "Replace" : "Find";
        String text = ask(frame, title, "Find what:", mFindText);
        if (text == null || text.isEmpty()) {
            return;
        }
        mFindText = text;
        String replacement = replace ? ask(frame, title, "Replace with:", "") : null;
        if (replace && replacement == null) {
            return;
        }
        if (findNext(frame) && replace) {
            JTextPane pane = (JTextPane) mInfo.getTextEditor().getComponent();
            pane.replaceSelection(replacement);
            mInfo.getTextEditor().commitEdit();
        }
    }

    public void doFindAgain(JFrame frame) {
        findNext(frame);
    }

    public boolean hasFindItem(JFrame frame) {
        return mFindText != null;
    }

    public boolean isSearchWindowVisible(JFrame frame) {
        return mSearchWindow != null && mSearchWindow.isShowing() && mSearchWindow.getOwner() == frame;
    }

    /** Asks for a text in the search window; null when it is cancelled. */
    private String ask(JFrame frame, String title, String prompt, String initial) {
        JOptionPane pane = new JOptionPane(prompt, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        pane.setWantsInput(true);
        pane.setInitialSelectionValue(initial);
        mSearchWindow = pane.createDialog(frame, title);
        mSearchWindow.setVisible(true);
        mSearchWindow.dispose();
        mSearchWindow = null;
        Object value = pane.getInputValue();
        return value == JOptionPane.UNINITIALIZED_VALUE ? null : (String) value;
    }

    /**
     * Marks the next occurrence of the find text after the last hit, in drawing order and around to the start:
     * the editor opens the cell or label for editing with the occurrence selected.
     */
    private boolean findNext(JFrame frame) {
        List<Rectangle> bounds = new ArrayList<Rectangle>();
        List<Integer> starts = new ArrayList<Integer>();
        int last = -1;
        for (ItemInfo item : ItemPicker.getPickedItems(new Rectangle(mInfo.getImageComponent().getSize()), mInfo)) {
            Shape[] shapes = (Shape[]) item.get(ItemInfo.SHAPE_KEY);
            Object content = item.get(ItemInfo.CONTENT_KEY_STYLED);
            if (shapes == null || shapes.length == 0 || !(content instanceof CharacterIterator)
                    || bounds.contains(shapes[0].getBounds())) {
                continue; // a cell or label is drawn by several items over the same place: take the first
            }
            String text = CharacterUtil.characterIteratorToString((CharacterIterator) content);
            for (int i = text.indexOf(mFindText); i >= 0; i = text.indexOf(mFindText, i + 1)) {
                if (shapes[0].getBounds().equals(mHitBounds) && i == mHitStart) {
                    last = starts.size();
                }
                bounds.add(shapes[0].getBounds());
                starts.add(i);
            }
        }
        if (starts.isEmpty()) {
            JOptionPane.showMessageDialog(frame, "Cannot find \"" + mFindText + "\".", "Find",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        int next = (last + 1) % starts.size();
        mHitBounds = bounds.get(next);
        mHitStart = starts.get(next);
        Point point = new Point((int) mHitBounds.getCenterX(), (int) mHitBounds.getCenterY());
        mInfo.getSelectionMgr().getSelectionProcessor().editAndSelect(mInfo, point, mHitStart,
                mFindText.length(), false);
        InPlaceEditor editor = mInfo.getTextEditor();
        return editor != null && mFindText.equals(((JTextPane) editor.getComponent()).getSelectedText());
    }

    // ---------------------------------------------------------------- Create Graph

    /** Receives a chart: its description, its spec (deflated as VizDataWriter.compressStream does) and its data. */
    public boolean addChart(String description, byte[] vizArray, byte[] dataArray) {
        try {
            VisualizationSpecification chart = new VisualizationSpecification(
                    new InflaterInputStream(new ByteArrayInputStream(vizArray)));
            StringBuilder elements = new StringBuilder();
            for (ElementSpecification element : chart.findDescendantsOfType(ElementSpecification.class)) {
                elements.append(elements.length() == 0 ? "" : ", ").append(element.getIdType());
            }
            VizDataProcessor data = new VizDataProcessor();
            data.readDataSources(ByteBuffer.wrap(dataArray));
            int rows = 0;
            for (VizDataSource source : data.getSources()) {
                rows += source.size();
            }
            System.out.println("Chart added: " + description + "; element: " + elements + "; data rows: " + rows);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
