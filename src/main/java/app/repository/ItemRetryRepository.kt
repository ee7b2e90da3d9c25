/*
 * Keeps ItemRetry records keyed by AId, each with two Boolean flags: one for read status and one
 * for browse start date time. Reads come back in a Single, as one record or all records. Insert,
 * update and delete return Completable, and insert and update take identical arguments.
 */
package app.repository

import app.model.ItemRetry
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface ItemRetryRepository {
    /**
     * ItemRetryの情報を１件取得して返す
     */
    fun queryItemRetry(aId: AId): Single<ItemRetry>

    /**
     * 全ItemRetryの情報を取得して返す
     */
    fun queryItemRetryList(): Single<List<ItemRetry>>

    /**
     * ItemRetryの情報を更新する
     */
    fun updateItemRetry(
        aId: AId,
        isRetryReadStatus: Boolean,
        isRetryBrowseStartDateTime: Boolean
    ): Completable

    /**
     * ItemRetryの情報を追加する
     */
    fun insertItemRetry(
        aId: AId,
        isRetryReadStatus: Boolean,
        isRetryBrowseStartDateTime: Boolean
    ): Completable

    /**
     * ItemRetryの情報を削除する
     */
    fun deleteItemRetry(aId: AId): Completable
}
