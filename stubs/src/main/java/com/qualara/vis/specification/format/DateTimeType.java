/* Replacement for the visualization library's specification model (com.qualara.vis.specification.format): which date/time form a format shows (baseFormat). */
package com.qualara.vis.specification.format;

public enum DateTimeType { DATE, TIME, DATETIME, ELAPSEDTIME }
