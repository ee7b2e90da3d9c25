/*
 * Robolectric tests that open the real shelf screen against a BookstoreServer and check what the
 * shelf list shows once a sync has ended. Each test signs the "reader" member in by writing its
 * tokens into preferences, then opens the shelf. It waits for the sync with
 * ShelfScreens.awaitStartSync, ends it with finishSync, and reads the rows of the shelf list's
 * RecyclerView. The server's store is shared by all the tests in the class, and each change these
 * tests make to it is made inside synchronized(BookstoreServer.store). The third test puts back
 * what it changed.
 */
package com.lanretix.android.lismobookstore.receiver

import android.content.Intent
import android.view.View
import app.preference.PrefKeys
import app.usecase.SyncShelfListUseCase
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.fragment.SettingFragment
import com.lanretix.android.lismobookstore.fragment.SettingScreens
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens
import standin.server.BookstoreServer
import standin.server.Dates
import standin.server.ReadPosition
import standin.server.Shelf
import java.util.Date

/**
 * Auto sync: when a sync ends while the shelf list is open, the list shows the shelf the
 * sync brought from the server.
 */
@RunWith(RobolectricTestRunner::class)
class AutoSyncFinishReceiverTest {

    @get:Rule
    val frames = SettingScreens.framesFollowTheClock()

    companion object {
        // The server starts once, before any test, so the store outlives each test. JUnit fixes no
        // order among these tests, which is why a test that alters the store restores it.
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    @Test(timeout = 60000)
    fun theEndOfTheSyncShowsTheSyncedShelf() {
        // Both tokens are stored before the shelf opens, so the shelf's own sync runs as this
        // member.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val shelf = SettingScreens.openShelf()
        val shelves = SettingScreens.await("the shelf list") { ShelfScreens.find<ShelfListFragment>(shelf) }
        fun rows() = ShelfScreens.texts(ShelfScreens.list(shelves, R.id.view_recycler))
        SettingScreens.await("the shelf rows") { rows().takeIf { "All titles" in it } }

        // The use case is built outside any screen; blockingAwait runs the manual title sync on an
        // io thread and returns only when it completes.
        val sync = SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(null))
        ShelfScreens.awaitStartSync()
        sync.sync(SyncShelfListUseCase.SyncMode.MANUAL, SyncShelfListUseCase.SyncTarget.TITLE)
            .subscribeOn(Schedulers.io()).blockingAwait()
        SettingScreens.idle()
        // A completed sync alone does not bring the new row. "お気に入り" must stay absent until
        // finishSync tells the shelf screen that the sync ended, and only then may it appear.
        assertFalse(rows().toString(), "お気に入り" in rows())

        ShelfScreens.finishSync(shelf)
        SettingScreens.await("the synced shelf") { rows().takeIf { "お気に入り" in it } }
    }

    /** At the end of the start's first sync an auto shelf of the read titles counts the titles that the server holds read, and opens with them. */
    @Test(timeout = 120000)
    @Config(qualifiers = "w360dp-h740dp")
    fun theEndOfTheFirstSyncCountsAnAutoShelfOfReadTitlesAsItOpens() {
        // The store is set up under its lock before sign-in, so the very first sync fetches it.
        // Two volumes get finished positions, and an auto shelf is added whose condition JSON
        // selects by reading_status.
        synchronized(BookstoreServer.store) {
            val reader = BookstoreServer.store.member("reader")
            val read = Date()
            for (aid in listOf("BOOK0000020000000001", "BOOK0000030000000001")) reader.positions[aid] = ReadPosition("9", Dates.format(read), read, 100, "1", 9, 9)
            reader.shelves["auto1"] = Shelf("auto1", "読んだ本", "3", "0", "1", """{"reading_status":4}""", Date())
        }
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val shelf = SettingScreens.openShelf()
        ShelfScreens.awaitStartSync()
        ShelfScreens.finishSync(shelf)
        val rows = ShelfScreens.list(ShelfScreens.find<ShelfListFragment>(shelf)!!, R.id.view_recycler)
        fun row() = (0 until rows.childCount).map { ShelfScreens.texts(rows.getChildAt(it)) }.firstOrNull { "読んだ本" in it }
        // The row is found as the first child whose texts include "読んだ本"; the wait ends once one
        // of its texts is exactly "2", the two positions written above.
        ShelfScreens.await("the read titles counted") { row()?.takeIf { "2" in it } }
        // The window's own layout, scrolled down to the auto shelf.
        SettingScreens.laidOut(rows)
        // This scrolls to the adapter's last position, where the auto shelf row is expected, so
        // the row is laid out before it is pictured and touched.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        AppFlow.picture(SettingScreens.laidOut(rows), "shelf-list-read-auto-shelf")
        ShelfScreens.touch(rows, "読んだ本")
        val titles = ShelfScreens.await("the shelf's titles") {
            ShelfScreens.find<TitleListFragment>(shelf)?.let { ShelfScreens.texts(ShelfScreens.list(it, R.id.recycler_view)) }?.takeIf { "海辺の時計" in it }
        }
        // Besides 海辺の時計, はじめての経営 must be listed, and 星の図書館 must not be, since none of its volumes
        // were given a position here.
        assertTrue(titles.toString(), "はじめての経営" in titles && "星の図書館" !in titles)
    }

    /**
     * 星の図書館, whose volumes are finished on another device after the start's first sync: Settings'
     * Sync now, touched, brings their reading status, and the auto shelf of read titles opens with it.
     */
    @Test(timeout = 120000)
    @Config(qualifiers = "w360dp-h740dp")
    fun syncNowBringsTheReadingStatusesChangedSinceTheFirstSync() {
        val reader = BookstoreServer.store.member("reader")
        // The server's store is the class's: what this test changes there is put back at its end.
        val positions = synchronized(BookstoreServer.store) { reader.positions.toMap() }
        synchronized(BookstoreServer.store) { reader.shelves["auto2"] = Shelf("auto2", "読了", "3", "0", "1", """{"reading_status":4}""", Date()) }
        try {
            PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
            PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
            val shelf = SettingScreens.openShelf()
            ShelfScreens.awaitStartSync()
            ShelfScreens.finishSync(shelf)
            synchronized(BookstoreServer.store) {
                val read = Date()
                // These positions are written only after the first sync has finished, so only the
                // manual Sync now can bring them to the app.
                for (aid in listOf("BOOK0000010000000001", "BOOK0000010000000002")) reader.positions[aid] = ReadPosition("5", Dates.format(read), read, 100, "1", 5, 5)
            }
            SettingScreens.touchTab(shelf, "Settings")
            val settings = SettingScreens.await("the settings") { SettingScreens.find<SettingFragment>(shelf.supportFragmentManager)?.takeIf { it.view != null } }
            assertTrue(AppFlow.touch(SettingScreens.scrollTo(settings, R.id.sync_manual_button)))
            // The visible spinner shows the touch started a sync before the test waits for it and
            // ends it.
            SettingScreens.await("the spinner") { settings.requireView().findViewById<View>(R.id.sync_progress)?.takeIf { it.isShown } }
            ShelfScreens.awaitStartSync()
            ShelfScreens.finishSync(shelf)
            SettingScreens.touchTab(shelf, "Shelf")
            val rows = ShelfScreens.list(ShelfScreens.find<ShelfListFragment>(shelf)!!, R.id.view_recycler)
            rows.scrollToPosition(rows.adapter!!.itemCount - 1)
            SettingScreens.laidOut(rows)
            ShelfScreens.touch(rows, "読了")
            val list = ShelfScreens.await("the shelf's titles") { ShelfScreens.find<TitleListFragment>(shelf)?.takeIf { it.view != null } }
            ShelfScreens.await("星の図書館 read") { ShelfScreens.texts(ShelfScreens.list(list, R.id.recycler_view)).takeIf { "星の図書館" in it } }
            AppFlow.picture(SettingScreens.laidOut(list.requireView()), "read-auto-shelf-after-sync-now")
        } finally {
            // This runs even when an await or assert fails: it drops auto2 and puts back the saved
            // positions, so later tests find the store as it was.
            synchronized(BookstoreServer.store) {
                reader.shelves.remove("auto2")
                reader.positions.clear()
                reader.positions.putAll(positions)
            }
        }
    }
}
