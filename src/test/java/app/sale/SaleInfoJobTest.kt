package app.sale

import androidx.fragment.app.FragmentManager
import app.infolist.InfoListFragment
import app.model.InfoType
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Sale info: the sale tab of the information list shows a signed-in reader the volumes on
 * sale now that the stand-in server finds in the reader's series and wishlist and the reader
 * doesn't hold, with the price, the sale price and the days left.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SaleInfoJobTest : StoreScreens() {

    @Test(timeout = 60000)
    fun theSaleTabListsTheWishedVolumeOnSale() {
        signIn()
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        idle()
        activity.showFragment(InfoListFragment.newInstance(InfoType.Sale), true, null)
        idle()
        fun sale(fm: FragmentManager): SaleInfoFragment? =
            fm.fragments.filterIsInstance<SaleInfoFragment>().firstOrNull() ?: fm.fragments.firstNotNullOfOrNull { sale(it.childFragmentManager) }
        fun shown() = sale(activity.supportFragmentManager)?.let { texts(laidOut(it.requireView())).filter { t -> t.isNotEmpty() } }.orEmpty()
        waitUntil { shown().contains("風の剣士 3巻") }
        val shown = shown()
        // 星の図書館 2巻 is on sale too, but the reader bought it.
        assertTrue(shown.toString(), shown.containsAll(listOf("風の剣士 3巻", "¥594", "¥297", "4 days left")) && "星の図書館 2巻" !in shown)
    }
}
