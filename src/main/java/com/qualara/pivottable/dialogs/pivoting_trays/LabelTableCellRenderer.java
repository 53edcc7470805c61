/*
 * Renders IconText cell values in a JTable as a label showing the item's text and icon. When built
 * as vertical it is drawn by VerticalLabelUI and aligned to the bottom. It is colored from the
 * table's selection colors or normal colors. Text goes through a bidi preparation step when set,
 * and getText strips the direction marks before returning it.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

import com.qualara.java_client.core.common.ComponentState;
import com.qualara.uitools.controls.VerticalLabelUI;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class LabelTableCellRenderer extends JLabel
            implements TableCellRenderer
{

    /**
     *
     * @param vert boolean - true to set as vertical, false for horizontal
     */
    public LabelTableCellRenderer(boolean vert)
    {
        super();

        if (vert)
        {
            setUI(new VerticalLabelUI(false));
            setVerticalAlignment(SwingConstants.BOTTOM);
        }

        // Labels are not opaque by default, so without this the per-cell backgrounds set below
        // would never be painted.
        setOpaque(true);
    }

    // jtable cell renderer
    public Component getTableCellRendererComponent(JTable table,
                                                       Object object,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
    {
        // With no value or no table, the label keeps the text, icon and colors left by the
        // previously rendered cell.
        if (null == object || null == table)
            return this;

        // Every non-null cell value must be an IconText; anything else throws a ClassCastException
        // here.
        IconText iconText = (IconText) object;

        setText( iconText.getText());
        setIcon( iconText.getIcon());

        if (isSelected)
        {
            setForeground(table.getSelectionForeground());
            setBackground(table.getSelectionBackground());
        }
        else
        {
            setForeground(table.getForeground());
            setBackground(table.getBackground());
        }

        return this;
    }

	@Override
    public void setText(String text)
    {
    	// Null and empty text skip the bidi preparation and are stored unchanged.
    	if (ComponentState.isBtdRtlOrLtr() && (text != null) && (text.length() > 0))
    	{
    		super.setText(ComponentState.prepareStringForBidiRendering(text));
    	}
    	else
    	{
    		super.setText(text);
    	}
    }
	
	@Override
    public String getText()
	{
    	String text = super.getText();
    	if (ComponentState.isBtdRtlOrLtr() && (text != null) && (text.length() > 0))
    	{    		
    		text = ComponentState.removeBidiDirectionMarks(text);
    	}
    	return text;
	}
}
