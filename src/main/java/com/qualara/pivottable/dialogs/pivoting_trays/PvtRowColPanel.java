package com.qualara.pivottable.dialogs.pivoting_trays;

import com.qualara.pivottable.PTInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Panel holding the row and column trays around a sample grid.
 *
 */
public class PvtRowColPanel extends JPanel implements ComponentListener
{
	private PTInfo mInfo;
	private JPanel mTopLeft;
	private PvtColumnPanel mTopRightPanel;
	private PvtRowPanel mBottomLeftPanel;
	private PvtSamplePanel mBottomRightPanel;

	/**
	 * Constructs a {@link PvtRowColPanel} instance.
	 * 
	 * @param info  general pivot table information
	 */
	public PvtRowColPanel(PTInfo info)
	{
		mInfo = info;
		this.setOpaque(true);
		Color color = new Color(230, 230, 250);
		this.setBackground(color);
		this.setBorder(BorderFactory.createLineBorder(color.darker(), 2));

		// Turn off layout and add components manually.
		this.setLayout(null);
		this.addComponentListener(this);

		mTopLeft = new JPanel();
		mTopLeft.setOpaque(true);
		mTopLeft.setBackground(color);
		this.add(mTopLeft);

		mTopRightPanel = new PvtColumnPanel(this, mInfo);
		this.add(mTopRightPanel);

		mBottomLeftPanel = new PvtRowPanel(this, mInfo);
		this.add(mBottomLeftPanel);

		mBottomRightPanel = new PvtSamplePanel(this);

		mTopLeft.setBorder(BorderFactory.createLineBorder(this.getBackground().darker(), 1));
		mTopRightPanel.setBorder(BorderFactory.createLineBorder(this.getBackground().darker(), 1));
		mBottomLeftPanel.setBorder(BorderFactory.createLineBorder(this.getBackground().darker(), 1));
		mBottomRightPanel.setBorder(BorderFactory.createLineBorder(this.getBackground().darker(), 2));
		this.add(mBottomRightPanel);
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		Dimension size = getSize();
		int width = size.width;
		int height = size.height;

		// Set positions of panels.
		int x1 = width * 2 / 5;
		int x2 = width * 3 / 5;
		int y1 = height * 2 / 5;
		int y2 = height * 3 / 5;

		mTopLeft.setLocation(1, 1);
		mTopRightPanel.setLocation(x1, 1);
		mBottomLeftPanel.setLocation(1, y1);
		mBottomRightPanel.setLocation(x1, y1);

		mTopLeft.setSize(new Dimension(x1, y1));
		mTopRightPanel.setSize(new Dimension(x2, y1));
		mBottomLeftPanel.setSize(new Dimension(x1, y2));
		mBottomRightPanel.setSize(new Dimension(x2, y2));
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				repaint();
			}
		});
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
		// Do nothing.
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
		// Do nothing.
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
		// Do nothing.
	}

	/**
	 * Retrieves the column variables table.
	 * 
	 * @return  internal column variables table
	 */
	public JTable getColumnTable()
	{
		return mTopRightPanel.getTable();
	}

	/**
	 * Retrieves the row variables table.
	 * 
	 * @return  internal row variables table
	 */
	public JTable getRowTable()
	{
		return mBottomLeftPanel.getTable();
	}

	/**
	 * Re-layout the panel.
	 */
	public void relayout()
	{
		mTopRightPanel.componentResized(null);
		mBottomLeftPanel.componentResized(null);
		componentResized(null);
	}

	/**
	 * Adds a mouse listener to the sub-panels.
	 * 
	 * @param listener  the listener to add
	 */
	public void addContextMenu(MouseListener listener)
	{
		mTopRightPanel.addMouseListener(listener);
		mBottomLeftPanel.addMouseListener(listener);
		mTopLeft.addMouseListener(listener);
	}

	/**
	 * Refreshes the row & column panels.
	 */
	public void refreshTables()
	{
		mTopRightPanel.refreshTable();
		mBottomLeftPanel.refreshTable();
	}
}
