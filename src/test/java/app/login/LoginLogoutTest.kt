package app.login

import android.net.Uri
import android.view.View
import android.widget.TextView
import app.preference.PrefKeys
import app.settingdetail.SettingDetailFragment
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lola.client.oidc.OidcManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.BookstoreServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * Login and logout (job 7) from the settings tab of the shelf screen, through the app's OIDC
 * client and the stand-in sign-in service.
 */
@RunWith(RobolectricTestRunner::class)
class LoginLogoutTest {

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
    fun loginGuidanceSignsInAndReportsTheRefusedDevice() {
        val activity = SettingScreens.openShelf()
        val settings = SettingScreens.openSettings(activity)
        assertFalse(LoginRepositoryImpl.isLoggedIn())
        val guidance = settings.requireView().findViewById<View>(R.id.layout_login)
        assertEquals(View.VISIBLE, guidance.visibility)
        while (shadowOf(activity).nextStartedActivity != null) Unit
        guidance.performClick()

        val signInPage = SettingScreens.await("the sign-in page") { shadowOf(activity).nextStartedActivity }
        val authorize = signInPage.getStringExtra(OidcManager.EXTRA_WEBVIEW_START_URL)
            ?: signInPage.getStringExtra(OidcManager.EXTRA_AUTHENTICATION_URL)
        val connection = URL(authorize).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        OidcManager.getInstance().handleRedirect(Uri.parse(connection.getHeaderField("Location")))

        SettingScreens.await("the session") { LoginRepositoryImpl.isLoggedIn().takeIf { it } }
        assertTrue(PreferenceRepositoryImpl.auoneToken.orEmpty().isNotEmpty())
        // The DRM library authorizes no device: the settings screen shows the error.
        SettingScreens.await("the device authorization error") {
            settings.childFragmentManager.fragments.firstOrNull { it is DialogComponent }
        }
    }

    @Test(timeout = 60000)
    fun logoutOfTheSettingDetailEndsTheSession() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val activity = SettingScreens.openShelf()
        val settings = SettingScreens.openSettings(activity)
        assertTrue(LoginRepositoryImpl.isLoggedIn())

        settings.requireView().findViewById<View>(R.id.show_detail_button).performClick()
        val detail = SettingScreens.await("the setting detail") {
            settings.childFragmentManager.fragments.firstOrNull { it is SettingDetailFragment }
        }
        detail.requireView().findViewById<View>(R.id.logout_button).performClick()
        val confirm = SettingScreens.await("the logout confirmation") {
            settings.childFragmentManager.fragments.firstOrNull { it is DialogComponent }
        }
        val logout = SettingScreens.await("the logout button of the message data") {
            (confirm as DialogComponent).dialog?.findViewById<TextView>(R.id.dialog_text_positive)?.takeIf { it.text.toString() == "Log out" }
        }
        logout.performClick()

        SettingScreens.await("the logout") { (!LoginRepositoryImpl.isLoggedIn()).takeIf { it } }
        assertTrue(PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_ACCESSTOKEN).isNullOrEmpty())
    }
}
