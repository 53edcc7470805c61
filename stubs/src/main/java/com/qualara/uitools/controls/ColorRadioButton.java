/* Replacement for the qualara UI toolkit's colour swatch button (com.qualara.uitools.controls): a radio button drawn
   as a swatch of its background colour, which may stand for "transparent". */
package com.qualara.uitools.controls;

import com.qualara.uitools.res.UIToolResUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JRadioButton;

/**
 * A colour swatch toggle; the colour is the button's background. Type {@link #TYPE_TRANSPARENT} marks a swatch
 * that stands for no colour (drawn white, crossed out).
 */
public class ColorRadioButton extends JRadioButton
{
    /** Type of a swatch standing for no colour. */
    public static final int TYPE_TRANSPARENT = 4;

    /** Type of the swatch when it holds a colour. */
    private final int mColorType;
    private int mType;

    /** @param type the type of the swatch when it holds a colour */
    public ColorRadioButton(int type)
    {
        mColorType = type;
        mType = type;
        setPreferredSize(new Dimension(36, 22));
        setMinimumSize(getPreferredSize());
    }

    /** @return the swatch type: {@link #TYPE_TRANSPARENT} when transparent, else the type given at construction */
    public int getType()
    {
        return mType;
    }

    /** @return true if the swatch stands for no colour */
    public boolean isTransparent()
    {
        return mType == TYPE_TRANSPARENT;
    }

    /**
     * Sets the swatch colour and whether it stands for no colour. A change fires a "background" property change.
     *
     * @param transparent true for no colour
     * @param color the colour shown (and held when not transparent)
     */
    public void setTransparent(boolean transparent, Color color)
    {
        boolean typeChanged = transparent != isTransparent();
        mType = transparent ? TYPE_TRANSPARENT : mColorType;
        Color old = getBackground();
        setBackground(color);
        if (typeChanged && color != null && color.equals(old))
        {
            firePropertyChange("background", null, color);
        }
        repaint();
    }

    /**
     * @param speech true for the spoken form ("red 255 green 0 blue 0"), false for the shown form ("RGB 255, 0, 0")
     * @return the colour as text
     */
    public String toString(boolean speech)
    {
        if (isTransparent())
        {
            return UIToolResUtil.getString("IDS_TRANSPARENT");
        }
        Color c = getBackground();
        return speech ? "red " + c.getRed() + " green " + c.getGreen() + " blue " + c.getBlue()
            : "RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue();
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g.create();
        int w = getWidth(), h = getHeight();
        g2.setColor(getParent() != null ? getParent().getBackground() : Color.lightGray);
        g2.fillRect(0, 0, w, h);
        g2.setColor(isTransparent() ? Color.white : getBackground());
        g2.fillRect(3, 3, w - 6, h - 6);
        if (isTransparent())
        {
            g2.setColor(Color.red);
            g2.drawLine(3, h - 4, w - 4, 3);
        }
        g2.setColor(isEnabled() ? Color.darkGray : Color.gray);
        g2.setStroke(new BasicStroke(isSelected() ? 3f : 1f));
        g2.drawRect(isSelected() ? 2 : 3, isSelected() ? 2 : 3, w - (isSelected() ? 5 : 7), h - (isSelected() ? 5 : 7));
        if (hasFocus())
        {
            g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[] {1f, 1f}, 0f));
            g2.drawRect(0, 0, w - 1, h - 1);
        }
        g2.dispose();
    }
}
