package com.obvinor.puss.common.util;

import android.os.AsyncTask;

/**
 * Runs AsyncTasks on the shared thread pool, so one slow task (a download, a database read) does
 * not hold up the others as it would on AsyncTask's serial executor.
 */
public class AsyncTaskExecutor {

    @SafeVarargs
    public static <P, G, R> AsyncTask<P, G, R> executeConcurrently(AsyncTask<P, G, R> task, P... params) {
        // executeOnExecutor must be called on the main thread and only once per task. A second run
        // of the same task throws.
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
