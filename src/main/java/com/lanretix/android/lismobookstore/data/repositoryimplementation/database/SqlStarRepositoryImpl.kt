/*
 * Implements StarDao as a singleton that forwards each call to the nullable dao, turning
 * SyncStatus and StarAction arguments into their value before the call. When dao is null, no
 * database call happens. Existence checks give false and writes return an already completed
 * Completable. The list query emits an empty list, the count query fails with
 * EmptyResultSetException, and queryStar returns null.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import androidx.room.rxjava3.EmptyResultSetException

import app.model.StarAction
import app.model.SyncStatus

import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities.StarEntity

import app.repository.StarDao

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

object SqlStarRepositoryImpl : BaseRepository(), StarDao {

    //お気に入り登録済判定
    override fun existAddedStar(collectionId: String): Boolean {
        // The operation is fixed to StarAction.Add here, while existsStar lets the caller choose
        // both the status and the operation.
        return dao?.existAddedStar(collectionId, StarAction.Add.value) ?: false
    }

    //お気に入り登録済判定
    override fun existsStar(collectionId: String, syncStatus: SyncStatus, operation: StarAction): Boolean {
        return dao?.existsStar(collectionId, syncStatus.value, operation.value) ?: false
    }

    //お気に入り追加
    override fun insertStar(star: StarEntity): Completable {
        return dao?.insertStar(star) ?: Completable.complete()
    }

    //件数取得
    override fun queryAllTitleCount(status: Int): Single<Int> {
        // Unlike the list query, a missing dao makes this fail rather than emit 0, so subscribers
        // need an error path.
        return dao?.queryAllStarTitleCount(status) ?: Single.error(EmptyResultSetException(""))
    }

    //お気に入り取得
    fun queryStar(collectionId: String): StarEntity? {
        // Has no override, so it is not part of StarDao and can be reached only through this
        // object. It returns synchronously and gives null when dao is null.
        return dao?.queryStar(collectionId)
    }

    //お気に入り取得
    override fun queryStarList(
        syncStatus: SyncStatus
    ): Single<List<StarEntity>> {
        return dao?.queryStarList(syncStatus.value) ?: Single.just(emptyList())
    }

    //お気に入り解除
    override fun removeAllStar(): Completable {
        return dao?.removeAllStar() ?: Completable.complete()
    }

    //お気に入り解除
    override fun removeStar(syncStatus: SyncStatus): Completable {
        return dao?.removeStarSyncStatus(syncStatus.value) ?: Completable.complete()
    }

    //お気に入り更新
    override fun updateStar(star: StarEntity): Completable {
        return dao?.updateStar(star) ?: Completable.complete()
    }

    //お気に入り追加
    override fun insertStar(starList: List<StarEntity>): Completable {
        return dao?.insertStar(starList) ?: Completable.complete()
    }

    //お気に入り解除
    override fun removeStar(collectionId: String): Completable {
        return dao?.removeStar(collectionId) ?: Completable.complete()
    }
}
