package com.qualara.pivottable.dialogs.pivoting_trays;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class VertListModel extends AbstractTableModel implements IPivotListModel  {
	private Vector<IconText> mData;
	private PivotingVariableType.PivotingType mPivotingType;

	/** Creator */
	public VertListModel(PivotingVariableType.PivotingType type) {
		super();
		mPivotingType = type;
		mData = new Vector<IconText>();
	}

	/** Returns the number of rows in the model. */
	public int getRowCount() {
		return mData.size();
	}

	/** Returns the number of columns in the model. */
	public int getColumnCount() {
		return 1;
	}

	public int getItemCount() {
		int count = 0;
		for (IconText iconText : mData) {
			if (iconText.getText()!=null && iconText.getText().length()>0) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Returns the value for the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 *
	 * @param	rowIndex the row of the cell
	 * @param	columnIndex (ignored)
	 * @return	the value to display for this cell.
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		return mData.get(rowIndex);
	}


	public Object getValueAt(int columnIndex) {
		return mData.get(columnIndex);
	}

	public void insertValue(IconText obj, int index) {
		mData.insertElementAt(obj, index);
	}

	public void addValue(IconText obj) {
		mData.add(obj);
	}

	public void removeValue(IconText obj) {
		mData.remove(obj);
	}

	public void move(IconText obj, int index) {
		if (index < mData.indexOf(obj)) {
			removeValue(obj);
			insertValue(obj, index);
		} else {
			insertValue(obj, index);
			removeValue(obj);
		}
	}

	public int indexOf(IconText obj) {
		return mData.indexOf(obj);
	}

	public PivotingVariableType.PivotingType getPivotingType() {
		return mPivotingType;
	}
}
