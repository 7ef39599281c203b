package com.obvinor.puss.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Countdown text to an end time: "59秒后重新获取" on the buttons that request a verification code
 * (setRegisterRemain), "重新发送(59)" on the resend button (setResendRemain), else days, hours,
 * minutes and seconds left ("1天02小时03分04秒"), which turns into "已结束". When the time is
 * up the listener's timeFinish runs. Remaining time is the end time minus the device clock.
 */
public class TimeRemainTextView extends TextView {

    public interface ITimeRemainListener {
        void timeFinish();
    }

    private ITimeRemainListener iTimeRemainListener;
    private boolean registerRemain;
    private boolean resendRemain;
    private long deadline;
    private boolean running;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public TimeRemainTextView(Context context) {
        this(context, null);
    }

    public TimeRemainTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setiTimeRemainListener(ITimeRemainListener iTimeRemainListener) {
        this.iTimeRemainListener = iTimeRemainListener;
    }

    public void setRegisterRemain(boolean registerRemain) {
        this.registerRemain = registerRemain;
    }

    public void setResendRemain(boolean resendRemain) {
        this.resendRemain = resendRemain;
    }

    /**
     * Counts down to endTime (milliseconds). id names the countdown for the caller (a request
     * time, an event id); a later start replaces the running countdown whatever its id.
     */
    public void start(long id, long endTime) {
        // From here on the count follows the uptime clock, which a change of the device's date
        // does not move.
        deadline = SystemClock.elapsedRealtime() + endTime - System.currentTimeMillis();
        // Drops the pending tick of an earlier countdown, so only one chain of ticks runs.
        removeCallbacks(ticker);
        running = true;
        tick();
    }

    private void tick() {
        // A tick left over after finishing, or before any start, does nothing.
        if (!running) {
            return;
        }
        long remain = deadline - SystemClock.elapsedRealtime();
        if (remain <= 0) {
            // Cleared before the listener runs, so timeFinish fires once per countdown. The
            // register and resend forms keep their last text.
            running = false;
            if (!registerRemain && !resendRemain) {
                setText("已结束");
            }
            if (iTimeRemainListener != null) {
                iTimeRemainListener.timeFinish();
            }
            return;
        }
        // Whole seconds, rounded up, so the first second shown is the full count.
        long seconds = (remain + 999) / 1000;
        setText(format(seconds));
        // Waits until the shown second runs out. With 2,300 ms left it shows 3, then ticks again
        // after 2,300 - 2,000 = 300 ms and shows 2.
        postDelayed(ticker, remain - (seconds - 1) * 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Catches up on the time spent off the window, finishing if it ran out meanwhile.
        removeCallbacks(ticker);
        // Has no effect unless a countdown is running.
        tick();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    private String format(long seconds) {
        if (registerRemain) {
            return seconds + "秒后重新获取";
        }
        if (resendRemain) {
            return "重新发送(" + seconds + ")";
        }
        // 93,784 seconds gives "1天02小时03分04秒".
        return String.format("%d天%02d小时%02d分%02d秒", seconds / 86400, seconds / 3600 % 24,
                seconds / 60 % 60, seconds % 60);
    }
}
