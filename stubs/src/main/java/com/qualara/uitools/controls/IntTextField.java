/* Replacement for the qualara UI toolkit's integer field (com.qualara.uitools.controls): a JTextField that accepts
   only digits and never a number above its maximum. */
package com.qualara.uitools.controls;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;

/**
 * Text field for a whole number in [min, max]. Typing is limited to digits and to values not above max; values
 * below min can be typed on the way to a larger number, and are corrected to min when the field loses the focus
 * unless the field may be left empty.
 */
public class IntTextField extends JTextField
{
    private final int mMin;
    private final int mMax;

    /**
     * @param min smallest value
     * @param max largest value
     * @param allowEmpty true if the field may be left empty (or below min) for the caller to check
     */
    public IntTextField(int min, int max, boolean allowEmpty)
    {
        mMin = min;
        mMax = max;
        ((AbstractDocument)getDocument()).setDocumentFilter(new CheckedTextFilter(this::accepts, () -> getToolkit().beep()));
        if (!allowEmpty)
        {
            addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e)
                {
                    String t = getText();
                    if (t.isEmpty() || Long.parseLong(t) < mMin)
                    {
                        setText(String.valueOf(mMin));
                    }
                }
            });
        }
    }

    /** @return true if text is empty or digits giving a number not above max */
    private boolean accepts(String text)
    {
        if (text.isEmpty())
        {
            return true;
        }
        if (text.length() > 10 || !text.chars().allMatch(Character::isDigit))
        {
            return false;
        }
        return Long.parseLong(text) <= mMax;
    }
}
