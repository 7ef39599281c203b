package com.obvinor.puss.common.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The app's Otto bus, whose @Subscribe methods the screens carry. Jobs post from OkHttp's threads,
 * so a post made off the main thread is handed to the main thread and subscribers may touch views.
 * (EventBus.getDefault() elsewhere is greenrobot's bus, a different one.)
 */
public class EventBus {
    /**
     * ThreadEnforcer.ANY lets register and post run on any thread. Delivery on the main thread
     * comes from post below, not from Otto.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void post(final Object event) {
        // On the main thread the event is delivered before post returns. From other threads it is
        // queued, so it arrives after events posted directly on the main thread meanwhile.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    BUS.post(event);
                }
            });
        }
    }
}
