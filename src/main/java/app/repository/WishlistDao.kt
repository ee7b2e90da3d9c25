/*
 * Declares local wishlist storage keyed by aid, where rows can be queried, checked and removed by
 * SyncStatus and SyncOperation.
 */
package app.repository

import app.model.SyncOperation
import app.model.SyncStatus
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.WishlistEntity
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

interface WishlistDao {
    fun insertWishlist(wishlist: WishlistEntity): Completable
    fun queryWishlistList(syncStatus: SyncStatus): Single<List<WishlistEntity>>
    fun updateWishlist(wishlist: WishlistEntity): Completable
    fun updateWishlist(wishlist: List<WishlistEntity>): Completable
    /**
     * Answers through a Single, while existAddedWishlist returns its Boolean directly.
     */
    fun existsWishlist(aid: String, syncStatus: SyncStatus, operation: SyncOperation): Single<Boolean>
    fun insertWishlist(wishlistList: List<WishlistEntity>): Completable
    /**
     * Returns nothing, unlike the other removeWishlist overloads, which return a Completable.
     */
    fun removeWishlist(syncStatus: SyncStatus)
    /**
     * Also returns nothing, unlike insertWishlist(list), which returns a Completable.
     */
    fun insertWishlistSubscribeOnThread(wishlistList: List<WishlistEntity>)
    /**
     * Yields a single WishlistEntity for one aid.
     */
    fun queryWishlist(aid: String): Single<WishlistEntity>
    fun removeWishlist(aidList : List<String>): Completable
    fun removeWishlist(aid: String): Completable
    fun removeWishlistSyncStatusAndOperation(aidList: List<String>, syncStatus: SyncStatus, operation: SyncOperation): Completable
    fun removeAllWishList(): Completable
    fun existAddedWishlist(aid: String): Boolean
}
