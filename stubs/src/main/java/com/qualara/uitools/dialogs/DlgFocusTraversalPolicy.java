/* Replacement for the qualara UI toolkit's dialog focus order (com.qualara.uitools.dialogs): Tab follows a given list
   of components, skipping those that cannot take the focus, and cycles. */
package com.qualara.uitools.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Focus traversal in the order of a list of components.
 */
public class DlgFocusTraversalPolicy extends FocusTraversalPolicy
{
    private final List<Component> mOrder = new ArrayList<>();
    private final boolean mIncludeUnavailable;

    /**
     * @param order the components in focus order (other entries are ignored)
     * @param includeUnavailable true to stop also on hidden, disabled or unfocusable components
     */
    public DlgFocusTraversalPolicy(Vector<?> order, boolean includeUnavailable)
    {
        for (Object o : order)
        {
            if (o instanceof Component)
            {
                mOrder.add((Component)o);
            }
        }
        mIncludeUnavailable = includeUnavailable;
    }

    @Override
    public Component getComponentAfter(Container root, Component c)
    {
        return next(c, 1);
    }

    @Override
    public Component getComponentBefore(Container root, Component c)
    {
        return next(c, -1);
    }

    @Override
    public Component getFirstComponent(Container root)
    {
        return next(null, 1);
    }

    @Override
    public Component getLastComponent(Container root)
    {
        return next(null, -1);
    }

    @Override
    public Component getDefaultComponent(Container root)
    {
        return getFirstComponent(root);
    }

    /** @return the first available component after (dir 1) or before (dir -1) c in the cyclic order */
    private Component next(Component c, int dir)
    {
        int n = mOrder.size();
        int start = indexOf(c);
        if (start < 0)
        {
            start = dir > 0 ? -1 : n;
        }
        for (int k = 1; k <= n; k++)
        {
            Component cand = mOrder.get(((start + dir * k) % n + n) % n);
            if (mIncludeUnavailable || (cand.isShowing() && cand.isEnabled() && cand.isFocusable()))
            {
                return cand;
            }
        }
        return null;
    }

    /** @return the index of c, or of the listed component that contains it, or -1 */
    private int indexOf(Component c)
    {
        for (Component p = c; p != null; p = p.getParent())
        {
            int i = mOrder.indexOf(p);
            if (i >= 0)
            {
                return i;
            }
        }
        return -1;
    }
}
