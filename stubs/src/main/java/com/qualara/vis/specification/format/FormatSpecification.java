/* Replacement for the visualization library's specification model (com.qualara.vis.specification.format): <format>, how values
   are shown: number settings (fraction digits, grouping, prefix/suffix, scientific, separaterCharacters = decimal and grouping
   characters then date/time separators), date/time settings, and <affix> and <relabel> children. Applied by
   com.qualara.vis.util.format.Format. */
package com.qualara.vis.specification.format;

import com.qualara.vis.specification.AbstractSpecification;

public class FormatSpecification extends AbstractSpecification {

    // children
    public AffixSpecification[] getAffixes() { return children(AffixSpecification.class); }
    public void addAffix(AffixSpecification affix) { addChild(affix); }
    public RelabelSpecification[] getRelabeling() { return children(RelabelSpecification.class); }
    public void addRelabeling(RelabelSpecification relabel) { addChild(relabel); }

    // numbers
    public Integer getMinimumFractionDigits() { return intAttr("minimumFractionDigits"); }
    public void setMinimumFractionDigits(Integer n) { setAttr("minimumFractionDigits", n); }
    public Integer getMaximumFractionDigits() { return intAttr("maximumFractionDigits"); }
    public void setMaximumFractionDigits(Integer n) { setAttr("maximumFractionDigits", n); }
    public Boolean getUseGrouping() { return boolAttr("useGrouping"); }
    public void setUseGrouping(Boolean b) { setAttr("useGrouping", b); }
    public ScientificType getUseScientific() { return enumAttr("useScientific", ScientificType.class); }
    public void setUseScientific(ScientificType t) { setAttr("useScientific", t); }
    public String getPrefix() { return attr("prefix"); }
    public void setPrefix(String s) { setAttr("prefix", s); }
    public String getSuffix() { return attr("suffix"); }
    public void setSuffix(String s) { setAttr("suffix", s); }
    public String getSeparaterCharacters() { return attr("separaterCharacters"); }
    public void setSeparaterCharacters(String s) { setAttr("separaterCharacters", s); }
    public Boolean getHiddenSeparator() { return boolAttr("hiddenSeparator"); }
    public void setHiddenSeparator(Boolean b) { setAttr("hiddenSeparator", b); }

    // dates and times
    public DateTimeType getBaseFormat() { return enumAttr("baseFormat", DateTimeType.class); }
    public void setBaseFormat(DateTimeType t) { setAttr("baseFormat", t); }
    public MdyOrderType getMdyOrder() { return enumAttr("mdyOrder", MdyOrderType.class); }
    public void setMdyOrder(MdyOrderType t) { setAttr("mdyOrder", t); }
    public MonthRepresentationType getMonth() { return enumAttr("month", MonthRepresentationType.class); }
    public void setMonth(MonthRepresentationType t) { setAttr("month", t); }
    public DayRepresentationType getDayType() { return enumAttr("dayType", DayRepresentationType.class); }
    public void setDayType(DayRepresentationType t) { setAttr("dayType", t); }
    public void setHourFormat(HourRepresentationType t) { setAttr("hourFormat", t); }
    public Boolean getYearAbbreviation() { return boolAttr("yearAbbreviation"); }
    public void setYearAbbreviation(Boolean b) { setAttr("yearAbbreviation", b); }
    public Boolean getDayOfWeekAbbreviation() { return boolAttr("dayOfWeekAbbreviation"); }
    public void setDayOfWeekAbbreviation(Boolean b) { setAttr("dayOfWeekAbbreviation", b); }
    public void setQuarterSuffix(String s) { setAttr("quarterSuffix", s); }
    public void setWeekSuffix(String s) { setAttr("weekSuffix", s); }
    public Boolean getShowYear() { return boolAttr("showYear"); }
    public void setShowYear(Boolean b) { setAttr("showYear", b); }
    public Boolean getShowQuarter() { return boolAttr("showQuarter"); }
    public void setShowQuarter(Boolean b) { setAttr("showQuarter", b); }
    public Boolean getShowMonth() { return boolAttr("showMonth"); }
    public void setShowMonth(Boolean b) { setAttr("showMonth", b); }
    public Boolean getShowWeek() { return boolAttr("showWeek"); }
    public void setShowWeek(Boolean b) { setAttr("showWeek", b); }
    public Boolean getShowDay() { return boolAttr("showDay"); }
    public void setShowDay(Boolean b) { setAttr("showDay", b); }
    public Boolean getShowDayOfWeek() { return boolAttr("showDayOfWeek"); }
    public void setShowDayOfWeek(Boolean b) { setAttr("showDayOfWeek", b); }
    public Boolean getShowHour() { return boolAttr("showHour"); }
    public void setShowHour(Boolean b) { setAttr("showHour", b); }
    public Boolean getShowMinute() { return boolAttr("showMinute"); }
    public void setShowMinute(Boolean b) { setAttr("showMinute", b); }
    public Boolean getShowSecond() { return boolAttr("showSecond"); }
    public void setShowSecond(Boolean b) { setAttr("showSecond", b); }
    public Boolean getShowMillis() { return boolAttr("showMillis"); }
    public void setShowMillis(Boolean b) { setAttr("showMillis", b); }
    public Boolean getDayPadding() { return boolAttr("dayPadding"); }
    public void setDayPadding(Boolean b) { setAttr("dayPadding", b); }
    public Boolean getHourPadding() { return boolAttr("hourPadding"); }
    public void setHourPadding(Boolean b) { setAttr("hourPadding", b); }
    public void setMinutePadding(Boolean b) { setAttr("minutePadding", b); }
    public void setSecondPadding(Boolean b) { setAttr("secondPadding", b); }
}
