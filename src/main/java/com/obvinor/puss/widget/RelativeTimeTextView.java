package com.obvinor.puss.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvinor.puss.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows how long ago its reference time (milliseconds) was, e.g. "刚刚", "5分钟前", "3小时前",
 * "2天前", and the date after a month; the wording is kept current once a minute while shown.
 * relative_time_prefix and relative_time_suffix wrap the wording; reference_time sets the time in
 * a layout.
 */
public class RelativeTimeTextView extends TextView {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * Negative means no time is set yet; until one is, updateText leaves the text as it is.
     */
    private long referenceTime = -1;
    private String prefix = "";
    private String suffix = "";

    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            updateText();
            // Posts itself again, so the count keeps moving each minute while the view stays
            // attached.
            postDelayed(this, MINUTE);
        }
    };

    public RelativeTimeTextView(Context context) {
        this(context, null);
    }

    public RelativeTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RelativeTimeTextView);
        String p = a.getString(R.styleable.RelativeTimeTextView_relative_time_prefix);
        String s = a.getString(R.styleable.RelativeTimeTextView_relative_time_suffix);
        String ref = a.getString(R.styleable.RelativeTimeTextView_reference_time);
        a.recycle();
        prefix = p == null ? "" : p;
        suffix = s == null ? "" : s;
        if (ref != null) {
            try {
                setReferenceTime(Long.parseLong(ref));
            } catch (NumberFormatException e) {
                // Not a number of milliseconds: the text stays as the layout wrote it.
            }
        }
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
        updateText();
    }

    private void updateText() {
        if (referenceTime < 0) {
            return;
        }
        setText(prefix + relativeTime(referenceTime, System.currentTimeMillis()) + suffix);
    }

    /**
     * Integer division rounds down: 150,000 ms ago gives "2分钟前", 47 hours gives "1天前". A time in
     * the future gives "刚刚". From 30 days on, the date is formatted in the device's time zone.
     */
    static String relativeTime(long time, long now) {
        long ago = now - time;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY) {
            return ago / HOUR + "小时前";
        } else if (ago < 30 * DAY) {
            return ago / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed first, so attaching again never queues a second updater. The first refresh after
        // attaching comes a minute later.
        removeCallbacks(updater);
        postDelayed(updater, MINUTE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the refresh, so no update is left posted for a detached view.
        removeCallbacks(updater);
        super.onDetachedFromWindow();
    }
}
