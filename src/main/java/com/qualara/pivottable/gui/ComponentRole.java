package com.qualara.pivottable.gui;

/**
 * How various components are to be used
 */
public enum ComponentRole
{
    title,
    corner,
    rowHeader,
    colHeader,
    dataCells,
    caption,
    all;
}
