package app.nextvolume

import app.adapter.NextVolumeItemListFragment
import app.recommend.ContentKinds
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.fragment.ButtonHandlingFragment
import com.lanretix.android.lismobookstore.fragment.RecommendFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The next-volume list: the home tab of a signed-in reader shows the new volume of the
 * followed series 星の図書館, and its carousel title opens the list of new volumes in the
 * followed series, under the day it came out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class NextVolumeJobTest : StoreScreens() {

    @Test(timeout = 60000)
    fun theFollowedSeriesNewVolumeIsListed() {
        signIn()
        val (activity, recommend) = openHome()
        waitUntil { texts(recommend.requireView()).contains("星の図書館 3巻") }
        closeCoachMarks(activity)
        assertTrue(AppFlow.touch(views(recommend.requireView()).first {
            it.id == R.id.recommend_carousel_title && (it.tag as? ContentKinds.RecommendInfo)?.contentType == ContentKinds.ContentType.FOLLOW
        }))
        waitUntil { activity.currentFragment is NextVolumeItemListFragment }
        val list = activity.currentFragment as NextVolumeItemListFragment
        fun shown() = texts(laidOut(list.requireView()))
        waitUntil { shown().contains("星の図書館 3巻") }
        AppFlow.picture(list.requireView(), "next-volume-list")
        // The message area's icon went with the message area once the list loaded.
        assertTrue(views(list.requireView()).none { it.id == R.id.image_top_icon && it.isShown && it.getGlobalVisibleRect(android.graphics.Rect()) })
        // Volume 3 came out yesterday; the reader holds volumes 1 and 2.
        val shown = shown()
        assertTrue(shown.toString(), shown.contains("星の図書館 3巻") && shown.any { it.startsWith("From ") } && "星の図書館 2巻" !in shown)
    }
}
