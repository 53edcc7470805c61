package com.qualara.pivottable.gui.toolbars;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/**
 * Floating ToolBar Window.
 */
public class FloatingToolBarDlg extends JDialog {
    /** The toolbar */
    private FormatToolBar mToolBar;

    /**
     * Constructor.
     *
     * @param  owner  Owner Frame.
     * @param  bar  The ToolBar control.
     */
    public FloatingToolBarDlg(Frame owner, FormatToolBar bar) {
        super(owner, bar.getName());

        mToolBar = bar;

        add(bar);
        setResizable(false);
        addWindowListener(new WindowHandler());
        pack();
    }

    /**
     * Handle window messages.
     */
    class WindowHandler extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
            /* We don't want to allow the dialog to be closed.
             * Instead just hide the dialog and the toolbar.
             */
			setVisible(false);
            mToolBar.setVisible(false);
		}
   	}
}
