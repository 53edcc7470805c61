/*
 * Shows the layer variable labels, obtained from EditorUtil, as a one-column table with an empty
 * trailing row and a title label, on a green-tinted panel with a matching border. The table model
 * is built once in setUp; the class has no refresh method, so the list reflects the specification
 * as it was at construction. componentResized sizes the scroll pane to a fixed fraction of the
 * panel.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class PvtLayerPanel extends JPanel implements ComponentListener
{
	private PTInfo mInfo;
	private JTable mTable;
	private VertListModel mModel;
	private JScrollPane mScroll;
	private JLabel mLayerLabel;

	public PvtLayerPanel(PTInfo info)
	{
		mInfo = info;

		setUp();

		// One fixed green serves both purposes: its brighter shade fills the panel and the base
		// shade draws the 2px border.
		Color color = new Color(143, 188, 143);
		this.setBackground(color.brighter());
		this.setBorder(BorderFactory.createLineBorder(color, 2));

		this.addComponentListener(this);
	}

	private void setUp()
	{
		this.setLayout(new FlowLayout(FlowLayout.LEFT));
		this.setOpaque(true);

		URL url = PTResUtil.getImageURL("ToolBarPvCtrl");

		mTable = new JTable();
		mTable.setCellSelectionEnabled(true);
		mTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTable.setTableHeader(null);
		// The model is created only here.
		mModel = new VertListModel(PivotingVariableType.PivotingType.LAYER);
		for (String var : EditorUtil.getLayerVariableLabels(mInfo))
		{
			mModel.addValue(new IconText(var, new ImageIcon(url)));
		}
		// The empty entry with no icon always ends the list, so the table has at least one row.
		mModel.addValue(new IconText("", null));
		mTable.setModel(mModel);

		// Let the last column absorb any width change.
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		mTable.setRowHeight(20);

		// Render the cells as icon labels.
		mTable.getColumnModel().getColumn(0).setCellRenderer(new LabelTableCellRenderer(false));

		// Layer entries stack vertically, so only vertical scrolling is allowed; 100x100 is the
		// size before the first resize.
		mScroll = new JScrollPane(mTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		mScroll.setPreferredSize(new Dimension(100, 100));
		mScroll.setSize(new Dimension(100, 100));
		this.add(mScroll);

		mTable.setGridColor(SystemColor.controlDkShadow);
		mScroll.getViewport().setBackground(SystemColor.control);

		mLayerLabel = new JLabel(PTResUtil.getString("PivotTraysLayer"));
		mLayerLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		mLayerLabel.setForeground(this.getBackground().darker());
		this.add(mLayerLabel);
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		Dimension dim = getSize();
		// The width is multiplied before it is divided, so integer truncation happens once; a
		// 300x200 panel gives scrollWidth 180 and scrollHeight 80.
		int scrollWidth = dim.width * 3 / 5;
		int scrollHeight = dim.height * 2 / 5;
		// From that example the scroll pane becomes 170x50, the column width 165 and the label
		// lands at (70, 177); this happens only while the fractions exceed their margins.
		if (scrollWidth - 10 > 0 && scrollHeight - 30 > 0)
		{
			mScroll.setPreferredSize(new Dimension(scrollWidth - 10, scrollHeight - 30));
			mScroll.setSize(new Dimension(scrollWidth - 10, scrollHeight - 30));
			mTable.getColumnModel().getColumn(0).setWidth(scrollWidth - 15);
			mLayerLabel.setLocation(scrollWidth / 2 - 20, dim.height - 23);

		}
	}

	@Override
	public void componentMoved(ComponentEvent e)
	{
	}

	@Override
	public void componentShown(ComponentEvent e)
	{
	}

	@Override
	public void componentHidden(ComponentEvent e)
	{
	}

	public JTable getTable()
	{
		return mTable;
	}
}
