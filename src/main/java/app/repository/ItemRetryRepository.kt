package app.repository

import app.model.ItemRetry
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import jb.b_2
import jb.v_2

/**
 * Each record is keyed by AId and carries two retry flags. updateItemRetry and insertItemRetry
 * take the same three fields.
 */
interface ItemRetryRepository {
    /**
     * ItemRetryの情報を１件取得して返す
     */
    fun queryItemRetry(aId: AId): v_2<ItemRetry>

    /**
     * 全ItemRetryの情報を取得して返す
     */
    fun queryItemRetryList(): v_2<MutableList<ItemRetry>>

    /**
     * ItemRetryの情報を更新する
     */
    fun updateItemRetry(
        aId: AId,
        isRetryReadStatus: Boolean,
        isRetryBrowseStartDateTime: Boolean
    ): b_2

    /**
     * ItemRetryの情報を追加する
     */
    fun insertItemRetry(
        aId: AId,
        isRetryReadStatus: Boolean,
        isRetryBrowseStartDateTime: Boolean
    ): b_2

    /**
     * ItemRetryの情報を削除する
     */
    fun deleteItemRetry(aId: AId): b_2
}
