package ir.hamsaa.persiandatepicker.util;

/**
 * Stand-in for the hamsaa date picker's PersianCalendar: a Persian date whose year, month
 * (1-based) and day can be read. It shares the conversion of the sahandrc stand-in.
 */
public class PersianCalendar extends com.sahandrc.calendar.PersianCalendar {
    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }
}
