package com.qualara.pivottable.util;

/**
 * If an object exposes the ITableToChartListener, then it is able to respond
 * to the event of adding a chart. The object will be passed a
 * byte array representing the chart to add.
 */
public interface ITableToChartListener {
	public boolean addChart (String chartExtension, byte[] byArray, byte[] pExprDef);

}
