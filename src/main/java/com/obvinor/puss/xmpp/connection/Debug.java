package com.obvinor.puss.xmpp.connection;

import android.util.Log;

public class Debug {
    private static final String TAG = "GB.Debug";

    /** Runs the task, logging rather than passing on a runtime exception from it. */
    public static void wrapExceptions(Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            Log.e(TAG, "exception in wrapped task", e);
        }
    }
}
