/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): AsyncTask helper.
 * Written from the app's callers.
 */
package com.app.tanklib.util;

import android.os.AsyncTask;

public class AsyncTaskUtil {

    /** Cancels the task (interrupting it) unless it is null or finished. */
    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }
}
