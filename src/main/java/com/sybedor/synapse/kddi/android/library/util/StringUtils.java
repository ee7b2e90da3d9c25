/*
 * String checks and date-parsing helpers. The parsers return epoch milliseconds and fall back to
 * the caller's default on empty or unparseable input instead of throwing.
 */
package com.sybedor.synapse.kddi.android.library.util;

import android.text.format.Time;
import android.util.TimeFormatException;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StringUtils {

    private StringUtils() {

    }


    public static long getTime(String dateString, long defaultTime) {
        if (StringUtils.isNullOrEmpty(dateString)) {
            return defaultTime;
        }

        Time time = new Time();
        try {
            // parse3339 expects RFC 3339 text. toMillis(true) below converts the result while
            // ignoring the daylight-saving flag.
            time.parse3339(dateString);
        }
        catch (TimeFormatException e) {
            return defaultTime;
        }

        return time.toMillis(true);
    }

    public static boolean hasNullOrEmpty(String... inStrings) {
        // A null array counts as containing a null entry. A zero-length array returns false
        // because the loop never runs.
        if (inStrings == null) {
            return true;
        }

        for (String item : inStrings) {
            if (StringUtils.isNullOrEmpty(item)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNullOrEmpty(String inString) {
        return inString == null || inString.length() < 1;
    }

    private static long parse339Eclair(String dateString, long defaultTime) {
        Time time = new Time();
        try {
            // Index 19 is the first character after the 19-character "yyyy-MM-ddTHH:mm:ss" prefix,
            // and shorter input throws IndexOutOfBoundsException, which returns the default. With
            // a '+' or '-' offset, ".000" is inserted there, so "...:ss+09:00" becomes
            // "...:ss.000+09:00".
            String sub = String.valueOf(dateString.charAt(19));
            if (sub.equals("+") || sub.equals("-")) {
                // insert milliseconds before the zone offset
                StringBuilder sb = new StringBuilder();
                sb.append(dateString);
                sb.insert(19, ".000");
                dateString = sb.toString();
            }
            else if (sub.equals("Z")) {
                // UTC, parsed as is
            }
            else {
                // unknown
                return defaultTime;
            }
            // parse
            time.parse3339(dateString);
        }
        catch (IndexOutOfBoundsException e) {
            return defaultTime;
        }
        catch (TimeFormatException e) {
            return defaultTime;
        }
        return time.toMillis(true);
    }

    public static long parseExpiresDateString(String dateString, long defaultTime) {
        if (StringUtils.isNullOrEmpty(dateString)) {
            return defaultTime;
        }
        // Expects HTTP-style dates with English day and month abbreviations and a zone, as in
        // Expires headers. Fixing Locale.ENGLISH keeps parsing independent of the device locale.
        DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        Date date = null;
        try {
            date = format.parse(dateString);
        }
        catch (ParseException e) {
            return defaultTime;
        }
        return (null == date) ? defaultTime : date.getTime();
    }

    public static String nullToEmpty(String in) {
        if (in == null) {
            return "";
        }
        return in;
    }

}
