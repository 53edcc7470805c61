/* Replacement for the qualara UI toolkit's dialog base (com.qualara.uitools.dialogs): a JDialog with a content panel
   (mViewPanel) and a command button panel built by the subclass (setupCmdButtonPanel), Escape to cancel and F1 or a
   Help action for the dialog's help topic. */
package com.qualara.uitools.dialogs;

import com.qualara.uitools.help.StatsHelp;
import com.qualara.uitools.res.UIToolResUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Base of the dialogs. The constructor builds the layout: {@link #mViewPanel} in the centre, and the panel returned
 * by {@link #setupCmdButtonPanel()} below it (or to its right, see {@link UIToolDialogUtil#areCommandButtonsBelow()}).
 * Subclasses fill mViewPanel after <code>super(...)</code>, or in an override of {@link #init()}.
 */
public class BaseDialog extends JDialog
{
    /** Panel for the dialog's content. */
    protected JPanel mViewPanel;
    /** Panel holding the command buttons (from setupCmdButtonPanel; may be null). */
    protected JPanel mCmdButtonPanel;
    /** Help topic of the dialog. */
    private String mHelpID;

    /**
     * @param owner owning dialog
     * @param title title
     * @param modal true for a modal dialog
     * @param bundle bundle of the dialog's texts (the subclasses read their texts themselves)
     * @param helpID help topic of the dialog
     */
    public BaseDialog(BaseDialog owner, String title, boolean modal, ResourceBundle bundle, String helpID)
    {
        super((Dialog)owner, title, modal);
        setup(helpID);
    }

    /**
     * @param owner owning frame (may be null)
     * @param title title
     * @param modal true for a modal dialog
     * @param bundle bundle of the dialog's texts (the subclasses read their texts themselves)
     * @param helpID help topic of the dialog
     */
    public BaseDialog(JFrame owner, String title, boolean modal, ResourceBundle bundle, String helpID)
    {
        super((Frame)owner, title, modal);
        setup(helpID);
    }

    private void setup(String helpID)
    {
        mHelpID = helpID;
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        mViewPanel = new JPanel();
        mViewPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mViewPanel, BorderLayout.CENTER);
        mCmdButtonPanel = setupCmdButtonPanel();
        if (mCmdButtonPanel != null)
        {
            if (UIToolDialogUtil.areCommandButtonsBelow())
            {
                getContentPane().add(mCmdButtonPanel, BorderLayout.SOUTH);
            }
            else
            {
                JPanel column = new JPanel(new BorderLayout());
                column.add(mCmdButtonPanel, BorderLayout.NORTH);
                getContentPane().add(column, BorderLayout.EAST);
            }
        }
        JComponent root = getRootPane();
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
        root.getActionMap().put("cancel", createCancelAction());
        root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
        root.getActionMap().put("help", createHelpAction());
    }

    /**
     * Builds the command button panel; called once by the constructor. This one holds Cancel and Help buttons.
     *
     * @return the panel, or null for a dialog without command buttons
     */
    protected JPanel setupCmdButtonPanel()
    {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panel.add(new JButton(createCancelAction()));
        panel.add(new JButton(createHelpAction()));
        return panel;
    }

    /**
     * (Re)initializes the content: empties {@link #mViewPanel} and gives it a BorderLayout. Subclasses that build
     * their content here call <code>super.init()</code> first.
     */
    protected void init()
    {
        mViewPanel.removeAll();
        mViewPanel.setLayout(new BorderLayout());
    }

    /** Shows the dialog's help topic; subclasses override it to show a topic of their own. */
    public void doHelp()
    {
        StatsHelp.getStatsHelp().showHelp(StatsHelp.Book.BASE, mHelpID);
    }

    /** @return an action named Cancel that closes the dialog */
    protected Action createCancelAction()
    {
        return new AbstractAction(UIToolResUtil.getString("IDS_CANCEL")) {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        };
    }

    /** @return an action named Help that calls {@link #doHelp()} */
    protected Action createHelpAction()
    {
        return new AbstractAction(UIToolResUtil.getString("IDS_HELP")) {
            public void actionPerformed(ActionEvent e)
            {
                doHelp();
            }
        };
    }
}
