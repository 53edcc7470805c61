/* Replacement for the qualara UI toolkit's number combo box (com.qualara.uitools.controls): a combo of number strings
   (font sizes) whose editor accepts only a decimal number. */
package com.qualara.uitools.controls;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.text.AbstractDocument;
import javax.swing.text.JTextComponent;

/**
 * Combo box of decimal numbers given as strings.
 */
public class FloatComboBox extends JComboBox<String>
{
    /** @param items the numbers offered */
    public FloatComboBox(String[] items)
    {
        super(items);
        Component editor = getEditor().getEditorComponent();
        if (editor instanceof JTextComponent && ((JTextComponent)editor).getDocument() instanceof AbstractDocument)
        {
            ((AbstractDocument)((JTextComponent)editor).getDocument())
                .setDocumentFilter(new CheckedTextFilter(t -> t.matches("\\d*\\.?\\d*"), () -> { }));
        }
    }

    /** @return the number text: what is typed in the editor when editable, else the selected item ("" if none) */
    public String getText()
    {
        if (isEditable())
        {
            Component editor = getEditor().getEditorComponent();
            if (editor instanceof JTextComponent)
            {
                return ((JTextComponent)editor).getText().trim();
            }
        }
        Object sel = getSelectedItem();
        return sel == null ? "" : sel.toString().trim();
    }

    /**
     * Selects the item with the same number as the text ("8" matches "8.0"); a number not in the list becomes the
     * edited value of an editable combo.
     *
     * @param text a number
     */
    public void setSelectedString(String text)
    {
        for (int i = 0; i < getItemCount(); i++)
        {
            if (sameNumber(getItemAt(i), text))
            {
                setSelectedIndex(i);
                return;
            }
        }
        if (isEditable())
        {
            setSelectedItem(text);
        }
    }

    private static boolean sameNumber(String a, String b)
    {
        if (a == null || b == null)
        {
            return false;
        }
        try
        {
            return Double.parseDouble(a.trim()) == Double.parseDouble(b.trim());
        }
        catch (NumberFormatException e)
        {
            return a.trim().equals(b.trim());
        }
    }
}
