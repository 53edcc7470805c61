/*
 * Displays the column variables of the current visualization specification as a one-column table,
 * with an empty row added at the end and a bold title label after the table. The constructor takes
 * the parent's background and then calls setUp, which builds the table, scroll pane and label
 * once. refreshTable later replaces only the table model, built from the specification in the same
 * way. componentResized makes the scroll pane and the column follow the panel's size, and
 * getColumnVars supplies the labels for both setUp and refreshTable.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

import com.qualara.pivottable.PTInfo;
import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.util.EditorUtil;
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
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class PvtColumnPanel extends JPanel implements ComponentListener
{
	/**
	 * Holds the specification source that getColumnVars reads each time the model is built, so a
	 * refresh reflects whatever the specification holds at that moment.
	 */
	private PTInfo mInfo;
	private JTable mTable;
	/**
	 * Replaced with a new instance on every refresh rather than edited in place.
	 */
	private VertListModel mModel;
	private JPanel mParentPanel;
	private JScrollPane mScroll;
	private JLabel mColumnLabel;

	public PvtColumnPanel(JPanel parentPanel, PTInfo info)
	{
		mParentPanel = parentPanel;
		mInfo = info;

		// This must run before setUp, because setUp colors the title label with a darker shade of
		// this background; reversing the order would take the shade from the default background.
		this.setBackground(mParentPanel.getBackground());

		setUp();

		// Registered last because componentResized dereferences mScroll, mTable and mColumnLabel,
		// which exist only once setUp has run.
		this.addComponentListener(this);
	}

	public void refreshTable()
	{
		// Builds the list in the same order as setUp, then adds an empty entry with no icon; two
		// column variables therefore give three rows, and no variables still give one empty row.
		mModel = new VertListModel(PivotingVariableType.PivotingType.COLUMN);
		URL url = PTResUtil.getImageURL("ToolBarPvCtrl");
		for (String col : getColumnVars())
		{
			// Each row gets its own ImageIcon built from the same resource URL.
			mModel.addValue(new IconText(col, new ImageIcon(url)));
		}
		mModel.addValue(new IconText("", null));
		mTable.setModel(mModel);

		// Let the last column absorb any width change.
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		mTable.setRowHeight(20);

		// Render the cells as icon labels.
		mTable.getColumnModel().getColumn(0).setCellRenderer(new LabelTableCellRenderer(false));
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
		mModel = new VertListModel(PivotingVariableType.PivotingType.COLUMN);
		for (String col : getColumnVars())
		{
			mModel.addValue(new IconText(col, new ImageIcon(url)));
		}
		mModel.addValue(new IconText("", null));
		mTable.setModel(mModel);

		// Let the last column absorb any width change.
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		mTable.setRowHeight(20);

		// Render the cells as icon labels.
		mTable.getColumnModel().getColumn(0).setCellRenderer(new LabelTableCellRenderer(false));

		// Entries stack vertically, so only vertical scrolling is allowed; the 100x100 size holds
		// until the first resize event.
		mScroll = new JScrollPane(mTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		mScroll.setPreferredSize(new Dimension(100, 100));
		mScroll.setSize(new Dimension(100, 100));
		this.add(mScroll);

		mTable.setGridColor(SystemColor.controlDkShadow);
		mScroll.getViewport().setBackground(SystemColor.control);

		// With the left-aligned flow layout, the label follows the scroll pane.
		mColumnLabel = new JLabel(PTResUtil.getString("PivotTraysColumn"));
		mColumnLabel.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		mColumnLabel.setForeground(this.getBackground().darker());
		this.add(mColumnLabel);
	}

	@Override
	public void componentResized(ComponentEvent e)
	{
		// Keeps a 10px horizontal margin and a 30px band below the table for the label; a 200x150
		// panel gives a 190x120 scroll pane, a column width of 185 and the label at (70, 127).
		// Sizes too small for the margins are ignored.
		Dimension dim = getSize();
		if (dim.width - 15 > 0 && dim.height - 30 > 0)
		{
			mScroll.setPreferredSize(new Dimension(dim.width - 10, dim.height - 30));
			mScroll.setSize(new Dimension(dim.width - 10, dim.height - 30));
			mTable.getColumnModel().getColumn(0).setWidth(dim.width - 15);
			mColumnLabel.setLocation(dim.width / 2 - 30, dim.height - 23);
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

	/**
	 * Exposes the table so that callers can work with its selection and model.
	 */
	public JTable getTable()
	{
		return mTable;
	}

	/**
	 * Retrieves the column variable labels, i.e., the variables in the nest specifications at the even positions of the crossing in the visualization specification.
	 * 
	 * @return list of labels
	 */
	private ArrayList<String> getColumnVars()
	{
		// Only the first faceting specification, and the first crossing under it, are examined; an
		// empty list comes back if either is absent or the crossing has no children.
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
						// The index counts every child of the crossing, including children that
						// are not nests, so parity follows the child's position and not the number
						// of nests.
						if (i % 2 == 0)
						{
							if (spec instanceof NestSpecification)
							{
								VariableSpecification[] varSpecs = (EditorUtil.referencesToVariables(((NestSpecification) spec).getOperands())).toArray(new VariableSpecification[] {});
								// Operands are read from last to first, so a nest of (x, y) yields
								// y before x; for children [Nest(x, y), Nest(z), Nest(w)] the
								// result is y, x, w.
								for (int j = varSpecs.length - 1; j >= 0; j--)
								{
									VariableSpecification varSpec = varSpecs[j];
									if (varSpec instanceof SourceVariableSpecification)
									{
										String label = ((SourceVariableSpecification) varSpec).getLabel();
										// Variables that are not source variables, and labels that
										// are null or empty, are skipped and add no row.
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
