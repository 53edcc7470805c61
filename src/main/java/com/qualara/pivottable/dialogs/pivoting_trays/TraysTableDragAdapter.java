package com.qualara.pivottable.dialogs.pivoting_trays;

import com.qualara.pivottable.util.PvtLogger;
import com.qualara.uitools.controls.drag_drop.ComponentDragAdapter;
import com.qualara.uitools.controls.drag_drop.DragPane;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Used when dragging cells from a DimensionLabelList (instances of JTable).
 */
public class TraysTableDragAdapter extends ComponentDragAdapter {


	/** <code>JTable</code> that encompasses the drag source. */
	private JTable mTable;


	/**
	 * Constructor.
	 *
	 * @param table <code>JTable</code> that encompasses the drag source.
	 * @param dragPane <code>DragPane</code> into which this object delegates drag
	 *        requests.
	 * @param cursorText <code>String</code> used to build the name of this object's cursor.
	 */
	public TraysTableDragAdapter(JTable table, DragPane dragPane,
	                             String cursorText) {
		super(dragPane, cursorText);
		mTable = table;
	}


	/**
	 * Overrides superclass.  Delays aquiring data until its needed.
	 */
	public Object getTransferData() {
		if (null == mTransferData) {
			acquireTransferData();
		}
		return mTransferData;
	}


	/**
	 * Overrides <code>mousePressed</code> in <code>MouseAdapter</code>
	 *
	 * @param evt <code>MouseEvent</code>
	 */
	public void mousePressed(MouseEvent evt) {
		mDndArmedEvent = null;

		if (evt.isConsumed()) {
			return;
		}

		if (!((evt.getButton() == MouseEvent.BUTTON1) || (evt.getButton() == MouseEvent.BUTTON2))) {
			return;
		}

		Component evtComponent = evt.getComponent();
		if (!(evtComponent instanceof JTable)) {
			assert false;
			return;
		}

		JTable table = (JTable) evtComponent;
		assert mTable == table;

		int selectedRow = -1;
		if (mTable.getModel() instanceof HorzListModel) {
			selectedRow = mTable.columnAtPoint(evt.getPoint());
			mTable.getColumnModel().getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
		} else if (mTable.getModel() instanceof VertListModel) {
			selectedRow = mTable.rowAtPoint(evt.getPoint());
			mTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
		}

		if (selectedRow > -1 ) {
			mDndArmedEvent = evt;
			evt.consume();
		}
	}


	/**
	 * Overrides <code>mouseReleased</code> in <code>MouseAdapter</code>
	 *
	 * @param e <code>MouseEvent</code>
	 */
	public void mouseReleased(MouseEvent e) {
		// If the drag is cleared, there is nothing to release
		if (mTransferData == null) {
			mDndArmedEvent = null;
		} else {
			super.mouseReleased(e);
			// layout the panel
			reLayout();
		}
	}


	/** The drag has started.  Provide a drag image and figure out what data is being transfered. */
	protected void startDrag(MouseEvent evt) {
		if (null == evt) {
			return;
		}

		Component comp = evt.getComponent();
		if (!(comp instanceof JTable)) {
			assert false;
			return;
		}

		JTable table = (JTable)comp;
		assert mTable == table;

		// Acquire the transfer data now that we know drag&drop will happen.
		acquireTransferData();

		BufferedImage img = getDragImage(mTable);
		if (null == img) {
			return;
		}

		// Translate the event's point from the source (mTable) to the grandparent (mDragPane); drag
		// operations draw images into mDragPane, therefore converting to this coordinate system makes
		// calculating origin points more simple, since mTable may not have the same origin as mDragPane.
		Point dragPt = (Point)evt.getPoint().clone();
		SwingUtilities.convertPointToScreen(dragPt, mTable); // translate to screen coordinates

		SwingUtilities.convertPointFromScreen(dragPt, mDragPane); // translate to mDragPane's origin

		// Determine the image's hot spot; the location (preferably a corner) of the drag image that
		// will be used to snap the image onto drop targets.
		Point imageHotSpot = new Point(0, img.getHeight());  // bottom left corner

		// Set the attributes of mDragPane and activate it.
		mDragPane.setDragImage(img, true);
		mDragPane.setDragPoint(dragPt); // absolute location of drag start in mDragPane's coordinate space.
		mDragPane.setImageHotSpot(imageHotSpot);
		mDragPane.setVisible(true);
		mDragPane.repaint();

		// re-layout the panel
		reLayout();
	}


	/**
	 * Aquires the Transferable.  Analogous to <code>startDrag</code> in <code>DragGesturelistener</code>.
	 *
	 * @see DragGestureListener#dragGestureRecognized(DragGestureEvent)
	 */
	protected void acquireTransferData() {
		if (mTable == null) {
			return;
		}
		IconText transferText = null;
		TableModel model = mTable.getModel();
		if (model instanceof HorzListModel) {
			HorzListModel tableModel = (HorzListModel)model;
			int selectedItemIndex = mTable.getSelectedColumn();
			if  (selectedItemIndex >= 0) {
				transferText =
					(IconText)tableModel.getValueAt(0, selectedItemIndex);
				mTransferData = new DimensionLabelTransfer(mTable, transferText,
														   tableModel.getItemCount() - selectedItemIndex - 1 );
			}
		} else if (model instanceof VertListModel) {
			VertListModel tableModel = (VertListModel)model;
			int selectedItemIndex = mTable.getSelectedRow();
			if  (selectedItemIndex >= 0) {
				transferText =
					(IconText)tableModel.getValueAt(selectedItemIndex, 0);
				if (tableModel.getPivotingType() == PivotingVariableType.PivotingType.LAYER) {
					mTransferData = new DimensionLabelTransfer(mTable, transferText,
															   selectedItemIndex);
				} else if (tableModel.getPivotingType() == PivotingVariableType.PivotingType.COLUMN) {
					mTransferData = new DimensionLabelTransfer(mTable, transferText,
															   tableModel.getItemCount() - selectedItemIndex - 1 );
				}
			}
		}
	}


	/**
	 * Utility method to generate a drag image for the selected cell of a
	 * <code>JTable</code>, rendered with the cell's renderer.
	 *
	 * @param comp <code>Component</code> object
	 *
	 * @return <code>BufferedImage</code> matching <code>comp</code>'s rendering
	 */
	protected BufferedImage getDragImage(Component comp) {
		if (!(comp instanceof JTable)) {
			assert false;
			return null;
		}

		JLabel renderer = null;
		JTable table = (JTable)comp;
		Object value=null;
		Rectangle targetRect = null;
		int selectedRow = -1;
		int selectedColumn = -1;
		if (table.getModel() instanceof HorzListModel) {
			selectedColumn = table.getSelectedColumn();
			value = ((IconText)table.getModel().getValueAt(0, selectedColumn));
			targetRect = table.getCellRect(0, selectedColumn, true);
			renderer = ( JLabel )table.getCellRenderer(0, selectedColumn).getTableCellRendererComponent(table, value, false, false, 0, selectedColumn);
		} else if (mTable.getModel() instanceof VertListModel) {
			selectedRow = table.getSelectedRow();
			value =  ((IconText)table.getModel().getValueAt(selectedRow, 0));
			targetRect = table.getCellRect(selectedRow, 0, true);
			renderer = ( JLabel )table.getCellRenderer(selectedRow, 0).getTableCellRendererComponent(table, value, false, false, selectedRow, 0);
		}


		if (null == targetRect) {
			return null;
		}

		// Generate the drag image, making it slightly transparent.

		BufferedImage dragImage =
			new BufferedImage(targetRect.width, targetRect.height,
							  BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2D = dragImage.createGraphics();

		try {
			Point imagePt = new Point(0,0);
			renderer.setLocation(new Point(0,0));
			renderer.setSize(targetRect.width, targetRect.height);
			renderer.setAlignmentX(JLabel.RIGHT_ALIGNMENT);
			g2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC, 0.7f));
			boolean opaque = renderer.isOpaque();
			renderer.setOpaque(false);
			renderer.paint(g2D);
			renderer.setOpaque(opaque);
			g2D.translate(0,targetRect.height);
			imagePt.y += targetRect.height;

		} catch( Exception e) {
			PvtLogger.printStackTrace(e);
		} finally {
			g2D.dispose();
		}

		return dragImage;
	}


	/**
	 *  Re-layout  this object
	 */
	private void reLayout() {
		Container container = mTable.getTopLevelAncestor();
		if (container instanceof PivotingTrayDlg) {
			final PivotingTrayDlg panel = (PivotingTrayDlg)container;
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						panel.relayout();
					}
				});
		}
	}
}
