package app.repository

import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ItemEntity
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.ReadingDeadlineNoticeEntity
import jb.b_2
import jb.v_2

/**
 * 通知DAO
 *
 */
interface ReadingDeadlineNoticeDao {

    // 期限間近通知 抽出
    fun queryLockIxriVexList(plan: Int): v_2<List<ReadingDeadlineNoticeEntity>>

    // 期限間近通知 抽出
    fun queryUnlockIxriVexList(plan: Int): v_2<List<ReadingDeadlineNoticeEntity>>

    // 期限間近通知 対象アイテム 抽出
    fun queryIxriVexItemList(): v_2<List<ItemEntity>>

    // 期限間近通知 既読管理テーブル　項目追加する
    fun createReadingDeadlineNotice(): b_2

    // 期限間近通知 既読管理テーブル　件数 抽出
    fun queryIxriVexNotificationCount(plan: Int, isLock: Boolean): v_2<Int>

    // 期限間近通知 既読管理テーブル　既読にする
    fun updateReadNotification(noticeId: Int): b_2

    // 期限間近通知 既読管理テーブル　全件既読にする
    fun updateAllReadNotification(): b_2

    // 期限間近通知 既読管理テーブル　削除する
    fun deleteReadingDeadlineNotice(): b_2
}
