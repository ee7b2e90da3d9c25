/*
 * Converts between UNIX seconds held as Int, Calendar and Date, and formats times with the
 * Japanese locale and the Tokyo time zone. The day-boundary helpers chain unixToCalendar or
 * currentCalendar, then optionally subtractDays, then truncateToDay, then toUnixTimeChecked.
 * subtractDays and truncateToDay change the calendar they are given and return that same object,
 * so each chain must start from a fresh calendar. formatTimeAgo turns a calendar into a relative
 * Japanese label.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
    /**
     * Builds a new formatter on every call; the two private fields below each keep one instance
     * for reuse.
     */
    fun createFormat(pattern: String): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.JAPAN).apply {
            timeZone = TimeZone.getTimeZone("Asia/Tokyo")
        }

    private val compactFormat = createFormat("yyyyMMddHHmmss")

    private val underscoreFormat = createFormat("yyyyMMdd_HH_mm_ss")

    // 指定時刻の次の日0:00:00時刻
    fun nextDayStart(time: Int): Int =
        toUnixTimeChecked(truncateToDay(subtractDays(unixToCalendar(time), -1)))

    fun currentCalendar(): Calendar = CalendarUtil.toCalendar(System.currentTimeMillis())

    fun currentUnixTime(): Int = toUnixTimeChecked(currentCalendar())

    // 指定時刻の当日0:00:00時刻
    fun dayStartUnix(time: Int): Int = toUnixTimeChecked(truncateToDay(unixToCalendar(time)))

    fun subtractDays(calendar: Calendar, pastDay: Int): Calendar =
        calendar.apply { add(Calendar.DATE, -pastDay) }

    // 現在時刻からpastDay数前の0:00:00時刻
    fun pastDayStartUnix(pastDay: Int): Int =
        toUnixTimeChecked(truncateToDay(subtractDays(currentCalendar(), pastDay)))

    fun formatTimeAgo(calendar: Calendar): String {
        val present = System.currentTimeMillis()
        // A time in the future counts as zero difference, so it falls to the minutes branch and
        // shows 0分前.
        val difference = if (present > calendar.timeInMillis) {
            present - calendar.timeInMillis
        } else {
            0L
        }

        return when {
            // 1週間以上前
            difference >= 604800000L -> {
                val fmt = createFormat("yyyy/MM/dd")
                fmt.format(calendar.time)
            }

            // 1日以上前
            difference >= 86400000L -> {
                // The clone keeps the caller's calendar from being moved. Days are counted from
                // that day's midnight, with hours, minutes and seconds zeroed and milliseconds
                // kept: an event at 20:00 seen at 02:00 two calendar days later is 30 hours old,
                // but yields 50 / 24 = 2 and shows 2日前.
                val pastCal = calendar.clone() as Calendar
                with(pastCal) {
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                }
                val diff = (present - pastCal.timeInMillis) / 86400000L
                "${diff}日前"
            }

            // 1時間以上前
            difference >= 3600000L -> {
                // Counts whole hours, truncated, so 150 minutes gives 2時間前.
                val diff = difference / 3600000L
                "${diff}時間前"
            }

            else -> {
                val diff = difference / 60000L
                "${diff}分前"
            }
        }
    }

    // 現在時刻の当日0:00:00時刻
    fun todayStartUnix(): Int = toUnixTimeChecked(truncateToDay(currentCalendar()))

    fun truncateToDay(calendar: Calendar): Calendar =
        calendar.apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

    fun unixToDate(unixTime: Int): Date = Date(unixTime * 1000L)

    fun unixToCalendar(unixTime: Int): Calendar =
        CalendarUtil.toCalendar(unixTime * 1000L)

    fun calendarToUnixTime(calendar: Calendar): Int =
        (calendar.timeInMillis / 1000L).toInt()

    fun toUnixTime(calendar: Calendar): Int =
        calendarToUnixTime(calendar)

    fun toUnixTimeChecked(calendar: Calendar): Int =
        calendarToUnixTime(calendar)

    fun parseDateTime(dateTime19char: String): Int {
        // Only 19-character strings are accepted. If parsing fails and returns a null calendar,
        // the result is the current time rather than an error.
        if (dateTime19char.length != 19) {
            throw IllegalArgumentException("dateTime19char is not Date")
        }
        val calendar = CalendarUtil.parseDateString(dateTime19char)
        return if (calendar != null) {
            toUnixTime(calendar)
        } else {
            toUnixTime(currentCalendar())
        }
    }

    fun formatCompact(time: Date): String = compactFormat.format(time)

    fun formatWithUnderscore(time: Date): String = underscoreFormat.format(time)
}

/**
 * タイムライン取得の下限日時(UNIX時間・秒)
 *
 * The later of this last update time and the display lower limit: entries older than the display
 * range are never fetched again, and after a sync only newer entries are asked for.
 */
fun Int.toUnixTimeForTimeline(displayLowerLimitUnixTime: Int): Int =
    maxOf(this, displayLowerLimitUnixTime)
