// Stand-in for eu.inmite.android.lib.dialogs.DatePickerDialogFragment of the styled-dialogs
// library (not served by a registry): a title over a date picker and two buttons; a button tells
// the IDateDialogListener (target fragment, else activity) the request code and the picked date.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickerDialogFragment extends BaseDialogFragment {

    private static final String ARG_DATE = "date";

    private DatePicker datePicker;

    public static DatePickerDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new DatePickerDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        Bundle args = getArguments();
        builder.setTitle(args.getCharSequence(BaseDialogBuilder.ARG_TITLE));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(args.getLong(ARG_DATE, System.currentTimeMillis()));
        datePicker = new DatePicker(getActivity());
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        builder.setView(datePicker);
        CharSequence positive = args.getCharSequence(BaseDialogBuilder.ARG_POSITIVE_BUTTON);
        if (positive != null) {
            builder.setPositiveButton(positive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IDateDialogListener listener = findListener(IDateDialogListener.class);
                    if (listener != null) {
                        listener.onPositiveButtonClicked(getRequestCode(), getDate());
                    }
                    dismiss();
                }
            });
        }
        CharSequence negative = args.getCharSequence(BaseDialogBuilder.ARG_NEGATIVE_BUTTON);
        if (negative != null) {
            builder.setNegativeButton(negative, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IDateDialogListener listener = findListener(IDateDialogListener.class);
                    if (listener != null) {
                        listener.onNegativeButtonClicked(getRequestCode(), getDate());
                    }
                    dismiss();
                }
            });
        }
        return builder;
    }

    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar.getTime();
    }

    public static class DatePickerDialogBuilder extends BaseDialogBuilder<DatePickerDialogBuilder> {

        DatePickerDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, DatePickerDialogFragment.class);
        }

        public DatePickerDialogBuilder setDate(Date date) {
            mArgs.putLong(ARG_DATE, date.getTime());
            return this;
        }

        /**
         * A date has no hour to show, so this changes nothing.
         */
        public DatePickerDialogBuilder set24hour(boolean is24hour) {
            return this;
        }
    }
}
