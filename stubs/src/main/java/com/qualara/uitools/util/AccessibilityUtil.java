/* Replacement for the qualara UI toolkit's accessibility helpers (com.qualara.uitools.util): ties a control to its
   label and gives it an accessible name from the label or the bundle. */
package com.qualara.uitools.util;

import com.qualara.uitools.controls.NumberSpinner;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Accessibility helpers. For a bundle key K the bundle may hold K + "_SPEECH" (the spoken name) and K + "_KEY"
 * (the mnemonic, an Integer); without them the label's text is the name.
 */
public class AccessibilityUtil
{
    /**
     * Makes the label name the control: the label's mnemonic focuses it, its accessible name and description are set.
     *
     * @param comp the control
     * @param label its label (may be null)
     * @param key the bundle key of the label text
     * @param bundle the bundle (may be null)
     */
    public static void makeComponentAccessible(JComponent comp, JLabel label, String key, ResourceBundle bundle)
    {
        String name = lookup(bundle, key + "_SPEECH");
        if (name == null && label != null)
        {
            name = label.getText();
        }
        if (name == null)
        {
            name = lookup(bundle, key);
        }
        if (name != null)
        {
            name = name.replace("&", "").trim();
            if (name.endsWith(":"))
            {
                name = name.substring(0, name.length() - 1);
            }
        }
        if (label != null)
        {
            label.setLabelFor(comp);
            if (bundle != null && key != null && bundle.containsKey(key + "_KEY") && bundle.getObject(key + "_KEY") instanceof Integer)
            {
                label.setDisplayedMnemonic((Integer)bundle.getObject(key + "_KEY"));
            }
        }
        setAccessibleText(comp, name);
    }

    /** As {@link #makeComponentAccessible}, and names the combo's text editor too. */
    public static void makeEditableComboAccessible(JComboBox<?> combo, JLabel label, String key, ResourceBundle bundle)
    {
        makeComponentAccessible(combo, label, key, bundle);
        Component editor = combo.getEditor() != null ? combo.getEditor().getEditorComponent() : null;
        if (editor instanceof JComponent)
        {
            setAccessibleText((JComponent)editor, combo.getAccessibleContext().getAccessibleName());
        }
    }

    /** As {@link #makeComponentAccessible}, and makes the label's mnemonic focus the spinner's text field. */
    public static void makeSpinnerAccessible(NumberSpinner spinner, JLabel label, String key, ResourceBundle bundle)
    {
        makeComponentAccessible(spinner, label, key, bundle);
        setAccessibleText(spinner.getEditor(), spinner.getAccessibleContext().getAccessibleName());
        if (label != null)
        {
            label.setLabelFor(spinner.getEditor());
        }
    }

    /** Sets the accessible name of a control. */
    public static void setAccessibleText(JComponent comp, String text)
    {
        if (comp != null && text != null)
        {
            comp.getAccessibleContext().setAccessibleName(text);
        }
    }

    private static String lookup(ResourceBundle bundle, String key)
    {
        if (bundle == null || key == null || !bundle.containsKey(key))
        {
            return null;
        }
        Object o = bundle.getObject(key);
        return o instanceof String ? (String)o : null;
    }
}
