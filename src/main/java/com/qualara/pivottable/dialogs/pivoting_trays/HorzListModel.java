package com.qualara.pivottable.dialogs.pivoting_trays;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Model for horizontal pivot trays JTable
 */
public class HorzListModel extends AbstractTableModel
                           implements IPivotListModel
{
    private Vector<IconText>         mData;
    private PivotingVariableType.PivotingType mPivotingType;

    /**
     *
     * @param pivotingType - type of pivot tray (layer, row, column)
     */
    public HorzListModel(PivotingVariableType.PivotingType pivotingType)
    {
        super();

        mData = new Vector<IconText>();

        mPivotingType = pivotingType;
    }

    /**
     *
     * @return int - number of rows in this model
     */
    public int getRowCount()
    {
        return 1;
    }

    /**
     *
     * @return int - number of columns in this model
     */
    public int getColumnCount()
    {
        return mData.size();
    }

    /**
     *
     * @return int - number of non empty cells in this model
     */
    public int getItemCount()
    {
        int count = 0;
        for (IconText text : mData)
            if (text.getText() != null && text.getText().length() > 0)
                count++;

        return count;
    }

    /**
     *
     * @return Object - data in specified row and column
     */
    public Object getValueAt(int row, int col)
    {
        return mData.get(col);
    }

    /**
     *
     * @param int col - column to get value from
     *
     * @return Object - data in specified column
     */
    public Object getValueAt(int col)
    {
        return mData.get(col);
    }

    /**
     *
     *  @param int col - column to insert into
     */
    public void insertValue(IconText data, int col)
    {
        mData.insertElementAt(data, col);
    }

    public void addValue(IconText data)
    {
        mData.add(data);
    }

   /**
     *
     *  @param IconText data - data to remove
     */
    public void removeValue(IconText data)
    {
        mData.remove(data);
    }

    /**
     *
     *  @param IconText fromData - data to move
     *  @param int newCol      - column to move to
     */
    public void move(IconText fromData, int newCol)
    {
        int nCol = newCol;

        if (newCol < mData.indexOf(fromData))
        {
            removeValue(fromData);
            insertValue(fromData, nCol);
        }
        else
        {
            insertValue(fromData, nCol);
            removeValue(fromData);
        }
    }

    /**
     *
     *  @param IconText data - data to get index of
     */
    public int indexOf(IconText data)
    {
        return mData.indexOf(data);
    }

    /**
     *
     * @return PivotingType - pivot tray type
     */
    public PivotingVariableType.PivotingType getPivotingType()
    {
        return mPivotingType;
    }

}
