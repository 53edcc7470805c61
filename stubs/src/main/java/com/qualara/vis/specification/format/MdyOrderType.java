/* Replacement for the visualization library's specification model (com.qualara.vis.specification.format): order of day, month and year (mdyOrder). */
package com.qualara.vis.specification.format;

public enum MdyOrderType { DAY_MONTH_YEAR, MONTH_DAY_YEAR, YEAR_MONTH_DAY }
