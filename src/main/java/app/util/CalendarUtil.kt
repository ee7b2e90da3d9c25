/*
 * Date helpers that by default read instants in the Asia/Tokyo zone, whatever the device zone is.
 * toCalendar turns epoch milliseconds into a Calendar whose fields the comparison methods check,
 * and parseDateString reads several fixed-length layouts by character position. The parse and
 * format methods share the two formatter fields, so their strings are Tokyo wall-clock time.
 */
package app.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object CalendarUtil {
    /** Asia/Tokyo */
    @JvmField
    val TIME_ZONE_JST: TimeZone = TimeZone.getTimeZone("Asia/Tokyo")

    /** 日時フォーマット */
    @JvmField
    val DATE_TIME_FORMAT: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).apply {
            // Without this the formatter would use the device's default zone, and the same string
            // would map to different instants on differently configured devices.
            timeZone = TIME_ZONE_JST
        }

    /** 日時フォーマット 日時が / で区切られる日時 */
    @JvmField
    val SLASH_DATE_TIME_FORMAT: SimpleDateFormat =
        SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN).apply {
            timeZone = TIME_ZONE_JST
        }

    /**
     * 指定年月まで期間内かどうかを判定
     *
     * @param currentDate 現在日時(ミリ秒)
     * @param targetDate  対象日時(ミリ秒)
     * @param month       指定月数
     * @param timeZone    タイムゾーン
     *
     * @return trueの場合は期間内 / falseの場合は期間外
     */
    fun isWithinGracePeriod(currentDate: Long, targetDate: Long, month: Int, timeZone: TimeZone = TIME_ZONE_JST): Boolean {
        val currentCal = toCalendar(currentDate, timeZone)
        val targetCalendar = toCalendar(targetDate, timeZone)
        targetCalendar.add(Calendar.MONTH, month)
        currentCal[Calendar.MILLISECOND] = 0
        targetCalendar[Calendar.MILLISECOND] = 0
        currentCal[Calendar.SECOND] = 0
        targetCalendar[Calendar.SECOND] = 0
        currentCal[Calendar.MINUTE] = 0
        targetCalendar[Calendar.MINUTE] = 0
        currentCal[Calendar.HOUR_OF_DAY] = 0
        targetCalendar[Calendar.HOUR_OF_DAY] = 0
        // Months are added before this reset, and in a lenient Calendar day 0 rolls back to the
        // last day of the previous month; both sides get the same treatment, so the comparison
        // reduces to year and month only.
        currentCal[Calendar.DAY_OF_MONTH] = 0
        targetCalendar[Calendar.DAY_OF_MONTH] = 0
        // Calendar ordering uses the instant; e.g. a target on the 20th with month = 2 lands two
        // months later, a current date anywhere in that month compares equal and gives true, and
        // one in the following month gives false.
        return currentCal <= targetCalendar
    }

    /**
     * 現在日時以前の日時かチェックする
     *
     * @param time 値
     *
     * @return 現在日時以前であればtrueを返す
     */
    fun isBeforeNow(time: Long): Boolean {
        val currentCal = Calendar.getInstance()
        val targetCal = Calendar.getInstance()
        targetCal.timeInMillis = time
        // Only the raw millisecond values are compared, so zones play no part, and a time equal to
        // the current millisecond returns false.
        return targetCal.timeInMillis < currentCal.timeInMillis
    }

    /**
     * 2時点の日付が同日であるかチェックする
     *
     * @param time1 時間1
     * @param time2 時間2
     * @param timeZone    タイムゾーン
     *
     * @return trueの場合は同日である / falseの場合は異なる日付
     */
    fun isSameDay(time1: Long, time2: Long, timeZone: TimeZone = TIME_ZONE_JST): Boolean {
        val cal1 = toCalendar(time1, timeZone)
        val cal2 = toCalendar(time2, timeZone)
        // Fields are read in timeZone, so two instants on one UTC day can still count as different
        // days in Tokyo, and the other way round.
        return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                cal1[Calendar.DAY_OF_YEAR] == cal2[Calendar.DAY_OF_YEAR]
    }

    /**
     * 2時点の日付が同月であるかチェックする
     *
     * @param time1 時間1
     * @param time2 時間2
     * @param timeZone    タイムゾーン
     *
     * @return trueの場合は同月である / falseの場合は異なる月付
     */
    fun isSameMonth(time1: Long, time2: Long, timeZone: TimeZone = TIME_ZONE_JST): Boolean {
        val cal1 = toCalendar(time1, timeZone)
        val cal2 = toCalendar(time2, timeZone)
        return cal1[Calendar.YEAR] == cal2[Calendar.YEAR] &&
                cal1[Calendar.MONTH] == cal2[Calendar.MONTH]
    }

    /**
     * タイムゾーンから指定時間のカレンダーオブジェクトを生成する
     *
     * @param time 時間
     * @param timeZone  タイムゾーン
     *
     * @return タイムゾーン対応カレンダーオブジェクト
     */
    fun toCalendar(time: Long, timeZone: TimeZone = TIME_ZONE_JST): Calendar {
        val calendar = Calendar.getInstance()

        calendar.timeZone = timeZone
        calendar.timeInMillis = time

        return calendar
    }

    /**
     * 文字列を日付に変換
     *
     * @param strDate 文字列
     * @param timeZone タイムゾーン
     *
     * @return Calendarオブジェクト<br></br>
     * 変換失敗時、strDateがnullの時はnullを返す
     */
    fun parseDateString(strDate: String?, timeZone: TimeZone = TIME_ZONE_JST): Calendar? {
        if (strDate == null) return null
        val calendar = Calendar.getInstance(timeZone)
        // clear leaves the time fields at zero, so date-only layouts yield midnight at the start
        // of that day in timeZone.
        calendar.clear()
        // Leniency off means values such as month 13 are not rolled over; the Calendar throws
        // IllegalArgumentException once its time is computed, which is when the caller reads it,
        // not here, while non-digits fail here in toInt with NumberFormatException.
        calendar.isLenient = false
        return when (strDate.length) {
            6 -> {
                // yyMMdd takes its century from the current year in timeZone: 2024 / 100 * 100 =
                // 2000, so "99" becomes 2099, never 1999.
                calendar.set(
                    Calendar.getInstance(timeZone)[Calendar.YEAR] / 100 * 100 + strDate.substring(0, 2).toInt(),        // yy
                    strDate.substring(2, 4).toInt() - 1,    // MM
                    strDate.substring(4, 6).toInt()         // dd
                )
                calendar
            }
            8 -> {
                calendar.set(
                    strDate.substring(0, 4).toInt(),        // yyyy
                    strDate.substring(4, 6).toInt() - 1,    // MM
                    strDate.substring(6, 8).toInt()         // dd
                )
                calendar
            }
            // yyyy?MM?dd: the characters at positions 4 and 7 are skipped unchecked, so "-", "/"
            // or "." separators all work.
            10 -> {
                calendar.set(
                    strDate.substring(0, 4).toInt(),        // yyyy
                    strDate.substring(5, 7).toInt() - 1,    // MM
                    strDate.substring(8, 10).toInt()        // dd
                )
                calendar
            }
            // For a 17-character "yyyyMMdd HH:mm:ss" the hour substring starts with the space, so
            // toInt fails and the catch rereads the time past the separators; a 17-character
            // string whose first 14 characters are digits is read by the first attempt, and its
            // last three characters are ignored.
            14, 17 -> {
                try {
                    calendar.set(
                        strDate.substring(0, 4).toInt(),        // yyyy
                        strDate.substring(4, 6).toInt() - 1,    // MM
                        strDate.substring(6, 8).toInt(),        // dd
                        strDate.substring(8, 10).toInt(),       // HH
                        strDate.substring(10, 12).toInt(),      // mm
                        strDate.substring(12, 14).toInt()       // ss
                    )
                } catch (e: NumberFormatException) {
                    // 時刻部分が区切り文字を含む形式 (yyyyMMdd HH:mm:ss)
                    calendar.set(
                        strDate.substring(0, 4).toInt(),        // yyyy
                        strDate.substring(4, 6).toInt() - 1,    // MM
                        strDate.substring(6, 8).toInt(),        // dd
                        strDate.substring(9, 11).toInt(),       // HH
                        strDate.substring(12, 14).toInt(),      // mm
                        strDate.substring(15, 17).toInt()       // ss
                    )
                }
                calendar
            }
            // yyyy-MM-dd HH:mm:ss is read by position with the separators unchecked; for 22
            // characters, everything after index 19 is ignored.
            19, 22 -> {
                calendar.set(
                    strDate.substring(0, 4).toInt(),        // yyyy
                    strDate.substring(5, 7).toInt() - 1,    // MM
                    strDate.substring(8, 10).toInt(),       // dd
                    strDate.substring(11, 13).toInt(),      // HH
                    strDate.substring(14, 16).toInt(),      // mm
                    strDate.substring(17, 19).toInt()       // ss
                )
                calendar
            }
            else -> {
                // Any other length, the empty string included, yields null instead of throwing.
                null
            }
        }
    }

    /**
     * 文字列を日時(yyyy-MM-dd HH:mm:ss)に変換
     *
     * @param strDate 文字列
     *
     * @return ミリ秒（変換失敗時は-1を返す）
     */
    @JvmStatic
    fun parseDateTime(strDate: String): Long {
        // The pattern has no milliseconds, so parsed results are always multiples of 1000, and -1
        // can only mean the parse failed.
        var dateTime: Long = -1L
        try {
            dateTime = DATE_TIME_FORMAT.parse(strDate)?.time ?: -1L
        } catch (pe: Exception) {
            pe.printStackTrace()
        }
        return dateTime
    }

    /**
     * 文字列を日時(yyyy/MM/dd HH:mm:ss)に変換
     *
     * @param strDate 文字列
     *
     * @return ミリ秒（変換失敗時は-1を返す）
     */
    @JvmStatic
    fun parseSlashDateTime(strDate: String): Long {
        var dateTime = -1L
        try {
            dateTime = SLASH_DATE_TIME_FORMAT.parse(strDate)?.time ?: -1L
        } catch (pe: Exception) {
            pe.printStackTrace()
        }
        return dateTime
    }

    /**
     * Calendarオブジェクトをyyyy-MM-dd HH:mm:ss形式に変換する
     *
     * @param calendar Calendarオブジェクト
     *
     * @return yyyy-MM-dd HH:mm:ss形式の文字列
     */
    @JvmStatic
    fun formatDateTime(calendar: Calendar): String {
        // The calendar's own zone is ignored, and its instant is always written as Tokyo time.
        return DATE_TIME_FORMAT.format(calendar.time)
    }

    /**
     * Calendarオブジェクトをformat形式に変換する
     *
     * @param calendar Calendarオブジェクト
     * @param format  フォーマット
     *
     * @return format形式の文字列
     */
    fun formatCalendar(calendar: Calendar, format: String): String? {
        try {
            // A new formatter on each call allows any pattern; an invalid pattern throws
            // IllegalArgumentException, which is logged and turned into null.
            val sdf = SimpleDateFormat(format, Locale.JAPAN).apply { timeZone = TIME_ZONE_JST }
            return sdf.format(calendar.time)
        } catch (e: Exception) {
            LogUtils.printError(Throwable("CalendarUtil#convertCalendarToString $e"))
        }
        return null
    }

    /**
     * RFC3339フォーマットのString型からCalendarオブジェクトへ変換する
     *
     * @param rfc3339 RFC3339フォーマットの日時
     *
     * @return 日本時間のカレンダーオブジェクト（変換失敗時はnullを返す）
     */
    fun parseRfc3339(rfc3339: String): Calendar? {
        try {
            val calendar = Calendar.getInstance(TIME_ZONE_JST)
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HHmmss.SSSZ", Locale.JAPAN)
            // Removing every colon makes both the time and the offset fit the pattern, e.g.
            // "T12:34:56.789+09:00" becomes "T123456.789+0900". The '.' is a literal, so input
            // without fractional seconds fails and returns null.
            val date = formatter.parse(rfc3339.replace(":", ""))
            if (date != null) {
                // The Calendar's zone is Tokyo, so its fields give Tokyo time whatever offset the
                // input carried.
                calendar.time = date
                return calendar
            }
        } catch (e: ParseException) {
            LogUtils.printError(Throwable("CalendarUtil#fromRfc3339StringToCalendar $e"))
        }

        return null
    }
}
