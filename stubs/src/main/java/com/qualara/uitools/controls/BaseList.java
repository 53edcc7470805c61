/* Replacement for the qualara UI toolkit's list control (com.qualara.uitools.controls): a JList of strings. */
package com.qualara.uitools.controls;

import javax.swing.JList;

/**
 * A list of strings.
 */
public class BaseList extends JList<String>
{
    /** @param items the list entries, in order */
    public BaseList(String[] items)
    {
        super(items);
    }
}
