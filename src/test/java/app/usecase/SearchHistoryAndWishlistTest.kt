/*
 * Runs the search history and wishlist use cases against the SQL repositories and, for the
 * wishlist, against the bookstore server started for the class. Both tests wait for the start
 * database in setUp, then run each use case call inside StartDatabase.onIo and block on its Rx
 * result there, so the writes are done before the reads that follow.
 */
package app.usecase

import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.LockStatusRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiWishListRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.UserAttributeRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlSearchHistoryRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlWishlistRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer

/**
 * The store's search history and wishlist on the start's database, through the use cases the
 * search input and item detail screens build.
 */
@RunWith(RobolectricTestRunner::class)
class SearchHistoryAndWishlistTest {

    /**
     * Started before and stopped after the class; only the wishlist test talks to it.
     */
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

    @Before
    fun setUp() {
        StartDatabase.await()
    }

    @Test(timeout = 60000)
    fun aKeywordSearchedTwiceIsListedOnce() {
        val add = AddSearchHistoryUseCase(SqlSearchHistoryRepositoryImpl)
        StartDatabase.onIo {
            // blockingAwait makes each add finish before the next starts, so the repeated word
            // meets the entry already written.
            listOf("猫", "犬", "猫").forEach { add.addSearchHistory(it).blockingAwait() }
            true
        }

        val history = StartDatabase.onIo {
            DisplaySearchHistoryUseCase(SqlSearchHistoryRepositoryImpl, LockStatusRepositoryImpl, PreferenceRepositoryImpl)
                .getAllSearchHistoryList().blockingGet()
        }
        // Sorted because only which words are listed is checked, not their order; a duplicate
        // would show up as a third entry.
        assertEquals(listOf("犬", "猫"), history.map { it.searchCriteria.searchWord }.sorted())
    }

    @Test(timeout = 60000)
    fun aBookAddedToTheWishlistIsOnItInTheDatabaseAndOnTheServer() {
        // Signed in as "reader" so that the wishlist add is sent to that member on the server.
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        val store = BookstoreServer.store
        // The last book key of the store; the test needs only a book the server knows.
        val aid = synchronized(store) { store.books.keys.last() }

        StartDatabase.onIo {
            AddWishlistUseCase(ApiWishListRepositoryImpl, SqlWishlistRepositoryImpl, UserAttributeRepositoryImpl, FirebaseEventParameterRepositoryImpl(null))
                .addWishlist(aid).blockingAwait()
            true
        }

        assertTrue(StartDatabase.onIo { GetWishlistUseCase(SqlWishlistRepositoryImpl).hasWishlist(aid) })
        // The server side is checked in the member's attributes under key "3"; orEmpty turns a
        // missing key into a failed check instead of an exception.
        assertTrue(synchronized(store) { store.member("reader").attributes["3"].orEmpty().contains(aid) })
    }
}
