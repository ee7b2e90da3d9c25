/*
 * Tests DownloaderRepositoryImpl's download of one bought book against BookstoreServer. Before
 * each test the app's start is awaited, a core token of "reader" is stored, and an item for AID is
 * upserted and queued on the download list. The queued row is what the tests pass on. downloadExec
 * gets the download address from the server and marks the row, and executeDownload hands the
 * address to the DRM engine and records its failure on the row. A third test feeds
 * DownloadProgressListener timed engine callbacks to check which progress values reach the
 * listener.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.downloder

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.constant.DownloadMode
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.DownloadListEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.usecase.DownloadUseCase
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer
import standin.server.Terminal
import java.util.Date

/**
 * The download of a bought book: the download address (MBBS) from the stand-in server, then the
 * DRM engine that fetches the file into the library folder. The DRM stand-in fetches nothing, so a
 * download ends in its error, stored on the download list row.
 */
@RunWith(RobolectricTestRunner::class)
class DownloaderRepositoryImplTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            BookstoreServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            BookstoreServer.stop()
        }

        /** 星の図書館 1巻, bought by the member "reader". */
        const val AID = "BOOK0000010000000001"
        /**
         * Only the first test registers this id in the member's terminals, and the server's store
         * lasts for the whole class. For that reason the second test uses a different id to reach
         * the unregistered case.
         */
        const val DEVICE_ID = "device-test-1"
    }

    private val firebaseParam = FirebaseEventParameterRepositoryImpl(null)
    private lateinit var row: DownloadListEntity

    @Before
    fun queueTheBook() {
        val dao = StartDatabase.await()
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        // The upsert, the queueing and the read share one onIo block, so the row is read only
        // after addDownloadListByAid has completed.
        row = StartDatabase.onIo {
            dao.upsertItem(DownloaderDownloadRepositoryImpl.createItemEntity(itemId = 1, titleId = 1, aid = AID, contentsName = "星の図書館 1巻"))
            DownloaderDownloadRepositoryImpl.addDownloadListByAid(listOf(AId(AID)), null).blockingAwait()
            DownloaderDownloadRepositoryImpl.getDownloadItem(AID)!!
        }
    }

    private fun storedRow() = StartDatabase.onIo { DownloaderDownloadRepositoryImpl.getDownloadItem(AID)!! }

    @Test(timeout = 60000)
    fun bookAddressComesFromTheServerAndTheDrmEngineFailure() {
        val store = BookstoreServer.store
        // downloadExec is expected to succeed only for a device listed in the member's terminals,
        // so this one is added first.
        synchronized(store) { store.member("reader").terminals[DEVICE_ID] = Terminal(DEVICE_ID, "1", Date(), true) }
        val repository = DownloaderRepositoryImpl(ApplicationProvider.getApplicationContext<Context>())
        val item = StartDatabase.onIo { DownloaderDownloadRepositoryImpl.getItem(AId(AID)).blockingGet() }

        // The returned info carries mbbs, built from the server's uri, the content path and the
        // AID. The stored row becomes DOWNLOAD before the engine runs.
        val (mode, info) = StartDatabase.onIo { repository.downloadExec(DEVICE_ID, row, item, 3, false, firebaseParam).blockingGet() }
        assertEquals(DownloadMode.DOWNLOAD, mode)
        assertTrue(info.mbbs, info.mbbs.contains("${BookstoreServer.uri}/content/") && info.mbbs.contains("$AID.epub"))
        assertEquals(DownloadStatus.DOWNLOAD.value, storedRow().dlStatus)

        val reported = mutableListOf<Int>()
        // This listener records every progress value it gets and reads the real clock.
        val listener = object : DownloaderRepositoryImpl.DownloadProgressListener.ProgressListener {
            override fun onDownloading(itemId: Int?, aid: String?, thumbnailUri: String?, titleName: String?, progress: Int) {
                reported.add(progress)
            }
            override val currentTime: Long get() = System.currentTimeMillis()
        }
        val error = StartDatabase.onIo {
            // The engine fetches nothing, so executeDownload ends in DownloadFailedException with
            // no progress reported. The row is left at ERROR with progress 0.
            repository.executeDownload(info, item, storedRow(), listener, Date(), firebaseParam).materialize().blockingGet().error!!
        }
        assertTrue(error.toString(), error is DownloadFailedException)
        assertFalse((error as DownloadFailedException).userAbort)
        assertEquals(listOf<Int>(), reported)
        val failed = storedRow()
        assertEquals(DownloadStatus.ERROR.value, failed.dlStatus)
        assertEquals(0, failed.dlProgress)
    }

    @Test(timeout = 60000)
    fun unregisteredDeviceEndsTheDownloadWithItsCode() {
        val repository = DownloaderRepositoryImpl(ApplicationProvider.getApplicationContext<Context>())
        val item = StartDatabase.onIo { DownloaderDownloadRepositoryImpl.getItem(AId(AID)).blockingGet() }

        // An unregistered device makes downloadExec fail with the server's result code 262 rather
        // than a DownloadFailedException.
        val error = StartDatabase.onIo { repository.downloadExec("device-not-registered", row, item, 0, false, firebaseParam).materialize().blockingGet().error!! }
        assertTrue(error.toString(), error is DownloadUseCase.DownloadResultException)
        assertEquals(262, (error as DownloadUseCase.DownloadResultException).resultCode)
        // The row waits for a retry with the server's code.
        val stored = storedRow()
        assertEquals(DownloadStatus.RETRY.value, stored.dlStatus)
        assertEquals(262, stored.errCode)
    }

    @Test
    fun progressOfTheDrmEngineIsReportedRisingAndThinnedOut() {
        // currentTime reads now, so each step below sets the clock the listener sees.
        var now = 10_000L
        val reported = mutableListOf<Int>()
        val progressListener = DownloaderRepositoryImpl.DownloadProgressListener(
            row, StartDatabase.onIo { DownloaderDownloadRepositoryImpl.getItem(AId(AID)).blockingGet() },
            DownloaderRepositoryImpl(ApplicationProvider.getApplicationContext<Context>()),
            object : DownloaderRepositoryImpl.DownloadProgressListener.ProgressListener {
                override fun onDownloading(itemId: Int?, aid: String?, thumbnailUri: String?, titleName: String?, progress: Int) {
                    reported.add(progress)
                }
                override val currentTime: Long get() = now
            })
        // (time, progress) as the engine calls back with status 1 (downloading)
        listOf(0L to 0, 100L to 30, 400L to 60, 800L to 50, 850L to 100).forEach { (at, param) ->
            now = 10_000L + at
            // Every downloading callback answers 0. 30 comes 100 ms after the report of 0 and is
            // dropped, 50 is below the 60 already reported and is dropped, while 60 at 400 ms and
            // 100 at 850 ms are passed on.
            assertEquals(0, progressListener.onProgress(1, 1, param, "", "/library/$AID.MNH"))
        }
        assertEquals(listOf(0, 60, 100), reported)
        // The path the engine passed last is kept as downloadPath.
        assertEquals("/library/$AID.MNH", progressListener.downloadPath)
        // Status 3 stops the transfer with its error number.
        assertEquals(2, progressListener.onProgress(1, 3, 769, "", ""))
        assertEquals(769, progressListener.errorNo)
        assertFalse(progressListener.doAbort)
    }
}
