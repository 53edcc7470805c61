package com.qualara.pivottable.gui.actions.menu_actions;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.gui.actions.PTBaseAction;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.pivottable.util.PvtLogger;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * <code>
 * </code> implements to save the table as XML output through the file choser.
 * 
 */
public class SaveToXmlAction extends PTBaseAction {
    private static final String XML_FILE_EXT = ".xml"; //$NON-NLS-1$
    // last directory used, so the file chooser reopens there next time.
    public static String sFilePath = ".";

    /**
     * Constructor.
     * @param editorInfo Editor Info.
     */
    public SaveToXmlAction(PTInfo editorInfo) {
        super("SaveXml", editorInfo);
    }

    /**
     * Action.
     * @param evt Event.
     */
    public void actionPerformed(ActionEvent evt) {

        // show the file chooser.
        JFileChooser chooser = new JFileChooser(sFilePath);
        int returnVal = chooser.showDialog(mEditorInfo.getEditorFrame(), "Save");
        // On cancel or error nothing is written and the remembered directory stays unchanged.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // get the path of the file choosed..
        sFilePath = chooser.getCurrentDirectory().getAbsolutePath();
        String fileName = chooser.getSelectedFile().getPath();

        // Case-insensitive suffix check, so "table.XML" is kept as is while "table" becomes
        // "table.xml". A name shorter than the extension gives a negative offset, which makes
        // regionMatches return false, so the extension is appended.
        if (!XML_FILE_EXT.regionMatches(true, 0, fileName,
                fileName.length() - XML_FILE_EXT.length(), XML_FILE_EXT.length())) {
            fileName += XML_FILE_EXT;
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(fileName);
            OutputStreamWriter fileWriter =
                new OutputStreamWriter(fileOutputStream, "UTF-8");
            // The layer label is shown only while the specification is serialized, then hidden
            // again after the write.
            turnLayerLabelVisibility(true); // make the layer label visible for the export
            String xmlEx = EditorUtil.visSpecToString(mEditorInfo, true);

            fileWriter.write(xmlEx);
            fileWriter.close();
            fileOutputStream.close();
            turnLayerLabelVisibility(false);
        } catch (Exception e) {
            PvtLogger.printStackTrace(e);
            // The message shows the name with any appended extension.
            JOptionPane.showMessageDialog(mEditorInfo.getEditorFrame(),
                String.format(PTResUtil.getSpssLocale(), PTResUtil.getString("SaveXmlErrorMsg"), fileName),
                PTResUtil.getString("WarningMessageTitle"), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void turnLayerLabelVisibility(boolean visible) {
        LabelSpecification layerLabel = EditorUtil.getLayerLabel(mEditorInfo.getVisualizationSpecification());
        // With no layer label or no default style, visibility is left untouched.
        if (layerLabel != null) {
            StyleSpecification style = ((StyleSpecification) layerLabel.getStyle(""));
            if (style != null) {
                style.setVisible(visible);
            }
        }
    }

    /**
     * SimpleFileFilter.
     * 
     */
    class SimpleFileFilter extends FileFilter {
        String description;
        String filter;

        /** constructor.
         * @param filter filter the file
         * @param description description of the file
         */
        public SimpleFileFilter(String filter, String description) {
            this.filter = filter;
            this.description = description;
        }

        /**
         * check whether accept the file.
         * @param file file
         * @return true/false
         */
        public boolean accept(File file) {
            // Directories always pass so the user can navigate. Only the file name is lowercased,
            // so the filter must be given in lowercase to match.
            return (file.isDirectory() || file.getName().toLowerCase().endsWith(filter));
        }

        /**
         * get the file description.
         * @return the file description
         */
        public String getDescription() { return description; }
    }
}
