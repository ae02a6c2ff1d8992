package com.sahandrc.calendar;

import co.belrotro.analyza.app.Helper.sPersianCalender;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Stand-in for the sahandrc PersianCalendar: one day, set by its Persian (Solar Hijri) date, that
 * tells its weekday name and its week of the year. It converts through the app's own
 * sPersianCalender, so both always agree on a date. A new one holds today.
 */
public class PersianCalendar {
    /**
     * Saturday first, the names exactly as ncUtils.persianWeekDays holds them.
     */
    private static final String[] persianWeekDays = {"\u0634\u0646\u0628\u0647" , "\u06cc\u06a9\u200c\u0634\u0646\u0628\u0647" , "\u062f\u0648\u0634\u0646\u0628\u0647" , "\u0633\u0647\u200c\u0634\u0646\u0628\u0647" ,"\u0686\u0647\u0627\u0631\u0634\u0646\u0628\u0647" , "\u067e\u0646\u062c\u200c\u0634\u0646\u0628\u0647" , "\u062c\u0645\u0639\u0647"};

    private final GregorianCalendar gregorian = new GregorianCalendar();
    protected int persianYear;
    protected int persianMonth;
    protected int persianDay;

    public PersianCalendar() {
        readGregorian();
    }

    /**
     * month is 1-based. Out-of-range values roll over, as in a lenient Calendar: month 13 is
     * Farvardin of the next year and day 0 the last day of the month before.
     */
    public void setPersianDate(int year, int month, int day) {
        year += Math.floorDiv(month - 1, 12);
        month = Math.floorMod(month - 1, 12) + 1;
        // sPersianCalender starts every Persian year on day 80 of Gregorian year + 621 (20 or 21
        // March).
        gregorian.clear();
        gregorian.set(Calendar.YEAR, year + 621);
        gregorian.set(Calendar.DAY_OF_YEAR, 80 + dayOfYear(month, day) - 1);
        readGregorian();
    }

    public String getPersianWeekDayName() {
        return persianWeekDays[gregorian.get(Calendar.DAY_OF_WEEK) % 7];
    }

    /**
     * Week of the Persian year, weeks starting on Saturday: week 1 holds 1 Farvardin.
     */
    public int getWeekYear() {
        int fromSaturday = gregorian.get(Calendar.DAY_OF_WEEK) % 7;
        return (dayOfYear(persianMonth, persianDay) - fromSaturday + 5) / 7 + 1;
    }

    /**
     * Months 1-6 have 31 days, the rest 30 (Esfand 29 or 30).
     */
    private static int dayOfYear(int month, int day) {
        return (month <= 6 ? (month - 1) * 31 : 186 + (month - 7) * 30) + day;
    }

    private void readGregorian() {
        sPersianCalender.SHAMSIDATE date = sPersianCalender.MiladiToShamsi(gregorian.get(Calendar.MONTH) + 1,
                gregorian.get(Calendar.DAY_OF_MONTH), gregorian.get(Calendar.YEAR));
        persianYear = date.iYear;
        persianMonth = date.iMonth;
        persianDay = date.iDay;
    }
}
