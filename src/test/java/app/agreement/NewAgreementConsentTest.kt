/*
 * Builds AppFirstStartActivity with the NEW_AGREEMENT launch pattern after writing two preference
 * flags, touches the consent button, then waits for the next started activity and checks both the
 * agreement flag and that activity's class. The flags are written before the activity is built, so
 * its setup already sees them.
 */
package app.agreement

import androidx.test.core.app.ApplicationProvider
import app.preference.PreferenceKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.AppFirstStartActivity
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Agreement: after the terms changed the start shows the consent screen; agreeing clears
 * the flag the start reads and opens the shelf.
 */
@RunWith(RobolectricTestRunner::class)
class NewAgreementConsentTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    @Test(timeout = 60000)
    fun agreeingClearsTheNewTermsAndOpensTheShelf() {
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START, false)
        // Starting this flag at true is what gives meaning to the false read at the end: only the
        // consent path can have changed it.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_NEED_NEW_AGREEMENT_STATUS, true)
        val intent = AppFirstStartActivity.createIntent(ApplicationProvider.getApplicationContext(),
            AppFirstStartActivity.LaunchPattern.NEW_AGREEMENT)
        val activity = Robolectric.buildActivity(AppFirstStartActivity::class.java, intent).setup().get()
        SettingScreens.idle()

        assertTrue(AppFlow.touch(activity.findViewById(R.id.consent_button)))
        // The flag is read only after this wait, once the next activity has been started, so the
        // write made on consent has had time to happen.
        val next = SettingScreens.await("the shelf") { shadowOf(activity).nextStartedActivity }
        assertFalse(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_KEY_NEED_NEW_AGREEMENT_STATUS))
        assertEquals(ShelfActivity::class.java.name, next.component?.className)
    }
}
