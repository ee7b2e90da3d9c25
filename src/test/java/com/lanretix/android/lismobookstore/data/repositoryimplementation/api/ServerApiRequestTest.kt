/*
 * Runs the app's server API calls against BookstoreServer, which the companion starts once before
 * the class and stops after it. Before each test, StartDatabase.await waits for the app's start
 * and clears its cached API clients. Then the au token and a fresh core token of the member
 * "reader" are stored, as a login would leave them. The tests compare the star and shelf answers
 * with the server's store and force the core token to expire, checking that the repository
 * refreshes it, keeps the new one and resends the call. They also cover how a refused refresh,
 * calls waiting on a refresh, and a maintenance answer end.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.api

import androidx.test.core.app.ApplicationProvider
import app.constant.RefreshCoreTokenStatus
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.GarranoApplication
import com.lanretix.android.lismobookstore.data.apiservice.response.ServerApiException
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.ResultCodeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer

/**
 * The core calls of the star repository against the stand-in server: what they send, how the
 * answer is read, the refresh of an expired core token and a server error code.
 */
@RunWith(RobolectricTestRunner::class)
class ServerApiRequestTest {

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
    }

    /**
     * Built with null; the tests only pass it along because every call takes one.
     */
    private val firebaseParam = FirebaseEventParameterRepositoryImpl(null)

    @Before
    fun signIn() {
        // The repositories get the app's server API when the start has opened the database.
        StartDatabase.await()
        // What the login leaves: the au token and the core token of the member.
        PreferenceRepositoryImpl.auoneToken = BookstoreServer.signIn("reader")
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
    }

    /**
     * Reads the member's starred collection ids under the store's lock, since the server side
     * works on the same store. The key order is what the star list is compared with.
     */
    private fun stars() = BookstoreServer.store.let { synchronized(it) { it.member("reader").stars.keys.toList() } }

    @Test(timeout = 60000)
    fun starIsSentAndTheStarListIsRead() {
        // blockingGet makes the post finish before the store is read.
        ApiStarRepositoryImpl.postStar("COL000003", firebaseParam).blockingGet()
        assertTrue(stars().toString(), "COL000003" in stars())

        val list = ApiStarRepositoryImpl.fetchStar(0, firebaseParam).blockingGet().retrievedData!!
        assertEquals(stars().size, list.allDataNum)
        assertEquals(stars(), list.collectionList!!.map { it.collectionId })
        assertTrue(list.collectionList!!.all { it.status == "1" })
    }

    @Test(timeout = 60000)
    fun expiredCoreTokenIsRefreshedAndTheCallSentAgain() {
        val expired = PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
        // After expiry the server answers the first fetch as expired. The repository has to
        // refresh the core token with the stored au token and send fetchStar again for the test to
        // see a success.
        BookstoreServer.expireCoreToken(expired)

        val response = ApiStarRepositoryImpl.fetchStar(0, firebaseParam).blockingGet()
        assertTrue(response.isSuccess)
        assertEquals(stars(), response.retrievedData!!.collectionList!!.map { it.collectionId })
        // The new core token is kept for the next calls.
        assertNotEquals(expired, PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID))
    }

    @Test(timeout = 60000)
    fun bookShelfListIsReadWithTheCoreTokenOfEachCall() {
        val api = GarranoApplication.getApi()!!
        // The first call uses the current token before it changes. The second call then checks
        // that the token passed to that call, not the one of an earlier call, is the one the
        // server sees expire and the repository replaces.
        api.getBookShelfList(PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)!!, null, null, firebaseParam).blockingGet()
        // A later core token runs out before the next read of the shelves.
        val later = BookstoreServer.coreToken("reader")
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, later)
        BookstoreServer.expireCoreToken(later)

        val response = api.getBookShelfList(later, null, null, firebaseParam).blockingGet()
        assertTrue(response.result, response.isSuccess)
        assertNotEquals(later, PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID))
    }

    @Test(timeout = 60000)
    fun contentsObtainActualIsReadWithTheCoreTokenOfEachCall() {
        val api = GarranoApplication.getApi()!!
        // The same two-step check as for the shelf list, applied to the contents call for one
        // bought aid.
        val aid = listOf("BOOK0000010000000001")
        api.getContentsObtainActual(PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)!!, aid, firebaseParam).blockingGet()
        // A later core token runs out before the next read.
        val later = BookstoreServer.coreToken("reader")
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, later)
        BookstoreServer.expireCoreToken(later)

        val response = api.getContentsObtainActual(later, aid, firebaseParam).blockingGet()
        assertTrue(response.result, response.isSuccess)
        assertNotEquals(later, PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID))
    }

    @Test(timeout = 60000)
    fun callsThatWaitForARefreshAllGoOnWhenItEnds() {
        val app = ApplicationProvider.getApplicationContext<GarranoApplication>()
        // The waits poll on the computation scheduler; these ticks come in the order they started.
        val ticks = TestScheduler()
        // With the computation scheduler routed to the TestScheduler, the waiting calls cannot
        // poll until advanceTimeBy. This means both are surely waiting when the status goes back
        // to NONE.
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
        try {
            app.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.PROCESSING)
            // test() subscribes at once, so each fetch sees PROCESSING and starts waiting instead
            // of reaching the server.
            val calls = List(2) { ApiStarRepositoryImpl.fetchStar(0, firebaseParam).test() }
            app.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.NONE)
            // A single 50 ms advance has to be enough for every waiting call to see NONE and go on
            // to the server.
            ticks.advanceTimeBy(50, TimeUnit.MILLISECONDS)

            calls.forEach {
                assertTrue(it.await(20, TimeUnit.SECONDS))
                it.assertNoErrors()
            }
        } finally {
            // Reset in finally so later tests neither poll on the test scheduler nor find a
            // refresh left in progress.
            RxJavaPlugins.setComputationSchedulerHandler(null)
            app.setRefreshCoreTokenStatus(RefreshCoreTokenStatus.NONE)
        }
    }

    @Test(timeout = 60000)
    fun refusedRefreshEndsTheCallWithItsExpiredAnswer() {
        val expired = PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID)
        BookstoreServer.expireCoreToken(expired)
        // An au token the server never issued makes the refresh of the expired core token fail.
        PreferenceRepositoryImpl.auoneToken = "au-token-the-server-never-issued"

        // Without a screen no sign-in can follow, so the call is not sent again.
        val e = ApiStarRepositoryImpl.fetchStar(0, firebaseParam).materialize().blockingGet().error as ServerApiException
        assertEquals("E10030", e.result)
        // No new core token was issued, so the stored one is still the expired value.
        assertEquals(expired, PreferenceRepositoryImpl.getPrefString(PrefKeys.PREF_NAME_SESSION_ID))
    }

    @Test(timeout = 60000)
    fun maintenanceAnswerBecomesTheCallsError() {
        val store = BookstoreServer.store
        // Every call made while maintenanceMessage is set gets the maintenance answer. The test
        // expects its resultCode, result and apiCode exactly as asserted.
        synchronized(store) { store.maintenanceMessage = "メンテナンス中です" }
        try {
            val e = ApiStarRepositoryImpl.fetchStar(0, firebaseParam).materialize().blockingGet().error as ServerApiException
            assertEquals(ResultCodeRepositoryImpl.CORE_RESP_CODE_ERROR_MAINTE, e.resultCode)
            assertEquals("E60010", e.result)
            assertEquals(118784, e.apiCode)
        } finally {
            // Cleared in finally because the other tests of the class share this server and its
            // store.
            synchronized(store) { store.maintenanceMessage = null }
        }
    }
}
