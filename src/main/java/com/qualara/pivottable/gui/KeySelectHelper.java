package com.qualara.pivottable.gui;

import java.awt.Point;

/**
 * handle the selection by cursor key stroke
 *
 */
public class KeySelectHelper
{
    private static Point sStartPoint = null;
    private static Point sEndPoint   = null;

    public static Point getStartPoint()
    {
        return sStartPoint;
    }

    public static Point getEndPoint()
    {
        return sEndPoint;
    }
    
    public static void setStartPoint(Point pt)
    {
        sStartPoint = pt;
    }
    
    public static void setEndPoint(Point pt)
    {
        sEndPoint = pt;
        if (sStartPoint != null && sEndPoint != null)
        {
            Point p = new Point(sStartPoint);
            sStartPoint.x = Math.min(sStartPoint.x, sEndPoint.x);
            sStartPoint.y = Math.min(sStartPoint.y, sEndPoint.y);
            sEndPoint.x   = Math.max(sEndPoint.x, p.x);
            sEndPoint.y   = Math.max(sEndPoint.y, p.y);
        }
    }
}
