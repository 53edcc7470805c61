/* Replacement for the qualara UI toolkit's toolbar UI (com.qualara.uitools.toolbar): a floatable toolbar can be dragged
   to any side of its container (BasicToolBarUI turns it to the side's orientation), but docks only in a BorderLayout
   container; while it is not floatable it is a plain toolbar UI. */
package com.qualara.uitools.toolbar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Toolbar UI docking on the north, south, east or west side of a BorderLayout container.
 */
public class MultiDockToolBarUI extends BasicToolBarUI
{
    /** Docks on the side nearest to the point, if the container has a BorderLayout and the point is near a side. */
    @Override
    public boolean canDock(Component c, Point p)
    {
        return c instanceof Container && ((Container)c).getLayout() instanceof BorderLayout && super.canDock(c, p);
    }
}
