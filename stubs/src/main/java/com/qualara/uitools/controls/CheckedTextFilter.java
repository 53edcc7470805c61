/* Replacement for the qualara UI toolkit's input checking (com.qualara.uitools.controls): the document filter of the
   number fields, which lets an edit through only when the whole resulting text passes the field's test. */
package com.qualara.uitools.controls;

import java.util.function.Predicate;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Document filter that checks the text an insert or replace would leave.
 */
class CheckedTextFilter extends DocumentFilter
{
    private final Predicate<String> mAccepts;
    private final Runnable mOnReject;

    /**
     * @param accepts the test of the resulting text
     * @param onReject run when an edit is refused
     */
    CheckedTextFilter(Predicate<String> accepts, Runnable onReject)
    {
        mAccepts = accepts;
        mOnReject = onReject;
    }

    @Override
    public void insertString(FilterBypass fb, int off, String str, AttributeSet a) throws BadLocationException
    {
        replace(fb, off, 0, str, a);
    }

    @Override
    public void replace(FilterBypass fb, int off, int len, String str, AttributeSet a) throws BadLocationException
    {
        String old = fb.getDocument().getText(0, fb.getDocument().getLength());
        String text = old.substring(0, off) + (str == null ? "" : str) + old.substring(off + len);
        if (mAccepts.test(text))
        {
            fb.replace(off, len, str, a);
        }
        else
        {
            mOnReject.run();
        }
    }
}
