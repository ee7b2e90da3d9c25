package app.infolist

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.NotificationRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer

/**
 * Information list (job 13): a new notice shows as the new-arrival banner of the home tab, which
 * opens the notification tab of the information list; opening the notice shows its detail and
 * marks it read in the database.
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
        banner.performClick()
        val title = SettingScreens.await("a row of the notification list") {
            activity.window.decorView.findViewById<TextView>(R.id.notification_title)
        }
        assertEquals("Winter sale", title.text.toString())
        (title.parent as View).performClick()
        val body = SettingScreens.await("the detail") {
            activity.window.decorView.findViewById<TextView>(R.id.info_detail_body)
        }
        assertEquals("Half price", body.text.toString())
        val stored = NotificationRepositoryImpl.queryAllNotificationList().subscribeOn(Schedulers.io()).blockingGet()
            .single { it.title == "Winter sale" }
        assertEquals(0, stored.isNew)
    }
}
