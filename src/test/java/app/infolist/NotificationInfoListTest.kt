package app.infolist

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import app.preference.PrefKeys
import com.google.android.material.tabs.TabLayout
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.ButtonHandlingFragment
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import com.lanretix.android.lismobookstore.scene.component.CoachMarkView
import com.lanretix.android.lismobookstore.scene.globalmenu.GlobalMenuView
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import shelf.list.ShelfScreens.texts
import standin.server.BookstoreServer

/**
 * Information list: a new notice shows as the new-arrival banner of the home tab, which
 * opens the notification tab of the information list; opening the notice shows its detail and
 * marks it read in the database. A member, who reaches the list by touch, sees it under its header
 * with no offer to log in; the detail covers the list, and Back leaves the detail, then the list.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationInfoListTest {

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
    fun storedNoticeIsListedAndOpensItsDetail() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val activity = SettingScreens.openShelf()
        NotificationRepositoryImpl.insert("n1", "2026-12-14 10:00:00.00", "Winter sale", "Half price", "", null, false)
            .subscribeOn(Schedulers.io()).blockingAwait()
        activity.showHomeMenu()
        // A push that arrives tells the home tab to count the new notices again.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("SEND_PUSH"))
        val banner = SettingScreens.await("the new-arrival banner") {
            activity.window.decorView.findViewById<View>(R.id.new_arrival_notice)?.takeIf { it.visibility == View.VISIBLE }
        }
        // The store's coach marks, laid out a frame after they are put up, cover the home tab and its banner until their OK is touched.
        repeat(12) { ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS) }
        closeCoachMarks(activity)
        assertTrue(AppFlow.touch(banner))
        val title = SettingScreens.await("a row of the notification list") {
            activity.window.decorView.findViewById<TextView>(R.id.notification_title)?.takeIf { it.isShown && it.width > 0 }
        }
        assertEquals("Winter sale", title.text.toString())
        // The notices' coach mark covers the list until its OK is touched.
        closeCoachMarks(activity)
        AppFlow.picture(title, "notices-row")
        assertTrue(AppFlow.touch(title))
        val body = SettingScreens.await("the detail") {
            activity.window.decorView.findViewById<TextView>(R.id.info_detail_body)
        }
        assertEquals("Half price", body.text.toString())
        val stored = NotificationRepositoryImpl.queryAllNotificationList().subscribeOn(Schedulers.io()).blockingGet()
            .single { it.title == "Winter sale" }
        assertEquals(0, stored.isNew)
    }

    /** A member's shelf, a notice arrived: the Store tab and its header's bell, touched, open the notices; their row. */
    private fun openNotices(): Pair<ShelfActivity, TextView> {
        val activity = touchTheBell(BookstoreServer.coreToken("reader"))
        val title = SettingScreens.await("a row of the notification list") {
            activity.findViewById<TextView>(R.id.notification_title)?.takeIf { it.isShown && it.width > 0 }
        }
        closeCoachMarks(activity)
        return activity to title
    }

    /** The shelf of [session] (a guest's when empty), a notice arrived: the Store tab and its header's bell, touched. */
    private fun touchTheBell(session: String): ShelfActivity {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, session)
        val activity = SettingScreens.openShelf()
        NotificationRepositoryImpl.insert("n1", "2026-12-14 10:00:00.00", "Winter sale", "Half price", "", null, false)
            .subscribeOn(Schedulers.io()).blockingAwait()
        val tabs = activity.findViewById<GlobalMenuView>(R.id.global_menu).findViewById<TabLayout>(R.id.tab_layout)
        assertTrue(AppFlow.touch((0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "Store" }.view))
        val bell = SettingScreens.await("the bell") { activity.findViewById<View>(R.id.notification_button)?.takeIf { it.isShown && it.width > 0 } }
        closeCoachMarks(activity)
        assertTrue(AppFlow.touch(bell))
        return activity
    }

    /** Once the screen's loads have ended, its coach marks are closed by a touch on their Close. */
    private fun closeCoachMarks(activity: ShelfActivity) {
        var quiet = 0
        AppFlow.waitUntil(30) { quiet = if (AppFlow.busyThreads().isEmpty()) quiet + 1 else 0; quiet >= 5 }
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        repeat(3) { content.children.filterIsInstance<CoachMarkView>().toList().forEach { AppFlow.touch(it.findViewById(R.id.coach_mark_close_button)) } }
    }

    /** Two pushes in a row while the notices are shown: each notice is still listed once. */
    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun twoPushesInARowListEachNoticeOnce() {
        val (activity, title) = openNotices()
        repeat(2) { LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("SEND_PUSH")) }
        var quiet = 0
        AppFlow.waitUntil(30) { quiet = if (AppFlow.busyThreads().isEmpty()) quiet + 1 else 0; quiet >= 5 }
        SettingScreens.idle()
        val list = generateSequence(title as View) { it.parent as? View }.filterIsInstance<RecyclerView>().first()
        assertEquals(1, list.adapter!!.itemCount)
    }

    /** A push, then the notices' page closes (as the pager closes it) before the list read anew comes: the closed page is left as it was. */
    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun aListThatComesAfterThePageClosedIsNotShown() {
        val (activity, title) = openNotices()
        val list = generateSequence(title as View) { it.parent as? View }.filterIsInstance<RecyclerView>().first()
        NotificationRepositoryImpl.insert("n2", "2026-12-15 10:00:00.00", "Spring sale", "", "", null, false)
            .subscribeOn(Schedulers.io()).blockingAwait()
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(Intent("SEND_PUSH"))
        Thread.sleep(200)
        while (AppFlow.busyThreads().isNotEmpty()) Thread.sleep(20)
        val page = SettingScreens.find<NotificationContainerFragment>(activity.supportFragmentManager)!!
        page.parentFragmentManager.beginTransaction().remove(page).commitNow()
        SettingScreens.idle()
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun aMemberSeesTheNoticesUnderTheHeaderWithNoLogIn() {
        val activity = openNotices().first
        val screen = activity.findViewById<View>(R.id.garrano_fragment_info_root)
        AppFlow.picture(screen, "notices-member")
        assertFalse(texts(screen).toString(), "Log in" in texts(screen))
        // The tabs follow the header: no empty area between them.
        assertEquals(screen.findViewById<View>(R.id.header_view).bottom, screen.findViewById<View>(R.id.tab_layout).top)
    }

    /** A guest's notices: the header names them, and 'Log in' follows it with no empty area between. */
    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun aGuestSeesTheNoticesTitleWithLogInUnderIt() {
        val activity = touchTheBell("")
        val screen = SettingScreens.await("the notices") {
            activity.findViewById<View>(R.id.garrano_fragment_info_root)?.takeIf { it.isShown && it.width > 0 }
        }
        closeCoachMarks(activity)
        AppFlow.picture(screen, "notices-guest")
        val header = screen.findViewById<View>(R.id.header_view)
        assertEquals("Information", header.findViewById<TextView>(R.id.title_view).text.toString())
        assertEquals(header.bottom, screen.findViewById<View>(R.id.register_button).top)
    }

    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun aNoticesDetailCoversTheList() {
        val (activity, title) = openNotices()
        assertTrue(AppFlow.touch(title))
        SettingScreens.await("the detail") { activity.findViewById<TextView>(R.id.info_detail_body)?.takeIf { it.isShown && it.width > 0 } }
        val tabs = activity.findViewById<View>(R.id.garrano_fragment_info_root).findViewById<View>(R.id.tab_layout)
        AppFlow.picture(tabs, "notice-detail")
        // Beside the detail's texts (the window's right half), where the list's tabs and row lie under it, the window
        // shows one colour: nothing of them shows through.
        val window = Bitmap.createBitmap(tabs.rootView.width, tabs.rootView.height, Bitmap.Config.ARGB_8888).also { tabs.rootView.draw(Canvas(it)) }
        val top = IntArray(2).also { tabs.getLocationInWindow(it) }[1]
        val bottom = IntArray(2).also { title.getLocationInWindow(it) }[1] + title.height
        val colours = (top until bottom).flatMap { y -> (window.width / 2 until window.width).map { x -> window.getPixel(x, y) } }.toSet()
        assertEquals(1, colours.size)
    }

    @Test(timeout = 60000)
    @Config(qualifiers = "w360dp-h740dp")
    fun backFromANoticesDetailReturnsToTheListThenTheStore() {
        val (activity, title) = openNotices()
        assertTrue(AppFlow.touch(title))
        SettingScreens.await("the detail") { activity.findViewById<TextView>(R.id.info_detail_body)?.takeIf { it.isShown && it.width > 0 } }
        activity.onBackPressedDispatcher.onBackPressed()
        SettingScreens.idle()
        AppFlow.picture(activity.findViewById(R.id.contents_view), "notices-after-back")
        assertTrue(activity.currentFragment is InfoListFragment)
        assertEquals(null, activity.findViewById<View>(R.id.info_detail_body))
        assertTrue(activity.findViewById<TextView>(R.id.notification_title).isShown)
        activity.onBackPressedDispatcher.onBackPressed()
        SettingScreens.idle()
        assertTrue(activity.currentFragment is ButtonHandlingFragment)
    }
}
