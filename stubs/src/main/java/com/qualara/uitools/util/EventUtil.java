/* Replacement for the qualara UI toolkit's mouse and focus helpers for tables (com.qualara.uitools.util), used by the
   pivoting trays' own table mouse handler. */
package com.qualara.uitools.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Mouse event and focus helpers.
 */
public class EventUtil
{
    /** Client property holding the number of clicks a component should not count (see {@link #setSkipClickCount}). */
    private static final String SKIP_CLICK_COUNT = "uitools.skipClickCount";

    /**
     * @return true if the table should not act on the event: already consumed (e.g. by a drag adapter), not the left
     *         button, or the table disabled
     */
    public static boolean shouldIgnore(MouseEvent e, JTable table)
    {
        return e.isConsumed() || !SwingUtilities.isLeftMouseButton(e) || table == null || !table.isEnabled();
    }

    /** Gives the table the focus after a mouse press, unless it has it or refuses focus requests. */
    public static void adjustFocus(JTable table)
    {
        if (table != null && !table.hasFocus() && table.isRequestFocusEnabled())
        {
            table.requestFocus();
        }
    }

    /**
     * Focuses a component; for a focus cycle root container the focus goes to its default component.
     */
    public static void compositeRequestFocus(Component comp)
    {
        if (comp instanceof Container && ((Container)comp).isFocusCycleRoot())
        {
            Container cont = (Container)comp;
            Component def = cont.getFocusTraversalPolicy().getDefaultComponent(cont);
            if (def != null)
            {
                def.requestFocus();
                return;
            }
        }
        if (comp != null)
        {
            comp.requestFocus();
        }
    }

    /**
     * Records on a component (as client property {@link #SKIP_CLICK_COUNT}) how many clicks of the mouse event
     * reposted to it were already counted by the table.
     */
    public static void setSkipClickCount(Component comp, int count)
    {
        if (comp instanceof JComponent)
        {
            ((JComponent)comp).putClientProperty(SKIP_CLICK_COUNT, count > 0 ? Integer.valueOf(count) : null);
        }
    }
}
