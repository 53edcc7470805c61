/* Replacement for the visualization library's specification model (com.qualara.vis.specification.format): 12- or 24-hour clock (hourFormat). */
package com.qualara.vis.specification.format;

public enum HourRepresentationType { AS_12, AS_24 }
