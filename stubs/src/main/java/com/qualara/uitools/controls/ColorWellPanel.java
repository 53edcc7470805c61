/* Replacement for the qualara UI toolkit's colour palette (com.qualara.uitools.controls): a grid of colour toggle
   buttons; picking one gives its colour to the attached swatch button. */
package com.qualara.uitools.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Palette of colour wells. A click on a well sets the colour of the swatch button attached with
 * {@link #attachTargetSwatchButton}.
 */
public class ColorWellPanel extends JPanel
{
    private static final int COLUMNS = 8;
    /** Hues (degrees) of the palette columns. */
    private static final float[] HUES = {0, 30, 60, 120, 180, 210, 240, 300};
    /** Saturation and brightness of the coloured palette rows. */
    private static final float[][] SHADES = {{0.25f, 1f}, {0.5f, 1f}, {1f, 1f}, {1f, 0.75f}, {1f, 0.5f}};

    private JToggleButton[] mWells = new JToggleButton[0];
    private ButtonGroup mGroup = new ButtonGroup();
    private ColorRadioButton mTarget;

    public ColorWellPanel()
    {
        super(new GridLayout(0, COLUMNS, 2, 2));
    }

    /**
     * Fills the palette.
     *
     * @param colors the well colours, or null for the default palette (a row of greys from white to black, then
     *        rows of eight hues from light to dark)
     */
    public void initColors(Color[] colors)
    {
        if (colors == null)
        {
            colors = new Color[COLUMNS * (SHADES.length + 1)];
            for (int i = 0; i < COLUMNS; i++)
            {
                int v = Math.round(255f * (COLUMNS - 1 - i) / (COLUMNS - 1));
                colors[i] = new Color(v, v, v);
            }
            for (int r = 0; r < SHADES.length; r++)
            {
                for (int i = 0; i < COLUMNS; i++)
                {
                    colors[COLUMNS * (r + 1) + i] = Color.getHSBColor(HUES[i] / 360f, SHADES[r][0], SHADES[r][1]);
                }
            }
        }
        removeAll();
        mGroup = new ButtonGroup();
        mWells = new JToggleButton[colors.length];
        for (int i = 0; i < colors.length; i++)
        {
            mWells[i] = new Well(colors[i]);
            mGroup.add(mWells[i]);
            add(mWells[i]);
        }
        revalidate();
    }

    /** @param target the swatch button that takes the colour of a picked well (null for none) */
    public void attachTargetSwatchButton(ColorRadioButton target)
    {
        mTarget = target;
    }

    /** @return the well buttons, in palette order */
    public JToggleButton[] getColorWellButtons()
    {
        return mWells.clone();
    }

    /**
     * Shows a swatch's colour in the palette: selects its well, or no well for a transparent swatch or a colour
     * not in the palette.
     *
     * @param color the colour
     * @param type the swatch type ({@link ColorRadioButton#TYPE_TRANSPARENT} for no colour)
     */
    public void selectColorSimple(Color color, int type)
    {
        setSelected(type == ColorRadioButton.TYPE_TRANSPARENT ? null : color);
    }

    /** Selects the well of the colour, or no well if the colour is not in the palette. */
    public void setSelected(Color color)
    {
        for (JToggleButton well : mWells)
        {
            if (color != null && ((Well)well).mColor.getRGB() == color.getRGB())
            {
                well.setSelected(true);
                return;
            }
        }
        mGroup.clearSelection();
    }

    /** One colour well. */
    private class Well extends JToggleButton
    {
        final Color mColor;

        Well(Color color)
        {
            mColor = color;
            setPreferredSize(new Dimension(16, 16));
            setToolTipText("RGB " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
            getAccessibleContext().setAccessibleName(getToolTipText());
            addActionListener(e -> {
                if (mTarget != null)
                {
                    mTarget.setTransparent(false, mColor);
                }
            });
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            g.setColor(mColor);
            g.fillRect(2, 2, getWidth() - 4, getHeight() - 4);
            g.setColor(isSelected() ? Color.black : Color.gray);
            g.drawRect(isSelected() ? 0 : 2, isSelected() ? 0 : 2, getWidth() - (isSelected() ? 1 : 5), getHeight() - (isSelected() ? 1 : 5));
            if (hasFocus())
            {
                g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
            }
        }
    }
}
