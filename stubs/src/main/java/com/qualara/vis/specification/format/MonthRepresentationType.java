/* Replacement for the visualization library's specification model (com.qualara.vis.specification.format): how a month is shown (month). */
package com.qualara.vis.specification.format;

public enum MonthRepresentationType { NUMBER, PADDED_NUMBER, SHORT_NAME, LONG_NAME }
