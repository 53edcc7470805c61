package com.qualara.pivottable.dialogs.cell_properties;

/**
 * The vertical alignment options.
 */
public enum VerticalAlignmentType
{
    Top, Center, Bottom;
}
