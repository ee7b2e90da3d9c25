/*
 * Implements WishlistDao as a singleton that forwards each call to the nullable dao, converting
 * SyncStatus and SyncOperation arguments to their value first. Most writes return Completable, but
 * insertWishlistSubscribeOnThread and removeWishlist(syncStatus) call the dao directly and return
 * nothing. Without a dao, existence checks give false and list queries emit an empty list.
 * queryWishlist fails with EmptyResultSetException, and writes complete or return without effect.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import androidx.room.rxjava3.EmptyResultSetException

import app.model.SyncOperation
import app.model.SyncStatus

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.WishlistEntity

import app.repository.WishlistDao

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

object SqlWishlistRepositoryImpl : BaseRepository(), WishlistDao {

    override fun existAddedWishlist(aid: String): Boolean {
        // Unlike existsWishlist, this check returns a plain Boolean and fixes the operation to
        // SyncOperation.Add.
        return dao?.existAddedWishlist(aid, SyncOperation.Add.value) ?: false
    }

    //ほしい物リスト登録済判定
    override fun existsWishlist(
        aid: String,
        syncStatus: SyncStatus,
        operation: SyncOperation
    ): Single<Boolean> {
        // Being a Single, a missing dao still emits a value, false, rather than an error.
        return dao?.existsWishlist(aid, syncStatus.value, operation.value) ?: Single.just(false)
    }

    //ほしい物リスト追加
    override fun insertWishlist(wishlist: WishlistEntity): Completable {
        return dao?.insertWishlist(wishlist) ?: Completable.complete()
    }

    // メインスレッド以外用
    //ほしい物リスト追加
    override fun insertWishlistSubscribeOnThread(wishlistList: List<WishlistEntity>) {
        // No Completable is returned, so nothing signals completion to the caller; the call runs
        // on whatever thread invokes it.
        dao?.insertWishlistSubscribeOnThread(wishlistList)
    }

    //ほしい物リスト取得
    override fun queryWishlist(aid: String): Single<WishlistEntity> {
        // Fails with EmptyResultSetException when dao is null, so subscribers need an error path
        // even though no query ran.
        return dao?.queryWishlist(aid) ?: Single.error(
            EmptyResultSetException(
                ""
            )
        )
    }

    //ほしい物リスト取得
    override fun queryWishlistList(
        syncStatus: SyncStatus
    ): Single<List<WishlistEntity>> {
        return dao?.queryWishlistList(syncStatus.value) ?: Single.just(emptyList())
    }

    //ほしい物リスト全権アイテム削除
    override fun removeAllWishList(): Completable {
        return dao?.removeAllWishList() ?: Completable.complete()
    }

    //ほしい物リスト解除
    override fun removeWishlist(syncStatus: SyncStatus) {
        // Unlike the other removals, this overload returns nothing and calls the dao directly.
        dao?.removeWishlistSyncStatus(syncStatus.value)
    }

    override fun removeWishlistSyncStatusAndOperation(
        aidList: List<String>,
        syncStatus: SyncStatus,
        operation: SyncOperation
    ): Completable {
        // Both enums are converted to their value and passed after aidList in the order received.
        // With no dao, the Completable simply completes.
        return dao?.removeWishlistSyncStatusAndOperation(aidList, syncStatus.value, operation.value)
            ?: Completable.complete()
    }

    //ほしい物リスト更新
    override fun updateWishlist(wishlist: WishlistEntity): Completable {
        return dao?.updateWishlist(wishlist) ?: Completable.complete()
    }

    //ほしい物リスト追加
    override fun insertWishlist(wishlistList: List<WishlistEntity>): Completable {
        return dao?.insertWishlist(wishlistList) ?: Completable.complete()
    }

    //ほしい物リスト解除
    override fun removeWishlist(aid: String): Completable {
        return dao?.removeWishlist(aid) ?: Completable.complete()
    }

    //ほしい物リスト更新
    override fun updateWishlist(wishlist: List<WishlistEntity>): Completable {
        return dao?.updateWishlist(wishlist) ?: Completable.complete()
    }

    //ほしい物リスト解除
    override fun removeWishlist(aidList: List<String>): Completable {
        // The three removeWishlist overloads differ by argument type: a SyncStatus, one aid, or a
        // list of aids. Kotlin picks one by static type, so a List<String> always reaches this
        // version.
        return dao?.removeWishlist(aidList) ?: Completable.complete()
    }
}
