package com.lanretix.android.lismobookstore.activity

import android.content.Intent
import android.view.View
import app.preference.PrefKeys
import app.preference.PreferenceKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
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
import standin.server.BookstoreServer
import standin.server.PurchaseKind

/**
 * The start (job 1): the launcher activity, the launch preparation (logging, DRM engine,
 * authentication), the first-start screen, then the bookshelf.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    @Before
    fun nativeLibraries() = AppFlow.prepare()

    @After
    fun close() = AppFlow.close()

    @Test(timeout = 120000)
    fun aFirstStartEndsOnTheShelfOnceTheTermsAreAccepted() {
        Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup()
        val firstStart = AppFlow.nextScreen()!!
        assertEquals(AppFirstStartActivity::class.java.name, firstStart.component?.className)

        val welcome = Robolectric.buildActivity(AppFirstStartActivity::class.java, firstStart).setup().get()
        val start = welcome.findViewById<View>(R.id.use_now_button)
        assertTrue(start.isShown)
        start.performClick()
        val shelf = AppFlow.nextScreen()!!
        assertEquals(ShelfActivity::class.java.name, shelf.component?.className)

        // The shelf's start flow ends the first start: the next launch skips the welcome.
        Robolectric.buildActivity(ShelfActivity::class.java, shelf).setup()
        assertTrue(AppFlow.waitUntil { !PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START) })
        assertFalse(PreferenceRepositoryImpl.getPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START))
    }

    @Test(timeout = 120000)
    fun aLaterStartOfASignedInMemberGoesStraightToTheShelfAndSyncsItsBooks() {
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_APP_START, false)
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_NAME_FIRST_START, false)
        // Signed in at an earlier start, which also imported the old app's credential.
        PreferenceRepositoryImpl.setPrefBoolean(PreferenceKeys.PREF_KEY_IMPORTED_CREDENTIAL, true)
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val store = BookstoreServer.store
        val bought = synchronized(store) { store.member("reader").purchases.filter { it.kind != PurchaseKind.RENTAL }.map { it.aid } }
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        val next = AppFlow.nextScreen()!!
        assertEquals(ShelfActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java, next).setup().get()
        assertTrue(shelf.findViewById<View>(R.id.contents_view).isShown)

        // As on a phone (no su, storage mounted) the shelf's start flow runs through: its
        // start-up sync brings the member's books from the server into the database.
        val dao = StartDatabase.await()
        assertTrue(AppFlow.waitUntil(60) { StartDatabase.onIo { dao.getAllAId() }.containsAll(bought) })
    }
}
