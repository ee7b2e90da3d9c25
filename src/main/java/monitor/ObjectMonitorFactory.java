/*
 * Makes ObjectMonitor's package-private constructor reachable from other packages, returning a new
 * instance on each call.
 */
package monitor;

import android.content.Context;

/**
 * Makes the application's ObjectMonitor.
 */
public final class ObjectMonitorFactory {
    private ObjectMonitorFactory() {
    }

    public static ObjectMonitor create(Context context) {
        return new ObjectMonitor();
    }
}
