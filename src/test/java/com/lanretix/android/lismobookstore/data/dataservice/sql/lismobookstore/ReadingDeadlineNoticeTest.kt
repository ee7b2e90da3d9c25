package com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore

import com.lanretix.android.lismobookstore.data.repositoryimplementation.database.IxriVexRepositoryImpl
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The reading-deadline notices (お知らせ「閲覧期限が近い本」) on the start's database, through
 * IxriVexRepositoryImpl as DisplayIxriVexUseCase and NewArrivalCountUseCase call it: the refresh
 * (delete, then create), the list per plan and lock, and the unread count of the badge.
 */
@RunWith(RobolectricTestRunner::class)
class ReadingDeadlineNoticeTest {

    private val repository = IxriVexRepositoryImpl

    @Before
    fun setUp() {
        StartDatabase.await()
    }

    /** The date the given number of days from now, in the form the app stores. */
    private fun inDays(days: Int) =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).format(Date(System.currentTimeMillis() + days * 86_400_000L))

    /** A bought rental (license type 1) whose licence ends in the given days. */
    private fun rental(id: Int, expiresInDays: Int, readType: Int = 0, privateFlg: Int = 0) = StartDatabase.execSql(
        "INSERT INTO item_v1 (item_id, aid, collection_id, read_type, un_purchase_flg, license_type, env_expire_at, is_available, private_flg) " +
            "VALUES (?, ?, ?, ?, 1, 1, ?, 0, ?)",
        id, "A$id", "C$id", readType, inDays(expiresInDays), privateFlg
    )

    /** A downloaded unlimited-reading book on sale whose reading period ends in the given days. */
    private fun unlimited(id: Int, endsInDays: Int) = StartDatabase.execSql(
        "INSERT INTO item_v1 (item_id, aid, collection_id, read_type, un_purchase_flg, license_type, file_path, unlimited_from, " +
            "unlimited_play_end_at, is_available, sales_from, sales_to) VALUES (?, ?, ?, 1, 2, 2, 'internalSD:/book/u.epub', ?, ?, 1, ?, ?)",
        id, "A$id", "C$id", inDays(-10), inDays(endsInDays), inDays(-10), inDays(10)
    )

    /** The refresh the notice screen runs on resume. */
    private fun refresh() = StartDatabase.onIo {
        repository.deleteReadingDeadlineNotice().andThen(repository.createReadingDeadlineNotice()).blockingAwait(); true
    }

    private fun notices(plan: Int, locked: Boolean = false) = StartDatabase.onIo {
        (if (locked) repository.queryLockIxriVexList(plan) else repository.queryUnlockIxriVexList(plan)).blockingGet()
    }

    private fun count(plan: Int, locked: Boolean = false) =
        StartDatabase.onIo { repository.queryIxriVexNotificationCount(plan, locked).blockingGet() }

    @Test(timeout = 60000)
    fun booksEndingWithinThreeDaysGetANoticeShownPerPlan() {
        rental(1, expiresInDays = 1)
        rental(2, expiresInDays = 5)
        rental(3, expiresInDays = 1, readType = 2)
        unlimited(4, endsInDays = 2)

        refresh()

        assertEquals(listOf(1, 4), notices(plan = 1).map { it.itemId }.sortedBy { it })
        assertEquals(listOf(1), notices(plan = 0).map { it.itemId })
        assertEquals(2, count(plan = 1))
    }

    @Test(timeout = 60000)
    fun aRefreshKeepsANoticeSeenAndDropsTheNoticeOfABookReadSince() {
        rental(1, expiresInDays = 1)
        unlimited(2, endsInDays = 2)
        refresh()
        val first = notices(plan = 1).single { it.itemId == 1 }
        StartDatabase.onIo { repository.updateReadNotification(first.noticeId!!).blockingAwait(); true }
        StartDatabase.execSql("UPDATE item_v1 SET read_type = 2 WHERE item_id = 2")

        refresh()

        val after = notices(plan = 1)
        assertEquals(listOf(first.noticeId), after.map { it.noticeId })
        assertEquals(0, after.single().isNew)
        assertEquals(0, count(plan = 1))
    }

    @Test(timeout = 60000)
    fun aLockedShelfLeavesPrivateBooksOutOfListAndCount() {
        rental(1, expiresInDays = 1, privateFlg = 1)
        rental(2, expiresInDays = 2)
        refresh()

        assertEquals(listOf(2), notices(plan = 0, locked = true).map { it.itemId })
        assertEquals(1, count(plan = 0, locked = true))
        assertEquals(2, count(plan = 0))
    }

    @Test(timeout = 60000)
    fun aMagazineMembersBadgeCountsTheRentalItsListShows() {
        // Not downloaded: a rental's deadline is its licence, wherever the file is.
        rental(1, expiresInDays = 1)
        refresh()

        assertEquals(listOf(1), notices(plan = 2).map { it.itemId })
        assertEquals(1, count(plan = 2))
    }
}
