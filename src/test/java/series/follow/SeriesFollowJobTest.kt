package series.follow

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import standin.server.BookstoreServer

/**
 * Job 10, series follow: from the settings tab's notification part a signed-in reader opens the
 * followed series, which lists the series the stand-in server holds as followed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SeriesFollowJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    /** The screens ask for every next frame to measure their frame rate: frames come with the clock. */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    @After
    fun framesRunFree() = ShadowChoreographer.setPaused(false)

    private fun idle() = ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)

    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        idle()
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test(timeout = 60000)
    fun theSettingsOpenTheFollowedSeries() {
        val activity = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        idle()
        // Signed in after the start: the start's root check logs out on this machine, where su exists.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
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
