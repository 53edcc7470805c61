/*
 * Builds FormatSpecification objects for pivot-table cells from an item and a numeric format
 * index, in number, date, time and elapsed-time families, and supplies the localized display names
 * for each index list. The name arrays are cached in instance fields after loading from resource
 * strings, and reset() clears them. Every builder moves the affixes of the item's child format
 * onto its result via copyAffixChildren before its switch, then sets fields per index; an index no
 * case matches keeps only what was set before the switch. getDateFormat and getTimeFormat choose
 * between the date-time and elapsed-time builders. Custom currency formats are read from a
 * Preferences tree and rendered as sample strings.
 */
package com.qualara.pivottable.util;

import com.qualara.pivottable.resources.PTResUtil;
import com.qualara.pivottable.scripting.ItemInfoUtils;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.FormatMappingSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.format.DayRepresentationType;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.HourRepresentationType;
import com.qualara.vis.specification.format.MdyOrderType;
import com.qualara.vis.specification.format.MonthRepresentationType;
import com.qualara.vis.specification.style.SetFormatSpecification;

import java.text.DecimalFormatSymbols;
import java.util.prefs.Preferences;

public abstract class CellFormatHelper {
    /**
     * Minimum number of custom currency slots loadCustomCurrencyFormat needs before it reads any
     * preferences; with fewer names, the slots are created but their fields stay null.
     */
    static final int NUMBER_CUSTOM_CURRENCY_FORMAT = 5;
    /**
     * Each count is the size of a name array and the number of resource keys read for it, e.g.
     * NUMBER_COUNT 6 reads CellFormatNumber0 through CellFormatNumber5; DATE_COUNT 22 matches the
     * cases 0 to 21 in getDateTimeFormat.
     */
    static final int NUMBER_COUNT = 6;
    static final int DATE_COUNT = 22;
    static final int TIME_COUNT = 6;
    static final int CURRENCY_COUNT = 6;

    public enum FormatType {
        NUMBER,
        DATE,
        TIME,
        CURRENCY,
        INVALID
    }

    /**
     * One custom currency pattern; readCustomCurrencyFormat fills all five fields, and
     * getFormattedCustomCurrencyString joins them into a sample string.
     */
    public static class CellCurrencyFormat {
        public String allPrefix;
        public String allSuffix;
        public String negPrefix;
        public String negSuffix;
        public String separator;
    }

    /**
     * Resolved once when the class loads, so they keep the resource text of that moment;
     * getFormattedCustomCurrencyString uses them, and sCurrencyPeriod is its separator when a
     * format names none.
     */
    public static String sCurrencySymbol = PTResUtil.getString("CellFormatCurrencySymbol");
    public static String sCurrencyColon = PTResUtil.getString("CellFormatCurrencyColon");
    public static String sCurrencyNegative = PTResUtil.getString("CellFormatCurrencyNegative");
    public static String sCurrencyDolor = PTResUtil.getString("CellFormatCurrencyDolor");
    public static String sCurrencyPeriod = PTResUtil.getString("period");

    public static DecimalFormatSymbols sDecimalFormatSymbols;
    static {
        // The symbols follow the locale PTResUtil.getSpssLocale returns at class load.
        sDecimalFormatSymbols = new DecimalFormatSymbols(PTResUtil.getSpssLocale());
    }
    /**
     * These two read sDecimalFormatSymbols, so they rely on the static block above having run;
     * Java runs static initializers in textual order, and moving these lines above the block would
     * dereference a null field.
     */
    public static char sDecimalChar = sDecimalFormatSymbols.getDecimalSeparator();
    public static char sGroupChar = sDecimalFormatSymbols.getGroupingSeparator();


    /**
     * Name caches: null means not yet loaded, and reset() sets them back to null so the next
     * getter call reloads from resources.
     */
    protected String[] mNumberNames = null;
    protected String[] mDateNames = null;
    protected String[] mTimeNames = null;
    protected String[] mCurrencyNames = null;

    // custom currency formats defined by the user
    private CellCurrencyFormat[] mCustomCurrencyFormats;

    public CellFormatHelper() {
    }

    /**
     * Loads on the first call only and returns the cached array itself, so a caller that changes
     * an element changes it for every later caller; element i is the label for formatIndex i in
     * getNumberFormat.
     */
    public String[] getNumberNames() {
        if (mNumberNames == null) { 
            mNumberNames = new String[NUMBER_COUNT];
            for (int i = 0; i < NUMBER_COUNT; i++) { 
                mNumberNames[i] = PTResUtil.getString("CellFormatNumber" + i);
            }
        }        
        return mNumberNames;
    }
    
    /**
     * Same lazy load as getNumberNames; element i labels formatIndex i of getDateFormat, so the 22
     * entries line up with its cases 0 to 21.
     */
    public String[] getDateNames() {
    	if (mDateNames == null) {
    		mDateNames = new String[DATE_COUNT];
            for (int i = 0; i < DATE_COUNT; i++) {
                mDateNames[i] = PTResUtil.getString("CellFormatDate" + i);
            }
    	}
        return mDateNames;
    }
    /**
     * Rebuilds the array from resources on every call and replaces mTimeNames with it; element i
     * labels formatIndex i of getTimeFormat.
     */
    public String[] getTimeNames() {
        mTimeNames = new String[TIME_COUNT];
        for (int i = 0; i < TIME_COUNT; i++) {
            mTimeNames[i] = PTResUtil.getString("CellFormatTime" + i);
        }
        return mTimeNames;
    }

    /**
     * Same lazy load as getNumberNames, reading the CellFormatCurrency keys.
     */
    public String[] getCurrencyNames() {
        if (mCurrencyNames == null) {
            mCurrencyNames = new String[CURRENCY_COUNT];
            for (int i = 0; i < CURRENCY_COUNT; i++) {
                mCurrencyNames[i] = PTResUtil.getString("CellFormatCurrency" + i);
            }
        }
        return mCurrencyNames;
    }
    /**
     * Unlike the date and time builders, starts from a clone of the first FormatSpecification
     * found under the item, so settings already on it carry over, and only then applies the setter
     * for the chosen index with maxDecimals.
     */
    public FormatSpecification getNumberFormat(Specification item, int formatIndex, Integer maxDecimals) {
        FormatSpecification	format = new FormatSpecification();
        FormatSpecification oldFormat =  (FormatSpecification) EditorUtil.findFirstDescendantOfType(item, FormatSpecification.class);
        // With no existing format under the item, the fresh FormatSpecification from the line
        // above is used unchanged.
        if (oldFormat != null) {
            format = (FormatSpecification) oldFormat.clone();
            // The prefix is cleared, and an ELAPSEDTIME base format is dropped; any other base
            // format is kept on the clone.
            format.setPrefix(null);
            if (format.getBaseFormat() == DateTimeType.ELAPSEDTIME) {
                format.setBaseFormat(null);
            }
        }
        // Moving the affixes detaches them from the item's child format, so they end up only on
        // the returned format.
        copyAffixChildren(item, format);

        // Indexes 0 to 5 each call the matching ItemInfoUtils.setNumFormatN, e.g. formatIndex 3
        // calls setNumFormat3(format, maxDecimals); any other index returns the clone or fresh
        // format without a number pattern applied.
        switch (formatIndex) {
            case 0: // 1,234.00; -1,234.00
                ItemInfoUtils.setNumFormat0(format, maxDecimals);
            break;
            case 1: // 1234.00; (1234.00)
                ItemInfoUtils.setNumFormat1(format, maxDecimals);
            break;
            case 2: // 1,234; (1,234)
                ItemInfoUtils.setNumFormat2(format, maxDecimals);
            break;
            case 3: // 1234; (1234)
                ItemInfoUtils.setNumFormat3(format, maxDecimals);
            break;
            case 4: // 1,234%; -1,234%
                ItemInfoUtils.setNumFormat4(format, maxDecimals);
            break;
            case 5: // 1234%; (1234%)
                ItemInfoUtils.setNumFormat5(format, maxDecimals);
            break;
        }
        return format;
    }

    /* moves the affixes of the item's child format onto the given format */
    public static void copyAffixChildren(Specification item, FormatSpecification format) {
        // Only SetFormatSpecification and FormatMappingSpecification items have a child format
        // here; for any other item, or a null child, nothing is moved.
        FormatSpecification childFormat = null;
        if (item instanceof SetFormatSpecification) {
            childFormat = ((SetFormatSpecification)item).getFormatChild();
        } else if (item instanceof FormatMappingSpecification) {
            childFormat = ((FormatMappingSpecification)item).getFormatChild();
        }

        if (childFormat != null) {
            AffixSpecification[] childAffixes = childFormat.getAffixes();
            //Empty the child collection of affixes first.
            for (AffixSpecification affix : childAffixes) {
                // Each affix is removed through its own parent rather than through childFormat, so
                // it leaves whichever node currently holds it.
                affix.getParent().remove(affix);
            }

            //Then add them to the target format.
            for (AffixSpecification affix : childAffixes) {
                format.addAffix(affix);
            }
        }
    }

    /**
     * Indexes 18 and 19, the day-and-time entries without year or month, go to the elapsed-time
     * builder, which takes no maxDecimals; every other index builds a calendar date format.
     */
    public FormatSpecification getDateFormat(Specification item, int formatIndex, Integer maxDecimals) {
    	if(formatIndex == 18 || formatIndex == 19){
    		return getElapsedTimeFormat(item, formatIndex);
    	} else {
    		return getDateTimeFormat(item, formatIndex, maxDecimals);
    	}
    }

    /**
     * Always starts from a new FormatSpecification, so nothing from the item's current format
     * carries over except the moved affixes; millis are off and the clock is 24-hour unless a case
     * changes them.
     */
    public FormatSpecification getDateTimeFormat(Specification item, int formatIndex, Integer maxDecimals) {
        // Both suffix strings are read from resources on every call, though only cases 10 to 15
        // use them.
        String strQuater = PTResUtil.getString("CellDateTimeQuarter");
        String strWeek = PTResUtil.getString("CellDateTimeWeek");
        FormatSpecification	format = new FormatSpecification();
        format.setShowMillis(false);
        copyAffixChildren(item, format);
        // Set before the switch, so every case here uses a 24-hour clock.
        format.setHourFormat(HourRepresentationType.AS_24);
        switch (formatIndex) {
            case 0:	// 31-Jan-08
                format.setBaseFormat(DateTimeType.DATE);
                format.setMonth(MonthRepresentationType.SHORT_NAME);
                format.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                format.setSeparaterCharacters(".,-:");
            break;
            case 1:	// 31-Jan-2008
                format.setBaseFormat(DateTimeType.DATE);
                format.setMonth(MonthRepresentationType.SHORT_NAME);
                format.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                format.setSeparaterCharacters(".,-:");
                format.setYearAbbreviation(false);
            break;
            case 2:	// 01/31/08
                format.setBaseFormat(DateTimeType.DATE);
                format.setMonth(MonthRepresentationType.PADDED_NUMBER);
                format.setMdyOrder(MdyOrderType.MONTH_DAY_YEAR);
                format.setSeparaterCharacters(".,/:");
                format.setYearAbbreviation(true);
            break;
            case 3:	// 01/31/2008
                format.setBaseFormat(DateTimeType.DATE);
                format.setMonth(MonthRepresentationType.PADDED_NUMBER);
                format.setMdyOrder(MdyOrderType.MONTH_DAY_YEAR);
                format.setSeparaterCharacters(".,/:");
                format.setYearAbbreviation(false);
            break;
            case 4:	// 31.01.08
                format.setBaseFormat(DateTimeType.DATE);
                format.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                format.setMonth(MonthRepresentationType.PADDED_NUMBER);
                format.setSeparaterCharacters(".,.:");
            break;
            case 5:	// 31.01.2008
                format.setBaseFormat(DateTimeType.DATE);
                format.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                format.setMonth(MonthRepresentationType.PADDED_NUMBER);
                format.setSeparaterCharacters(".,.:");
                format.setYearAbbreviation(false);
            break;
            case 6:	// 08/01/31
                format.setBaseFormat(DateTimeType.DATE);
                format.setMdyOrder(MdyOrderType.YEAR_MONTH_DAY);
                format.setMonth(MonthRepresentationType.PADDED_NUMBER);
                format.setSeparaterCharacters(".,/:");
                format.setYearAbbreviation(true);
            break;
            case 7:	// 2008/01/31
                format.setBaseFormat(DateTimeType.DATE);
                format.setMdyOrder(MdyOrderType.YEAR_MONTH_DAY);
                format.setMonth(MonthRepresentationType.PADDED_NUMBER);
                format.setSeparaterCharacters(".,/:");
                format.setYearAbbreviation(false);
            break;
            case 8:	// 08-31
                format.setBaseFormat(DateTimeType.DATE);
                format.setShowMonth(false);
                // With the month hidden, the day uses the YEAR day type and the separator is
                // hidden, matching the two-part example above.
                format.setDayType(DayRepresentationType.YEAR);
                format.setDayPadding(true);
                format.setHiddenSeparator(true);
                format.setMdyOrder(MdyOrderType.YEAR_MONTH_DAY);
                format.setYearAbbreviation(true);
            break;
            case 9:	// 2008-31
                format.setBaseFormat(DateTimeType.DATE);
                format.setShowMonth(false);
                format.setDayType(DayRepresentationType.YEAR);
                format.setDayPadding(true);
                format.setHiddenSeparator(true);
                format.setMdyOrder(MdyOrderType.YEAR_MONTH_DAY);
                format.setYearAbbreviation(false);
            break;
            // Cases 10 and 11 turn the quarter on with its suffix; cases 12 and 13 set the same
            // suffix but leave showQuarter at its default and show the short month name instead.
            case 10: // 2000/04 - Quarter suffix
                format.setBaseFormat(DateTimeType.DATE);
                format.setShowDay(false);
                format.setShowMonth(false);
                format.setShowYear(true);
                format.setShowQuarter(true);
                format.setQuarterSuffix(strQuater);
                format.setYearAbbreviation(true);
            break;
            case 11: // 2000-04 -Quarter suffix
                format.setBaseFormat(DateTimeType.DATE);
                format.setShowDay(false);
                format.setShowMonth(false);
                format.setShowYear(true);
                format.setShowQuarter(true);
                format.setQuarterSuffix(strQuater);
                format.setYearAbbreviation(false);
            break;
            case 12: // Jan 38 -Quarter suffix
                format.setBaseFormat(DateTimeType.DATE);
                format.setShowDay(false);
                format.setShowMonth(true);
                format.setShowYear(true);
                format.setMonth(MonthRepresentationType.SHORT_NAME);
                format.setQuarterSuffix(strQuater);
                format.setYearAbbreviation(true);
            break;
            case 13: // Jan 2008 -Quarter suffix
                format.setBaseFormat(DateTimeType.DATE);
                format.setShowDay(false);
                format.setShowMonth(true);
                format.setShowYear(true);
                format.setMonth(MonthRepresentationType.SHORT_NAME);
                format.setQuarterSuffix(strQuater);
                format.setYearAbbreviation(false);
            break;
            case 14: // 2000/02 - WW suffix
                format.setBaseFormat(DateTimeType.DATE);
                format.setShowDay(false);
                format.setShowMonth(false);
                format.setShowYear(true);
                format.setShowWeek(true);
                format.setWeekSuffix(strWeek);
                format.setYearAbbreviation(true);
            break;
            case 15: // 2000-04 - WW suffix
                format.setBaseFormat(DateTimeType.DATE);
                format.setShowDay(false);
                format.setShowMonth(false);
                format.setShowYear(true);
                format.setShowWeek(true);
                format.setWeekSuffix(strWeek);
                format.setYearAbbreviation(false);
            break;
            case 16: // 31-Jan-08 12:00
                format.setBaseFormat(DateTimeType.DATETIME);
                format.setShowSecond(false);
                format.setMonth(MonthRepresentationType.SHORT_NAME);
                format.setHourPadding(true);
                format.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                format.setSeparaterCharacters(".,-:");
                format.setYearAbbreviation(false);
            break;
            case 17: // 31-Jan-08 12:00:00
                format.setBaseFormat(DateTimeType.DATETIME);
                format.setShowSecond(true);
                format.setMonth(MonthRepresentationType.SHORT_NAME);
                format.setHourPadding(true);
                format.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
                format.setSeparaterCharacters(".,-:");
                format.setYearAbbreviation(false);
                // Minimum and maximum fraction digits are both set to maxDecimals, fixing the
                // digit count, e.g. 2 gives a minimum and maximum of 2; this is the only case in
                // this method that reads maxDecimals.
                format.setMinimumFractionDigits(maxDecimals);
                format.setMaximumFractionDigits(maxDecimals);
                format.setShowMillis(true);
            break;
            // getDateFormat sends 18 and 19 to getElapsedTimeFormat, so these two cases apply only
            // when getDateTimeFormat is called directly.
            case 18: // 08-31 12:00
                format.setBaseFormat(DateTimeType.DATETIME);
                format.setDayType(DayRepresentationType.YEAR);
                format.setHourPadding(true);
                format.setShowMonth(false);
                format.setShowYear(false);
                format.setShowSecond(false);
                format.setSeparaterCharacters(".,.:");
                format.setDayPadding(true);
            break;
            case 19: // 08-31 12:00:00
                format.setBaseFormat(DateTimeType.DATETIME);
                format.setShowMonth(false);
                format.setShowYear(false);
                format.setShowHour(true);
                format.setShowMillis(true);
                format.setDayType(DayRepresentationType.YEAR);
                format.setSeparaterCharacters(".,/:");
                format.setDayPadding(true);
            break;
            // Cases 20 and 21 hide everything but one part: the full day-of-week name, or the long
            // month name.
            case 20: // 星期四(Thursday)
            	format.setBaseFormat(DateTimeType.DATE);
            	format.setDayOfWeekAbbreviation(false);
            	format.setShowDay(false);
            	format.setShowDayOfWeek(true);
            	format.setShowMonth(false);
            	format.setShowYear(false);
            break;
            case 21: // 一月(January)
            	format.setBaseFormat(DateTimeType.DATE);
            	format.setShowDay(false);
            	format.setShowMonth(true);
            	format.setShowYear(false);
            	format.setMonth(MonthRepresentationType.LONG_NAME);
            break;
        }
        return format;
    }
    /**
     * Sets the ELAPSEDTIME base before moving the affixes, then changes only visibility, padding
     * and separators per index; no month, order or hour-format settings are made, and cases 2, 3,
     * 6 and 7 add nothing beyond the base and affixes.
     */
    public FormatSpecification getElapsedTimeFormat(Specification item, int formatIndex) {
    	FormatSpecification	format = new FormatSpecification();

    	format.setBaseFormat(DateTimeType.ELAPSEDTIME);
    	copyAffixChildren(item, format);
        switch (formatIndex) {
        	case 0: // 31-Jan-08
    			format.setSeparaterCharacters(".,-:");
        		break;
        	case 1: // 31-Jan-2008
    			format.setSeparaterCharacters(".,-:");
        		break;
        	case 2: // 01/31/08
        		break;
        	case 3: // 01/31/2008
        		break;
        	case 4: // 31.01.08
    			format.setSeparaterCharacters(".,.:");
        		break;
        	case 5: // 31/01/2008
    			format.setSeparaterCharacters(".,.:");
    			break;
        	case 6: // 08/01/31
        		break;
        	case 7: // 2008/01/31
        		break;
        	case 8: // 08-31
        		format.setDayPadding(true);
    			format.setHiddenSeparator(true);
            	break;
        	case 9: // 2008-31
        		format.setDayPadding(true);
    			format.setHiddenSeparator(true);
    			break;
        	case 10: // 2000/04 
        		// Cases 10 to 15 all make the same two changes here, so they produce identical
        		// formats regardless of their example comments.
        		format.setShowDay(false);
                format.setShowYear(true);
        		break;
        	case 11: // 2000-04
        		format.setShowDay(false);
        		format.setShowYear(true);
                break;
        	case 12: // Jan 38 -Quarter suffix
        		format.setShowDay(false);
                format.setShowYear(true);
                break;
        	case 13: // Jan 2008 -Quarter suffix
        		format.setShowDay(false);
                format.setShowYear(true);
                break;
        	case 14: // 2000/02 - WW suffix	
        		format.setShowDay(false);
                format.setShowYear(true);
                break;
        	case 15: // 2000-04 - WW suffix
        		format.setShowDay(false);
                format.setShowYear(true);
                break;
        	case 16: // 31-Jan-08 12:00
            	format.setShowSecond(false);
            	format.setHourPadding(true);
        		format.setSeparaterCharacters(".,-:");
            	break;
        	case 17: // 31-Jan-08 12:00:00
            	format.setShowSecond(true);
            	format.setHourPadding(true);
        		format.setSeparaterCharacters(".,-:");
        		break;
        	case 18: // 08-31 12:00
        		// Cases 18 and 19 are the ones getDateFormat routes here; both show days and time
        		// without the year, and only 19 turns on millis.
        		format.setShowDay(true);
            	format.setHourPadding(true);
            	format.setShowYear(false);
            	format.setShowSecond(false);
            	format.setSeparaterCharacters(".,.:");
            	format.setDayPadding(true);
            	break;
        	case 19: // 08-31 12:00:00
        		format.setShowDay(true);
            	format.setShowYear(false);
            	format.setShowHour(true);
            	format.setShowMillis(true);
            	format.setSeparaterCharacters(".,/:");
            	format.setDayPadding(true);
            	break;
        	case 20: // 星期四(Thursday)
        		// Cases 20 and 21 make identical changes.
        		format.setShowDay(false);
                format.setShowYear(false);
        		break;
        	case 21: // 一月(January)
        		format.setShowDay(false);
                format.setShowYear(false);
        		break;
        }
        return format;
    }
    /**
     * Picks the builder from the item's child format: a child whose base format is null or
     * ELAPSEDTIME gets the elapsed-time builder with maxDecimals; a child with another base, no
     * child, or an item of another type gets getDateTimeTimeFormat, which takes no maxDecimals.
     * For example, a SetFormatSpecification whose child has base DATETIME goes to
     * getDateTimeTimeFormat.
     */
    public FormatSpecification getTimeFormat(Specification item, int formatIndex, Integer maxDecimals) {
    	FormatSpecification childFormat = null;

    	if (item instanceof SetFormatSpecification) {
    		childFormat = ((SetFormatSpecification)item).getFormatChild();
    	} else if (item instanceof FormatMappingSpecification) {
    		childFormat = ((FormatMappingSpecification)item).getFormatChild();
    	}
    	if (childFormat != null && (childFormat.getBaseFormat() == null || childFormat.getBaseFormat() == DateTimeType.ELAPSEDTIME)) {
        	return getElapsedTimeTimeFormat(item, formatIndex, maxDecimals);
    	}
    	return getDateTimeTimeFormat(item, formatIndex);
    }
    
    /**
     * Only indexes 2 to 5 change anything; 0, 1 or any other index returns just the ELAPSEDTIME
     * base and the moved affixes.
     */
    public FormatSpecification getElapsedTimeTimeFormat(Specification item, int formatIndex, Integer maxDecimals) {
    	FormatSpecification	format = new FormatSpecification();

    	format.setBaseFormat(DateTimeType.ELAPSEDTIME);
    	copyAffixChildren(item, format);
        switch (formatIndex) {
        	case 2: // 1.08:00
        		format.setShowDay(true);
        		format.setShowYear(false);
        		format.setShowSecond(false);
        		format.setDayPadding(true);
    			format.setSeparaterCharacters(".,.:");
        		break;
        	case 3: // 1/08:00:00
        		format.setShowDay(true);
        		format.setShowYear(false);
        		format.setShowHour(true);
        		format.setShowMillis(true);
        		format.setShowMillis(true);
        		format.setSeparaterCharacters(".,/:");
        		format.setDayPadding(true);
        		// Fraction digits are set only when maxDecimals is given; with null, the format
        		// keeps its default digit settings.
        		if(maxDecimals != null){
	        		format.setMinimumFractionDigits(maxDecimals);
	            	format.setMaximumFractionDigits(maxDecimals);
        		}
        		break;
        	case 4: // 08:00
        		format.setShowHour(true);
		        format.setShowMinute(true);
		        format.setShowSecond(false);
		        format.setHourPadding(true);
		        break;
        	case 5: // 08:00:00
        		format.setShowHour(true);
        		format.setShowMinute(true);
        		format.setShowSecond(true);
        		format.setShowMillis(true);
        		format.setHourPadding(true);
                format.setMinutePadding(true);
                format.setSecondPadding(true);
        		if(maxDecimals != null){
	        		format.setMinimumFractionDigits(maxDecimals);
	            	format.setMaximumFractionDigits(maxDecimals);
        		}
        		break;
        }
    	return format;
    }
    
    /**
     * Always starts from a new format with a 24-hour clock; cases 0 and 1 show a full date with
     * time, 2 and 3 a day with time, and 4 and 5 time only. Unlike getDateTimeFormat, showMillis
     * is not set to false first, so cases that leave it alone keep the FormatSpecification
     * default.
     */
    public FormatSpecification getDateTimeTimeFormat(Specification item, int formatIndex) {
        FormatSpecification	format = new FormatSpecification();
        copyAffixChildren(item, format);
        format.setHourFormat(HourRepresentationType.AS_24);
        switch (formatIndex) {
	        case 0: // 31-Jan-08 11:59
	        	format.setBaseFormat(DateTimeType.DATETIME);
	        	format.setMonth(MonthRepresentationType.SHORT_NAME);
	        	format.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
	            format.setSeparaterCharacters(".,-:");
	        	format.setYearAbbreviation(false);
	        	format.setShowSecond(false);
	        	break;
	        case 1: // 31-Jan-08 11:59:59
	        	format.setBaseFormat(DateTimeType.DATETIME);
	        	format.setMonth(MonthRepresentationType.SHORT_NAME);
	        	format.setMdyOrder(MdyOrderType.DAY_MONTH_YEAR);
	            format.setSeparaterCharacters(".,-:");
	        	format.setYearAbbreviation(false);
	        	format.setShowMillis(true);
	        	break;
	        case 2: // 08.01 17:00:00
	        	format.setBaseFormat(DateTimeType.DATETIME);
	        	format.setShowYear(false);
	        	format.setShowMonth(false);
	        	format.setShowSecond(false);
	        	format.setDayType(DayRepresentationType.YEAR);
	        	format.setDayPadding(true);
	            format.setSeparaterCharacters(".,.:");
	            break;
	        case 3: // 08/01 17:00:00
	        	format.setBaseFormat(DateTimeType.DATETIME);
	        	format.setShowMonth(false);
	        	format.setShowYear(false);
	        	format.setShowHour(true);
	        	format.setShowMillis(true);
	        	format.setDayType(DayRepresentationType.YEAR);
	        	format.setShowMillis(true);
	        	format.setSeparaterCharacters(".,/:");
	        	format.setDayPadding(true);
	        	break;
	        case 4: // 11:59:59 am
	        	format.setBaseFormat(DateTimeType.TIME);
	        	// Overrides the 24-hour setting made before the switch; only cases 4 and 5 use a
	        	// 12-hour clock.
	        	format.setHourFormat(HourRepresentationType.AS_12);
	        	format.setHourPadding(true);
	        	format.setShowSecond(false);
	            break;
	        case 5: // 11:59:59 am
	        	format.setBaseFormat(DateTimeType.TIME);
	        	format.setHourFormat(HourRepresentationType.AS_12);
	        	format.setHourPadding(true);
	            format.setShowMillis(true);
	        break;
	    	default:
        }

        return format;
    }

    /**
     * Creates one empty CellCurrencyFormat per name in val2, then, if prefs is given and there are
     * at least NUMBER_CUSTOM_CURRENCY_FORMAT slots, fills slot i from the node
     * options/currency/val2[i]. For example, five names read five nodes; four names leave four
     * slots with null fields. A null or empty val2 leaves mCustomCurrencyFormats as it was.
     */
    public void loadCustomCurrencyFormat(Preferences prefs, String[] val2) {
        if (val2 != null && val2.length > 0) {
            mCustomCurrencyFormats = new CellCurrencyFormat[val2.length];
            for (int i=0; i<val2.length; i++) {
                mCustomCurrencyFormats[i] = new CellCurrencyFormat();
            }
        }
        if (prefs != null && prefs != null && mCustomCurrencyFormats != null && mCustomCurrencyFormats.length >= NUMBER_CUSTOM_CURRENCY_FORMAT) {
            // Preferences.node creates a missing node rather than failing, so an absent format
            // name yields a node with no keys and readCustomCurrencyFormat then stores empty
            // strings.
            Preferences rootPref = prefs.node("options");
            Preferences psNode = rootPref.node("currency");
            for (int i=0; i<val2.length; i++) {
                Preferences fmtNode = psNode.node(val2[i]);
                readCustomCurrencyFormat(fmtNode, mCustomCurrencyFormats[i]);
            }
        }
    }

    /**
     * Every key falls back to the empty string, so after this call none of the five fields is
     * null.
     */
    public static void readCustomCurrencyFormat(Preferences fmtNode, CellCurrencyFormat fmt) {
        fmt.allPrefix = fmtNode.get("all_val_prefix", "");
        fmt.allSuffix = fmtNode.get("all_val_suffix", "");
        fmt.negPrefix = fmtNode.get("neg_val_prefix", "");
        fmt.negSuffix = fmtNode.get("neg_val_suffix", "");
        fmt.separator = fmtNode.get("decimal_separator", "");
    }

    /**
     * Returns the internal array itself, or null if no formats were loaded; getCellCurrencyFormats
     * returns the same array.
     */
    public CellCurrencyFormat[] getCustomCurrencyFormats() {
        return mCustomCurrencyFormats;
    }

    /**
     * Clears only the name caches; custom currency formats stay loaded.
     */
    public void reset() {
        mNumberNames = null;
        mDateNames = null;
        mTimeNames = null;
        mCurrencyNames = null;
    }

    public int getNumberCount() {
        return NUMBER_COUNT;
    }

    public int getDateCount() {
        return DATE_COUNT;
    }

    public int getTimeCount() {
        return TIME_COUNT;
    }
    
    public int getCurrencyCount() {
        return CURRENCY_COUNT;
    }

    /**
     * Counts non-null slots; loadCustomCurrencyFormat fills every slot it creates, so this is the
     * array length once loaded and 0 before any load.
     */
    public int getCustomCurrencyCount() {
        int count = 0;
        if (mCustomCurrencyFormats != null) {
            for (CellCurrencyFormat cur : mCustomCurrencyFormats) {
                if (cur != null) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Builds a positive and a negative sample joined by the colon label. The separator field is
     * used as a resource key, not as literal text, and an empty one falls back to sCurrencyPeriod.
     * With symbol X, separator D, colon C, negative label N, allPrefix "$", negPrefix "(",
     * negSuffix ")" and empty suffix, the result is "$XDXXX C N($XDXXX)".
     */
    public String getFormattedCustomCurrencyString(CellCurrencyFormat fmt) {
        String separator = sCurrencyPeriod;
        if (fmt.separator != null && fmt.separator.length() > 0) {
            separator = PTResUtil.getString(fmt.separator);
        }

        StringBuffer buf = new StringBuffer();
        buf.append(fmt.allPrefix);
        buf.append(sCurrencySymbol);
        buf.append(separator);
        buf.append(sCurrencySymbol).append(sCurrencySymbol).append(sCurrencySymbol);
        buf.append(fmt.allSuffix);
        buf.append(" ").append(sCurrencyColon).append(" ");
        buf.append(sCurrencyNegative);
        // The negative half wraps the whole positive body, negPrefix before allPrefix and
        // negSuffix after allSuffix.
        buf.append(fmt.negPrefix);
        buf.append(fmt.allPrefix);
        buf.append(sCurrencySymbol);
        buf.append(separator);
        buf.append(sCurrencySymbol).append(sCurrencySymbol).append(sCurrencySymbol);
        buf.append(fmt.allSuffix);
        buf.append(fmt.negSuffix);
        return buf.toString();
    }

    /**
     * Same array as getCustomCurrencyFormats, not a copy.
     */
    public CellCurrencyFormat[] getCellCurrencyFormats() {
        return mCustomCurrencyFormats;
    }
}
