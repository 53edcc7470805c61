package com.qualara.pivottable.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;

import javax.swing.border.Border;

/**
 * Menu bar border of the editor windows: one thin line in the shadow colour along the bottom edge.
 */
public class TableThinMenuBarBorder implements Border {
    private final Color mShadow;

    /**
     * @param shadow the line colour (the look and feel's "MenuBar.shadow"); null uses the system control shadow
     */
    public TableThinMenuBarBorder(Color shadow) {
        mShadow = (shadow != null) ? shadow : SystemColor.controlShadow;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color old = g.getColor();
        g.setColor(mShadow);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        g.setColor(old);
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(0, 0, 1, 0);
    }

    public boolean isBorderOpaque() {
        return false;
    }
}
