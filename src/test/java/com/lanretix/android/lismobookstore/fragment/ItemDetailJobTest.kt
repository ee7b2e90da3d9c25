package com.lanretix.android.lismobookstore.fragment

import androidx.fragment.app.FragmentManager
import app.recommend.RecommendContentModel
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 9, item detail from a store list: a volume tapped in the home tab's ranking opens its
 * detail, which shows its title, authors and price from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ItemDetailJobTest : StoreScreens() {

    @Test(timeout = 60000)
    fun aRankedVolumeOpensItsDetail() {
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        idle()
        signIn()
        activity.showHomeMenu()
        idle()
        val home = activity.currentFragment as ButtonHandlingFragment
        val recommend = home.childFragmentManager.fragments.filterIsInstance<RecommendFragment>().single()
        waitUntil { texts(recommend.requireView()).contains("風の剣士 1巻") }
        val cell = views(recommend.requireView()).first { (it.tag as? RecommendContentModel)?.aid == "BOOK0000050000000001" }
        cell.performClick()
        fun detail(fm: FragmentManager): ItemDetailHalfModalFragment? =
            fm.fragments.filterIsInstance<ItemDetailHalfModalFragment>().firstOrNull() ?: fm.fragments.firstNotNullOfOrNull { detail(it.childFragmentManager) }
        fun shown() = detail(activity.supportFragmentManager)?.view?.let { texts(laidOut(it)) }.orEmpty()
        waitUntil { shown().contains("¥594") }
        val shown = shown()
        assertTrue(shown.toString(), shown.containsAll(listOf("風の剣士 1巻", "山田 花子", "高橋 美咲", "¥594")))
    }
}
