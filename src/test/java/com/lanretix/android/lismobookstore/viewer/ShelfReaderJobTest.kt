package com.lanretix.android.lismobookstore.viewer

import android.app.Activity
import androidx.test.core.app.ApplicationProvider
import app.preference.LastSyncPreferenceKeys
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.ItemId
import com.lanretix.android.lismobookstore.activity.ShelfActivity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.BookFiles
import standin.server.BookstoreServer
import standin.server.PurchaseKind
import java.io.File

/**
 * Job 11 from the shelf: a downloaded volume opened from the shelf starts the reader with the
 * viewer intent of CreateViewerIntentUseCase. The DRM stand-in grants no licence,
 * so the reader refuses the book and closes; back on the shelf, the book is no longer the one
 * being read (a restart would not reopen it).
 */
@RunWith(RobolectricTestRunner::class)
class ShelfReaderJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<GarranoApplication>()

    @Before
    fun prepare() = AppFlow.prepare()

    /** A downloaded volume of the server's first bought book, with no licence row. */
    private fun downloadedVolume(): String {
        val store = BookstoreServer.store
        val (aid, bytes) = synchronized(store) {
            val aid = store.member("reader").purchases.first { it.kind == PurchaseKind.PURCHASE }.aid
            aid to BookFiles(store).epub(store.book(aid)!!, false)
        }
        val fileId = "${aid}_0001"
        val book = File(app.filesDir, "$fileId.epub").apply { writeBytes(bytes) }
        StartDatabase.await()
        StartDatabase.execSql("INSERT OR REPLACE INTO title_v1 (title_id, title_name, collection_id) VALUES (7, ?, 'C1')", "図書館の本")
        StartDatabase.execSql(
            "INSERT OR REPLACE INTO item_v1 (item_id, title_id, aid, file_id, file_path, contents_name, author_id, genre_id, collection_id, category_id) " +
                "VALUES (7, 7, ?, ?, ?, ?, 'AU1', 'G1', 'C1', 1)",
            aid, fileId, book.path, "図書館の本 1"
        )
        return fileId
    }

    @Test(timeout = 120000)
    fun aVolumeOpenedFromTheShelfIsRefusedByTheReaderAndItsClosingEndsTheReading() {
        val fileId = downloadedVolume()
        val item = StartDatabase.onIo { ItemRepositoryImpl.queryItem(ItemId(7))!! }
        val shelf = Robolectric.buildActivity(ShelfActivity::class.java).setup().get()
        // What the read button of a volume does (TitleDetailFragment.openItem, IxriVexFragment.openShelfItem).
        shelf.openItem(item)

        val viewer = AppFlow.nextScreen()!!
        assertEquals(ReaderJSActivity::class.java.name, viewer.component?.className)
        assertEquals(fileId, viewer.getStringExtra(ReaderJSActivity.EXTRA_FILE_ID))
        assertEquals(fileId, PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID))

        val reader = Robolectric.buildActivity(ReaderJSActivity::class.java, viewer).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue(reader.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(reader).resultCode)

        shadowOf(shelf).receiveResult(viewer, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        assertEquals(-1L, PreferenceRepositoryImpl.getPrefLong(LastSyncPreferenceKeys.PREF_NAME_VIEW_READING_ITEM_ID))
        assertEquals("", PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_VIEW_READING_FILE_ID))
    }
}
