/*
 * Reads and updates reading-deadline notices, and the items they belong to, through dao. Most
 * calls format the current time as a "yyyy-MM-dd HH:mm:ss" string with Locale.JAPAN and pass that
 * string to dao. The notification count chains two lookups: first the locked or unlocked items for
 * a plan, then the notice rows for those item ids, counting the ones still marked new. When dao is
 * null, each call completes, emits an empty list, or emits zero.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import app.repository.ReadingDeadlineNoticeDao
import app.util.LogUtils
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object IxriVexRepositoryImpl : BaseRepository(), ReadingDeadlineNoticeDao {

    //当日日付データ作成
    override fun createReadingDeadlineNotice(): Completable {
        // The time comes from the device's default time zone, and only the locale is fixed, so the
        // output pattern does not change with the user's language.
        val strDate = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.JAPAN
        ).format(Date())

        return dao?.createReadingDeadlineNotice(strDate) ?: Completable.complete()
    }

    override fun deleteReadingDeadlineNotice(): Completable {
        val strDate = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.JAPAN
        ).format(Date())

        return dao?.deleteReadingDeadlineNotice(strDate) ?: Completable.complete()
    }

    override fun queryLockIxriVexList(plan: Int): Single<List<Entities.ReadingDeadlineNoticeEntity>> {

        val strDate = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.JAPAN
        ).format(Date())

        return dao?.queryLockIxriVexList(plan, strDate) ?: Single.just(emptyList())
    }

    override fun queryIxriVexItemList(): Single<List<Entities.ItemEntity>> {
        return dao?.queryIxriVexItemList() ?: Single.just(emptyList())
    }


    override fun queryIxriVexNotificationCount(plan: Int, isLock: Boolean): Single<Int> {
        LogUtils.logMessage("queryIxriVexNotificationCount: plan=$plan, isLock=$isLock")

        val strDate = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.JAPAN
        ).format(Date())


        val queryObservable :  Single<List<Entities.ItemEntity>>?

        if(isLock) {
            queryObservable = dao?.queryLockIxriVexItem(
                plan,
                strDate
            )
        }
        else{
            queryObservable = dao?.queryUnlockIxriVexItem(
                plan,
                strDate
            )
        }


        return queryObservable?.map { itemList ->

            var countNew = 0

            // Items with a null itemId are dropped here, so they never reach the notice lookup.
            val idList = itemList.mapNotNull { item ->
                item.itemId
            }

            // Ids are sent in batches of at most 999, which keeps each lookup within SQLite's
            // long-standing default limit on bound parameters. For example, 2,500 ids give batches
            // of 999, 999 and 502.
            val itemListChunkedWith999 = idList.chunked(999)

            itemListChunkedWith999.forEach { itemListChunkedWith999 ->
                val ixriVexList =
                    dao?.queryReadingDeadlineNoticeEntityList(itemListChunkedWith999) ?: emptyList()

                countNew += ixriVexList.count { entity ->

                    val isNew = entity.isNew
                    // A null isNew counts as new, and only an explicit 0 marks a notice as seen.
                    // For flags null, 1, 0 and 2 the count is 3.
                    isNew == null || isNew != 0
                }
            }

            countNew

        } ?: Single.just(0)

    }

    fun queryIxriVexReadPosList(): Single<List<Entities.ReadEndPosEntity>> {
        return dao?.queryIxriVexReadPosList() ?: Single.just(emptyList())
    }

    override fun queryUnlockIxriVexList(plan: Int): Single<List<Entities.ReadingDeadlineNoticeEntity>> {
        val strDate = SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss",
            Locale.JAPAN
        ).format(Date())

        return dao?.queryUnlockIxriVexList(plan, strDate) ?: Single.just(emptyList())
    }

    override fun updateAllReadNotification(): Completable {
        return dao?.updateAllReadNotification() ?: Completable.complete()
    }

    override fun updateReadNotification(noticeId: Int): Completable {
        return dao?.updateReadNotification(noticeId) ?: Completable.complete()
    }

}
