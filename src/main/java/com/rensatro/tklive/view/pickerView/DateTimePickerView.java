/*
 * Three NumberPicker wheels pick a day, hour and minute between startDate and endDate. Each setter
 * and each wheel change updates selectedDate and then calls refresh. refresh clamps the three
 * dates into order and rebuilds every wheel's range, labels and value. The hour and minute wheels
 * narrow only on the first and last day. All stored Calendars are clones truncated to the minute,
 * so callers' objects are never kept or exposed.
 */
package com.rensatro.tklive.view.pickerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择：日期、时、分三列滚轮，可选范围在开始与结束时间之间
 */
public class DateTimePickerView extends LinearLayout {
    /**
     * Indexed by DAY_OF_WEEK - 1, since Calendar numbers Sunday as 1.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private final NumberPicker dayPicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private Calendar startDate;
    private Calendar endDate;
    private Calendar selectedDate;

    public DateTimePickerView(Context context) {
        this(context, null);
    }

    public DateTimePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Weights give the day column half the width and each time column a quarter.
        dayPicker = addPicker(2);
        hourPicker = addPicker(1);
        minutePicker = addPicker(1);

        // By default the range runs from now to the same minute one year later, with now selected.
        startDate = truncate(Calendar.getInstance());
        endDate = (Calendar) startDate.clone();
        endDate.add(Calendar.YEAR, 1);
        selectedDate = (Calendar) startDate.clone();

        dayPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            Calendar day = dayAt(newVal);
            // Keeps the selected hour and minute; refresh clamps them if the new day is the first
            // or last and they fall outside its limits.
            selectedDate.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            refresh();
        });
        hourPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selectedDate.set(Calendar.HOUR_OF_DAY, newVal);
            refresh();
        });
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            selectedDate.set(Calendar.MINUTE, newVal);
            refresh();
        });
        refresh();
    }

    private NumberPicker addPicker(float weight) {
        NumberPicker picker = new NumberPicker(getContext());
        // Blocks focus on the picker's inner text field, so values can only be scrolled, not
        // typed.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    public void setStartDate(@NonNull Calendar date) {
        startDate = truncate(date);
        refresh();
    }

    public void setEndDate(@NonNull Calendar date) {
        endDate = truncate(date);
        refresh();
    }

    public void setSelectedDate(@NonNull Calendar date) {
        selectedDate = truncate(date);
        refresh();
    }

    @NonNull
    public Calendar getSelectedDate() {
        return (Calendar) selectedDate.clone();
    }

    /** 精确到分钟 */
    private static Calendar truncate(Calendar date) {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private Calendar dayAt(int index) {
        Calendar day = (Calendar) startDate.clone();
        day.add(Calendar.DAY_OF_MONTH, index);
        return day;
    }

    /**
     * 把选中时间限制在范围内，再刷新三列的范围与选中项
     */
    private void refresh() {
        // Order matters: end is first raised to start, then selected is clamped into the range,
        // guaranteeing every value set below lies within its wheel.
        if (endDate.before(startDate)) endDate = (Calendar) startDate.clone();
        if (selectedDate.before(startDate)) selectedDate = (Calendar) startDate.clone();
        if (selectedDate.after(endDate)) selectedDate = (Calendar) endDate.clone();

        // 日期
        int dayCount = 1;
        while (!sameDay(dayAt(dayCount - 1), endDate)) dayCount++;
        String[] days = new String[dayCount];
        int selectedDay = 0;
        for (int i = 0; i < dayCount; i++) {
            Calendar day = dayAt(i);
            days[i] = String.format(Locale.CHINA, "%d月%d日 %s", day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH), WEEK_DAYS[day.get(Calendar.DAY_OF_WEEK) - 1]);
            if (sameDay(day, selectedDate)) selectedDay = i;
        }
        setRange(dayPicker, 0, dayCount - 1, days, selectedDay);

        // 小时：开始、结束当天受限
        boolean firstDay = sameDay(selectedDate, startDate);
        boolean lastDay = sameDay(selectedDate, endDate);
        // E.g. start 10:25 with a same-day selection gives hours 10 to 23, or up to endDate's hour
        // if that is also the same day.
        int minHour = firstDay ? startDate.get(Calendar.HOUR_OF_DAY) : 0;
        int maxHour = lastDay ? endDate.get(Calendar.HOUR_OF_DAY) : 23;
        int hour = selectedDate.get(Calendar.HOUR_OF_DAY);
        setRange(hourPicker, minHour, maxHour, labels(minHour, maxHour, "时"), hour);

        // 分钟：开始、结束的那个小时受限
        int minMinute = firstDay && hour == minHour ? startDate.get(Calendar.MINUTE) : 0;
        int maxMinute = lastDay && hour == maxHour ? endDate.get(Calendar.MINUTE) : 59;
        setRange(minutePicker, minMinute, maxMinute, labels(minMinute, maxMinute, "分"),
                selectedDate.get(Calendar.MINUTE));
    }

    private static String[] labels(int min, int max, String unit) {
        // Labels are zero-padded to two digits, one per value from min to max inclusive.
        String[] labels = new String[max - min + 1];
        for (int i = min; i <= max; i++) {
            labels[i - min] = String.format(Locale.CHINA, "%02d%s", i, unit);
        }
        return labels;
    }

    private static void setRange(NumberPicker picker, int min, int max, String[] labels, int value) {
        // 改变范围前先清空显示文字，否则长度不符会越界
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(labels);
        picker.setValue(value);
    }
}
