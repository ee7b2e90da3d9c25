/*
 * Checks, with Robolectric and BookstoreServer, that asking the download use case for a purchased
 * book puts it in the download list, waiting, and starts the download service. One server runs for
 * the whole class. It starts before the first test and stops after the last. The test signs in
 * "reader", takes that member's first purchase and runs the download on the database's IO path. It
 * then reads the list and the state back on that same path.
 */
package com.lanretix.android.lismobookstore.domain.usecase

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import app.model.DownloadItem
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.service.DownloadService
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.BookstoreServer

/**
 * ダウンロード through the detail screens' use case: a bought book asked for download gets
 * its item from the server, waits in the download list and starts the download service.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadUseCaseTest {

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

    @Test(timeout = 60000)
    fun boughtBookWaitsInTheDownloadListAndTheServiceStarts() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val dao = StartDatabase.await()
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val store = BookstoreServer.store
        // The store is read under its own lock; first() throws if "reader" has bought nothing.
        val aid = synchronized(store) { store.member("reader").purchases.first().aid }

        StartDatabase.onIo {
            // blockingAwait holds this block until the request completes or rethrows its error;
            // the block ends in true to give onIo a result.
            DownloadUseCase(app, FirebaseEventParameterRepositoryImpl(null)).startDownload(listOf(AId(aid)), null, true, null).blockingAwait()
            true
        }

        // The item came from the server with the series, and the list holds it waiting.
        assertTrue(StartDatabase.onIo { dao.getAllAId() }.contains(aid))
        assertEquals(DownloadItem.DownloadState.WAIT, StartDatabase.onIo { DownloadUseCase.getDownloadState(AId(aid)).blockingGet() })
        // nextStartedService is null when no service was started, which fails the assertion.
        assertEquals(DownloadService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
    }
}
