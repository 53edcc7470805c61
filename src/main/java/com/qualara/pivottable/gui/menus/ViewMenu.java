/*
 * Builds the View menu from actions that are looked up by name in the editor's action manager. It
 * holds a toolbar check box, hide and show items, row display items, a Navigate Rows submenu and a
 * gridlines check box. The editor frame is registered as the menu's listener and as an extra
 * action listener on the table-rows check box. When the ltDemo system property is "true", an extra
 * item opens a modal dialog that asks for a row count and a column count.
 */
package com.qualara.pivottable.gui.menus;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The View menu.
 *
 */
public class ViewMenu extends JMenu {

    /** The Show Toolbar item. */
    private JCheckBoxMenuItem mToolbarItem;
    /**
     * Assigned at the end of the constructor and read only inside the demo item's listener, which
     * runs on a click after construction has finished.
     */
    private PTInfo mEditorInfo;

    /**
     * Constructor. Each of the menu items is retrieved from the
     * action manager and added.
     *
     * @param  editorInfo  The info of the PTEditor.
     */
    public ViewMenu(PTInfo editorInfo) {
        super(PTResUtil.getString("View"));
        setMnemonic(PTResUtil.getAccessKey("View").intValue());
        mToolbarItem = new JCheckBoxMenuItem(editorInfo.getActionManager().getAction("Toolbar"));
        // Starts checked; getToolbarItem hands this item out so that other code can read or change
        // its check state.
        mToolbarItem.setState(true);
        add(mToolbarItem);
        addSeparator();
        add(editorInfo.getActionManager().getAction("Hide"));
        add(editorInfo.getActionManager().getAction("HideDimension"));
        add(editorInfo.getActionManager().getAction("HideAllCategoryLabels"));
        add(editorInfo.getActionManager().getAction("ShowCategories"));
        add(editorInfo.getActionManager().getAction("ShowFootnotes"));
        add(editorInfo.getActionManager().getAction("ShowAll"));
        // Add navigate rows items.
        add(editorInfo.getActionManager().getAction("SetRowsDisplay"));
        JCheckBoxMenuItem displayRowsItem = new JCheckBoxMenuItem(
                editorInfo.getActionManager().getAction("DisplayTableRows"));
        displayRowsItem.setState(true);
        // Besides its own action, this check box also notifies the editor frame, so the frame must
        // implement ActionListener.
        displayRowsItem.addActionListener(editorInfo.getEditorFrame());
        add(displayRowsItem);
        // The submenu takes its text and enabled state from the NavigateRows action, and the four
        // navigation actions are placed inside it rather than on the View menu itself.
        JMenu navigateRowsMenu = new JMenu(editorInfo.getActionManager()
                .getAction("NavigateRows"));
        add(navigateRowsMenu);
        navigateRowsMenu.add(editorInfo.getActionManager().getAction(
                "GoFirstRow"));
        navigateRowsMenu.add(editorInfo.getActionManager().getAction(
                "GoPrevRows"));
        navigateRowsMenu.add(editorInfo.getActionManager().getAction(
                "GoNextRows"));
        navigateRowsMenu.add(editorInfo.getActionManager().getAction(
                "GoLastRows"));
        // end of adding navigate rows menu items
        addSeparator();
        JCheckBoxMenuItem gridlinesItem = new JCheckBoxMenuItem(
                editorInfo.getActionManager().getAction("Gridlines"));
        // Unlike the toolbar and table-rows check boxes, gridlines start unchecked.
        gridlinesItem.setState(false);
        add(gridlinesItem);

        // Add the light weight table item.
        if ("true".equals(System.getProperty("ltDemo"))) {
            JMenuItem demoItem = new JMenuItem("Display Lightweight Table Demo...");
            demoItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    LtInputDlg   idlg = new LtInputDlg(mEditorInfo.getEditorFrame());
                    idlg.setLocationRelativeTo(mEditorInfo.getEditorFrame());
                    idlg.setVisible(true);
                    // setVisible(true) blocks because the dialog is modal; it returns when OK
                    // hides the dialog or the window is closed, and only OK sets okPressed.
                    if (!idlg.okPressed())
                        return;
                    // Both getters throw NumberFormatException when the field holds non-numeric
                    // text.
                    int rows = idlg.getRowNumber();
                    int cols = idlg.getColNumber();
                    idlg.dispose();
                }
            });
            add(demoItem);
        }

        mEditorInfo = editorInfo;
        // The editor frame receives this menu's selected, deselected and canceled events, so it
        // must implement MenuListener.
        addMenuListener(editorInfo.getEditorFrame());
    }

    public JCheckBoxMenuItem getToolbarItem() {
        return mToolbarItem;
    }

    /**
     * Modal dialog with labelled row and column fields in a 2x2 grid and an OK button below them;
     * okPressed tells whether OK, rather than closing the window, ended it.
     */
    private class LtInputDlg extends JDialog
    {
        private JTextField      rowField = new JTextField();
        private JTextField      colField = new JTextField();
        private boolean         okPressed = false;
        public LtInputDlg(JFrame  parent)
        {
            super(parent, "Light Weight Demo Table", true);
            JLabel     rowLabel = new JLabel("Row Number:");
            JLabel     colLabel = new JLabel("Column Number:");
            JPanel     pane = new JPanel(new GridLayout(2, 2, 3, 3));
            pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            setLayout(new BorderLayout());
            add(pane, BorderLayout.CENTER);
            JButton   okButton = new JButton("OK");
            add(okButton, BorderLayout.SOUTH);
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent  evt) {
                    okPressed = true;
                    // Hiding rather than disposing lets the caller still read both fields after
                    // setVisible returns; the caller disposes the dialog itself.
                    setVisible(false);
                    return;
                }
            });
            pane.add(rowLabel);
            pane.add(rowField);
            pane.add(colLabel);
            pane.add(colField);
            pack();
            return;
        }
        int    getRowNumber()
        {
            // Empty text yields 0, whereas spaces or letters reach parseInt and throw.
            if (rowField.getText().length() > 0)
                return Integer.parseInt(rowField.getText());
            return 0;
        }
        int    getColNumber()
        {
            if (colField.getText().length() > 0)
                return Integer.parseInt(colField.getText());
            return 0;
        }
        boolean okPressed()
        {
            return okPressed;
        }
    }
}
