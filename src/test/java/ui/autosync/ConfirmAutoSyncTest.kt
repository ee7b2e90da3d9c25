package ui.autosync

import android.view.View
import app.preference.PreferenceKeys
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
import standin.server.BookstoreServer

/**
 * Auto-sync confirmation (job 13) on the shelf screen, where the login flow shows it: the answer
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
        activity.showFragment(ConfirmAutoSyncFragment.newInstance(), true, null)
        val confirm = SettingScreens.await("the confirmation") {
            SettingScreens.find<ConfirmAutoSyncFragment>(activity.supportFragmentManager)?.view
        }
        assertTrue(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_CONFIRMED))
        assertFalse(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE))

        confirm.findViewById<View>(R.id.confirm_auto_sync_agree).performClick()
        SettingScreens.idle()
        assertTrue(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_AUTO_SYNC_ENABLE))
    }
}
