package series.follow

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.server.BookstoreServer

/**
 * Series follow: from the settings tab's notification part a signed-in reader opens the
 * followed series, which lists the series the stand-in server holds as followed; a touch unfollows one.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SeriesFollowJobTest : StoreScreens() {

    /**
     * The followed series, touched in the settings, lists the series the server holds as followed,
     * each row reading as followed; a touch on that label unfollows the series.
     */
    @Test(timeout = 60000)
    fun theSettingsOpenTheFollowedSeriesAndATouchUnfollowsOne() {
        signIn()
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        idle()
        activity.showSettingMenu()
        waitUntil { activity.findViewById<View>(R.id.edit_series_layout)?.isShown == true }
        assertTrue(AppFlow.touch(activity.findViewById(R.id.edit_series_layout)))
        waitUntil { activity.currentFragment is SeriesFollowFragment }
        val follow = activity.currentFragment as SeriesFollowFragment
        fun label() = views(follow.requireView()).firstOrNull { it.id == R.id.title_list_cell_button_follow && it.isShown }
        // A list still scrolling on its own takes a touch to stop it: the user touches the row once the list rests.
        fun list() = generateSequence(label()?.parent as? View) { it.parent as? View }.filterIsInstance<RecyclerView>().firstOrNull()
        waitUntil { label() != null && list()?.scrollState == RecyclerView.SCROLL_STATE_IDLE }
        // The reader follows 星の図書館 only.
        val shown = texts(follow.requireView())
        assertTrue(shown.toString(), shown.contains("星の図書館") && !shown.contains("風の剣士"))
        assertEquals("Following the series", (label() as TextView).text.toString())
        assertTrue(AppFlow.touch(label()!!))
        val store = BookstoreServer.store
        waitUntil { (label() as? TextView)?.text?.toString() == "Follow the series" }
        assertEquals("Follow the series", (label() as TextView).text.toString())
        assertFalse(synchronized(store) { "COL000001" in store.member("reader").follows })
    }
}
