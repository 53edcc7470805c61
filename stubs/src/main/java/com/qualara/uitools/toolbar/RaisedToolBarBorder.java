/* Replacement for the qualara UI toolkit's toolbar border (com.qualara.uitools.toolbar): a one-pixel raised edge,
   light at the top and left, dark at the bottom and right. */
package com.qualara.uitools.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * Raised border of a toolbar.
 */
public class RaisedToolBarBorder extends AbstractBorder
{
    private final Color mShadow;
    private final Color mHighlight;

    /**
     * @param shadow colour of the bottom and right edges (null: the component's background, darker)
     * @param highlight colour of the top and left edges (null: the component's background, brighter)
     */
    public RaisedToolBarBorder(Color shadow, Color highlight)
    {
        mShadow = shadow;
        mHighlight = highlight;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
    {
        g.setColor(mHighlight != null ? mHighlight : c.getBackground().brighter());
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(mShadow != null ? mShadow : c.getBackground().darker());
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
    }

    @Override
    public Insets getBorderInsets(Component c, Insets insets)
    {
        insets.set(2, 2, 2, 2);
        return insets;
    }
}
