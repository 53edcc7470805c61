/* Replacement for the qualara UI toolkit's drawn drop button (com.qualara.uitools.drop_menu_button): a DropButton
   whose face is painted by a drawer (fill box or sample letter in the current colour). */
package com.qualara.uitools.drop_menu_button;

import java.awt.Insets;

/**
 * Drop button with a drawn face.
 */
public class DropButtonEx extends DropButton
{
    /** @param drawer paints the face (a FillButtonDrawer or a TextButtonDrawer) */
    public DropButtonEx(FillButtonDrawer drawer)
    {
        setIcon(drawer);
        setMargin(new Insets(0, 0, 0, ARROW_WIDTH - 2));
    }
}
