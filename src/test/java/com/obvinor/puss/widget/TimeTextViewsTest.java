/*
 * Drives TimeRemainTextView and RelativeTimeTextView inside a Robolectric activity and checks the
 * Chinese text they show. The views cover a verification countdown that ticks by seconds and calls
 * its listener once, and a sale countdown shown as days, hours, minutes and seconds that ends with
 * a fixed label. They also cover relative wording of a past time, with a suffix taken from an XML
 * attribute. The countdowns advance only when the test idles the main looper, so no real waiting
 * happens.
 */
package com.obvinor.puss.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;

import com.obvinor.puss.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// The app's own Application class is not built yet; these views need none of it.
@Config(application = android.app.Application.class)
public class TimeTextViewsTest {

    /**
     * A created, started and resumed activity gives the views a window to sit in and a main looper
     * to post their ticks on.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void verificationCountdownTicksAndFinishesOnce() {
        TimeRemainTextView view = new TimeRemainTextView(activity);
        activity.setContentView(view);
        final int[] finished = {0};
        view.setRegisterRemain(true);
        view.setiTimeRemainListener(new TimeRemainTextView.ITimeRemainListener() {
            @Override
            public void timeFinish() {
                finished[0]++;
            }
        });
        // The end is three seconds after now, so the first text counts 3 seconds.
        view.start(System.currentTimeMillis(), System.currentTimeMillis() + 3000);
        assertEquals("3秒后重新获取", view.getText().toString());
        // One second of looper time gives exactly one tick.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("2秒后重新获取", view.getText().toString());
        // Five more seconds run well past the end; the count then shows that the finish fired only
        // once.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, finished[0]);
        // Finishing leaves the text to the listener, which sets the button's own label.
        assertEquals("1秒后重新获取", view.getText().toString());
    }

    @Test
    public void saleCountdownShowsDaysAndEnds() {
        TimeRemainTextView view = new TimeRemainTextView(activity);
        activity.setContentView(view);
        // (26 * 60 + 3) * 60 + 4 = 93784 seconds, which is 1 day, 02 hours, 03 minutes and 04
        // seconds, as the next assert expects.
        long left = ((26 * 60 + 3) * 60 + 4) * 1000L;
        view.start(7, System.currentTimeMillis() + left);
        assertEquals("1天02小时03分04秒", view.getText().toString());
        // Idling the whole remaining time reaches the end of the countdown.
        ShadowLooper.idleMainLooper(left, TimeUnit.MILLISECONDS);
        assertEquals("已结束", view.getText().toString());
    }

    @Test
    public void relativeTimeWording() {
        // The suffix given here is appended to every wording checked below.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.relative_time_suffix, "更新").build();
        RelativeTimeTextView view = new RelativeTimeTextView(activity, attrs);
        long now = System.currentTimeMillis();
        long minute = 60 * 1000L;
        view.setReferenceTime(now - 10 * 1000L);
        assertEquals("刚刚更新", view.getText().toString());
        view.setReferenceTime(now - 5 * minute);
        assertEquals("5分钟前更新", view.getText().toString());
        view.setReferenceTime(now - 3 * 60 * minute);
        assertEquals("3小时前更新", view.getText().toString());
        view.setReferenceTime(now - 2 * 24 * 60 * minute);
        assertEquals("2天前更新", view.getText().toString());
        // At 40 days the wording falls back to a full date, formatted in the default locale and
        // time zone as the expected string is.
        view.setReferenceTime(now - 40L * 24 * 60 * minute);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now - 40L * 24 * 60 * minute)) + "更新",
                view.getText().toString());
    }
}
