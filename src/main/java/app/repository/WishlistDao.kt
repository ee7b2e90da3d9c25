package app.repository

import app.model.SyncOperation
import app.model.SyncStatus2
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.WishlistEntity
import jb.b_2
import jb.v_2

interface WishlistDao {
    fun insertWishlist(wishlist: WishlistEntity): b_2
    fun queryWishlistList(syncStatus: SyncStatus2): v_2<List<WishlistEntity>>
    fun updateWishlist(wishlist: WishlistEntity): b_2
    fun updateWishlist(wishlist: List<WishlistEntity>): b_2
    /**
     * Returns a wrapped Boolean, while existAddedWishlist returns a plain Boolean.
     */
    fun existsWishlist(aid: String, syncStatus: SyncStatus2, operation: SyncOperation): v_2<Boolean>
    fun insertWishlist(wishlistList: List<WishlistEntity>): b_2
    /**
     * Unlike the other removes, this one and insertWishlistSubscribeOnThread return nothing for
     * the caller to check.
     */
    fun removeWishlist(syncStatus: SyncStatus2)
    fun insertWishlistSubscribeOnThread(wishlistList: List<WishlistEntity>)
    fun queryWishlist(aid: String): v_2<WishlistEntity?>
    fun removeWishlist(aidList : List<String>): b_2
    fun removeWishlist(aid: String): b_2
    fun removeWishlistSyncStatusAndOperation(aidList: List<String>, syncStatus: SyncStatus2, operation: SyncOperation): b_2
    fun removeAllWishList(): b_2
    fun existAddedWishlist(aid: String): Boolean
}
