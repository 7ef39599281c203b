/*
 * Inflates a layout holding three NumberPickers and keeps the day wheel's maximum in step with the
 * year and month wheels: a change on either of those, or a setCalendar call, recomputes the
 * month's length. The getters read the wheels directly.
 */
package com.obvinor.puss.widget.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.obvinor.puss.R;

import java.util.Calendar;

/**
 * Three wheels for year, month and day. getMonth is zero-based, as Calendar.MONTH; the day wheel
 * follows the length of the chosen month.
 */
public class DatePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    /**
     * Labels for month values 0..11, shown one-based.
     */
    private static final String[] MONTHS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.date_picker, this, true);
        yearPicker = (NumberPicker) findViewById(R.id.date_year);
        monthPicker = (NumberPicker) findViewById(R.id.date_month);
        dayPicker = (NumberPicker) findViewById(R.id.date_day);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        yearPicker.setMinValue(1900);
        // Years run from 1900 to a century past the current year, fixed when the view is built.
        yearPicker.setMaxValue(thisYear + 100);
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(MONTHS);
        dayPicker.setMinValue(1);
        // Only year and month are listened to, since the day never changes the month's length.
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        setCalendar(Calendar.getInstance());
    }

    public void setCalendar(Calendar calendar) {
        // Year and month must be set and updateDays run before the day, or a day such as 31 could
        // fall outside the previous month's range.
        yearPicker.setValue(calendar.get(Calendar.YEAR));
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        updateDays();
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDay() {
        return dayPicker.getValue();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        updateDays();
    }

    private void updateDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        // For year 2024 and month 1 (February) this gives 29; NumberPicker lowers a current day
        // that lies above the new maximum.
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
