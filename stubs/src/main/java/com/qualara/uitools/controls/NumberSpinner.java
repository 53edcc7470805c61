/* Replacement for the qualara UI toolkit's number spinner (com.qualara.uitools.controls): a text field with up/down
   arrows for a whole or decimal number in [min, max]; subclasses hear every change through onNumberChanged. */
package com.qualara.uitools.controls;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Spinner for a number. The whole-number form holds an Integer, the decimal form a Double rounded to its decimals.
 * The arrows (buttons, Up/Down keys) step the value; with wrap, stepping past one end continues at the other.
 * Typed text becomes the value as soon as it is a number, kept within [min, max] (a number outside the range is never
 * the value); leaving the field restores the text of the value.
 * Change listeners get a ChangeEvent from this spinner when the value changes; {@link #onNumberChanged} is called
 * on every change of the value or of the text.
 */
public class NumberSpinner extends JPanel
{
    private final JTextField mField = new JTextField(5);
    private final double mMin;
    private final double mMax;
    private final double mStep;
    /** Number of decimals; -1 for the whole-number form. */
    private final int mDecimals;
    private final boolean mWrap;
    private Number mValue;
    private boolean mSettingText;

    /**
     * Whole-number spinner.
     *
     * @param value initial value
     * @param min smallest value
     * @param max largest value
     * @param wrap true to continue at the other end when stepping past min or max
     * @param step arrow step
     */
    public NumberSpinner(int value, int min, int max, boolean wrap, int step)
    {
        this(value, min, max, -1, wrap, step);
    }

    /**
     * Decimal spinner.
     *
     * @param value initial value
     * @param min smallest value
     * @param max largest value
     * @param decimals number of decimals kept and shown
     * @param wrap true to continue at the other end when stepping past min or max
     * @param step arrow step
     */
    public NumberSpinner(double value, double min, double max, int decimals, boolean wrap, double step)
    {
        super(new BorderLayout());
        mMin = min;
        mMax = max;
        mDecimals = decimals;
        mWrap = wrap;
        mStep = step;
        mValue = toNumber(clamp(value));

        mField.setHorizontalAlignment(JTextField.TRAILING);
        mField.setText(format(mValue));
        add(mField, BorderLayout.CENTER);
        JPanel arrows = new JPanel(new GridLayout(2, 1));
        BasicArrowButton up = new BasicArrowButton(SwingConstants.NORTH);
        BasicArrowButton down = new BasicArrowButton(SwingConstants.SOUTH);
        up.setFocusable(false);
        down.setFocusable(false);
        up.addActionListener(e -> step(1));
        down.addActionListener(e -> step(-1));
        arrows.add(up);
        arrows.add(down);
        add(arrows, BorderLayout.EAST);

        bindKey("UP", 1);
        bindKey("DOWN", -1);
        mField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { textChanged(); }
            public void removeUpdate(DocumentEvent e) { textChanged(); }
            public void changedUpdate(DocumentEvent e) { }
        });
        mField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e)
            {
                showValue();
            }
        });
    }

    /** @return the text field showing the number */
    public JTextField getEditor()
    {
        return mField;
    }

    /** @return the value: an Integer for the whole-number form, a Double for the decimal form */
    public Object getValue()
    {
        return mValue;
    }

    /**
     * Sets the value (kept within [min, max], rounded to the decimals) and shows it.
     *
     * @param value a Number (or its text)
     */
    public void setValue(Object value)
    {
        double d = value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(value.toString().trim());
        changeValue(toNumber(clamp(d)));
        showValue();
    }

    public void addChangeListener(ChangeListener l)
    {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Called after every change of the value or of the typed text; subclasses override it.
     *
     * @param source this spinner
     */
    protected void onNumberChanged(NumberSpinner source)
    {
    }

    private void bindKey(String key, final int dir)
    {
        mField.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(key), "spin" + key);
        mField.getActionMap().put("spin" + key, new AbstractAction() {
            public void actionPerformed(ActionEvent e)
            {
                step(dir);
            }
        });
    }

    /** Steps the value by dir steps, wrapping or stopping at the ends. */
    private void step(int dir)
    {
        if (!isEnabled() || !mField.isEditable())
        {
            return;
        }
        double cur = mValue.doubleValue();
        double next = cur + dir * mStep;
        double eps = mStep / 1000;
        if (next > mMax + eps)
        {
            next = (mWrap && cur >= mMax - eps) ? mMin : mMax;
        }
        else if (next < mMin - eps)
        {
            next = (mWrap && cur <= mMin + eps) ? mMax : mMin;
        }
        setValue(next);
    }

    private void textChanged()
    {
        if (mSettingText)
        {
            return;
        }
        try
        {
            double d = Double.parseDouble(mField.getText().trim());
            if (mDecimals >= 0 || d == Math.rint(d))
            {
                changeValue(toNumber(clamp(d)));
            }
        }
        catch (NumberFormatException e)
        {
            // not a number (yet): the value stays
        }
        onNumberChanged(this);
    }

    private void changeValue(Number value)
    {
        if (value.equals(mValue))
        {
            return;
        }
        mValue = value;
        ChangeEvent ev = new ChangeEvent(this);
        for (ChangeListener l : listenerList.getListeners(ChangeListener.class))
        {
            l.stateChanged(ev);
        }
        onNumberChanged(this);
    }

    private String format(Number value)
    {
        return mDecimals < 0 ? value.toString() : BigDecimal.valueOf(value.doubleValue()).setScale(mDecimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** Shows the value's text in the field if it shows something else. */
    private void showValue()
    {
        String text = format(mValue);
        if (!text.equals(mField.getText()))
        {
            mSettingText = true;
            mField.setText(text);
            mSettingText = false;
            onNumberChanged(this);
        }
    }

    private double clamp(double d)
    {
        return Math.max(mMin, Math.min(mMax, d));
    }

    private Number toNumber(double d)
    {
        if (mDecimals < 0)
        {
            return Integer.valueOf((int)Math.round(d));
        }
        return BigDecimal.valueOf(d).setScale(mDecimals, RoundingMode.HALF_UP).doubleValue();
    }
}
