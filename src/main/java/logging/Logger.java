package logging;

import android.util.Log;

import java.util.Locale;

/**
 * The app's debug log. Every method is static and takes a printf format with its arguments
 * ("%s", "%d" ...); a message given without arguments is written as it is, so a '%' in it is safe.
 * The lines go to logcat under the tag "Logger".
 */
public final class Logger {
    private static final String TAG = "Logger";

    /**
     * The shared logger, for the callers that write {@code Logger.DEFAULT.debug(...)}; the methods
     * are the same static ones.
     */
    public static final Logger DEFAULT = new Logger();

    private Logger() {
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            // A format that does not fit its arguments is written as it is.
            return format;
        }
    }

    public static void log(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void warn(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, format(format, args));
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void error(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /** Writes the throwable with its stack trace at debug level. */
    public static void trace(Throwable t) {
        Log.d(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }
}
