package com.qualara.pivottable.dialogs.pivoting_trays;

/**
 * container class for generic pivoting enum.
 * 
 */
public class PivotingVariableType
{
    enum PivotingType{ LAYER, ROW, COLUMN }
}
