package app.recommend

import app.recommend.ContentKinds.ContentType
import app.recommend.ContentKinds.RecommendInfoType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The carousels of the recommendation (store top) screen: which are shown for a logged-in user
 * and a guest, the ranking and unlimited headings with the carousels under them, and the order
 * RecommendPresenter.openContent relies on to open a ranking's list.
 */
class ContentKindsTest {

    @Test
    fun loggedInUsersGetTheirOwnCarouselsAndGuestsTheFreeOnes() {
        val login = ContentKinds.loginPhoneTypes()
        val guest = ContentKinds.guestPhoneTypes()
        assertTrue(login.containsAll(listOf(ContentType.USER_STATUS, ContentType.WISH, ContentType.FOLLOW, ContentType.SEARCH_CRITERIA)))
        assertFalse(guest.any { it.recommendType == RecommendInfoType.WISH || it == ContentType.USER_STATUS })
        assertTrue(guest.containsAll(listOf(ContentType.FREE_LADIES_COMICS, ContentType.FREE_MENS_COMICS, ContentType.FREE_NOVEL, ContentType.FREE_BUSINESS)))
        // The last update line closes every list.
        assertEquals(ContentType.LAST_UPDATE, login.last())
        assertEquals(ContentType.LAST_UPDATE, ContentKinds.guestTabletTypes().last())
    }

    @Test
    fun rankingHeadingsGatherTheirCarousels() {
        assertEquals(
            listOf(ContentType.RANKING_COMIC, ContentType.RANKING_NOVEL, ContentType.RANKING_BUSINESS),
            ContentType.RANKING_BOX.childTypes
        )
        assertTrue(ContentType.UNLIMITED_BOX.childTypes!!.all { it.recommendType == RecommendInfoType.UNLIMITED })
        // Headings load nothing themselves.
        assertEquals(null, ContentType.RANKING_BOX.recommendType)
    }

    @Test
    fun seeAllTilesAreDispatchedByPosition() {
        assertEquals(6, ContentType.RANKING_COMIC.ordinal)
        assertEquals(8, ContentType.RANKING_BUSINESS.ordinal)
        assertEquals(9, ContentType.UNLIMITED_MAGAZINE.ordinal)
        assertEquals(12, ContentType.UNLIMITED_BUSINESS.ordinal)
        assertEquals(13, ContentType.FREE_LADIES_COMICS.ordinal)
        assertEquals(16, ContentType.FREE_BUSINESS.ordinal)
    }

    @Test
    fun aCarouselIsReusableOnlyAfterASuccessfulLoad() {
        val carousel = ContentKinds.RecommendInfo(ContentType.SALE)
        assertFalse(carousel.isAvailable)
        carousel.isLoaded = true
        assertTrue(carousel.isAvailable)
        carousel.isError = true
        assertFalse(carousel.isAvailable)
    }
}
