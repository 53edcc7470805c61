/* Replacement for the qualara UI toolkit's colour-apply event (com.qualara.uitools.drop_menu_button): the action
   event a DropButton fires when a colour is to be applied. */
package com.qualara.uitools.drop_menu_button;

import java.awt.Color;
import java.awt.event.ActionEvent;

/**
 * Action event carrying the colour to apply.
 */
public class DropApplyEvent extends ActionEvent
{
    private final Color mColor;

    /**
     * @param source the button
     * @param color the colour to apply
     */
    public DropApplyEvent(Object source, Color color)
    {
        super(source, ACTION_PERFORMED, "apply");
        mColor = color;
    }

    /** @return the colour to apply */
    public Color getColor()
    {
        return mColor;
    }
}
