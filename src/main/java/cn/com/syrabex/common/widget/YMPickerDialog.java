/*
 * Adapts DatePickerDialog to a year-month choice. It uses the spinner-style Holo light dialog
 * theme, forwards the chosen date to its own listener interface, and hides the platform's day
 * field where that view is found.
 */
package cn.com.syrabex.common.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

/** A date picker that asks for a year and a month only. */
public class YMPickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }

    public YMPickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener::onDateSet, year, month, day);
        // getIdentifier returns 0 when the platform has no such id; then, or when the view isn't
        // found, the day field stays visible.
        int dayId = context.getResources().getIdentifier("day", "id", "android");
        View dayField = dayId == 0 ? null : getDatePicker().findViewById(dayId);
        if (dayField != null) {
            dayField.setVisibility(View.GONE);
        }
    }

    /**
     * The month is zero-based, as in DatePicker.
     */
    public void updateStartDate(int year, int month, int day) {
        updateDate(year, month, day);
    }
}
