/*
 * Adds one listener to the date wheel and hands it a Date each time any column comes to rest.
 */
package com.norlevex.wistomapp.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Calendar;
import java.util.Date;

/**
 * Date wheel that reports each date it comes to rest on.
 */
public class CustomPicker extends WheelDatePicker {
    private OnDateSelectedListener listener;

    public CustomPicker(Context context) {
        this(context, null);
    }

    public CustomPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Builds a Date at midnight of the chosen day. clear() drops the time fields, and the month is
     * made zero-based for Calendar, so year 2024, month 3, day 15 becomes 15 March 2024 00:00 in
     * the default time zone. Nothing is built while no listener is set.
     */
    @Override
    protected void onDateChanged() {
        if (listener != null) {
            Calendar date = Calendar.getInstance();
            date.clear();
            date.set(getCurrentYear(), getCurrentMonth() - 1, getCurrentDay());
            listener.onDateSelected(this, date.getTime());
        }
    }

    public interface OnDateSelectedListener {
        void onDateSelected(CustomPicker picker, Date date);
    }
}
