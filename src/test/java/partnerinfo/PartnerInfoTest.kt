package partnerinfo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanretix.android.lismobookstore.R
import app.model.InfoType
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer

/**
 * Partner info: the partner tab of the information list shows the partner services.
 */
@RunWith(RobolectricTestRunner::class)
class PartnerInfoTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    private fun tabs(view: View): TabLayout? = view as? TabLayout
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { tabs(group.getChildAt(it)) } }

    @Test(timeout = 60000)
    fun thePartnerTabOfTheInformationListShowsThePartnerServices() {
        val activity = SettingScreens.openShelf()
        // The information list as the shelf opens it for a notice of the partner tab.
        activity.showInfoList(InfoType.Kddi)
        val tabLayout = SettingScreens.await("the information tabs") { tabs(activity.window.decorView) }
        assertEquals(InfoType.Kddi.ordinal, tabLayout.selectedTabPosition)
        val partner = SettingScreens.await("the partner list") {
            // Robolectric lays out no new pager page by itself: give the screen a phone's size.
            activity.window.decorView.apply {
                measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                layout(0, 0, 1080, 1920)
            }
            SettingScreens.find<PartnerInfoFragment>(activity.supportFragmentManager)?.view?.takeIf { it.isShown }
        }
        // The partner service (a stand-in here) lists no partner apps: the screen says so.
        val empty = partner.findViewById<TextView>(R.id.not_kddi_info_text)
        assertTrue(empty.isShown)
        assertEquals(activity.getString(R.string.partner_info_empty), empty.text.toString())
    }
}
