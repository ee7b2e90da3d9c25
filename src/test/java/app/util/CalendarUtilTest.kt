package app.util

import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The server's date strings and the date rules built on them: the formats parseDateString reads
 * (in Japan time), the month-granular grace period, same-day checks in Japan time, and the
 * unix-time helpers of DateUtils.
 */
class CalendarUtilTest {

    private fun jst(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0, second: Int = 0): Long =
        Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).apply {
            clear()
            set(year, month - 1, day, hour, minute, second)
        }.timeInMillis

    @Test
    fun parsesEachServerFormatInJapanTime() {
        assertEquals(jst(2024, 3, 5), CalendarUtil.parseDateString("20240305")!!.timeInMillis)
        assertEquals(jst(2024, 3, 5), CalendarUtil.parseDateString("2024-03-05")!!.timeInMillis)
        assertEquals(jst(2024, 3, 5, 13, 4, 59), CalendarUtil.parseDateString("20240305130459")!!.timeInMillis)
        assertEquals(jst(2024, 3, 5, 13, 4, 59), CalendarUtil.parseDateString("20240305 13:04:59")!!.timeInMillis)
        assertEquals(jst(2024, 3, 5, 13, 4, 59), CalendarUtil.parseDateString("2024-03-05 13:04:59")!!.timeInMillis)
        // 22 characters: only the first 19 are read
        assertEquals(jst(2024, 3, 5, 13, 4, 59), CalendarUtil.parseDateString("2024-03-05 13:04:59.12")!!.timeInMillis)
    }

    @Test
    fun missingOrUnknownDatesGiveNull() {
        assertNull(CalendarUtil.parseDateString(null))
        assertNull(CalendarUtil.parseDateString(""))
        assertNull(CalendarUtil.parseDateString("2024030"))
    }

    @Test
    fun gracePeriodCountsWholeMonths() {
        val start = jst(2024, 1, 15, 10, 0)
        // Two months after a start on 15 January last until the end of March
        assertTrue(CalendarUtil.isWithinGracePeriod(jst(2024, 3, 31, 23, 59), start, 2))
        assertFalse(CalendarUtil.isWithinGracePeriod(jst(2024, 4, 1, 0, 0), start, 2))
    }

    @Test
    fun sameDayIsDecidedInJapanTime() {
        // 23:30 and 00:30 JST of the next day fall on one UTC day but on two days in Japan
        assertFalse(CalendarUtil.isSameDay(jst(2024, 3, 5, 23, 30), jst(2024, 3, 6, 0, 30)))
        assertTrue(CalendarUtil.isSameDay(jst(2024, 3, 5, 0, 0), jst(2024, 3, 5, 23, 59)))
        assertTrue(CalendarUtil.isSameMonth(jst(2024, 3, 1), jst(2024, 3, 31)))
        assertFalse(CalendarUtil.isSameMonth(jst(2024, 3, 31), jst(2025, 3, 31)))
    }

    @Test
    fun unixTimesOfDayStarts() {
        val noon = (jst(2024, 3, 5, 12, 0) / 1000).toInt()
        assertEquals((jst(2024, 3, 5) / 1000).toInt(), DateUtils.dayStartUnix(noon))
        assertEquals((jst(2024, 3, 6) / 1000).toInt(), DateUtils.nextDayStart(noon))
        assertEquals((jst(2024, 3, 5, 13, 4, 59) / 1000).toInt(), DateUtils.parseDateTime("2024-03-05 13:04:59"))
    }
}
