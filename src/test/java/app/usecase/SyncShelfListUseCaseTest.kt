package app.usecase

import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import app.constant.ReadingStatus
import app.usecase2.AutoSynchronizeDatabaseUseCase
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.R
import com.lanretix.android.lismobookstore.fragment.TitleDetailFragment
import com.lanretix.android.lismobookstore.scene.titlelist.view.TitleListFragment
import io.reactivex.rxjava3.schedulers.Schedulers
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import shelf.list.ShelfListFragment
import shelf.list.ShelfScreens.await
import shelf.list.ShelfScreens.find
import shelf.list.ShelfScreens.list
import shelf.list.ShelfScreens.openSyncedShelf
import shelf.list.ShelfScreens.tap
import shelf.list.ShelfScreens.texts
import standin.server.BookstoreServer
import standin.server.PurchaseKind
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 本棚同期: a later start of a signed-in reader runs the weekly shelf sync from the
 * shelf's start step, and the reader's bought books, server shelf and stars end up in the Room
 * database.
 */
@RunWith(RobolectricTestRunner::class)
class SyncShelfListUseCaseTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = BookstoreServer.stop()
    }

    @After
    fun close() = AppFlow.close()

    @Test(timeout = 60000)
    fun startOfSignedInReaderSyncsPurchasesAndShelfIntoTheDatabase() {
        val dao = StartDatabase.await()
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        // A later start (not the first): the auto sync runs weekly, as it never ran.
        val store = BookstoreServer.store
        val bought = synchronized(store) {
            store.member("reader").purchases.filter { it.kind != PurchaseKind.RENTAL }.map { it.aid }
        }

        // The start's auto-sync step as ShelfActivity builds it.
        val sync = SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(null))
        val done = AtomicBoolean()
        AutoSynchronizeDatabaseUseCase(sync).synchronizeIfNeeded(isFirstStart = false, isDatabaseRebuilt = false, isRenewal = false)
            .subscribeOn(Schedulers.io()).subscribe { done.set(true) }
        StartDatabase.idleUntil(30_000) { done.get() }

        assertTrue(PreferenceRepositoryImpl.getPrefLong(LastSyncPreferenceKeys.PREF_KEY_LAST_AUTO_SYNCHRONIZED_DATE) > 0)

        assertNull(sync.getSyncError())
        val aids = StartDatabase.onIo { dao.getAllAId() }
        assertTrue("$aids", aids.containsAll(bought))
        assertEquals(listOf("お気に入り"), StartDatabase.onIo { dao.getShelfList() }.map { it.shelfName }.filter { it == "お気に入り" })
        // The member's stars (Favorites) come down with the shelf.
        val stars = synchronized(store) { store.member("reader").stars.keys.toList() }
        assertEquals(stars, StartDatabase.onIo { dao.getStarList().blockingGet() }.map { it.collectionId })
    }

    /**
     * The first sync of a signed-in reader reads the reading statuses from the beginning: the
     * volume the reader is reading on the server (40%) is stored as being read, and its title
     * detail on the shelf says so.
     */
    @Test(timeout = 180000)
    fun theFirstStartBringsTheReadingStatusFromTheServer() {
        AppFlow.prepare()
        val activity = openSyncedShelf()
        val aid = BookstoreServer.store.let { synchronized(it) { it.member("reader").positions.keys.single() } }
        val dao = StartDatabase.await()
        assertEquals(ReadingStatus.READING.code, StartDatabase.onIo { dao.getItem(aid)!! }.readType)
        assertEquals(40, StartDatabase.onIo { dao.queryReadStatus("$aid%").blockingGet() }.readPercent)

        tap(list(find<ShelfListFragment>(activity)!!, R.id.view_recycler), "All titles")
        val titleList = await("the title list") { find<TitleListFragment>(activity) }
        await("the titles") { texts(list(titleList, R.id.recycler_view)).takeIf { "星の図書館" in it } }
        tap(list(titleList, R.id.recycler_view), "星の図書館")
        val detail = await("the title detail") { find<TitleDetailFragment>(activity)?.takeIf { it.view != null } }
        await("the volume being read") { texts(list(detail, R.id.item_recycler_view)).takeIf { "Reading" in it } }
    }

    /** The start's weekly sync of a signed-in reader, as the first case runs it. */
    private fun signInAndSync() {
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val done = AtomicBoolean()
        AutoSynchronizeDatabaseUseCase(SyncShelfListUseCase(FirebaseEventParameterRepositoryImpl(null)))
            .synchronizeIfNeeded(isFirstStart = false, isDatabaseRebuilt = false, isRenewal = false)
            .subscribeOn(Schedulers.io()).subscribe { done.set(true) }
        StartDatabase.idleUntil(30_000) { done.get() }
    }

    /** A volume the reader last read at 12:30 on another device gets 12:30 as its browse start time. */
    @Test(timeout = 60000)
    fun aReadingStatusOfTheNoonHourKeepsItsTime() {
        val dao = StartDatabase.await()
        val reader = BookstoreServer.store.member("reader")
        val (aid, held) = synchronized(BookstoreServer.store) { reader.positions.entries.single().toPair() }
        val heldTime = held.userUpdateDatetime
        synchronized(BookstoreServer.store) { held.userUpdateDatetime = "2024-01-31 12:30:00" }
        try {
            signInAndSync()
        } finally {
            synchronized(BookstoreServer.store) { held.userUpdateDatetime = heldTime }
        }

        val noon = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse("2024-01-31 12:30:00")!!.time
        assertEquals(noon, StartDatabase.onIo { dao.getItem(aid)!! }.browseStartTime)
    }

    /** A downloaded volume on the internal storage stays there when the sync brings its details. */
    @Test(timeout = 60000)
    fun theSyncKeepsTheStorageOfADownloadedVolume() {
        val dao = StartDatabase.await()
        val aid = BookstoreServer.store.let { synchronized(it) { it.member("reader").purchases.first { p -> p.kind != PurchaseKind.RENTAL }.aid } }
        StartDatabase.execSql("INSERT INTO item_v1 (item_id, aid, download_status, file_path) VALUES (1, ?, 0, ?)", aid, "internalSD:/book/x.mnh")

        signInAndSync()

        assertEquals("internalSD:/book/x.mnh", StartDatabase.onIo { dao.getItem(aid)!! }.filePath)
    }
}
