/*
 * Checks three helpers: the query string that RequestParams builds, the date and countdown text
 * from TimeUtils, and how the static EventBus hands a post from another thread to the main looper.
 * Each test calls the helper directly and asserts on its output. The bus test registers a
 * subscriber and removes it in a finally block, because the bus is reached through static calls.
 */
package com.obvinor.puss.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.obvinor.puss.common.model.RequestParams;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * The query strings every GET is built from, the times the lists and event pages show, and the
 * bus that carries the jobs' answers from OkHttp's threads to the screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreUtilTest {

    @Test
    public void queryStringKeepsFirstOrderReplacesRepeatedKeysAndEncodes() {
        RequestParams params = new RequestParams();
        assertEquals("", params.getParamString());
        params.put("uid", "7");
        params.put("content", "猫 & co=1");
        // A null value is left out of the expected string, so "device" never appears in it.
        params.put("device", null);
        // A reused instance (GroupInfoJob, PussClient's pname) replaces the value in place.
        params.put("uid", "8");
        // Keys keep the order of their first put, and "uid" holds its second value. The space
        // becomes "+", "&" and "=" are percent-escaped, and the CJK character becomes its three
        // UTF-8 bytes.
        assertEquals("uid=8&content=%E7%8C%AB+%26+co%3D1", params.getParamString());
    }

    @Test
    public void datesAndCountdown() {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the milliseconds and every other field, so the formatted moment depends
        // only on the set() call.
        c.clear();
        c.set(2015, Calendar.JUNE, 30, 18, 5, 0);
        assertEquals("06月30日", TimeUtils.parseDate(c.getTimeInMillis()));
        assertEquals("2015年06月30日", TimeUtils.parseDate2(c.getTimeInMillis()));

        long oneSecond = 1000, oneHour = 3600 * oneSecond;
        // The 999 extra milliseconds are cut off rather than rounded up, so the result stays at 05
        // seconds.
        assertEquals("03:04:05", TimeUtils.parseTime(3 * oneHour + 4 * 60 * oneSecond + 5 * oneSecond + 999));
        // 51 hours is 2 days and 3 hours, so the days go into a prefix and the clock part starts
        // again at 03.
        assertEquals("2天03:04:05", TimeUtils.parseTime(51 * oneHour + 4 * 60 * oneSecond + 5 * oneSecond));
        // A negative span is shown as zero, not as a negative countdown.
        assertEquals("00:00:00", TimeUtils.parseTime(-1));
    }

    /**
     * A subscriber that records the last string posted to it and whether it ran on the main
     * looper.
     */
    public static class Screen {
        String received;
        boolean onMain;

        @Subscribe
        public void answer(String event) {
            received = event;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Test
    public void postFromAWorkerThreadReachesTheScreenOnTheMainThread() throws Exception {
        Screen screen = new Screen();
        EventBus.register(screen);
        try {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBus.post("done");
                }
            });
            worker.start();
            worker.join();
            // After join() the worker has finished posting, yet nothing has arrived, which shows
            // the delivery is queued on the main looper.
            assertEquals(null, screen.received);
            // Running the main looper's queue is what delivers the queued post.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("done", screen.received);
            assertTrue(screen.onMain);
        } finally {
            EventBus.unregister(screen);
        }
    }
}
