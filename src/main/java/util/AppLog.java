package util;

import android.util.Log;

/**
 * Log of the OIDC client (LOLa): method entry and exit and the steps between, under one tag.
 */
public final class AppLog {

    private static final String TAG = "LOLa";

    private AppLog() {
    }

    public static void enter(String message) {
        Log.v(TAG, "enter " + caller() + " " + message);
    }

    public static void exit(String message) {
        Log.v(TAG, "exit " + caller() + " " + message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    private static String caller() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // [0] caller(), [1] enter/exit, [2] the logged method
        return trace.length > 2 ? trace[2].getClassName() + "#" + trace[2].getMethodName() : "";
    }
}
