package app.util

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The sales status of an item from the server's is_available flag, its sales period and its
 * emergency-stop period, at a given time.
 */
class SalesStatusCheckerTest {

    private val now = CalendarUtil.parseDateString("2024-06-15 12:00:00")!!.timeInMillis

    private fun status(isAvailable: Int?, from: String?, to: String?, stopFrom: String? = null, stopTo: String? = null) =
        SalesStatusChecker.resolveStatus(isAvailable, from, to, stopFrom, stopTo, now)

    @Test
    fun availableItems() {
        assertEquals(SalesStatus.AVAILABLE, status(1, "20240101", "20241231"))
        // The stop window wins over the sales window
        assertEquals(SalesStatus.SALES_STOP, status(1, "20240101", "20241231", "20240610", "20240620"))
        // Outside its sales window, or without one, an available flag still means the sale ended
        assertEquals(SalesStatus.SALES_END, status(1, "20240101", "20240301"))
        assertEquals(SalesStatus.SALES_END, status(1, null, null))
    }

    @Test
    fun itemsNotFlaggedAvailable() {
        assertEquals(SalesStatus.SALES_END, status(0, "20240101", "20240301"))
        assertEquals(SalesStatus.SALES_STOP, status(0, "20240101", "20241231", "20240610", "20240620"))
        assertEquals(SalesStatus.EMERGENCY_SALES_STOP, status(0, "20240101", "20241231", "20240701", "20240720"))
        assertEquals(SalesStatus.EMERGENCY_SALES_STOP, status(null, "20240101", "20241231"))
    }
}
