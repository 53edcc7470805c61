/* Replacement for the qualara UI toolkit's fill-colour face (com.qualara.uitools.drop_menu_button): the icon of a
   DropButtonEx, a box filled with the button's user-selected colour. */
package com.qualara.uitools.drop_menu_button;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Draws a drop button's face; the colour shown is the button's user-selected colour.
 */
public class FillButtonDrawer implements Icon
{
    protected static final int SIZE = 18;

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        g.setColor(colorOf(c));
        g.fillRect(x + 1, y + 1, SIZE - 2, SIZE - 2);
        g.setColor(c.isEnabled() ? Color.darkGray : Color.gray);
        g.drawRect(x, y, SIZE - 1, SIZE - 1);
    }

    @Override
    public int getIconWidth()
    {
        return SIZE;
    }

    @Override
    public int getIconHeight()
    {
        return SIZE;
    }

    /** @return the user-selected colour of a DropButton, black for other components */
    protected Color colorOf(Component c)
    {
        Color color = c instanceof DropButton ? ((DropButton)c).getUserSelectedColor() : null;
        return color != null ? color : Color.black;
    }
}
