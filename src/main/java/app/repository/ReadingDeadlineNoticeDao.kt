package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadingDeadlineNoticeEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * 通知DAO
 *
 */
interface ReadingDeadlineNoticeDao {

    // 期限間近通知 抽出
    fun queryLockIxriVexList(plan: Int): Single<List<ReadingDeadlineNoticeEntity>>

    // 期限間近通知 抽出
    fun queryUnlockIxriVexList(plan: Int): Single<List<ReadingDeadlineNoticeEntity>>

    // 期限間近通知 対象アイテム 抽出
    fun queryIxriVexItemList(): Single<List<ItemEntity>>

    // 期限間近通知 既読管理テーブル　項目追加する
    fun createReadingDeadlineNotice(): Completable

    // 期限間近通知 既読管理テーブル　件数 抽出
    fun queryIxriVexNotificationCount(plan: Int, isLock: Boolean): Single<Int>

    // 期限間近通知 既読管理テーブル　既読にする
    fun updateReadNotification(noticeId: Int): Completable

    // 期限間近通知 既読管理テーブル　全件既読にする
    fun updateAllReadNotification(): Completable

    // 期限間近通知 既読管理テーブル　削除する
    fun deleteReadingDeadlineNotice(): Completable
}
