/*
 * Tracks a cursor-key selection rectangle in static fields shared by every caller. Setting the
 * start point also fixes an anchor, and each later end point is normalized against that anchor so
 * start is the top-left corner and end the bottom-right.
 */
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
    private static Point sAnchorPoint = null;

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
        // The copy keeps the anchor fixed even if the caller later mutates pt.
        sAnchorPoint = (pt == null) ? null : new Point(pt);
    }
    
    public static void setEndPoint(Point pt)
    {
        sEndPoint = pt;
        if (sAnchorPoint != null && sEndPoint != null)
        {
            Point p = new Point(sAnchorPoint);
            // For example, anchor (5,2) and end (3,4) give start (3,2) and end (5,4).
            sStartPoint = new Point(Math.min(p.x, sEndPoint.x), Math.min(p.y, sEndPoint.y));
            sEndPoint   = new Point(Math.max(sEndPoint.x, p.x), Math.max(sEndPoint.y, p.y));
        }
    }
}
