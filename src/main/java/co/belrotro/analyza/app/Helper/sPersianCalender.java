/*
 * Converts a Gregorian month, day and year into a year, month and day in a calendar whose first
 * six months have 31 days and whose remaining months have 30. MiladiToShamsi turns the date into a
 * day-of-year number and then splits it at fixed thresholds, using MiladiIsLeap for the current
 * and previous year.
 */
package co.belrotro.analyza.app.Helper;

public class sPersianCalender {
    public static class SHAMSIDATE {
        public int iYear;
        public int iMonth;
        public int iDay;
    }

    /**
     * Parameters come in month, day, year order. Month must be 1 to 12, since it indexes the
     * tables directly.
     */
    public static sPersianCalender.SHAMSIDATE MiladiToShamsi(int iMiladiMonth, int iMiladiDay, int iMiladiYear) {
        // Cumulative days before each month; the leap table adds one from March onward.
        int[] iMiladiDaysUntilMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304,
                334};
        int[] iMiladiDaysUntilMonthLeap = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274,
                305, 335};

        SHAMSIDATE ret = new SHAMSIDATE();
        int iShamsiYear = 0;
        int iShamsiMonth = 0;
        int iShamsiDay = 0;

        int iDayOfYear = 0;
        int iDaysDiffShamsiMiladiSamePersian = 79;
        if (MiladiIsLeap(iMiladiYear)) {
            iDayOfYear = iMiladiDaysUntilMonthLeap[iMiladiMonth - 1] + iMiladiDay;
        } else {
            iDayOfYear = iMiladiDaysUntilMonth[iMiladiMonth - 1] + iMiladiDay;
        }

        int iDaysDiffShamsiMiladiOldPersian = 0;
        // Dates before the year boundary are counted from the previous year, whose leap status
        // sets the offset.
        if (MiladiIsLeap(iMiladiYear - 1))
            iDaysDiffShamsiMiladiOldPersian = 11;
        else
            iDaysDiffShamsiMiladiOldPersian = 10;

        if (iDayOfYear > iDaysDiffShamsiMiladiSamePersian) {
            iDayOfYear -= iDaysDiffShamsiMiladiSamePersian;
            if (iDayOfYear <= 186) {
                // Example: 21 March 2023, a non-leap year, gives 59+21=80, minus 79 = 1, which
                // yields month 1, day 1, year 1402.
                switch (iDayOfYear % 31) {
                    case 0:
                        iShamsiMonth = iDayOfYear / 31;
                        iShamsiDay = 31;
                        break;
                    default:
                        iShamsiMonth = (iDayOfYear / 31) + 1;
                        iShamsiDay = (iDayOfYear % 31);
                        break;
                }
                iShamsiYear = iMiladiYear - 621;
            } else {
                // 186 is six 31-day months, so counting resumes at month 7.
                iDayOfYear -= 186;
                switch (iDayOfYear % 30) {
                    case 0:
                        iShamsiMonth = (iDayOfYear / 30) + 6;
                        iShamsiDay = 30;
                        break;
                    default:
                        iShamsiMonth = (iDayOfYear / 30) + 7;
                        iShamsiDay = (iDayOfYear % 30);
                        break;
                }
                iShamsiYear = iMiladiYear - 621;
            }
        } else {
            //from 1 Jan to ~20 march
            iDayOfYear += iDaysDiffShamsiMiladiOldPersian;
            // Example: 1 January 2023 gives 1+10=11, which yields month 10, day 11, year 1401.
            switch (iDayOfYear % 30) {
                case 0:
                    iShamsiMonth = (iDayOfYear / 30) + 9;
                    iShamsiDay = 30;
                    break;
                default:
                    iShamsiMonth = (iDayOfYear / 30) + 10;
                    iShamsiDay = (iDayOfYear % 30);
                    break;
            }
            iShamsiYear = iMiladiYear - 622;
        }

        ret.iYear = iShamsiYear;
        ret.iMonth = iShamsiMonth;
        ret.iDay = iShamsiDay;
        return ret;

    }

    public static boolean MiladiIsLeap(int
                                               iY) {
        // Years divisible by 4 are leap years, except century years that are not divisible by 400.
        if (((iY % 100 != 0) && (iY % 4 == 0)) || ((iY % 100 == 0) && (iY % 400 == 0))) {
            return true;
        } else {
            return false;
        }
    }
}
