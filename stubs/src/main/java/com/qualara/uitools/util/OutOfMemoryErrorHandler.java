/* Replacement for the qualara UI toolkit's out-of-memory reporter (com.qualara.uitools.util). */
package com.qualara.uitools.util;

import com.qualara.uitools.res.UIToolResUtil;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Tells the user that an operation ran out of memory.
 */
public class OutOfMemoryErrorHandler
{
    /** Shows the out-of-memory message (on the event thread; on standard error without a display). */
    public static void showErrorMessage()
    {
        final String msg = UIToolResUtil.getString("IDS_OUT_OF_MEMORY");
        System.err.println(msg);
        if (GraphicsEnvironment.isHeadless())
        {
            return;
        }
        Runnable show = () -> JOptionPane.showMessageDialog(null, msg, UIToolResUtil.getString("IDS_OUT_OF_MEMORY_TITLE"),
            JOptionPane.ERROR_MESSAGE);
        if (SwingUtilities.isEventDispatchThread())
        {
            show.run();
        }
        else
        {
            SwingUtilities.invokeLater(show);
        }
    }
}
