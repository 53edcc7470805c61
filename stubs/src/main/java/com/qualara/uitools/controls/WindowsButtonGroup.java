/* Replacement for the qualara UI toolkit's button group (com.qualara.uitools.controls): a ButtonGroup that knows the
   index of the selected button and moves the selection with the arrow keys, Windows style (the group is one tab
   stop unless all buttons are made focusable). */
package com.qualara.uitools.controls;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Button group with arrow-key navigation: Left/Up select the previous button, Right/Down the next (cycling).
 */
public class WindowsButtonGroup extends ButtonGroup
{
    private final List<AbstractButton> mButtons = new ArrayList<>();
    private boolean mAllFocusable;

    @Override
    public void add(AbstractButton b)
    {
        super.add(b);
        mButtons.add(b);
        bind(b, "LEFT", -1);
        bind(b, "UP", -1);
        bind(b, "RIGHT", 1);
        bind(b, "DOWN", 1);
        b.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED || e.getStateChange() == ItemEvent.DESELECTED)
            {
                updateFocusable();
            }
        });
        updateFocusable();
    }

    /** @return the index (in the order added) of the selected button, or -1 if none is selected */
    public int getIndexSelected()
    {
        for (int i = 0; i < mButtons.size(); i++)
        {
            if (mButtons.get(i).isSelected())
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * @param all true to let the focus stop on every button; false (the default) to stop only on the selected one
     *        (or the first, when none is selected)
     */
    public void wantAllFocusable(boolean all)
    {
        mAllFocusable = all;
        updateFocusable();
    }

    private void updateFocusable()
    {
        int sel = Math.max(0, getIndexSelected());
        for (int i = 0; i < mButtons.size(); i++)
        {
            mButtons.get(i).setFocusable(mAllFocusable || i == sel);
        }
    }

    private void bind(final AbstractButton b, String key, final int dir)
    {
        String name = "groupMove" + key;
        b.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key), name);
        b.getActionMap().put(name, new AbstractAction() {
            public void actionPerformed(ActionEvent e)
            {
                int n = mButtons.size();
                int i = mButtons.indexOf(b);
                for (int k = 1; k < n; k++)
                {
                    AbstractButton next = mButtons.get(((i + dir * k) % n + n) % n);
                    if (next.isEnabled() && next.isVisible())
                    {
                        next.setFocusable(true);
                        next.requestFocusInWindow();
                        next.doClick(0);
                        return;
                    }
                }
            }
        });
    }
}
