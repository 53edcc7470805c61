/* Replacement for the qualara UI toolkit's vertical label UI (com.qualara.uitools.controls): paints a JLabel's icon
   and text turned by 90 degrees. */
package com.qualara.uitools.controls;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that draws the label rotated: reading upwards (counter-clockwise), or downwards when clockwise.
 * The label's vertical alignment places the text along the label's height (BOTTOM = start of the text at the bottom
 * for upward reading).
 */
public class VerticalLabelUI extends BasicLabelUI
{
    private final boolean mClockwise;

    /** @param clockwise true to read top to bottom, false to read bottom to top */
    public VerticalLabelUI(boolean clockwise)
    {
        mClockwise = clockwise;
    }

    @Override
    public Dimension getPreferredSize(JComponent c)
    {
        Dimension d = super.getPreferredSize(c);
        return new Dimension(d.height, d.width);
    }

    @Override
    public Dimension getMinimumSize(JComponent c)
    {
        Dimension d = super.getMinimumSize(c);
        return new Dimension(d.height, d.width);
    }

    @Override
    public Dimension getMaximumSize(JComponent c)
    {
        Dimension d = super.getMaximumSize(c);
        return new Dimension(d.height, d.width);
    }

    @Override
    public void paint(Graphics g, JComponent c)
    {
        JLabel label = (JLabel)c;
        String text = label.getText();
        Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
        if (icon == null && text == null)
        {
            return;
        }
        FontMetrics fm = g.getFontMetrics();
        Insets in = c.getInsets();
        // lay out in the rotated space (width and height swapped); its x axis runs along the reading direction
        Rectangle view = new Rectangle(mClockwise ? in.top : in.bottom, mClockwise ? in.right : in.left,
            c.getHeight() - in.top - in.bottom, c.getWidth() - in.left - in.right);
        Rectangle iconR = new Rectangle();
        Rectangle textR = new Rectangle();
        int vAlign = label.getVerticalAlignment();
        int hAlign = vAlign == SwingConstants.BOTTOM ? (mClockwise ? SwingConstants.RIGHT : SwingConstants.LEFT)
            : vAlign == SwingConstants.TOP ? (mClockwise ? SwingConstants.LEFT : SwingConstants.RIGHT) : SwingConstants.CENTER;
        String clipped = SwingUtilities.layoutCompoundLabel(label, fm, text, icon, SwingConstants.CENTER, hAlign,
            label.getVerticalTextPosition(), label.getHorizontalTextPosition(), view, iconR, textR, label.getIconTextGap());

        Graphics2D g2 = (Graphics2D)g.create();
        AffineTransform tr = g2.getTransform();
        if (mClockwise)
        {
            tr.translate(c.getWidth(), 0);
            tr.rotate(Math.PI / 2);
        }
        else
        {
            tr.translate(0, c.getHeight());
            tr.rotate(-Math.PI / 2);
        }
        g2.setTransform(tr);
        if (icon != null)
        {
            icon.paintIcon(c, g2, iconR.x, iconR.y);
        }
        if (text != null)
        {
            int textX = textR.x;
            int textY = textR.y + fm.getAscent();
            if (label.isEnabled())
            {
                paintEnabledText(label, g2, clipped, textX, textY);
            }
            else
            {
                paintDisabledText(label, g2, clipped, textX, textY);
            }
        }
        g2.dispose();
    }

}
