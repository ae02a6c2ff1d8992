/*
 * Shows the picker as NumberPicker wheels in an AlertDialog and converts between its 1-based month
 * and the 0-based month callers use; the library instead draws its own Material calendar and year
 * list.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.util.PersianCalendar;

/**
 * Stand-in for the persianmaterialdatetimepicker DatePickerDialog: a support DialogFragment that
 * lets the user pick a Persian date within a year range and gives it to its listener, with the
 * month 0-based. It shows the same wheels as the hamsaa picker stand-in.
 */
public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;
    private int minYear = 1;
    private int maxYear = 9999;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    public void setYearRange(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PersianCalendar initDate = new PersianCalendar();
        initDate.setPersianDate(year, monthOfYear + 1, dayOfMonth);
        return new PersianDatePickerDialog(getActivity())
                .setInitDate(initDate)
                .setMinYear(minYear)
                .setMaxYear(maxYear)
                .setListener(new Listener() {
                    @Override
                    public void onDateSelected(PersianCalendar date) {
                        listener.onDateSet(DatePickerDialog.this, date.getPersianYear(), date.getPersianMonth() - 1, date.getPersianDay());
                    }

                    @Override
                    public void onDisimised() {
                    }
                })
                .create();
    }
}
