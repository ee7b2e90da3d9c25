package app.model

import app.model2.LicenseId
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A book's licence lets it be read only between its start and end dates: an expired licence and
 * one that has not started yet are refused.
 */
@RunWith(RobolectricTestRunner::class)
class LicenseExpiryTest {

    private fun license(startDate: String, endDate: String) =
        License(LicenseId(1), ItemId(10L), "content-1", "0_1_A", startDate, endDate)

    @Test
    fun expiredLicenceIsRefused() {
        assertFalse(license("20000101", "20010101").isWithinValidPeriod())
    }

    @Test
    fun licenceNotStartedYetIsRefused() {
        val future = license("29990101", "29991231")
        assertFalse(future.isWithinValidPeriod())
        assertFalse(future.hasStarted())
    }

    @Test
    fun licenceWithinItsPeriodIsAccepted() {
        val current = license("20000101", "29991231")
        assertTrue(current.isWithinValidPeriod())
        assertTrue(current.hasStarted())
    }
}
