/*
 * Tests the bookshelf's read side on the database the Application opened; StartDatabase.await
 * returns its Dao. Helpers insert titles, each with one item, and shelves. The tests then call
 * ShelfRepositoryImpl, TitleRepositoryImpl and SetupTitleTableRepositoryImpl with the arguments
 * the screens' use cases pass, and compare title or shelf names. Every call goes through
 * StartDatabase.onIo or execSql, so Room is never queried on the main thread. Test shelves get ids
 * above 100 and shelfList keeps only those, so shelves already in the database stay out of the
 * assertions.
 */
package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import app.constant.MemberStatus
import app.constant.ReadingStatus
import app.model.LockStatus
import app.model2.AdditionalFilter
import app.model2.AdditionalFilter.AdditionalFilterType
import app.model2.ShelfId
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.SetupTitleTableRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.ShelfRepositoryImpl
import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.TitleRepositoryImpl
import com.lanretix.android.lismobookstore.domain.entity.Category
import com.lanretix.android.lismobookstore.domain.entity.Shelf
import com.lanretix.android.lismobookstore.domain.valueobject.CategoryId
import com.lanretix.android.lismobookstore.domain.valueobject.CollectionId
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sort.SortOrder

/**
 * The shelf list and the title lists of the bookshelf screens, read from the start's database
 * through the repositories the screens' use cases call (DisplayShelfUseCase,
 * DisplayTitleListUseCase, ShelfSearchUseCase), with the sort and filter values they pass.
 */
@RunWith(RobolectricTestRunner::class)
class ShelfAndTitleListQueryTest {

    private lateinit var dao: Dao

    @Before
    fun setUp() {
        // Each test gets the Dao again, after the start's open has finished.
        dao = StartDatabase.await()
    }

    /** A title with one item, as the shelf sync leaves them; id n has collection Cn. */
    private fun title(
        id: Int, read: String, readType: Int = 0, downloadStatus: Int = 1, category: String = "1",
        privateFlg: Int = 0, unlimited: Int = 0, completed: String = "0",
        author: String? = null, readDate: Long? = null
    ) {
        StartDatabase.onIo {
            // The title goes in through the Dao and its item in raw SQL with bound arguments. The
            // title id, item id and the number in the aid and collection are all the same, so
            // title 3 owns item 3, aid A3 and collection C3. privateFlg is copied to both rows.
            dao.insertTitle(
                Entities.TitleEntity(
                    titleId = id, titleName = "作品$id", titleNameRead = read, categoryId = category,
                    authorRead = author, readType = readType, privateFlg = privateFlg, readDate = readDate,
                    collectionId = "C$id", isCompleted = completed, isUnlimited = unlimited, hasExpiredItem = 0
                )
            )
        }
        StartDatabase.execSql(
            "INSERT INTO item_v1 (item_id, title_id, aid, collection_id, download_status, private_flg) VALUES (?, ?, ?, ?, ?, ?)",
            id, id, "A$id", "C$id", downloadStatus, privateFlg
        )
    }

    /**
     * kind and readType set the shelf's directory kind and its read-type filter bits; the counts
     * are zero and the thumbnail lists null.
     */
    private fun shelf(id: Int, name: String, order: Int, privateFlg: Int = 0, kind: Int = 0, readType: Int = 0) =
        Entities.ShelfEntity(
            shelfId = id, shelfName = name, shelfOrder = order, privateFlg = privateFlg, changeEnableFlg = 1,
            shelfUuid = "uuid-$id", directoryKind = kind, directoryFilterReadType = readType,
            directoryFilterDlStatus = 0, directoryFilterExtra = 0, purchaseItemCount = 0,
            lockedPurchaseItemCount = 0, thumbnailFileUriList = null, lockedThumbnailFileUriList = null
        )

    /** TitleRepositoryImpl.queryTitleListEntity as DisplayTitleListUseCase calls it; the names, sorted. */
    private fun titleList(
        shelfId: Int? = null, star: Boolean = false, reading: Array<ReadingStatus>? = null,
        download: Shelf.DownloadFilter? = null, extra: AdditionalFilter? = null, categories: List<Int>? = null,
        lock: LockStatus = LockStatus.Unlock
    ): List<String> = StartDatabase.onIo {
        // The shelf flag is true exactly when a shelf id is given, so the two always go together.
        // The keyword filter is null, categories carry only their ids, and the member is always a
        // non-subscriber; mapNotNull drops nameless titles, and sorting removes the query's own
        // order from the result.
        TitleRepositoryImpl.queryTitleListEntity(
            star, shelfId != null, shelfId?.let { ShelfId(it) }, null,
            categories?.map { Category(CategoryId(it), "", 0, false) }, reading, download, extra, lock,
            MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
        ).blockingGet()
    }.mapNotNull { it.titleName }.sorted()

    /**
     * Only shelves with ids above 100 are kept, which are the ones the tests insert.
     */
    private fun shelfList(lock: LockStatus) =
        StartDatabase.onIo { ShelfRepositoryImpl.getShelfList(lock.value).blockingGet() }.filter { it.shelfId.value > 100 }

    @Test(timeout = 60000)
    fun shelvesComeInTheirOrderWithTheTitlesPutOnThem() {
        StartDatabase.onIo {
            // The shelves are inserted out of order (30, 10, 20) so that the expected 漫画, 雑誌, 小説
            // can only come from sorting by shelfOrder.
            dao.insertShelf(shelf(101, "小説", order = 30))
            dao.insertShelf(shelf(102, "漫画", order = 10))
            dao.insertShelf(shelf(103, "雑誌", order = 20))
            // No title C1 or C2 exists: the relation rows alone fill the shelf's collectionIdList.
            dao.insertDirectoryTitleRelationList(
                listOf(Entities.DirectoryTitleRelationEntity(102, "C1"), Entities.DirectoryTitleRelationEntity(102, "C2"))
            )
        }

        val shelves = shelfList(LockStatus.Unlock)

        assertEquals(listOf("漫画", "雑誌", "小説"), shelves.map { it.name })
        assertEquals(listOf("C1", "C2"), shelves[0].collectionIdList.map { it.value }.sorted())
    }

    @Test(timeout = 60000)
    fun aLockedShelfHidesPrivateShelvesAndTheirTitlesFromTheCount() {
        title(1, "ア")
        // Title 2 and shelf 102 are private.
        title(2, "イ", privateFlg = 1)
        StartDatabase.onIo {
            dao.insertShelf(shelf(101, "公開", order = 1))
            dao.insertShelf(shelf(102, "非公開", order = 2, privateFlg = 1))
        }

        assertEquals(listOf("公開"), shelfList(LockStatus.Lock).map { it.name })
        // Both collections are counted, but the lock leaves out private title 2, so 1 remains.
        assertEquals(1, StartDatabase.onIo { TitleRepositoryImpl.queryTitleCount(listOf("C1", "C2"), LockStatus.Lock.value) })
        assertEquals(listOf("作品1"), titleList(lock = LockStatus.Lock))
    }

    @Test(timeout = 60000)
    fun aShelfListsOnlyItsOwnTitlesInTheChosenReadingStatuses() {
        title(1, "ア", readType = 2)
        title(2, "イ", readType = 1)
        title(3, "ウ", readType = 0)
        title(4, "エ", readType = 2)
        StartDatabase.onIo {
            dao.insertShelf(shelf(101, "棚", order = 1))
            // Title 4 is read but not on the shelf, so no reading status can bring it into this
            // list.
            dao.insertDirectoryTitleRelationList((1..3).map { Entities.DirectoryTitleRelationEntity(101, "C$it") })
        }

        assertEquals(listOf("作品1", "作品2", "作品3"), titleList(shelfId = 101))
        // The two statuses between them select readType 2 and readType 1, so 作品3, stored with
        // readType 0, drops out.
        assertEquals(listOf("作品1", "作品2"), titleList(shelfId = 101, reading = arrayOf(ReadingStatus.READ, ReadingStatus.READING)))
    }

    @Test(timeout = 60000)
    fun theStarListHoldsStarredTitlesOnly() {
        title(1, "ア")
        title(2, "イ")
        // The !! requires insertStar to return a Completable, which is awaited before the list is
        // read.
        StartDatabase.onIo { dao.insertStar(Entities.StarEntity("C2", 0, Entities.StarEntity.OPERATION_ADD))!!.blockingAwait(); true }

        assertEquals(listOf("作品2"), titleList(star = true))
    }

    @Test(timeout = 60000)
    fun downloadFilterKeepsTitlesWithAnItemOnTheDeviceOrNot() {
        title(1, "ア", downloadStatus = 0)
        title(2, "イ", downloadStatus = 1)
        title(3, "ウ", downloadStatus = 3)

        // download_status 0 and 3 both count as on the device, and 1 counts as not yet downloaded.
        assertEquals(listOf("作品1", "作品3"), titleList(download = Shelf.DownloadFilter.DOWNLOADED))
        assertEquals(listOf("作品2"), titleList(download = Shelf.DownloadFilter.NOT_YET_DOWNLOAD))
    }

    @Test(timeout = 60000)
    fun eachAdditionalFilterDropsTheTitlesFailingIt() {
        title(1, "ア", unlimited = 1, completed = "1")
        title(2, "イ", unlimited = 1, completed = "1")
        title(3, "ウ", unlimited = 0, completed = "1")
        title(4, "エ", unlimited = 1, completed = "0")
        // Title 2's bought item has expired: the sync marks the title as it sets titles up.
        StartDatabase.execSql("UPDATE item_v1 SET un_purchase_flg = 1, env_expire_at = '2000-01-01 00:00:00' WHERE item_id = 2")
        StartDatabase.onIo { SetupTitleTableRepositoryImpl.setupTitleHasExpiredItem(CollectionId("C2"), null); true }

        val all = AdditionalFilter(AdditionalFilterType.values().toList())
        // With every filter type on, only title 1 remains: title 2 has an expired item, title 3 is
        // not unlimited and title 4 is not completed.
        assertEquals(listOf("作品1"), titleList(extra = all))
    }

    @Test(timeout = 60000)
    fun theMagazineCategoryStandsForItsTwoStoredCategories() {
        title(1, "ア", category = "5")
        title(2, "イ", category = "6")
        title(3, "ウ", category = "7")
        title(4, "エ", category = "1")

        // Asking for category 5 returns the titles stored as "6" and "7" but not the one stored as
        // "5"; category 1 matches only "1".
        assertEquals(listOf("作品2", "作品3"), titleList(categories = listOf(5)))
        assertEquals(listOf("作品4"), titleList(categories = listOf(1)))
    }

    @Test(timeout = 60000)
    fun anAutoShelfShowsTheTitlesItsStoredFilterMatches() {
        // The keyword ﾜﾝ is given in half-width kana, while the titles' readings are in full
        // width.
        title(1, "ワンピース", readType = 0)
        title(2, "ワンダー", readType = 2)
        title(3, "ナルト", readType = 0)
        StartDatabase.onIo {
            // read type 1: unread only (the filter's bits).
            dao.insertShelf(shelf(101, "自動", order = 1, kind = Entities.ShelfEntity.DIRECTORY_KIND_AUTO, readType = 1))
            dao.insertDirectoryKeywordRelation(Entities.DirectoryKeywordRelationEntity(101, "ﾜﾝ"))
        }
        // The filter is read back from the shelf list, so the stored keyword and read-type bits
        // make a round trip before the query uses them.
        val filter = shelfList(LockStatus.Unlock).single().shelfFilter!!

        val titles = StartDatabase.onIo {
            TitleRepositoryImpl.queryTitleList(
                false, false, null, filter.shelfKeywordFilters, filter.shelfCategoryFilters,
                filter.readingStatusFilter, filter.downloadStatusFilter, filter.additionalFilter,
                LockStatus.Unlock, MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
            ).blockingGet()
        }

        // ワンダー matches the keyword but is read (readType 2), so the unread filter drops it; ナルト
        // fails the keyword, leaving only 作品1.
        assertEquals(listOf("作品1"), titles.map { it.name })
    }

    /** The shelf search sorts in SQL: dates newest first with the undated last, ties by reading. */
    @Test(timeout = 60000)
    fun shelfSearchSortsByReadDateNewestFirst() {
        title(1, "ア", readDate = 100)
        title(2, "イ", readDate = null)
        title(3, "ウ", readDate = 300)
        title(4, "エ", readDate = 100)

        val found = StartDatabase.onIo {
            TitleRepositoryImpl.querySearchResultList(listOf("作品"), SortOrder.READ_DATE, false).blockingFirst()
        }

        // 300 comes first, the two titles dated 100 are ordered by reading (ア before エ), and the
        // undated title comes last: 3, 1, 4, 2.
        assertEquals(listOf("作品3", "作品1", "作品4", "作品2"), found.map { it.titleName })
    }

    @Test(timeout = 60000)
    fun shelfSearchSortsByAuthorReadingThenTitleReading() {
        title(1, "ウ", author = "カ")
        title(2, "イ", author = "サ")
        title(3, "ア", author = "カ")

        val found = StartDatabase.onIo {
            TitleRepositoryImpl.querySearchResultList(listOf("作品"), SortOrder.AUTHOR, false).blockingFirst()
        }

        // Both titles by author カ come before サ and are then ordered by title reading, ア (title 3)
        // before ウ (title 1).
        assertEquals(listOf("作品3", "作品1", "作品2"), found.map { it.titleName })
    }

    /** A closing square bracket in the word matches the one in the title's name. */
    @Test(timeout = 60000)
    fun shelfSearchFindsAWordWithAClosingBracket() {
        title(1, "ア")
        title(2, "イ")
        // The name is changed after the insert so that it holds brackets; 作品2 has none, so only
        // title 1 may match.
        StartDatabase.execSql("UPDATE title_v1 SET title_name = ? WHERE title_id = 1", "作品[1]")

        val found = StartDatabase.onIo {
            TitleRepositoryImpl.querySearchResultList(listOf("[1]"), SortOrder.READ_DATE, false).blockingFirst()
        }

        assertEquals(listOf("作品[1]"), found.map { it.titleName })
    }

    /** A title's browse start time, a time in milliseconds, reads back whole in the title list. */
    @Test(timeout = 60000)
    fun theTitleListReadsTheWholeBrowseStartTime() {
        title(1, "ア")
        // 1706671800000 is above Int's maximum of 2147483647, so the value comes back whole only
        // if it is read as a 64-bit number.
        StartDatabase.execSql("UPDATE title_v1 SET browse_start_time = ? WHERE title_id = 1", 1706671800000L)

        val titles = StartDatabase.onIo {
            // With no star, no shelf and no filter, the list holds every title.
            TitleRepositoryImpl.queryTitleListEntity(
                false, false, null, null, null, null, null, null, LockStatus.Unlock, MemberStatus.MEMBER_STATUS_NONE_SUBSCRIPTION
            ).blockingGet()
        }

        assertEquals(1706671800000L, titles.single().browseStartTime)
    }
}
