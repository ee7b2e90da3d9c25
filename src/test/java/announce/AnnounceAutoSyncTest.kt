package announce

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import app.preference.PreferenceKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.autosync.ConfirmAutoSyncFragment
import welcome.WelcomeFragment

/**
 * Auto-sync announcement: on the first start, a login leads to the auto-sync question;
 * turning auto sync on announces it, and the announcement's start button opens the shelf.
 */
@RunWith(RobolectricTestRunner::class)
class AnnounceAutoSyncTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    @Test(timeout = 60000)
    fun enablingAutoSyncOnTheFirstStartAnnouncesItThenOpensTheShelf() {
        val intent = AppFirstStartActivity.createIntent(ApplicationProvider.getApplicationContext(),
            AppFirstStartActivity.LaunchPattern.WELCOME)
        val activity = Robolectric.buildActivity(AppFirstStartActivity::class.java, intent).setup().get()
        SettingScreens.idle()
        // The login's result, as SignInPresenter hands it to the welcome screen (the DRM stand-in
        // authorizes no device, so a real sign-in stops before this).
        SettingScreens.find<WelcomeFragment>(activity.supportFragmentManager)!!.deliverIntent(Intent())
        val confirm = SettingScreens.await("the auto-sync question") {
            SettingScreens.find<ConfirmAutoSyncFragment>(activity.supportFragmentManager)?.view?.takeIf { it.width > 0 }
        }
        assertTrue(AppFlow.touch(confirm.findViewById(R.id.confirm_auto_sync_agree)))
        val announce = SettingScreens.await("the announcement") {
            SettingScreens.find<AnnounceAutoSyncFragment>(activity.supportFragmentManager)?.view?.takeIf { it.width > 0 }
        }
        assertTrue(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE))

        assertTrue(AppFlow.touch(announce.findViewById(R.id.announce_auto_sync_begin)))
        val next = SettingScreens.await("the shelf") { shadowOf(activity).nextStartedActivity }
        assertEquals(ShelfActivity::class.java.name, next.component?.className)
        assertTrue(activity.isFinishing)
    }
}
