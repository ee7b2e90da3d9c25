package series.follow

import android.view.View
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.StoreScreens
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 10, series follow: from the settings tab's notification part a signed-in reader opens the
 * followed series, which lists the series the stand-in server holds as followed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SeriesFollowJobTest : StoreScreens() {

    @Test(timeout = 60000)
    fun theSettingsOpenTheFollowedSeries() {
        signIn()
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        idle()
        activity.showSettingMenu()
        waitUntil { activity.findViewById<View>(R.id.edit_series_layout) != null }
        activity.findViewById<View>(R.id.edit_series_layout).performClick()
        idle()

        val follow = activity.currentFragment as SeriesFollowFragment
        waitUntil { texts(follow.requireView()).contains("星の図書館") }
        // The reader follows 星の図書館 only.
        val shown = texts(follow.requireView())
        assertTrue(shown.toString(), shown.contains("星の図書館") && !shown.contains("風の剣士"))
    }
}
