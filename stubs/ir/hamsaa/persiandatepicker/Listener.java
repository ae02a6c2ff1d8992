package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Stand-in for the hamsaa date picker's listener: told the picked date, or that the picker was
 * closed without one.
 */
public interface Listener {
    void onDateSelected(PersianCalendar persianCalendar);

    void onDisimised();
}
