/*
 * Stand-in for org.chromium.base.ThreadUtils of Chromium's base library (shipped inside Crosswalk,
 * which is not served): runs a task on the UI (main) thread.
 */
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {
    }

    /** Runs r at once when called on the UI thread, otherwise posts it there. */
    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sUiHandler.post(r);
        }
    }
}
