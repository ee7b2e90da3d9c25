/*
 * Tests the Room database on its real file. setUp waits for the Application's own open, deletes
 * the file and initialises DatabaseFileRepositoryImpl. Each test then opens the file through
 * deleteDatabaseIfInvalid, as the start does, and keeps the Database so tearDown can close it and
 * raw SQL can be run on it. Every test body runs inside onIo, because Room does not allow Dao
 * queries on the main thread, and an assertion failure inside comes back to JUnit through
 * blockingGet. The tests cover a round trip of shelves, titles, items and relations, a migration
 * of a pre-Room file from version 15 to 16, and the equality of an item that holds a blob.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import com.lanretix.android.lismobookstore.data.repositoryimplementation.library.DatabaseFileRepositoryImpl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The Room database on its file, opened as the start opens it (DatabaseFileRepositoryImpl, with
 * the migrations registered), read and written through the app's own Dao.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    private lateinit var context: Context
    /**
     * Stays null until a test opens the database, so tearDown closes only what was opened.
     */
    private var database: Database? = null

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        // The Application's start opens the database on an io thread: let it finish before the file goes.
        StartDatabase.await()
        // Context.deleteDatabase removes the file together with its journal files, so every test
        // starts without a database.
        context.deleteDatabase(DB_NAME)
        // DatabaseFileRepositoryImpl is given the context before any test calls
        // deleteDatabaseIfInvalid.
        DatabaseFileRepositoryImpl.init(context)
    }

    @After
    fun tearDown() {
        database?.close()
    }

    /**
     * blockingGet waits for the open and any migration, and the Database is kept for tearDown and
     * for the tests' raw SQL.
     */
    private fun openAsTheStartDoes(): Dao =
        DatabaseFileRepositoryImpl.deleteDatabaseIfInvalid().blockingGet()
            .also { database = it }
            .lismoBookStoreDao

    /** The app queries the Dao off the main thread, as Room requires. */
    private fun <T : Any> onIo(block: () -> T): T =
        Single.fromCallable(block).subscribeOn(Schedulers.io()).blockingGet()

    @Test
    fun shelvesTitlesAndItemsRoundTripThroughTheDao() = onIo {
        val dao = openAsTheStartDoes()
        assertTrue(context.getDatabasePath(DB_NAME).exists())

        dao.insertShelf(shelf(10, "漫画", order = 5))
        dao.insertShelf(shelf(11, "小説", order = 6))
        // A null titleId lets SQLite assign the id; the returned row id becomes the title_id of
        // the item inserted next.
        val titleId = dao.insertTitle(
            Entities.TitleEntity(titleId = null, titleName = "作品A", collectionId = "C001", readType = 2)
        ).toInt()
        dao.insertTitle(Entities.TitleEntity(titleId = null, titleName = "作品B", collectionId = "C002", readType = 0))
        // The item is written in raw SQL, so every column not named keeps its table default.
        database!!.openHelper.writableDatabase.execSQL(
            "INSERT INTO item_v1 (item_id, title_id, aid, collection_id, download_status) VALUES (1, $titleId, '$AID', 'C001', 1)"
        )
        // An item read through the Dao goes back in as another row, of the second title.
        val first = dao.getItemByAid(AID).blockingGet()
        // copy carries over every other column of the first row, including its title_id, and
        // changes only the id, aid, collection and file path.
        dao.insertItem(first.copy(itemId = 2, aid = AID2, collectionId = "C002", filePath = "internalSD:/book/x.mnh"))
        dao.insertDirectoryTitleRelationList(
            listOf(
                Entities.DirectoryTitleRelationEntity(10, "C001"),
                Entities.DirectoryTitleRelationEntity(10, "C002")
            )
        )

        // The shelves are sorted by shelfOrder because the order of getAppShelf is not under test:
        // order 5 and then 6 gives 漫画, 小説.
        assertEquals(listOf("漫画", "小説"), dao.getAppShelf().sortedBy { it.shelfOrder }.map { it.shelfName })
        assertEquals("uuid-10", dao.getShelf(10)?.shelfUuid)
        // Sorted because only the set of related collections is under test, not their order.
        assertEquals(listOf("C001", "C002"), dao.getDirectoryTitleRelationList(10).map { it.collectionId }.sorted())
        assertEquals(listOf(AID), dao.getItemListByCollectionId("C001").blockingGet().map { it.aid })
        val second = dao.getItemByAid(AID2).blockingGet()
        assertEquals("C002", second.collectionId)
        assertEquals("internalSD:/book/x.mnh", second.filePath)
        assertEquals("作品A", dao.getTitleSync(titleId)?.titleName)

        // The shelf's title list, unfiltered and then narrowed to read titles (read_type 2).
        val all = dao.queryShelfTitleList(10, 0, emptyList(), 0, emptyList(), 2, 0, 0, 0, 0, 0, TODAY).blockingGet()
        assertEquals(setOf("作品A", "作品B"), all.map { it.titleName }.toSet())
        // The two calls differ only in the fourth and fifth arguments, 0 with an empty list
        // against 1 with listOf(2); the second call keeps only 作品A, the title stored with readType
        // 2.
        val read = dao.queryShelfTitleList(10, 0, emptyList(), 1, listOf(2), 2, 0, 0, 0, 0, 0, TODAY).blockingGet()
        assertEquals(listOf("作品A"), read.map { it.titleName })
    }

    @Test
    fun aVersion15FileIsMigratedTo16KeepingItsRows() = onIo {
        // The file as the app before Room left it: its own tables at user_version 15.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(DB_NAME)
                .callback(object : SupportSQLiteOpenHelper.Callback(15) {
                    // A new file gets the old app's tables through OldMigrationUtil.createNewTable
                    // at user_version 15.
                    override fun onCreate(db: SupportSQLiteDatabase) = OldMigrationUtil.createNewTable(db)
                    // Nothing needs doing here: the file is either new or already at 15.
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
                    // The Application's start may have made a new file in the meantime: it goes back to 15.
                    override fun onDowngrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                        // Every user table is dropped, apart from SQLite's own and
                        // android_metadata, and the old tables are created again, so the file
                        // holds the version-15 schema whatever the start had left in it. The
                        // cursor is read until moveToNext returns false.
                        val tables = db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'")
                            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
                        tables.forEach { db.execSQL("DROP TABLE IF EXISTS `$it`") }
                        OldMigrationUtil.createNewTable(db)
                    }
                })
                .build()
        )
        helper.writableDatabase.apply {
            // The rows are written at version 15, so reading them back after the open shows that
            // the migration kept them.
            execSQL("INSERT INTO title_v1 (title_id, title_name, collection_id) VALUES (7, '旧作品', 'C7')")
            execSQL("INSERT INTO item_v1 (item_id, title_id, aid, collection_id, price) VALUES (3, 7, '$AID', 'C7', 440)")
        }
        // The helper is closed so that Room opens the file on its own.
        helper.close()

        val dao = openAsTheStartDoes()

        // Version 16 together with title 7 still being there shows that the file was migrated, not
        // deleted and made anew.
        assertEquals(16, database!!.openHelper.readableDatabase.version)
        assertEquals("旧作品", dao.getTitleSync(7)?.titleName)
        val item = dao.getItemByAid(AID).blockingGet()
        assertEquals("C7", item.collectionId)
        assertEquals(440, item.price)
        // The seeded shelves stay and get the new columns' defaults.
        val shelf = dao.getShelf(2)
        assertEquals("本棚", shelf?.shelfName)
        assertEquals(7, shelf?.directoryFilterReadType)
    }

    @Test
    fun anItemWithACoverReadTwiceIsEqualToItself() = onIo {
        val dao = openAsTheStartDoes()
        // The cover is a three-byte blob, and every other column keeps its default.
        database!!.openHelper.writableDatabase.execSQL("INSERT INTO item_v1 (item_id, aid, cover_image) VALUES (1, '$AID', X'010203')")

        // Each read builds its own byte array for the cover, so the two entities are equal only if
        // equality compares that array by its content.
        assertEquals(dao.getItemByAid(AID).blockingGet(), dao.getItemByAid(AID).blockingGet())
    }

    /**
     * Fills in every ShelfEntity argument: a manual shelf with read-type filter 7, zero counts and
     * no thumbnails.
     */
    private fun shelf(id: Int, name: String, order: Int) = Entities.ShelfEntity(
        shelfId = id, shelfName = name, shelfOrder = order, changeEnableFlg = 1, shelfUuid = "uuid-$id",
        directoryKind = Entities.ShelfEntity.DIRECTORY_KIND_MANUAL, directoryFilterReadType = 7,
        directoryFilterDlStatus = 0, directoryFilterExtra = 0, purchaseItemCount = 0,
        lockedPurchaseItemCount = 0, thumbnailFileUriList = null, lockedThumbnailFileUriList = null
    )

    private companion object {
        // Must be the file name the app uses, because setUp deletes it and the migration test
        // writes the old file under it.
        const val DB_NAME = "lismobookstore.db"
        const val AID = "A0000000000000000001"
        const val AID2 = "A0000000000000000002"
        // A fixed time string is passed as the current time, so the shelf query does not read the
        // clock.
        const val TODAY = "2024-01-01 00:00:00"
    }
}
