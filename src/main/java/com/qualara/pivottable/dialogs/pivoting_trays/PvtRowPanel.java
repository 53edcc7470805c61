/*
 * Row counterpart of the column tray: each row variable from the specification becomes a column of
 * a single-row table, followed by an empty trailing cell, beside a title label drawn through
 * VerticalLabelUI. As with the column tray, the constructor applies the parent background before
 * setUp; refreshTable swaps in a new model and repeats the column setup. componentResized
 * stretches the single row to the height of the scroll pane. getRowVars reads the crossing
 * positions that getColumnVars skips.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
import com.qualara.uitools.controls.VerticalLabelUI;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.CrossSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.NestSpecification;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class PvtRowPanel extends JPanel implements ComponentListener
{
	private PTInfo mInfo;
	private JTable mTable;
	private HorzListModel mModel;
	private JPanel mParentPanel;
	private JScrollPane mScroll;
	private JLabel mRowLabel;

	public PvtRowPanel(JPanel parentPanel, PTInfo info)
	{
		mParentPanel = parentPanel;
		mInfo = info;

		// This must come before setUp, because setUp derives the label color from the panel
		// background.
		this.setBackground(mParentPanel.getBackground());

		setUp();

		// componentResized uses the components that setUp creates, so registration waits until
		// they exist.
		this.addComponentListener(this);
	}

	public void refreshTable()
	{
		// The horizontal model turns each entry into a column; two row variables plus the empty
		// entry give three columns.
		mModel = new HorzListModel(PivotingVariableType.PivotingType.ROW);
		URL url = PTResUtil.getImageURL("ToolBarPvCtrl");
		for (String row : getRowVars())
		{
			mModel.addValue(new IconText(row, new ImageIcon(url)));
		}
		mModel.addValue(new IconText("", null));
		mTable.setModel(mModel);

		// Set all columns to the same preferred width.
		TableColumnModel colModel = mTable.getColumnModel();
		// This is read after setModel, so it counts the columns of the new model.
		int colCount = mTable.getColumnCount();
		// Turn off auto column resizing.
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumn col = null;

		// Iterate through all columns and set to preferred width
		for (int i = 0; i < colCount; i++)
		{
			col = colModel.getColumn(i);
			// Auto-resizing is off, so each column keeps 20px; when the columns exceed the
			// viewport, the horizontal scroll bar appears instead of the columns squeezing.
			col.setPreferredWidth(20);
			// Renderers are attached per column, because the columns come from the newly set model
			// and do not keep earlier renderers.
			col.setCellRenderer(new LabelTableCellRenderer(true));
		}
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
		mModel = new HorzListModel(PivotingVariableType.PivotingType.ROW);
		for (String row : getRowVars())
		{
			mModel.addValue(new IconText(row, new ImageIcon(url)));
		}
		mModel.addValue(new IconText("", null));
		mTable.setModel(mModel);

		// Set all columns to the same preferred width.
		TableColumnModel colModel = mTable.getColumnModel();
		int colCount = mTable.getColumnCount();
		// Turn off auto column resizing.
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumn col = null;

		// Iterate through all columns and set to preferred width
		for (int i = 0; i < colCount; i++)
		{
			col = colModel.getColumn(i);
			col.setPreferredWidth(20);
			col.setCellRenderer(new LabelTableCellRenderer(true));
		}

		// Entries run sideways, so only horizontal scrolling is allowed.
		mScroll = new JScrollPane(mTable, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		mScroll.setPreferredSize(new Dimension(100, 100));
		mScroll.setSize(new Dimension(100, 100));
		// The single row takes the scroll pane's preferred height, 100px, so it fills the tray
		// until the first resize.
		mTable.setRowHeight(mScroll.getPreferredSize().height);
		this.add(mScroll);

		mTable.setGridColor(SystemColor.controlDkShadow);
		mScroll.getViewport().setBackground(SystemColor.control);

		mRowLabel = new JLabel(PTResUtil.getString("PivotTraysRow"));
		mRowLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		mRowLabel.setForeground(this.getBackground().darker());
		mRowLabel.setUI(new VerticalLabelUI(false));
		this.add(mRowLabel);
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		Dimension dim = getSize();
		// Leaves 30px on the right for the vertical label and 10px below; a 250x120 panel gives a
		// 220x110 scroll pane, a row height of 90 and the label at (225, 60).
		if (dim.width - 30 > 0 && dim.height - 10 > 0)
		{
			mScroll.setPreferredSize(new Dimension(dim.width - 30, dim.height - 10));
			mScroll.setSize(new Dimension(dim.width - 30, dim.height - 10));
			mTable.setRowHeight(mScroll.getPreferredSize().height - 20);
			JScrollBar vertical = mScroll.getVerticalScrollBar();
			// Moves the vertical scroll bar's value to its maximum after the row height changes.
			vertical.setValue(vertical.getMaximum());
			mRowLabel.setLocation(dim.width - 25, dim.height / 2);
		}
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

	public JTable getTable()
	{
		return mTable;
	}

	/**
	 * Retrieves the row variable labels, i.e., the variables in the nest specifications at the odd positions of the crossing in the visualization specification.
	 * 
	 * @return list of labels
	 */
	private ArrayList<String> getRowVars()
	{
		// Children at odd positions (1, 3, 5) are read, which complements the even positions read
		// by the column tray; for children [Nest(x), Nest(y, z)] this gives z, y here and x in the
		// column tray.
		ArrayList<String> vars = new ArrayList<>();
		FacetingSpecification[] facetSpecs = (FacetingSpecification[]) mInfo.getVisualizationSpecification().findDescendantsOfType(FacetingSpecification.class);
		if (facetSpecs.length > 0)
		{
			CrossSpecification crossSpec = (CrossSpecification) EditorUtil.findFirstDescendantOfType(facetSpecs[0], CrossSpecification.class);
			if (crossSpec != null)
			{
				Specification[] specs = crossSpec.getChildren();
				if (specs != null && specs.length > 0)
				{
					int i = 0;
					for (Specification spec : specs)
					{
						if (i % 2 == 1)
						{
							if (spec instanceof NestSpecification)
							{
								VariableSpecification[] varSpecs = (EditorUtil.referencesToVariables(((NestSpecification) spec).getOperands())).toArray(new VariableSpecification[] {});
								// Operands are traversed last to first, so labels come out in the
								// reverse of the nest's operand order.
								for (int j = varSpecs.length - 1; j >= 0; j--)
								{
									VariableSpecification varSpec = varSpecs[j];
									if (varSpec instanceof SourceVariableSpecification)
									{
										String label = ((SourceVariableSpecification) varSpec).getLabel();
										// Non-source variables and null or empty labels contribute
										// nothing.
										if (label != null && label.length() > 0)
										{
											vars.add(label);
										}
									}
								}
							}
						}
						i++;
					}
				}
			}
		}
		return vars;
	}
}
