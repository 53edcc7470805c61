/*
 * Describes a tray's ordered list of IconText items: they can be read, inserted at an index,
 * appended, removed, moved and looked up, and the list reports its pivoting type and item count.
 */
package com.qualara.pivottable.dialogs.pivoting_trays;

public interface IPivotListModel
{
    public Object getValueAt(int index);

    public void insertValue(IconText iconText, int index);

    public void addValue(IconText iconText);

    public void removeValue(IconText iconText);

    public void move(IconText iconText, int index);

    public int indexOf(IconText iconText);

    public PivotingVariableType.PivotingType getPivotingType();

    public int getItemCount();


}
