/* Replacement for the qualara UI toolkit's colour drop button (com.qualara.uitools.drop_menu_button): a split button
   whose face applies the current colour and whose arrow opens a colour palette; both fire a DropApplyEvent to the
   button's action listeners. */
package com.qualara.uitools.drop_menu_button;

import com.qualara.uitools.res.UIToolResUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Colour button. A click on the face applies the user-selected colour; a click on the arrow at the right edge opens
 * the palette (the colours of {@link #setColors} and "More Colors..."), where picking a colour makes it the
 * user-selected colour and applies it. Applying fires a {@link DropApplyEvent} to the action listeners.
 */
public class DropButton extends JButton
{
    /** Width of the arrow part at the right edge. */
    protected static final int ARROW_WIDTH = 11;

    private Color[] mColors = new Color[0];
    private Color mUserSelectedColor = Color.black;
    private JPopupMenu mPopup;
    /** True while the press that leads to the next action was on the arrow. */
    private boolean mArrowPressed;

    public DropButton()
    {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e)
            {
                mArrowPressed = e.getX() >= getWidth() - ARROW_WIDTH;
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                mArrowPressed = false;
            }
        });
    }

    /** @param colors the palette colours */
    public void setColors(Color[] colors)
    {
        mColors = colors.clone();
        mPopup = null;
    }

    /** @return the colour the face applies */
    public Color getUserSelectedColor()
    {
        return mUserSelectedColor;
    }

    /** @param color the colour the face applies and shows */
    public void setUserSelectedColor(Color color)
    {
        mUserSelectedColor = color;
        repaint();
    }

    /** Opens the palette below the button. */
    private void showPopup()
    {
        if (mPopup == null)
        {
            mPopup = buildPopup();
        }
        mPopup.show(this, 0, getHeight());
    }

    /** Closes the palette if it is open. */
    public void hidePopup()
    {
        if (mPopup != null)
        {
            mPopup.setVisible(false);
        }
    }

    /** Face click: fires a DropApplyEvent with the user-selected colour; arrow click: opens the palette. */
    @Override
    protected void fireActionPerformed(ActionEvent event)
    {
        if (mArrowPressed)
        {
            mArrowPressed = false;
            showPopup();
        }
        else
        {
            fireApply(mUserSelectedColor);
        }
    }

    /** Makes the colour the user-selected one and applies it. */
    protected void applyColor(Color color)
    {
        hidePopup();
        if (color != null)
        {
            setUserSelectedColor(color);
            fireApply(color);
        }
    }

    /** Sends a DropApplyEvent to the action listeners (last added first, as buttons do). */
    private void fireApply(Color color)
    {
        DropApplyEvent ev = new DropApplyEvent(this, color);
        ActionListener[] listeners = getActionListeners();
        for (int i = listeners.length - 1; i >= 0; i--)
        {
            listeners[i].actionPerformed(ev);
        }
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        int x = getWidth() - ARROW_WIDTH;
        int y = getHeight() / 2 - 1;
        g.setColor(isEnabled() ? getForeground() : Color.gray);
        g.drawLine(x - 1, 4, x - 1, getHeight() - 5);
        for (int i = 0; i < 3; i++)
        {
            g.drawLine(x + 2 + i, y + i, x + 6 - i, y + i);
        }
    }

    private JPopupMenu buildPopup()
    {
        JPopupMenu popup = new JPopupMenu();
        JPanel grid = new JPanel(new GridLayout(0, Math.min(8, Math.max(1, mColors.length)), 2, 2));
        grid.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        for (final Color c : mColors)
        {
            JButton well = new JButton() {
                @Override
                protected void paintComponent(Graphics g)
                {
                    g.setColor(c);
                    g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
                    g.setColor(getModel().isRollover() ? Color.black : Color.gray);
                    g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
                }
            };
            well.setPreferredSize(new Dimension(16, 16));
            well.setRolloverEnabled(true);
            well.setFocusable(false);
            well.setToolTipText("RGB " + c.getRed() + ", " + c.getGreen() + ", " + c.getBlue());
            well.addActionListener(e -> applyColor(c));
            grid.add(well);
        }
        JButton more = new JButton(UIToolResUtil.getString("IDS_MORE_COLORS"));
        more.setFocusable(false);
        more.addActionListener(e -> {
            hidePopup();
            applyColor(JColorChooser.showDialog(this, UIToolResUtil.getString("IDS_MORE_COLORS"), mUserSelectedColor));
        });
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(grid, BorderLayout.CENTER);
        panel.add(more, BorderLayout.SOUTH);
        popup.add(panel);
        return popup;
    }
}
