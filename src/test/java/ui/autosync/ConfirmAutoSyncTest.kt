package ui.autosync

import android.content.Intent
import app.preference.PreferenceKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shelf.list.ShelfListFragment
import standin.server.BookstoreServer

/**
 * Auto-sync confirmation on the shelf screen, where the login flow shows it: the answer
 * is stored as the auto-sync setting and the question is not asked again.
 */
@RunWith(RobolectricTestRunner::class)
class ConfirmAutoSyncTest {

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
    fun enablingAutoSyncIsStoredAndTheQuestionRecorded() {
        val activity = SettingScreens.openShelf()
        SettingScreens.touchTab(activity, "Shelf")
        val shelves = SettingScreens.await("the shelf list") {
            SettingScreens.find<ShelfListFragment>(activity.supportFragmentManager)?.takeIf { it.isVisible }
        }
        // The login's result, as SignInPresenter hands it to the shelf list (the DRM stand-in
        // authorizes no device, so a real sign-in stops before this).
        shelves.deliverIntent(Intent())
        val confirm = SettingScreens.await("the confirmation laid out") {
            SettingScreens.find<ConfirmAutoSyncFragment>(activity.supportFragmentManager)?.view?.takeIf { it.isShown && it.width > 0 }
        }
        AppFlow.picture(confirm, "confirm-auto-sync-on-shelf")
        assertTrue(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_CONFIRMED))
        assertFalse(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE))

        assertTrue(AppFlow.touch(confirm.findViewById(R.id.confirm_auto_sync_agree)))
        SettingScreens.idle()
        assertTrue(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE))
    }
}
