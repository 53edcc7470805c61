/*
 * Paints a placeholder grid of 10 rows by 5 columns across the whole panel, in a darker shade of
 * its own background, which is a brighter shade of the parent panel's background.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

public class PvtSamplePanel extends JPanel
{
	private final int ROW_NUM = 10;
	private final int COL_NUM = 5;

	public PvtSamplePanel(JPanel parentPanel)
	{
		this.setOpaque(true);
		this.setBackground(parentPanel.getBackground().brighter());
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		g.setColor(this.getBackground().darker());
		Dimension dim = getSize();
		int width = dim.width;
		int height = dim.height;
		// Integer division can leave a strip uncovered; a panel 203px wide gives a colWidth of 40,
		// so the last vertical line sits at 200.
		int colWidth = width / COL_NUM;
		int rowHeight = height / ROW_NUM;

		for (int i = 0; i <= ROW_NUM; i++)
		{
			g.drawLine(0, rowHeight * i, width, rowHeight * i);
		}
		for (int i = 0; i <= COL_NUM; i++)
		{
			g.drawLine(i * colWidth, 0, i * colWidth, height);
		}
	}
}
