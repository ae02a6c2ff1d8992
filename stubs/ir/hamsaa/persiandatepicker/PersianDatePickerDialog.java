/*
 * Builds the dialog from three plain NumberPicker wheels in a LinearLayout, where the hamsaa
 * library inflates its own picker layout; the month wheel shows the numbers 1 to 12, and the
 * typeface reaches only the buttons.
 */
package ir.hamsaa.persiandatepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Stand-in for the hamsaa PersianDatePickerDialog: a dialog with year, month (1-12) and day
 * wheels that gives the picked Persian date to its listener. The day wheel follows the length of
 * the chosen month; the today button moves the wheels to today without closing.
 */
public class PersianDatePickerDialog {
    private final Context context;
    private String positiveButtonString = "تأیید";
    private String negativeButtonString = "انصراف";
    private String todayButtonString = "امروز";
    private boolean todayButtonVisible = false;
    private PersianCalendar initDate = new PersianCalendar();
    private int minYear = 1;
    private int maxYear = 9999;
    private Integer actionTextColor = null;
    private Typeface typeface = null;
    private Listener listener;

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setPositiveButtonString(String positiveButtonString) {
        this.positiveButtonString = positiveButtonString;
        return this;
    }

    public PersianDatePickerDialog setNegativeButton(String negativeButtonString) {
        this.negativeButtonString = negativeButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButton(String todayButtonString) {
        this.todayButtonString = todayButtonString;
        return this;
    }

    public PersianDatePickerDialog setTodayButtonVisible(boolean todayButtonVisible) {
        this.todayButtonVisible = todayButtonVisible;
        return this;
    }

    public PersianDatePickerDialog setInitDate(PersianCalendar initDate) {
        this.initDate = initDate;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public PersianDatePickerDialog setActionTextColor(int actionTextColor) {
        this.actionTextColor = actionTextColor;
        return this;
    }

    public PersianDatePickerDialog setTypeFace(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        Dialog dialog = create();
        dialog.show();
    }

    /**
     * Builds the dialog unshown, so that a DialogFragment can hold it.
     */
    public Dialog create() {
        final NumberPicker year = wheel(minYear, maxYear);
        final NumberPicker month = wheel(1, 12);
        final NumberPicker day = wheel(1, 31);
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Day 0 of the next month is the last day of this one.
                PersianCalendar last = new PersianCalendar();
                last.setPersianDate(year.getValue(), month.getValue() + 1, 0);
                day.setMaxValue(last.getPersianDay());
            }
        };
        year.setOnValueChangedListener(monthLength);
        month.setOnValueChangedListener(monthLength);
        showDate(initDate, year, month, day, monthLength);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(android.view.Gravity.CENTER);
        wheels.addView(year);
        wheels.addView(month);
        wheels.addView(day);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(wheels)
                .setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PersianCalendar picked = new PersianCalendar();
                        picked.setPersianDate(year.getValue(), month.getValue(), day.getValue());
                        listener.onDateSelected(picked);
                    }
                })
                .setNegativeButton(negativeButtonString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDisimised();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onDisimised();
                    }
                });
        if (todayButtonVisible)
            builder.setNeutralButton(todayButtonString, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                    Button button = dialog.getButton(which);
                    if (button == null)
                        continue;
                    if (typeface != null)
                        button.setTypeface(typeface);
                    if (actionTextColor != null)
                        button.setTextColor(actionTextColor);
                }
                if (todayButtonVisible) {
                    // Set here rather than on the builder, so that a tap does not close the dialog.
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDate(new PersianCalendar(), year, month, day, monthLength);
                        }
                    });
                }
            }
        });
        return dialog;
    }

    private NumberPicker wheel(int min, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        return wheel;
    }

    private static void showDate(PersianCalendar date, NumberPicker year, NumberPicker month, NumberPicker day,
                                 NumberPicker.OnValueChangeListener monthLength) {
        year.setValue(date.getPersianYear());
        month.setValue(date.getPersianMonth());
        monthLength.onValueChange(month, 0, 0);
        day.setValue(date.getPersianDay());
    }
}
