/*
 * Stores per-item retry flags through dao and maps between the AId-keyed ItemRetryEntity row and
 * the ItemRetry model. Writes return Completable and reads return Single. When dao is null, writes
 * complete without doing anything, the list read emits an empty list, and the single-row read
 * fails.
 */
package com.lanretix.android.lismobookstore.data.repositoryimplementation.database

import androidx.room.rxjava3.EmptyResultSetException
import app.model.ItemRetry
import app.repository.ItemRetryRepository
import com.lanretix.android.lismobookstore.data.apiservice.BaseRepository
import com.lanretix.android.lismobookstore.data.dataservice.sql.lismobookstore.Entities
import com.lanretix.android.lismobookstore.domain.valueobject.AId
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

object ItemRetryRepositoryImpl : BaseRepository(), ItemRetryRepository {

    override fun deleteItemRetry(aId: AId): Completable {
        return dao?.deleteItemRetry(aId.value) ?: Completable.complete()
    }

    override fun insertItemRetry(
        aId: AId,
        isRetryReadStatus: Boolean,
        isRetryBrowseStartDateTime: Boolean
    ): Completable {
        // Each flag is stored as an integer, true as 1 and false as 0, so (true, false) gives the
        // columns 1 and 0.
        val itemRetryEntity = Entities.ItemRetryEntity(
            aId.value,
            if (isRetryReadStatus) 1 else 0,
            if (isRetryBrowseStartDateTime) 1 else 0
        )
        return dao?.insert(itemRetryEntity) ?: Completable.complete()
    }

    override fun queryItemRetry(aId: AId): Single<ItemRetry> {
        // With no dao there is no row to return, so the Single fails with EmptyResultSetException,
        // the exception Room's RxJava support raises when a single-row query finds nothing.
        return dao?.queryItemRetry(aId.value)
            ?.map { entity ->
                ItemRetry(entity)
            } ?: Single.error(EmptyResultSetException(""))
    }

    override fun queryItemRetryList(): Single<List<ItemRetry>> {
        return dao?.queryItemRetryList()?.map { entities ->
            entities.map { entity ->
                ItemRetry(entity)
            }
        } ?: Single.just(emptyList())
    }

    override fun updateItemRetry(
        aId: AId,
        isRetryReadStatus: Boolean,
        isRetryBrowseStartDateTime: Boolean
    ): Completable {
        // The row is built exactly as in insertItemRetry, so an update always writes both flags
        // together.
        val itemRetryEntity = Entities.ItemRetryEntity(
            aId.value,
            if (isRetryReadStatus) 1 else 0,
            if (isRetryBrowseStartDateTime) 1 else 0
        )
        return dao?.updateItemRetry(itemRetryEntity) ?: Completable.complete()
    }
}
