package com.qualara.pivottable.gui;

import java.awt.Point;

/**
 * Interface implemented by objects that need to return relative mouse location
 * 
 *      In edit mode, mouse input is relative to an actual subcomponent canvas and not the
 *      parent component.
 */
public interface ICanvasInfo
{
    public Point getCanvasOffset();
}
