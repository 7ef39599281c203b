package com.obvinor.puss.chat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateUtils;

import java.util.Calendar;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

/**
 * Helpers of the chat screens: message times, the loading spinner, small checks.
 */
public class MessageUtils {

    /**
     * A message time as the chat lists show it: the time of day for today, the date for another
     * day of this year, the date with the year for older ones.
     */
    public static String formatTimeStampString(Context context, long when) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(when);
        Calendar now = Calendar.getInstance();
        // FORMAT_ABBREV_ALL shortens month and weekday names. FORMAT_NO_NOON_MIDNIGHT prints a
        // clock time instead of "noon" or "midnight".
        int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;
        // The year is checked first, because the same DAY_OF_YEAR in another year is not today.
        // Both calendars use the device's default time zone.
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(context, when, flags);
    }

    /** The installed version name, "" when unknown. */
    public static String getAppVersionNumber(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True for a non-empty run of digits, such as a city given by its code. */
    public static boolean isNumeric(String text) {
        // Signs, spaces, decimal points and "" all give false.
        return text != null && text.matches("[0-9]+");
    }

    public static DialogFragment loadShow(FragmentActivity activity) {
        // The spinner cannot be dismissed by touching outside it. The caller keeps the returned
        // dialog and passes it to loadDismiss.
        return ProgressDialogFragment.createBuilder(activity, activity.getSupportFragmentManager())
                .setMessage("加载中...")
                .setCancelableOnTouchOutside(false)
                .show();
    }

    /** Takes null (no spinner shown); a second dismiss of one dialog does nothing. */
    public static void loadDismiss(DialogFragment dialog) {
        if (dialog != null) {
            // Allowing state loss means a dismiss after the activity has saved its state does not
            // throw.
            dialog.dismissAllowingStateLoss();
        }
    }
}
