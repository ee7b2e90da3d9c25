/*
 * Declares local star storage keyed by collection id, where rows can be queried and removed by
 * SyncStatus.
 */
package app.repository

import app.model.StarAction
import app.model.SyncStatus
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.StarEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface StarDao {
    fun insertStar(star: StarEntity): Completable
    fun queryStarList(syncStatus: SyncStatus): Single<List<StarEntity>>
    fun queryAllTitleCount(status: Int): Single<Int>
    fun updateStar(star: StarEntity): Completable
    /**
     * Returns a plain Boolean rather than a Single, so the answer comes back directly from the
     * call.
     */
    fun existsStar(collectionId: String, syncStatus: SyncStatus, operation: StarAction): Boolean
    fun removeStar(collectionId: String): Completable

    /**
     * The list overload inserts many rows under one Completable.
     */
    fun insertStar(starList: List<StarEntity>): Completable

    fun removeStar(syncStatus: SyncStatus): Completable

    fun removeAllStar(): Completable

    fun existAddedStar(collectionId: String): Boolean
}
