/*
 * Drives the app's start under Robolectric against BookstoreServer. Each test builds
 * SplashActivity with a MAIN intent, takes the intent it started from AppFlow.nextScreen and
 * builds that screen itself, so screens come up one by one in the order the app asks for them. The
 * preferences set before the splash decide the route: with none set the welcome screen comes
 * first, while signedIn's flags and tokens send the start straight to the shelf. Background
 * results such as the book sync and the push sheet are awaited with AppFlow.waitUntil, then read
 * back from preferences, the Dao or the server's store.
 */
package com.lanretix.android.lismobookstore.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.fragment.app.Fragment
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import app.pushsetting.PushSettingDialogFragment
import com.google.firebase.messaging.FirebaseMessaging
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import com.lanretix.android.lismobookstore.scene.component.BookDialogFragment
import com.lanretix.android.lismobookstore.scene.component.DialogComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.BookstoreServer
import standin.server.PurchaseKind

/**
 * The start: the launcher activity, the launch preparation (logging, DRM engine,
 * authentication), the first-start screen, then the bookshelf and, for a signed-in member, its
 * push setting sheet.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartJobTest {

    /**
     * Runs once before the class's tests, so all three tests talk to the one server and the member
     * "reader" it holds.
     */
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    /**
     * AppFlow.prepare runs before every test and AppFlow.close after it, so each test's screens
     * are opened and closed within that test.
     */
    @Before
    fun nativeLibraries() = AppFlow.prepare()

    @After
    fun close() = AppFlow.close()

    /**
     * The two-minute limit fails a test whose waits never end instead of letting it hang.
     */
    @Test(timeout = 120000)
    fun aFirstStartEndsOnTheShelfOnceTheTermsAreAccepted() {
        // No preference is set here, so the splash routes to the first-start screen; the !! fails
        // the test at once if it started no screen.
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val firstStart = AppFlow.nextScreen()!!
        assertEquals(AppFirstStartActivity::class.java.name, firstStart.component?.className)

        // The welcome screen is built from the very intent the splash started, so it gets whatever
        // extras the splash put in.
        val welcome = Robolectric.buildActivity(AppFirstStartActivity::class.java, firstStart).setup().get()
        val start = welcome.findViewById<View>(R.id.use_now_button)
        assertTrue(start.isShown)
        // A touch can only land on a view that has been laid out, hence the wait for a width above
        // zero; the && runs the touch only after that wait succeeds, and both results feed one
        // assertion.
        assertTrue(AppFlow.waitUntil { start.width > 0 } && AppFlow.touch(start))
        val shelf = AppFlow.nextScreen()!!
        assertEquals(ShelfActivity::class.java.name, shelf.component?.className)

        // The shelf's start flow ends the first start: the next launch skips the welcome.
        Robolectric.buildActivity(ShelfActivity::class.java, shelf).setup()
        // The shelf's start flow clears the flag in the background, so the test polls for it; the
        // second first-start flag is then checked as already cleared.
        assertTrue(AppFlow.waitUntil { !PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START) })
        assertFalse(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START))
    }

    /** A later start: the member signed in at an earlier start, which also imported the old app's credential. */
    private fun signedIn() {
        // Both first-start flags false make the splash skip the welcome screen, and the tokens the
        // server issues for "reader" are stored under the keys the app reads at start.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START, false)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START, false)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_IMPORTED_CREDENTIAL, true)
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
    }

    @Test(timeout = 120000)
    fun aLaterStartOfASignedInMemberGoesStraightToTheShelfAndSyncsItsBooks() {
        signedIn()
        val store = BookstoreServer.store
        // Every purchase that is not a rental must reach the local database; the list is read
        // under the store's lock, the lock this class takes every time it reads the store.
        val bought = synchronized(store) { store.member("reader").purchases.filter { it.kind != PurchaseKind.RENTAL }.map { it.aid } }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val next = AppFlow.nextScreen()!!
        assertEquals(ShelfActivity::class.java.name, next.component?.className)
        // The splash must finish itself once it has started the shelf.
        assertTrue(splash.isFinishing)
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java, next).setup().get()
        assertTrue(shelf.findViewById<View>(R.id.contents_view).isShown)

        // As on a phone (no su, storage mounted) the shelf's start flow runs through: its
        // start-up sync brings the member's books from the server into the database.
        val dao = StartDatabase.await()
        // The Dao is queried through StartDatabase.onIo because Room does not allow queries on the
        // main thread. containsAll lets the database hold further rows, and an empty bought list
        // passes at once.
        assertTrue(AppFlow.waitUntil(60) { StartDatabase.onIo { dao.getAllAId() }.containsAll(bought) })
    }

    @Test(timeout = 120000)
    fun thePushSheetOfASignedInStartStoresTheDevicesPushSettingOnTheServer() {
        signedIn()
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java, AppFlow.nextScreen()!!).setup().get()
        // A var lets the wait's lambda keep the fragment it found; comparing with == true makes a
        // missing sheet or dialog count as not shown.
        var sheet: PushSettingDialogFragment? = null
        assertTrue(AppFlow.waitUntil { sheet = SettingScreens.find(shelf.supportFragmentManager); sheet?.dialog?.isShowing == true })
        // The sheet's checkbox state is read before the touch because it decides the new_release
        // value expected on the server later.
        val nextVolumes = sheet!!.isPushChecked
        assertTrue(AppFlow.touch(sheet!!.dialog!!.findViewById(R.id.complete_button)))
        // Android asks for the permission to notify, and the member allows it.
        assertTrue(AppFlow.waitUntil { shadowOf(shelf).lastRequestedPermission != null })
        // Robolectric records the permission request without showing a dialog, so the test grants
        // the permissions to the application and delivers the result to the activity itself, one
        // PERMISSION_GRANTED for each requested permission.
        val request = shadowOf(shelf).lastRequestedPermission
        shadowOf(shelf.application).grantPermissions(*request.requestedPermissions)
        shelf.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The sheet is gone once the permission result has been handled.
        assertTrue(AppFlow.waitUntil { !sheet!!.isAdded })

        // No error follows the sheet, and the server holds this device's token and its setting.
        SettingScreens.idle()
        // Comparing against an empty list puts any error dialog that was found into the failure
        // message.
        assertEquals(emptyList<Fragment>(), SettingScreens.all(shelf.supportFragmentManager).filter { it is BookDialogFragment || it is DialogComponent })
        val token = FirebaseMessaging.getInstance().token.result
        // single fails if no stored device, or more than one, carries this device's token.
        val device = synchronized(BookstoreServer.store) { BookstoreServer.store.member("reader").noticeDevices.values.single { it.fcmToken == token } }
        // The expected approvals follow the checkbox: checked gives {new_release=1, sale=0},
        // unchecked gives {new_release=0, sale=0}.
        assertEquals(mapOf("new_release" to if (nextVolumes) "1" else "0", "sale" to "0"), device.approvals)
    }
}
