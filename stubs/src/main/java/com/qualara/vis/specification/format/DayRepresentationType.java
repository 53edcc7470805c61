/* Replacement for the visualization library's specification model (com.qualara.vis.specification.format): how a day is shown (dayType). */
package com.qualara.vis.specification.format;

public enum DayRepresentationType { MONTH, YEAR }
