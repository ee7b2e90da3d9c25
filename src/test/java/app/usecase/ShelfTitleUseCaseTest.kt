/*
 * Runs the shelf and title use cases against the start database and the bookstore server started
 * once for the class. setUp signs in as "reader", takes that member's first purchase and writes a
 * title row and one item row for its series, so every test starts from one title on the device.
 * Each test then calls a use case inside StartDatabase.onIo, blocks on its Rx result, and checks
 * the database through the Dao and the server's member record under the store's lock.
 */
package app.usecase

import app.model.LockStatus
import app.model2.ShelfId
import app.preference.PrefKeys
import com.lanretix.android.lismobookstore.AppFlow
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Dao
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.StartDatabase
import com.lanretix.android.lismobookstore.data.repositoryimplementation.PreferenceRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.android.FileRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.api.ApiAddHiddenBookRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.SyncItemDetailRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.autosync.UpdateShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ItemRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.LicenseRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlDirectoryTitleRelationRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlStarRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SqlTimelineRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.FirebaseEventParameterRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.FilterSetting
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.BookstoreServer

/**
 * Title list edit through the screens' use cases on the start's database and the stand-in
 * server: a title added to a shelf is stored on the shelf and sent to the server's shelf; a
 * deleted (hidden) title is hidden on the server and its title and items leave the database.
 */
@RunWith(RobolectricTestRunner::class)
class ShelfTitleUseCaseTest {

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

    /**
     * One instance is shared by every use case built in this class.
     */
    private val firebaseParam = FirebaseEventParameterRepositoryImpl(null)
    private lateinit var dao: Dao
    private lateinit var collectionId: String
    private lateinit var aid: String

    @Before
    fun setUp() {
        // await returns the Dao once the database is ready; the inserts below need both.
        dao = StartDatabase.await()
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_AUONE_TOKEN, BookstoreServer.signIn("reader"))
        PreferenceRepositoryImpl.setPrefString(PrefKeys.PREF_NAME_SESSION_ID, BookstoreServer.coreToken("reader"))
        // A bought book of the reader, on the device as the shelf sync leaves it.
        val store = BookstoreServer.store
        // first() takes the member's first purchase whatever its kind, and the `!!` fails setUp if
        // the store has no book for it.
        val book = synchronized(store) { store.book(store.member("reader").purchases.first().aid)!! }
        collectionId = book.series.collectionId
        aid = book.aid
        val titleId = StartDatabase.onIo {
            // A null titleId lets the database assign one; the id returned links the item row to
            // this title.
            dao.insertTitle(Entities.TitleEntity(titleId = null, titleName = book.series.name, collectionId = collectionId, readType = 0))
        }
        // The item is written with plain SQL and a fixed item_id of 1, carrying the same aid and
        // collection id as the book.
        StartDatabase.execSql("INSERT INTO item_v1 (item_id, title_id, aid, collection_id) VALUES (1, ?, ?, ?)", titleId, aid, collectionId)
    }

    @Test(timeout = 60000)
    fun titleAddedToShelfIsStoredAndSentToTheServer() {
        // addShelf returns the new shelf's id; its name is what the server check below looks up.
        val shelfId = StartDatabase.onIo { AddShelfUseCase(firebaseParam).addShelf("漫画").blockingGet() }
        val useCase = UpdateShelfUseCase(firebaseParam)
        // The add-to-shelf screen: the shelf with the title in the database, then on the server.
        StartDatabase.onIo {
            // The database step comes first and returns the id that the server step sends; the
            // second part of the pair is not used.
            val (id, _) = useCase.updateShelfToDbTask(shelfId, collectionList = listOf(CollectionId(collectionId))).blockingGet()
            useCase.updateShelfToServer(id).blockingAwait()
        }

        assertEquals(listOf(collectionId), StartDatabase.onIo { dao.getDirectoryTitleRelationList(shelfId.value) }.map { it.collectionId })
        val store = BookstoreServer.store
        // The server shelf is found by name, since its server id is not known here; with no shelf
        // of that name the result is null and the comparison fails.
        val onServer = synchronized(store) { store.member("reader").shelves.values.firstOrNull { it.name == "漫画" }?.collectionIds?.toList() }
        assertEquals(listOf(collectionId), onServer)
    }

    /** Its titles replaced by none, as a sync of a shelf emptied on another device does, a shelf keeps none. */
    @Test(timeout = 60000)
    fun aShelfWhoseTitlesAreReplacedByNoneKeepsNone() {
        val shelfId = StartDatabase.onIo { AddShelfUseCase(firebaseParam).addShelf("小説").blockingGet() }
        val useCase = UpdateShelfUseCase(firebaseParam)
        StartDatabase.onIo {
            useCase.updateShelfToDbTask(shelfId, collectionList = listOf(CollectionId(collectionId))).blockingGet()
            // The second call lists no collections, and the check below expects it to replace the
            // first call's title rather than add to it.
            useCase.updateShelfToDbTask(shelfId, collectionList = emptyList()).blockingGet()
        }

        assertEquals(listOf<String>(), StartDatabase.onIo { dao.getDirectoryTitleRelationList(shelfId.value) }.map { it.collectionId })
    }

    /** A locked auto shelf made from the title's name takes the title in: the title turns private. */
    @Test(timeout = 60000)
    fun theTitleOfANewLockedAutoShelfTurnsPrivate() {
        // single() fails the test unless exactly one title has the collection id.
        fun title() = StartDatabase.onIo { listOfNotNull(dao.getTitleByCollectionId(collectionId)) }.single()
        val name = title().titleName!!
        // Its reading and category, as the shelf sync stores them.
        StartDatabase.execSql("UPDATE title_v1 SET title_name_read = ?, category_id = ? WHERE collection_id = ?", name, "1", collectionId)
        StartDatabase.onIo {
            // An AUTO shelf made locked with a keyword filter on the title's name; blockingGet
            // returns once it is added.
            AddShelfUseCase(firebaseParam).addShelf("ひみつ", Shelf.ShelfType.AUTO, LockStatus.Lock,
                filterSetting = FilterSetting(shelfKeywordFilters = listOf(Shelf.ShelfKeyword(name)))).blockingGet()
        }
        // privateFlg 1 marks the title private, and it is checked right after the add returns.
        assertEquals(1, title().privateFlg)
        val store = BookstoreServer.store
        // The server copy of the shelf need not exist when addShelf returns, so AppFlow.waitUntil
        // polls the member's shelves for the name.
        assertTrue(AppFlow.waitUntil { synchronized(store) { store.member("reader").shelves.values.any { it.name == "ひみつ" } } })
    }

    /** An item sync whose first book makes a new title keeps the stored title of a later volume not on sale yet. */
    @Test(timeout = 60000)
    fun anItemSyncAfterANewTitleKeepsTheStoredTitleOfAnUpcomingVolume() {
        val store = BookstoreServer.store
        // bought is a purchase from another series, so syncing it makes a title other than the
        // stored one; upcoming is a new book added to the stored title's series.
        val (bought, upcoming) = synchronized(store) {
            val member = store.member("reader")
            val series = store.book(aid)!!.series
            val other = member.purchases.map { store.book(it.aid)!! }.first { it.series != series }
            other to store.addBook(series, 9, store.book(aid)!!.authors, 700, -10, 1)
        }
        // The added book is removed in finally, so the shared store gets back its earlier books
        // whether or not the sync fails.
        try {
            StartDatabase.onIo {
                // The bought book comes first in the list, so its new title is made before the
                // upcoming volume is met.
                SyncItemDetailRepositoryImpl.syncItemDetail(
                    listOf(AId(bought.aid), AId(upcoming.aid)), false, false, null, null, firebaseParam
                ).blockingGet()
            }
        } finally {
            synchronized(store) { store.books.remove(upcoming.aid) }
        }

        // Exactly the stored title must remain under its collection id after the sync.
        assertEquals(listOf(collectionId), StartDatabase.onIo { listOfNotNull(dao.getTitleByCollectionId(collectionId)) }.map { it.collectionId })
    }

    @Test(timeout = 60000)
    fun deletedTitleIsHiddenOnServerAndLeavesTheDatabase() {
        // Built from the repository singletons, with the shared firebase parameter.
        val useCase = DeleteTitleUseCase(
            itemRepository = ItemRepositoryImpl,
            fileRepository = FileRepositoryImpl,
            addHiddenBookRepository = ApiAddHiddenBookRepositoryImpl,
            licenceRepository = LicenseRepositoryImpl,
            titleRepository = TitleRepositoryImpl,
            shelfRepository = ShelfRepositoryImpl,
            updateShelfRepository = UpdateShelfRepositoryImpl,
            timelineRepository = SqlTimelineRepositoryImpl,
            directoryTitleRelationRepository = SqlDirectoryTitleRelationRepositoryImpl,
            sqlStarRepository = SqlStarRepositoryImpl,
            firebaseParam = firebaseParam
        )

        // hideTitle works on both the server and the device rows, and the checks below read each
        // side.
        StartDatabase.onIo { useCase.hideTitle(CollectionId(collectionId)).blockingAwait(); true }

        val store = BookstoreServer.store
        // The hidden aid must appear in the member's hidden set on the server.
        assertTrue(synchronized(store) { aid in store.member("reader").hidden })
        assertNull(StartDatabase.onIo { listOfNotNull(dao.getTitleByCollectionId(collectionId)) }.firstOrNull())
        // getAllAId reads the item rows, so this shows the item inserted in setUp is gone as well.
        assertTrue(StartDatabase.onIo { dao.getAllAId() }.none { it == aid })
    }
}
