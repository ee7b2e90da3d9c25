package announce

import android.content.Intent
import android.view.View
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.BookstoreServer

/**
 * Auto-sync announcement (job 13): its start button opens the shelf afresh.
 */
@RunWith(RobolectricTestRunner::class)
class AnnounceAutoSyncTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    @Test(timeout = 60000)
    fun startButtonOpensTheShelfInANewTask() {
        val activity = SettingScreens.openShelf()
        // Nothing in the app shows the announcement yet; the shelf shows it as its other screens.
        activity.showFragment(AnnounceAutoSyncFragment.newInstance(), true, null)
        val announce = SettingScreens.await("the announcement") {
            SettingScreens.find<AnnounceAutoSyncFragment>(activity.supportFragmentManager)?.view
        }
        while (shadowOf(activity).nextStartedActivity != null) Unit
        announce.findViewById<View>(R.id.announce_auto_sync_begin).performClick()

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ShelfActivity::class.java.name, next.component?.className)
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
