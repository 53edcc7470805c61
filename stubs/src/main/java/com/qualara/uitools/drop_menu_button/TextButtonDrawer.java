/* Replacement for the qualara UI toolkit's text-colour face (com.qualara.uitools.drop_menu_button): the icon of a
   DropButtonEx, a sample letter over a bar of the button's user-selected colour. */
package com.qualara.uitools.drop_menu_button;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Draws a letter with a colour bar under it.
 */
public class TextButtonDrawer extends FillButtonDrawer
{
    private static final int BAR = 4;
    private final String mText;
    private final int mFontStyle;
    private int mFontSize = 12;

    /**
     * @param text the sample letter(s)
     * @param fontStyle Font.PLAIN, BOLD or ITALIC
     */
    public TextButtonDrawer(String text, int fontStyle)
    {
        mText = text;
        mFontStyle = fontStyle;
    }

    /** @param size the letter's font size */
    public void setFontSize(int size)
    {
        mFontSize = size;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        Font old = g.getFont();
        g.setFont(new Font(Font.DIALOG, mFontStyle, mFontSize));
        FontMetrics fm = g.getFontMetrics();
        g.setColor(c.isEnabled() ? c.getForeground() : Color.gray);
        g.drawString(mText, x + (SIZE - fm.stringWidth(mText)) / 2, y + SIZE - BAR - 1 - fm.getDescent() + 1);
        g.setFont(old);
        g.setColor(colorOf(c));
        g.fillRect(x, y + SIZE - BAR, SIZE, BAR);
    }
}
