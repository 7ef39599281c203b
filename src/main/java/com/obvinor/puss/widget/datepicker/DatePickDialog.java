/*
 * Shows a themed dialog whose date picker starts at the given date, or at the current moment when
 * that is null. On OK it builds a Date from the picker's year, month and day, passes it to the
 * registered listener both as a yyyy-MM-dd string and as a Date, then closes. Cancel only closes.
 */
package com.obvinor.puss.widget.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvinor.puss.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog for picking a date.
 */
public class DatePickDialog extends Dialog implements View.OnClickListener {

    private DatePicker datePicker;
    private Button okBtn;
    private Button cacelBtn;
    private TextView title;
    private String dialogTitle;

    public interface IDatePicker {
        void datePicked(String dateDesc, Date date);
    }

    private Date date;
    private IDatePicker iDatePicker;

    public void setiDatePicker(IDatePicker iDatePicker) {
        this.iDatePicker = iDatePicker;
    }

    /**
     * The content view must be set before setUpViews runs, because the findViewById calls there
     * need the inflated layout.
     */
    public DatePickDialog(Context context, String title, Date date) {
        super(context, R.style.AiTheme_Light);
        setContentView(R.layout.dialog_date_picker);
        dialogTitle = title;
        this.date = date;
        if (this.date == null) {
            this.date = new Date();
        }
        setUpViews();
    }

    private void setUpViews() {
        datePicker = (DatePicker) findViewById(R.id.datePicker);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        datePicker.setCalendar(cal);

        title = (TextView) findViewById(R.id.tv_date_picker_title);
        // An empty or null title falls back to the fixed default prompt text.
        if (TextUtils.isEmpty(dialogTitle)) {
            title.setText("请选择日期");
        } else {
            title.setText(dialogTitle);
        }
        okBtn = (Button) findViewById(R.id.btn_date_ok);
        okBtn.setOnClickListener(this);
        cacelBtn = (Button) findViewById(R.id.btn_date_cancel);
        cacelBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_date_ok:
                // The calendar starts at the moment of the click, so the result keeps that time of
                // day; only year, month and day come from the picker.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, datePicker.getYear());
                c.set(Calendar.MONTH, datePicker.getMonth());
                c.set(Calendar.DATE, datePicker.getDay());
                // With no listener set, the choice is dropped but the dialog still closes.
                if (iDatePicker != null) {
                    iDatePicker.datePicked(getDate(c.getTime()), c.getTime());
                }
                dismiss();
                break;
            case R.id.btn_date_cancel:
                dismiss();
                break;
        }
    }


    /**
     * Builds a new formatter on each call, using the default locale and time zone, with a
     * four-digit year and zero-padded month and day.
     */
    public String getDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }
}
