package app.login

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.preference.PrefKeys
import app.settingdetail.SettingDetailFragment
import app.usecase.AnalyticsEvent
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LoginRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAuthorizationFunctionRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiCoreTokenRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiUserAttributeUpdateRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.AnalyticsRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DrmRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.LOLaUserAuthorizationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.ReproRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingFragment
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import com.lanretix.android.lola.client.oidc.OidcManager
import com.lanretix.android.lola.client.oidc.OidcWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ActivityReflector
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.reflector.Reflector.reflector
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens
import standin.server.BookstoreServer
import usecase.LoginUseCase
import ui.autosync.ConfirmAutoSyncFragment
import java.net.HttpURLConnection
import java.net.URL

/**
 * Login and logout from the settings tab of the shelf screen, through the app's OIDC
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

    /** Taps the login guidance and waits for the sign-in page the app opens. */
    private fun openSignInPage(activity: ShelfActivity, settings: SettingFragment): Intent {
        while (shadowOf(activity).nextStartedActivity != null) Unit
        assertTrue(AppFlow.touch(settings.requireView().findViewById(R.id.layout_login)))
        return SettingScreens.await("the sign-in page") {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == OidcWebViewActivity::class.java.name }
        }
    }

    /**
     * Signs [member] in on the page the app opens; the DRM library authorizes no device. The
     * error's button leads a member whose shelf coach mark is still to come to the auto-sync
     * question (BaseMigrationFragment), answered "later"; the settings are returned.
     */
    private fun signIn(activity: ShelfActivity, settings: SettingFragment, member: String): SettingFragment {
        val signInPage = openSignInPage(activity, settings)
        val authorize = signInPage.getStringExtra(OidcManager.EXTRA_WEBVIEW_START_URL)
        val connection = URL("$authorize&login_hint=$member").openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        assertEquals(302, connection.responseCode)
        OidcManager.getInstance().handleRedirect(Uri.parse(connection.getHeaderField("Location")))

        SettingScreens.await("the session") { LoginRepositoryImpl.isLoggedIn().takeIf { it } }
        // The DRM library authorizes no device: the settings screen shows the error.
        val refused = SettingScreens.await("the device authorization error") {
            settings.childFragmentManager.fragments.firstOrNull { it is DialogComponent } as DialogComponent?
        }
        // The progress's overlay, which takes every tap, is closed.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bookapp_progress_area).visibility)
        assertTrue(AppFlow.touch(SettingScreens.await("the error's button") { refused.dialog?.findViewById<TextView>(R.id.dialog_text_positive)?.takeIf { it.isLaidOut } }))
        assertTrue(AppFlow.touch(SettingScreens.await("the auto-sync question") {
            SettingScreens.find<ConfirmAutoSyncFragment>(activity.supportFragmentManager)?.view?.findViewById<View>(R.id.confirm_auto_sync_disagree)?.takeIf { it.isLaidOut }
        }))
        SettingScreens.idle()
        assertTrue(AppFlow.touch((ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)))
        SettingScreens.idle()
        return SettingScreens.openSettings(activity)
    }

    /**
     * Logs out from the setting detail, confirming with the message data's button; returns the
     * shelf screen that the app restarts its task with.
     */
    private fun logOut(activity: ShelfActivity, settings: SettingFragment): ShelfActivity {
        while (shadowOf(activity).nextStartedActivity != null) Unit
        assertTrue(AppFlow.touch(SettingScreens.scrollTo(settings, R.id.show_detail_button)))
        val detail = SettingScreens.await("the setting detail") {
            settings.childFragmentManager.fragments.lastOrNull { it is SettingDetailFragment }
        }
        // As a user's drag up does, the sheet is drawn up and scrolled to its end, where its logout button is.
        val sheet = BottomSheetBehavior.from((detail as SettingDetailFragment).requireDialog().findViewById<View>(R.id.design_bottom_sheet))
        sheet.state = BottomSheetBehavior.STATE_EXPANDED
        SettingScreens.await("the sheet drawn up") { (sheet.state == BottomSheetBehavior.STATE_EXPANDED).takeIf { it } }
        detail.requireView().findViewById<NestedScrollView>(R.id.nested_scroll).fullScroll(View.FOCUS_DOWN)
        SettingScreens.idle()
        assertTrue(AppFlow.touch(detail.requireView().findViewById(R.id.logout_button)))
        val confirm = SettingScreens.await("the logout confirmation") {
            settings.childFragmentManager.fragments.lastOrNull { it is DialogComponent }
        }
        val logout = SettingScreens.await("the logout button of the message data") {
            (confirm as DialogComponent).dialog?.findViewById<TextView>(R.id.dialog_text_positive)?.takeIf { it.text.toString() == "Log out" }
        }
        assertTrue(AppFlow.touch(logout))
        SettingScreens.await("the logout") { (!LoginRepositoryImpl.isLoggedIn()).takeIf { it } }
        val reload = SettingScreens.await("the restarted shelf") {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == ShelfActivity::class.java.name }
        }
        return Robolectric.buildActivity(ShelfActivity::class.java, reload).setup().get().also { SettingScreens.idle() }
    }

    @Test(timeout = 120000)
    fun signsInAgainAsAnotherMemberAfterALogoutAndCancelsWithBack() {
        var activity = SettingScreens.openShelf()
        activity = logOut(activity, signIn(activity, SettingScreens.openSettings(activity), "reader"))
        activity = logOut(activity, signIn(activity, SettingScreens.openSettings(activity), "second"))
        assertTrue(synchronized(BookstoreServer.store) { BookstoreServer.store.members.values.any { it.loginId == "second" } })

        // Back on the sign-in page cancels it (LOLa's user cancel): the app stays signed out.
        val settings = SettingScreens.openSettings(activity)
        val page = Robolectric.buildActivity(OidcWebViewActivity::class.java, openSignInPage(activity, settings)).setup()
        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        SettingScreens.await("the end of the sign-in") { (!LoginRepositoryImpl.loginRunning).takeIf { it } }
        page.pause().stop().destroy()
        assertFalse(LoginRepositoryImpl.isLoggedIn())
        assertEquals(View.VISIBLE, settings.requireView().findViewById<View>(R.id.layout_login).visibility)
        // Its code (LOLA_USER_CANCEL) ends the sign-in with no message.
        assertFalse(settings.childFragmentManager.fragments.any { it is DialogComponent })
    }

    /** A guest signs in from the settings and declines auto sync, so the shelf does not restart: the shelf tab no longer offers "Log in". */
    @Test(timeout = 120000)
    @Config(qualifiers = "w360dp-h740dp")
    fun theShelfListDropsLogInAfterASignInWithoutARestart() {
        val activity = SettingScreens.openShelf()
        SettingScreens.touchTab(activity, "Shelf")
        val shelves = SettingScreens.await("the shelf list") { SettingScreens.find<ShelfListFragment>(activity.supportFragmentManager)?.takeIf { it.isVisible } }
        SettingScreens.await("the guest's Log in") { ("Log in" in ShelfScreens.texts(shelves.requireView())).takeIf { it } }
        signIn(activity, SettingScreens.openSettings(activity), "reader")
        SettingScreens.touchTab(activity, "Shelf")
        SettingScreens.idle()
        AppFlow.picture(SettingScreens.laidOut(shelves.requireView()), "shelf-list-after-sign-in")
        assertFalse(ShelfScreens.texts(shelves.requireView()).toString(), "Log in" in ShelfScreens.texts(shelves.requireView()))
    }

    /** A logout followed by a sign-in whose page the member leaves with back: the logout ends with the cancel, and no further sign-in page opens. */
    @Test(timeout = 60000)
    fun logoutWithASignInAfterItEndsWhenTheSignInIsCancelled() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val activity = SettingScreens.openShelf()
        val presenter = LogoutPresenter(
            activity.getLogoutUseCase(),
            LoginUseCase(DrmRepositoryImpl, PreferenceRepositoryImpl, ApiAuthorizationFunctionRepositoryImpl,
                LOLaUserAuthorizationRepositoryImpl, ApiUserAttributeUpdateRepositoryImpl, FileRepositoryImpl,
                ApiCoreTokenRepositoryImpl, LoginRepositoryImpl, ReproRepositoryImpl, FirebaseEventParameterRepositoryImpl(activity)),
            AnalyticsEvent(AnalyticsRepositoryImpl, PreferenceRepositoryImpl),
        )
        while (shadowOf(activity).nextStartedActivity != null) Unit
        var cancel: Throwable? = null
        presenter.logoutForActivity(activity, true).subscribe({}, { cancel = it })
        val signInPage = SettingScreens.await("the sign-in page") {
            shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == OidcWebViewActivity::class.java.name }
        }
        val page = Robolectric.buildActivity(OidcWebViewActivity::class.java, signInPage).setup()
        page.get().onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        SettingScreens.await("the end of the logout") { cancel }
        page.pause().stop().destroy()
        assertFalse(LoginRepositoryImpl.isLoggedIn())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /**
     * A re-login that a call still under way at a logout asks for (CoreApiInterceptor) can end
     * after the shelf screen has closed: its result reaches the closed screen, which takes it
     * without a failure, so the sign-in ends and the call waiting for it goes on.
     */
    @Test(timeout = 60000)
    fun aSignInEndingAfterTheShelfScreenClosedEnds() {
        val activity = SettingScreens.openShelf()
        SettingScreens.touchTab(activity, "Shelf")
        SettingScreens.await("the shelf list") { SettingScreens.find<ShelfListFragment>(activity.supportFragmentManager)?.takeIf { it.isVisible } }
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.callActivityOnPause(activity)
        reflector(ActivityReflector::class.java, activity).performStop(false, "closed")
        instrumentation.callActivityOnDestroy(activity)
        activity.onLoginResult(Activity.RESULT_CANCELED)
    }

    @Test(timeout = 60000)
    fun logoutOfTheSettingDetailEndsTheSession() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val activity = SettingScreens.openShelf()
        val settings = SettingScreens.openSettings(activity)
        assertTrue(LoginRepositoryImpl.isLoggedIn())
        logOut(activity, settings)
        assertTrue(PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_ACCESSTOKEN).isNullOrEmpty())
    }
}
