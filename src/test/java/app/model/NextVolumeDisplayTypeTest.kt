package app.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/**
 * The order of the new-volume list (recommended new books or new books of followed series), as
 * the order dialog and the saved screen state carry it.
 */
class NextVolumeDisplayTypeTest {

    @Test
    fun dialogPositionsMapBothWays() {
        for (type in NextVolumeDisplayType.values()) {
            assertEquals(type, NextVolumeDisplayType.fromPosition(type.getOrderValue()))
        }
        // An unknown position falls back to the recommended list.
        assertEquals(NextVolumeDisplayType.RECOMMENDED_NEW_BOOK, NextVolumeDisplayType.fromPosition(9))
    }

    @Test
    fun savedStateIsReadBackFromTheOrdinal() {
        assertEquals(
            NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK,
            NextVolumeDisplayType.fromValue(NextVolumeDisplayType.FOLLOWED_SERIES_NEW_BOOK.ordinal)
        )
        assertNull(NextVolumeDisplayType.fromValue(-1))
    }
}
