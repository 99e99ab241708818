/*
 * Lays out three equal-width scroll columns of labels for year, month and day, and turns each
 * column's selected position back into a number. One shared listener rebuilds the day column when
 * the year or month column settles, then calls onDateChanged for subclasses. The constructor fills
 * the columns and then selects today's date.
 */
package com.norlevex.wistomapp.widget.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.norlevex.wistomapp.widget.ScrollPickerView;
import com.norlevex.wistomapp.widget.StringScrollPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Date wheel: year, month and day columns side by side. It opens on today; the day column follows
 * the length of the chosen month.
 */
public class WheelDatePicker extends LinearLayout {
    /**
     * Position 0 of the year column is this year, so year = MIN_YEAR + position. For example, 2000
     * sits at position 100. The column ends at the current year.
     */
    private static final int MIN_YEAR = 1900;

    private final StringScrollPicker yearPicker;
    private final StringScrollPicker monthPicker;
    private final StringScrollPicker dayPicker;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Calendar today = Calendar.getInstance();
        yearPicker = addColumn(range(MIN_YEAR, today.get(Calendar.YEAR), "年"));
        monthPicker = addColumn(range(1, 12, "月"));
        dayPicker = addColumn(range(1, 31, "日"));
        // Only a year or month change rebuilds the days, using the real length of that month:
        // February 2024 gives 29 labels, February 2023 gives 28. clear() and day 1 keep other
        // fields and stray day values out of the Calendar the length is read from.
        ScrollPickerView.OnSelectedListener listener = new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView picker, int position) {
                if (picker != dayPicker) {
                    Calendar month = Calendar.getInstance();
                    month.clear();
                    month.set(getCurrentYear(), getCurrentMonth() - 1, 1);
                    dayPicker.setData(range(1, month.getActualMaximum(Calendar.DAY_OF_MONTH), "日"));
                }
                onDateChanged();
            }
        };
        yearPicker.setOnSelectedListener(listener);
        monthPicker.setOnSelectedListener(listener);
        dayPicker.setOnSelectedListener(listener);
        // The setters take a one-based month, matching getCurrentMonth. Calendar.MONTH is
        // zero-based, hence the + 1.
        setSelectedYear(today.get(Calendar.YEAR));
        setSelectedMonth(today.get(Calendar.MONTH) + 1);
        setSelectedDay(today.get(Calendar.DAY_OF_MONTH));
    }

    public int getCurrentYear() {
        return MIN_YEAR + yearPicker.getSelectedPosition();
    }

    public int getCurrentMonth() {
        return monthPicker.getSelectedPosition() + 1;
    }

    public int getCurrentDay() {
        return dayPicker.getSelectedPosition() + 1;
    }

    public void setSelectedYear(int year) {
        yearPicker.setSelectedPosition(year - MIN_YEAR);
    }

    public void setSelectedMonth(int month) {
        monthPicker.setSelectedPosition(month - 1);
    }

    public void setSelectedDay(int day) {
        dayPicker.setSelectedPosition(day - 1);
    }

    /**
     * Called after any column comes to rest on an item.
     */
    protected void onDateChanged() {
    }

    private StringScrollPicker addColumn(List<String> items) {
        StringScrollPicker picker = new StringScrollPicker(getContext());
        picker.setData(items);
        // Width 0 with weight 1 gives each of the three columns a third of the row.
        addView(picker, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return picker;
    }

    /**
     * Both ends are included: range(1, 12, "月") gives 12 labels from "1月" to "12月". If from is
     * greater than to, the list is empty.
     */
    private static List<String> range(int from, int to, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i + unit);
        }
        return list;
    }
}
