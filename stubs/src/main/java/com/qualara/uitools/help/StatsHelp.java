/* Plain stand-in for the host's help system (com.qualara.uitools.help.StatsHelp): there is no help system here, so
   showHelp only says which topic was asked for, in a log line and (with a display) a small non-modal message window. */
package com.qualara.uitools.help;

import com.qualara.uitools.res.UIToolResUtil;

import java.awt.GraphicsEnvironment;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Entry point of the help system.
 */
public class StatsHelp
{
    /** The help books. */
    public enum Book { BASE }

    private static final Logger LOG = Logger.getLogger("com.qualara.uitools.help");
    private static final StatsHelp INSTANCE = new StatsHelp();

    /** The message window, reused for each request. */
    private JDialog mDialog;
    private JOptionPane mPane;

    /** @return the help system. */
    public static StatsHelp getStatsHelp()
    {
        return INSTANCE;
    }

    /**
     * Shows a help topic: logs "Help topic requested: BOOK/topic" and, when a display is present, tells the user which
     * topic it was.
     *
     * @param book the help book
     * @param topicId the topic id
     */
    public void showHelp(Book book, String topicId)
    {
        LOG.info("Help topic requested: " + book + "/" + topicId);
        if (GraphicsEnvironment.isHeadless())
        {
            return;
        }
        final String msg = String.format(UIToolResUtil.getString("IDS_HELP_TOPIC"), topicId, book);
        SwingUtilities.invokeLater(() -> {
            if (mDialog == null)
            {
                mPane = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE);
                mDialog = mPane.createDialog(UIToolResUtil.getString("IDS_HELP_TITLE"));
                mDialog.setModal(false);
            }
            mPane.setMessage(msg);
            mDialog.pack();
            mDialog.setVisible(true);
            mDialog.toFront();
        });
    }
}
